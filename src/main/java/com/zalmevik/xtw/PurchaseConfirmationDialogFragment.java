/*
 * Builds the consent dialog: a bold-tailed notice, a WebView showing the policy page, and accept
 * and decline buttons. Decline, or the back key, finishes the host activity. Accept stores a
 * "policy" flag and restarts the task at CustomPandoraEntry. That flag is what StartActivity
 * checks to decide whether this dialog is shown at all.
 */
package com.zalmevik.xtw;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.zalmevik.mall.R;

public class PurchaseConfirmationDialogFragment extends DialogFragment {
	/**
	 * The bold span starts at indexOf of the last paragraph's opening phrase, so that phrase must
	 * stay in this text. Without it indexOf returns -1, and setSpan rejects that start.
	 */
	String text = "[审慎阅读]\n您在申请注册流程中点击同意前，应当认真阅读以下协议。\n"
			+ "请您务必审慎阅读、充分理解协议中相关条款内容，其中包括：\n"
			+ "1、与您约定免除或限制责任的条款；\n"
			+ "2、与您约定法律适用和管辖的条款；\n"
			+ "3、其他以粗体下划线标识的重要条款。\n"
			+ "如您对协议有任何疑问，可向通过信天翁首页的系统问题入口反馈咨询。\n"
			+ "[特别提示]\n 当您按照注册页面提示填写信息、阅读并同意协议且完成全部注册程序后，即表示您已充分阅读、理解并接受协议的全部内容。如您因购买产品/服务发生争议的，适用《海信信天翁系统隐私政策》处理。如您在使用平台服务过程中与其他用户发生争议的，依您与其他用户达成的协议处理。\n" + "\n"
			+ "阅读协议的过程中，如果您不同意相关协议或其中任何条款约定，您应立即停止并退出程序。";

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
		View dialogRootView = getLayoutInflater().inflate(R.layout.dialog_policy, null, false);
		builder.setView(dialogRootView);
		WebView webView = (WebView) dialogRootView.findViewById(com.taobao.weex.R.id.webview);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); //支持js执行打开新窗口
		webView.getSettings().setJavaScriptEnabled(true); //支持js
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setUseWideViewPort(true); //自适应屏幕
		webView.getSettings().setLoadWithOverviewMode(true);
		// Serves a cached copy whenever one exists, even a stale one, and goes to the network only
		// otherwise.
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request,
										WebResourceError error) {
				super.onReceivedError(view, request, error);
				// This variant also fires for failed sub-resources, so only a main-frame failure
				// hides the page. The policy button makes it visible again.
				if (request.isForMainFrame()) {
					webView.setVisibility(View.INVISIBLE);
				}
			}
		});
		webView.loadUrl("https://policy.example/#/privacy");

		// Declining writes no preference, so the next launch of StartActivity shows this dialog
		// again.
		dialogRootView.findViewById(R.id.policy_dialog_n).setOnClickListener(v -> {
			dismiss();
			if (getActivity() != null) {
				getActivity().finish();
			}
		});
		dialogRootView.findViewById(R.id.policy_dialog_y).setOnClickListener(v -> {
			dismiss();
			FragmentActivity activity = getActivity();
			if (activity != null) {

				// The same file name and key that StartActivity reads; apply() writes in the
				// background.
				SharedPreferences sp = activity.getSharedPreferences("policy", Context.MODE_PRIVATE);
				if (sp != null) {
					sp.edit().putBoolean("policy", true).apply();
				}

				Intent intent = new Intent(activity, CustomPandoraEntry.class);
				// NEW_TASK together with CLEAR_TASK removes the existing task, host activity
				// included, before CustomPandoraEntry becomes its root.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				// Posts to the main looper 300 ms later, finishing the captured activity and
				// setting a fade transition. Using the local reference avoids calling
				// getActivity() after dismiss() has run.
				new Handler(Looper.getMainLooper()).postDelayed(() -> {
					activity.finish();
					activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}, 300);

			}
		});

		TextView dialogPolicyTvNotice = dialogRootView.findViewById(R.id.dialog_policy_tv_notice);
		dialogPolicyTvNotice.setMovementMethod(ScrollingMovementMethod.getInstance());
		SpannableString spannableString = new SpannableString(text);
		StyleSpan bold = new StyleSpan(Typeface.BOLD);
		// Bolds from the start of the last paragraph to the end of the text. If that phrase began
		// at index 200 of a 260-character text, characters 200 to 259 would be bold.
		spannableString.setSpan(bold, text.indexOf("阅读协议的过程中"), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		dialogPolicyTvNotice.setText(spannableString);
		// Hides the notice block and the separate view and shows the page again. This reverses the
		// INVISIBLE state set on a main-frame load error, then reloads the page.
		dialogRootView.findViewById(R.id.dialog_policy_btn_policy).setOnClickListener(v -> {
			dialogRootView.findViewById(R.id.dialog_policy_ll_notice).setVisibility(View.GONE);
			dialogRootView.findViewById(R.id.dialog_policy_view).setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.loadUrl("https://policy.example/#/privacy");
		});


		AlertDialog alertDialog = builder.create();
		// getWindow() may be null, so it is checked first; the transparent background lets the
		// inflated layout draw its own edges.
		if (alertDialog.getWindow() != null) {
			alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}
		// Acts only on ACTION_DOWN, so one press finishes the activity once. Returning true
		// consumes that event, so the dialog's own back handling does not run for it.
		alertDialog.setOnKeyListener((dialog, keyCode, event) -> {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				//按下返回键时关闭当前界面
				if (getActivity() != null) {
					getActivity().finish();
				}
				return true;
			}
			return false;
		});
		return alertDialog;
	}
}
