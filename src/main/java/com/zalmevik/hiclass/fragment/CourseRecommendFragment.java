/*
 * Shows a fixed list of recommended courses in a RecyclerView with a vertical linear layout. The
 * list comes from getInstance and is handed to the adapter unchanged. The refresh layout has both
 * pull gestures disabled, so it only hosts the list and nothing is reloaded here.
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
import com.zalmevik.hiclass.adapter.CourseRecommendAdapter;
import com.zalmevik.hiclass.model.RecommendCourseListResult;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CourseRecommendFragment extends Fragment {

    private List<RecommendCourseListResult.RecommendCourse> mRecommendList;
    private CourseRecommendAdapter mAdapter;
    private RecyclerView mRvContent;
    private RefreshLayout mRefreshLayout;

    /**
     * A null list becomes an empty one, so the adapter always gets a list; a non-null list is kept
     * by reference, not copied.
     */
    public static CourseRecommendFragment getInstance(List<RecommendCourseListResult.RecommendCourse> recommendList) {
        CourseRecommendFragment fragment = new CourseRecommendFragment();
        if (recommendList == null) {
            fragment.mRecommendList = new ArrayList<>();
        } else {
            fragment.mRecommendList = recommendList;
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        mRvContent = view.findViewById(R.id.rv_content);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        // Pull-to-refresh and load-more are turned off, so the list never changes after it is
        // created.
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setEnableRefresh(false);

        mAdapter = new CourseRecommendAdapter(mRecommendList);
        mRvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvContent.setAdapter(mAdapter);

        return view;
    }
}
