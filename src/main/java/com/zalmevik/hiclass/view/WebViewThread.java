/*
 * Loads a URL into a CustomWebView from a worker thread and holds that thread until the page is
 * done. The page counts as done when it finishes or fails, when the pool shuts down, or after
 * about five seconds. run first installs a listener whose onPageFinished and onReceivedError
 * callbacks set mFinish. It then posts the real load to the main looper and polls mFinish every
 * 100 ms.
 */
package com.zalmevik.hiclass.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalmevik.hiclass.util.LoadUrlThreadPool;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;

public class WebViewThread extends Thread {
    private CustomWebView mWebView;
    private String mUrl;
    /**
     * Volatile because the listener callbacks write it on the main thread while the polling loop
     * in run reads it on this worker thread.
     */
    private volatile boolean mFinish = false;
    /**
     * Bound to the main looper so loadUrlReally runs on the UI thread rather than on this worker
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public WebViewThread(CustomWebView webView, String url) {
        this.mWebView = webView;
        this.mUrl = url;
    }

    @Override
    public void run() {
        CustomWebView.OnWebChangeListener onWebChangeListener = new CustomWebView.OnWebChangeListener() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.i("WebViewThread","onPageStarted：printTime type:1 phonetime:"+System.currentTimeMillis()+" "+url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("WebViewThread", "onPageFinished：printTime type:6 phonetime:" + System.currentTimeMillis() + " " + url);
                mFinish = true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webview, String url) {
                return null;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                mFinish = true;
            }
        };
        // The listener is set before the load is posted, so a fast finish or error callback cannot
        // fire before mFinish has a writer.
        mWebView.setOnWebViewListener(onWebChangeListener);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrlReally(mUrl);
            }
        });
        // wait up to 50 * 100 ms for the page to finish loading
        int count = 0;
        // With 50 rounds of 100 ms the wait is capped near 5000 ms. An interrupted sleep only
        // logs, so the loop keeps going until one of these three conditions ends it.
        while (!mFinish && !LoadUrlThreadPool.sIsShutdown && count < 50) {
            count++;
            try {
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
    }
}
