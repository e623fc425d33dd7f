/*
 * Sets up push messaging for the app through one shared instance. initInApplication copies the
 * config's keys into the shared Const holder. Only when both the Ali key and secret are non-empty
 * does it build a MessageServiceSDK from a map of channel keys and mark the channel as
 * initialized. startPushChannel then starts the cloud channel, and refreshSignonInfo binds the
 * account and token, starting the channel on its own if a device id was passed earlier.
 * initInApplication has to run first: before that, startPushChannel returns false and
 * refreshSignonInfo only records the account.
 */
package com.zalmevik.service.push;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.service.getuipush.GetuiServiceSDK;
import com.zalmevik.service.push.bean.MessageConfig;
import com.zalmevik.service.push.util.Const;
import com.taobao.accs.utl.ALog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PushSDKManager {
    private static final String TAG = "PushSDKManager";
    /**
     * Filled by reflection when the instance is built, and replaced by the Application passed to
     * initInApplication.
     */
    private static Application sApplication = null;
    private static String sCustomerId;
    private static String sToken;
    private static String sHisenseDeviceId;

    private String mDeviceId;
    private boolean mIsAliInit = false;
    /**
     * Set only after startPushChannel gets past its init check, so refreshSignonInfo starts the
     * channel itself at most until one start has succeeded.
     */
    private boolean mPushChannelStarted = false;

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static PushSDKManager sPushSDKManager = null;

    private MessageServiceSDK sMessageServiceSDK;

    private MessageConfig mMessageConfig;

    private GetuiServiceSDK mGetuiServiceSDK;

    private PushSDKManager() {

        getApplication();
    }

    /**
     * Reads the running Application through
     * ActivityThread.currentActivityThread().getApplication() by reflection. Any reflection
     * failure is printed and leaves the cached value null, which is then returned. The lookup is
     * retried only while nothing is cached.
     */
    private Application getApplication() {
        if (sApplication == null) {
            try {
                Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
                Method activityThreadMethod = activityThreadClass.getMethod("currentActivityThread");
                Object activityThread = activityThreadMethod.invoke(null);
                Method getApplicationMethod = activityThreadClass.getMethod("getApplication");
                sApplication = (Application) getApplicationMethod.invoke(activityThread);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return sApplication;
    }

    public static PushSDKManager getInstance() {

        if (sPushSDKManager == null) {
            sPushSDKManager = new PushSDKManager();
        }
        return sPushSDKManager;
    }

    /**
     * Only raises the flag that setDebug, startPushChannel and refreshSignonInfo check before
     * touching sMessageServiceSDK.
     */
    private void initAliPushChannel() {
        mIsAliInit = true;
    }

    /**
     * Has an effect only when enabled is true and the Ali channel is initialized; passing false
     * does not turn logging back off.
     */
    public void setDebug(boolean enabled) {
        if (enabled && mIsAliInit) {
            ALog.setEnableTLog(true);
            ALog.setPrintLog(true);
            ALog.setLogLevel(ALog.Level.I);
        }
    }

    /**
     * A null application or config is logged and nothing is changed. The Getui and app keys go
     * into Const whether or not the Ali keys are present.
     */
    public void initInApplication(Application application, MessageConfig config, MessageInterface msgInterface) {
        if (application == null || config == null) {
            Log.e(TAG, "application or config is null");
            return;
        }
        mMessageConfig = config;

        sApplication = application;

        String getuiAppKey = config.getGetuiAppKey();

        String getuiAppSecret = config.getGetuiAppSecret();

        String deviceId = config.getDeviceId();

        Const.setGetuiAppKey(getuiAppKey);

        Const.setGetuiAppSecret(getuiAppSecret);

        Const.setJhkAppkey(config.getAppKey());

        Const.setJhkAppsecret(config.getAppSecret());

        // An empty push domain leaves Const's current domain in place, and refreshSignonInfo later
        // sends that domain.
        if (!TextUtils.isEmpty(config.getPushDomain())) {
            Const.setDomainName(config.getPushDomain());
        }

        String aliAppKey = config.getAliAppKey();

        String aliAppSecret = config.getAliAppSecret();

        Const.setAliAppKey(aliAppKey);

        Const.setAliAppSecret(aliAppSecret);

        // If either value is empty, no MessageServiceSDK is made and mIsAliInit stays false, so
        // startPushChannel will return false.
        if (!TextUtils.isEmpty(aliAppKey) && !TextUtils.isEmpty(aliAppSecret)) {
            initAliPushChannel();
            Map<String, String> aliPlatformMap = new HashMap<String, String>();
            aliPlatformMap.put("aliAppKey", aliAppKey);
            aliPlatformMap.put("aliAppSecret", aliAppSecret);
            aliPlatformMap.put("xiaomiAppId", config.getXiaomiAppId());
            aliPlatformMap.put("xiaomiAppKey", config.getXiaomiAppKey());
            aliPlatformMap.put("gcmSendId", config.getGcmSendId());
            aliPlatformMap.put("gcmAppId", config.getGcmAppId());
            aliPlatformMap.put("gcmProjectId", config.getGcmProjectId());
            aliPlatformMap.put("gcmApiKey", config.getGcmApiKey());
            aliPlatformMap.put("OPPOAppKey", config.getOppoAppKey());
            aliPlatformMap.put("OPPOAppSecret", config.getOppoAppSecret());
            aliPlatformMap.put("MEIZUAppId", config.getMeizuAppId());
            aliPlatformMap.put("MEIZUAppKey", config.getMeizuAppKey());

            // The two marker entries work in opposite directions: the first is added when
            // isNeedRegisterHuawei() is false, the second when isNeedRegisterVivo() is true.
            if (!config.isNeedRegisterHuawei()) {
                aliPlatformMap.put("KEY_NULL_REGISTER_HUAWEI", "KEY_NULL_REGISTER_HUAWEI");
            }

            if (config.isNeedRegisterVivo()) {
                aliPlatformMap.put("KEY_NEED_REGISTER_VIVO", "KEY_NEED_REGISTER_VIVO");
            }

            sMessageServiceSDK = MessageServiceSDK.getInstance(sApplication, aliPlatformMap);

            // An empty config device id is skipped here; startPushChannel can still supply one
            // later.
            if (!TextUtils.isEmpty(deviceId)) {
                sMessageServiceSDK.setHsDeviceId(deviceId);
            }

            sMessageServiceSDK.setMessageInterface(msgInterface);
        }
        Log.d(TAG, "initInApplication  config :" + config);
    }

    /**
     * Stores deviceId before the init check, even when it then returns false, so that
     * refreshSignonInfo can retry with it later. For example, called with "" after init, it skips
     * setHsDeviceId, still starts the cloud channel and returns true.
     */
    public boolean startPushChannel(String deviceId) {
        mDeviceId = deviceId;
        if (!mIsAliInit) {
            Log.e(TAG, "startPushChannel error not init in application");
            return false;
        }
        Log.d(TAG, "startPushChannel deviceId \uff1a" + deviceId);
        // Always true at this point, since the uninitialized case returned above.
        if (mIsAliInit) {

            if (!TextUtils.isEmpty(deviceId)) {
                sMessageServiceSDK.setHsDeviceId(deviceId);
            }

            sMessageServiceSDK.initAliCloudChannel();
        }
        mPushChannelStarted = true;

        return true;
    }


    /**
     * The account goes into Const first in every case. The channel is started lazily only if no
     * start has happened yet, a config was given and a non-empty device id was stored. The token
     * is set before the account is bound and the service is refreshed with the same token and
     * Const's domain, and registration comes last.
     */
    public void refreshSignonInfo(String customerId, String accessToken) {
        Const.setAppAccount(customerId);

        if (!mPushChannelStarted && (mMessageConfig != null && !TextUtils.isEmpty(mDeviceId))) {
            startPushChannel(mDeviceId);
        }

        if (mIsAliInit) {
            sMessageServiceSDK.setToken(accessToken);
            sMessageServiceSDK.bindHsAccount(customerId);
            sMessageServiceSDK.refreshPushService(accessToken, Const.getDomainName());
            sMessageServiceSDK.registerToSystem();
        }
        Log.d(TAG, "refreshSignonInfo customerId \uff1a" + customerId + " mIsAliInit:" + mIsAliInit);
    }
}
