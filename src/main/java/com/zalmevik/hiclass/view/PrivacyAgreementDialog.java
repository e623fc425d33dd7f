/*
 * Modal privacy-agreement dialog built in its constructor from an AgreementModel.Data: the content
 * is parsed as HTML, branded for the running app and shown with tinted, non-underlined clickable
 * links. Agreeing stores the model's updateTime, calls Utils.ensureSplash and the optional
 * positive listener, then dismisses; refusing, or cancelling with the back key, dismisses and
 * calls Utils.killSelf.
 */
package com.zalmevik.hiclass.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.AgreementModel;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.util.Utils;

/**
 * 隐私协议弹窗
 */
public class PrivacyAgreementDialog extends Dialog implements View.OnClickListener {
    private final AgreementModel.Data mModel;
    TextView mYes;
    TextView mNo;
    private View.OnClickListener mPositiveListener;
    TextView mMessage;

    public PrivacyAgreementDialog(Context context, AgreementModel.Data model) {
        super(context, R.style.updateall_dialog);
        // A null model is replaced by an empty Data so later reads of its fields need no null
        // checks.
        mModel = model == null? new AgreementModel.Data(): model;
        init(context);
    }


    public void init(Context context) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.popup_contract);

        mYes = (TextView) findViewById(R.id.tv_agree);
        mYes.setOnClickListener(this);

        mNo = (TextView) findViewById(R.id.tv_cancel);
        mNo.setOnClickListener(this);
        this.setCanceledOnTouchOutside(false);

        mMessage = findViewById(R.id.tv_agreement_content);
        // LinkMovementMethod makes the URL spans in the message respond to taps.
        mMessage.setMovementMethod(LinkMovementMethod.getInstance());
        String desc = mModel.content;
        // Empty or null content leaves the layout's text. The app name in the content is swapped
        // only for the package name tested or when UtilTools.isAITiac is true; replaceAll treats
        // the searched text as a regular expression.
        if (!TextUtils.isEmpty(desc)) {
            if (TextUtils.equals("com.zalmevik.edu.hiclass", Utils.getApp().getPackageName())) {
                desc = desc.replaceAll("知渔学堂", "海信学堂");
            }else if (UtilTools.isAITiac()) {
                desc = desc.replaceAll("知渔学堂", context.getString(R.string.app_name_aitiac));
            }
            mMessage.setText(Html.fromHtml(desc));
            setUrlSpanStyle(mMessage);
        }
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        // Any cancel, such as the back key, ends the app the same way the refuse button does.
        setOnCancelListener(dialog -> finishApp());
    }

    /**
     * Rebuilds the text so links keep their targets but take color_00BED7 without underline.
     * clearSpans drops every span from the copy, including HTML styling such as bold, and only
     * URLSpans are re-added; because the copy has the same characters, each link's start and end
     * from the original are reused, so a link over 12..20 stays at 12..20.
     */
    private void setUrlSpanStyle(TextView tv) {
        CharSequence text = tv.getText();
        if (text instanceof Spannable) {
            final int color = tv.getResources().getColor(R.color.color_00BED7);
            Spannable sp = (Spannable) tv.getText();
            URLSpan[] urls = sp.getSpans(0, text.length(), URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            //清掉所有与Span相关的样式
            style.clearSpans();
            for (URLSpan url : urls) {
                URLSpan urlSpan = new URLSpan(url.getURL()) {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(color);
                        ds.setUnderlineText(false);
                    }
                };
                style.setSpan(urlSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setText(style);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_agree) {
            SPUtil.getInstance().setPrivacyUpdateTime(mModel.updateTime);
            Utils.ensureSplash();
            if (null != mPositiveListener) {
                mPositiveListener.onClick(v);
            }
            this.dismiss();
        } else if (id == R.id.tv_cancel) {
            finishApp();
        }
    }

    private void finishApp() {
        this.dismiss();
        Utils.killSelf();
    }

    public void setPositiveListener(View.OnClickListener l) {
        mPositiveListener = l;
    }

}
