/*
 * Hosts a live-class web page in a custom WebView and keeps the page's audio in step with phone
 * calls. onCreate reads the URL from the launching intent, wires the page callbacks and registers
 * a call-state listener, possibly after a READ_PHONE_STATE request. When the page asks for the X5
 * web core and the view lacks it, startDownload hands the download to TbsDownloader and mirrors
 * its progress in a ProgressDialog through mTbsListener, ending in a dialog whose button exits the
 * app. A second path fetches the core apk over HTTP on a worker thread, which reports to QbHandler
 * on the main thread through the shared fields mDownloadProgress and apkFile.
 */
package com.zalmevik.hiclass.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BasePermissionActivity;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.util.Const;
import com.zalmevik.hiclass.util.JavascriptFunction;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.view.CommonDialog;
import com.zalmevik.hiclass.view.CustomWebView;
import com.zalmevik.hitv.logging.HiLog;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class LiveWebViewActivity extends BasePermissionActivity {

    /**
     * Message codes for QbHandler; downloadByStream posts the first two, and the handler also
     * handles the third.
     */
    private final static int DOWNLOAD_PROGRESS = 1;
    private final static int DOWNLOAD_COMPLETED = 2;
    private final static int DOWNLOAD_APK_ERROR = 3;
    /**
     * Intent extra key under which callers pass the page URL that loadUrl reads.
     */
    public static final String LIVE_URL_NAME = "LIVE_URL";
    public static final String TAG = LiveWebViewActivity.class.getSimpleName();
    private CustomWebView mWebView;
    private RelativeLayout mRlError;
    private ImageView mIvBack;
    private ProgressBar mPbLinear;
    private CommonDialog mDownLoadDialog;
    private CommonDialog mDownLoadFinishDialog;
    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there even when they are sent from the download thread.
     */
    private QbHandler mHandler = new QbHandler(this);
    public final static int PERMISSION_GRANTED = 4;
    private ProgressDialog mProgressDialog;
    private String packageName = HiClassApp.getInstance().getApplicationContext().getPackageName();
    /**
     * Path appended to the CDN base URL in downloadByStream to form the address of the core apk.
     */
    private static final String PLUGIN_URI = "/appdownload/tbs_core.apk";

    /**
     * Static so that QbHandler, a static class, can reach the finished file; download sets it
     * before the transfer starts and DOWNLOAD_COMPLETED reads it.
     */
    private static File apkFile;
    /**
     * Written by the download thread as a 0-100 percentage and read by QbHandler when
     * DOWNLOAD_PROGRESS arrives.
     */
    private int mDownloadProgress = 0;
    private static final int MAX_BUFFER_SIZE = 1024;
    private Thread downloadThread;
    /**
     * Checked before each read in downloadByStream; when true the copy loop stops without renaming
     * the temporary file.
     */
    private boolean intercept = false;

    /**
     * Remaining TbsDownloader restarts after a failed download; starting at 10, the post-decrement
     * test lets ten retries run, and the eleventh failure shows the error toast and resets the
     * count to 10.
     */
    private int retryTime = 10;
    /**
     * Receives TbsDownloader events once startDownload registers it with QbSdk; the download
     * callbacks act only while the progress dialog is showing, while the install callback always
     * reports its result.
     */
    private TbsListener mTbsListener = new TbsListener() {

        @Override
        public void onDownloadFinish(int errorCode) {
            Log.d(TAG, "onDownloadFinish: i====" + errorCode);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                Log.d(TAG, "onDownloadFinish: errorCode=" + errorCode);
                // Success only moves the bar to 100; the dialog stays open until onInstallFinish
                // dismisses it.
                if (errorCode == TbsListener.ErrorCode.DOWNLOAD_SUCCESS) {
                    setDownloadProgress(100);
                } else {
                    if (retryTime-- > 0) {
                        Log.d(TAG, "onDownloadFinish: retryTime=" + retryTime);
                        TbsDownloader.startDownload(LiveWebViewActivity.this);
                    } else {
                        ToastUtils.showShortToastSafe(R.string.tbs_download_error);
                        mProgressDialog.dismiss();
                        retryTime = 10;
                    }

                }
            }

        }

        @Override
        public void onInstallFinish(int errorCode) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (errorCode == TbsListener.ErrorCode.DOWNLOAD_INSTALL_SUCCESS) {
                showDownloadFinished();
            } else {
                ToastUtils.showShortToastSafe(R.string.tbs_download_error);
            }
        }

        @Override
        public void onDownloadProgress(int progress) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                setDownloadProgress(progress);
            }
        }
    };
    /**
     * Bridge for calls from the page's JavaScript; apart from the core download, only
     * isWebViewVisible answers, always with true, and the other callbacks do nothing here.
     */
    private JavascriptFunction.Web2NativeListener mWeb2NativeListener = new JavascriptFunction.Web2NativeListener() {
        @Override
        public void reportLearningRecord(String functionName, String lessonId) {

        }

        @Override
        public void startFaceRecognition(int type, int permissionScreen, int saveAvatar) {

        }

        // The download starts only when the view is not already running on the X5 core.
        @Override
        public void downloadX5Core() {
            if (mWebView.getIsX5Core()) {
                return;
            }
            startDownload();
        }

        @Override
        public boolean isWebViewVisible() {
            return true;
        }

        @Override
        public void closeInspect() {

        }

        @Override
        public void uploadImg(String functionName, int imgNumberLimits, int imgCurrentCount, int imgLimits, int source, long maxImgSize, int sourceType) {

        }
    };
    /**
     * Drives the thin progress bar and the page-load timing from the WebView's callbacks.
     */
    private CustomWebView.OnWebChangeListener mWebChangeListener = new CustomWebView.OnWebChangeListener() {
        @Override
        public WebResourceResponse shouldInterceptRequest(com.tencent.smtt.sdk.WebView view, String url) {
            // Returning null lets the WebView load every request itself.
            return null;
        }

        @Override
        public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap favicon) {
            // Marks the start time that the report in onPageFinished measures against.
            PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_WEB_VIEW_LOADING);
            mPbLinear.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
            PagePerformanceReporter.getInstance().report(LiveWebViewActivity.this, PageFunctionType.FUNC_WEB_VIEW_LOADING);
            mPbLinear.setVisibility(View.GONE);
        }

        @Override
        public void onProgressChanged(com.tencent.smtt.sdk.WebView view, int newProgress) {
            mPbLinear.setProgress(newProgress);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            // Only hides the bar; the error layout is not shown for page load errors.
            mPbLinear.setVisibility(View.GONE);
        }
    };
    private String fileName;
    private String downloadFilePath;
    private String tempDownloadFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_web_view);
        mPbLinear = findViewById(R.id.pb_linear);
        mWebView = findViewById(R.id.webview);
        // Both listeners are attached before loadUrl so that the first page load already reports
        // to them.
        mWebView.getJavascriptFunction().setWeb2NativeListener(mWeb2NativeListener);
        mWebView.setOnWebChangeListener(mWebChangeListener);
        mRlError = findViewById(R.id.rl_no_auth);
        mIvBack = findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(v -> onBackPressed());
        loadUrl();
        Log.i(TAG, "Utils.isXtw():" + Utils.isXtw());
        // When all three checks hold, the call listener is registered only after READ_PHONE_STATE
        // is granted. Otherwise (also when it is granted already) it is registered at once.
        if(Utils.isXtw() && Utils.isSdk12() && !checkPermission(new String[] { Manifest.permission.READ_PHONE_STATE})){
            requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE}, 0,
                    (grantResults) -> {
                        if (Utils.isGranted(grantResults)) {
                            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                            telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
                        }
                    });
        }else{
            TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is torn down only while it is still attached, and it is detached from
            // its parent before being destroyed.
            if (mWebView.getParent() != null) {
                ViewGroup webView = (ViewGroup) mWebView.getParent();
                webView.removeView(mWebView);
                mWebView.stopLoading();
                mWebView.clearHistory();
                mWebView.removeAllViews();
                mWebView.destroy();
            }
        }
        // Drops queued download messages so QbHandler does not update dialogs after the activity
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE unregisters the call listener that onCreate registered.
        telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
        // Clears the global TBS listener so later download events do not reach this destroyed
        // activity.
        QbSdk.setTbsListener(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the page has set mSysBackState to 1 and named a callback, the back key calls that
        // function on jsApi4Native instead of leaving; for example, callback "goBack" loads
        // "javascript:jsApi4Native.goBack()". The on-screen back arrow calls onBackPressed
        // directly and skips this check.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.getJavascriptFunction().mSysBackState == 1 && !TextUtils.isEmpty(
                mWebView.getJavascriptFunction().mSysBackCallback)) {
            String mSysBackCallback = mWebView.getJavascriptFunction().mSysBackCallback;
            mWebView.loadUrl("javascript:jsApi4Native." + mSysBackCallback + "()");
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A missing or empty LIVE_URL extra shows the error layout in place of the WebView.
     */
    private void loadUrl() {
        String LiveUrl = getIntent().getStringExtra(LIVE_URL_NAME);
        if (TextUtils.isEmpty(LiveUrl)) {
            mWebView.setVisibility(View.GONE);
            mRlError.setVisibility(View.VISIBLE);
        } else {
            mWebView.setVisibility(View.VISIBLE);
            mRlError.setVisibility(View.GONE);
            mWebView.loadUrl(LiveUrl);
        }
    }

    /**
     * Builds the dialog once and reuses it; its buttons either start the core download or close
     * the activity.
     */
    private void showDownloadDialog() {
        if (mDownLoadDialog == null) {
            mDownLoadDialog = new CommonDialog(this, getResources().getString(R.string.tv_hint),
                    getResources().getString(R.string.tv_download_webcore));
            mDownLoadDialog.setPositiveButton(getResources().getString(R.string.download_now),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload();

                        }
                    });
            mDownLoadDialog.setNegativeButton(getResources().getString(R.string.exit_live_room),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
        }
        // The isShowing guard keeps show from being called on a dialog that is already visible.
        if (!mDownLoadDialog.isShowing()) {
            mDownLoadDialog.show();
        }
    }

    /**
     * The listener is set before the download begins so that no early event is missed; the
     * progress dialog then opens at 0.
     */
    private void startDownload() {
        QbSdk.setTbsListener(mTbsListener);
        TbsDownloader.startDownload(this);
        showProgressView();
    }

    /**
     * Built once with its cancel button hidden, so the only action is the button that calls
     * UtilTools.exit.
     */
    private void showDownloadFinished() {
        if (mDownLoadFinishDialog == null) {
            mDownLoadFinishDialog = new CommonDialog(this, getResources().getString(R.string.tv_hint),
                    getResources().getString(R.string.tv_download_webcore_finished));
            mDownLoadFinishDialog.setPositiveButton(getResources().getString(R.string.got_it),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UtilTools.exit(LiveWebViewActivity.this);
                        }
                    });
            mDownLoadFinishDialog.setCancelBtnGone();

        }
        if (!mDownLoadFinishDialog.isShowing()) {
            mDownLoadFinishDialog.show();
        }
    }

    /**
     * Reuses one dialog and resets it to 0 on each call, so a restarted download begins with an
     * empty bar.
     */
    private void showProgressView() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        setDownloadProgress(0);
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

    }

    /**
     * Requires mProgressDialog to exist; every caller either creates it first or checks it for
     * null. The percentage fills both the bar and the formatted message string.
     */
    private void setDownloadProgress(int progress) {
        mProgressDialog.setProgress(progress);
        mProgressDialog.setMessage(getResources().getString(R.string.my_download_progress, progress));
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive; once the reference is cleared, each message is ignored.
     */
    private static class QbHandler extends Handler {
        private WeakReference<LiveWebViewActivity> mWeakReference;

        public QbHandler(LiveWebViewActivity weakReference) {
            this.mWeakReference = new WeakReference<LiveWebViewActivity>(weakReference);
        }

        @Override
        public void handleMessage(Message msg) {

            LiveWebViewActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case DOWNLOAD_PROGRESS:
                    if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
                        // Copies the percentage that the worker thread last stored.
                        activity.setDownloadProgress(activity.mDownloadProgress);
                    }
                    break;
                case DOWNLOAD_COMPLETED:
                    // Resets QbSdk and installs the core from the downloaded apk path, then closes
                    // the progress dialog and shows the finish dialog.
                    QbSdk.reset(activity);
                    QbSdk.installLocalTbsCore(activity, 19553, apkFile.getAbsolutePath());
                    if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
                        activity.mProgressDialog.dismiss();
                    }
                    activity.showDownloadFinished();
                    break;
                case DOWNLOAD_APK_ERROR:
                    ToastUtils.showShortToast(R.string.DOWNLOAD_ERROR_DEFAULT_HINT);
                    if (activity.mProgressDialog != null && activity.mProgressDialog.isShowing()) {
                        // Clears the stored percentage only while the dialog is up; the dialog
                        // itself stays open.
                        activity.mDownloadProgress = 0;
                    }
                    break;

            }
        }
    }

    /**
     * Opens the progress dialog on the main thread and runs the HTTP download on a new thread,
     * which keeps network work off the UI thread.
     */
    private void startDownLoadPlugin() {
        showProgressView();
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
        downloadThread.start();
    }

    /**
     * Sets apkFile to the package name followed by "tbs_core.apk" in the app's external Downloads
     * directory, and streams into a sibling ".tmp" file from byte 0, so a partial file never takes
     * the final name.
     */
    private void download() {
        fileName = this.packageName + "tbs_core" + ".apk";
        apkFile = new File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        downloadFilePath = apkFile.getAbsolutePath();
        tempDownloadFilePath = downloadFilePath + ".tmp";
        File tempFile = new File(tempDownloadFilePath);
        long downloadPointer = 0;
        downloadByStream(downloadPointer, tempFile);

        Log.d(TAG, "run: downLoad responseCode=" + apkFile.getAbsolutePath());

    }

    private void downloadByStream(long downloadPointer, File tempFile) {

        try {
            URL url = new URL(Const.HiClassURL.DOC_CDN_URL + PLUGIN_URI);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connecting may wait up to 6 s and each read up to 8 s before an exception is thrown,
            // which ends the method.
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(8000);
            //设置请求方式
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Language", "zh-CN");
            conn.setRequestProperty("Referer", url.toString());
            // With downloadPointer 0 and a reported length of 1000, the header is "bytes=0-999".
            String fileHeader = "bytes=" + downloadPointer + "-" + (conn.getContentLength() - 1);
            conn.setRequestProperty("Range", fileHeader);
            conn.connect();
            int responseCode = conn.getResponseCode();
            Log.d(TAG, "run: downLoad responseCode=" + responseCode);
            int length = conn.getContentLength();

            try (InputStream inputStream=conn.getInputStream(); FileOutputStream fos = new FileOutputStream(tempFile)){
                byte[] bytes = new byte[MAX_BUFFER_SIZE];
                int read;
                int count = 0;

                // Each pass reads up to MAX_BUFFER_SIZE bytes, updates the percentage and posts
                // DOWNLOAD_PROGRESS; for example, a count of 512 out of a length of 1024 gives 50.
                while (true) {
                   if (intercept){
                        break;
                    }
                    read = inputStream.read(bytes);
                    count += read;


                    mDownloadProgress = (int) ((count / (float) length) * 100);
                    Log.d(TAG, "run: mDownloadProgress=" + mDownloadProgress + ", count=" + count + ", length=" + length + ", fileSize=" + conn.getContentLength());
                    mHandler.sendEmptyMessage(DOWNLOAD_PROGRESS);
                    // A read that returns no bytes marks the end: the temp file is renamed to
                    // apkFile and DOWNLOAD_COMPLETED is posted once.
                    if (read > 0) {
                        fos.write(bytes, 0, read);
                    } else {
                        tempFile.renameTo(apkFile);
                        mHandler.sendEmptyMessage(DOWNLOAD_COMPLETED);
                        break;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * JavaScript function calls that the call listener appends to "javascript:jsApi4Native.".
     */
    private String MUTE_RTC_AUDIO_STREAM = "pauseAllStreamAudio()";
    private String RESUME_RTC_AUDIO_STREAM = "resumeAllStreamAudio()";
    /**
     * Pauses the page's stream audio when a call rings or is answered, and resumes it when the
     * line goes idle.
     */
    private  PhoneStateListener mPhoneListener = new  PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            String loadH5;
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    loadH5 = "javascript:jsApi4Native." + RESUME_RTC_AUDIO_STREAM;
                    HiLog.d("loadH5:" + loadH5);
                    mWebView.loadUrl(loadH5);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    loadH5 = "javascript:jsApi4Native." + MUTE_RTC_AUDIO_STREAM;
                    HiLog.d("loadH5:" + loadH5);
                    mWebView.loadUrl(loadH5);
                    break;
            }
        }

    };
}
