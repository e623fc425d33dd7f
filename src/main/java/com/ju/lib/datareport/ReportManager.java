/*
 * A process-wide singleton hands out one Reporter per key; all reporters share one background
 * HandlerThread looper and one cached thread pool. The first successful getInstance call fixes the
 * device id, version and strategy URL, and later calls return that instance and ignore their
 * arguments. Construction checks for stored TYPE_CRASH rows and starts the report service when any
 * exist.
 */
package com.ju.lib.datareport;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.ju.lib.utils.log.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ReportManager {

    private static final String TAG = ReportManager.class.getSimpleName();
    private final String mStrategyUrl;
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile ReportManager INSTANCE;
    private Executor mExecutor;
    private Context mContext;
    private HandlerThread mThread;
    private String mDeviceId;
    private String mVersion;
    private Map<String, Reporter> mReporters;

    /**
     * The same as the four-argument form, with an empty strategy URL.
     */
    public static final ReportManager getInstance(Context context, String deviceId, String version) {
        if (INSTANCE == null) {
            synchronized (ReportManager.class) {
                if (INSTANCE == null) {
                    if (TextUtils.isEmpty(deviceId)) {
                        throw new IllegalArgumentException("deviceId is empty! ");
                    }
                    INSTANCE = new ReportManager(context, deviceId, version,"");
                }
            }
        }
        return INSTANCE;
    }
    public static final ReportManager getInstance(Context context, String deviceId, String version,String strategyUrl) {
        if (INSTANCE == null) {
            synchronized (ReportManager.class) {
                if (INSTANCE == null) {
                    if (TextUtils.isEmpty(deviceId)) {
                        throw new IllegalArgumentException("deviceId is empty! ");
                    }
                    INSTANCE = new ReportManager(context, deviceId, version,strategyUrl);
                }
            }
        }
        return INSTANCE;
    }

    private ReportManager(Context context, String deviceId, String version,String strategyUrl) {
        mContext = context.getApplicationContext();
        mDeviceId = deviceId;
        mVersion = version;
        mStrategyUrl=strategyUrl;
        // 存在未上报的崩溃数据时启动上报服务
        long count = ReportDatabase.getInstance(context).getCount(Reporter.TYPE_CRASH);
        LogUtil.d(TAG, "crash count: " + count);
        if (count > 0) {
            Reporter.startReportService(context, deviceId, version,strategyUrl);
        }
    }

    /**
     * The thread and pool are created lazily on the first request. Locking on this makes each key
     * map to exactly one Reporter, even when called from several threads.
     */
    public Reporter getReporter(String key) {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key is empty! ");
        }
        Reporter reporter = null;
        synchronized (this) {
            if (mReporters == null) {
                // On this first path, reporter stays null, so a new Reporter is always created for
                // the key.
                mThread = new HandlerThread("REPORT", Process.THREAD_PRIORITY_BACKGROUND);
                mThread.start();
                mExecutor = Executors.newCachedThreadPool();
                mReporters = new HashMap<>();
            } else {
                reporter = mReporters.get(key);
            }
            if (reporter == null) {
                reporter = new Reporter(mContext, mThread.getLooper(), mExecutor, mDeviceId, key, mVersion,mStrategyUrl);
                LogUtil.d(TAG, "Reporter: " + key);
                mReporters.put(key, reporter);
            }
        }
        return reporter;
    }

}
