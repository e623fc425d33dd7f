/*
 * Hosts an embedded web page and acts as the native side of its JavaScript bridge. Requests from
 * the page arrive through the listeners wired in initViewListener, and results go back by loading
 * "javascript:jsApi4Native.<name>(...)" URLs into the same web view. The features are: media
 * picking or capture with upload, audio recording streamed to the page in chunks, saving
 * long-pressed images, and an in-exam face check that grabs camera frames on a schedule and
 * uploads them. Broadcasts, upload callbacks and camera callbacks all funnel into mHandler on the
 * main looper. The callback name, category and size limit stored when a request arrives are read
 * again when its result returns.
 */
package com.zalmevik.hiclass.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.constant.H5AddressConstant;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.AttachModel;
import com.zalmevik.hiclass.util.AppExitManager;
import com.zalmevik.hiclass.util.AudioRecordUtil;
import com.zalmevik.hiclass.util.Const;
import com.zalmevik.hiclass.util.DiskLRUCacheUtil;
import com.zalmevik.hiclass.util.FaceRecognitionUtil;
import com.zalmevik.hiclass.util.GifSizeFilter;
import com.zalmevik.hiclass.util.HttpHandler;
import com.zalmevik.hiclass.util.JavascriptFunction;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UploadFileUtil;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.util.camera.face.CameraSurfaceView;
import com.zalmevik.hiclass.util.camera.face.CameraUtils;
import com.zalmevik.hiclass.utils.FaceStrategyMsgUtil;
import com.zalmevik.hiclass.utils.TaskService;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;
import com.zalmevik.hiclass.view.CustomWebView;
import com.zalmevik.hiclass.view.ExamSaveAvatarDialog;
import com.zalmevik.hiclass.view.FaceTipDialog;
import com.zalmevik.hiclass.view.PopupWindows;
import com.zalmevik.hiclass.view.RecordDialog;
import com.zalmevik.hitv.logging.HiLog;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.yanzhenjie.permission.AndPermission;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.utils.MediaStoreCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the bridge's permission and audio listener interfaces plus the recorder's byte
 * listener, so the bridge object and AudioRecordUtil call straight back into this activity.
 */
public class WebViewActivity extends BaseCompatActivity implements JavascriptFunction.PermissionRequestListener, JavascriptFunction.RecordAudioListener, View.OnClickListener, AudioRecordUtil.AudioBytesListener {
    public static final String KEY_URL = "KEY_URL";
    /**
     * Intent extra holding the object id; onCreate reads it with a default of 0, and it is sent
     * with face uploads and used as the key of the saved-avatar cache entry.
     */
    public static final String OBJECT_ID = "OBJECTID";
    /**
     * Function looked up on window rather than on jsApi4Native; handleAudioBytes sends each audio
     * chunk to it.
     */
    private static final String AUDIO_RECORD_CALL_BACK = "audioRecordCallBack";
    private static final String WEB_VIEW_PAGE_SHOW = "webViewPageShow";
    private static final String RELOAD_SELF = "reloadSelf";
    private static final String TAG = "WebViewActivity";
    private static final int LOCATION_REQUEST_CODE = 1;
    private static final int ATTACH_TYPE_AUDIO = 2;
    /**
     * Names of page-side functions; handleBackgroundMessage builds its calls from literal strings
     * with these same names.
     */
    public static final String TAKE_PHOTO_START = "takePhotograph";
    public static final String SHOW_FACE_AI = "showFaceAI";
    public static final String ENTER_EXAM = "enterExam";
    public static final String END_EXAM = "endExam";
    public static final String RETURN_EXAM = "returnExam";
    private static final String SWITCH_APP = "switchApp";
    /**
     * What codes for mHandler: a periodic face-check tick, an upload that ended without files, and
     * an int code to forward to the page.
     */
    private static final int HANDLER_FACE_AI_WHAT = 5001;
    private static final int HANDLER_UPLOAD_IMAGE_WHAT = 5002;
    private static final int HANDLER_BACK_MESSAGE_WEB_WHAT = 5003;
    private Context mContext;
    private CustomWebView mWebView;
    private MediaStoreCompat mMediaStoreCompat;
    /**
     * JavaScript function name set by uploadImg or openRecordAudioDialog; every upload outcome,
     * including a cancel, is delivered to it, so a newer request redirects the result of an upload
     * still running.
     */
    private String mUploadImgFuncName;
    private int mUploadCategory;
    /**
     * Screen value from startFaceRecognition, passed on to FaceRecognitionActivity when in-exam
     * retries run out.
     */
    private int mPermissionScreen;
    /**
     * True between onResume and onPause; the page reads it through isWebViewVisible.
     */
    private boolean mIsWebViewVisible = false;
    /**
     * Audio attachments the page already had when the dialog opened, plus each clip recorded
     * since; compared against audioMax.
     */
    private int mAddAudioNumber;
    /**
     * Per-file size limit handed to UploadFileUtil: 5 * 1024 * 1024 = 5,242,880 bytes until
     * uploadImg replaces it with the page's maxImgSize. Audio uploads reuse whatever value is
     * current at that moment.
     */
    private long mImgSize = 5 * 1024 * 1024;
    private int mAudioSizeMax;
    private AudioRecordUtil mAudioRecordUtil = new AudioRecordUtil();
    private long mObjectId;
    private LinearLayout mLlTitleBar;
    private CommonTitleWhiteView mCtContent;
    private ImageView mIvBack;
    private ProgressBar mPbLinear;
    private RelativeLayout mLinearCameraSurfaceView;
    private CameraSurfaceView mCameraSurfaceView;
    /**
     * isCanAiFace marks that in-exam checking was requested (type 2); isCanAi marks that the
     * schedule is running. onResume restarts the schedule when the first is set but the second was
     * cleared, as jumpFace does before opening FaceRecognitionActivity.
     */
    private boolean isCanAi = false;
    private boolean isCanAiFace = false;
    private boolean isSaveImage = false;
    /**
     * Failed in-exam checks in a row; a result of "1" resets it, and jumpFace compares it with the
     * retry limit.
     */
    private int errorFace = 0;
    private ExamSaveAvatarDialog mSaveAvatarDialog;
    private FaceTipDialog faceTipDialog;
    private View mUploadWaiting;

    /**
     * Lets onResume skip reloadSelf on the first resume, while the page from onCreate is still
     * loading.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mContext = this;
        mWebView = (CustomWebView) findViewById(R.id.customWebView);

        mLlTitleBar = findViewById(R.id.ll_titleBar);
        mCtContent = findViewById(R.id.ct_content);
        mPbLinear = findViewById(R.id.pb_linear);
        mUploadWaiting = findViewById(R.id.uploadWaiting);

        mIvBack = findViewById(R.id.iv_custom_back);
        mIvBack.setOnClickListener(this);
        mLinearCameraSurfaceView = findViewById(R.id.linear_camera_surfaceview);
        // The camera preview container stays hidden until takePhoto fills it.
        mLinearCameraSurfaceView.setVisibility(View.GONE);
        Intent intent = getIntent();
        if (intent != null){
            String url = intent.getStringExtra(KEY_URL);
            mObjectId = intent.getLongExtra(OBJECT_ID, 0L);
            HiLog.d(TAG, "url:" + url);
            mWebView.loadUrl(url);
            // The custom back icon is hidden for URLs containing the app's base web address and
            // shown for any other page.
            mIvBack.setVisibility(url.contains(Const.HiClassURL.mWebBasicUrl) ? View.GONE : View.VISIBLE);
        }
        // Must run after mWebView is found, because it attaches the bridge and page listeners to
        // that view.
        initViewListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("appSwitchedToBackground");
        // The broadcast's int extra is forwarded to the page through mHandler; onDestroy
        // unregisters the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

        mEtText = findViewById(R.id.et_input);
        mBtSearch = findViewById(R.id.bt_search);
        mBtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whatever text the field holds is loaded as a URL in the same web view.
                String inputURL = mEtText.getText().toString();
                mWebView.loadUrl(inputURL);
            }
        });

        // Recorded PCM chunks reach handleAudioBytes through this listener.
        mAudioRecordUtil.setListener(this);
    }

    /**
     * Shows the native title bar with the given title; isBack decides whether its back button is
     * visible.
     */
    public void showTitleBar(String titleName, boolean isBack){
        if (mLlTitleBar != null){
            mLlTitleBar.setVisibility(View.VISIBLE);
        }
        if (mCtContent != null){
            mCtContent.setTitle(titleName);
            mCtContent.showBackBtn(isBack);
        }
    }

    /**
     * Looks the view up again when the field is null; callers in this class still null-check the
     * result.
     */
    public CustomWebView getWebView() {
        if (mWebView == null){
            mWebView =  findViewById(R.id.customWebView);
        }
        return mWebView;
    }

    /**
     * Empty hook that onPageStarted calls at each page start.
     */
    public void pageLoadFinished(){
    }

    /**
     * Connects the bridge and page events to this activity: page calls go to mWeb2NativeListener
     * and the implemented listener methods, load progress drives mPbLinear, and a long press on an
     * image offers to save it.
     */
    private void initViewListener(){
        mWebView.getJavascriptFunction().setWeb2NativeListener(mWeb2NativeListener);
        mWebView.setOnWebChangeListener(new CustomWebView.OnWebChangeListener() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                // The same key FUNC_WEB_VIEW_LOADING is used for setStartTime and report, so the
                // two calls pair up as one page-load measurement.
                PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_WEB_VIEW_LOADING);
                // The bar is shown at every start and hidden on finish or on error, so a failed
                // load does not leave it on screen.
                mPbLinear.setVisibility(View.VISIBLE);
                pageLoadFinished();
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                PagePerformanceReporter.getInstance().report(WebViewActivity.this, PageFunctionType.FUNC_WEB_VIEW_LOADING);
                mPbLinear.setVisibility(View.GONE);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                mPbLinear.setProgress(newProgress);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                mPbLinear.setVisibility(View.GONE);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                // Returning null lets the web view fetch every request itself.
                return null;
            }
        });
        mWebView.getJavascriptFunction().setPermissionRequestListener(this);
        mWebView.getJavascriptFunction().setRecordAudioListener(this);

        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // getExtra holds the image's URL or data string, which saveBase64ImageToFile later
                // tells apart.
                WebView.HitTestResult hitTestResult = mWebView.getHitTestResult();
                if (hitTestResult == null) {
                    return false;
                }
                int type = hitTestResult.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    showSaveImageDialog(WebViewActivity.this, hitTestResult.getExtra());
                    // Consuming the long press only for image hits leaves other long presses to
                    // the web view's default handling.
                    return true;
                }
                return false;
            }
        });
    }
    /**
     * Tears down in an order that keeps callbacks away from dead objects: the receiver goes first
     * because onReceive posts through mHandler. mHandler is then emptied and nulled, which upload
     * callbacks check before posting.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        FaceRecognitionUtil.getInstance().release();
        if (mWebView != null){
            ViewParent parent = mWebView.getParent();
            // Teardown runs while the view has a parent: it is detached first, then loading is
            // stopped, history and cache cleared, and the view destroyed.
            if (parent != null ) {
                ((ViewGroup)parent).removeView(mWebView);
                mWebView.stopLoading();
                mWebView.clearHistory();
                mWebView.clearCache(true);
                mWebView.removeAllViews();
                mWebView.destroy();
                mWebView = null;
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsWebViewVisible = true;
        Log.d(TAG, "onResume: Webview is resume and isFirstLoad="+isFirstLoad);
        // Each resume after the first asks the page to refresh itself through reloadSelf.
        if(!isFirstLoad)
            reloadSelf();
        isFirstLoad = false;
        // Restarts the face-check schedule when checking was requested but the schedule was
        // stopped, as after jumpFace hands off to FaceRecognitionActivity.
        if (!isCanAi) {
            if (isCanAiFace) {
                isCanAi = true;
                initData();
            }
        }
    }

    /**
     * Sets the check interval from FaceStrategyMsgUtil and schedules HANDLER_FACE_AI_WHAT on
     * mHandler; the handler re-arms the schedule after each tick.
     */
    private void initData() {
        Log.i(TAG, "initData ::");
        FaceRecognitionUtil.getInstance().initIntervalFaceRecognition(FaceStrategyMsgUtil.getInInterval());
        FaceRecognitionUtil.getInstance().intervalFaceRecognition(mHandler, HANDLER_FACE_AI_WHAT);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsWebViewVisible = false;
    }

    /**
     * Four request codes are handled. 101 and 100 answer the web view's file-chooser callbacks,
     * with a URI array and a single URI. 107 is the Matisse gallery from uploadImg, and 103 is the
     * camera capture from uploadImg.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "onActivityResult: requestCode="+requestCode+"resultCode="+resultCode);

        if (requestCode == 101){
            ValueCallback<Uri[]> uploadMessage = mWebView.getmUploadMessage();
            if (uploadMessage == null) {
                return;
            }
            if(data == null) {
                // Answering null and clearing the stored callback keeps the page from waiting on a
                // chooser that returned nothing.
                uploadMessage.onReceiveValue(null);
                mWebView.setmUploadMessage(null);
                return;
            }
            // On API 21 and above, the callback gets a one-element array when RESULT_OK carries a
            // URI, else null; below 21 it is only cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri result = null;
                if (data != null && resultCode == RESULT_OK) {
                    result = data.getData();
                }
                uploadMessage.onReceiveValue(result == null ? null : new Uri[]{result});
            }
            mWebView.setmUploadMessage(null);
        }else if (requestCode == 100){
            ValueCallback<Uri> uploadMessage = mWebView.getUploadMessage();
            Log.d(TAG, "onActivityResult: REQUEST_CODE_SELECTFILE: "+uploadMessage);
            if (uploadMessage == null) {
                return;
            }
            Uri result = null;
            if (data != null && resultCode == RESULT_OK) {
                result = data.getData();
            }
            uploadMessage.onReceiveValue(result);
            mWebView.setUploadMessage(null);
        }else if(requestCode == 107){
            if (resultCode == RESULT_OK) {
                Log.d("OnActivityResult", String.valueOf(Matisse.obtainOriginalState(data)));
                // The waiting overlay goes up before the paths are read, and a null path list
                // takes it down again.
                mUploadWaiting.setVisibility(View.VISIBLE);
                List<String> paths = Matisse.obtainPathResult(data);
                if (paths != null)
                    uploadImgProcess(paths);
                else
                    mUploadWaiting.setVisibility(View.GONE);
            }else {
                // Cancelling the picker still answers the page, with an empty string, through
                // HANDLER_UPLOAD_IMAGE_WHAT.
                uploadImgProcessCancel();
            }
        }else if(requestCode == 103){
            if (resultCode == RESULT_OK) {
                // The path of the file that the MediaStoreCompat created in uploadImg; it becomes
                // a one-element upload list.
                String filePath = mMediaStoreCompat.getCurrentPhotoPath();
                List<String> paths = new ArrayList<String>();
                paths.add(filePath);
                uploadImgProcess(paths);
            }else {
                uploadImgProcessCancel();
            }
        }
    }

    /**
     * Routed through mHandler so the page's callback is called with '' on the main thread.
     */
    private void uploadImgProcessCancel() {
        mHandler.sendEmptyMessage(HANDLER_UPLOAD_IMAGE_WHAT);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("appSwitchedToBackground".equals(intent.getAction())) {
                // A missing extra yields -1, which handleBackgroundMessage maps to no call.
                sendBackgroundMessageToWeb(intent.getIntExtra("appSwitchedToBackground", -1));
            }
        }
    };

    /**
     * Boxes the code into Message.obj for mHandler, which unboxes it and calls
     * handleBackgroundMessage. This lets callers on any thread reach the web view on the main
     * looper.
     */
    private void sendBackgroundMessageToWeb(int background) {
        Message message = new Message();
        message.what = HANDLER_BACK_MESSAGE_WEB_WHAT;
        message.obj = background;
        mHandler.sendMessage(message);
    }

    /**
     * Maps int codes to page calls. 0 gives switchApp() then webViewPageShow(0); 1 gives
     * webViewPageShow(1); 2 gives webViewPageShow(0); 3 and 5 give enterExam(1) and enterExam(3);
     * 4 gives endExam(); 6 gives returnExam(); 7 gives showFaceAI(1); 8 and 9 give
     * takePhotograph(1) and takePhotograph(0). Any other value does nothing. In this file, 8 is
     * sent when a frame is taken, 9 when its upload ends, and 2 when retries run out.
     */
    private void handleBackgroundMessage(int objectValue) {
        if (mWebView == null) {
            Log.e(TAG, "handleBackgroundMessage: WebView is null");
            return;
        }
        String loadH5;
        if (objectValue == 0) {
            loadH5 = "javascript:jsApi4Native.switchApp()";
            HiLog.d("loadH5:" + loadH5);
            mWebView.loadUrl(loadH5);

            loadH5 = "javascript:jsApi4Native.webViewPageShow(0)";
            HiLog.d("loadH5:" + loadH5);
            mWebView.loadUrl(loadH5);
        } else if (objectValue == 1) {
            loadH5 = "javascript:jsApi4Native.webViewPageShow(1)";
            HiLog.d("loadH5:" + loadH5);
            mWebView.loadUrl(loadH5);
        } else if (objectValue == 2) {
            loadH5 = "javascript:jsApi4Native.webViewPageShow(0)";
            HiLog.d("loadH5:" + loadH5);
            mWebView.loadUrl(loadH5);
        } else if (objectValue == 3) {
            loadH5 = "javascript:jsApi4Native.enterExam(1)";
            HiLog.d("loadH5:" + loadH5);
            mWebView.loadUrl(loadH5);
        } else if (objectValue == 5) {
            loadH5 = "javascript:jsApi4Native.enterExam(3)";
            HiLog.d("loadH5:" + loadH5);
            mWebView.loadUrl(loadH5);
        } else if (objectValue == 4) {
            loadH5 = "javascript:jsApi4Native.endExam()";
            HiLog.d("loadH5:" + loadH5);
            mWebView.loadUrl(loadH5);
        } else if (objectValue == 6) {
            loadH5 = "javascript:jsApi4Native.returnExam()";
            HiLog.d("loadH5:" + loadH5);
            mWebView.loadUrl(loadH5);
        } else if (objectValue == 7) {
            loadH5 = "javascript:jsApi4Native.showFaceAI(1)";
            HiLog.d("loadH5:" + loadH5);
            mWebView.loadUrl(loadH5);
        } else if (objectValue == 8) {
            loadH5 = "javascript:jsApi4Native.takePhotograph(1)";
            HiLog.d("loadH5:" + loadH5);
            mWebView.loadUrl(loadH5);
        } else if (objectValue == 9) {
            loadH5 = "javascript:jsApi4Native.takePhotograph(0)";
            HiLog.d("loadH5:" + loadH5);
            mWebView.loadUrl(loadH5);
        }
    }

    /**
     * Uploads the files and reports to the page function in mUploadImgFuncName. Both callbacks
     * post to mHandler and check mHandler and mWebView first, so results arriving after onDestroy
     * are dropped. The result text is spliced in unquoted, so it must already be a valid
     * JavaScript expression.
     */
    private void uploadImgProcess(List<String> paths) {
        mUploadWaiting.setVisibility(View.VISIBLE);
        Log.d(TAG, "uploadImgProcess: paths.size="+paths.size());
        UploadFileUtil.getInstance().uploadFiles(WebViewActivity.this,
                paths, mImgSize, mUploadCategory, new UploadFileUtil.CallBack() {
                    @Override
                    public void sucess(String result) {
                        Log.d(TAG, "sucess: result="+result);
                        if (mHandler == null) return;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mWebView == null) return;
                                mUploadWaiting.setVisibility(View.GONE);
                                String loadH5 = "javascript:jsApi4Native." + mUploadImgFuncName +
                                        "(" + result + ")";
                                HiLog.d("loadH5:" + loadH5);
                                mWebView.loadUrl(loadH5);
                            }
                        });
                    }

                    @Override
                    public void fail(String result, int sucessCount, int errorCount, int largeCount) {
                        Log.d(TAG, "String: result="+result+" sucessCount="+sucessCount+" errorCount="+errorCount+" largeCount="+largeCount);
                        if (mHandler == null) return;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mWebView == null) return;
                                mUploadWaiting.setVisibility(View.GONE);
                                String tips = mContext.getString(R.string.upload_fail);
                                // Partial success still passes the result to the page, and the
                                // toast gives both counts: with 2 uploaded and 1 failed,
                                // uploading_failed is formatted with (2, 1). With no success but
                                // oversized files, the toast names largeCount; otherwise it shows
                                // the generic failure text.
                                if (sucessCount > 0){
                                    String loadH5 = "javascript:jsApi4Native." + mUploadImgFuncName +
                                            "(" + result + ")";
                                    HiLog.d("loadH5:" + loadH5);
                                    mWebView.loadUrl(loadH5);
                                    tips = mContext.getString(R.string.uploading_failed, sucessCount,errorCount);
                                }else if (largeCount > 0){
                                    tips = getResources().getString(R.string.upload_fail_max_size_count, largeCount);
                                }
                                ToastUtils.showShortToastSafe(tips);
                            }
                        });

                    }
                });
    }

    /**
     * Explains which access is needed; confirming opens the app's permission settings through
     * AndPermission, and cancelling does nothing.
     */
    private void showPopupWindows(String accessTip) {
        PopupWindows.getInstance().showRequestPermission((ViewGroup) getWindow().getDecorView(), getResources().getString(R.string.permissions_application), getResources().getString(R.string.permission_tip, accessTip, getString(R.string.myanswer)),
                getResources().getString(R.string.cancel), getResources().getString(R.string.go_setting), new PopupWindows.ConfirmCancelCallback() {
                    @Override
                    public void confirm() {
                        AndPermission.with(WebViewActivity.this)
                                .runtime()
                                .setting()
                                .start();
                    }

                    @Override
                    public void cancel() {

                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // When the page has set mSysBackState to 1 and named a callback, Back is consumed and
            // that page function is called instead. Otherwise default handling goes on to
            // onBackPressed.
            if (mWebView.getJavascriptFunction().mSysBackState == 1 && !TextUtils.isEmpty(mWebView.getJavascriptFunction().mSysBackCallback)){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("javascript:jsApi4Native.");
                        stringBuilder.append(mWebView.getJavascriptFunction().mSysBackCallback);
                        stringBuilder.append("()");
                        HiLog.d(TAG, "onKeyDown: stringBuilder+="+stringBuilder);
                        if (getWebView() != null) {
                            mWebView.loadUrl(stringBuilder.toString());
                        } else {
                            Log.d(TAG, "run: Webview is null");
                        }
                    }
                });
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the upload overlay is visible, so the upload result still has a
        // page to return to.
        if(mUploadWaiting != null && mUploadWaiting.getVisibility() == View.VISIBLE){
            return;
        }
        if (mWebView == null){
            super.onBackPressed();
            return;
        }
        // Steps back through web history first and leaves the activity only when there is none.
        if (mWebView.canGoBack()) {
            HiLog.d(TAG, "handleBackPress canGoBack ");
            mWebView.goBack(); //webview返回上一页
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Asks for coarse location on API 23 and above, and only when it is not yet granted, with
     * LOCATION_REQUEST_CODE.
     */
    @Override
    public void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(WebViewActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id){
            // The custom back icon finishes at once, without walking the web history as the system
            // Back does.
            case R.id.iv_custom_back:
                finish();
                break;
        }
    }

    @Override
    public void startRecordAudio() {
        getRecordPermissions();
    }

    @Override
    public void stopRecordAudio() {
        // Once the recorder stops, handleAudioBytes reports isEnd as 1 for any chunk still
        // arriving.
        mAudioRecordUtil.stopRecord();
    }


    private Button    mBtSearch;
    private EditText  mEtText;

    @Override
    public void openRecordAudioDialog(String funcName, int category, int currentAudioCount, int audioMax, int audioSizeMax) {
        Log.d(TAG, "openRecordAudioDialog: category="+category+" currentAudioCount="+currentAudioCount);
        mUploadImgFuncName = funcName;
        mUploadCategory = category;
        mAddAudioNumber = currentAudioCount;
         if (currentAudioCount >= audioMax){
            Toast.makeText(this,getResources().getString(R.string.audio_pass_max, audioMax),Toast.LENGTH_SHORT).show();
            return ;
        }else{
             if(!checkPermission(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})){
                 requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 105, grantResults -> {
                     if (Utils.isGranted(grantResults))
                         openRecordAudioDialog(funcName, category, currentAudioCount, audioMax, audioSizeMax);
                     else
                         ToastUtils.showShortToast(R.string.record_audio_failed);
                 });
             }else
                 RecordDialog.showRecordDialog(this, audioSizeMax, audioPath -> {
                     // Counts the clip before checking, and undoes the count when over the limit.
                     // With audioMax 3 and currentAudioCount 2, the first clip makes 3 and is
                     // uploaded; the next makes 4, is set back to 3, and only the toast appears.
                     mAddAudioNumber++;
                     if (mAddAudioNumber > audioMax) {
                         mAddAudioNumber--;
                         Toast.makeText(this, getResources().getString(R.string.audio_pass_max, audioMax), Toast.LENGTH_SHORT).show();
                         return;
                     }
                     AttachModel.Attachments attachment = new AttachModel.Attachments();
                     attachment.setType(ATTACH_TYPE_AUDIO);
                     attachment.setUrl(audioPath);
                     List<String> paths = new ArrayList<String>();
                     paths.add(audioPath);
                     uploadImgProcess(paths);
                 });
        }
    }

    /**
     * Each call starts a new thread that records into "audio.pcm"; chunks come back through
     * handleAudioBytes.
     */
    private void recordAudio(){
        final Thread recordIn = new Thread(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                mAudioRecordUtil.startRecord("audio.pcm");
            }
        });
        recordIn.start();
    }

    private void getRecordPermissions() {
        Log.d(TAG, "requestLocationPermission: mweb="+mWebView);
        // The check and request run inside runOnUiThread, so they reach the main thread whichever
        // thread the bridge call came from.
        runOnUiThread(()->{
           if(!checkPermission(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})){
               requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 105, grantResults -> {
                   if (Utils.isGranted(grantResults))
                   recordAudio();
                   else
                       ToastUtils.showShortToast(R.string.record_audio_failed);
               });
           }else
               recordAudio();
        });
    }

    @Override
    public void handleAudioBytes(byte[] data, int index, int isEnd) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String JsonRequest;
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("dataIndex", String.valueOf(index));
                requestMap.put("data", Base64.encodeToString(data, Base64.DEFAULT));
                requestMap.put("length", String.valueOf(data.length));
                requestMap.put("isEnd", String.valueOf(mAudioRecordUtil.isRecording() ? isEnd : 1));
                Gson gson = new Gson();
                JsonRequest = gson.toJson(requestMap);
                String loadH5 = "javascript:window." +
                        AUDIO_RECORD_CALL_BACK +
                        "(" + JsonRequest + ")";
                if (getWebView() != null) {
                    getWebView().loadUrl(loadH5);
                } else {
                    Log.d(TAG, "run: Webview is null");
                }
            }
        });
    }

    /**
     * Confirming passes the long-pressed image's URL or data string to saveImage; the cancel
     * button has no listener and only dismisses.
     */
    private void showSaveImageDialog(Context context, final String imageUrl){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Log.d(TAG,"showSaveImageDialog: imageUrl = " + imageUrl);
        builder.setTitle(getResources().getString(R.string.save_image_title))
                .setMessage(getResources().getString(R.string.save_image_message))
                .setPositiveButton(getResources().getString(R.string.save),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveImage(imageUrl);
                        }
                    })
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .show();
    }

    /**
     * Written from the background save task with each string passed to a save.
     */
    private String lastDownloadedImageUrl = "";
    /**
     * Needs storage access; when it is missing, it requests it with code 108 and calls itself
     * again once granted.
     */
    private void saveImage(final String url){
        if(!checkPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})){
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 108, grantResults -> {
                if (Utils.isGranted(grantResults))
                    saveImage(url);
                else
                    ToastUtils.showShortToastSafe(R.string.permission_camra_storage);
            });
            return;
        }
        saveBase64ImageToFile(url);
    }

    /**
     * Saves into the public Pictures folder on a background task, and returns at once on an empty
     * string. An http or https URL is downloaded and written as-is under its last path segment:
     * ".../a/pic.png" becomes "pic.png", and any query string stays in the name. Any other string
     * is treated as a data string, decoded and re-encoded as JPEG under a millisecond timestamp
     * name. A file with the same name is overwritten.
     */
    private void saveBase64ImageToFile(final String base64Str) {
        if (TextUtils.isEmpty(base64Str)) return;
        TaskService.getInstance().doBackTask( () ->{
            String picName;
            boolean isHttp = base64Str.matches("https?:\\/\\/.+");
            if (isHttp) {
                String[] split = base64Str.split("/");
                picName = split[split.length - 1];
            } else {
                picName = System.currentTimeMillis() + ".jpg";
            }
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), picName);
            try (FileOutputStream fos = new FileOutputStream(file)){
                lastDownloadedImageUrl = base64Str;
                if (isHttp) {
                    byte[] result = HttpHandler.okHttpGetBytes(base64Str,  new ArrayMap<>());
                    fos.write(result);
                } else {
                    // Decoding starts after the first comma, which skips a "data:...;base64,"
                    // prefix; with no comma, indexOf gives -1, the start is 0, and the whole
                    // string is decoded.
                    byte[] decodedBytes = Base64.decode(base64Str.substring(base64Str.indexOf(",") + 1), 0);
                    Log.i(TAG, "saveBase64ImageToFile, data:" + base64Str.length() + ", bytes:" + decodedBytes.length);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
                fos.flush();
                // The data is synced to disk before the media scanner is told about the file, so
                // the gallery indexes complete bytes.
                fos.getFD().sync();
                MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
                ToastUtils.showShortToastSafe(R.string.save_image_success);
            }catch (Exception e) {
                ToastUtils.showShortToastSafe(R.string.save_image_failed);
                Log.e(TAG, "saveBase64ImageToFile, error = " + e.getMessage());
            }
        });
    }


    /**
     * 下面为监考摄像头启动拍照功能
     */
    private static final int GIF_MIN_WIDTH = 20;
    /**
     * Lets one preview frame through per face tick: the handler sets it, takePhoto clears it when
     * a frame is taken, and it is set again while more shots are still needed.
     */
    private boolean canTake;


    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_FACE_AI_WHAT) {
                Log.i(TAG, "takePhoto  :: AI监考中==");
                // While checking is requested, each tick arms a capture, rebuilds the preview,
                // drops pending ticks and schedules the next one. Ticks therefore continue until
                // closeInspect removes every message.
                if (WebViewActivity.this.isCanAiFace) {
                    canTake = true;
                    takePhoto();
                    removeMessages(HANDLER_FACE_AI_WHAT);
                    FaceRecognitionUtil.getInstance().initIntervalFaceRecognition(FaceStrategyMsgUtil.getInInterval());
                    FaceRecognitionUtil.getInstance().intervalFaceRecognition(mHandler, HANDLER_FACE_AI_WHAT);
                }
            }else if (msg.what == HANDLER_UPLOAD_IMAGE_WHAT){
                mUploadWaiting.setVisibility(View.GONE);
                // An upload that ended without files is reported to the page as a call with an
                // empty string.
                String loadH5 = "javascript:jsApi4Native." + mUploadImgFuncName +
                        "('')";
                HiLog.d("loadH5:" + loadH5);
                mWebView.loadUrl(loadH5);
            }else if (msg.what == HANDLER_BACK_MESSAGE_WEB_WHAT) {
                if (msg.obj != null) {
                    // obj holds the Integer that sendBackgroundMessageToWeb boxed.
                    int backgroundType = (int)msg.obj;
                    handleBackgroundMessage(backgroundType);
                }
            }
        }
    };

    /**
     * Native side of page requests: media upload, the visibility query, face recognition start and
     * stop, plus two no-op hooks.
     */
    private JavascriptFunction.Web2NativeListener mWeb2NativeListener = new JavascriptFunction.Web2NativeListener() {
        @Override
        public void uploadImg(String javaScriptFunction, int uploadCategory, int imgCurrentCount, int imgLimitCount, int type, long maxImgSize, int fileType){
            Log.d(TAG, "uploadImg: funcName="+javaScriptFunction+" category="+uploadCategory+" mediaType="+fileType+" type="+type);
            mUploadImgFuncName = javaScriptFunction;
            mUploadCategory = uploadCategory;
            mImgSize = maxImgSize;
            String mediaType = fileType == 0 ? "photo" : "video";
            if(type == 1) {
                mMediaStoreCompat = new MediaStoreCompat(WebViewActivity.this);
                mMediaStoreCompat.setCaptureStrategy(new CaptureStrategy(true, getPackageName() + ".fileProvider", mediaType));
                try {
                    if(fileType == 0)
                        mMediaStoreCompat.dispatchCaptureIntent(WebViewActivity.this, 103);
                    else
                        mMediaStoreCompat.dispatchVideoIntent(WebViewActivity.this, 103);
                }catch (Throwable error){
                    Log.e(TAG, "MediaStoreCompat error:", error);
                    uploadImgProcessCancel();
                }
            }else {
                Set<MimeType> format = fileType == 0 ? MimeType.ofImage() : MimeType.ofVideo();
                Matisse.from(WebViewActivity.this)
                        .choose(format)
                        .theme(R.style.Matisse_Dracula_HiClass)
                        .countable(false)
                        .addFilter(new GifSizeFilter(GIF_MIN_WIDTH, GIF_MIN_WIDTH, 5 * 1024 * 1024))
                        .maxSelectable(imgLimitCount)
                        .originalEnable(true)
                        .maxOriginalSize(10)
                        .spanCount(4)
                        .showSingleMediaType(true)
                        .imageEngine(new PicassoEngine())
                        .originalSelect(imgCurrentCount)
                        .forResult(107);
            }

        }

        @Override
        public boolean isWebViewVisible(){
            return mIsWebViewVisible;
        }

        @Override
        public void reportLearningRecord(String play, String courseId) {
        }

        @Override
        public void startFaceRecognition(int type, int screen, int saveAvatar) {
            // Runs on the main thread because it shows dialogs or starts activities. The
            // save-avatar dialog comes first only when saveAvatar is 1, type is not 3, and the
            // cached state for mObjectId is not 1.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean isShowSaveAvatarDialogFlag = false;
                    if(saveAvatar == 1 && type != 3 ){
                        int cacheImageState = DiskLRUCacheUtil.getCacheExamSaveImage(mContext, String.valueOf(mObjectId));
                        isShowSaveAvatarDialogFlag = cacheImageState != 1;
                    }
                    if(isShowSaveAvatarDialogFlag){
                        showSaveAvatarDialog();
                    }else {
                        goToFaceRecognition();
                    }
                }

                private void showSaveAvatarDialog() {
                    if(mSaveAvatarDialog == null){
                        mSaveAvatarDialog = new ExamSaveAvatarDialog(WebViewActivity.this, new ExamSaveAvatarDialog.CallBackListener() {
                            @Override
                            public void callBackResult(boolean btnClick) {
                                // Confirming records state 1 for this object id, so later requests
                                // for it skip the dialog; dismissing without confirming starts
                                // nothing.
                                if(btnClick){
                                    goToFaceRecognition();
                                    DiskLRUCacheUtil.setCacheExamSaveImage(mContext, String.valueOf(mObjectId), String.valueOf(1));
                                }
                            }
                        });
                    }
                    if(!mSaveAvatarDialog.isShowing()){
                        mSaveAvatarDialog.show();
                    }
                }

                private void goToFaceRecognition() {
                    mPermissionScreen = screen;
                    // type 2 runs the periodic in-exam check inside this activity. Other types
                    // open FaceRecognitionActivity with "beforeExam" when a face id is stored, and
                    // otherwise show the tip dialog.
                    if (type == 2) {
                        Log.i(TAG, "startFaceRecognition :: AI监考中==");
                        isCanAi = true;
                        isCanAiFace = true;
                        initData();
                    } else {
                        if (!TextUtils.isEmpty(SPUtil.getInstance().getFaceid())) {
                            FaceRecognitionActivity.startFaceRecognitionActivity(WebViewActivity.this, type, mObjectId, screen, "beforeExam");
                        } else {
                            if(faceTipDialog == null){
                                faceTipDialog = new FaceTipDialog(WebViewActivity.this);
                            }
                            if (faceTipDialog != null && !faceTipDialog.isShowing()){
                                faceTipDialog.show();
                            }
                        }
                    }
                }

            });
        }

        @Override
        public void closeInspect() {
            // Clears all three flags and removes every pending message on mHandler, queued page
            // calls as well as face ticks. It then clears face data, closes the camera and
            // finishes FaceRecognitionActivity. Exceptions are only printed.
            try {
                Log.i(TAG, "closeInspect ::");
                isCanAi = false;
                isCanAiFace = false;
                canTake = false;
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
                FaceRecognitionUtil.getInstance().clearData();
                CameraUtils.closeCamera(WebViewActivity.this);
                AppExitManager.getInstance().finishActivity(FaceRecognitionActivity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void downloadX5Core() {}
    };


    /**
     * Each call puts a fresh preview view in place of the previous one. A frame is taken only
     * while canTake is set: the page is told (code 8), and the frame is compressed into
     * FaceRecognitionUtil's growing map. When the map holds getInShotNum entries, they are
     * uploaded with "inExam"; otherwise canTake is set again. With a shot count of 3, frames one
     * and two re-arm and frame three uploads.
     */
    private void takePhoto() {
        mCameraSurfaceView = new CameraSurfaceView(this);
        mLinearCameraSurfaceView.setVisibility(View.VISIBLE);
        mLinearCameraSurfaceView.removeAllViews();
        mLinearCameraSurfaceView.addView(mCameraSurfaceView);
        mCameraSurfaceView.setOnPreview(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, final Camera camera) {
                Log.i(TAG, "takePhoto  :: data==");
                if (canTake) {
                    sendBackgroundMessageToWeb(8);
                    canTake = false;

                    Camera.Size size = camera.getParameters().getPreviewSize();
                    final HashMap<String, String> mapParam = FaceRecognitionUtil.getInstance().writeCompressImage(data, size);
                    if (mapParam.size() == FaceStrategyMsgUtil.getInShotNum()) {
                        canTake = false;
                        RequestUtil.getInstance().uploadFaceProcess(WebViewActivity.this, "inExam", FaceRecognitionUtil.getInstance().getFaceImageTxt(), String.valueOf(mObjectId), mapParam, new RequestUtil.RequestCallback<String>() {
                            @Override
                            public void success(String result) {
                                sendBackgroundMessageToWeb(9);
                                Log.i(TAG, "===callback success====");
                                FaceRecognitionUtil.getInstance().clearData();
                                // Only a result of exactly "1" counts as a pass and resets
                                // errorFace; any other result adds a failure, as does a request
                                // failure.
                                if ("1".equals(result)) {
                                    Log.i(TAG, "考试中 --识别成功");
                                    errorFace = 0;
                                }
                                else {
                                    errorFace++;
                                }
                                jumpFace();

                            }

                            @Override
                            public void fail(int code, String msg) {
                                sendBackgroundMessageToWeb(9);
                                errorFace++;
                                Log.i(TAG, "===fail====");
                                FaceRecognitionUtil.getInstance().clearData();
                                jumpFace();
                            }
                        });
                    } else {
                        canTake = true;
                        jumpFace();
                    }

                }
            }
        });
    }

    /**
     * Once errorFace reaches the retry limit, for example the third failure in a row with a limit
     * of 3, it resets the count and clears face data. It also removes the preview, closes the
     * camera, sends code 2 to the page, clears isCanAi and opens FaceRecognitionActivity with type
     * 1 and "inExam". isCanAiFace stays set, so onResume restarts the schedule.
     */
    private void jumpFace() {
        if (errorFace >= FaceStrategyMsgUtil.getInRetryNum()) {
            errorFace = 0;
            FaceRecognitionUtil.getInstance().clearData();
            mLinearCameraSurfaceView.removeAllViews();
            CameraUtils.closeCamera(this);
            sendBackgroundMessageToWeb(2);
            isCanAi = false;
            FaceRecognitionActivity.startFaceRecognitionActivity(WebViewActivity.this, 1, mObjectId, mPermissionScreen, "inExam");
        }
    }

    /**
     * Asks the page to refresh itself via jsApi4Native.reloadSelf, and does nothing without a web
     * view or URL. On SPECIAL_AREA_DETAIL pages it passes a JSON object with type "specialArea"
     * and the URL's "id" query value as objectId: id=42 gives objectId "42", and a missing id
     * leaves the key out.
     */
    private void reloadSelf(){
        if(mWebView == null)
            return;
        if(TextUtils.isEmpty(mWebView.getUrl()))
            return;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("javascript:jsApi4Native.");
        stringBuilder.append(RELOAD_SELF);
        if(mWebView.getUrl().contains(H5AddressConstant.SPECIAL_AREA_DETAIL)) {
            String type = "specialArea";
            String id = Uri.parse(mWebView.getUrl()).getQueryParameter("id");
            Map<String, String> params = new HashMap<>();
            params.put("type", type);
            if(id != null){
                params.put("objectId",id);
            }
            Gson gson = new Gson();
            String json = gson.toJson(params);
            stringBuilder.append("("+json+")");
        }else {
            stringBuilder.append("()");
        }
        String loadH5 = stringBuilder.toString();
        HiLog.d("loadH5:" + loadH5);
        mWebView.loadUrl(loadH5);
    }
}
