/*
 * Shows a course's introduction through one KnowledgeInfoView. Data that arrives before the view
 * exists is stored and applied in onCreateView, and later setters pass their values straight to
 * the view.
 */
package com.zalmevik.hiclass.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.view.KnowledgeInfoView;

public class CourseIntroductionFragment extends Fragment {
    private KnowledgeInfoView mKivContent;
    LearningRecordUtil mRecord;
    CourseDetailModel.Data mData;
    /**
     * The data and record are stored without touching any view, because onCreateView has not run
     * yet.
     */
    public static CourseIntroductionFragment getInstance(CourseDetailModel.Data data, LearningRecordUtil record) {
        CourseIntroductionFragment fragment = new CourseIntroductionFragment();
        fragment.mData = data;
        fragment.mRecord = record;
        return fragment;
    }
    public void setData(CourseDetailModel.Data data, LearningRecordUtil record){
        mData = data;
        mRecord = record ;
        // Before onCreateView the values are only stored, and onCreateView applies them once the
        // view exists.
        if(mKivContent!= null){
            mKivContent.setData(data,record);
        }
    }

    /**
     * Before the view exists this call is ignored and the value is not stored.
     */
    public void setLike(Boolean like){
        if(mKivContent!= null){
            mKivContent.setLikeCount(like);
        }
    }

    public void setLearnCredit(String credit, int learnHours, int creditHours) {
        if (mKivContent != null) {
            // Learned hours are capped at the credit hours, so 12 learned against 10 needed is
            // shown as 10 of 10.
            int validLearnHours = learnHours > creditHours ? creditHours : learnHours;
            mKivContent.setLearnCredit(credit, validLearnHours, creditHours);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_course_introduction, container, false);
        mKivContent = v.findViewById(R.id.kiv_content);
        // The view is filled only when both values are present, so a null record leaves it blank.
        if(mData!= null && mRecord!= null){
            mKivContent.setData(mData,mRecord);
        }
        return v;
    }
}
