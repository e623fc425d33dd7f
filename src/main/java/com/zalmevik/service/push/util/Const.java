/*
 * Static settings and device facts used by the push SDK. The setters store keys, ids, the server
 * address and the diagnosis flag in static fields that request builders such as MessageServiceUtil
 * read later. The device getters read Build, a system property or MessageServiceSDK.getApp() each
 * time they are called. Nothing is synchronized, so values must be set before requests are built.
 * Getters of unset fields return null, except sOsVersion and the diagnosis flag, which have
 * starting values.
 */
package com.zalmevik.service.push.util;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.zalmevik.service.push.MessageServiceSDK;

/**
 * The push SDK's settings and the device's facts its requests and reports carry.
 */
public class Const {
    private static String sAliAppKey;
    private static String sAliAppSecret;
    private static String sAliDeviceId;
    private static String sAppAccount;
    private static String sDomainName;
    private static String sGetuiAppKey;
    private static String sGetuiAppSecret;
    private static String sHisenseDeviceId;
    private static String sJhkAppkey;
    private static String sJhkAppsecret;
    private static String sLogDomainUrl;
    /**
     * Starts as the device's release string; setOsVersion can replace it.
     */
    private static String sOsVersion = Build.VERSION.RELEASE;
    /**
     * MessageServiceUtil.setSystemParameters sends it as format "1" when true and "0" when false.
     */
    private static boolean sIsAliPushDiagnosis = false;

    public static String getAliAppKey() {
        return sAliAppKey;
    }

    public static void setAliAppKey(String aliAppKey) {
        sAliAppKey = aliAppKey;
    }

    public static String getAliAppSecret() {
        return sAliAppSecret;
    }

    public static void setAliAppSecret(String aliAppSecret) {
        sAliAppSecret = aliAppSecret;
    }

    public static String getAliDeviceId() {
        return sAliDeviceId;
    }

    public static void setAliDeviceId(String aliDeviceId) {
        sAliDeviceId = aliDeviceId;
    }

    public static String getAppAccount() {
        return sAppAccount;
    }

    public static void setAppAccount(String appAccount) {
        sAppAccount = appAccount;
    }

    /** The push server's host, or a whole base URL (scheme, host and port). */
    public static String getDomainName() {
        return sDomainName;
    }

    public static void setDomainName(String domainName) {
        sDomainName = domainName;
    }

    public static String getGetuiAppKey() {
        return sGetuiAppKey;
    }

    public static void setGetuiAppKey(String getuiAppKey) {
        sGetuiAppKey = getuiAppKey;
    }

    public static String getGetuiAppSecret() {
        return sGetuiAppSecret;
    }

    public static void setGetuiAppSecret(String getuiAppSecret) {
        sGetuiAppSecret = getuiAppSecret;
    }

    public static String getHisenseDeviceId() {
        return sHisenseDeviceId;
    }

    public static void setHisenseDeviceId(String hisenseDeviceId) {
        sHisenseDeviceId = hisenseDeviceId;
    }

    public static String getJhkAppkey() {
        return sJhkAppkey;
    }

    public static void setJhkAppkey(String jhkAppkey) {
        sJhkAppkey = jhkAppkey;
    }

    public static String getJhkAppsecret() {
        return sJhkAppsecret;
    }

    public static void setJhkAppsecret(String jhkAppsecret) {
        sJhkAppsecret = jhkAppsecret;
    }

    public static String getLogDomainUrl() {
        return sLogDomainUrl;
    }

    public static void setLogDomainUrl(String logDomainUrl) {
        sLogDomainUrl = logDomainUrl;
    }

    public static String getOsVersion() {
        return sOsVersion;
    }

    public static void setOsVersion(String osVersion) {
        sOsVersion = osVersion;
    }

    public static boolean isAliPushDiagnosis() {
        return sIsAliPushDiagnosis;
    }

    public static void setIsAliPushDiagnosis(boolean isAliPushDiagnosis) {
        sIsAliPushDiagnosis = isAliPushDiagnosis;
    }

    public static String getAppPackageName() {
        Application app = MessageServiceSDK.getApp();
        // Gives "" instead of throwing when the SDK has no Application yet.
        return app == null ? "" : app.getPackageName();
    }

    public static String getAppVersionCode() {
        Application app = MessageServiceSDK.getApp();
        // Any failure, including a null Application or an unknown package, ends in the catch and
        // gives "".
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            return String.valueOf(info.versionCode);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isPushEnabled() {
        Application app = MessageServiceSDK.getApp();
        // False when there is no Application, and otherwise whatever the notification manager
        // reports for this app.
        return app != null && NotificationManagerCompat.from(app).areNotificationsEnabled();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getUa() {
        // The http.agent system property, which can be null when it is not set.
        return System.getProperty("http.agent");
    }
}
