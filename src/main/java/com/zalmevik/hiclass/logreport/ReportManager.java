/*
 * Singleton used for click, exposure and heartbeat tracking: it wraps a Reporter from the com.ju
 * data-report library and stamps each event map with its code, the code's two three-character
 * halves and the device id. getInstance creates the Reporter and fills device id, version name and
 * MAC when missing, retrying each on later calls. Nested classes hold the map keys and the
 * exception codes used by ExceptionReportManager.
 */
package com.zalmevik.hiclass.logreport;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.hiclass.util.Const;
import com.zalmevik.hiclass.util.UtilTools;
import com.ju.lib.datareport.Reporter;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 用于点击，曝光，心跳等埋点上报
 * </p>
 */

public class ReportManager {
    /**
     * Report domain handed to the library here and in ExceptionReportManager; as a mutable static,
     * a change made before the first getInstance call affects both.
     */
    public static String LOG_DOMAIN_EDU = "https://report.example";
    private static final String TAG = "HiClassReport";
    private Reporter reporter;

    private Context mContext;
    private static ReportManager sManager;
    private String sDeviceMac;
    private String sAppVersion;
    private String sDeviceId;

    /**
     * The first context is kept for the life of the singleton; later contexts are used only to
     * fill values still missing.
     */
    public static ReportManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new ReportManager(context);
        }
        try {
            // While the Reporter is null, each call tries again to create it with the version
            // code, not the version name; an exception is printed and leaves it null.
            if (sManager.reporter == null)
                sManager.reporter = com.ju.lib.datareport.ReportManager.getInstance(context,
                        UtilTools.getDeviceId(context),
                        String.valueOf(UtilTools.getVersionCode(context)), LOG_DOMAIN_EDU)
                        .getReporter(Const.APPKEY);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (TextUtils.isEmpty(sManager.sDeviceId)) {
            sManager.sDeviceId = UtilTools.getDeviceId(context);
        }
        if (TextUtils.isEmpty(sManager.sAppVersion)) {
            sManager.sAppVersion = UtilTools.getVersionName(context);
        }
        if (TextUtils.isEmpty(sManager.sDeviceMac)) {
            sManager.sDeviceMac = UtilTools.getMacAddress(context);
        }
        return sManager;
    }

    private ReportManager(Context context) {
        mContext = context;
    }

    /**
     * business log
     *
     * @param eventCode
     * @param map
     */
    public void businessLogReport(String eventCode, Map<String, String> map) {
        // Event codes must be exactly six characters, e.g. 010203 is split into eventType 010 and
        // eventPos 203; anything else is dropped without notice.
        if (TextUtils.isEmpty(eventCode) || eventCode.length() != 6) {
            return;
        }
        if (map == null) {
            // A map passed in by the caller is modified in place with the added keys.
            map = new HashMap<>();
        }
        map.put(KeySet.EVENTCODE, eventCode);
        map.put(KeySet.EVENTTYPE, eventCode.substring(0, 3));
        map.put(KeySet.EVENTPOS, eventCode.substring(3, 6));
        map.put(KeySet.DEVICEID, sDeviceId);
        Log.d(TAG, "businessLogReport:" + eventCode + ", map:" + map.toString());
        // Events are dropped while no Reporter could be created.
        if (reporter != null) {
            reporter.report(map);
        }
    }

    /**
     * heart beat log
     *
     * @param eventCode
     * @param map
     */
    public void heartBeatLogReport(String eventCode, Map<String, String> map) {
        // Same validation and stamping as businessLogReport.
        if (TextUtils.isEmpty(eventCode) || eventCode.length() != 6) {
            return;
        }
        if (map == null) {
            map = new HashMap<>();
        }
        map.put(KeySet.EVENTCODE, eventCode);
        map.put(KeySet.EVENTTYPE, eventCode.substring(0, 3));
        map.put(KeySet.EVENTPOS, eventCode.substring(3, 6));
        map.put(KeySet.DEVICEID, sDeviceId);
        Log.d(TAG, "heartBeatLogReport:" + eventCode + ", map:" + map.toString());
        if (reporter != null) {
            // Heartbeats go through constantlyReportByStrategy instead of report.
            reporter.constantlyReportByStrategy(map);
        }
    }

    /**
     * Several keys differ in case from ExceptionReportManager.KeySetException, e.g. eventcode here
     * and eventCode there, so the two kinds of report use distinct field names.
     */
    public static class KeySet {
        /**
         * 事件码
         **/
        public static final String EVENTCODE = "eventcode";
        /**
         * 一级分类码
         **/
        public static final String EVENTTYPE = "eventType";
        /**
         * 二级分类码
         **/
        public static final String EVENTPOS = "eventPos";
        /**
         * 设备Id
         **/
        public static final String DEVICEID = "deviceid";
        /**
         * 设备地址
         **/
        public static final String MAC = "mac";
        /**
         * APPKEY
         **/
        public static final String APPKEY = "appKey";
        /**
         * APPVERSION
         **/
        public static final String APPVERSION = "appVersion";
        /**
         * APPNAME
         **/
        public static final String APPNAME = "appName";
        /**
         * 应用类型
         **/
        public static final String APPTYPE = "apptype";
        /**
         * 操作名称，方便过滤
         **/
        public static final String OPERATIONNAME = "operationName";
        /**
         * 异常信息
         **/
        public static final String EXCEPTIONMESSAGE = "exceptionMessage";
        /**
         * 异常名称
         **/
        public static final String EXCEPTIONNAME = "exceptionName";
        /**
         * 异常信息
         **/
        public static final String EXCEPTIONINFO = "exceptionInfo";
        /**
         * 额外信息
         **/
        public static final String EXTRAMESSAGE = "extraMessage";
    }

    public static class ExceptionOperation {
        /**
         * 操作名称
         */
        public static final String GENERAL_OPERATION = "CrashHandlerException";
    }

    /**
     * GENERAL_EXCEPTION is the first half of the page-performance event code built in
     * ExceptionReportManager.
     */
    public static class ExceptionEventCode {
        /**
         * 一级事件码
         */
        public static final String GENERAL_EXCEPTION = "099";
        /**
         * 未捕获异常
         */
        public static final String DETAIL_EXCEPTION = "199";
    }

}
