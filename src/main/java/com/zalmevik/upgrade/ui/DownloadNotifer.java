/*
 * Shows one download notification that moves from start, through throttled progress updates, to
 * either success or a failure with a retry tap. All methods are static and share one manager,
 * builder and resources, which init sets up lazily on first use. showDownloadBegin must run before
 * the other update methods, because only it creates the builder they reuse. Every state posts
 * under the same id, so each call replaces the previous notification rather than adding another.
 */
package com.zalmevik.upgrade.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.zalmevik.upgrade.Global;
import com.zalmevik.upgrade.R;
import com.zalmevik.upgrade.SelfUpgradeService;
import com.zalmevik.upgrade.util.SUSLog;

public class DownloadNotifer {

        /**
         * Every notify call here uses this id, so each new state overwrites the one shown before.
         */
        private static final int PROGRESS_NOTIFER_ID = 1028;
        private static final String CHANNELID = "downloadId";

        private static final String CHANNELNAME = "commonupdate";

        private static final String TAG = DownloadNotifer.class.getSimpleName() + "Tag";

        private static NotificationManager sNotificationManager;


        private static Notification.Builder sBuilder;
        private static Context sContext;
        private static Resources sRes;
        /**
         * Time in milliseconds of the last progress update actually posted; starting at zero lets
         * the first update through.
         */
        private static long mLastUpdateProgressTime = 0;
        private static boolean isInit = false;

        /**
         * The isInit flag makes the setup run only once per process; later calls only log. On API
         * 26 and above it registers a low-importance channel with sound and vibration off, which
         * the builder needs before it can post.
         */
        private static void init() {
                SUSLog.d(TAG, "static init");
                if (!isInit) {
                        isInit = true;
                        sContext = Global.getContext();
                        sNotificationManager =  (NotificationManager) sContext.getSystemService(
                                Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                NotificationChannel channel = new NotificationChannel(CHANNELID, CHANNELNAME,
                                        NotificationManager.IMPORTANCE_LOW);
                                channel.setSound(null, null);
                                channel.enableVibration(false);
                                sNotificationManager.createNotificationChannel(channel);
                        }
                        sRes = sContext.getResources();
                }
        }

        public static void showDownloadBegin(String tipInfo) {
                init();
                SUSLog.d(TAG, "showDownloadBegin(String tipInfo = " + tipInfo + ")");
                // The builder is created once and then kept. Later downloads therefore keep
                // settings such as a retry content intent left from a failure, until
                // clearPendingIntent or showDownloadSuccess removes it.
                if (sBuilder == null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                sBuilder = new Notification.Builder(sContext, CHANNELID);
                        } else {
                                sBuilder = new Notification.Builder(sContext);
                        }
                }

                sBuilder.setContentTitle(sRes.getString(Global.getAppNameId()));
                sBuilder.setContentText(tipInfo);

                Bitmap bitmap = BitmapFactory.decodeResource(sRes, Global.getAppIconId());
                sBuilder.setSmallIcon(R.drawable.download_icon);
                sBuilder.setLargeIcon(bitmap);

                // A maximum of 100 in determinate mode makes progress a percentage, and a new
                // download starts at 0.
                sBuilder.setProgress(100, 0, false);
                // Builder.build exists only from API 16, so older releases fall back to
                // getNotification.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        sNotificationManager.notify(PROGRESS_NOTIFER_ID, sBuilder.build());
                } else {
                        sNotificationManager.notify("", PROGRESS_NOTIFER_ID, sBuilder.getNotification());
                }
        }

        public static void updateDownloadProgress(int progress) {
                init();
                long currentTime = System.currentTimeMillis();
                SUSLog.d(TAG, "updateDownloadProgress progress = " + progress + "currentTime = " + currentTime + " mLastUpdateProgressTime = " + mLastUpdateProgressTime);
                // Throttle notification updates, but always show completion
                if ((currentTime - mLastUpdateProgressTime) > 200 || progress == 100) {
                        // Reached only when more than 200 ms have passed since the last posted
                        // update, or when progress is 100. For example, with the last post at
                        // 1000, a call at 1150 is skipped and a call at 1250 posts.
                        sBuilder.setContentText(sRes.getString(R.string.upd_current_progress, progress));
                        sBuilder.setProgress(100, progress, false);
                        sNotificationManager.notify(PROGRESS_NOTIFER_ID, sBuilder.getNotification());
                        // The clock is read again after notify, so the next gap is measured from
                        // the end of this post.
                        mLastUpdateProgressTime = System.currentTimeMillis();
                }
        }

        public static void showDownloadSuccess() {
                init();
                SUSLog.d(TAG, "showDownloadSuccess()");
                sBuilder.setContentText(sRes.getString(R.string.upd_download_complete));
                // With the content intent removed, tapping the finished notification does nothing.
                // The progress bar keeps its last value.
                sBuilder.setContentIntent(null);
                sNotificationManager.notify(PROGRESS_NOTIFER_ID, sBuilder.getNotification());
        }

        public static void showDownloadApkFail() {
                init();
                SUSLog.d(TAG, "showDownloadApkFail()");
                sBuilder.setContentText(sRes.getString(R.string.upd_download_apk_fail));
                Intent retryIntent = new Intent(sContext, SelfUpgradeService.class);
                retryIntent.setAction("com.zalmevik.upgrade.acion.REDOWNLOAD");
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one matching pending intent on
                // every failure. Tapping the notification starts the service with the redownload
                // action.
                PendingIntent retryPending = PendingIntent.getService(sContext, 0, retryIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                sBuilder.setContentIntent(retryPending);
                sNotificationManager.notify(PROGRESS_NOTIFER_ID, sBuilder.getNotification());
        }

        /**
         * Only the builder changes here; the notification already shown keeps its tap action until
         * the next notify.
         */
        public static void clearPendingIntent() {
                init();
                SUSLog.d(TAG, "clearPendingIntent");
                sBuilder.setContentIntent(null);
        }

        public static void cancelNotification() {
                init();
                SUSLog.d(TAG, "cancelNotification");
                // cancelAll removes every notification this app has posted, not just the download
                // one.
                sNotificationManager.cancelAll();
        }

}
