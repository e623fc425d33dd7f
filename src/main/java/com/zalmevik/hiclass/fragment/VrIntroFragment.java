/*
 * Shows the title, author and description of a VR course item. The LearningRecordReport passed to
 * create is stored in the arguments and read back in onAttach; the record's note title is shown
 * until details arrive. onResume requests the VR detail when the host is a CourseVrActivity and no
 * detail is loaded yet. onResult hides the host's loading dialog, ends the FUNC_SECONDARY_PAGE
 * timing, and either fills the text views or shows the host's network-error view with a retry that
 * calls request again.
 */
package com.zalmevik.hiclass.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CourseVrActivity;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.LearningRecordReport;
import com.zalmevik.hiclass.model.VrDetailResult;
import com.zalmevik.hiclass.util.OutlineHelper;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.Utils;

public class VrIntroFragment extends Fragment {

    /**
     * Also used as the bundle key for the record.
     */
    public static final String TAG = "VrSectionFragment";
    private LearningRecordReport mRecord;
    private CourseVrActivity mActivity;
    private TextView mTitleTv;
    private TextView mAuthorTv;
    private TextView mDescTv;
    private VrDetailResult.Data mDetailData;

    public static VrIntroFragment create(LearningRecordReport record) {
        VrIntroFragment f = new VrIntroFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(TAG, record);

        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vr_intro, container, false);
        OutlineHelper.setRadius(view.findViewById(R.id.rl_vr_intro), Utils.getDimen(8));
        mTitleTv = view.findViewById(R.id.tv_title);
        mAuthorTv = view.findViewById(R.id.tv_author);
        mDescTv = view.findViewById(R.id.tv_content_desc);
        // Shows the record's title until the detail response replaces it.
        mTitleTv.setText(mRecord.getNoteTitle());
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Relies on arguments set by create; mActivity is set only when a record exists and the
        // host is a CourseVrActivity, and onResume checks both before requesting.
        mRecord = (LearningRecordReport) getArguments().getSerializable(TAG);
        if (mRecord != null && context instanceof CourseVrActivity) {
            mActivity = (CourseVrActivity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once detail is stored, returning to the fragment does not request again; after a failure
        // it stays null, so the next resume retries.
        if (mRecord != null && mActivity != null && mDetailData == null) {
            request();
        }
    }


    private void request() {
        mActivity.showLoadingDialog();
        // Starts the timing that onResult ends on both outcomes.
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        RequestUtil.getInstance().getVrDetail(mRecord.getTrainInfoId(), mRecord.getTaskId(),
                new RequestUtil.RequestCallback<VrDetailResult>() {
                    @Override
                    public void success(VrDetailResult result) {
                        onResult(result);
                    }

                    @Override
                    public void fail(int code, String msg) {
                        onResult(null);
                    }
                });
    }

    private void onResult(VrDetailResult result) {
        mActivity.hideLoadingDialog();
        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        // Success needs result code 0 and non-null data; the fail callback arrives here with null
        // and takes the error branch.
        if (result != null && result.getResultCode() == 0 && result.data != null) {
            mDetailData = result.data;
            // Posting to the title view's queue runs initData on the UI thread.
            mTitleTv.post(() -> initData(result.data));
        } else {
            // The retry calls request again, which shows the loading dialog and restarts the
            // timing.
            mActivity.onNetworkErrorUI((ViewGroup) mActivity.findViewById(R.id.rl_root), () -> request());
        }
    }

    public void initData(VrDetailResult.Data data) {
        mTitleTv.setText(data.name);
        // Fills the author format string with the creator's name and department.
        mAuthorTv.setText(getString(R.string.author_vr, data.creatorName, data.creatorDepartment));
        mDescTv.setText(data.desc);
    }

}
