/*
 * Dialog announcing a changed privacy policy, reusing the agreement layout with its own title and
 * a message from string resources in which the privacy-policy phrase becomes a link to
 * H5AddressConstant.PRIVACY_AGREEMENT. Agreeing saves the version given to the constructor via
 * SPUtil, runs the optional positive listener and dismisses; refusing or cancelling dismisses and
 * calls Utils.killSelf.
 */
package com.zalmevik.hiclass.view;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.constant.H5AddressConstant;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.util.Utils;

/**
 * 隐私协议变更提醒弹窗
 */
public class PrivacyChangeDialog extends Dialog implements View.OnClickListener {

    TextView mYes;
    TextView mNo;
    private View.OnClickListener mPositiveListener;

    TextView mTitle;
    TextView mMessage;

    /**
     * Privacy version recorded when the user agrees.
     */
    private int mVersion;

    public PrivacyChangeDialog(Context context, int privacyVersion) {
        super(context, R.style.updateall_dialog);
        mVersion = privacyVersion;
        init(context);
    }


    public void init(Context context) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.popup_contract);
        mTitle = (TextView) findViewById(R.id.tv_title);

        mYes = (TextView) findViewById(R.id.tv_agree);
        mYes.setOnClickListener(this);

        mNo = (TextView) findViewById(R.id.tv_cancel);
        mNo.setOnClickListener(this);
        this.setCanceledOnTouchOutside(false);


        mMessage = findViewById(R.id.tv_agreement_content);
        mMessage.setMovementMethod(LinkMovementMethod.getInstance());
        mTitle.setText(R.string.privacy_change_remind);

        String desc = context.getString(R.string.pricy_change_tips);
        String privacy = context.getString(R.string.privacy_policy_c);

        // App-name substitution follows the same package and isAITiac checks as the agreement
        // dialog, with both names read from resources and the first used as a regular expression
        // by replaceAll.
        if (!TextUtils.isEmpty(desc)) {
            if (TextUtils.equals("com.zalmevik.edu.hiclass", Utils.getApp().getPackageName())) {
                desc = desc.replaceAll(context.getString(R.string.app_name_zhiyu), context.getString(R.string.app_name));
            }else if (UtilTools.isAITiac()) {
                desc = desc.replaceAll(context.getString(R.string.app_name_zhiyu), context.getString(R.string.app_name_aitiac));
            }

            // The link covers the first occurrence of the phrase after substitution, e.g. a
            // 6-character phrase found at index 20 yields the range 20..26; the phrase must appear
            // in desc, since indexOf returns -1 otherwise and the range is invalid for setSpan.
            int privacyStart = desc.indexOf(privacy);
            int privacyEnd = privacyStart + privacy.length();

            SpannableString spanString = new SpannableString(desc);
            spanString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    UtilTools.openH5Url(context, H5AddressConstant.PRIVACY_AGREEMENT);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super sets the default link color and underline; the next two lines then
                    // override both.
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.color_00BED7));
                    ds.setUnderlineText(false);
                }
            }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            mMessage.setText(spanString);
        }

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        setOnCancelListener(dialog -> finishApp());

        // The message height is fixed to R.dimen.webdemen_140 by editing its params in place
        // during construction, before the dialog is first laid out.
        ViewGroup.LayoutParams layoutParams = mMessage.getLayoutParams();
        layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.webdemen_140);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_agree) {
            SPUtil.getInstance().setPrivacyVersion(mVersion);
            if (null != mPositiveListener) {
                mPositiveListener.onClick(v);
            }
            this.dismiss();
        } else if (v.getId() == R.id.tv_cancel) {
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
