/*
 * Exposes AMap-based location functions to uni-app JavaScript: a one-shot fix, a continuous watch
 * that caches its newest fix, permission checks and requests, and opening the app or system
 * location settings. Results go back through UniJSCallback as JSON strings with code 0 on success,
 * negative module codes for local failures, and the SDK's own error code when a fix fails. Shared
 * state ties the calls together: getLocation owns mLocationClient; startWatch owns mWatchClient
 * and fills mLatestLocation for getLatestLocation; stopWatch and stopLocation tear these down.
 * requestPermission, openAppSettings and openLocationSettings start main-looper pollers that
 * finish when a grant is seen or, for the settings pages, when onActivityResume has flagged the
 * user's return.
 */
package com.zalmevik.uniplugin_location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.json.JSONObject;

/**
 * At most one one-shot client and one watch client exist at a time; each start method destroys the
 * previous client of its kind before creating a new one.
 */
public class LocationModule extends UniModule {

    private static final String TAG = "LocationModule";
    /**
     * Client for the current getLocation call; replaced on every call and set to null by
     * destroyOnceClient.
     */
    private AMapLocationClient mLocationClient;
    /**
     * Client for the continuous watch; created by startWatch and released by destroyWatchClient
     * from stopWatch, stopLocation or the next startWatch.
     */
    private AMapLocationClient mWatchClient;
    /**
     * Last successful watch fix, read by getLatestLocation and cleared by stopWatch and
     * stopLocation.
     */
    private AMapLocation mLatestLocation;
    /**
     * Callback of the pending requestPermission call; whichever path answers it (the poller on
     * grant, onRequestPermissionsResult on denial) nulls it, which also stops the poller.
     */
    private UniJSCallback mPermissionCallback;
    /**
     * Identity of the current app-settings poller; a poller that no longer matches exits, so a
     * newer openAppSettings call retires older ones.
     */
    private Runnable mAppSettingsChecker;
    /**
     * Set true by onActivityResume and reset to false when the settings page is opened, so the
     * poller knows the user has come back.
     */
    private boolean mAppSettingsReturned;
    private Runnable mLocationSettingsChecker;
    private boolean mLocationSettingsReturned;

    /**
     * Matched in onRequestPermissionsResult so results of other permission requests are ignored.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 3001;

    /**
     * Null or empty input gives an empty object, and malformed JSON such as "{bad" is logged and
     * also gives an empty object, so every optX lookup falls back to its default.
     */
    private JSONObject parseOptions(String options) {
        try {
            if (options == null || options.isEmpty()) {
                return new JSONObject();
            }
            return new JSONObject(options);
        } catch (Exception e) {
            Log.e(TAG, "parseOptions error: " + e.getMessage());
            return new JSONObject();
        }
    }

    /**
     * 获取一次定位
     */
    @UniJSMethod(uiThread = true)
    public void getLocation(String options, UniJSCallback callback) {
        Log.d(TAG, "========== getLocation called ==========");
        Log.d(TAG, "getLocation options: " + options);
        if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
            Log.e(TAG, "getLocation FAILED: context is null");
            callbackError(callback, -1, "context is null");
            return;
        }
        Context context = mUniSDKInstance.getContext();
        // Stops and releases the client of any earlier getLocation; that call's timeout then sees
        // mLocationClient != requestClient and leaves the new client alone.
        destroyOnceClient();
        try {
            // Privacy-compliance flags are set before the client is constructed, as the SDK
            // requires; a constructor failure is reported as -2.
            AMapLocationClient.updatePrivacyShow(context, true, true);
            AMapLocationClient.updatePrivacyAgree(context, true);
            mLocationClient = new AMapLocationClient(context);
            Log.d(TAG, "getLocation: client created");
        } catch (Exception e) {
            Log.e(TAG, "create AMapLocationClient error", e);
            callbackError(callback, -2, "create location client failed: " + e.getMessage());
            return;
        }
        JSONObject opt = parseOptions(options);
        // Defaults: 10000 ms for the first GPS fix, 12000 ms for the network request, address
        // lookup on, and "high" accuracy mode via parseMode.
        int gpsTimeout = opt.optInt("gpsTimeout", 10000);
        int httpTimeout = opt.optInt("httpTimeout", 12000);
        boolean isNeedAddress = opt.optBoolean("needAddress", true);
        String mode = opt.optString("mode", "high");
        Log.d(TAG, "getLocation: gpsTimeout=" + gpsTimeout + ", httpTimeout=" + httpTimeout
                + ", mode=" + mode);
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Cache disabled and once-location on, so each call asks the SDK for one fresh fix rather
        // than a cached one.
        option.setLocationCacheEnable(false);
        option.setOnceLocation(true);
        option.setOnceLocationLatest(false);
        option.setLocationMode(parseMode(mode));
        option.setGpsFirstTimeout(gpsTimeout);
        option.setHttpTimeOut(httpTimeout);
        option.setNeedAddress(isNeedAddress);
        option.setWifiScan(true);
        mLocationClient.setLocationOption(option);

        // One-element array so both anonymous classes can flip it; it makes sure exactly one of
        // the timeout and the listener answers the JS callback.
        final boolean[] hasCallback = {false};
        // Captures this call's client so the timeout destroys it only if no newer getLocation has
        // replaced it.
        final AMapLocationClient requestClient = mLocationClient;
        final android.os.Handler timeoutHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        // Watchdog limit above the SDK's own timeouts; with defaults it is 10000 + 12000 + 3000 =
        // 25000 ms.
        final int totalTimeout = gpsTimeout + httpTimeout + 3000;
        final Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                if (!hasCallback[0]) {
                    hasCallback[0] = true;
                    Log.e(TAG, "getLocation TIMEOUT: no callback received in " + totalTimeout + "ms");
                    callbackError(callback, -7, "location timeout, no response from SDK");
                    // Only tears down the client if it still belongs to this request.
                    if (mLocationClient == requestClient) {
                        destroyOnceClient();
                    }
                }
            }
        };
        timeoutHandler.postDelayed(timeoutRunnable, totalTimeout);

        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // A result arriving after the watchdog already reported -7 is dropped.
                if (hasCallback[0]) {
                    Log.w(TAG, "getLocation: callback already fired (timeout?), ignoring");
                    return;
                }
                hasCallback[0] = true;
                // Cancels the pending watchdog now that a reply is going out.
                timeoutHandler.removeCallbacks(timeoutRunnable);
                Log.d(TAG, "getLocation: onLocationChanged received");
                if (location == null) {
                    callbackError(callback, -3, "location result is null");
                } else if (location.getErrorCode() != 0) {
                    Log.e(TAG, "getLocation FAILED: code=" + location.getErrorCode()
                            + ", info=" + location.getErrorInfo()
                            + ", locationType=" + location.getLocationType());
                    callbackError(callback, location.getErrorCode(), location.getErrorInfo());
                } else {
                    Log.d(TAG, "getLocation SUCCESS: "
                            + location.getLongitude() + "," + location.getLatitude()
                            + ", type=" + location.getLocationType()
                            + ", accuracy=" + location.getAccuracy());
                    callbackSuccess(callback, location);
                }
                destroyOnceClient();
            }
        });
        Log.d(TAG, "getLocation: calling startLocation...");
        // Started only after the listener and watchdog are in place, so no result can arrive
        // unguarded.
        mLocationClient.startLocation();
    }

    /**
     * 启动持续定位（watch 模式）
     * 启动后可通过 getLatestLocation 随时获取最新位置
     */
    @UniJSMethod(uiThread = true)
    public void startWatch(String options, UniJSCallback callback) {
        Log.d(TAG, "========== startWatch called ==========");
        if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
            callbackError(callback, -1, "context is null");
            return;
        }
        Context context = mUniSDKInstance.getContext();
        // Any running watch is stopped first, so only one watch client reports into
        // mLatestLocation.
        destroyWatchClient();
        try {
            AMapLocationClient.updatePrivacyShow(context, true, true);
            AMapLocationClient.updatePrivacyAgree(context, true);
            mWatchClient = new AMapLocationClient(context);
        } catch (Exception e) {
            Log.e(TAG, "create watch client error", e);
            callbackError(callback, -2, "create watch client failed: " + e.getMessage());
            return;
        }
        JSONObject opt = parseOptions(options);
        // Update interval defaults to 2000 ms; the network timeout is fixed at 10000 ms.
        int interval = opt.optInt("interval", 2000);
        boolean isNeedAddress = opt.optBoolean("needAddress", true);
        String mode = opt.optString("mode", "high");
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationCacheEnable(false);
        option.setOnceLocation(false);
        option.setInterval(interval);
        option.setLocationMode(parseMode(mode));
        option.setNeedAddress(isNeedAddress);
        option.setHttpTimeOut(10000);
        mWatchClient.setLocationOption(option);
        mWatchClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                // Null or failed updates are neither reported nor stored, so mLatestLocation only
                // ever holds a successful fix.
                if (location != null && location.getErrorCode() == 0) {
                    mLatestLocation = location;
                    Log.d(TAG, "watch update: "
                            + location.getLongitude() + "," + location.getLatitude());
                    if (callback != null) {
                        // invokeAndKeepAlive keeps the JS callback usable so every later update
                        // can be delivered through it.
                        callbackSuccessKeepAlive(callback, location);
                    }
                }
            }
        });
        mWatchClient.startLocation();
    }

    /**
     * 获取最新的位置缓存（需要先调用 startWatch）
     */
    @UniJSMethod(uiThread = true)
    public void getLatestLocation(String options, UniJSCallback callback) {
        Log.d(TAG, "getLatestLocation called");
        // Reported as -6 before the first successful watch fix, or after stopWatch or stopLocation
        // cleared the cache.
        if (mLatestLocation == null) {
            callbackError(callback, -6, "no location available, watch may not started");
            return;
        }
        // Age compares the wall clock with the fix's own time; a fix 12000 ms old exceeds the
        // 10000 ms limit and returns -5.
        long age = System.currentTimeMillis() - mLatestLocation.getTime();
        if (age > 10000) {
            callbackError(callback, -5, "location expired, age=" + age + "ms");
            return;
        }
        callbackSuccess(callback, mLatestLocation);
    }

    /**
     * 停止持续定位
     */
    @UniJSMethod(uiThread = true)
    public void stopWatch(String options, UniJSCallback callback) {
        Log.d(TAG, "stopWatch called");
        // Clearing the cache makes later getLatestLocation calls report -6 until a new watch
        // delivers a fix.
        destroyWatchClient();
        mLatestLocation = null;
        if (callback != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("code", 0);
                result.put("msg", "watch stopped");
                callback.invoke(result.toString());
            } catch (Exception e) { }
        }
    }

    /**
     * 检查定位权限状态和定位服务状态
     *
     * 返回示例：
     * {
     *   "code": 0,
     *   "hasPermission": true,
     *   "isLocationEnabled": true,
     *   "isGpsEnabled": true,
     *   "isNetworkEnabled": true
     * }
     */
    @UniJSMethod(uiThread = true)
    public void checkPermission(String options, UniJSCallback callback) {
        Log.d(TAG, "========== checkPermission called ==========");

        if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
            callbackError(callback, -1, "context is null");
            return;
        }

        Context context = mUniSDKInstance.getContext();

        try {
            JSONObject result = new JSONObject();

            // 1. 检查定位权限
            boolean hasFinePermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            boolean hasCoarsePermission = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            result.put("code", 0);
            // hasPermission is true when either fine or coarse location is granted.
            result.put("hasPermission", hasFinePermission || hasCoarsePermission);
            result.put("hasFinePermission", hasFinePermission);
            result.put("hasCoarsePermission", hasCoarsePermission);

            // 2. 检查定位服务是否开启
            boolean isLocationEnabled = isLocationServiceEnabled(context);
            result.put("isLocationEnabled", isLocationEnabled);

            // 3. 检查具体的定位 Provider
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Both providers stay false when the LocationManager is missing or its check throws.
            boolean isGpsEnabled = false;
            boolean isNetworkEnabled = false;

            if (locationManager != null) {
                try {
                    isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                } catch (Exception e) {
                    Log.w(TAG, "check GPS_PROVIDER error: " + e.getMessage());
                }
                try {
                    isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception e) {
                    Log.w(TAG, "check NETWORK_PROVIDER error: " + e.getMessage());
                }
            }
            result.put("isGpsEnabled", isGpsEnabled);
            result.put("isNetworkEnabled", isNetworkEnabled);

            Log.d(TAG, "checkPermission result: " + result.toString());
            callback.invoke(result.toString());

        } catch (Exception e) {
            Log.e(TAG, "checkPermission error: " + e.getMessage(), e);
            callbackError(callback, -4, "check permission error: " + e.getMessage());
        }
    }

    /**
     * 检查位置服务是否开启
     */
    private boolean isLocationServiceEnabled(Context context) {
        try {
            // On API 28 and up LocationManager.isLocationEnabled is used; older systems, or a
            // missing manager, read LOCATION_MODE, where 0 means location is off.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (lm != null) {
                    return lm.isLocationEnabled();
                }
            }
            // 旧版本兼容方式
            return Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE, 0) != 0;
        } catch (Exception e) {
            // If either check throws, the service counts as enabled when the GPS or network
            // provider is on, and false when that also fails.
            Log.e(TAG, "isLocationServiceEnabled error: " + e.getMessage());
            // 降级方案：检查 GPS 或 Network Provider
            try {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (lm != null) {
                    return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                }
            } catch (Exception e2) {
                Log.e(TAG, "fallback check error: " + e2.getMessage());
            }
            return false;
        }
    }

    /**
     * 请求定位权限
     * 仅在权限未授予时弹出系统对话框
     *
     * 返回示例：
     * { "code": 0, "granted": true, "msg": "permission granted" }
     */
    @UniJSMethod(uiThread = true)
    public void requestPermission(String options, UniJSCallback callback) {
        Log.d(TAG, "========== requestPermission called ==========");

        if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
            callbackError(callback, -1, "context is null");
            return;
        }

        Context context = mUniSDKInstance.getContext();

        // 先检查权限是否已经授予
        boolean hasPermission = ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        if (hasPermission) {
            // 已授予权限，直接返回成功
            try {
                JSONObject result = new JSONObject();
                result.put("code", 0);
                result.put("granted", true);
                result.put("msg", "permission already granted");
                callback.invoke(result.toString());
            } catch (Exception e) { }
            return;
        }

        // 未授予权限，弹出系统权限请求对话框
        if (context instanceof Activity) {
            // Stored so the poller and onRequestPermissionsResult can answer later; a second call
            // before an answer replaces the earlier callback.
            mPermissionCallback = callback;
            ActivityCompat.requestPermissions(
                    (Activity) context,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    REQUEST_CODE_LOCATION_PERMISSION
            );
            // 注意：requestPermissions 是异步的
            // 这里使用延迟轮询检查权限状态
            final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
            final int[] checkCount = {0};
            final Runnable[] checker = new Runnable[1];
            // Held in a one-element array so the runnable can repost itself.
            checker[0] = new Runnable() {
                @Override
                public void run() {
                    // Stops polling once the callback was answered, by a grant here or a denial in
                    // onRequestPermissionsResult.
                    if (mPermissionCallback == null) return;
                    checkCount[0]++;
                    boolean granted = ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(),
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(mUniSDKInstance.getContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (granted) {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("code", 0);
                            result.put("granted", true);
                            result.put("msg", "permission granted");
                            mPermissionCallback.invoke(result.toString());
                        } catch (Exception e) { }
                        mPermissionCallback = null;
                    } else {
                        // 继续轮询
                        handler.postDelayed(checker[0], 500);
                    }
                }
            };
            handler.postDelayed(checker[0], 1000);
        } else {
            // Without an Activity the system permission dialog cannot be shown.
            callbackError(callback, -1, "context is not activity");
        }
    }

    /**
     * 打开应用设置页面
     */
    @UniJSMethod(uiThread = true)
    public void openAppSettings(String options, UniJSCallback callback) {
        Log.d(TAG, "openAppSettings called");
        if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
            callbackError(callback, -1, "context is null");
            return;
        }

        try {
            Context context = mUniSDKInstance.getContext();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package URI opens this app's own details page; NEW_TASK lets a non-Activity
            // context start it.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            // 用户去了设置页面，无法直接得到结果
            // 通过轮询检查权限变化
            final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
            final Runnable[] checker = new Runnable[1];
            checker[0] = new Runnable() {
                @Override
                public void run() {
                    // Stale pollers from earlier calls exit without replying.
                    if (mAppSettingsChecker != this) return;
                    boolean granted = ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(context,
                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (granted) {
                        mAppSettingsChecker = null;
                        Log.d(TAG, "openAppSettings: permission granted");
                        if (callback != null) {
                            callback.invoke("{\"code\":0,\"granted\":true,\"msg\":\"permission granted\"}");
                        }
                    } else if (mAppSettingsReturned) {
                        mAppSettingsChecker = null;
                        if (callback != null) {
                            callback.invoke("{\"code\":0,\"granted\":false,\"msg\":\"permission not granted\"}");
                        }
                    } else {
                        // 继续轮询
                        handler.postDelayed(checker[0], 1000);
                    }
                }
            };
            // Reset before posting so a resume from before this call does not count; first check
            // after 1500 ms, then every 1000 ms.
            mAppSettingsReturned = false;
            mAppSettingsChecker = checker[0];
            handler.postDelayed(checker[0], 1500);

        } catch (Exception e) {
            callbackError(callback, -4, "open settings failed: " + e.getMessage());
        }
    }

    /**
     * 打开系统位置设置页面
     */
    @UniJSMethod(uiThread = true)
    public void openLocationSettings(String options, UniJSCallback callback) {
        Log.d(TAG, "openLocationSettings called");
        if (mUniSDKInstance == null || mUniSDKInstance.getContext() == null) {
            callbackError(callback, -1, "context is null");
            return;
        }

        try {
            Context context = mUniSDKInstance.getContext();
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            // 轮询检查定位服务是否开启
            final android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
            final Runnable[] checker = new Runnable[1];
            checker[0] = new Runnable() {
                @Override
                public void run() {
                    // Same identity check as the app-settings poller, so only the newest call's
                    // poller replies.
                    if (mLocationSettingsChecker != this) return;
                    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    // Enabled here means the GPS or network provider is on, a narrower test than
                    // isLocationServiceEnabled.
                    boolean enabled = lm != null
                            && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
                    if (enabled) {
                        mLocationSettingsChecker = null;
                        Log.d(TAG, "openLocationSettings: location service enabled");
                        if (callback != null) {
                            callback.invoke("{\"code\":0,\"enabled\":true,\"msg\":\"location service enabled\"}");
                        }
                    } else if (mLocationSettingsReturned) {
                        mLocationSettingsChecker = null;
                        if (callback != null) {
                            callback.invoke("{\"code\":0,\"enabled\":false,\"msg\":\"location service not enabled\"}");
                        }
                    } else {
                        handler.postDelayed(checker[0], 1000);
                    }
                }
            };
            // Reset before posting so only a resume after opening the page ends the polling with
            // enabled false.
            mLocationSettingsReturned = false;
            mLocationSettingsChecker = checker[0];
            handler.postDelayed(checker[0], 1500);

        } catch (Exception e) {
            callbackError(callback, -4, "open location settings failed: " + e.getMessage());
        }
    }

    /**
     * 停止定位
     */
    @UniJSMethod(uiThread = true)
    public void stopLocation(String options, UniJSCallback callback) {
        // Stops both clients and clears the cache; a pending getLocation's watchdog still fires
        // later and reports -7, since only the listener cancels it.
        destroyOnceClient();
        destroyWatchClient();
        mLatestLocation = null;
        if (callback != null) {
            callback.invoke("{\"code\":0,\"msg\":\"location stopped\"}");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores other request codes, and requests whose callback was already answered by the
        // poller.
        if (requestCode != REQUEST_CODE_LOCATION_PERMISSION || mPermissionCallback == null) return;
        boolean granted = false;
        if (grantResults != null) {
            // Granted if any single result is granted; an empty array, as when the dialog is
            // dismissed, counts as denial.
            for (int r : grantResults) {
                if (r == PackageManager.PERMISSION_GRANTED) granted = true;
            }
        }
        // Only a denial is answered here; a grant is left for the poller from requestPermission,
        // which sees it on its next tick and replies.
        if (!granted) {
            try {
                JSONObject result = new JSONObject();
                result.put("code", 0);
                result.put("granted", false);
                result.put("msg", "permission denied");
                mPermissionCallback.invoke(result.toString());
            } catch (Exception e) { }
            mPermissionCallback = null;
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        // Marks that the user returned, which lets both settings pollers report a negative result
        // on their next tick.
        mAppSettingsReturned = true;
        mLocationSettingsReturned = true;
    }

    /**
     * "low" maps to Battery_Saving, "device" to Device_Sensors, and any other string, including
     * "high", to Hight_Accuracy.
     */
    private AMapLocationClientOption.AMapLocationMode parseMode(String mode) {
        switch (mode) {
            case "low": return AMapLocationClientOption.AMapLocationMode.Battery_Saving;
            case "device": return AMapLocationClientOption.AMapLocationMode.Device_Sensors;
            default: return AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
        }
    }

    private void callbackSuccess(UniJSCallback callback, AMapLocation location) {
        if (callback == null) return;
        try {
            callback.invoke(buildLocationResult(location).toString());
        } catch (Exception e) {
            // If building the result throws, the same callback gets a -4 error instead.
            callbackError(callback, -4, "parse result error: " + e.getMessage());
        }
    }

    private void callbackSuccessKeepAlive(UniJSCallback callback, AMapLocation location) {
        if (callback == null) return;
        try {
            // Failures while building or sending a watch update are swallowed, so one bad update
            // does not end the watch.
            callback.invokeAndKeepAlive(buildLocationResult(location).toString());
        } catch (Exception e) { }
    }

    /**
     * Address fields are added only when the address is non-empty; with needAddress false the
     * result carries coordinates, accuracy, motion, type and time only.
     */
    private JSONObject buildLocationResult(AMapLocation location) throws Exception {
        JSONObject result = new JSONObject();
        result.put("code", 0);
        result.put("longitude", location.getLongitude());
        result.put("latitude", location.getLatitude());
        result.put("accuracy", location.getAccuracy());
        result.put("altitude", location.getAltitude());
        result.put("speed", location.getSpeed());
        result.put("bearing", location.getBearing());
        result.put("locationType", location.getLocationType());
        result.put("timestamp", location.getTime());
        if (location.getAddress() != null && !location.getAddress().isEmpty()) {
            result.put("address", location.getAddress());
            result.put("province", location.getProvince());
            result.put("city", location.getCity());
            result.put("district", location.getDistrict());
            result.put("street", location.getStreet());
            result.put("streetNum", location.getStreetNum());
            result.put("cityCode", location.getCityCode());
            result.put("adCode", location.getAdCode());
            result.put("poiName", location.getPoiName());
            result.put("aoiName", location.getAoiName());
        }
        return result;
    }

    /**
     * JSONObject.quote escapes the message, and String.valueOf turns a null message into "null".
     */
    private void callbackError(UniJSCallback callback, int code, String message) {
        if (callback != null) {
            // 转义消息，避免引号等字符破坏 JSON
            callback.invoke("{\"code\":" + code + ",\"msg\":" + JSONObject.quote(String.valueOf(message)) + "}");
        }
    }

    /**
     * Stops before destroying; an exception is logged and the field is still nulled, so the next
     * call starts from a clean state.
     */
    private void destroyOnceClient() {
        if (mLocationClient != null) {
            try {
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
            } catch (Exception e) {
                Log.e(TAG, "destroy once client error", e);
            }
            mLocationClient = null;
        }
    }

    /**
     * Same teardown as destroyOnceClient, for the watch client.
     */
    private void destroyWatchClient() {
        if (mWatchClient != null) {
            try {
                mWatchClient.stopLocation();
                mWatchClient.onDestroy();
            } catch (Exception e) {
                Log.e(TAG, "destroy watch client error", e);
            }
            mWatchClient = null;
        }
    }
}
