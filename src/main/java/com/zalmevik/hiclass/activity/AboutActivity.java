/*
 * Shows the About screen: a version label, a brand-dependent logo and provider text, and rows that
 * open the privacy settings screen or agreement web pages. UtilTools brand checks decide which
 * logo shows and whether the provider row and service number appear. setMarginTop adjusts top
 * spacing for long screens. A run of quick taps on the version label calls a push diagnosis screen
 * by reflection.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.constant.H5AddressConstant;
import com.zalmevik.hiclass.util.ScreenUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;
import com.zalmevik.service.push.MessageServiceSDK;

import java.lang.reflect.Method;

public class AboutActivity extends BaseCompatActivity implements View.OnClickListener {
    private CommonTitleWhiteView mCtContent;
    private LinearLayout mUserAgreementLl;
    private LinearLayout mPrivacyPolicyLl;
    private ImageView mTopImage;
    private TextView mVersionNumTv;
    private LinearLayout mPrivacySettingLl;
    private LinearLayout mPersonalLl;
    private LinearLayout mThirdMessageLl;
    private LinearLayout mProviderLl;
    private LinearLayout mSettingLl;
    private TextView mProviderTv;
    private TextView mServiceNumTv;
    /**
     * Time of the previous tap on the version label, in milliseconds. Starting at 0 makes the
     * first tap reset the counter.
     */
    private long mLastClickTime = 0;
    /**
     * Counts taps that came within 500 ms of the one before; any slower tap sets it back to 0.
     */
    private int mClickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        mCtContent = (CommonTitleWhiteView) findViewById(R.id.ct_content);
        mCtContent.setTitle(getString(R.string.about));
        mCtContent.setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        mUserAgreementLl = (LinearLayout) findViewById(R.id.user_agreement_ll);
        mUserAgreementLl.setOnClickListener(this);
        mPrivacyPolicyLl = (LinearLayout) findViewById(R.id.privacy_policy_ll);
        mPrivacyPolicyLl.setOnClickListener(this);
        mTopImage = (ImageView) findViewById(R.id.top_image);
        mVersionNumTv = (TextView) findViewById(R.id.version_num_tv);
        mVersionNumTv.setText("当前版本:V3.4.1.4");

        mPrivacySettingLl = (LinearLayout) findViewById(R.id.privacy_setting_ll);
        mPrivacySettingLl.setOnClickListener(this);
        mPersonalLl = (LinearLayout) findViewById(R.id.personal_message);
        mPersonalLl.setOnClickListener(this);

        mThirdMessageLl = (LinearLayout) findViewById(R.id.third_message);
        mThirdMessageLl.setOnClickListener(this);

        mProviderLl = (LinearLayout) findViewById(R.id.content_provider);
        mProviderLl.setOnClickListener(this);

        mSettingLl = (LinearLayout) findViewById(R.id.ll_setting);

        mProviderTv = findViewById(R.id.tv_provider_code);
        mServiceNumTv = findViewById(R.id.tv_phone_num);
        // The checks run in order: ZhiYu first, then AITiac, which also hides the provider row and
        // the service number. Every other case gets the Hisense logo and provider text.
        if (UtilTools.isZhiYu()) {
            mTopImage.setBackground(getResources().getDrawable(R.drawable.about_zhiyu_logo));
            mProviderTv.setText(getString(R.string.internet_content_provider_zhiyu));
        } else if (UtilTools.isAITiac()) {
            mTopImage.setBackground(getResources().getDrawable(R.drawable.about_aitiac_logo));
            mProviderLl.setVisibility(View.GONE);
            mServiceNumTv.setVisibility(View.GONE);
        } else {
            mTopImage.setBackground(getResources().getDrawable(R.drawable.about_haixin_logo));
            mProviderTv.setText(getString(R.string.internet_content_provider_hisense));
        }

        // Eight rapid taps on the version text open the push diagnosis screen
        mVersionNumTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long currentTime = System.currentTimeMillis();
                // Trace: the first tap of a burst only sets the baseline, and taps 2 to 9 raise
                // the count to 8, so the launch fires on the ninth quick tap. Further quick taps
                // push the count past 8, so it fires only once per burst.
                if (currentTime - mLastClickTime < 500) {
                    mClickCount++;
                    if (mClickCount == 8) {
                        try {
                            // The static method is looked up by name and taking a Context, then
                            // invoked with a null receiver. Any failure in the lookup or the call
                            // is printed and the screen carries on.
                            Method method = MessageServiceSDK.class.getMethod("startDiagnosisActivity", Context.class);
                            method.invoke(null, AboutActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    mClickCount = 0;
                }
                mLastClickTime = currentTime;
            }
        });

        setMarginTop();
    }

    private void setMarginTop() {
        // Long screens get the larger top margins for both the settings block and the logo. The
        // casts expect both views to sit in a LinearLayout.
        boolean longScreen = ScreenUtil.isLongScreen();
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSettingLl.getLayoutParams();
        layoutParams.topMargin = getResources().getDimensionPixelOffset(longScreen ? R.dimen.webdemen_57 : R.dimen.webdemen_39);
        mSettingLl.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mTopImage.getLayoutParams();
        layoutParams2.topMargin = getResources().getDimensionPixelOffset(longScreen ? R.dimen.webdemen_52 : R.dimen.webdemen_26);
        mTopImage.setLayoutParams(layoutParams2);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id. mSettingLl gets no listener, so only the five rows registered in
        // onCreate reach this method.
        if (v.getId() == R.id.privacy_setting_ll) {
            Intent intent = new Intent(this, PrivacySettingActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.user_agreement_ll) {
            UtilTools.openH5Url(this, H5AddressConstant.USER_AGREEMENT);
        } else if (v.getId() == R.id.privacy_policy_ll) {
            UtilTools.openH5Url(this, H5AddressConstant.PRIVACY_AGREEMENT);
        } else if (v.getId() == R.id.personal_message) {
            UtilTools.openH5Url(this, H5AddressConstant.INFO_AGREEMENT);
        } else if (v.getId() == R.id.third_message) {
            UtilTools.openH5Url(this, H5AddressConstant.SDK_AGREEMENT);
        } else if (v.getId() == R.id.content_provider) {
            // The content-provider row opens a fixed filing-lookup web page rather than a constant
            // from H5AddressConstant.
            UtilTools.openH5Url(this, "https://beian.miit.gov.cn/#/Integrated/index");
        }
    }
}
