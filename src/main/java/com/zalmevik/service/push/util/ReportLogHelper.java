/*
 * Sends report records through one Reporter held in a static field. initReportLogHelper gets that
 * Reporter from ReportManager for an app key. reportLog then adds common device and app fields to
 * the caller's map and hands it over. A call made before initialization is only logged as an
 * error, and its record is dropped.
 */
package com.zalmevik.service.push.util;

import android.content.Context;
import android.util.Log;

import com.ju.lib.datareport.ReportManager;
import com.ju.lib.datareport.Reporter;

import java.util.HashMap;

public class ReportLogHelper {

    private static final String TAG = "AliMessageReport";

    private static final ReportLogHelper instance = new ReportLogHelper();
    private static Reporter report = null;

    private ReportLogHelper() {
    }

    public static ReportLogHelper getInstance() {
        return instance;
    }

    public static void initReportLogHelper(Context context, String deviceId, String versionCode, String appKey) {
        Const.getLogDomainUrl();
        Log.e(TAG, "initReportLogHelper() sDomain=");
        final ReportManager report_manager = ReportManager.getInstance(context, deviceId, versionCode);
        report = report_manager.getReporter(appKey);
    }

    /**
     * The caller's map is changed in place, and these puts overwrite any keys of the same name the
     * caller set. time is in whole seconds, so 5,999 ms becomes "5", and type is written as
     * pushVendor.
     */
    public static void reportLog(Context context, HashMap<String, String> map, int type) {
        map.put("version", "2.1");
        map.put("logstamp", "75");
        map.put("deviceId", Const.getHisenseDeviceId());
        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        map.put("appPkgName", Const.getAppPackageName());
        map.put("appVersionCode", Const.getAppVersionCode());
        map.put("sdkVersion", "2010");
        map.put("os", "Android");
        map.put("osVersion", Const.getOsVersion());
        map.put("manufacturer", Const.getManufacturer());
        map.put("brand", Const.getBrand());
        map.put("model", Const.getModel());
        map.put("ua", Const.getUa());
        map.put("pushVendor", String.valueOf(type));
        map.put("customerid", Const.getAppAccount());

        if (report != null) {
            Log.d(TAG, "reportLog:" + map);
            report.report(map);
        } else {
            Log.e(TAG, "ERROR: reportLog() report==null");
        }
    }
}
