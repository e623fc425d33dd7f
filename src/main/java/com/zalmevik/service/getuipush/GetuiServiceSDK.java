/*
 * Provides a process-wide singleton entry point for a push-message SDK. getInstance builds it
 * once, registers it on the default EventBus and passes the credential map to startAliPushService,
 * which copies non-empty values into Const and starts the service DAO. Static fields hold the
 * Application, the DAO, the token, the client id and the MessageInterface receivers that the DAO
 * fans parsed messages out to. Bus events drive the work: code 5 hands a raw payload to the DAO,
 * and code 9 posts a registration through MessageServiceSDK's DAO, retrying later via the
 * main-looper handler on failure. Registration sends whatever token is stored at that moment, so
 * set it through setToken, startPushService or refreshPushService first.
 */
package com.zalmevik.service.getuipush;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.service.getuipush.service.GetuiMessageServiceDao;
import com.zalmevik.service.push.MessageInterface;
import com.zalmevik.service.push.MessageServiceSDK;
import com.zalmevik.service.push.bean.MessageEvent;
import com.zalmevik.service.push.service.MessageServiceDao;
import com.zalmevik.service.push.util.Const;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GetuiServiceSDK {

    public static final String KEY_PUSH_ENABLED = "pushEnabled";
    public static final String KEY_APP_ACCOUNT = "appAccount";
    public static final String KEY_HISENSE_DEVICE_ID = "HiDeviceId";
    public static final String KEY_DOMAIN_NAME = "domainName";
    public static final String KEY_TOKEN = "token";

    public static final String KEY_GETUI_APP_ID = "getuiAppId";
    public static final String KEY_GETUI_APP_KEY = "getuiAppKey";
    public static final String KEY_GETUI_APP_SECRET = "getuiAppSecret";

    private static final String TAG = "GetuiMessageSdk";

    /**
     * This stays an empty string until setGetuiCid is called, because nothing in this class
     * assigns it.
     */
    private static String mGetuiCid = "";

    public static String getGetuiCid() {
        return mGetuiCid;
    }

    public static void setGetuiCid(String mGetuiCid) {
        GetuiServiceSDK.mGetuiCid = mGetuiCid;
    }

    private static Application mApp;

    public static Application getApp() {
        return mApp;
    }

    public static void setApp(Application mApp) {
        GetuiServiceSDK.mApp = mApp;
    }

    /**
     * The constructor stores itself here through setSdkInstance, and getInstance stores the same
     * object again.
     */
    private static volatile GetuiServiceSDK mInstance;

    public static GetuiServiceSDK getSdkInstance() {
        return mInstance;
    }

    public static void setSdkInstance(GetuiServiceSDK mInstance) {
        GetuiServiceSDK.mInstance = mInstance;
    }

    //存放client处理消息的实现接口
    private static List<MessageInterface> msgInter = new ArrayList<MessageInterface>();

    public static List<MessageInterface> getMsgInter() {
        return msgInter;
    }

    /**
     * A receiver is added only if it is not already in the list, so registering the same object
     * twice still delivers each message to it once.
     */
    public static void setMsgInter(MessageInterface msgInter) {
        if (GetuiServiceSDK.msgInter != null && !GetuiServiceSDK.msgInter.contains(msgInter)) {
            GetuiServiceSDK.msgInter.add(msgInter);
        }
    }

    /**
     * This is filled lazily by getDao, startAliPushService, startPushService or
     * refreshPushService, each of which uses the DAO's own singleton.
     */
    private static volatile GetuiMessageServiceDao dao = null;

    public static void setDao(GetuiMessageServiceDao dao) {
        GetuiServiceSDK.dao = dao;
    }

    private static String token;

    public static String getToken() {
        return token;
    }

    /**
     * An empty id keeps the previously stored one. Report-library init is retried here only while
     * the earlier attempt has not succeeded, and only if getDao can supply a DAO, which requires
     * mApp.
     */
    public void setHsDeviceId(String deviceId) {
        if (!TextUtils.isEmpty(deviceId)) {
            Const.setHisenseDeviceId(deviceId);
        }
        Log.d(TAG, "setHsDeviceId() " + Const.getHisenseDeviceId());
        //初始化上报库（仅在尚未初始化成功时）
        if (!GetuiMessageServiceDao.isReportLogHelperInitOk() && getDao() != null) {
            dao.initReportLib(mApp);
        }
    }

    public void setToken(String token) {
        setThisToken(token);
    }

    public void setLogDomain(String url) {
        Const.setLogDomainUrl(url);
        Log.d(TAG, "setLogDomain() url=" + url);
    }

    private static void setThisToken(String myToken) {
        token = myToken;
    }

    //接口实现者通过该接口将自己的消息处理实现接口传给sdk
    public void setMessageInterface(MessageInterface getMsg) {
        Log.d(TAG, "setMessageInterface() parameter=" + getMsg);
        setMsgInter(getMsg);
    }

    /**
     * With these values, a first failure after "REGISTER" resets the count to 0 and schedules a
     * retry. Retries then raise the count to 1, 2, 3 and 4, each scheduling another, and the
     * failure at count 5 stops, giving five retries spaced 30 s apart.
     */
    private static final int DELAY_MSG_TIME = 30000;        //30S 间隔
    private static final int RETRY_COUNT = 5;                //重试 5次
    private int mMsgGetuiRegisterFailTimes = 0;
    /**
     * Delayed retries post a new code 9 event instead of registering directly, so the work returns
     * to the ASYNC bus subscriber rather than running on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 9:
                    EventBus.getDefault().post(new MessageEvent(9, "RETRY"));
                    break;

                default:
                    Log.w(TAG, "!!!!!ERROR!!!!! handleMessage() msg.what=" + msg.what);
                    break;
            }
        }
    };

    /**
     * Because the subscriber is sticky, registering on the bus immediately delivers the last
     * sticky MessageEvent posted before this object existed.
     */
    private GetuiServiceSDK(Application app, Map<String, String> param) {
        setSdkInstance(this);
        setApp(app);
        isGetuiInitOk = true;
        EventBus.getDefault().register(this);
        Const.setOsVersion(Build.VERSION.RELEASE);
        startAliPushService(param);
    }

    /**
     * ThreadMode.ASYNC delivers each event on an EventBus background thread, separate from the
     * poster's thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.ASYNC)
    public void onEventBus(MessageEvent messageEvent) {

        switch (messageEvent.serviceState) {

            // When no DAO exists yet, getDao is called to create one if mApp is set, but this
            // particular message is not forwarded.
            case 5:
                if (messageEvent.message != null) {
                    if (dao != null) {
                        dao.sendMessage(messageEvent.message);
                    } else {
                        setDao(getDao());
                    }
                }
                break;

            case 9:
                Log.d(TAG, "onEventBus() MSG_GETUI_REGISTER_ONLY MESSAGE=9");
                String sGetuiMessage = messageEvent.message;
                Log.d(TAG, "sMessageGETUI only=" + sGetuiMessage);

                // Only the handler's "RETRY" text counts as a retry; any other text, such as
                // "REGISTER" from registerToSystem, restarts the count at zero.
                if ("RETRY".equals(sGetuiMessage)) {
                    mMsgGetuiRegisterFailTimes++;
                } else {
                    mMsgGetuiRegisterFailTimes = 0;
                }

                // Registration goes through MessageServiceSDK's DAO, not this class's DAO, and the
                // token is pushed into it just before posting.
                MessageServiceDao msgDao = MessageServiceSDK.getDao();
                msgDao.setToken(token);
                boolean bPostRegOk = msgDao.postNewRegister(2);
                //注册失败时延时重试
                if (bPostRegOk) {
                    Log.d(TAG, "postNewRegister only getui OK.");
                } else {
                    Log.d(TAG, "new postNewRegister only iMsgGetuiRegisterFailTimes=" + mMsgGetuiRegisterFailTimes);
                    if (mMsgGetuiRegisterFailTimes < RETRY_COUNT) {
                        mHandler.sendEmptyMessageDelayed(9, DELAY_MSG_TIME);
                    }
                }
                break;

            default:
                Log.w(TAG, "WARNING: onEventBus() UNKNOWN MESSAGE=" + messageEvent.serviceState);
                break;
        }
    }

    public static boolean isGetuiInitOk = false;

    /**
     * This sets the token on MessageServiceDao and posts code 9 with "REGISTER", which onEventBus
     * turns into the registration attempt and any retries.
     */
    public void registerToSystem() {
        Log.d(TAG, "only getui registerToSystem() url=");
        MessageServiceDao msgDao = MessageServiceDao.getInstance(getApp());
        msgDao.setToken(token);
        EventBus.getDefault().post(new MessageEvent(9, "REGISTER"));
    }

    /**
     * A null map does nothing, so the DAO is not started. Empty key or secret values keep whatever
     * Const already holds.
     */
    public void startAliPushService(Map<String, String> param) {
        Log.d(TAG, "startAliPushService=" + param);

        if (param != null) {
            String getuiAppKey = param.get(KEY_GETUI_APP_KEY);
            if (!TextUtils.isEmpty(getuiAppKey)) {
                Const.setGetuiAppKey(getuiAppKey);
            }

            String getuiAppSecret = param.get(KEY_GETUI_APP_SECRET);
            if (!TextUtils.isEmpty(getuiAppSecret)) {
                Const.setGetuiAppSecret(getuiAppSecret);
            }

            if (dao == null) {
                setDao(GetuiMessageServiceDao.getInstance(mApp));
            }
            dao.setToken(token);
            dao.startMessageService();
        }
    }

    public static String getSdkVersionCode() {
        Log.d(TAG, "getSdkVersionCode=2010");
        return "2010";
    }


    /**
     * This returns null while neither a DAO nor mApp has been set.
     */
    public static GetuiMessageServiceDao getDao() {
        if (dao == null) {
            if (mApp != null) {
                dao = GetuiMessageServiceDao.getInstance(mApp);
            }
        }
        return dao;
    }

    /**
     * Double-checked locking makes param matter only on the first call; later calls just overwrite
     * mApp and return the existing instance without restarting the service.
     */
    public static GetuiServiceSDK getInstance(Application app, Map<String, String> param) {
        if (mInstance == null) {
            synchronized (GetuiServiceSDK.class) {
                if (mInstance == null) {
                    mInstance = new GetuiServiceSDK(app, param);
                }
            }
        }
        mApp = app;
        return mInstance;
    }

    /**
     * An empty token returns before the domain is stored or the DAO is touched.
     */
    public void startPushService(String token, String domainName) {
        Log.d(TAG, "start message pull service");

        if (TextUtils.isEmpty(token)) {
            Log.d(TAG, "token is null!!!");
            return;
        }

        if (!TextUtils.isEmpty(domainName)) {
            Const.setDomainName(domainName);
        }
        setToken(token);

        if (dao == null) {
            setDao(GetuiMessageServiceDao.getInstance(mApp));
        }
        dao.setToken(token);
        dao.startMessageService();
    }

    /**
     * Clearing the list means clients must call setMessageInterface again after a later start to
     * receive messages.
     */
    public void stopPushService() {
        GetuiMessageServiceDao dao = GetuiMessageServiceDao.getInstance(mApp);
        dao.stopMessageService();
        if (msgInter != null) {
            msgInter.clear();
        }
    }

    public void getuiStopService(Context app) {
    }

    /**
     * This behaves like startPushService except that it calls refreshMessageService, which in the
     * DAO just runs startMessageService.
     */
    public void refreshPushService(String token, String domainName) {
        Log.d(TAG, "refresh message pull service");

        if (TextUtils.isEmpty(token)) {
            Log.d(TAG, "token is null!!!");
            return;
        }

        if (!TextUtils.isEmpty(domainName)) {
            Const.setDomainName(domainName);
        }
        setToken(token);

        if (dao == null) {
            setDao(GetuiMessageServiceDao.getInstance(mApp));
        }
        dao.setToken(token);
        dao.refreshMessageService();
    }

}
