/*
 * Lists a course's knowledge points in a RecyclerView whose refresh layout has both pull and
 * load-more gestures turned off. The adapter is built on mKnowledgePointList itself, so
 * setKnowledgePointList refills that list in place and notifies the adapter, with no new adapter.
 */
package com.zalmevik.hiclass.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.CourseKnowledgePointsAdapter;
import com.zalmevik.hiclass.model.KnowledgeItemsResult;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CourseKnowledgePointsFragment extends Fragment {
    private RecyclerView mRvContent;
    private CourseKnowledgePointsAdapter mAdapter;
    private RefreshLayout mRefreshLayout;
    private List<KnowledgeItemsResult.KnowledgePoint> mKnowledgePointList= new ArrayList<>();
    /**
     * A non-null argument is kept as the list itself, not a copy, so a later setKnowledgePointList
     * also clears and refills the caller's list.
     */
    public static CourseKnowledgePointsFragment getInstance(List<KnowledgeItemsResult.KnowledgePoint> knowledgePoints) {
        CourseKnowledgePointsFragment fragment = new CourseKnowledgePointsFragment();
        if (knowledgePoints == null) {
            fragment.mKnowledgePointList = new ArrayList<>();
        }else{
            fragment.mKnowledgePointList = knowledgePoints;
        }
        return fragment;
    }

    public void setKnowledgePointList( List<KnowledgeItemsResult.KnowledgePoint> pointList){
        // Clearing before adding replaces the whole content, so a null pointList leaves an empty
        // list.
        mKnowledgePointList.clear();
        if(pointList!=null) {
            mKnowledgePointList.addAll(pointList);
        }
        // Before onCreateView no adapter exists yet, and the new adapter reads the already
        // refilled list.
        if(mAdapter!= null){
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list,container,false);
        mRvContent = v.findViewById(R.id.rv_content);
        mRefreshLayout = v.findViewById(R.id.refreshLayout);
        // Both gestures are turned off because the list only changes through
        // setKnowledgePointList.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setEnableRefresh(false);
        mAdapter = new CourseKnowledgePointsAdapter(mKnowledgePointList);
        mRvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvContent.setAdapter(mAdapter);
        return v;
    }
}
