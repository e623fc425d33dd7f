/*
 * Bridges a page shown in CustomWebView to native features: each @JavascriptInterface method is
 * called from page script and either answers from SPUtil or constants, starts an activity, or
 * forwards the request to one of three optional listeners the host sets (Web2NativeListener,
 * PermissionRequestListener, RecordAudioListener). A missing listener makes the matching call a
 * silent no-op. Bridge methods run on a WebView background thread, so every UI change is moved to
 * the main thread through mHandler, runOnUiThread or mWebview.post. Several paths cast mContext to
 * Activity or BaseCompatActivity, so the context must be one of those for them to work. Back-key
 * interception is only recorded, in the public mSysBackState and mSysBackCallback fields.
 */
package com.zalmevik.hiclass.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.activity.CertDetailActivity;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;
import com.zalmevik.hiclass.activity.MineCertActivity;
import com.zalmevik.hiclass.activity.MyPointsActivity;
import com.zalmevik.hiclass.activity.OfflineTrainingDetailActivity;
import com.zalmevik.hiclass.activity.TrainingScheduleActivity;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.constant.H5AddressConstant;
import com.zalmevik.hiclass.model.ParamsModel;
import com.zalmevik.hiclass.model.WebViewReportLearningRecordModel;
import com.zalmevik.hiclass.view.CustomWebView;
import com.zalmevik.hitv.logging.HiLog;

import org.json.JSONObject;

/**
 * 描述：JS调用原生
 */
public class JavascriptFunction {

    public static final String ALIASES = "vodwebapp";
    private static final int MEDIA_TYPE_IMAGE = 0;
    private static final int MEDIA_TYPE_VIDEO = 1;
    protected static final String TAG = "JavascriptFunction";

    protected Context mContext;
    protected CustomWebView mWebview;
    /**
     * Type last passed to interceptSysBack; the default 0 means back is not intercepted, per that
     * method's comment.
     */
    public int mSysBackState = 0;
    public String mSysBackCallback;

    private PermissionRequestListener mPermissionRequestListener;
    private RecordAudioListener mRecordAudioListener;
    private Web2NativeListener mWeb2NativeListener;

    /**
     * Bound to the main looper, so posted Runnables run on the UI thread rather than on the bridge
     * thread that called in.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public Web2NativeListener getWeb2NativeListener() {
        return mWeb2NativeListener;
    }

    public void setWeb2NativeListener(Web2NativeListener web2NativeListener) {
        this.mWeb2NativeListener = web2NativeListener;
    }


    /**
     * mContext is used as an Activity by finish, setStatusBarColor and the upload paths, and is
     * unwrapped by getActivity for the others.
     */
    public JavascriptFunction(Context mContext, CustomWebView mWebview) {
        this.mContext = mContext;
        this.mWebview = mWebview;
    }


    public PermissionRequestListener getPermissionRequestListener() {
        return mPermissionRequestListener;
    }

    public void setPermissionRequestListener(PermissionRequestListener permissionRequestListener) {
        this.mPermissionRequestListener = permissionRequestListener;
    }

    public RecordAudioListener getRecordAudioListener() {
        return mRecordAudioListener;
    }

    public void setRecordAudioListener(RecordAudioListener recordAudioListener) {
        this.mRecordAudioListener = recordAudioListener;
    }

    //结束当前页面
    @JavascriptInterface
    public void finish() {
        HiLog.d("JavascriptFunction", "JavascriptInterface finish");
        // A non-Activity context makes the cast throw ClassCastException; it is caught and
        // printed, so the page sees no error and nothing closes.
        try {
            Activity activity = (Activity) mContext;
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //返回用户token
    @JavascriptInterface
    public String getToken() {
        String token = SPUtil.getInstance().getToken();
        HiLog.d("JavascriptFunction", "JavascriptInterface getToken");
        return token;
    }

    //返回用户customer id
    @JavascriptInterface
    public String getCustomerId() {
        // Concatenating with "" turns the stored id into the String the bridge returns.
        String customerId = "" + SPUtil.getInstance().getCustomerId();
        HiLog.d("JavascriptFunction", "JavascriptInterface getCustomerId " + customerId);
        return customerId;
    }

    //返回用户真实姓名
    @JavascriptInterface
    public String getCustomName() {
        String customName = SPUtil.getInstance().getCustomerName();
        HiLog.d("JavascriptFunction", "JavascriptInterface getCustomName " + customName);
        return customName;
    }

    //打开SDK内部的H5页面
    @JavascriptInterface
    public void openH5Url(String url) {
        UtilTools.openH5Url(mContext, url);
    }

    //动态设置状态栏颜色
    @JavascriptInterface
    public void setStatusBarColor(String colorRes) {
        HiLog.d("JavascriptFunction", "JavascriptInterface setStatusBarColor:" + colorRes);
        // The cast runs on the bridge thread before posting, so a non-Activity context fails
        // inside the bridge call itself.
        Activity activity = (Activity) mContext;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // parseColor takes forms such as "#RRGGBB" or "#AARRGGBB"; an unparseable string
                // throws IllegalArgumentException here on the main thread.
                int color = Color.parseColor(colorRes);
                UtilTools.setStatusBarColor(activity, color);
            }
        });
    }

    //判断当前web页面是否显示
    @JavascriptInterface
    public int getWebViewShowStatus() {
        // Returns 1 only when a listener exists and reports the WebView visible; with no listener
        // the answer is 0.
        int state = 0;
        if (mWeb2NativeListener != null) {
            boolean isVisible;
            isVisible = mWeb2NativeListener.isWebViewVisible();
            if (isVisible) {
                state = 1;
            } else {
                state = 0;
            }
        }
        HiLog.d("JavascriptFunction", "JavascriptInterface getWebViewShowStatus:" + state);
        return state;
    }

    //打开拍照或者选图界面
    @JavascriptInterface
    public void uploadImg(String picStr) {
        HiLog.d("JavascriptFunction", "JavascriptInterface uploadImg:" + picStr);
        try {
            JSONObject jsonObject = new JSONObject(picStr);
            // A missing or unknown type (optInt gives 0 when absent) matches no case and does
            // nothing; malformed JSON is caught below.
            int type = jsonObject.optInt("type");
            switch (type) {
                case 1:
                    openCamera(jsonObject);
                    break;
                case 2:
                    openPhotoAlbum(jsonObject);
                    break;
                case 3:
                    openAudioRecord(jsonObject);
                    break;
                default:
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs CAMERA and READ_EXTERNAL_STORAGE; if either is missing it requests both and, on grant,
     * calls itself again so the check passes and handleUploadImg runs. Denial ends the request
     * silently, and the page gets no reply.
     */
    private void openCamera(JSONObject jsonObject) {
        BaseCompatActivity activity = (BaseCompatActivity) mContext;
        if (!activity.checkPermission(new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE})) {
            activity.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 103, grantResults -> {
                if (Utils.isGranted(grantResults)) {
                    openCamera(jsonObject);
                }
            });
        } else {
            handleUploadImg(jsonObject);
        }
    }

    /**
     * Same grant-then-retry pattern as openCamera, with storage read permission only.
     */
    private void openPhotoAlbum(JSONObject jsonObject) {
        BaseCompatActivity activity = (BaseCompatActivity) mContext;
        if (!activity.checkPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    108, grantResults -> {
                        if (Utils.isGranted(grantResults)) {
                            openPhotoAlbum(jsonObject);
                        }
                    });
        } else {
            handleUploadImg(jsonObject);
        }
    }

    /**
     * Goes straight to the listener with no permission check here; absent JSON fields arrive as ""
     * or 0 through the opt defaults.
     */
    private void openAudioRecord(JSONObject jsonObject) {
        if (mRecordAudioListener == null) {
            return;
        }
        String funcName = jsonObject.optString("funcName");
        int category = jsonObject.optInt("category");
        int imgCurrentCount = jsonObject.optInt("imgCurrentCount");
        int imgLimitCount = jsonObject.optInt("imgLimitCount");
        int maxDuration = jsonObject.optInt("audioAppDurationMax");
        mRecordAudioListener.openRecordAudioDialog(funcName, category, imgCurrentCount, imgLimitCount, maxDuration);
    }

    /**
     * Reads the same JSON that chose the branch, so type is 1 or 2 here, and passes it through to
     * the listener.
     */
    private void handleUploadImg(JSONObject jsonObject) {
        String funcName = jsonObject.optString("funcName");
        int category = jsonObject.optInt("category");
        int imgCurrentCount = jsonObject.optInt("imgCurrentCount");
        int imgLimitCount = jsonObject.optInt("imgLimitCount");
        int mediaType = jsonObject.optInt("mediaType");
        int type = jsonObject.optInt("type");
        long imgSize = jsonObject.optLong("imgSize");
        // A missing or non-positive size falls back to 5 * 1024 * 1024 = 5242880 bytes, e.g.
        // absent imgSize gives optLong 0 and so 5242880.
        if (imgSize <= 0) {
            imgSize = 5 * 1024 * 1024;
        }
        // A missing or non-positive limit becomes 9.
        if (imgLimitCount <=0){
            imgLimitCount=9;
        }
        if (mWeb2NativeListener != null) {
            // funcName goes into the parameter named uploadFile and mediaType into the one named
            // aspectRatio.
            mWeb2NativeListener.uploadImg(funcName, category, imgCurrentCount, imgLimitCount, type, imgSize, mediaType);
        }
    }


    //返回当前设备的唯一标识id
    @JavascriptInterface
    public String getDeviceId() {
        return Utils.getDeviceId();
    }

    //原生端登出方法，使用方：原生sdk
    @JavascriptInterface
    public void startLogin() {
        HiClassApp.getInstance().getLoginTokenListener().logout();
    }

    //跳转到我的证书页面。1：无证书，跳转到没有证书页面；2：有证书，跳转到我的证书列表；3：跳转到某证书详情页 参数：employeeCertId：参数，证书id；如果传了该证书id，跳转到对应的证书详情页
    @JavascriptInterface
    public void jumpToMyCertificate(String params) {
        // Gson returns null for null or empty input, so only a model with a non-empty
        // employeeCertId opens the detail page; every other parsed case opens the certificate
        // list.
        Gson gson = new Gson();
        ParamsModel model = gson.fromJson(params, ParamsModel.class);
        if (model != null && !TextUtils.isEmpty(model.getEmployeeCertId())) {
            CertDetailActivity.start(mContext, model.getEmployeeCertId());
        } else {
            MineCertActivity.start(mContext);
        }
    }

    //拦截系统返回按钮 参数：
    //type 拦截返回键 0 返回不拦截 1 返回重写（不会结束当前页面，只会执行js回调返回。即相当于物理实体返回按钮，手机端上不适用） 2 返回先询问用户提示，再拦截（会跳出系统弹框） 3 返回先询问用户提示，再不拦截
    //callback weview 回调方法
    @JavascriptInterface
    public void interceptSysBack(int type, String callback) {
        // Only records the values with no range check; nothing here acts on them.
        mSysBackState = type;
        mSysBackCallback = callback;
    }

    /**
     * 跳转到Hiclass原生页面，使用方：内部Webview使用
     * 0：跳转到成功 1：不存在这种类型的页面 2：json解析异常
     *
     * @param params 参数格式说明
     * @return 跳转结果
     */
    @JavascriptInterface
    public int startNativePage(String params) {
        // Result codes: 0 for any type 1 to 7 (types 5 and 7 do nothing), 1 for any other type
        // including an absent one, and 2 for malformed JSON or any exception thrown while starting
        // a page.
        HiLog.d("JavascriptFunction", "JavascriptInterface startNativePage:" + params);
        try {
            JSONObject jsonObject = new JSONObject(params);
            int type = jsonObject.optInt("type");
            switch (type) {
                case 1: {
                    //type = 1（知识目录-子目录，下级目录不会是某一个具体知识）
                    //	id：知识目录id
                    //传递：
                    //  当前一级tab的第一个
                    long id = jsonObject.optLong("id");
                    KnowledgeUtil.jumpToTypeParent(mContext, 4, id);
                    break;
                }
                case 2: {
                    //type = 2（具体知识详情）
                    // objectType  资源类型:1/微课，2/专辑，3/考试，4/文档，5/下载
                    // objectId 知识id
                    // kldType 课程知识主要是该字段区分 1 行业课程，2 通用课程，3 精选课程，4商城课程
                    // specialAreaId 专区id
                    int objectType = jsonObject.optInt("objectType");
                    long objectId = jsonObject.optLong("objectId");
                    // kldType is read as a string so both "2" and 2 are accepted; optString
                    // renders a JSON number as text.
                    String kldType = jsonObject.optString("kldType");
                    long specialAreaId = jsonObject.optLong("specialAreaId");
                    int intKldType = 0;
                    // Empty or non-numeric text leaves intKldType at 0, e.g. "2" gives 2 but ""
                    // gives 0.
                    try{
                        intKldType = Integer.parseInt(kldType);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    KnowledgeUtil.jumpToTypeCourseKnowledge(mContext, objectType, objectId, intKldType, -1, specialAreaId);
                    break;
                }
                case 3: {
                    //type = 3（证书首页）
                    //无入参
                    MineCertActivity.start(mContext);
                    break;
                }
                case 4: {
                    //type = 4（考试报名详情）
                    //registerId 考试的报名ID
                    long registerId = jsonObject.optLong("registerId");
                    // A positive trainId opens the offline training page. Otherwise registerId is
                    // appended to APPLY_DETAIL as decimal text, e.g. 57 adds "57".
                    long trainId = jsonObject.optLong("trainId",0);
                    if (trainId > 0){
                        OfflineTrainingDetailActivity.start(mContext, trainId, registerId);
                    } else {
                        UtilTools.openH5Url(mContext, H5AddressConstant.APPLY_DETAIL + registerId);
                    }
                    break;
                }
                case 5: {
                    //type = 5（培训成绩详情）
                    //无入参
                    break;
                }
                case 6: {
                    //type = 6（特定详情子tab页）
                    //tabId 子tabId 1：培训进度安排;2：班级评价; 3：班级;4：教材;5：通知
                    //trainId 培训id(取消)
                    int tabId = jsonObject.optInt("tabId");
                    // An absent trainId arrives as 0.
                    long trainId = jsonObject.optLong("trainId");
                    TrainingScheduleActivity.start(mContext, trainId, tabId);
                    break;
                }
                case 7: {
                    //type = 7（问卷填写•h5）
                    //无入参
                    break;
                }
                default: {
                    return 1;
                }
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 2;
        }
    }

    //返回当前webSDK 的版本号
    @JavascriptInterface
    public int getWebSDKVersion() {
        //接口版本，初始接口为1
        return 4;
    }

    //返回当前 App 的版本号
    @JavascriptInterface
    public int getAppVersionCode() {
        // Fixed literal, not read from the package manager, so it reports this value regardless of
        // the installed build.
        return 340104;
    }

    @JavascriptInterface
    public String getAppVersion() {
        return "3.4.1.4";
    }

    //获取包名
    @JavascriptInterface
    public String getAppPackageName() {
        // A null context yields "" instead of a NullPointerException.
        if (mContext == null) {
            return "";
        }
        return mContext.getPackageName();
    }

    //上报学习记录 msgType 消息type completeFlag 完成状态
    @JavascriptInterface
    public void reportLearningRecord(String msg) {
        Log.i("reportLearningRecord", msg);
        // The message is parsed even when no listener is set; the two fields reach the listener as
        // strings.
        WebViewReportLearningRecordModel model = GsonUtil.getInstance().toObject(msg, WebViewReportLearningRecordModel.class);
        if (mWeb2NativeListener != null) {
            mWeb2NativeListener.reportLearningRecord(model.getMsgType(), model.getCompleteFlag());
        }
    }

    //开启人脸识别 type 识别类型0:静默识别 1:互动识别 permissionScreen 是否权限锁屏（0 否 1 是）
    @JavascriptInterface
    public void openInspect(int type, int permissionScreen, int inspectType) {
        // The log labels inspectType as saveAvatar; the value is forwarded unchanged.
        Log.i("JavascriptFunction", "openInspect--type:" + type + ",permissionScreen=" + permissionScreen + ",saveAvatar=" + inspectType);
        if (mWeb2NativeListener != null) {
            mWeb2NativeListener.startFaceRecognition(type, permissionScreen, inspectType);
        }
    }

    //开启人脸识别 type 识别类型0:静默识别 1:互动识别 permissionScreen 是否权限锁屏（0 否 1 是）
    @JavascriptInterface
    public void openInspect(int type, int permissionScreen) {
        // The two-argument form forwards inspectType 0.
        openInspect(type,permissionScreen,0);
    }

    //关闭人脸识别
    @JavascriptInterface
    public void closeInspect() {
        Log.i("JavascriptFunction", "closeInspect");
        if (mWeb2NativeListener != null) {
            mWeb2NativeListener.closeInspect();
        }
    }

    /**
     * @param jumpType1 消息type值 jumpType2 无 jumpType3 消息id jumpType4 无 messageId 消息id
     */
    @JavascriptInterface
    public void goToObjectDetail(int jumpType1, long jumpType3, int type, String messageId) {
        Log.i("JavascriptFunction", "goToObjectDetail");
        // Arguments are reordered and stringified: type goes first, jumpType1 second and jumpType3
        // third, e.g. type 3 becomes "3"; the remaining arguments are fixed.
        UtilTools.jumpPageFromHome(mContext, String.valueOf(type), String.valueOf(jumpType1), String.valueOf(jumpType3), "", messageId, null,null, "", -1);
    }

    /**
     * 下载X5内核
     */
    @JavascriptInterface
    public void downloadX5Core() {
        HiLog.d("JavascriptFunction", "JavascriptInterface downloadX5Core");
        if (mWeb2NativeListener != null) {
            mWeb2NativeListener.downloadX5Core();
        }
    }

    /**
     * 是否是X5内核
     * @return 1、是；0、不是
     */
    @JavascriptInterface
    public int isX5Core(){
        HiLog.d("JavascriptFunction", "JavascriptInterface downloadX5Core");
        // Reports the WebView's X5 flag as 1 or 0 so the page receives a number.
        return mWebview.getIsX5Core() ? 1 : 0;
    }

    /**
     * 分享
     * @param title 指定分享title
     * @param content 指定内容文案
     * @param url 指定目标URL
     */
    @JavascriptInterface
    public void experienceShare(String title, String content, String url) {
        HiLog.d("JavascriptFunction", "JavascriptInterface experienceShare, title=" + title + ",content=" +
                content + " url=" + url);
        if (mContext == null) {
            return;
        }

        // Joins the non-empty parts with "\n" and no separator at the start, e.g. title "A", empty
        // content and url "u" give "A\nu".
        String text = "";
        if (!TextUtils.isEmpty(title)) {
            text = title;
        }
        if (!TextUtils.isEmpty(content)) {
            if (!TextUtils.isEmpty(text)) {
                text += "\n";
            }
            text += content;
        }
        if (!TextUtils.isEmpty(url)) {
            if (!TextUtils.isEmpty(text)) {
                text += "\n";
            }
            text += url;
        }
        mContext.startActivity(ShareUtil.shareTextIntent(mContext, text));
    }

    /**
     * 请求定位权限
     */
    @JavascriptInterface
    public void requestLocation() {
        HiLog.d("JavascriptFunction", "JavascriptInterface requestLocation");
        // Only forwards the request; this method returns no result to the page.
        if (mPermissionRequestListener != null) {
            mPermissionRequestListener.requestLocationPermission();
        }
    }


    /**
     * 我的积分
     */
    @JavascriptInterface
    public void openMyPoints() {
        // Starts the activity from mContext with no null check, so a context is required.
        mContext.startActivity(new Intent(mContext, MyPointsActivity.class));
    }

    /**
     * 控制tabbar 显示隐藏
     * @param isShow 显示状态
     */
    @JavascriptInterface
    public void showTabbar(int isShow) {
        Log.d(TAG, "showTabbar: isShow="+isShow);
        // Ignored unless the host activity found by getActivity is MainViewPagerActivity.
        if (getActivity() == null || !(getActivity() instanceof MainViewPagerActivity)) {
            return;
        }
        MainViewPagerActivity activity = (MainViewPagerActivity) getActivity();
        // Changing the tab bar touches views, so it is moved onto the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showTabBar(isShow);
            }
        });
    }

    /**
     * 往WebView session 中设置值
     */
    @JavascriptInterface
    public void setNativeSessionStorage(String key, String content) {
        Log.d(TAG, "setNativeSessionStorage: key="+key+", content="+content);
        WebSessionUtil.setSession(key, content);
    }

    /**
     * 往webview session 里面取值
     */
    @JavascriptInterface
    public void getNativeSessionStorage(String params) {
        Log.d(TAG, "getNativeSessionStorage: params="+params);
        try {
            // Params carry funcName and key. The value is delivered asynchronously by calling
            // jsApi4Native.<funcName>(value) in the page, not by a return value.
            JSONObject jsonObject = new JSONObject(params);
            final String funcName = jsonObject.optString("funcName");
            String key = jsonObject.optString("key");
            // Without a callback name the lookup is skipped, since there is nowhere to send the
            // value.
            if (TextUtils.isEmpty(funcName)) {
                return;
            }
            // The stored value is inserted as-is between the parentheses, e.g. funcName "onGet"
            // with value 42 builds "javascript:jsApi4Native.onGet(42)".
            final String loadH5 = "javascript:jsApi4Native." + funcName + "(" + WebSessionUtil.getSession(key) + ")";
            HiLog.d("loadH5:" + loadH5);
            // loadUrl has to run on the WebView's UI thread, hence the post.
            mWebview.post(new Runnable() {
                @Override
                public void run() {
                    mWebview.loadUrl(loadH5);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开外部浏览器
     */
    @JavascriptInterface
    public void openBrowser(String url) {
        // A null url, no Activity behind the context or no app to handle the link each throws, and
        // the catch ends the call silently.
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 旋转屏幕
     * 0是切换横屏
     * 1是切换竖屏
     * @param type 0、横屏 1、竖屏
     */
    @JavascriptInterface
    public void rotateScreen(int type) {

        // Without an Activity there is no orientation to change.
        if (getActivity() == null) {
            return;
        }
        //切换横屏
        if (type == 0) {
            // Switches only from exactly portrait to landscape, or in the other branch from
            // landscape to portrait; values such as unspecified, and types other than 0 or 1,
            // leave the orientation as it is.
            if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (type == 1) {//切竖屏
            if (getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * 开始录音
     */
    @JavascriptInterface
    public void startRecordAudio() {
        HiLog.d("JavascriptFunction", "JavascriptInterface startRecordAudio----------");
        // No-op when no recording listener is set, and the same holds for stopRecordAudio.
        if (mRecordAudioListener != null) {
            mRecordAudioListener.startRecordAudio();
        }
    }

    /**
     * 停止录音
     */
    @JavascriptInterface
    public void stopRecordAudio() {
        HiLog.d("JavascriptFunction", "JavascriptInterface stopRecordAudio-----------");
        if (mRecordAudioListener != null) {
            mRecordAudioListener.stopRecordAudio();
        }
    }

    /**
     * 0、关闭常亮，不会导致webview销毁，即使退到后台也会常亮
     * 1、打开常亮，不会导致webview销毁，只有当webview销毁时该属性才会失效
     * @param status 0关闭屏幕常亮，1开启屏幕常亮
     */
    @JavascriptInterface
    public void screenAlwaysOn(int status) {
        // keepScreenOn is a view property, so it is set on the main thread; 1 turns it on and any
        // other value turns it off.
        mHandler.post(() -> mWebview.setKeepScreenOn(status == 1));
    }

    /**
     * Implemented by the host to run audio recording; openRecordAudioDialog receives the fields
     * parsed for uploadImg type 3.
     */
    public interface RecordAudioListener{

        void startRecordAudio();

        void stopRecordAudio();

        void openRecordAudioDialog(String funName, int category, int imgCurrentCount, int imgLimitCount, int maxDuration);
    }

    public interface PermissionRequestListener {
        //申请定位权限
        void requestLocationPermission();
    }

    /**
     * Resolves the Activity behind mContext: it returns the context directly if it is one, null
     * for Application or Service, and otherwise follows getBaseContext links.
     */
    private Activity getActivity() {
        if (mContext == null) {
            return null;
        }
        if (mContext instanceof Activity) {
            return (Activity) mContext;
        } else if (mContext instanceof Application || mContext instanceof Service) {
            return null;
        } else {
            Context context = mContext;
            // Walks wrapper to base until an Activity or a non-wrapper is found, e.g. a
            // ContextThemeWrapper around an Activity yields that Activity.
            while (context != null) {
                if (context instanceof ContextWrapper) {
                    Context baseContext = ((ContextWrapper) context).getBaseContext();
                    if (baseContext instanceof Activity) {
                        return (Activity) baseContext;
                    } else {
                        context = baseContext;
                    }
                } else {
                    return null;
                }
            }
            return null;
        }
    }

    /**
     * WEB端上报接口
     */
   public interface Web2NativeListener {
       /**
        * Drives getWebViewShowStatus: true is reported to the page as 1.
        */
       boolean isWebViewVisible();

       /**
        * Receives the upload request after the defaults for size and limit have been applied.
        */
       void uploadImg(String uploadFile, int categoryCode, int imgCurrentCount, int imgLimitCount, int type, long imgSize, int aspectRatio);

        void reportLearningRecord(String msgType, String completeFlag);

        void startFaceRecognition(int type, int permissionScreen, int inspectType);

        void closeInspect();

       void downloadX5Core();
    }
}
