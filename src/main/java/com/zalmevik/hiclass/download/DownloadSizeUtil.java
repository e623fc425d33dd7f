/*
 * Reports free storage and the total bytes downloaded across all tasks, with getSizeByStr turning
 * a byte count into a short K, M or G string carrying at most one decimal.
 */
package com.zalmevik.hiclass.download;

import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.environment.EnvironmentService;

import java.text.DecimalFormat;
import java.util.List;

public class DownloadSizeUtil {
    /**
     * Falls back to the Android data area only when external free space comes back as zero or
     * negative.
     */
    public static long getAvailableSize() {
        long externalSpace = EnvironmentService.getAvailableExternalMemorySize();
        if (externalSpace <= 0) {
            externalSpace = EnvironmentService.getAndroidDataAvailableMemorySize();
        }

        return externalSpace;
    }

    public static String getAvailableSizeStr() {
        long externalSpace = getAvailableSize();

        return getSizeByStr(externalSpace);
    }

    public static String getTotalDownloadedSizeStr() {
        long fileSize = getTotalDownloadedSize();

        return getSizeByStr(fileSize);
    }

    /**
     * Picks the largest unit whose whole count is above zero; for example 1610612736 bytes is
     * 1572864 K, 1536 M and 1 G, so 1536 / 1024.0 = 1.5 gives "1.5G". Remainders below the next
     * smaller unit are truncated first, and anything under 1024 bytes yields "0K".
     */
    public static String getSizeByStr(long fileSize) {
        long kbSize = fileSize / 1024;
        long mbSize = kbSize / 1024;
        long gbSize = mbSize / 1024;
        DecimalFormat df = new DecimalFormat("#.#");
        if (gbSize > 0) {
            double totalSize = mbSize / 1024.0;
            return df.format(totalSize) + "G";
        } else if (mbSize > 0) {
            double totalSize = kbSize / 1024.0;
            return df.format(totalSize) + "M";
        }
        return kbSize + "K";
    }

   /**
    * Adds each task's downloaded byte count regardless of the task's state.
    */
   public static long getTotalDownloadedSize() {
        List<DownloadTask> downloadTaskList = DownloadVideoUtil.getAllTask();
        long fileSize = 0;
        for (DownloadTask downloadTask : downloadTaskList) {
           fileSize += downloadTask.getDownloadSize();
        }


        return fileSize;
    }


}
