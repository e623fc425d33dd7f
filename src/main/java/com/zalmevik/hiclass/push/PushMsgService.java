/*
 * Sets up the push SDK once per process and keeps its sign-on token current. refreshPushService
 * holds a lock, runs init the first time, then passes the saved customer id and token to the SDK
 * when a token exists. init configures the SDK with the key and secret from MsgConstant.getConst
 * and the device id, registers callbacks, and starts the push channel. Received notifications
 * trigger a message-change broadcast, and opened ones start the app at the page given by the
 * "juId" field.
 */
package com.zalmevik.hiclass.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zalmevik.hiclass.fragment.HomeContainerTabFragment;
import com.zalmevik.hiclass.util.JumpUrlToPNameUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.service.push.MessageInterface;
import com.zalmevik.service.push.PushSDKManager;
import com.zalmevik.service.push.bean.MessageConfig;
import com.zalmevik.service.push.bean.MessageInfo;
import com.zalmevik.service.push.util.Const;
import com.bradalor.cloud.sdk.utils.StartAppUtil;
import com.ju.lib.utils.log.LogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMsgService {
    public static String DOMAIN_NAME_FOR_PUSH = "msg-push.example";

    static {
        // Runs when the class loads, so the domain is set before refreshPushService can reach any
        // SDK call here.
        Const.setDomainName(DOMAIN_NAME_FOR_PUSH);
    }

    private static final String TAG = "PushMsgService";


    /**
     * Read and set only inside the lock in refreshPushService, and only after init returns, so if
     * init throws the next call tries again.
     */
    private static boolean INITED = false;

    public static void refreshPushService() {
        // Does nothing at all when Utils.isXtw() is true.
        if (!Utils.isXtw()) {
            // Locking on the TAG constant makes concurrent callers take turns, so two threads
            // cannot both see INITED as false and run init twice.
            synchronized (TAG) {
                String token = SPUtil.getInstance().getToken();
                String customerId = String.valueOf(SPUtil.getInstance().getCustomerId());
                LogUtil.i(TAG, "refreshPushService:", customerId, ", token:", !TextUtils.isEmpty(token));
                if (!INITED) {
                    init();
                    INITED = true;
                }
                // Without a token the SDK is still initialized but not signed on.
                if (!TextUtils.isEmpty(token)) {
                    PushSDKManager.getInstance().refreshSignonInfo(customerId, token);
                }
            }
        }
    }

    private static void init() {
        MessageConfig.Builder config = new MessageConfig.Builder();
        // getConst runs twice here. Each run picks the same environment from the same tag, so the
        // key and secret come from one pair.
        config.aLi(MsgConstant.getConst().get(MsgConstant.Param_AliAppKey),
                MsgConstant.getConst().get(MsgConstant.Param_AliAppSecret));
        config.deviceId(Utils.getDeviceId());
        LogUtil.i(TAG, "refreshPushService, init");

        PushSDKManager.getInstance().initInApplication(Utils.getApp(), config.build(),
                new MessageInterface() {
                    @Override
                    public String receiveMessage(MessageInfo message) {
                        return null;
                    }

                    @Override
                    public void getMsgServiceStatus(int serviceStatus) {

                    }

                    @Override
                    public void aliInitCallback(int status, String errorCode, String errorMessage) {

                    }

                    @Override
                    public void receiveNotification(String title, String body, Map<String, String> extraMap) {
                        LogUtil.d(TAG, "receiveNotification title:", title,
                                ", body:", body,
                                ", extraMap:", extraMap);
                        // Fires on every received notification, whatever its content.
                        HomeContainerTabFragment.sendMsgChangeBroadCast();
                    }

                    @Override
                    public void openNotification(String title, String body, String extra) {
                        LogUtil.i(TAG, "openNotification title:", title,
                                ", body:", body,
                                ", extra:", extra);
                        // extra must be a JSON object. optString yields "" for a missing juId, so
                        // nothing starts; malformed JSON is caught and only printed.
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(extra);
                            String extraMap = jsonObject.optString("juId");
                            Log.d(TAG, "openNotification " + " extraMap=" + extraMap);
                            if (!TextUtils.isEmpty(extraMap)) {
                                Context context = Utils.getApp();
                                StartAppUtil.startApp(context, JumpUrlToPNameUtil.jumpUrlToStr(context, extraMap));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void closeNotification(String title) {

                    }

                    @Override
                    public void debugCall(int command, String msg) {

                    }
                });
        // Uses the same device id that was passed in the config above.
        PushSDKManager.getInstance().startPushChannel(Utils.getDeviceId());

    }
}
