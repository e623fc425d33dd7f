/*
 * Shows an instructor's introduction, post, department, location and tags. Data arrives through
 * setInstructorInfo, possibly before the view exists or while the fragment is paused; showData
 * only renders while mShow is true and data is set. mShow is set in onResume and cleared in
 * onPause, and onResume calls showData, so data delivered earlier is shown once the fragment
 * resumes.
 */
package com.zalmevik.hiclass.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.InstructorInfoResult;
import com.zalmevik.hiclass.view.ExpandableTextView;
import com.zalmevik.hiclass.view.TagLayout;

import java.util.List;

public class IntroFragment extends Fragment {

    private ExpandableTextView mEtvLecture;

    private TagLayout mTaglayout;

    private TextView mTvLoaction;

    private TextView mTvPostName;

    private TextView mTvDeptName;

    private TextView mTvNoContent;

    private View mSplitLine;

    private InstructorInfoResult.Data mData = null;

    /**
     * True only between onResume and onPause; it keeps showData from touching views that may not
     * exist yet.
     */
    private boolean mShow = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        mEtvLecture = view.findViewById(R.id.etv_lecture);
        mTaglayout = view.findViewById(R.id.taglayout);
        mTvLoaction = view.findViewById(R.id.tv_loaction);
        mTvPostName = view.findViewById(R.id.tv_postName);
        mTvDeptName = view.findViewById(R.id.tv_deptName);
        mTvNoContent = view.findViewById(R.id.tv_no_content);
        mSplitLine = view.findViewById(R.id.v_split_line);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mShow = true;
        showData();
    }

    @Override
    public void onPause() {
        mShow = false;
        super.onPause();
    }


    private void showData() {
        if (mShow && mData != null) {
            String briefIntroduction = mData.getBriefIntroduction();
            String postName = mData.getPostName();
            String deptName = mData.getDeptName();
            String province = mData.getProvince();
            String city = mData.getCity();
            List<InstructorInfoResult.Tag> tagList = mData.getTagList();

            // Empty or null values fall back to placeholder text; post, department and location
            // all use the same placeholder resource.
            mEtvLecture.setText(TextUtils.isEmpty(briefIntroduction) ?
                    getResources().getString(R.string.lecture_no_info) : briefIntroduction);
            mTvPostName.setText(TextUtils.isEmpty(postName) ?
                    getResources().getString(R.string.lecture_no_post) : postName);
            mTvDeptName.setText(TextUtils.isEmpty(deptName) ?
                    getResources().getString(R.string.lecture_no_post) : deptName);
            // Only the province decides the fallback; otherwise the text is shown as province, a
            // hyphen, then city.
            mTvLoaction.setText(TextUtils.isEmpty(province) ?
                    getResources().getString(R.string.lecture_no_post) : province + "-" + city);

            // A null list and an empty list both hide the tag layout and show the no-content text.
            if (tagList != null) {
                if (tagList.isEmpty()) {
                    mTaglayout.setVisibility(View.GONE);
                    mTvNoContent.setVisibility(View.VISIBLE);
                } else {
                    mTaglayout.setVisibility(View.VISIBLE);
                    mTvNoContent.setVisibility(View.GONE);
                    mTaglayout.addInstructorTag(tagList);
                }
            } else {
                mTaglayout.setVisibility(View.GONE);
                mTvNoContent.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Called by the hosting screen; if the fragment is not resumed, the data is stored and
     * rendered at the next onResume.
     */
    public void setInstructorInfo(InstructorInfoResult.Data result) {
        mData = result;
        showData();
    }


}
