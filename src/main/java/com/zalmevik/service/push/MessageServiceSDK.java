/*
 * Sets up push delivery for the app and keeps it running. getInstance builds one instance, which
 * stores channel credentials from a parameter map in static fields and Const, starts the
 * MessageServiceDao message service, creates the notification channel and initialises
 * PushServiceFactory. initAliCloudChannel registers with CloudPushService and, in the main
 * process, with each vendor registrar that is enabled. Backend registration runs through EventBus:
 * MessageEvent 7 (Ali) and 8 (Getui) go to onEventBus, which calls dao.postNewRegister. On
 * failure, the main-thread mHandler re-posts the event after 30 s, up to a retry limit. Account
 * binding waits for isAliInitOk and retries through the same handler.
 */
package com.zalmevik.service.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.huawei.HuaWeiRegister;
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.GcmRegister;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.alibaba.sdk.android.push.register.OppoRegister;
import com.alibaba.sdk.android.push.register.VivoRegister;
import com.zalmevik.ngxpushstream.R;
import com.zalmevik.service.getuipush.GetuiServiceSDK;
import com.zalmevik.service.push.activity.DiagnosisActivity;
import com.zalmevik.service.push.bean.MessageEvent;
import com.zalmevik.service.push.service.MessageServiceDao;
import com.zalmevik.service.push.util.Const;
import com.zalmevik.service.push.util.MessageServiceUtil;
import com.taobao.accs.utl.ALog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Nearly all state is static, so it belongs to the process rather than to an instance. mInstance
 * points at the object the constructor registered.
 */
public class MessageServiceSDK {

    private static final String TAG = "AliMessageSdk";

    /**
     * Limits consecutive failed registration posts per channel. REGISTER sets the counter to 0 and
     * each RETRY adds 1, so failures at counts 0 to 4 are rescheduled, while a failing fifth RETRY
     * stops the chain: six attempts in all.
     */
    private static final int RETRY_COUNT = 5;

    /**
     * The constructor schedules EVENT_CHECK_PROCESS_ALIVE only when the current process name is
     * non-empty and does not end with this suffix.
     */
    private static final String ALI_PROCESS_SUFFIX = ":channel";

    /**
     * Wait in milliseconds before mHandler re-posts a failed MessageEvent 7 or 8.
     */
    private static final int DELAY_MSG_TIME = 30 * 1000;

    /**
     * Set by the constructor's first step, so getSdkInstance already returns this object while the
     * rest of construction runs.
     */
    private static volatile MessageServiceSDK mInstance;
    /**
     * Filled by the constructor, or lazily by getmSharedPref when getApp can supply an
     * application.
     */
    private static SharedPreferences mSharedPref;


    private static Application mApp;
    public static final String KEY_APP_ACCOUNT = "appAccount";

    private static MessageInterface msgInter;

    /**
     * Stored by setToken and copied into dao before every register, start or refresh, so the dao
     * sees the latest value only at those points.
     */
    private static String token;
    public static final String KEY_DOMAIN_NAME = "domainName";

    public static final String KEY_ALI_APP_KEY = "aliAppKey";
    public static final String KEY_ALI_APP_SECRET = "aliAppSecret";

    public static final String KEY_XIAOMI_APP_ID = "xiaomiAppId";
    public static final String KEY_XIAOMI_APP_KEY = "xiaomiAppKey";
    private static String XIAOMI_APP_ID = null;
    private static String XIAOMI_APP_KEY = null;

    public static final String KEY_GCM_SEND_ID = "gcmSendId";
    public static final String KEY_GCM_APP_ID = "gcmAppId";
    public static final String KEY_GCM_PROJECT_ID = "gcmProjectId";
    public static final String KEY_GCM_API_KEY = "gcmApiKey";
    private static String GCM_SEND_ID = null;
    private static String GCM_APP_ID = null;

    /**
     * On by default. Any non-empty KEY_NULL_REGISTER_HUAWEI value turns it off, and nothing turns
     * it back on.
     */
    private static boolean S_HUAWEI_REGISTER = true;
    public static final String KEY_NULL_REGISTER_HUAWEI = "KEY_NULL_REGISTER_HUAWEI";

    /**
     * Off by default. Any non-empty KEY_NEED_REGISTER_VIVO value turns it on for the rest of the
     * process.
     */
    private static boolean S_VIVO_REGISTER = false;
    public static final String KEY_NEED_REGISTER_VIVO = "KEY_NEED_REGISTER_VIVO";


    public static final String KEY_OPPO_APP_KEY = "OPPOAppKey";
    public static final String KEY_OPPO_APP_SECRET = "OPPOAppSecret";
    /**
     * Unlike the Xiaomi and GCM values, these are assigned straight from the map. A later params
     * map without them sets them back to null, which skips OppoRegister.
     */
    private static String OPPO_APP_KEY = null;
    private static String OPPO_APP_SECRET = null;

    public static final String KEY_MEIZU_APP_ID = "MEIZUAppId";
    public static final String KEY_MEIZU_APP_KEY = "MEIZUAppKey";
    /**
     * Same handling as the OPPO pair: overwritten, possibly with null, on every non-null params
     * map.
     */
    private static String MEIZU_APP_ID = null;
    private static String MEIZU_APP_KEY = null;

    /**
     * Each flag is set just before its registrar is called. initAliCloudChannel runs again on
     * every retry, but each vendor registers at most once per process.
     */
    private static volatile boolean sIsHuaweiRegistered = false;
    private static volatile boolean sIsOppoRegistered = false;
    private static volatile boolean sIsVivoRegistered = false;
    private static volatile boolean sIsXiaomiRegistered = false;
    private static volatile boolean sIsGoogleRegistered = false;
    private static volatile boolean sIsMeizuRegistered = false;

    /**
     * Filled lazily by several paths: setDao from registerToSystem, startAliPushService,
     * startPushService, and getDao when an application is known.
     */
    private static volatile MessageServiceDao dao = null;

    /**
     * Written only by the CloudPushService register callbacks and reset by the constructor.
     * Account binding proceeds only while it is true.
     */
    private static boolean isAliInitOk = false;
    private String gcmApiKey;
    private String gcmProjectId;

    /**
     * Queued 60 s after construction outside the channel process. Its handler case takes no
     * action.
     */
    private static final int EVENT_CHECK_PROCESS_ALIVE = 4;
    public static final String KEY_HISENSE_DEVICE_ID = "HiDeviceId";
    public static final String KEY_PUSH_ENABLED = "pushEnabled";
    private static final int CHECK_PROCESS_ALIVE_DELAY = 60 * 1000;

    private static final int EVENT_REBIND_ACCOUNT = 5;
    /**
     * First wait before a deferred bind. Later rebind attempts follow 5 s apart.
     */
    private static final int REBIND_ACCOUNT_DELAY = 20 * 1000;
    /**
     * Counts rebind runs since the last bindHsAccount or the last successful init, and caps
     * re-initialisation in the EVENT_REBIND_ACCOUNT case.
     */
    private int miBindHsAccountTimes = 0;

    /**
     * Consecutive Ali registration failures counted from RETRY events. Reset by any other message.
     */
    private int iMsgAliRegisterFailTimes = 0;

    /**
     * The same counter for the Getui channel.
     */
    private int mMsgGetuiRegisterFailTimes = 0;

    /**
     * Runs on the main looper and owns every delayed retry. Codes 7 and 8 re-post MessageEvents
     * with the same serviceState, and code 6 polls for the Ali device id.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // Only forwards the message. In this class, onEventBus has no case for
                    // serviceState 3, so it only logs it under default.
                    EventBus.getDefault().post(new MessageEvent(3, null));
                    break;
                case EVENT_CHECK_PROCESS_ALIVE:
                    break;

                case EVENT_REBIND_ACCOUNT:
                    ++miBindHsAccountTimes;
                    // Drops any other queued rebind so that only one chain of attempts stays
                    // alive.
                    mHandler.removeMessages(EVENT_REBIND_ACCOUNT);
                    if(isAliInitOk){
                        miBindHsAccountTimes = 0;
                        aliBindHsAccount();
                    }else{
                        Log.w(TAG, "mHandler Ali init NOT OK. miBindHsAccountTimes=" + miBindHsAccountTimes);
                        // Example: with init still failing, runs 1, 2 and 3 (at 20, 25 and 30 s
                        // after bindHsAccount) re-initialise and reschedule. Run 4 at 35 s stops
                        // the chain.
                        if(miBindHsAccountTimes<4){
                            initAliCloudChannel();
                            mHandler.sendEmptyMessageDelayed(EVENT_REBIND_ACCOUNT, 5 * 1000);
                        }
                    }
                    break;

                case 6:
                    // Keeps exactly one poll pending, so registerToSystem can restart the poll
                    // without stacking copies.
                    mHandler.removeMessages(6);
                    // Polls every 3 s, calling initAliCloudChannel each time, for as long as the
                    // device id stays empty. The success callback is what fills the id.
                    if(TextUtils.isEmpty(Const.getAliDeviceId())){
                        initAliCloudChannel();
                        mHandler.sendEmptyMessageDelayed(6, 3000);
                    }else{
                        // Marked RETRY, so this first post after polling already counts toward
                        // iMsgAliRegisterFailTimes.
                        EventBus.getDefault().post(new MessageEvent(7, "RETRY"));
                        Log.d(TAG, "already init ali channel:" + Const.getAliDeviceId());
                    }
                    break;

                case 7:
                    EventBus.getDefault().post(new MessageEvent(7, "RETRY"));
                    break;

                case 8:
                    EventBus.getDefault().post(new MessageEvent(8, "RETRY"));
                    break;

                default:
                    Log.w(TAG, "!!!!!ERROR!!!!! handleMessage() msg.what=" + msg.what);
                    break;
            }
        }
    };

    /**
     * Order matters. The instance and app are set first because later steps call getApp. The
     * EventBus subscription comes before startAliPushService, and startAliPushService must fill
     * Const before the PushInitConfig builder reads the Ali app key and secret.
     */
    private MessageServiceSDK(Application app, final Map<String, String> params) {
        setSdkInstance(this);

        setApp(app);
        Log.d(TAG, "MessageServiceSDK1");
        isAliInitOk = false;
        mSharedPref = PreferenceManager.getDefaultSharedPreferences(app);
        Log.d(TAG, "MessageServiceSDK2");
        String sProcessName = getCurrentProcessName(app);
        // An empty name, when the process lookup fails, skips the alive-check scheduling, just as
        // the channel process does.
        if (!TextUtils.isEmpty(sProcessName)
                && !sProcessName.endsWith(ALI_PROCESS_SUFFIX)
                ) {
            Log.d(TAG, "MessageServiceSDK3");
            mHandler.removeMessages(EVENT_CHECK_PROCESS_ALIVE);
            mHandler.sendEmptyMessageDelayed(EVENT_CHECK_PROCESS_ALIVE,
                    CHECK_PROCESS_ALIVE_DELAY);
            Log.d(TAG, "MessageServiceSDK4");
        }
        Const.setOsVersion(Build.VERSION.RELEASE);
        // The subscriber is marked sticky, so a MessageEvent already posted with postSticky is
        // delivered as soon as registration completes.
        EventBus.getDefault().register(this);

        startAliPushService(params);
        createNotificationChannel();

        // init step 1
        PushInitConfig config = new PushInitConfig.Builder()
                .appKey(Const.getAliAppKey())
                .appSecret(Const.getAliAppSecret())
                .application(getApp())
                .build();
        // init step 2
        PushServiceFactory.init(config);
    }

    public static void setXiaomiAppId(String string) {
        XIAOMI_APP_ID = string;
    }

    public static void setXiaomiAppKey(String string) {
        XIAOMI_APP_KEY = string;
    }

    public static void setGcmSendId(String string) {
        GCM_SEND_ID = string;
    }

    public static void setGcmAppId(String string) {
        GCM_APP_ID = string;
    }

    private static String GCM_PROJECT_ID;


    public static void setGcmProjectId(String gcmProjectId) {
        MessageServiceSDK.GCM_PROJECT_ID = gcmProjectId;
    }

    public static void setGcmApiKey(String string) {
        GCM_API_KEY = string;
    }

    private static String GCM_API_KEY;

    /**
     * Lets static callers read preferences even when no instance has been built yet. The result
     * depends on getApp resolving an application.
     */
    public static SharedPreferences getmSharedPref() {
        if (mSharedPref == null) {
            mSharedPref = PreferenceManager.getDefaultSharedPreferences(getApp());
        }
        return mSharedPref;
    }

    /**
     * When no application was set, this asks
     * ActivityThread.currentActivityThread().getApplication() through reflection and caches the
     * answer in mApp. On any reflection failure the stack trace is printed and null is returned.
     */
    public static Application getApp() {
        if (mApp == null) {
            try {
                Class<?> activityThreadClass =
                        Class.forName("android.app.ActivityThread");
                Method method = activityThreadClass.getMethod("currentActivityThread");
                Object invoke = method.invoke(null, (Object[]) null);
                Method method1 = activityThreadClass.getMethod("getApplication");
                mApp = (Application) method1.invoke(invoke, (Object[]) null);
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

        return mApp;
    }

    public static void setApp(Application app) {
        mApp = app;
    }

    /**
     * Null until getInstance or the constructor has run.
     */
    public static MessageServiceSDK getSdkInstance() {
        return mInstance;
    }

    public static void setSdkInstance(MessageServiceSDK mInstance) {
        MessageServiceSDK.mInstance = mInstance;
    }

    public static MessageInterface getMsgInter() {
        return msgInter;
    }

    public static void setMsgInter(MessageInterface msgInter) {
        MessageServiceSDK.msgInter = msgInter;
    }

    public static void setDao(MessageServiceDao dao) {
        MessageServiceSDK.dao = dao;
    }

    public static String getToken() {
        return token;
    }

    /**
     * Pushes the current token into the dao, then starts Ali registration one of two ways. With a
     * known device id it posts REGISTER at once. Otherwise it starts the 3 s code-6 poll, which
     * posts the event once the id arrives. Getui posts only when GetuiServiceSDK already reports
     * successful init.
     */
    public void registerToSystem() {

        Log.d(TAG, "registerToSystem() url ali begin");
        if (dao == null) {
            setDao(MessageServiceDao.getInstance(getApp()));
        }
        dao.setToken(getToken());

        if(!TextUtils.isEmpty(Const.getAliDeviceId())){
            // A REGISTER message resets iMsgAliRegisterFailTimes to 0, starting a fresh retry
            // budget.
            EventBus.getDefault().post(new MessageEvent(7, "REGISTER"));
        }else{
            mHandler.removeMessages(6);
            initAliCloudChannel();
            mHandler.sendEmptyMessageDelayed(6, 3000);
        }

        if(GetuiServiceSDK.isGetuiInitOk){
            EventBus.getDefault().post(new MessageEvent(8, "REGISTER"));
        }
    }

    /**
     * An empty id leaves the stored device id unchanged. The report library is initialised once a
     * dao is available and MessageServiceDao still reports it as not initialised.
     */
    public void setHsDeviceId(String id) {
        if (!TextUtils.isEmpty(id)) {
            Const.setHisenseDeviceId(id);
        }
        Log.d(TAG, "setHsDeviceId() " + Const.getHisenseDeviceId());
        if((!MessageServiceDao.isReportLogHelperInitOk()) && (getDao() != null)){
            dao.initReportLib(getApp());
        }
    }

    /**
     * Only stores the token. It reaches the dao on the next registerToSystem, startAliPushService,
     * start, refresh or registration event.
     */
    public void setToken(String token) {
        MessageServiceSDK.setThisToken(token);
    }

    public void setLogDomain(String domainUrl) {
        Const.setLogDomainUrl(domainUrl);
        Log.d(TAG, "setLogDomain() url=" + domainUrl);
    }

    private static void setThisToken(String token) {
        MessageServiceSDK.token = token;
    }

    public void setMessageInterface(MessageInterface parameter) {
        Log.d(TAG, "setMessageInterface() parameter=" + parameter);
        setMsgInter(parameter);
    }

    /**
     * Picks the entry whose pid matches this process. It returns an empty string when the
     * ActivityManager or its process list is missing, or when no entry matches.
     */
    private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppsProcesses =
                    manager.getRunningAppProcesses();
            if (runningAppsProcesses != null) {
                for (ActivityManager.RunningAppProcessInfo process : runningAppsProcesses) {
                    if (process.pid == pid) {
                        processName = process.processName;
                    }
                }
            }
        }
        Log.d(TAG, processName);
        return processName;
    }


    // Receive EventBus message here
    @Subscribe(threadMode = ThreadMode.ASYNC, sticky = true)
    public void onEventBus(final MessageEvent messageEvent) {
        // The ASYNC thread mode runs this on an EventBus background thread, so postNewRegister
        // never blocks the main looper. Retries go back through mHandler, which re-posts the event
        // after DELAY_MSG_TIME.
        switch (messageEvent.serviceState) {

            case 8:
                Log.d(TAG, "onEventBus() MSG_GETUI_REGISTER MESSAGE=" + 8);
                String sGetuiMessage = messageEvent.message;
                Log.d(TAG, "sMessageGETUI=" + sGetuiMessage);
                // Any message other than RETRY, including null or REGISTER, resets the counter.
                if ("RETRY".equals(sGetuiMessage)) {
                    mMsgGetuiRegisterFailTimes++;
                } else {
                    mMsgGetuiRegisterFailTimes = 0;
                }
                if (dao == null) {
                    setDao(getDao());
                }
                dao.setToken(getToken());
                // The Getui path passes 2 and the Ali path passes 1. A true result ends the retry
                // chain for that channel.
                if (dao.postNewRegister(2)) {
                    Log.d(TAG, "postNewRegister getui OK.");
                } else {
                    Log.d(TAG, "new postNewRegister iMsgGetuiRegisterFailTimes=" + mMsgGetuiRegisterFailTimes);
                    // Example: the fifth RETRY raises the counter to 5, and if it fails too,
                    // nothing more is scheduled until a new REGISTER event arrives.
                    if (mMsgGetuiRegisterFailTimes < RETRY_COUNT) {
                        mHandler.sendEmptyMessageDelayed(8, DELAY_MSG_TIME);
                    }
                }
                break;

            case 7:
                Log.d(TAG, "Const.MSG_ALI_REGISTER");
                String sMessage = messageEvent.message;
                Log.d(TAG, "sMessage ALI=" + sMessage);

                if ("RETRY".equals(sMessage)) {
                    iMsgAliRegisterFailTimes++;
                } else {
                    iMsgAliRegisterFailTimes = 0;
                }
                if (dao == null) {
                    setDao(getDao());
                }
                dao.setToken(getToken());
                if (dao.postNewRegister(1)) {
                    Log.d(TAG, "postNewRegister ali OK.");
                } else {
                    Log.d(TAG, "new postNewRegister iMsgAliRegisterFailTimes=" + iMsgAliRegisterFailTimes);
                    // Same budget as the Getui branch. Posts from the code-6 poll also enter here
                    // as RETRY.
                    if (iMsgAliRegisterFailTimes < RETRY_COUNT) {
                        mHandler.sendEmptyMessageDelayed(7, DELAY_MSG_TIME);
                    }
                }
                break;

            case 4:
                // With no dao yet the dao is created first, then the message is sent.
                if (messageEvent.message!= null) {
                    if (dao == null) {
                        setDao(getDao());
                    }
                    if (dao != null) {
                        dao.sendMessage(messageEvent.message);
                    }
                }
                break;

                default:
                    Log.w(TAG, "WARNING: onEventBus() UNKNOWN MESSAGE=" + messageEvent.serviceState);
                    break;
        }
    }


    /**
     * Registration with CloudPushService is asynchronous and runs on every call. The vendor
     * registrars after it run only once each per process, and only in the main process. Its
     * callbacks are what unblock the code-6 poll and account binding.
     */
    public void initAliCloudChannel() {
        Log.d(TAG, "initAliCloudChannel()");
        // 初始化SDK
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(getApp(), new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                // 初始化成功
                Log.i(TAG, "init cloudchannel success");
                isAliInitOk = true;
                // The code-6 poll and registerToSystem treat a non-empty device id as proof that
                // the Ali channel is ready.
                Const.setAliDeviceId(pushService.getDeviceId());
                Log.d(TAG, "onSuccess Const.ALI_DEVICE_ID=" + Const.getAliDeviceId());
                if (getMsgInter() != null) {
                    getMsgInter().aliInitCallback(0, null, response);
                }
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // 初始化失败
                Log.e(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
                // A failure sets the flag back to false, so a pending or later bindHsAccount keeps
                // waiting instead of binding.
                isAliInitOk = false;
                if (getMsgInter() != null) {
                    getMsgInter().aliInitCallback(-1, errorCode, errorMessage);
                }
                MessageServiceDao.getInstance(getApp()).reportFluentdErrorMessage(getApp(), "200001", Const.getAliDeviceId(), errorCode, errorMessage);
            }
        });
        // Log settings for the push library are reapplied on every call. Repeating them changes
        // nothing.
        ALog.setEnableTLog(true);
        ALog.setPrintLog(true);
        ALog.setLogLevel(ALog.Level.I);

        // Needs both the id and the key to be non-empty.
        if (!TextUtils.isEmpty(XIAOMI_APP_ID)
                && !TextUtils.isEmpty(XIAOMI_APP_KEY)
                && !sIsXiaomiRegistered
                && MessageServiceUtil.isMainProcess(getApp())) {
            sIsXiaomiRegistered = true;
            MiPushRegister.register(getApp(), XIAOMI_APP_ID, XIAOMI_APP_KEY);
        }

        // HuaWeiRegister needs no credentials, only the enable flag.
        if (S_HUAWEI_REGISTER
                && !sIsHuaweiRegistered
                && MessageServiceUtil.isMainProcess(getApp())) {
            sIsHuaweiRegistered = true;
            HuaWeiRegister.register(getApp());
        }
        // Only the sender id and the app id are checked. The project id and API key are passed
        // along as they are, possibly null.
        if (!TextUtils.isEmpty(GCM_SEND_ID)
                && !TextUtils.isEmpty(GCM_APP_ID)
                && !sIsGoogleRegistered
                && MessageServiceUtil.isMainProcess(getApp())) {
            sIsGoogleRegistered = true;
            GcmRegister.register(getApp(), GCM_SEND_ID, GCM_APP_ID, GCM_PROJECT_ID, GCM_API_KEY);
        }

        Log.d(TAG, "vivore1(" + S_VIVO_REGISTER + ")");
        if (S_VIVO_REGISTER) {
            Log.d(TAG, "vivore2(" + S_VIVO_REGISTER + ")");
            if (!sIsVivoRegistered && MessageServiceUtil.isMainProcess(getApp())) {
                Log.d(TAG, "vivore3(" + S_VIVO_REGISTER + ")");
                sIsVivoRegistered = true;
                VivoRegister.register(getApp());
            }
        }

        // Both OPPO values must be non-empty. A params map without them nulls both, which skips
        // this block.
        if (!TextUtils.isEmpty(OPPO_APP_KEY)
                && !TextUtils.isEmpty(OPPO_APP_SECRET)
                && !sIsOppoRegistered
                && MessageServiceUtil.isMainProcess(getApp())) {
            sIsOppoRegistered = true;
            OppoRegister.register(getApp(), OPPO_APP_KEY, OPPO_APP_SECRET);
        }

        if (!TextUtils.isEmpty(MEIZU_APP_ID)
                && !TextUtils.isEmpty(MEIZU_APP_KEY)
                && !sIsMeizuRegistered
                && MessageServiceUtil.isMainProcess(getApp())) {
            sIsMeizuRegistered = true;
            MeizuRegister.register(getApp(), MEIZU_APP_ID, MEIZU_APP_KEY);
        }
    }

    /**
     * Runs only on API 26 and above, where notifications need a channel. It creates channel "1"
     * with high importance, a red light, no vibration and no sound. Creating an existing channel
     * id again does not add a second channel.
     */
    private static void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通知渠道设置
            NotificationManager mNotificationManager = (NotificationManager) getApp().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel("1", //通道ID
                    getApp().getString(R.string.msg_push_channel), //通道名称
                    NotificationManager.IMPORTANCE_HIGH);
            //设置通知出现时的闪灯
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            //设置通知出现时的震动
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * The account goes into Const first, so a deferred rebind reads the newest value. An empty
     * account makes aliBindHsAccount unbind. Each call restarts the attempt count and replaces any
     * pending rebind.
     */
    public void bindHsAccount(String sAccount) {
        Log.d(TAG, "bindHsAccount(" + sAccount + ")");
        miBindHsAccountTimes = 0;
        Const.setAppAccount(sAccount);
        if (isAliInitOk) {
            aliBindHsAccount();
        } else {
            Log.w(TAG, "Ali init NOT OK. miBindHsAccountTimes=" + miBindHsAccountTimes);
            mHandler.removeMessages(EVENT_REBIND_ACCOUNT);
            mHandler.sendEmptyMessageDelayed(EVENT_REBIND_ACCOUNT, REBIND_ACCOUNT_DELAY);
        }
    }

    /**
     * A null map does nothing at all, not even a dao start. For the Ali, Xiaomi and GCM values,
     * empty entries keep what was stored before. The message service then starts with whatever
     * token is currently stored, which may still be null.
     */
    public void startAliPushService(final Map<String, String> params) {

        Log.d(TAG, "startAliPushService=" + params);
        if (params != null) {
            // These literal keys are the same strings as KEY_ALI_APP_KEY and KEY_ALI_APP_SECRET.
            String aliAppKey = params.get("aliAppKey");
            if (!TextUtils.isEmpty(aliAppKey)) {
                Const.setAliAppKey(aliAppKey);
            }
            String aliAppSecret = params.get("aliAppSecret");
            if (!TextUtils.isEmpty(aliAppSecret)) {
                Const.setAliAppSecret(aliAppSecret);
            }
            String xiaomiAppId = params.get(KEY_XIAOMI_APP_ID);
            if (!TextUtils.isEmpty(xiaomiAppId)) {
                setXiaomiAppId(xiaomiAppId);
            }
            String xiaomiAppKey = params.get(KEY_XIAOMI_APP_KEY);
            if (!TextUtils.isEmpty(xiaomiAppKey)) {
                setXiaomiAppKey(xiaomiAppKey);
            }

            String gcmSendId = params.get(KEY_GCM_SEND_ID);
            if (!TextUtils.isEmpty(gcmSendId)) {
                setGcmSendId(gcmSendId);
            }

            String gcmAppId = params.get(KEY_GCM_APP_ID);
            if (!TextUtils.isEmpty(gcmAppId)) {
                setGcmAppId(gcmAppId);
            }
            String gcmProjectId = params.get(KEY_GCM_PROJECT_ID);
            if (!TextUtils.isEmpty(gcmProjectId)) {
                setGcmProjectId(gcmProjectId);
            }
            String gcmApiKey = params.get(KEY_GCM_API_KEY);
            if (!TextUtils.isEmpty(gcmApiKey)) {
                setGcmApiKey(gcmApiKey);
            }

            String huaweiRegister = params.get(KEY_NULL_REGISTER_HUAWEI);
            if (!TextUtils.isEmpty(huaweiRegister)) {
                S_HUAWEI_REGISTER = false;
            }

            String vivoRegister = params.get(KEY_NEED_REGISTER_VIVO);
            if (!TextUtils.isEmpty(vivoRegister)) {
                S_VIVO_REGISTER = true;
            }

            OPPO_APP_KEY = params.get(KEY_OPPO_APP_KEY);
            OPPO_APP_SECRET = params.get(KEY_OPPO_APP_SECRET);

            MEIZU_APP_ID = params.get(KEY_MEIZU_APP_ID);
            MEIZU_APP_KEY = params.get(KEY_MEIZU_APP_KEY);

            if (dao == null) {
                setDao(MessageServiceDao.getInstance(getApp()));
            }
            dao.setToken(getToken());
            dao.startMessageService();
        }
    }

    /**
     * An empty stored account unbinds the device, and any other value binds it. Both outcomes
     * arrive asynchronously. Failures are reported through reportFluentdErrorMessage with the
     * current Ali device id.
     */
    private static void aliBindHsAccount() {
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        if (TextUtils.isEmpty(Const.getAppAccount())) {
            pushService.unbindAccount(new CommonCallback() {

                @Override
                public void onSuccess(String response) {
                    Log.d(TAG, "Ali unbindAccount ok. response=" + response);
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    Log.d(TAG, "Ali unbindAccount fail. errorCode=" + errorCode + ", errorMessage=" + errorMessage);
                    MessageServiceDao.getInstance(getApp()).reportFluentdErrorMessage(getApp(), "200002", Const.getAliDeviceId(), errorCode, errorMessage);
                }
            });
        } else {
            pushService.bindAccount(Const.getAppAccount(), new CommonCallback() {
                @Override
                public void onSuccess(String response) {
                    // The log reads the account at callback time, which can differ from the bound
                    // one if bindHsAccount ran again meanwhile.
                    Log.d(TAG, "Ali bindAccount " + Const.getAppAccount() + " ok. response=" + response);
                }

                @Override
                public void onFailed(String errorCode, String errorMessage) {
                    Log.d(TAG, "Ali bindAccount " + Const.getAppAccount() + " fail. errorCode=" + errorCode + ", errorMessage=" + errorMessage);
                    MessageServiceDao.getInstance(getApp()).reportFluentdErrorMessage(getApp(), "200002", Const.getAliDeviceId(), errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Returns a fixed string on every call.
     */
    public static String getSdkVersionCode() {
        String sSdkVersion = "2010";
        Log.d(TAG, "getSdkVersionCode=" + sSdkVersion);
        return sSdkVersion;
    }

    public static void startDiagnosisActivity(Context context) {
        Intent intent = new Intent(context, DiagnosisActivity.class);
        // An activity started from a context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK,
        // or startActivity fails.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String getAliDeviceId() {
        Log.d(TAG, "getAliDeviceId=" + Const.getAliDeviceId());
        return Const.getAliDeviceId();
    }

    /**
     * Returns null while getApp cannot resolve an application, so callers that write through it
     * still see no dao.
     */
    public static MessageServiceDao getDao() {
        if(dao == null){
            if(getApp()!=null){
                dao = MessageServiceDao.getInstance(getApp());
            }
        }
        return dao;
    }

    /**
     * Only the first call runs the constructor. Later calls just reapply params through
     * startAliPushService, which restarts the dao message service, and overwrite mApp with the
     * given app.
     */
    public static MessageServiceSDK getInstance(Application app, Map<String, String> params) {
        if (mInstance == null) {
            mInstance = new MessageServiceSDK(app, params);
        } else {
            mInstance.startAliPushService(params);
        }
        mApp = app;
        return mInstance;
    }


    // start only pull message service /////////////////////

    public void startPushService(String token, String domainName){

        Log.d(TAG, "start message pull service");

        // Without a token nothing is stored or started.
        if(TextUtils.isEmpty(token)){
            Log.d(TAG, "token is null!!!");
            return;
        }

        // An empty domain keeps the one already in Const.
        if(!TextUtils.isEmpty(domainName)){
            Const.setDomainName(domainName);
        }

        setToken(token);
        if (dao == null) {
            setDao(MessageServiceDao.getInstance(getApp()));
        }
        dao.setToken(getToken());
        dao.startMessageService();
    }

    public void stopPushService(){

        // Looks the dao up through MessageServiceDao.getInstance; the local variable shadows the
        // dao field here.
        MessageServiceDao dao = MessageServiceDao.getInstance(getApp());
        dao.stopMessageService();
    }

    /**
     * Same checks and token handling as startPushService, but asks the dao to refresh the message
     * service instead of starting it.
     */
    public void refreshPushService(String token, String domainName){

        Log.d(TAG, "refresh message pull service");

        if(TextUtils.isEmpty(token)){
            Log.d(TAG, "token is null!!!");
            return;
        }

        if(!TextUtils.isEmpty(domainName)){
            Const.setDomainName(domainName);
        }

        setToken(token);
        if (dao == null) {
            setDao(MessageServiceDao.getInstance(getApp()));
        }
        dao.setToken(getToken());
        dao.refreshMessageService();
    }


}
