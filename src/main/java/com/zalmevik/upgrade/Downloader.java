/*
 * Fetches a file over HTTP into a companion file named after the target plus .tmp, and renames it
 * to the target path once an attempt succeeds. download picks a resume offset slightly before the
 * end of any earlier partial data, calls downloadByStream up to DOWNLOAD_RETRY_TIMES times, and
 * retries only after the two exception result codes. downloadByStream sends a ranged GET and
 * writes the body into the temp file at the chosen offset. It reports whole-percent progress to
 * Global and stops as soon as SelfUpgradeService.sInstance becomes null.
 */
package com.zalmevik.upgrade;

import com.zalmevik.upgrade.util.SUSConst.IDownloadResultCode;
import com.zalmevik.upgrade.util.SUSLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 该类是真正执行下载工作的类，通过httpurlconnection 下载文件到指定位置，支持断点下载，支持自动重试（DOWNLOAD_RETRY_TIMES）
 *
 */

public class Downloader {

    private final static String TAG = Downloader.class.getSimpleName() + "Tag";

    // 在检测到网络出错时候尝试重试下载的次数
    private static final int DOWNLOAD_RETRY_TIMES = 3;

    // 断点下载时候，每次往回重新下载的字节数
    private static final long RE_DOWNLOAD_SIZE = 10 * 1024;

    private static final int MAX_BUFFER_SIZE = 1024;// 每次存储字节数

    private static final int MAX_ZERO_NUM = 100;// 判断网络差的连续读到0的次数

    /**
     * 下载文件
     *
     * @param downloadURL  要下载内容的服务器URL
     * @param fileSize     下载准备的目标文件大小
     * @param downloadPath 目标文件完全路径
     * @param tmpFilePath  未使用，临时文件固定为目标文件路径加.tmp
     * @return 0 表示下载成功 非0下载失败
     */
    public static int download(String downloadURL, long fileSize, String downloadPath, String tmpFilePath) {

        SUSLog.d(TAG, "download downloadURL = " + downloadURL + " fileSize = " + fileSize + " downloadPath = " + downloadPath + " tmpFilePath = " +
                tmpFilePath);

        // An existing target file counts as complete without its length being compared to
        // fileSize.
        File file = new File(downloadPath);

        // 如果文件已经存在，就不需要下载了
        if (file.exists()) {
            SUSLog.d(TAG, downloadPath + " already exist");
            return IDownloadResultCode.SUCCESS;
        }

        // 定义一个临时文件，记录下载过程，是文件名字.tmp,
        // 如果没有错误，在下载完成时候，把临时文件名改成文件名
        tmpFilePath = downloadPath + ".tmp";
        SUSLog.d(TAG, "tmpFilePath = " + tmpFilePath);

        File tmpFile = new File(tmpFilePath);

        long downloadPointer;

        boolean shouldRetry;

        int downloadResultCode = -1;

        // 如果出错，可以重试几次
        for (int i = 0; i < DOWNLOAD_RETRY_TIMES; i++) {
            // Reset on each pass so that only the current attempt's result decides whether another
            // pass runs.
            shouldRetry = false;

            // 临时文件存在时，从上次下载位置继续下载
            if (tmpFile.exists()) {
                long lastDownloadSize = tmpFile.length();
                SUSLog.d(TAG, tmpFilePath + " exist! lastDownloadSize = " + lastDownloadSize);
                downloadPointer = 0;

                // 尝试从RE_DOWNLOAD_SIZE之前开始下载
                if (lastDownloadSize - RE_DOWNLOAD_SIZE > 0) {
                    // Backs up RE_DOWNLOAD_SIZE (10240) bytes to rewrite the tail of the earlier
                    // data. For example, a 50000-byte temp file resumes at 39760, while one of
                    // 10240 bytes or less restarts at 0.
                    downloadPointer = lastDownloadSize - RE_DOWNLOAD_SIZE;
                }
            }
            // 文件第一次下载
            else {
                SUSLog.d(TAG, "no tmpFile download from 0");
                downloadPointer = 0;
            }

            // The same tmpFile is reused on every pass, so a retry resumes from whatever the
            // failed attempt managed to write.
            downloadResultCode = downloadByStream(downloadURL, fileSize, downloadPointer, tmpFile);

            SUSLog.d(TAG, "downloadResultCode = " + downloadResultCode);

            // 如果是读写出错或其他异常，重试下载
            if (IDownloadResultCode.NON_IO_EXCEPTION_DURING_DOWNLOAD == downloadResultCode || IDownloadResultCode.IO_EXCEPTION_DURING_DOWNLOAD == downloadResultCode) {
                SUSLog.d(TAG, "exception ocurred during downloading! It probably caused by network problem, so we try to redownload");
                // Only these two codes retry. Success and every other code, such as a malformed
                // URL, an unexpected response code or a destroyed service, leave the loop at once.
                shouldRetry = true;
            }

            if (!shouldRetry) {
                SUSLog.d(TAG, "shouldRetry is false, so we break download here");
                break;
            }
        }

        // 下载成功
        if (downloadResultCode == IDownloadResultCode.SUCCESS) {
            SUSLog.d(TAG, "Download success! File size is " + tmpFile.length()+" renameTo "+file.getAbsolutePath());

            // Only a SUCCESS from the last pass run renames the temp file. Any failure leaves the
            // temp file in place for a later call to resume from.
            tmpFile.renameTo(file);
        }

        // After three retryable failures, this is the code from the third attempt.
        return downloadResultCode;
    }

    /**
     * 真正在服务器和本地文件之间获取数据，利用httpurlconnection
     *
     * @param downloadURL       下载URL
     * @param fileSize          准备下载的文件大小
     * @param downloadPointer   起始下载位置
     * @param tmpFile           文件
     * @return 0 表示下载成功 非0表示下载出现错误
     */
    private static int downloadByStream(String downloadURL, long fileSize, long downloadPointer, File tmpFile) {

        SUSLog.d(TAG, "downloadByStream downloadURL = " + downloadURL + " fileSize = " + fileSize + " downloadPointer = " + downloadPointer
                + " tmpFile = " + tmpFile);

        URL url = null;
        HttpURLConnection connection = null;

        try {
            url = new URL(downloadURL);
        } catch (MalformedURLException e) {
            SUSLog.d(TAG, "MalformedURLException occurred");
            e.printStackTrace();
            return IDownloadResultCode.MALFORMED_URL_EXCEPTION;
        }

        RandomAccessFile file = null;

        InputStream stream = null;

        try {
            connection = (HttpURLConnection) url.openConnection();

            if (connection == null) {
                SUSLog.d(TAG, "connection is null");
                return IDownloadResultCode.OPENCONNECT_FAIL;
            }

            // A read timeout surfaces as an IOException, which download treats as retryable.
            connection.setConnectTimeout(6 * 1000);

            connection.setReadTimeout(8 * 1000);

            connection.setRequestMethod("GET");

            //setRequestProperty 设置的key不区分大小写
            connection.setRequestProperty("Accept-Language", "zh-CN");

            connection.setRequestProperty("Referer", url.toString());

            connection.setRequestProperty("Charset", "UTF-8");

            // HTTP byte ranges are inclusive, hence fileSize - 1. For example, a fileSize of
            // 200000 resumed at 39760 sends bytes=39760-199999.
            String range = "bytes=" + downloadPointer + "-" + (fileSize - 1);

            SUSLog.d(TAG, "range = " + range);

            // 请求设置范围 范围格式为 1）bytes=90 2）bytes=90-499 3）bytes=-1024的形式
            connection.setRequestProperty("Range", range);

            SUSLog.d(TAG, "connecting");

            // 尝试连接服务器
            connection.connect();

            int responseCode = connection.getResponseCode();

            SUSLog.d(TAG, "responseCode = " + responseCode);

            // 200 carries the whole body and 206 the requested range. Anything else, including 416
            // for an unsatisfiable range, is reported as RESPONSE_INCORRECT.
            if (responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
                SUSLog.d(TAG, "ResponseCode from server connect Error");
                return IDownloadResultCode.RESPONSE_INCORRECT;
            }

            // 服务器对断点下载的支持
            if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
                // server do not support break download
                SUSLog.d(TAG, "server do not support break download");
                // A 200 reply starts at byte 0 of the file, so writing must begin at the start of
                // the temp file instead of at the resume offset.
                downloadPointer = 0;
            }

            file = new RandomAccessFile(tmpFile, "rw");

            // Opening with "rw" does not truncate, so bytes past this offset are overwritten in
            // place as new data arrives.
            file.seek(downloadPointer);

            SUSLog.d(TAG, "file.seek to " + downloadPointer);

            stream = connection.getInputStream();

            if (stream == null) {
                SUSLog.d(TAG, "stream is null");
                return IDownloadResultCode.GET_INPUTSTREAM_FAIL;
            }

            // 连续读到0字节的次数
            int countZeroNum = 0;
            int lastDownloadedPercount = 0;

            byte[] buffer;

            // The buffer never exceeds the bytes still owed, so a read cannot write past fileSize.
            // For example, 500 bytes left gives a 500-byte buffer instead of 1024.
            if ((fileSize - downloadPointer) > MAX_BUFFER_SIZE) {
                buffer = new byte[MAX_BUFFER_SIZE];
            } else {
                buffer = new byte[(int) (fileSize - downloadPointer)];
            }

            int read;

            // 服务停止时结束下载
            while (null != SelfUpgradeService.sInstance) {

                // Ends once fileSize bytes are written; any further bytes the server sends are
                // left unread.
                if (downloadPointer >= fileSize) {
                    break;
                }

                if ((fileSize - downloadPointer) <= MAX_BUFFER_SIZE) {
                    // Shrinks the buffer for the final chunk so that the written total lands
                    // exactly on fileSize.
                    buffer = new byte[(int) (fileSize - downloadPointer)];
                }

                read = stream.read(buffer);

                // End of stream before fileSize is reached is reported as an I/O failure, so
                // download retries and resumes from the temp file.
                if (read < 0) {
                    SUSLog.d(TAG, "read = " + read + " break download");
                    if (downloadPointer < fileSize) {
                        return IDownloadResultCode.IO_EXCEPTION_DURING_DOWNLOAD;
                    }
                    break;
                }

                // stream 往往会读到无效，主要是网速慢的时候
                if (read == 0) {
                    countZeroNum++;
                } else {
                    countZeroNum = 0;
                }

                // 遇到网速慢，读了100次无效，一般表明网络遇到问题
                if (countZeroNum > MAX_ZERO_NUM) {
                    SUSLog.d(TAG, "countZeroNum = " + countZeroNum);
                    return IDownloadResultCode.UNKNOW_FILE_ENDING;
                }

                // 写数据到目标文件
                file.write(buffer, 0, read);

                downloadPointer += read;

                // The product is formed in long before the int cast, so large sizes do not
                // overflow. For example, 50000 of 200000 bytes gives 25. Global is updated only
                // when the whole percent changes.
                int downloadedPercent = (int) (100 * downloadPointer / fileSize);

                if (lastDownloadedPercount != downloadedPercent) {
                    SUSLog.d(TAG, " read = " + read + " downloadPointer = " + downloadPointer + " tmpfileSize = " + file.length());
                    lastDownloadedPercount = downloadedPercent;

                    Global.setDownloadedPercent(downloadedPercent);
                }
            }

            // 服务已停止，下载被中断
            if (SelfUpgradeService.sInstance == null) {
                // The loop ends either on completion or when the service goes away. Only the
                // latter returns this code, and download does not retry it.
                return IDownloadResultCode.SERVICE_DESTROYED;
            }

        } catch (IOException e) {
            // Covers connect failures, read timeouts and file write errors. Both this code and
            // NON_IO_EXCEPTION_DURING_DOWNLOAD make download retry.
            SUSLog.d(TAG, "IOException ocurred");
            e.printStackTrace();
            return IDownloadResultCode.IO_EXCEPTION_DURING_DOWNLOAD;
        } catch (Exception e) {
            SUSLog.d(TAG, "except IOException");
            e.printStackTrace();
            return IDownloadResultCode.NON_IO_EXCEPTION_DURING_DOWNLOAD;
        } finally {
            // Runs on every return path, including the early returns inside the try, releasing the
            // file, then the stream, then the connection.
            if (file != null) {
                try {
                    SUSLog.d(TAG, "close RandomAccessFile");
                    file.close();
                } catch (Exception e) {
                    SUSLog.d(TAG, "file.close() exception");
                    e.printStackTrace();
                }
            }

            if (stream != null) {
                try {
                    SUSLog.d(TAG, "close stream");
                    stream.close();
                } catch (Exception e) {
                    SUSLog.d(TAG, "stream.close()");
                    e.printStackTrace();
                }
            }

            if (connection != null) {
                SUSLog.d(TAG, "connection.disconnect()");
                connection.disconnect();
            }
        }

        // Reached only when the loop has written bytes up to fileSize and the service instance is
        // still set.
        return IDownloadResultCode.SUCCESS;
    }
}
