/*
 * Shows a course's chapters as expandable section nodes and remembers which sections were open.
 * setData rebuilds mList from the course detail. When no section is open yet, it expands the
 * requested section and those cached in DiskLRUCacheUtil; otherwise it keeps the open sections by
 * index. onStop saves the ids of the open sections under the train id and course id, and the next
 * first fill reads them back. setData needs a non-null recordUtil, because it reads the train id
 * before any null check.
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

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.google.android.exoplayer2.util.Log;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.CourseChapterAdapter;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.DiskLRUCacheUtil;
import com.zalmevik.hiclass.util.LearningRecordUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseListFragment extends Fragment {
    private RecyclerView mRvContent;
    private CourseChapterAdapter mAdapter;
    private List<BaseNode> mList = new ArrayList<>();
    private CourseDetailModel.Data mCourseDetail;
    private long mTrainId;
    private LearningRecordUtil mRecordUtil;
    /**
     * sectionPositionNeedExpand is used only when no section is open in the current list.
     */
    public void setData(CourseDetailModel.Data data, int sectionPositionNeedExpand, LearningRecordUtil recordUtil) {
        mCourseDetail = data;
        mRecordUtil = recordUtil;
        mTrainId = recordUtil.getRecord().getTrainInfoId();
        if (data != null) {
            List<Integer> temp = new ArrayList<>();
            // The indices of open sections are taken before mList is cleared, since clearing loses
            // them.
            for (int i = 0; i< mList.size();i++) {
                if (((BaseExpandNode)mList.get(i)).isExpanded()) {
                    temp.add(i);
                }
            }
            mList.clear();
            if (data.getKldSectionList() != null) {

                // This path runs both on a first fill and whenever every section is closed, so the
                // cache and the requested index can reopen sections the user had closed.
                if (temp.isEmpty() && data.getBaseInfo() != null) {
                    List<String> sectionIdList = DiskLRUCacheUtil.getCachedExpandSections(getContext(), mTrainId, data.getBaseInfo().getId());
                    for (int i = 0; i< data.getKldSectionList().size();i++) {
                        CourseDetailModel.KLDSection section = data.getKldSectionList().get(i);
                        // expand the requested section and the sections cached as expanded
                        section.setExpanded(i == sectionPositionNeedExpand || sectionIdList.contains(String.valueOf(section.getId())));
                    }
                } else {
                    for (int i = 0; i< data.getKldSectionList().size();i++) {
                        // Expansion is kept by position, not by id. If sections 0 and 2 were open,
                        // the new sections at 0 and 2 open even when the order has changed.
                        data.getKldSectionList().get(i).setExpanded(temp.indexOf(i) >= 0);
                    }
                }

                mList.addAll(data.getKldSectionList());
            }

            // The adapter exists only after onCreateView; before that, only mList and the record
            // are kept, and onCreateView hands them to the adapter it makes.
            if (mAdapter!= null) {
                mAdapter.setNewData(mList);
                mAdapter.setRecordUtil(recordUtil, data);
                Log.d("CourseListFragment","JumpNext setRecordUtil recordUtil.getRecord().getCourseIsFee() = "+recordUtil.getRecord().getCourseIsFee());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_course_list,container,false);
        mRvContent = v.findViewById(R.id.rv_content);
        mAdapter = new CourseChapterAdapter();
        mAdapter.setNewData(mList);
        // The record and detail may still be null here when setData has not been called before the
        // view is created.
        mAdapter.setRecordUtil(mRecordUtil, mCourseDetail);
        mRvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvContent.setAdapter(mAdapter);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter!= null) {
            android.util.Log.d("CourseListFragment", "onResume: list.count=" + mList.size());
            mAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (mCourseDetail != null && mCourseDetail.getBaseInfo() != null) {
            List<String> sectionIdList = new ArrayList<>();
            for (int i = 0; i< mList.size();i++) {
                // Every element is cast to KLDSection, because setData fills mList only from
                // getKldSectionList().
                CourseDetailModel.KLDSection section = (CourseDetailModel.KLDSection)mList.get(i);
                if (section.isExpanded()) {
                    sectionIdList.add(String.valueOf(section.getId()));
                }
            }
            // Closed sections are left out, so the cache holds exactly the ids that were open when
            // the fragment stopped.
            DiskLRUCacheUtil.setCacheExpandSections(getContext(), mTrainId, mCourseDetail.getBaseInfo().getId(), sectionIdList);
        }

    }
}
