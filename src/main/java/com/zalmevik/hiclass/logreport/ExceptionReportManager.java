/*
 * Builds flat string maps of exception and page-timing fields and sends them through a single
 * Reporter from the com.ju data-report library. getInstance must run first: it stores the latest
 * context and fills static caches of device id, app version and MAC address plus the shared
 * Reporter, which both report methods read. exceptionReportMethod only logs in debuggable builds
 * or for a TimeoutException, and otherwise drops a report whose exception name matches the last
 * one stored by SPUtil. reportPagePerformance, fed by PagePerformanceReporter, always sends.
 */
package com.zalmevik.hiclass.logreport;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.zalmevik.hiclass.util.Const;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hitv.logging.HiLog;
import com.ju.lib.datareport.Reporter;

import java.util.HashMap;

public class ExceptionReportManager {
    private static final String TAG = ExceptionReportManager.class.getSimpleName();

    private static ExceptionReportManager exceptionreportmanager;

    private Context mContext;

    /**
     * 异常二级事件码
     */
    public class DetailExceptionEventCodeCauseByCode {
        /**
         * 未捕获异常
         */
        public static final String DETAIL_CRASHHANDLER_EXCEPTION = "199";
        /**
         * 网络访问异常
         */
        public static final String EXCEPTION_NET_ERROR = "198";
        /**
         * 页面加载时间埋点
         */
        public static final String PAGE_PERFORMANCE = "200";
    }

    /**
     * 异常一级事件码
     */
    public static class GeneralExceptionEventCode {
        /**
         * 一级事件码
         */
        public static final String GENERAL_CRASHHANDLER_EXCEPTION = "099";
    }

    /**
     * 操作名称
     */
    public class ExceptionOperationName {
        /**
         * 操作名称
         */
        public static final String EVENTMESSAGE_GENERAL_CRASHHANDLER_EXCEPTION = "CrashHandlerException";

    }

    /**
     * 异常上报参数Key
     */
    public static class KeySetException {
        /**
         * 事件码
         **/
        public static final String EVENTCODE = "eventCode";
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
         * 设备信息
         **/
        public static final String DEVICEMSG = "devicemsg";
        /**
         * 设备地址
         **/
        public static final String MAC = "mac";
        /**
         * APPKEY
         **/
        public static final String APPKEY = "appkey";
        /**
         * APPVERSION
         **/
        public static final String APPVERSION = "appversion";
        /**
         * APPNAME
         **/
        public static final String APPNAME = "appname";
        /**
         * 操作名称，方便过滤
         **/
        public static final String OPERATIONNAME = "operationname";
        /**
         * 异常信息
         **/
        public static final String EXCEPTIONMESSAGE = "exceptionmessage";
        /**
         * 异常名称
         **/
        public static final String EXCEPTIONNAME = "exceptionname";
        /**
         * 异常信息
         **/
        public static final String EXCEPTIONINFO = "exceptioninfo";
        /**
         * 额外信息
         **/
        public static final String EXTRAMESSAGE = "extramessage";
        /**
         * 设备信息
         **/
        public static final String DEVICE_MSG = "devicemsg";
        /**
         * 设备类型
         **/
        public static final String DEVICETYPE = "devicetype";
        /**
         * 日志标识
         **/
        public static final String LOG_STAMP = "logstamp";
        /**
         * 订阅ID
         **/
        public static final String SUBSCRIBER_ID = "subscriberid";
        /**
         * 客户ID
         **/
        public static final String CUSTOMER_ID = "customerid";
        /**
         * version
         **/
        public static final String VERSION = "version";
        /**
         * os
         **/
        public static final String OS = "os";
        /**
         * os version
         **/
        public static final String OS_VERSION = "osversion";
        /**
         * brand
         **/
        public static final String BRAND = "brand";
        /**
         * page name
         **/
        public static final String PAGE_NAME = "pagename";
        /**
         * function type : 功能类型
         **/
        public static final String FUNCTION_TYPE = "functiontype";
        /**
         * function name : 功能名称
         **/
        public static final String FUNCTION_NAME = "functionname";
        /**
         * duration
         **/
        public static final String DURATION = "duration";
        /**
         * network timer json ：请求url及耗时
         **/
        public static final String NETWORK_TIME_JSON = "networktimerjson";
        /**
         * network duration
         **/
        public static final String NETWORK_DURATION = "networkduration";

    }

    private static final String OS_ANDROID = "Android";

    private static final String LOG_VERSION = "6.2";

    /**
     * Static caches shared by all calls; getInstance fills each one only while it is empty, so a
     * null or empty lookup is retried on the next call.
     */
    private static String sDeviceMac;

    private static String sAppVersion;

    private static String sDeviceId;

    /**
     * Both report methods call this directly, so getInstance must have run at least once before
     * either is used.
     */
    public static Reporter sExceptionReport;

    public static ExceptionReportManager getInstance(Context ctx) {
        if (exceptionreportmanager == null) {
            exceptionreportmanager = new ExceptionReportManager();
        }

        // The context is replaced on every call, so exceptionReportMethod reads the debug flag
        // from whichever context was passed last.
        exceptionreportmanager.mContext = ctx;
        if (TextUtils.isEmpty(sDeviceId)) {
            sDeviceId = UtilTools.getDeviceId(ctx);
        }

        if (TextUtils.isEmpty(sAppVersion)) {
            // sAppVersion stays null if package info is unavailable, and that null is what the
            // Reporter is created with if this is the first call.
            if (UtilTools.getCurrentPackageInfo(ctx) != null) {
                sAppVersion = UtilTools.getCurrentPackageInfo(ctx).versionName;
            }
        }

        if (TextUtils.isEmpty(sDeviceMac)) {
            sDeviceMac = UtilTools.getMacAddress(ctx);
        }

        if (null == sExceptionReport) {
            // The library class is fully qualified because this package has its own ReportManager,
            // whose LOG_DOMAIN_EDU supplies the domain here.
            com.ju.lib.datareport.ReportManager extManager = com.ju.lib.datareport.ReportManager.getInstance(ctx,
                    sDeviceId, sAppVersion, ReportManager.LOG_DOMAIN_EDU);
            sExceptionReport = extManager.getReporter(Const.APPKEY);
        }

        return exceptionreportmanager;
    }

    /**
     * @param classifyExceptionEventCode    一级异常分类
     * @param generalExceptionEventCode     二级异常分类
     * @param classifyExceptionOperationName 操作名称
     */
    public void exceptionReportMethod(String classifyExceptionEventCode, String generalExceptionEventCode, String classifyExceptionOperationName,
                                      String exceptionMessage, String exceptionName, Throwable exceptionInfo) {

        // An empty string, not null, is sent as exceptioninfo when no throwable is given.
        String exceptionStringInfo = "";

        if (null != exceptionInfo) {
            exceptionStringInfo = CrashHandler.getInstance().getExceptionInfo(exceptionInfo, 500);
        }

        HashMap<String, String> mapKey = new HashMap<>();

        // eventCode is the two codes joined, e.g. 099 and 199 give 099199, and each half is also
        // sent on its own.
        mapKey.put(KeySetException.EVENTCODE, classifyExceptionEventCode + generalExceptionEventCode);
        mapKey.put(KeySetException.EVENTTYPE, classifyExceptionEventCode);
        mapKey.put(KeySetException.EVENTPOS, generalExceptionEventCode);
        mapKey.put(KeySetException.DEVICEID, sDeviceId);
        mapKey.put(KeySetException.DEVICE_MSG, Build.MODEL);
        mapKey.put(KeySetException.MAC, sDeviceMac);
        mapKey.put(KeySetException.APPKEY, Const.APPKEY);
        mapKey.put(KeySetException.APPVERSION, sAppVersion);
        mapKey.put(KeySetException.APPNAME, UtilTools.getAppSimpleName());
        mapKey.put(KeySetException.OPERATIONNAME, classifyExceptionOperationName);
        mapKey.put(KeySetException.EXCEPTIONMESSAGE, exceptionMessage);
        mapKey.put(KeySetException.EXCEPTIONNAME, exceptionName);
        mapKey.put(KeySetException.EXCEPTIONINFO, exceptionStringInfo);
        mapKey.put(KeySetException.EXTRAMESSAGE, "");

        mapKey.put(KeySetException.DEVICETYPE, OS_ANDROID);

        // customerid is added only for a positive id; otherwise the key is absent from the map.
        if (SPUtil.getInstance().getCustomerId() > 0) {
            mapKey.put(KeySetException.CUSTOMER_ID, String.valueOf(SPUtil.getInstance().getCustomerId()));
        }

        ApplicationInfo info = mContext.getApplicationInfo();

        // FLAG_DEBUGGABLE in the application flags marks a debuggable build, which only logs the
        // JSON and sends nothing.
        boolean isDebug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        // A TimeoutException is treated like a debug build: it is logged, never reported.
        if (isDebug || "TimeoutException".equals(exceptionName)) {
            Log.e("TimeoutException", new Gson().toJson(mapKey));
            HiLog.d("websdk debug mode not to report exception log");
        } else {
            Log.e("exceptionReportMethod", new Gson().toJson(mapKey));

            String strException = SPUtil.getInstance().getLastException();

            // Suppresses consecutive reports with the same exception name, e.g. two
            // NullPointerException crashes in a row send one report, while a different name in
            // between allows it again; an empty stored value never suppresses.
            if (!TextUtils.isEmpty(strException) && strException.equals(exceptionName)) {
                return;
            } else {
                // The name is stored before sending, so it counts as the last exception even if
                // the report call fails.
                SPUtil.getInstance().setLastException(exceptionName);
                sExceptionReport.report(mapKey);
            }
        }
    }

    /**
     * 上报页面加载时间
     *
     * @param functionType  功能分类
     * @param duration      总时长
     * @param networkDuration 网络总时长
     * @param pageName      页面所在类名
     * @param networkTimeJson 网络请求相关信息json
     */
    public void reportPagePerformance(int functionType,
                                      long duration,
                                      long networkDuration,
                                      String pageName,
                                      String networkTimeJson) {
        // Unlike exceptionReportMethod, this always sends: there is no debug check and no
        // duplicate check.
        HashMap<String, String> mapKey = new HashMap<>();
        // eventCode is 099 from ReportManager.ExceptionEventCode joined with 200, giving 099200.
        mapKey.put(KeySetException.EVENTCODE, ReportManager.ExceptionEventCode.GENERAL_EXCEPTION
                + ExceptionReportManager.DetailExceptionEventCodeCauseByCode.PAGE_PERFORMANCE);
        mapKey.put(KeySetException.EVENTTYPE, ReportManager.ExceptionEventCode.GENERAL_EXCEPTION);
        mapKey.put(KeySetException.EVENTPOS, ExceptionReportManager.DetailExceptionEventCodeCauseByCode.PAGE_PERFORMANCE);
        mapKey.put(KeySetException.DEVICEID, sDeviceId);
        mapKey.put(KeySetException.DEVICE_MSG, Build.MODEL);
        mapKey.put(KeySetException.MAC, sDeviceMac);
        mapKey.put(KeySetException.APPKEY, Const.APPKEY);
        mapKey.put(KeySetException.APPVERSION, sAppVersion);
        mapKey.put(KeySetException.APPNAME, UtilTools.getAppSimpleName());
        mapKey.put(KeySetException.DEVICETYPE, OS_ANDROID);
        mapKey.put(KeySetException.LOG_STAMP, "139");
        mapKey.put(KeySetException.SUBSCRIBER_ID, SPUtil.getInstance().getSubscriberId());
        // customerid is always set here, even to 0; the later check only rewrites it with the same
        // value when positive.
        mapKey.put(KeySetException.CUSTOMER_ID, SPUtil.getInstance().getCustomerId() + "" );
        mapKey.put(KeySetException.DEVICE_MSG, Build.MODEL);
        mapKey.put(KeySetException.VERSION, LOG_VERSION);
        mapKey.put(KeySetException.OS, OS_ANDROID);
        mapKey.put(KeySetException.OS_VERSION, String.valueOf(Build.VERSION.SDK_INT));
        mapKey.put(KeySetException.BRAND, Build.BRAND);

        if (SPUtil.getInstance().getCustomerId() > 0) {
            mapKey.put(KeySetException.CUSTOMER_ID, String.valueOf(SPUtil.getInstance().getCustomerId()));
        }
        mapKey.put(KeySetException.FUNCTION_TYPE, String.valueOf(functionType));
        // An unmapped functionType is sent with the function name Unknown.
        mapKey.put(KeySetException.FUNCTION_NAME, PagePerformanceReporter.PageFunctionName.getFunctionName(functionType));
        mapKey.put(KeySetException.DURATION, String.valueOf(duration));
        mapKey.put(KeySetException.NETWORK_DURATION, String.valueOf(networkDuration));
        mapKey.put(KeySetException.PAGE_NAME, pageName);
        // networkTimeJson is the Gson form of the URL-to-time map collected by
        // PagePerformanceReporter.
        mapKey.put(KeySetException.NETWORK_TIME_JSON, networkTimeJson);

        Log.d(TAG, "reportPagePerformance: funcType=" + functionType
                        + ", funcName=" + PagePerformanceReporter.PageFunctionName.getFunctionName(functionType)
                        + ", duration=" + duration
                        + ", networkDuration=" + networkDuration
                        + ", pageName=" + pageName
                        + ", networkTimerJson=" + networkTimeJson
        );
        sExceptionReport.report(mapKey);
    }

}
