/*
 * Shows the community home page in a CustomWebView, with a linear progress bar during page loads
 * and a timing report to PagePerformanceReporter under page number 8. The page calls into native
 * code through mWeb2NativeListener. Its uploadImg call stores the JavaScript callback name, the
 * category and the size limit, then opens either a camera or video capture through
 * MediaStoreCompat or a Matisse picker. handleActivityResult is public rather than an override, so
 * results reach it only when the host passes them in. Picked or captured paths go to
 * UploadFileUtil, and the outcome is returned by loading javascript:jsApi4Native.<name>(...) on
 * the main thread.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.githang.statusbar.StatusBarCompat;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.constant.H5AddressConstant;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.util.Const;
import com.zalmevik.hiclass.util.GifSizeFilter;
import com.zalmevik.hiclass.util.JavascriptFunction;
import com.zalmevik.hiclass.util.UploadFileUtil;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.view.CustomWebView;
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
import java.util.List;
import java.util.Set;

/**
 * @PACKAGE com.zalmevik.hiclass.fragment
 * @DESCRIPTION 社区fragment
 */
public class HomeCommunityFragment extends Fragment {

    private static final String TAG = HomeCommunityFragment.class.getSimpleName();

    /**
     * Request codes that handleActivityResult uses to route results; the photo and video codes
     * share one branch, and the picker has its own.
     */
    private static final int CAMERA_REQUEST_CODE_PHOTO = 103;
    private static final int CAMERA_REQUEST_CODE_VIDEO = 109;
    private static final int REQUEST_CODE_CHOOSE = 107;
    // 页面性能上报中社区页的编号
    private static final int PAGE_COMMUNITY = 8;

    /**
     * Set to null in onDestroy after destroy(); the posted upload callbacks check for null before
     * touching it.
     */
    private CustomWebView mWebView;
    private View mUploadWaiting;
    /**
     * True between onResume and onPause; the page reads it through isWebViewVisible on the bridge
     * listener.
     */
    private boolean mIsWebViewVisible = false;
    /**
     * Name of the function under jsApi4Native that receives each upload result; uploadImg sets it
     * before any picker or camera opens.
     */
    private String mUploadImgFuncName;
    /**
     * Replaced on every uploadImg call by the page's limit and passed to UploadFileUtil as the
     * size cap; the default is 5 * 1024 * 1024 = 5,242,880 bytes.
     */
    private long mImgSize = 5 * 1024 * 1024; //默认5M
    private int mUploadCategory;
    private Context mContext;
    /**
     * Created anew for each camera request and kept so that handleActivityResult can read the path
     * of the file that the capture wrote.
     */
    private MediaStoreCompat mMediaStoreCompat;
    /**
     * Bound to the main looper so that upload callbacks and cancellation touch views and the
     * WebView on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ProgressBar mPbLinear;

    public static HomeCommunityFragment getInstance() {
        return new HomeCommunityFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_community, container, false);
        // Kept for the string lookup in the upload failure toast.
        mContext = getActivity();
        mWebView = v.findViewById(R.id.customWebView);
        mUploadWaiting = v.findViewById(R.id.uploadWaiting);
        mWebView.loadUrl(H5AddressConstant.COMMUNITY_HOME);
        mPbLinear = v.findViewById(R.id.pb_linear);
        initViewListener();
        return v;

    }

    /**
     * Not a Fragment override; the host calls it. It steps back through the WebView history first
     * and finishes the activity only when there is no earlier page.
     */
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    /**
     * Connects the JavaScript bridge to mWeb2NativeListener and drives the progress bar from the
     * WebView's load events.
     */
    private void initViewListener() {
        mWebView.getJavascriptFunction().setWeb2NativeListener(mWeb2NativeListener);

        mWebView.setOnWebChangeListener(new CustomWebView.OnWebChangeListener() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The start time is stamped on every page start and reported on finish, so each
                // navigation inside the WebView is timed under PAGE_COMMUNITY.
                PagePerformanceReporter.getInstance().setStartTime(PAGE_COMMUNITY);
                Log.d(TAG, "onPageStarted: url = " + url);
                mPbLinear.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                PagePerformanceReporter.getInstance().report(getContext(), PAGE_COMMUNITY);
                Log.d(TAG, "onPageFinished: url = " + url);
                mPbLinear.setVisibility(View.GONE);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d(TAG, "onProgressChanged: newProgress = " + newProgress);
                // WebView reports progress from 0 to 100, which fits the bar's default range.
                mPbLinear.setProgress(newProgress);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.d(TAG, "onReceivedError: description = " + description);
                // Hides the bar here too, so a failed load does not leave it showing.
                mPbLinear.setVisibility(View.GONE);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                // Returning null lets the WebView fetch every request itself.
                return null;
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes the WebView from its parent before it is stopped and destroyed. Cleanup runs
        // only while it still has a parent, and the null assignment makes the pending upload
        // runnables return early.
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
                mWebView.stopLoading();
                mWebView.clearHistory();
                mWebView.removeAllViews();
                mWebView.destroy();
                mWebView = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            // Sets a white status bar with the light style each time the page comes to the front.
            StatusBarCompat.setStatusBarColor(getActivity(), ContextCompat.getColor(Utils.getApp(), R.color.white), true);
        }

        mIsWebViewVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        mIsWebViewVisible = false;
    }

    /**
     * Routes four kinds of result: the WebView's file chooser (array and single-Uri callbacks),
     * the Matisse picker, and camera capture. Each branch either hands paths to uploadImgProcess
     * or resolves the page's callback with an empty or null value.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        //文件选择
        if (requestCode == Const.REQUEST_CODE_FILECHOOSE) {

            // The pending chooser callback belongs to CustomWebView; null means no chooser is
            // waiting, so the result is dropped.
            ValueCallback<Uri[]> uploadMessage = mWebView.getmUploadMessage();
            if (uploadMessage == null) {
                return;
            } else {
                if (data == null) {
                    // Delivering null releases the page's file input; the callback is then cleared
                    // so the next chooser can register its own.
                    uploadMessage.onReceiveValue(null);
                    mWebView.setmUploadMessage(null);
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A cancelled chooser (resultCode not RESULT_OK) or a missing Uri delivers
                    // null instead of an array, for example when the user backs out.
                    Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                    uploadMessage.onReceiveValue(result == null ? null : new Uri[]{result});
                }
                mWebView.setmUploadMessage(null);
            }

        } else if (requestCode == Const.REQUEST_CODE_SELECTFILE) {
            // The single-Uri callback follows the same rule: null on cancel, then cleared.
            ValueCallback<Uri> uploadMessage = mWebView.getUploadMessage();
            if (uploadMessage == null) {
                return;
            } else {

                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                uploadMessage.onReceiveValue(result);
                mWebView.setUploadMessage(null);
            }
        } else if (requestCode == REQUEST_CODE_CHOOSE) {
            if (resultCode == Activity.RESULT_OK) {

                // Shows the waiting overlay before upload; if Matisse returns no path list, the
                // overlay is hidden again and the page is not called.
                mUploadWaiting.setVisibility(View.VISIBLE);
                List<String> paths = Matisse.obtainPathResult(data);
                if (paths != null) {
                    uploadImgProcess(paths);
                } else {
                    mUploadWaiting.setVisibility(View.GONE);
                }
            } else {
                uploadImgProcessCancel();
            }
        } else if (requestCode == CAMERA_REQUEST_CODE_PHOTO || requestCode == CAMERA_REQUEST_CODE_VIDEO) {
            // A page re-created after its process was killed behind the camera has no capture to send.
            if (resultCode == Activity.RESULT_OK && mMediaStoreCompat != null) {
                // The capture was written to the path that MediaStoreCompat created, so that
                // single path becomes a one-item upload list.
                String path = mMediaStoreCompat.getCurrentPhotoPath();
                List<String> paths = new ArrayList<>();
                paths.add(path);
                uploadImgProcess(paths);
            } else {
                uploadImgProcessCancel();
            }
        }
    }

    /**
     * Resolves the page's callback with an empty string, e.g. for a function f it loads
     * javascript:jsApi4Native.f(''). The work is posted so it can be called from any thread.
     */
    private void uploadImgProcessCancel() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mUploadWaiting.setVisibility(View.GONE);
                String loadH5 = "javascript:jsApi4Native." + mUploadImgFuncName + "('')";
                HiLog.d("loadH5:" + loadH5);
                mWebView.loadUrl(loadH5);
            }
        });
    }

    /**
     * Uploads the paths with the size cap and category from the last uploadImg call. Success and
     * failure both post back to the main thread and return if the WebView has already been
     * destroyed.
     */
    private void uploadImgProcess(List<String> paths) {

        mUploadWaiting.setVisibility(View.VISIBLE);
        UploadFileUtil.getInstance().uploadFiles(getActivity(), paths, mImgSize, mUploadCategory,
                new UploadFileUtil.CallBack() {
                    @Override
                    public void sucess(String result) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mWebView == null) {
                                    return;
                                }
                                mUploadWaiting.setVisibility(View.GONE);
                                // result is inserted without quotes, so the page receives it as a
                                // JavaScript expression, such as a JSON object literal.
                                String loadH5 = "javascript:jsApi4Native." + mUploadImgFuncName + "(" + result + ")";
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
                                if (mWebView == null) {
                                    return;
                                }
                                mUploadWaiting.setVisibility(View.GONE);
                                String loadH5 = "javascript:jsApi4Native." + mUploadImgFuncName + "(" + result + ")";
                                HiLog.d("loadH5:" + loadH5);
                                mWebView.loadUrl(loadH5);

                                //Toast
                                String hint = mContext.getString(R.string.uploading_failed, sucessCount, errorCount);
                                Toast.makeText(getActivity(), hint, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
    }


    /**
     * The bridge calls that this page does not use have empty bodies; visibility and image upload
     * are the ones that take effect.
     */
    private final JavascriptFunction.Web2NativeListener mWeb2NativeListener =
            new JavascriptFunction.Web2NativeListener() {

                @Override
                public void reportLearningRecord(String msgType, String completeFlag) {

                }

                @Override
                public boolean isWebViewVisible() {
                    return mIsWebViewVisible;
                }

                @Override
                public void startFaceRecognition(int type, int permissionScreen, int saveAvatar) {

                }

                @Override
                public void closeInspect() {

                }

                @Override
                public void uploadImg(String funcName, int category, int imgCurrentCount, int imgLimitCount,
                                      int type, long imgSize, int mediaType) {
                    // Stored before the activity check so that any later result or cancel reports
                    // to the function that the page named.
                    mUploadImgFuncName = funcName;
                    mUploadCategory = category;
                    mImgSize = imgSize;

                    if (getActivity() == null) {
                        return;
                    }

                    //拍照,默认相册选择
                    if (type == 1) {
                        // type 1 opens the camera and any other type opens the picker; mediaType 0
                        // means photo or images, and any other value means video.
                        int code = mediaType == 0 ? CAMERA_REQUEST_CODE_PHOTO : CAMERA_REQUEST_CODE_VIDEO;
                        try {
                            mMediaStoreCompat = new MediaStoreCompat(getActivity());
                            // The authority is the package name plus .fileProvider, and it must
                            // match a provider the app declares for the capture URI to be granted.
                            mMediaStoreCompat.setCaptureStrategy(new
                                    CaptureStrategy(true,
                                    getActivity().getPackageName() + ".fileProvider", "test"));

                            if (mediaType == 0) {
                                mMediaStoreCompat.dispatchCaptureIntent(getActivity(), code);
                            } else {
                                mMediaStoreCompat.dispatchVideoIntent(getActivity(), code);
                            }
                        } catch (Throwable e) {
                            // Any failure while the capture is being prepared or started resolves
                            // the page's callback with an empty value, so the page is not left
                            // waiting.
                            Log.e(TAG, "MediaStoreCompat error:", e);
                            uploadImgProcessCancel();
                        }
                    } else {
                        // Image or video types follow mediaType; imgLimitCount caps the selection,
                        // imgCurrentCount goes to originalSelect, and the result returns under
                        // REQUEST_CODE_CHOOSE.
                        Set<MimeType> mimeTypes = mediaType == 0 ? MimeType.ofImage() : MimeType.ofVideo();
                        Matisse.from(getActivity())
                                .choose(mimeTypes)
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
                                .forResult(REQUEST_CODE_CHOOSE);
                    }
                }

                @Override
                public void downloadX5Core() {

                }

            };
}
