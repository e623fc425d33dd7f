/*
 * Scrambles and restores the first bytes of a finished download's file in place, renaming the file
 * to mark which state it is in. encryptAndPauseVideo XORs up to the first 1024 bytes with a
 * constant and appends the .cipher suffix; decryptAndPlayVideo applies the same XOR, which undoes
 * it, and strips the suffix. Both store the new file name in the task and save it through the
 * download database service, so the task keeps pointing at the renamed file.
 */
package com.zalmevik.hiclass.download;

import android.util.Log;

import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.util.HiCommonService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

public class FileCipherUtil {
    private static final String TAG = "FileCipherUtil";

    private static final int CIPHER_BUFFER_LENGHT = 1024 * 32;

    /**
     * Whether a file name ends with this suffix is what tells the two methods if the file is
     * currently scrambled.
     */
    public static final String CIPHER_TEXT_SUFFIX = ".cipher";

    private static final String key0 = "YOUR_CIPHER_KEY";
    private static final Charset charset = Charset.forName("UTF-8");

    private static byte[] keyBytes = key0.getBytes(charset);

    /**
     * Acts only on a non-null task in the finished state; otherwise the task is returned
     * untouched. Exceptions are printed rather than thrown, so the returned task doesn't show
     * whether scrambling happened.
     */
    public static DownloadTask encryptAndPauseVideo(DownloadTask downloadTask) {

        if( downloadTask != null && downloadTask.getState().getStateValue() == DownloadTask.STATUSFINISH ) {
            String filePath = downloadTask.getSaveFile().getAbsolutePath();

            long nowTime = System.currentTimeMillis();

            FileInputStream inputStream = null;
            RandomAccessFile encryptFile = null; // 加密输出文件
            try {
                // 加密文件为原文件路径的基础上加上".cipher"
                File sFile = new File(filePath);
                String toFileName = sFile.getPath() + CIPHER_TEXT_SUFFIX;
                // Skipping names that already end in .cipher keeps a scrambled file from being
                // XORed a second time, which would restore its bytes while still appending another
                // suffix.
                if(sFile.exists() && !sFile.getName().endsWith(".cipher")) {

                    inputStream = new FileInputStream(sFile);
                    // The same file is opened for reading and for writing; the read happens before
                    // the write at offset 0, so the bytes written back are the XORed originals.
                    encryptFile = new RandomAccessFile(sFile, "rw");

                    // 只对文件开头的1024字节做异或处理，原地写回
                    encryptFile.seek(0);
                    byte[] buf = new byte[1024];
                    byte tmp1;
                    int size;
                    // One read fills at most 1024 bytes and only size bytes are written back, so a
                    // file shorter than the buffer keeps its length; an empty file makes read
                    // return -1 and is left unchanged apart from the rename.
                    if ((size = inputStream.read(buf)) != -1) {

                        for (int i = 0; i < buf.length; i++) {
                            tmp1 = buf[i];
                            // XOR with the same constant is its own inverse, which is why
                            // decryptAndPlayVideo can restore the bytes with identical code.
                            tmp1 = (byte) (tmp1 ^ 123);
                            buf[i] = tmp1;
                        }
                        encryptFile.write(buf, 0, size);
                    }

                    // Both handles are closed and set to null before the rename so the file is no
                    // longer held open and the finally block doesn't close them twice.
                    inputStream.close();
                    inputStream = null;
                    encryptFile.close();
                    encryptFile = null;

                    Log.d(TAG, "加密用时 encrypt： " + (System.currentTimeMillis() - nowTime) / 1000 + "s" + " f.getPath()：" + sFile.getPath());

                    nowTime = System.currentTimeMillis();

                    File gotFile = new File(toFileName);
                    sFile.renameTo(gotFile);
                    // The new name is stored in the task and written to the database so that
                    // getSaveFile then resolves to the renamed path, as the following log line
                    // prints.
                    downloadTask.setFileName(gotFile.getName());
                    HiCommonService.getInstance().getDbService().updateAllDownloadStatus(downloadTask);
                    Log.d(TAG, "改名用时 rename： " + (System.currentTimeMillis() - nowTime) / 1000 + "s" + " AbsolutePath:" + downloadTask.getSaveFile().getAbsolutePath());

                } else {
                    Log.d(TAG,"encrypt file not exists or encrypted:" + filePath + " " + sFile.length());
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != inputStream) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

               if (null != encryptFile) {
                    try {
                        encryptFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return downloadTask;
    }

    /**
     * Mirror of encryptAndPauseVideo: only files whose names end in .cipher are processed, and the
     * suffix is removed afterwards.
     */
    public static DownloadTask decryptAndPlayVideo(DownloadTask downloadTask) {
        if( downloadTask != null && downloadTask.getState().getStateValue() == DownloadTask.STATUSFINISH ) {
            String filePath = downloadTask.getSaveFile().getAbsolutePath();

            long nowTime = System.currentTimeMillis();

            FileInputStream inputStream = null;
            RandomAccessFile encryptFile = null; // 解密输出文件
            try {
                File sFile = new File(filePath);
                if(sFile.exists() && sFile.getName().endsWith(".cipher")) {

                    inputStream = new FileInputStream(sFile);
                    encryptFile = new RandomAccessFile(sFile, "rw");

                    // 对文件开头的1024字节再次异或，恢复原内容
                    encryptFile.seek(0);
                    byte[] buf = new byte[1024];
                    byte tmp1;
                    int size;
                    if ((size = inputStream.read(buf)) != -1) {

                        for (int i = 0; i < buf.length; i++) {
                            tmp1 = buf[i];
                            tmp1 = (byte) (tmp1 ^ 123);
                            buf[i] = tmp1;
                        }
                        encryptFile.write(buf, 0, size);
                    }

                    inputStream.close();
                    inputStream = null;
                    encryptFile.close();
                    encryptFile = null;

                    Log.d(TAG, "解密用时 decrypt： " + (System.currentTimeMillis() - nowTime) / 1000 + "s");

                    nowTime = System.currentTimeMillis();

                    // 解密后的文件名为去掉".cipher"后的路径
                    String toFileName = sFile.getPath().substring(0, sFile.getPath().indexOf(CIPHER_TEXT_SUFFIX));
                    File gotFile = new File(toFileName);
                    sFile.renameTo(gotFile);
                    downloadTask.setFileName(gotFile.getName());
                    HiCommonService.getInstance().getDbService().updateAllDownloadStatus(downloadTask);
                    Log.d(TAG, "改名用时 rename：" + (System.currentTimeMillis() - nowTime) / 1000 + "s" + " AbsolutePath:" + downloadTask.getSaveFile().getAbsolutePath());

                } else {
                    Log.d(TAG,"decrypt file not exists:" + filePath);
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (null != inputStream) {
                try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

               if (null != encryptFile) {
                    try {
                        encryptFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return downloadTask;
    }
}
