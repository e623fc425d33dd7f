/*
 * Runs an in-app course purchase in stages: it creates an order on the server, passes the returned
 * signing parameters to the WeChat SDK, polls the order status, and then polls the user's rights
 * until the bought course appears or a time or count limit runs out. Results reach callers only as
 * PaymentEvent codes posted on the default EventBus, never as return values. Only one Timer is
 * held, in mTimer, and both polling loops share mTimerStart and mPollTimes, so starting the rights
 * loop replaces the pay-status loop. createCourseOrder must succeed before
 * startQueryPayStatusTimer, because polling reads the mOrderId and mCourseInfo stored by that
 * success.
 */
package com.zalmevik.hiclass.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.model.CreateOrderResult;
import com.zalmevik.hiclass.model.PayQueryPollPolicy;
import com.zalmevik.hiclass.model.QueryPayStatusResult;
import com.zalmevik.hiclass.model.RightQueryPollPolicy;
import com.zalmevik.hiclass.model.UserRightsResult;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class PaymentUtil {
    public static final int PAY_PLATFORM_UNSELECT = 0;
    public static final int PAY_PLATFORM_ALIPAY = 1;
    /**
     * Only PAY_PLATFORM_WECHAT leads to an SDK call; createCourseOrder stores any other value in
     * platform but starts nothing for it.
     */
    public static final int PAY_PLATFORM_WECHAT = 2;

    /**
     * Codes carried by PaymentEvent: the zero and positive values report progress or success, and
     * the negative values name why a purchase ended without one.
     */
    public static final int PAY_GET_RIGHTS_SUCCESS = 1; // 获取权益完成。中间状态
    public static final int PAY_SUCCESS = 0; // 购买成功
    public static final int PAY_FAILED = -1; // 购买失败
    public static final int PAY_CANCELED = -2;
    /**
     * Posted by startWechatPay when the WeChat app is not installed; no request is built in that
     * case.
     */
    public static final int PAY_NOT_INSTALL = -3;
    /**
     * Posted when pay-status polling runs past its time limit or poll count.
     */
    public static final int PAY_NO_PAY_RESULT = -4;
    /**
     * Posted when rights polling runs past its time limit or poll count.
     */
    public static final int PAY_NO_RIGHT_RESULT = -5;
    /**
     * Posted when order creation fails with ORDER_ERROR_RES_FREE or ORDER_ERROR_USER_HAVE_RIGHT;
     * both server codes map to this single event.
     */
    public static final int PAY_FAILED_HAVE_RIGHT = -6;

    public static final int PAY_MODE_WECHAT_APP = 2;
    public static final int PAY_MODE_WECHAT_WEB = 8;

    /**
     * Order status values from getPayResult. queryPayStatus acts on SUCCESS, RIGHT_SUCCESS and
     * FAILED only, so WAITING and ORDER_SUCCESS leave polling running.
     */
    public static final int PAY_STATUS_WAITING = 1;//处理中
    public static final int PAY_STATUS_SUCCESS = 2;//成功并已提货
    public static final int PAY_STATUS_FAILED = 3;//失败
    public static final int PAY_STATUS_ORDER_SUCCESS = 4;
    public static final int PAY_STATUS_RIGHT_SUCCESS = 5;//权益同步支付成功

    private static final String TAG = PaymentUtil.class.getSimpleName();

    /**
     * Server error codes passed to the createOrder fail callback.
     */
    public static final int ORDER_ERROR_RES_FREE = 1453004; // 此资源为免费资源，无需购买
    public static final int ORDER_ERROR_USER_HAVE_RIGHT = 1453005; // 您已经拥有该资源

    private Activity mActivity;
    /**
     * JSON text of the pay parameters from the order result; startWechatPay parses it into
     * WechatREQ.
     */
    private String mQueryParams;
    private int platform;
    /**
     * Order id that queryPayStatus sends on every poll.
     */
    private String mOrderId;
    private PayQueryPollPolicy.Response mPayQueryPollPolicy;
    private RightQueryPollPolicy mRightQueryPollPolicy;

    /**
     * The single active poll timer. Each start method replaces it and stopTimer clears it.
     */
    private Timer mTimer;
    /**
     * Epoch seconds at which the first poll is due (now plus the policy delay); each tick measures
     * elapsed time from this value.
     */
    private long mTimerStart;
    /**
     * Remaining poll budget, decremented on each tick of whichever loop is running.
     */
    private int mPollTimes = 0;
    /**
     * Course whose "type_id" key queryRightStatus looks for; it is set only when an order
     * succeeds.
     */
    private CourseDetailModel.BaseInfo mCourseInfo;

    public PaymentUtil(Activity activity) {
        this.mActivity = activity;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }


    /**
     * 购买课程，支付
     *
     * @param payPlatform PAY_PLATFORM_WECHAT或者PAY_PLATFORM_ALIPAY
     */
    public void createCourseOrder(CourseDetailModel.BaseInfo courseInfo, int payPlatform) {
        // A null course returns without posting any event.
        if (courseInfo == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("resType", String.valueOf(courseInfo.getType())); // int	1课程，2专题，3产品
        params.put("resId", String.valueOf(courseInfo.getId())); // int 课程id
        params.put("priceId", String.valueOf(courseInfo.getPriceId()));
        params.put("orderPrice", String.valueOf(courseInfo.getPrice())); // double  总金额元订单总
        params.put("payPlatform", String.valueOf(payPlatform)); // int 1支付宝，2微信(可选)
        // payMode is always app mode, whatever payPlatform is.
        params.put("payMode", String.valueOf(PAY_MODE_WECHAT_APP)); // 支付方式 2:App模式
        RequestUtil.getInstance().createOrder(mActivity, params, new RequestUtil.RequestCallback<CreateOrderResult>() {

            @Override
            public void success(CreateOrderResult result) {
                // Fields are stored only when the response has data; the else branch posts
                // PAY_FAILED and leaves the previous order's values in place.
                if (result != null && result.getData() != null) {
                    mCourseInfo = courseInfo;
                    mQueryParams = result.getData().getPayParams();
                    mOrderId = result.getData().getOrderId();
                    platform = payPlatform;
                    // For any platform other than WeChat, nothing more happens here after the
                    // fields are stored.
                    if (payPlatform == PAY_PLATFORM_WECHAT) {
                        startWechatPay(mActivity);
                    }
                } else {
                    EventBus.getDefault().post(new PaymentEvent(PAY_FAILED));
                }
            }

            @Override
            public void fail(int code, String msg) {
                Log.d(TAG, "fail: code=" + code + " errorMsg=" + msg);
                if (code == ORDER_ERROR_RES_FREE || code == ORDER_ERROR_USER_HAVE_RIGHT) {
                    EventBus.getDefault().post(new PaymentEvent(PAY_FAILED_HAVE_RIGHT));
                } else {
                    EventBus.getDefault().post(new PaymentEvent(PAY_FAILED));
                }
            }
        });
    }

    public void startWechatPay(Context context) {
        // A new SDK handle is made on each call; the install check runs before mQueryParams is
        // parsed.
        IWXAPI api = WXAPIFactory.createWXAPI(context, Const.WX_APP_ID);
        if (!api.isWXAppInstalled()) {
            EventBus.getDefault().post(new PaymentEvent(PAY_NOT_INSTALL));
            return;
        }

        PayReq req = new PayReq();
        // mQueryParams must hold the JSON stored by the last createCourseOrder success; its keys
        // map to WechatREQ fields through @SerializedName.
        WechatREQ reqParam = new Gson().fromJson(mQueryParams, WechatREQ.class);
        req.appId = reqParam.getAppId();
        req.partnerId = reqParam.getPartnerId();
        req.nonceStr = reqParam.getNonceStr();
        req.sign = reqParam.getPaySign();
        req.prepayId = reqParam.getPrepayId();
        // packageValue is set to this fixed string rather than to reqPackage from the parsed JSON.
        req.packageValue = "Sign=WXPay";
        req.timeStamp = reqParam.getTimeStamp();

        // The boolean returned by sendReq is ignored, and this method posts no event after
        // sending.
        api.sendReq(req);
    }

    public void startQueryPayStatusTimer() {
        try {
            // The policy is read as JSON from SPUtil. A parse exception is only printed, and a
            // null result from Gson falls through to the default-constructed policy below.
            String spResult = SPUtil.getInstance().getPayQueryPollPolicy();
            mPayQueryPollPolicy = new Gson().fromJson(spResult, PayQueryPollPolicy.Response.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mPayQueryPollPolicy == null) {
            mPayQueryPollPolicy = new PayQueryPollPolicy.Response();
        }

        // Cancels any running loop, whether pay or rights, before a new timer replaces it.
        stopTimer();

        mTimer = new Timer();
        // The task keeps a reference to its own timer so that, through stopOwnTimer, a task from a
        // replaced loop cancels only itself and posts nothing.
        final Timer timer = mTimer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                long now = new Date().getTime() / 1000;
                // Stops once more than getMaxQueryMinutes minutes have passed since the first due
                // tick, or the count runs out. Because of the post-decrement, a budget of 3 lets
                // ticks seeing 3, 2, 1 and 0 query (four queries), and the fifth tick, seeing -1,
                // stops.
                if (now - mTimerStart > mPayQueryPollPolicy.getMaxQueryMinutes() * 60 || mPollTimes-- < 0) {
                    // Only the loop that still owns mTimer posts PAY_NO_PAY_RESULT.
                    if (stopOwnTimer(timer)) {
                        EventBus.getDefault().post(new PaymentEvent(PAY_NO_PAY_RESULT));
                    }
                } else {
                    queryPayStatus();
                }
            }
        };

        // Both values are set before schedule, so the first tick never reads a previous loop's
        // values; for example, a delay of 5 at now=1000 gives mTimerStart 1005.
        mTimerStart = new Date().getTime() / 1000 + mPayQueryPollPolicy.getDelay();
        mPollTimes = mPayQueryPollPolicy.getMaxTimes();
        // Timer takes milliseconds, so the delay and the interval are multiplied by 1000.
        mTimer.schedule(task, mPayQueryPollPolicy.getDelay() * 1000,
                mPayQueryPollPolicy.getInterval() * 1000);
    }

    public synchronized void startQueryRightStatusTime() {
        try {
            String spResult = SPUtil.getInstance().getRightQueryPollPolicy();
            mRightQueryPollPolicy = new Gson().fromJson(spResult, RightQueryPollPolicy.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mRightQueryPollPolicy == null) {
            mRightQueryPollPolicy = new RightQueryPollPolicy();
        }

        // A SUCCESS or RIGHT_SUCCESS reply in queryPayStatus calls this method, so the pay loop is
        // cancelled here and only rights polling remains.
        stopTimer();
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                long now = new Date().getTime() / 1000;
                // Same limit logic as the pay loop, with getMaxTimeout minutes as the time limit.
                if (now - mTimerStart > mRightQueryPollPolicy.getMaxTimeout() * 60 || mPollTimes-- < 0) {
                    stopTimer();
                    // PAY_NO_RIGHT_RESULT is posted once either limit is reached.
                    EventBus.getDefault().post(new PaymentEvent(PAY_NO_RIGHT_RESULT));
                } else {
                    queryRightStatus();
                }
            }
        };
        Log.d(TAG, "startQueryRightStatusTime: " + mRightQueryPollPolicy.getInterval());
        mTimerStart = new Date().getTime() / 1000 + mRightQueryPollPolicy.getDelay();
        // Both counters are overwritten, so each call, including repeated success replies,
        // restarts the time window and the full poll budget.
        mPollTimes = mRightQueryPollPolicy.getMaxTimes();
        // The policy gives delay and interval in seconds; they are converted to milliseconds for
        // Timer.
        mTimer.schedule(task, mRightQueryPollPolicy.getDelay() * 1000,
                mRightQueryPollPolicy.getInterval() * 1000);
    }

    /**
     * A second call finds mTimer null and does nothing.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Returns true only if the given timer is still mTimer, in which case it is stopped and
     * cleared. A replaced timer is only cancelled, so its task posts nothing.
     */
    private synchronized boolean stopOwnTimer(Timer timer) {
        if (mTimer != timer) {
            timer.cancel();
            return false;
        }
        stopTimer();
        return true;
    }

    /**
     * Each tick sends one request. Replies can arrive after later ticks, and every SUCCESS or
     * RIGHT_SUCCESS reply restarts rights polling.
     */
    private void queryPayStatus() {
        RequestUtil.getInstance().getPayResult(mActivity, mOrderId, new RequestUtil.RequestCallback<QueryPayStatusResult>() {

            @Override
            public void success(QueryPayStatusResult result) {
                // A null response, a failed request, or a WAITING or ORDER_SUCCESS status posts
                // nothing, and the next tick tries again.
                if (result != null && result.getResponse() != null) {
                    Log.d(TAG, "支付结果: " + result.getResponse().getOrderStatus());
                    int payResult = result.getResponse().getOrderStatus();
                    // Either success status leads to rights polling; the purchase is reported only
                    // when the right shows up.
                    if (payResult == PAY_STATUS_SUCCESS || payResult == PAY_STATUS_RIGHT_SUCCESS) {
                        // 开始查询权益
                        startQueryRightStatusTime();
                    } else if (payResult == PAY_STATUS_FAILED) {
                        // PAY_FAILED is posted first, then the loop stops.
                        EventBus.getDefault().post(new PaymentEvent(PAY_FAILED));
                        stopTimer();
                    }
                }
            }

            @Override
            public void fail(int code, String msg) {
                Log.d(TAG, "fail: " + msg);
            }
        });
    }

    private void queryRightStatus() {
        // Fetches all of the user's rights and looks for a key built from type, an underscore and
        // id; for example, type 1 and id 42 give "1_42".
        RequestUtil.getInstance().getUserRight(mActivity, new RequestUtil.RequestCallback<UserRightsResult.Data>() {
            @Override
            public void success(UserRightsResult.Data result) {
                if (result != null && result.getUserRight() != null) {
                    // Without a course from createCourseOrder there is no key to check, so polling
                    // continues until a limit is reached.
                    if (mCourseInfo == null) {
                        return;
                    }
                    if (result.getUserRight().containsKey(mCourseInfo.getType() + "_" + mCourseInfo.getId())) {
                        // 成功发消息
                        EventBus.getDefault().post(new PaymentEvent(PAY_GET_RIGHTS_SUCCESS));
                        // On a match, the event is posted first, then the new rights map is stored
                        // in RightsUtil and polling stops; without a match, the next tick tries
                        // again.
                        RightsUtil.getInstance().setUserRight(result.getUserRight());
                        stopTimer();
                    }
                }
            }

            @Override
            public void fail(int code, String msg) {
                Log.d(TAG, "查询权益结果: " + msg);
            }
        });
    }

    /***
     * 微信支付返回的参数实体类
     *
     */
    private class WechatREQ {

        @SerializedName("package")
        private String reqPackage;
        @SerializedName("appid")
        private String appId;
        @SerializedName("timestamp")
        private String timeStamp;
        @SerializedName("sign")
        private String paySign;

        @SerializedName("noncestr")
        private String nonceStr;

        @SerializedName("partnerid")
        private String partnerId;

        @SerializedName("prepayid")
        private String prepayId;

        public String getReqPackage() {
            return reqPackage;
        }

        public void setReqPackage(String reqPackage) {
            this.reqPackage = reqPackage;
        }

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        public String getPaySign() {
            return paySign;
        }

        public void setPaySign(String paySign) {
            this.paySign = paySign;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public void setNonceStr(String nonceStr) {
            this.nonceStr = nonceStr;
        }

        public String getPartnerId() {
            return partnerId;
        }

        public void setPartnerId(String partnerId) {
            this.partnerId = partnerId;
        }

        public String getPrepayId() {
            return prepayId;
        }

        public void setPrepayId(String prepayId) {
            this.prepayId = prepayId;
        }

        @Override
        public String toString() {
            return "WechatREQ{" + "reqPackage='" + reqPackage + '\'' + ", appId='" + appId + '\'' + ", timeStamp='" + timeStamp + '\'' + ", paySign='" + paySign + '\'' + ", nonceStr='" + nonceStr + '\'' + ", partnerId='" + partnerId + '\'' + ", prepayId='" + prepayId + '\'' + '}';
        }
    }

    /**
     * errorCode holds any PAY_* code, including the non-negative progress and success codes.
     */
    public static class PaymentEvent {

        private int errorCode;

        public PaymentEvent(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }
    }
}
