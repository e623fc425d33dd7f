/*
 * The constructor wires everything: the web settings, the JavaScript bridge, and a WebViewClient
 * and WebChromeClient that fan each page event out to two listener slots. One slot is set by the
 * page's owner; the other is swapped in by each queued load. Because loadUrl is overridden to
 * enqueue, the real load starts only through loadUrlReally, which calls the superclass directly.
 * File picks take two steps: the chrome client keeps the page's upload callback in a field and
 * starts an activity for a result, and the activity later reads that callback back through the
 * getters to answer it.
 */
package com.zalmevik.hiclass.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zalmevik.hiclass.util.JavascriptFunction;
import com.zalmevik.hiclass.util.LoadUrlThreadPool;

/**
 * The app's X5 web page view. It enables JavaScript and exposes a JavascriptFunction to the page
 * as "vodwebapp"; loadUrl queues the load on the one load thread (a WebViewThread each), which
 * calls loadUrlReally. Page events go to the page's OnWebChangeListener and to the load thread's
 * own. A file input on the page opens a picker (request 101 for the array callback, 100 for the
 * single one); the activity hands the picked file back through the upload callbacks.
 */
public class CustomWebView extends WebView {
    /**
     * The activity's result handler tells the two upload callbacks apart by these request codes.
     */
    private static final int REQUEST_FILE_CHOOSER = 101;
    private static final int REQUEST_FILE_CHOOSER_OLD = 100;

    private final JavascriptFunction mJavascriptFunction;
    private OnWebChangeListener mOnWebChangeListener;
    private OnWebChangeListener mOnWebViewListener;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mmUploadMessage;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        mJavascriptFunction = new JavascriptFunction(context, this);
        // Page scripts reach the bridge object under the name in JavascriptFunction.ALIASES.
        addJavascriptInterface(mJavascriptFunction, JavascriptFunction.ALIASES);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Either slot may be empty, hence the null checks. The page owner's listener is
                // called first.
                for (OnWebChangeListener l : listeners()) {
                    if (l != null) {
                        l.onPageStarted(view, url, favicon);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                for (OnWebChangeListener l : listeners()) {
                    if (l != null) {
                        l.onPageFinished(view, url);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                for (OnWebChangeListener l : listeners()) {
                    if (l != null) {
                        l.onReceivedError(view, errorCode, description, failingUrl);
                    }
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Only the owner's listener can supply a response; when it returns null, the
                // default loading runs.
                OnWebChangeListener l = mOnWebChangeListener;
                WebResourceResponse response = l == null ? null : l.shouldInterceptRequest(view, url);
                return response != null ? response : super.shouldInterceptRequest(view, url);
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                for (OnWebChangeListener l : listeners()) {
                    if (l != null) {
                        l.onProgressChanged(view, newProgress);
                    }
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // The callback is kept until the activity hands the picked file back. The return
                // value tells the web view whether a picker was opened.
                mmUploadMessage = callback;
                return pickFile(REQUEST_FILE_CHOOSER);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                mUploadMessage = callback;
                // Older entry point with a single-URI callback, marked by request 100.
                pickFile(REQUEST_FILE_CHOOSER_OLD);
            }
        });
    }

    private OnWebChangeListener[] listeners() {
        return new OnWebChangeListener[]{mOnWebChangeListener, mOnWebViewListener};
    }

    private boolean pickFile(int requestCode) {
        // startActivityForResult exists only on Activity, so a view whose context is any other
        // Context, such as a wrapper, cannot open the picker.
        if (!(getContext() instanceof Activity)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        ((Activity) getContext()).startActivityForResult(intent, requestCode);
        return true;
    }

    /** Queues the load behind the loads before it; each runs until its page finishes or fails. */
    @Override
    public void loadUrl(String url) {
        LoadUrlThreadPool.addLoadUrlTask(new WebViewThread(this, url));
    }

    public void loadUrlReally(String url) {
        // Calls the superclass so the load runs now instead of being queued again by the override.
        super.loadUrl(url);
    }

    /** Shows an HTML fragment (rich text) as a page. */
    public void loadContent(String content) {
        // With no base URL, relative links and resources in the fragment have nothing to resolve
        // against.
        loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
    }

    public JavascriptFunction getJavascriptFunction() {
        return mJavascriptFunction;
    }

    public void setOnWebChangeListener(OnWebChangeListener listener) {
        mOnWebChangeListener = listener;
    }

    /** The listener of the load thread that is waiting for the current page. */
    public void setOnWebViewListener(OnWebChangeListener listener) {
        mOnWebViewListener = listener;
    }

    public ValueCallback<Uri> getUploadMessage() {
        return mUploadMessage;
    }

    public void setUploadMessage(ValueCallback<Uri> uploadMessage) {
        mUploadMessage = uploadMessage;
    }

    public ValueCallback<Uri[]> getmUploadMessage() {
        return mmUploadMessage;
    }

    public void setmUploadMessage(ValueCallback<Uri[]> uploadMessage) {
        mmUploadMessage = uploadMessage;
    }

    public interface OnWebChangeListener {
        void onProgressChanged(WebView view, int newProgress);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        WebResourceResponse shouldInterceptRequest(WebView webView, String url);

        void onReceivedError(WebView webView, int errorCode, String description, String failingUrl);
    }
}
