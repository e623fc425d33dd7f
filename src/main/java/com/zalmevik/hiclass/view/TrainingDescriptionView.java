/*
 * Shows a training's description, goal, audience, credit, credit hours, points and certificate
 * names in an inflated layout, and hides itself when the description container or the close icon
 * is tapped. setData fills the text fields at once and, only while no certificates are cached,
 * requests them for the training's id. The reply is stored in mCertificates, and showCerts then
 * either lists one name per line or hides the certificate row. The host context must be an
 * Activity, because it is cast to one for that request.
 */
package com.zalmevik.hiclass.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.TrainingCertificateResult;
import com.zalmevik.hiclass.model.TrainingDetailResult;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.util.RequestUtil;

import java.util.ArrayList;
import java.util.List;

public class TrainingDescriptionView extends LinearLayout implements View.OnClickListener {

    private LinearLayout mLlTrainingDescription;
    private CardView mCvTrainingDescription;
    private ImageView mIvClose;
    private ExpandableTextView mExpandTextView;
    private TextView mTvGoal;
    private TextView mTvTarget;
    private TextView mTvCredit;
    private TextView mTvCreditHours;
    private LinearLayout mLlCreditCertificate;
    private TextView mTvCreditCertificate;
    private TextView mTvPoints;

    /**
     * Certificates from the last successful request; while it holds any, later setData calls skip
     * the request and leave the shown certificates unchanged.
     */
    private List<TrainingCertificateResult.Certificate> mCertificates = new ArrayList<>();

    public TrainingDescriptionView(Context context) {
        this(context, null);
    }

    public TrainingDescriptionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrainingDescriptionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflates with this view as parent, so the ids below are looked up among its own
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_training_description, this);

        mLlTrainingDescription = (LinearLayout) findViewById(R.id.ll_training_description);
        mCvTrainingDescription = (CardView) findViewById(R.id.cv_training_description);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mExpandTextView = (ExpandableTextView) findViewById(R.id.expand_text_view);
        mTvGoal = (TextView) findViewById(R.id.tv_goal);
        mTvTarget = (TextView) findViewById(R.id.tv_object);
        mTvCredit = (TextView) findViewById(R.id.tv_credit);
        mTvCreditHours = (TextView) findViewById(R.id.tv_credit_hours);
        mLlCreditCertificate = (LinearLayout) findViewById(R.id.ll_credit_certificate);
        mTvCreditCertificate = (TextView) findViewById(R.id.tv_credit_certificate);
        mTvPoints = (TextView) findViewById(R.id.tv_train_points);
        // Registering the card makes it clickable, so taps on it stop there; onClick has no case
        // for its id, so those taps do nothing.
        mLlTrainingDescription.setOnClickListener(this);
        mCvTrainingDescription.setOnClickListener(this);
        mIvClose.setOnClickListener(this);
    }
    public void setData(TrainingDetailResult.Data data){
        if(data == null){
            return;
        }
        // Null or empty text falls back to the none_for_now string, since TextUtils.isEmpty treats
        // null as empty.
        mExpandTextView.setText(TextUtils.isEmpty(data.getTrainComment())?
                getContext().getString(R.string.none_for_now):data.getTrainComment());
        mTvGoal.setText(TextUtils.isEmpty(data.getTrainGoal())?
                getContext().getString(R.string.none_for_now):data.getTrainGoal());
        mTvTarget.setText(TextUtils.isEmpty(data.getTrainAudience())?
                getContext().getString(R.string.none_for_now):data.getTrainAudience());
        mTvCredit.setText(getContext().getString(R.string.score_s, ExamUtil.getScoreString(data.getTotalCredit())));
        mTvCreditHours.setText(getContext().getString(R.string.score_time_d, data.getTotalCreditHours()));
        // The points line is shown only for a positive count; zero or a negative value hides it
        // and frees its space.
        if(data.getPoints() > 0){
            mTvPoints.setVisibility(View.VISIBLE);
            mTvPoints.setText(getResources().getString(R.string.tv_train_points, data.getPoints()));
        }else{
            mTvPoints.setVisibility(View.GONE);
        }

        // The request is sent only when nothing is cached; after a failed or empty reply the cache
        // stays empty, so the next setData call asks again.
        if(mCertificates.isEmpty()){

            // getContext() must be an Activity, or this cast throws ClassCastException.
            RequestUtil.getInstance().getTrainingCertificates((Activity) getContext(), data.getTrainId(),
                    new RequestUtil.RequestCallback<List<TrainingCertificateResult.Certificate>>() {
                        @Override
                        public void success(List<TrainingCertificateResult.Certificate> result) {
                            // Clearing before addAll keeps only the latest reply's certificates.
                            mCertificates.clear();
                            mCertificates.addAll(result);
                            showCerts();
                        }

                        @Override
                        public void fail(int code, String msg) {
                            // With nothing cached, showCerts hides the certificate row.
                            showCerts();
                        }
                    });
        }
    }

    private void showCerts(){
        if(mCertificates.isEmpty()){
            mLlCreditCertificate.setVisibility(GONE);
        }else{
            mLlCreditCertificate.setVisibility(VISIBLE);
            // Names are joined with newlines and no separator before the first, so names A and B
            // give "A\nB".
            StringBuilder sb = new StringBuilder();
            for (TrainingCertificateResult.Certificate certificate : mCertificates) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(certificate.getName());
            }
            mTvCreditCertificate.setText(sb.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_training_description:
            case R.id.iv_close:
                // Hides this whole view rather than removing it, so a later setVisibility(VISIBLE)
                // shows it again with its data still in place.
                setVisibility(GONE);
                break;
        }
    }

}
