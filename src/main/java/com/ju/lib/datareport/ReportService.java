/*
 * Uploads stored crash reports from a background service. onStartCommand reads the device id,
 * version and strategy host from the intent and queues a work message. On the "REPORT" handler
 * thread, the callback loads every crash record from ReportDatabase and groups the records by app
 * key. For each key it fetches or reuses a Strategy, posts the group to that strategy's exception
 * URL, and deletes the group once posting returns. The service stops itself when no further work
 * message is waiting, and it holds a partial wake lock from onCreate to onDestroy so the upload
 * can run while the device sleeps.
 */
package com.ju.lib.datareport;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;

import com.ju.lib.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportService extends Service {
    private static final String TAG = "ReportService";

    private static final int MSG_WORK = 1;

    // 每个appkey对应一个Strategy
    private Map<String, Strategy> mStrategys = new HashMap<>();

    /**
     * Worker thread and its handler. Every MSG_WORK message and every mStrategys access runs on
     * this one thread, so the cache map is only touched from here.
     */
    private HandlerThread mThread;
    private Handler mWorkHandler;

    private static final String WAKELOCK_TAG = "com.ju.crash.wakelock";
    private PowerManager.WakeLock mWakeLock;

    private Handler.Callback mWorkCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WORK: {
                    // Drops any MSG_WORK still queued, because this pass queries all stored
                    // crashes anyway. Several start commands that arrive together therefore cause
                    // a single upload.
                    mWorkHandler.removeMessages(MSG_WORK);
                    Data data = (Data) msg.obj;
                    final String deviceId = data.mDeviceId;
                    final String version = data.mVersion;
                    final String strategyHost = data.mStrategyHost;

                    List<ReportBean> crashs = ReportDatabase.getInstance(getApplicationContext())
                            .query(Reporter.TYPE_CRASH);
                    LogUtil.d(TAG, "crash list = " + crashs);

                    // 对crash按appkey分组, 不同的appkey不可以放在同一个集合里
                    Map<String, List<ReportBean>> tmpMap = transfer(crashs);
                    for (Map.Entry<String, List<ReportBean>> entry : tmpMap.entrySet()) {
                        String appKey = entry.getKey();
                        LogUtil.d(TAG, "key = " + appKey);
                        // Strategies are fetched once per app key and cached for the service's
                        // lifetime, so a later pass reuses the result of the first one.
                        Strategy strategy = getStrategy(deviceId, appKey, version, strategyHost);
                        if (strategy != null && strategy.getExceptionStrategy() != null
                                && !TextUtils.isEmpty(strategy.getExceptionStrategy().getUrl())) {
                            ReportPoster poster = new ReportPoster(strategy);
                            try {
                                List<ReportBean> crashKeys = entry.getValue();
                                poster.post(strategy.getExceptionStrategy().getUrl(),
                                        crashKeys);
                                // Deletion runs only after post returns without throwing. If
                                // posting throws, the catch leaves the records stored for a later
                                // start of the service.
                                ReportDatabase.getInstance(getApplicationContext()).delete(
                                        crashKeys);
                            } catch (Exception e) {
                                LogUtil.e(TAG, e, "post log error! ");
                            }
                        } else {
                            LogUtil.d(TAG, "strategy = " + strategy);
                            // A key without a usable exception URL ends the whole loop. Groups not
                            // yet visited in this pass stay in the database untouched.
                            break;
                        }
                    }
                    // A start command that arrived while this pass ran leaves a new MSG_WORK in
                    // the queue, so the service stays alive to handle it. Otherwise it stops, and
                    // onDestroy releases the wake lock.
                    if (!mWorkHandler.hasMessages(MSG_WORK)) {
                        LogUtil.d(TAG, "stop service! ");
                        stopSelf();
                    } else {
                        LogUtil.d(TAG, "crash message loop! ");
                    }
                }
                    break;
            }

            return true;
        }

        private Strategy getStrategy(final String deviceId, final String appKey,
                                     final String version, final String strategyHost) {
            // A null from StrategyHelper is stored too, but get returns null again next time, so
            // the helper is rebuilt on the next pass for that key.
            Strategy strategy = mStrategys.get(appKey);
            if (strategy == null) {
                StrategyHelper helper = new StrategyHelper(getApplicationContext(), appKey,
                        deviceId, version, strategyHost);
                strategy = helper.getStrategy();
                mStrategys.put(appKey, strategy);
            }
            return strategy;
        }

        // Groups beans by getAppKey, keeping query order within each group. For example, beans
        // with keys A, B, A give {A: [1st, 3rd], B: [2nd]}. Null or empty input yields an
        // immutable empty map, so the loop above does nothing.
        private Map<String, List<ReportBean>> transfer(List<ReportBean> beans) {
            Map<String, List<ReportBean>> ret;
            if (beans == null || beans.isEmpty()) {
                ret = Collections.emptyMap();
            } else {
                ret = new HashMap<>();
                for (ReportBean reportBean : beans) {
                    List<ReportBean> keys = ret.get(reportBean.getAppKey());
                    if (keys == null) {
                        keys = new ArrayList<>();
                        ret.put(reportBean.getAppKey(), keys);
                    }
                    keys.add(reportBean);
                }
            }
            return ret;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "ReportService onCreate");
        mThread = new HandlerThread("REPORT", Process.THREAD_PRIORITY_BACKGROUND);
        mThread.start();
        // The callback is attached here, so messages sent through mWorkHandler run on the REPORT
        // thread rather than the main thread.
        mWorkHandler = new Handler(mThread.getLooper(), mWorkCallback);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
        // Non-reference-counted, so the single release in onDestroy frees the lock.
        mWakeLock.setReferenceCounted(false);
        mWakeLock.acquire();
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "ReportService onDestroy");
        // quit discards messages not yet handled. A pass that is already running finishes on the
        // thread.
        mThread.quit();
        mWakeLock.release();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String deviceId = null;
        String version = null;
        String strategyHost = "";
        if (intent != null) {
            deviceId = intent.getStringExtra(KEY_DEVICE_ID);
            version = intent.getStringExtra(KEY_VERSION);
            strategyHost = intent.getStringExtra(KEY_STRATEGY_HOST);
        }

        LogUtil.d(TAG, "deviceId = " + deviceId + ", version = " + version);

        // Without a device id nothing is queued and the service stops. A null intent always ends
        // here, because deviceId stays null.
        if (TextUtils.isEmpty(deviceId)) {
            stopSelf();
        } else {
            mWorkHandler.obtainMessage(MSG_WORK, new Data(deviceId, version, strategyHost))
                    .sendToTarget();
        }
        super.onStartCommand(intent, flags, startId);
        // Asks the system to recreate the service and redeliver the last intent if the process is
        // killed while the service is started, so pending crash uploads get another try.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Immutable carrier for one start command's extras, passed to the worker thread as the message
     * object.
     */
    private static final class Data {
        final String mDeviceId;
        final String mVersion;
        final String mStrategyHost;

        public Data(String deviceId, String version, String strategyHost) {
            mDeviceId = deviceId;
            mVersion = version;
            mStrategyHost = strategyHost;
        }
    }

    /**
     * Extra names. Reporter.startReportService writes these same keys, and onStartCommand reads
     * them back.
     */
    static final String KEY_DEVICE_ID = "device_id";
    static final String KEY_VERSION = "version";
    static final String KEY_STRATEGY_HOST = "strategyHost";
}
