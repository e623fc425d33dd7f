/*
 * Reports free and total storage space, builds download folder paths, picks buffer and save-unit
 * sizes, and reads the active network state for a download feature. The static storage helpers ask
 * StatFs for block counts on the data partition, on external storage or on any given path. Each
 * returns 0 when the query throws or, for external storage, when it is not mounted. The network
 * helpers read the active connection from ConnectivityManager and need a Context to reach that
 * service.
 */
package com.zalmevik.hitv.environment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.util.CommonTools;
import com.zalmevik.hitv.util.HiCommonService;

import java.io.File;

public class EnvironmentService {

    public boolean isDownloadToDataFiles() {
        return false;
    }

    public long getAvailableStorageSizeForAppDownload() {
        return 0;
    }

    public long getAppDownloadStorageLeftSize() {
        return 0;
    }

    public long getAndroidDataStorageLeftSize() {
        return 0;
    }

    public long getMntSdcardStorageLeftSize() {
        return 0;
    }

    public long getAppDownloadDirMaxSize() {
        return 0;
    }

    public long getAppDownloadDirLeftSize() {
        return 0;
    }

    /**
     * Returns an empty string when external storage is null or missing, so callers must handle "".
     * Video tasks go to HiClass when the app runs under that one package name and to tsdownload
     * otherwise, and every other task goes to download.
     */
    public static String getAppDownloadPathInSdcard(DownloadTask task) {
        File dir = Environment.getExternalStorageDirectory();
        String path = "";
        if (dir != null && dir.exists()) {
            if (CommonTools.isVideoTask(task)) {
                if ("com.zalmevik.edu.hiclass".equals(HiCommonService.getInstance().getContext().getPackageName())) {
                    path = dir.toString() + "/HitvAppStore/HiClass";
                } else {
                    path = dir.toString() + "/HitvAppStore/tsdownload";
                }
            } else {
                path = dir.toString() + "/HitvAppStore/download";
            }
        }
        return path;
    }

    public static long getAndroidDataAvailableMemorySize() {
        long size = 0;
        try {
            File dir = Environment.getDataDirectory();
            StatFs sf = new StatFs(dir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getAvailableBlocks();
            // Free bytes are available blocks times block size, for example 1000 blocks of 4096
            // bytes gives 4,096,000. The int block size is widened to long by this multiplication.
            size = blockCount * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return size;
    }

    public static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Works for any path StatFs accepts; a bad or missing path throws inside the try and yields 0.
     */
    public static long getAvailableMemorySize(String path) {
        long size = 0;

        try {
            StatFs sf = new StatFs(path);
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getAvailableBlocks();
            size = blockCount * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static long getAvailableExternalMemorySize() {
        long size = 0;
        // The mount check comes first so StatFs never runs on unmounted storage, and an unmounted
        // card reports 0.
        if (externalMemoryAvailable()) {
            try {
                File dir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(dir.getPath());
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getAvailableBlocks();
                size = blockCount * blockSize;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    public static long getTotalExternalMemorySize() {
        long totalSize = 0;
        if (externalMemoryAvailable()) {
            try {
                File dir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(dir.getPath());
                long blockSize = sf.getBlockSize();
                // getBlockCount counts every block, not only free ones, so the result is the
                // volume's capacity rather than its free space.
                long blockCount = sf.getBlockCount();
                totalSize = blockCount * blockSize;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return totalSize;
    }

    public static int getDownloadBufferSize(long fileSize) {
        return 8 * 1024;
    }

    public static int getRandomAccessFileBufferSize() {
        return 8 * 1024;
    }

    /**
     * Larger files get larger save units. A 20 MB file is over 10 MB but within 25 MB, so it gets
     * 500 KB.
     */
    public static int getDownloadSaveUnitSize(long fileSize) {

        // mem unit bytes
        if (fileSize <= 10 * 1024 * 1024) {
            return 200 * 1024;
        }

        if (fileSize <= 25 * 1024 * 1024) {
            return 500 * 1024;
        }

        if (fileSize <= 60 * 1024 * 1024) {
            return 1 * 1024 * 1024;
        } else {
            // The product is computed as a double and cast, which gives exactly 1,572,864 bytes.
            return (int) (1.5 * 1024 * 1024);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the info is null and the method returns false.
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network != null) {

            return network.isConnected();
        }
        return false;
    }

    /**
     * 判断当前的网络通道是否用的上流量
     *
     * @param context
     * @return false 不使用流量，true 使用流量
     */
    public static boolean isUseMobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networks = cm.getActiveNetworkInfo();
        if (networks != null) {
            // Only TYPE_MOBILE returns true; Wi-Fi, Ethernet and any other type fall through to
            // false.
            switch (networks.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    return true;
                case ConnectivityManager.TYPE_WIFI:
                    break;
                case ConnectivityManager.TYPE_ETHERNET:
                    break;
            }
        }
        return false;
    }

}
