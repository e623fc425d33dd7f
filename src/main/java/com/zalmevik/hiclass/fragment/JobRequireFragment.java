/*
 * Shows a job's duty and demand text, four credit figures and a grid of certificates. Job data
 * arrives from outside through refreshView, which always stores the result in mResult. If
 * refreshView runs before the view exists, onCreateView replays the stored result once initLayout
 * has bound the views. getCertificatesData fetches certificates through RequestUtil and refills
 * mList, the list handed to the grid's adapter. The demand text collapses to three lines behind a
 * checkbox toggle: setMoreText decides after layout whether the toggle is needed, and
 * onCheckedChanged switches the line limit.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.CertificateListAdapter;
import com.zalmevik.hiclass.model.CertificatesDataModel;
import com.zalmevik.hiclass.model.JobRequireDataModel;
import com.zalmevik.hiclass.util.OutlineHelper;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.view.ShowAllGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own listener for the expand checkbox; initEvent registers it, so
 * onCheckedChanged only fires after the view is built.
 */
public class JobRequireFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    public static final String CUSTOMERID = "customerId";
    /**
     * Line count the demand text collapses to; setMoreText shows the toggle only when the text
     * needs more lines than this.
     */
    public static final int VALUE_3 = 3;
    public static final double VALUE_0 = 0.0;
    /**
     * Shown instead of mScrollview when refreshView gets null, and hidden when it gets data; the
     * two views are always switched together.
     */
    public TextView mTvNodata;
    public ViewGroup mScrollview;
    private TextView mTvPositionStatement;
    private TextView mTvCreditsRequiredAutonomicLearning;
    private TextView mTvReceivedCreditAutonomicLearning;
    private TextView mTvCreditsRequiredAssignedLearnning;
    private TextView mTvReceivedCreditAssignedLearnning;
    private ShowAllGridView mSgvCertificateList;
    private LinearLayout mCertificateLayout;
    private CheckBox mCbMore;
    private TextView mTvText;

    public JobRequireFragment() {

    }

    private CertificateListAdapter mAdapter;
    /**
     * Passed to the adapter in initData and refilled in place with clear and addAll, then
     * notifyDataSetChanged, rather than replaced by a new list.
     */
    private List<CertificatesDataModel.Certificates> mList = new ArrayList<>();
    /**
     * Last result given to refreshView, kept so onCreateView can apply data that arrived before
     * the views existed.
     */
    private JobRequireDataModel mResult;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_require, container, false);
        // initLayout must run first because initData and initEvent use mSgvCertificateList and
        // mCbMore, which it binds.
        initLayout(view);
        initData(view);
        initEvent();
        // Replays data delivered before the view was created: refreshView stored it then but
        // skipped the view updates while mTvPositionStatement was still null.
        if (mResult != null) {
            refreshView(mResult);
        }
        return view;
    }

    private void initLayout(View view) {
        mTvPositionStatement = view.findViewById(R.id.tv_position_statement);
        mTvCreditsRequiredAutonomicLearning = view.findViewById(R.id.tv_credits_required_autonomic_learning);
        mTvReceivedCreditAutonomicLearning = view.findViewById(R.id.tv_received_credit_autonomic_learning);
        mTvCreditsRequiredAssignedLearnning = view.findViewById(R.id.tv_credits_required_assigned_learnning);
        mTvReceivedCreditAssignedLearnning = view.findViewById(R.id.tv_received_credit_assigned_learnning);
        mScrollview = view.findViewById(R.id.scrollview);
        mSgvCertificateList = view.findViewById(R.id.sgv_certificate_list);
        mCertificateLayout = view.findViewById(R.id.ll_certificates);
        // All four card containers get the same corner radius from Utils.getDimen(8).
        OutlineHelper.setRadius(mCertificateLayout, Utils.getDimen(8));
        OutlineHelper.setRadius(view.findViewById(R.id.ll_job_requirement), Utils.getDimen(8));
        OutlineHelper.setRadius(view.findViewById(R.id.ll_requirement), Utils.getDimen(8));
        OutlineHelper.setRadius(view.findViewById(R.id.ll_point_requirement), Utils.getDimen(8));
        mTvNodata = view.findViewById(R.id.tv_nodata);
        mTvText = view.findViewById(R.id.tv_text);
        mCbMore = view.findViewById(R.id.cb_more);
    }

    private void initData(View view) {
        // While the host activity is finishing, no adapter is created; getCertificatesData checks
        // mAdapter for null for this case.
        if ((getActivity() != null) && getActivity().isFinishing()) {
            return;
        }
        mAdapter = new CertificateListAdapter(mList,getActivity());
        mSgvCertificateList.setAdapter(mAdapter);

    }

    private void initEvent() {
        mCbMore.setOnCheckedChangeListener(this);
        mSgvCertificateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position indexes mList directly, the same list the grid's adapter was given; a
                // null entry returns early.
                CertificatesDataModel.Certificates certificates = mList.get(position);
                if (certificates == null) {
                    return;

                }
            }
        });
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Checked means expanded: unlimited lines and the collapse label. Unchecked restores the
        // three-line limit and the expand label.
        if (isChecked) {
            mTvText.setMaxLines(Integer.MAX_VALUE);
            mCbMore.setText(getResources().getString(R.string.pack_up));
        } else {
            mTvText.setMaxLines(VALUE_3);
            mCbMore.setText(getResources().getString(R.string.expand));
        }

    }

    /**
     * A null result shows the no-data text and hides the scroll view. Field updates run only once
     * initLayout has bound the views; until then the result is kept and onCreateView applies it.
     */
    public void refreshView(JobRequireDataModel result) {
        mResult = result;
        if (result == null) {
            mTvNodata.setVisibility(View.VISIBLE);
            mScrollview.setVisibility(View.GONE);
            return;
        }
        if(mTvPositionStatement != null) {
            mTvNodata.setVisibility(View.GONE);
            mScrollview.setVisibility(View.VISIBLE);
            JobRequireDataModel.Data data = result.getData();
            String duty = data.getDuty();
            String demand = data.getDemand();
            // Empty or null duty and demand both fall back to the shared "nothing" string.
            mTvPositionStatement.setText(TextUtils.isEmpty(duty) ? getResources().getString(R.string.nothing) : duty);
            mTvText.setText(TextUtils.isEmpty(demand) ? getResources().getString(R.string.nothing) : demand);
            // Each credit is formatted by Utils.getShowPoint and followed by the credit unit
            // string.
            mTvCreditsRequiredAutonomicLearning.setText(Utils.getShowPoint(data.getSelfStudyCredit()) + getResources().getString(R.string.credit));
            mTvReceivedCreditAutonomicLearning.setText(Utils.getShowPoint(data.getMySelfStudyCredit()) + getResources().getString(R.string.credit));
            mTvCreditsRequiredAssignedLearnning.setText(Utils.getShowPoint(data.getAssignStudyCredit()) + getResources().getString(R.string.credit));
            mTvReceivedCreditAssignedLearnning.setText(Utils.getShowPoint(data.getMyAssignStudyCredit()) + getResources().getString(R.string.credit));
            // Called after the demand text is set, so the layout pass that measures the new text
            // triggers the listener.
            setMoreText();
        }
    }

    private void setMoreText() {
        ViewTreeObserver vto = mTvText.getViewTreeObserver();
        // getLineCount only reflects the new text after the TextView has been laid out, so the
        // check waits for the next global layout.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver obs = mTvText.getViewTreeObserver();
                // The listener removes itself first, so the check runs once per setMoreText call
                // instead of on every later layout.
                obs.removeGlobalOnLayoutListener(this);
                // Text longer than three lines shows the toggle and follows the checkbox state.
                // Shorter text hides the toggle and shows every line.
                if (mTvText.getLineCount() > VALUE_3) {
                    mCbMore.setVisibility(View.VISIBLE);
                    mTvText.setMaxLines(mCbMore.isChecked() ? Integer.MAX_VALUE : VALUE_3);
                } else {
                    mCbMore.setVisibility(View.GONE);
                    mTvText.setMaxLines(Integer.MAX_VALUE);
                }

            }
        });

        // The label is set right away so it matches the checkbox state before the layout callback
        // runs.
        if (mCbMore.isChecked()) {
            mCbMore.setText(getResources().getString(R.string.pack_up));
        } else {
            mCbMore.setText(getResources().getString(R.string.expand));
        }
    }

    public void getCertificatesData(long trainId) {
        // getContext is cast to Activity for RequestUtil; the callback may run after the view is
        // gone, so views and the adapter are null-checked inside.
        RequestUtil.getInstance().getCertificatesData((Activity) getContext(), trainId, new RequestUtil.RequestCallback<CertificatesDataModel>() {
            @Override
            public void success(CertificatesDataModel result) {
                if ((getActivity() != null) && getActivity().isFinishing()) {
                    return;
                }
                // A non-empty list shows the certificate card and replaces the grid items. A null
                // result, null data or empty list hides the card and leaves mList unchanged.
                if(result != null && result.getData() != null && result.getData().size() > 0) {
                    if(mCertificateLayout != null) {
                        mCertificateLayout.setVisibility(View.VISIBLE);
                    }
                    mList.clear();
                    mList.addAll(result.getData());
                    if(mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    if(mCertificateLayout != null) {
                        mCertificateLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void fail(int code, String msg) {

            }
        });
    }
}
