/*
 * Shows one certificate's details for the id passed in the EMPLOYEE_CERTID extra. initView binds
 * the views and reads the id, and initData or onNewIntent starts a fetch through RequestUtil when
 * that id is non-empty. The request callback stores the DataBean in mResult and posts
 * FETCH_SUCCESS or FETCH_FEILD to the base class handler. onHandleMessage then hides the loading
 * indicator and either fills the page through fetchView or shows the no-data text. Tapping the
 * certificate icon opens a CertDetailDialog showing the picture URL.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseToolBarActivity;
import com.zalmevik.hiclass.model.CertDetailModel;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.utils.FilletTransformation;
import com.zalmevik.hiclass.view.CertDetailDialog;
import com.zalmevik.hiclass.view.ExpandableTextView;

/**
 * 证书详情页
 */

public class CertDetailActivity extends BaseToolBarActivity {
    /**
     * Message codes posted by getCertData's callback and consumed in onHandleMessage; the two must
     * stay distinct.
     */
    public static final int FETCH_SUCCESS = 39312;
    public static final int FETCH_FEILD = 39313;
    public static final String EMPLOYEE_CERTID = "EMPLOYEE_CERTID";
    public static final String IMAGE = "IMAGE";
    public static final String LOCATION_X = "LOCATION_X";
    public static final String LOCATION_Y = "LOCATION_Y";
    public static final String WIDTH = "WIDTH";
    public static final String HEIGHT = "HEIGHT";
    public static final int EMPLOYEE_DATE = 0;
    private ScrollView mContentSv;
    private TextView mNoDataTv;
    private ImageView mIconIv;
    private TextView mNameTv;
    private TextView mTagTv;
    private TextView mNumTv;
    private TextView mGetTv;
    private TextView mCreatedTimeTv;
    private TextView mEffectiveTv;
    private TextView mExpireTv;
    private TextView mAuthorityTv;
    private TextView mSourceTv;
    private ExpandableTextView mExpandTextView;
    /**
     * Read from the intent in initView and again in onNewIntent; an empty value means no fetch is
     * made.
     */
    String mEmployeeCertId;

    /**
     * Written by the success callback just before FETCH_SUCCESS is posted, then read by
     * onHandleMessage; null shows the no-data text.
     */
    CertDetailModel.DataBean mResult;

    CertDetailDialog mDialog;

    /**
     * Puts the id under EMPLOYEE_CERTID, the extra read by initView and onNewIntent.
     */
    public static void start(Context context, String employeeCertId) {
        Intent intent = new Intent(context, CertDetailActivity.class);
        intent.putExtra(EMPLOYEE_CERTID, employeeCertId);
        context.startActivity(intent);
    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_cert_detail;
    }

    @Override
    protected void initView() {
        // initData and onNewIntent use this field to decide whether to fetch.
        mEmployeeCertId = getIntent().getStringExtra(EMPLOYEE_CERTID);
        setToolBarTitle(getResources().getString(R.string.certification_detail), true);
        mContentSv = (ScrollView)f(R.id.sv_detail);
        mNoDataTv = (TextView) f(R.id.tv_nodata);
        mIconIv = (ImageView) f(R.id.iv_cert_icon);
        mNameTv = (TextView) f(R.id.tv_cert_title);
        mTagTv = (TextView) f(R.id.tv_cert_tag);
        mNumTv = (TextView) f(R.id.tv_cert_num);
        mGetTv = (TextView) f(R.id.tv_cert_get);
        mCreatedTimeTv = (TextView) f(R.id.tv_cert_time);
        mEffectiveTv = (TextView) f(R.id.tv_cert_effective_date);
        mExpireTv = (TextView) f(R.id.tv_cert_expire_date);
        mAuthorityTv = (TextView) f(R.id.tv_cert_authority);
        mSourceTv = (TextView) f(R.id.tv_cert_source);
        mExpandTextView = (ExpandableTextView) f(R.id.expand_text_view);

    }

    @Override
    protected void initData() {
        // With no id, no loading indicator appears and no request is made, so the page keeps its
        // layout defaults.
        if (!TextUtils.isEmpty(mEmployeeCertId)) {
            showLoading();
            getCertData();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent for a running instance replaces the id and fetches again, so the page shows
        // the certificate it was last asked for.
        mEmployeeCertId = getIntent().getStringExtra(EMPLOYEE_CERTID);
        if (!TextUtils.isEmpty(mEmployeeCertId)) {
            showLoading();
            getCertData();
        }
    }

    @Override
    protected boolean isOpenToolbar() {
        return true;
    }

    @Override
    protected void onHandleMessage(Message message) {
        super.onHandleMessage(message);
        switch (message.what) {
            case FETCH_SUCCESS:
                hideLoading();
                // A successful request with a null body is shown the same way as a failure.
                if (mResult == null) {
                    mContentSv.setVisibility(View.GONE);
                    mNoDataTv.setVisibility(View.VISIBLE);
                } else {
                    fetchView(mResult);
                    mNoDataTv.setVisibility(View.GONE);
                    mContentSv.setVisibility(View.VISIBLE);
                }
                break;
            case FETCH_FEILD:
                hideLoading();
                mContentSv.setVisibility(View.GONE);
                mNoDataTv.setVisibility(View.VISIBLE);
                break;
            default:
                break;

        }
    }

    private void fetchView(CertDetailModel.DataBean result) {
        // Skips binding when the page is closing, since the response may arrive after finish.
        if (isFinishing()) {
            return;
        }
        FilletTransformation cropCircleTransformation = new FilletTransformation(0);
        RequestOptions requestOptions = new RequestOptions();
        // The default certificate icon is used both while loading and on error, and Glide's memory
        // cache is bypassed for this image.
        requestOptions.placeholder(R.drawable.icon_cert_defult).skipMemoryCache(true).transform(cropCircleTransformation).error(R.drawable.icon_cert_defult);
        Glide.with(this)
                .load(result.getPicUrl())
                .apply(requestOptions)
                .into(mIconIv);
        // Each text field falls back to cert_empty_text when null or empty; the number instead
        // formats cert_num with an empty string.
        if (!TextUtils.isEmpty(result.getName())) {
            mNameTv.setText(result.getName());
        } else {
            mNameTv.setText(getResources().getString(R.string.cert_empty_text));
        }
        if (!TextUtils.isEmpty(result.getCertNo())) {
            mNumTv.setText(getResources().getString(R.string.cert_num, result.getCertNo()));
        } else {
            mNumTv.setText(getResources().getString(R.string.cert_num, ""));
        }

        // Created and effective times go through TimeUtil.getDayDate with no check for zero or
        // negative values.
        mCreatedTimeTv.setText(getResources().getString(R.string.cert_creat_time, TimeUtil.getDayDate(result.getCreatedTime())));
        mEffectiveTv.setText(getResources().getString(R.string.cert_effective_time, TimeUtil.getDayDate(result.getEffectiveDate())));
        // An expire date of zero or below, for example 0, shows lecture_no_post inside
        // cert_expire_time in place of a formatted day.
        if(result.getExpireDate()<=0){
            mExpireTv.setText(getResources().getString(R.string.cert_expire_time, getResources().getString(R.string.lecture_no_post)));
        }else {
            mExpireTv.setText(getResources().getString(R.string.cert_expire_time, TimeUtil.getDayDate(result.getExpireDate())));
        }
        if (!TextUtils.isEmpty(result.getAuthority())) {
            mAuthorityTv.setText(result.getAuthority());
        } else {
            mAuthorityTv.setText(getResources().getString(R.string.cert_empty_text));
        }

        if (!TextUtils.isEmpty(result.getCertSource())) {
            mSourceTv.setText(result.getCertSource());
        } else {
            mSourceTv.setText(getResources().getString(R.string.cert_empty_text));
        }

        if (!TextUtils.isEmpty(result.getDescription())) {
            mExpandTextView.setText(result.getDescription());
        } else {
            mExpandTextView.setText(getResources().getString(R.string.cert_empty_text));
        }

        if (!TextUtils.isEmpty(result.getReason())) {
            mGetTv.setText(result.getReason());
        } else {
            mGetTv.setText(getResources().getString(R.string.cert_empty_text));
        }

        // Status 4 shows cert_expire_date on a red tag, 2 shows cert_invailid and 3 shows
        // cert_run_out on gray tags; any other value hides the tag.
        if (result.getStatus() == 4) {
            mTagTv.setText(getResources().getString(R.string.cert_expire_date));
            mTagTv.setBackground(getResources().getDrawable(R.drawable.bg_cert_red_detail_tag));
            mTagTv.setVisibility(View.VISIBLE);
        } else if (result.getStatus() == 2) {
            mTagTv.setText(getResources().getString(R.string.cert_invailid));
            mTagTv.setBackground(getResources().getDrawable(R.drawable.bg_cert_gray_detail_tag));
            mTagTv.setVisibility(View.VISIBLE);
        } else if (result.getStatus() == 3) {
            mTagTv.setText(getResources().getString(R.string.cert_run_out));
            mTagTv.setBackground(getResources().getDrawable(R.drawable.bg_cert_gray_detail_tag));
            mTagTv.setVisibility(View.VISIBLE);
        } else {
          mTagTv.setVisibility(View.GONE);
        }
        // Tapping the icon does nothing when there is no picture URL. The dialog is built
        // with the URL of the first tap for this detail and then reused, and it is not shown again while already
        // showing. Loading a new detail discards the previous dialog.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
        // The listener captures this call's result, so each tap reads the picture URL of the
        // detail last bound.
        mIconIv.setOnClickListener(v -> {
            if (TextUtils.isEmpty(result.getPicUrl())) {
                return;
            }
            if (mDialog != null) {
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
            } else {
                mDialog = new CertDetailDialog.Builder(this).create(result.getPicUrl());
                mDialog.show();

            }

        });



    }
    private void getCertData() {
        // The callbacks only store data and post a message; every view change happens later in
        // onHandleMessage.
        RequestUtil.getInstance().getCertDetail(this, mEmployeeCertId, new RequestUtil.RequestCallback<CertDetailModel.DataBean>() {
            @Override
            public void success(CertDetailModel.DataBean result) {
                // A response that arrives after finish is dropped, so no message is posted to a
                // closing page.
                if (isFinishing()) {
                    return;
                }
                mResult  =  result;
                sendEmptyMessage(FETCH_SUCCESS);

            }


            @Override
            public void fail(int code, String msg) {
                if (isFinishing()) {
                    return;
                }
                // The failure code and message are not shown; the page only switches to the
                // no-data text.
                sendEmptyMessage(FETCH_FEILD);
            }
        });
    }
}
