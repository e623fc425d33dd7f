/*
 * Shows one level of a professional sequence plan: level name, an M or P level label, a role
 * definition that collapses to three lines, a link row for the post standard, compulsory and
 * elective credit targets, and a certificate card loaded from the network. getInstance puts the
 * Detail into the argument Bundle. initView looks up the views and wires the click handlers. Later
 * lazyLoad reads the Detail back and hands it to bindData, which fills the views and starts the
 * certificate request. certUrl and dialog are shared by the request callback, the certificate
 * click handler and onDestroyView.
 */
package com.zalmevik.hiclass.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseFragment;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.CertificatesDataModel;
import com.zalmevik.hiclass.model.RzPlanDetailModel;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.util.OutlineHelper;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ScreenUtil;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.view.CertDetailDialog;

public class ProfSeqBasicFragment extends BaseFragment {

    /**
     * Bundle key that getInstance writes the Detail under and lazyLoad reads it back from.
     */
    private static final String KEY_DETAIL = "detail";

    /**
     * The Detail goes into the fragment arguments as a Serializable rather than a field, so the
     * framework restores it when it recreates the fragment.
     */
    public static ProfSeqBasicFragment getInstance(RzPlanDetailModel.Detail detail) {
        ProfSeqBasicFragment fragment = new ProfSeqBasicFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_DETAIL, detail);
        fragment.setArguments(bundle);
        return fragment;
    }

    private TextView mTvLvlName;
    private TextView mTvLvl;
    private TextView mTvRoleInfo;
    private TextView mTvSpan;
    private TextView mTvScoreMust;
    private TextView mTvScoreOptional;
    private TextView mTvCertTip;
    private ImageView mIvCert;
    private TextView mTvCertNot;
    private TextView mTvCertName;
    private LinearLayout mLlRoleStandard;
    private View mLlCert;
    /**
     * Set by bindData only when postStandard is non-empty; when it is empty the row is hidden, so
     * its click listener is not reachable.
     */
    private String standardUrl;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_prof_seq_basic;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initView() {
        mTvLvlName = (TextView) mRootView.findViewById(R.id.tv_lvl_name);
        mTvLvl = (TextView) mRootView.findViewById(R.id.tv_lvl);
        mTvRoleInfo = (TextView) mRootView.findViewById(R.id.tv_role_info);
        mTvSpan = (TextView) mRootView.findViewById(R.id.tv_span);
        mTvScoreMust = (TextView) mRootView.findViewById(R.id.tv_score_must);
        mTvScoreOptional = (TextView) mRootView.findViewById(R.id.tv_score_optional);
        mTvCertTip = (TextView) mRootView.findViewById(R.id.tv_cert_tip);
        mIvCert = (ImageView) mRootView.findViewById(R.id.iv_cert);
        mTvCertNot = (TextView) mRootView.findViewById(R.id.tv_cert_not);
        mTvCertName = (TextView) mRootView.findViewById(R.id.tv_cert_name);
        mLlCert = mRootView.findViewById(R.id.ll_cert);
        mLlRoleStandard = (LinearLayout) mRootView.findViewById(R.id.ll_role_standard);
        OutlineHelper.setRadius(mRootView.findViewById(R.id.bg_level), Utils.getDimen(8));
        OutlineHelper.setRadius(mLlRoleStandard, Utils.getDimen(8));
        OutlineHelper.setRadius(mRootView.findViewById(R.id.bg_score), Utils.getDimen(8));
        OutlineHelper.setRadius(mLlCert, Utils.getDimen(8));
        // Nothing opens while there is no URL, no host activity, or the not-acquired label is on
        // screen. The dialog is built once from the certUrl of that moment and then reused, so a
        // later change to certUrl does not reach an existing dialog.
        mIvCert.setOnClickListener(v -> {
            if (TextUtils.isEmpty(certUrl) || getActivity() == null || mTvCertNot.isShown()) {
                return;
            }
            if (dialog == null) {
                dialog = new CertDetailDialog.Builder(getActivity())
                        .create(certUrl);
            }
            if (!dialog.isShowing()) {
                dialog.show();
            }
        });
        // A max line count above 3 means the text is expanded (Integer.MAX_VALUE), so a tap
        // collapses it to 3 lines and switches the label to develop; otherwise it expands and the
        // label switches to pack_up.
        mTvSpan.setOnClickListener(v -> {
            if (mTvRoleInfo.getMaxLines() > 3) {
                mTvRoleInfo.setMaxLines(3);
                mTvSpan.setText(R.string.develop);
            } else {
                mTvRoleInfo.setMaxLines(Integer.MAX_VALUE);
                mTvSpan.setText(R.string.pack_up);
            }
        });
        mLlRoleStandard.setOnClickListener(v -> UtilTools.openH5Url(v.getContext(), standardUrl));
    }

    /**
     * Built on the first certificate click and released in onDestroyView.
     */
    private CertDetailDialog dialog;
    /**
     * Filled from the first certificate in the success callback; it stays null when the request
     * fails or returns no data.
     */
    private String certUrl;

    @Override
    public void onDestroyView() {
        // Dismiss the dialog before the view goes away and drop the reference, so the next click
        // after the view is recreated builds a new dialog.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void lazyLoad() {

        // If the arguments are missing or hold no Detail, nothing is bound and the views keep
        // their layout defaults.
        if (getArguments() != null) {
            RzPlanDetailModel.Detail detail = (RzPlanDetailModel.Detail) getArguments().getSerializable(KEY_DETAIL);
            if (detail != null) {
                bindData(detail);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void bindData(RzPlanDetailModel.Detail detail) {
        mTvLvlName.setText(detail.extName);
        // A seqType of 1 gives "M" and any other value gives "P"; the format string pairs that
        // letter with detail.level.
        mTvLvl.setText(getString(R.string.prof_seq_lvl_format, detail.seqType == 1 ? "M" : "P", detail.level));
        if (TextUtils.isEmpty(detail.roleDefinition)) {
            mTvRoleInfo.setVisibility(View.GONE);
            mTvSpan.setVisibility(View.GONE);
        } else {
            String text = getString(R.string.prof_seq_role_info_format, detail.roleDefinition);
            // The line count is measured against the screen width minus Utils.getDimen(64) before
            // the text is set. For example, a text that wraps to 5 lines shows the toggle, while
            // one that wraps to 3 lines does not.
            int line = Utils.getTextViewLine(mTvRoleInfo, text, ScreenUtil.getScreenWidth(mTvRoleInfo.getContext()) - Utils.getDimen(64));
            mTvRoleInfo.setText(text);
            // The text always starts collapsed, which matches the toggle's "greater than 3 means
            // expanded" test.
            mTvRoleInfo.setMaxLines(3);
            mTvSpan.setVisibility(line > 3 ? View.VISIBLE : View.GONE);
        }
        // With an empty postStandard the row is hidden and standardUrl keeps its earlier value.
        if (TextUtils.isEmpty(detail.postStandard)) {
            mLlRoleStandard.setVisibility(View.GONE);
        } else {
            standardUrl = detail.postStandard;
        }
        mTvScoreMust.setText(getString(R.string.prof_seq_score_must_format, ExamUtil.getScoreStr(detail.compulsoryTotalCredit)));
        mTvScoreOptional.setText(getString(R.string.prof_seq_score_optional_format, ExamUtil.getScoreStr(detail.electiveGoalCredit)));
        // This uses the same key FUNC_THIRD_LEVEL_PAGE as the end-time calls in both success and
        // fail, so every request closes its timing.
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
        // The certificate lookup is keyed by the plan's trainId.
        RequestUtil.getInstance().getCertificatesData(getActivity(), detail.trainId, new RequestUtil.RequestCallback<CertificatesDataModel>() {
            @Override
            public void success(CertificatesDataModel result) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
                // This returns when the fragment is detached or the activity is finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // Only the first certificate is used. A null result, null data or an empty list
                // hides the whole card.
                if (result != null && result.getData() != null && result.getData().size() > 0) {

                    CertificatesDataModel.Certificates certificates = result.getData().get(0);
                    if (certificates != null) {
                        mLlCert.setVisibility(View.VISIBLE);
                        mTvCertName.setText(certificates.getName());
                        certUrl = certificates.getUrl();
                        // Glide loads the image as a Bitmap into a custom target so it can be
                        // cropped before it reaches mIvCert.
                        Glide.with(mIvCert).asBitmap().load(certUrl).into(new CustomTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                                // crop the certificate image to a 148:83 aspect ratio
                                int height = resource.getWidth() * 83 / 148;

                                // Example: a 1480-pixel-wide image gives a height of 1480*83/148 =
                                // 830. A 1000-pixel-tall source is cut to its top 830 rows, while
                                // a 600-pixel-tall one is shown unchanged.
                                if (height < resource.getHeight()) {
                                    Bitmap bitmap = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), Math.min(height, resource.getHeight()));
                                    mIvCert.setImageBitmap(bitmap);
                                } else {
                                    mIvCert.setImageBitmap(resource);
                                }
                            }

                            // Nothing is cleared here, so mIvCert keeps the last bitmap it was
                            // given.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
                        // An acquired value of 1 hides the not-acquired label; any other value
                        // shows it, which also makes the click handler ignore taps on the image.
                        mTvCertNot.setVisibility(certificates.getAcquired() == 1 ? View.GONE : View.VISIBLE);
                    }
                } else {
                    mLlCert.setVisibility(View.GONE);
                }
            }

            @Override
            public void fail(int code, String msg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
                // A failure only hides the card; certUrl and any open dialog are left as they are.
                mLlCert.setVisibility(View.GONE);
            }
        });
    }
}
