package com.zalmevik.xtw;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taobao.weex.R;

import io.dcloud.PandoraEntry;

public class CustomPandoraEntry extends PandoraEntry {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs after super.onCreate. If R.id.webview is not in the view hierarchy by then,
		// setWebViewClient throws NullPointerException.
		addWebViewWhite();
	}

	private void addWebViewWhite() {
		WebView webView = findViewById(R.id.webview);
		WebViewClient webViewClient = new WebViewClient() {
			/**
			 * Give the host application a chance to take control when a URL is
			 * about to be loaded in the current WebView. If a WebViewClient is
			 * not provided, by default WebView will ask Activity Manager to
			 * choose the proper handler for the url. If WebViewClient is
			 * provided, return true means the host application handles the url,
			 * while return false means the current WebView handles the url.
			 * This method is not called for requests using the POST "method".
			 *
			 * @param view The WebView that is initiating the callback.
			 * @param url The url to be loaded.
			 * @return True if the host application wants to leave the current
			 * WebView and handle the url itself, otherwise return false.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url == null) {
					return false;
				}

				try {
					if (url.startsWith("upwrp://") || !isWebScheme(url)) // 以upwrp://开头的自定义URL交给系统中能处理它的应用打开
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					return true;
				}
				// Web schemes are loaded into this same WebView, and true reports that it
				// was handled here.
				view.loadUrl(url);
				return true;
			}
		};
		webView.setWebViewClient(webViewClient);
	}

	private static boolean isWebScheme(String url) {
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
				|| "file".equalsIgnoreCase(scheme) || "about".equalsIgnoreCase(scheme)
				|| "data".equalsIgnoreCase(scheme) || "javascript".equalsIgnoreCase(scheme);
	}

}
