package com.zalmevik.hiclass.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.util.AppExitManager;
import com.zalmevik.hiclass.util.DiskLRUCacheUtil;
import com.zalmevik.hiclass.util.FaceRecognitionUtil;
import com.zalmevik.hiclass.util.GifSizeFilter;
import com.zalmevik.hiclass.util.JavascriptFunction;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.UploadFileUtil;
import com.zalmevik.hiclass.util.camera.face.CameraSurfaceView;
import com.zalmevik.hiclass.util.camera.face.CameraUtils;
import com.zalmevik.hiclass.utils.FaceStrategyMsgUtil;
import com.zalmevik.hiclass.view.CustomWebView;
import com.zalmevik.hiclass.view.ExamSaveAvatarDialog;
import com.zalmevik.hiclass.view.FaceTipDialog;
import com.zalmevik.hitv.logging.HiLog;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.utils.MediaStoreCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 考试H5页面
 */
public class ExamWebViewActivity extends BaseCompatActivity {

    private static final String TAG = "WebViewActivity";
    public static final String KEY_URL = "KEY_URL";
    public static final String OBJECTID = "OBJECTID";

    private CustomWebView mWebView;
    private ProgressBar mPbLinear;
    private View mUploadWaiting;

    private MediaStoreCompat mMediaStoreCompat;

    private long mObjectId;

    private int mUploadCategory;
    private String mUploadImgFuncName;
    private boolean mIsWebViewVisible = false;

    private long mImgSize = 5 * 1024 * 1024;

    private RelativeLayout mLinearCameraSurfaceView;
    private CameraSurfaceView mCameraSurfaceView;

    private Context mContext;

    private static final int HANDLER_FACE_AI = 20001;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private static final int HANDLER_FACE_AI_WHAT = 5001;
    private Handler mHandlerFace = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_FACE_AI_WHAT) {
                Log.i(TAG, "takePhoto  :: AI监考中==");
                if (isCanAiFace) {
                    canTake = true;
                    takePhoto();
                    removeMessages(HANDLER_FACE_AI_WHAT);
                    FaceRecognitionUtil.getInstance()
                            .initIntervalFaceRecognition(FaceStrategyMsgUtil.getInInterval());
                    FaceRecognitionUtil.getInstance()
                            .intervalFaceRecognition(mHandlerFace, HANDLER_FACE_AI_WHAT);
                }
            }
        }
    };
    private boolean isCanAi = false;

    private boolean isCanAiFace = false;

    private ExamSaveAvatarDialog mSaveAvatarDialog;
    private int mPermissionScreen;
    private boolean isSaveImage = false;
    public static final String ENTER_EXAM = "enterExam";
    private FaceTipDialog faceTipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_exam);
        mContext = this;
        mWebView = (CustomWebView) findViewById(R.id.customWebView);
        mPbLinear = (ProgressBar) findViewById(R.id.pb_linear);
        mUploadWaiting = findViewById(R.id.uploadWaiting);

        mLinearCameraSurfaceView = (RelativeLayout) findViewById(R.id.linear_camera_surfaceview);
        mLinearCameraSurfaceView.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra(KEY_URL);
            mObjectId = intent.getLongExtra(OBJECTID, 0L);
            HiLog.d(TAG, "url:" + url);
            mWebView.loadUrl(url);
        }

        initViewListener();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("appSwitchedToBackground");
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
    }

    private void initViewListener() {
        mWebView.getJavascriptFunction().setWeb2NativeListener(mWeb2NativeListener);

        mWebView.setOnWebChangeListener(new CustomWebView.OnWebChangeListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_WEB_VIEW_LOADING);
                mPbLinear.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                PagePerformanceReporter.getInstance().report(ExamWebViewActivity.this, PageFunctionType.FUNC_WEB_VIEW_LOADING);
                mPbLinear.setVisibility(View.GONE);
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                mPbLinear.setProgress(progress);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mPbLinear.setVisibility(View.GONE);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String s) {
                return null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mHandlerFace != null) {
            mHandlerFace.removeCallbacksAndMessages(null);
        }
        FaceRecognitionUtil.getInstance().release();

        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);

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
        Log.i(TAG, "onResume");
        if (!isCanAi && isCanAiFace) {
            isCanAi = true;
            initData();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        mIsWebViewVisible = false;
        if (isCanAi) {
            isCanAi = false;
            mLinearCameraSurfaceView.removeAllViews();
            CameraUtils.closeCamera(this);
        }
        if (mHandlerFace != null) {
            mHandlerFace.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {

            ValueCallback<Uri[]> uploadMessage = mWebView.getmUploadMessage();
            if (uploadMessage == null) return;

            if (data == null) {
                uploadMessage.onReceiveValue(null);
                mWebView.setmUploadMessage(null);
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                Uri[] uris = result == null ? null : new Uri[]{result};
                uploadMessage.onReceiveValue(uris);
            }
            mWebView.setmUploadMessage(null);

        } else if (requestCode == 100) {

            ValueCallback<Uri> uploadMessage = mWebView.getUploadMessage();
            if (uploadMessage == null) return;

            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            uploadMessage.onReceiveValue(result);
            mWebView.setUploadMessage(null);

        } else if (requestCode == 107) {

            if (resultCode == RESULT_OK) {
                Log.e("OnActivityResult ", String.valueOf(Matisse.obtainOriginalState(data)));
                mUploadWaiting.setVisibility(View.VISIBLE);
                List<String> pathList = Matisse.obtainPathResult(data);
                if (pathList != null) {
                    uploadImgProcess(pathList);
                } else {
                    mUploadWaiting.setVisibility(View.GONE);
                }
            } else {
                uploadImgProcessCancel();
            }

        } else if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                mMediaStoreCompat.getCurrentPhotoUri();
                String path = mMediaStoreCompat.getCurrentPhotoPath();
                Log.e("MMM", "onActivityResult: " + path);
                List<String> pathList = new ArrayList<>();
                pathList.add(path);
                uploadImgProcess(pathList);
            } else {
                uploadImgProcessCancel();
            }
        }else if (requestCode == 112) {
            isCanAiFace = false;
        }
    }

    private void uploadImgProcessCancel() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mUploadWaiting.setVisibility(View.GONE);

                String loadH5 = "javascript:jsApi4Native." + mUploadImgFuncName+"('')";
                HiLog.d("loadH5:" + loadH5);
                mWebView.loadUrl(loadH5);
            }
        });
    }

    private void uploadImgProcess(List<String> paths) {
        mUploadWaiting.setVisibility(View.VISIBLE);
        UploadFileUtil.getInstance().uploadFiles(this, paths, mImgSize, mUploadCategory,
                new UploadFileUtil.CallBack() {

                    @Override
                    public void sucess(String result) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mWebView == null) return;
                                mUploadWaiting.setVisibility(View.GONE);

                                String loadH5 = "javascript:jsApi4Native." + mUploadImgFuncName
                                        +"("+result+")";
                                HiLog.d("loadH5:" + loadH5);
                                mWebView.loadUrl(loadH5);
                            }
                        });
                    }

                    @Override
                    public void fail(String result, int sucessCount, int errorCount, int largeCount) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mWebView == null) return;
                                mUploadWaiting.setVisibility(View.GONE);

                                String loadH5 = "javascript:jsApi4Native." + mUploadImgFuncName
                                        +"("+result+")";
                                HiLog.d("loadH5:" + loadH5);
                                mWebView.loadUrl(loadH5);


                                String hint = mContext.getString(R.string.uploading_failed, sucessCount, errorCount);

                                Toast.makeText(ExamWebViewActivity.this, hint, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }

    /**
     * H5调用原生方法的回调
     */
    private final JavascriptFunction.Web2NativeListener mWeb2NativeListener = new JavascriptFunction.Web2NativeListener() {
        @Override
        public void reportLearningRecord(String msgType, String completeFlag) {

        }

        @Override
        public void uploadImg(String funcName, int category, int imgCurrentCount, int imgLimitCount, int type, long imgSize, int mediaType) {

            mUploadImgFuncName = funcName;
            mUploadCategory = category;

            mImgSize = imgSize;

            if (type == 1) {
                try {
                    // 拍摄照片
                    mMediaStoreCompat = new MediaStoreCompat(ExamWebViewActivity.this);
                    mMediaStoreCompat.setCaptureStrategy(new CaptureStrategy(true, getPackageName() + ".fileProvider", "test"));
                    mMediaStoreCompat.dispatchCaptureIntent(ExamWebViewActivity.this, 103);

                } catch (Throwable e) {
                    Log.e(TAG, "MediaStoreCompat error:", e);
                    uploadImgProcessCancel();
                }
            } else {
                // 从相册选择
                Matisse.from(ExamWebViewActivity.this)
                        .choose(MimeType.ofImage())
                        .theme(R.style.Matisse_Dracula_HiClass)
                        .countable(false)
                        .addFilter(new GifSizeFilter(320, 320, 5 * 1024 * 1024))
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
        public boolean isWebViewVisible() {
            return mIsWebViewVisible;
        }

        @Override
        public void downloadX5Core() {

        }

        @Override
        public void startFaceRecognition(final int type, final int permissionScreen, final int saveAvatar) {
            ExamWebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    boolean showSaveImageDialog = false;
                    if (saveAvatar == 1 && type != 3) {
                        int isSaveImage = DiskLRUCacheUtil.getCacheExamSaveImage(ExamWebViewActivity.this, String.valueOf(mObjectId));
                        showSaveImageDialog = isSaveImage != 1;
                    }
                    if (showSaveImageDialog) {
                        showSaveAvatarDialog();
                    } else {
                        goToFaceRecognition();
                    }
                }

                private void showSaveAvatarDialog() {
                    if (mSaveAvatarDialog == null) {
                        mSaveAvatarDialog = new ExamSaveAvatarDialog(ExamWebViewActivity.this, new ExamSaveAvatarDialog.CallBackListener() {
                            @Override
                            public void callBackResult(boolean code) {
                                if (code) {
                                    goToFaceRecognition();
                                    DiskLRUCacheUtil.setCacheExamSaveImage(ExamWebViewActivity.this, String.valueOf(mObjectId), String.valueOf(1));
                                }
                            }
                        });
                    }
                    if (!mSaveAvatarDialog.isShowing()) {
                        mSaveAvatarDialog.show();
                    }
                }

                private void goToFaceRecognition() {
                    mPermissionScreen = permissionScreen;
                    if (type == 2) {
                        Log.i(TAG, "startFaceRecognition :: AI监考中==");
                        isCanAi = true;
                        isCanAiFace = true;
                        initData();
                    } else {
                        startFaceRecognitionActivity();
                    }

                }

                private void startFaceRecognitionActivity() {
                    if (!TextUtils.isEmpty(SPUtil.getInstance().getFaceid())) {
                        FaceRecognitionActivity.startFaceRecognitionActivity(ExamWebViewActivity.this, type,
                                mObjectId, permissionScreen, "beforeExam");
                    } else {
                        if (faceTipDialog==null){
                            faceTipDialog = new FaceTipDialog(ExamWebViewActivity.this);
                        }
                        if(faceTipDialog!=null){
                            if (!faceTipDialog.isShowing()) {
                                faceTipDialog.show();
                            }
                        }
                    }
                }
            });

        }

        @Override
        public void closeInspect() {
            try {
                Log.i(TAG, "closeInspect ::");
                isCanAi=false;
                isCanAiFace=false;
                canTake=false;
                if (mHandlerFace!=null){
                    mHandlerFace.removeCallbacksAndMessages(null);
                }
                FaceRecognitionUtil.getInstance().clearData();
                CameraUtils.closeCamera(ExamWebViewActivity.this);
                AppExitManager.getInstance().finishActivity(FaceRecognitionActivity.class);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    public static final String SHOWFACEAI = "showFaceAI";
    private static final String SWITCH_APP = "switchApp";
    private static final String WEB_VIEW_PAGE_SHOW = "webViewPageShow";
    public static final String TAKEPHOTOSTART = "takePhotograph";
    public static final String ENDEXAM = "endExam";
    public static final String RETURNEXAM = "returnExam";


    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("appSwitchedToBackground".equals(action)) {
                int pageState = intent.getIntExtra("appSwitchedToBackground", -1);
                sendBackgroundMessageToWeb(pageState);
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (mUploadWaiting != null && mUploadWaiting.getVisibility() == View.VISIBLE) {
            return;
        }
        if (mWebView == null) {
            super.onBackPressed();
            return;
        }
        if (mWebView.canGoBack()) {
            HiLog.d(TAG, "handleBackPress canGoBack ");
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 给web端发送页面状态消息
     *
     * @param type
     */
    private void sendBackgroundMessageToWeb(final int type) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    if (type == 0) {
                        //发送后台切换 ,页面不可见 0
                        String loadH5 = "javascript:jsApi4Native." + SWITCH_APP + "()";
                        HiLog.d("loadH5:" + loadH5);
                        mWebView.loadUrl(loadH5);
                        loadH5 = "javascript:jsApi4Native." + WEB_VIEW_PAGE_SHOW + "(0)";
                        HiLog.d("loadH5:" + loadH5);
                        mWebView.loadUrl(loadH5);
                    } else if (type == 1) {
                        //页面可见 1
                        String loadH5 = "javascript:jsApi4Native." + WEB_VIEW_PAGE_SHOW + "(1)";
                        HiLog.d("loadH5:" + loadH5);
                        mWebView.loadUrl(loadH5);
                    } else if (type == 2) {
                        //页面不可见 2
                        String loadH5 = "javascript:jsApi4Native." + WEB_VIEW_PAGE_SHOW + "(0)";
                        HiLog.d("loadH5:" + loadH5);
                        mWebView.loadUrl(loadH5);
                    } else if (type == 3) {
                        //考试开始进入 3
                        String loadH5 = "javascript:jsApi4Native." + ENTER_EXAM + "(1)";
                        HiLog.d("loadH5:" + loadH5);
                        mWebView.loadUrl(loadH5);
                    } else if (type == 5) {
                        //进入考试 5
                        String loadH5 = "javascript:jsApi4Native." + ENTER_EXAM + "(3)";
                        HiLog.d("loadH5:" + loadH5);
                        mWebView.loadUrl(loadH5);
                    } else if (type == 4) {
                        //考试结束 4
                        String loadH5 = "javascript:jsApi4Native." + ENDEXAM + "()";
                        HiLog.d("loadH5:" + loadH5);
                        mWebView.loadUrl(loadH5);
                    } else if (type == 6) {
                        //返回考试 6
                        String loadH5 = "javascript:jsApi4Native." + RETURNEXAM + "()";
                        HiLog.d("loadH5:" + loadH5);
                        mWebView.loadUrl(loadH5);
                    } else if (type == 7) {
                        //显示AI监考提示语 7
                        String loadH5 = "javascript:jsApi4Native." + SHOWFACEAI + "(1)";
                        HiLog.d("loadH5:" + loadH5);
                        mWebView.loadUrl(loadH5);
                    } else if (type == 8) {
                        //开启人脸识别 8
                        String loadH5 = "javascript:jsApi4Native." + TAKEPHOTOSTART + "(1)";
                        HiLog.d("loadH5:" + loadH5);
                        mWebView.loadUrl(loadH5);
                    } else if (type == 9) {
                        //关闭人脸识别 9
                        String loadH5 = "javascript:jsApi4Native." + TAKEPHOTOSTART + "(0)";
                        HiLog.d("loadH5:" + loadH5);
                        mWebView.loadUrl(loadH5);
                    }
                }
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }


    private boolean canTake;
    private int errorFace = 0;

    private void initData() {
        Log.i(TAG, "initData ::");
        FaceRecognitionUtil.getInstance().initIntervalFaceRecognition(FaceStrategyMsgUtil.getInInterval());
        FaceRecognitionUtil.getInstance().intervalFaceRecognition(mHandlerFace, HANDLER_FACE_AI_WHAT);
    }

    private void takePhoto() {
        mCameraSurfaceView = new CameraSurfaceView(this);
        mLinearCameraSurfaceView.setVisibility(View.VISIBLE);
        mLinearCameraSurfaceView.removeAllViews();
        mLinearCameraSurfaceView.addView(mCameraSurfaceView);
        mCameraSurfaceView.setOnPreview(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                Log.i(TAG, "takePhoto  :: data==");
                if (canTake) {
                    sendBackgroundMessageToWeb(8);
                    canTake = false;
                    //获取相机的相关参数
                    Camera.Parameters parameters = camera.getParameters();
                    Camera.Size size = parameters.getPreviewSize();
                    //压缩预览帧图片
                    HashMap<String, String> map = FaceRecognitionUtil.getInstance().writeCompressImage(data, size);
                    if (map.size() == FaceStrategyMsgUtil.getInShotNum()) {
                        canTake = false;
                        RequestUtil.getInstance().uploadFaceProcess(ExamWebViewActivity.this, "inExam", FaceRecognitionUtil.getInstance().getFaceImageTxt(), String.valueOf(mObjectId), map,
                                new RequestUtil.RequestCallback<String>() {
                                    @Override
                                    public void success(String result) {
                                        sendBackgroundMessageToWeb(9);
                                        Log.i(TAG, "===callback success====");
                                        FaceRecognitionUtil.getInstance().clearData();
                                        if ("1".equals(result)){
                                            Log.i(TAG, "考试中 --识别成功" );
                                            errorFace=0;
                                        }else {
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


    private void jumpFace() {
        if (errorFace >= FaceStrategyMsgUtil.getInRetryNum()) {
            errorFace = 0;
            FaceRecognitionUtil.getInstance().clearData();
            mLinearCameraSurfaceView.removeAllViews();
            CameraUtils.closeCamera(this);
            sendBackgroundMessageToWeb(2);
            isCanAi = false;
            FaceRecognitionActivity.startFaceRecognitionActivity(this, 1, mObjectId, mPermissionScreen, "inExam");
        }
    }

}
