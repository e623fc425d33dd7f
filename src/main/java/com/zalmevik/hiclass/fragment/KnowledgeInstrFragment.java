/*
 * Lists an instructor's course knowledge items and reports how many there are to the host
 * activity. getInstance puts the instructor id in the arguments bundle as well as in a field, and
 * onCreateView reads it back from the bundle, so the id survives when the system recreates the
 * fragment. onAttach re-links mActivity whenever the host is an InstructorDetailsActivity.
 * onCreateView builds the list and then calls getCourseKldList, which parses the id, sends the
 * request and updates mList, the empty view and the count.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.InstructorDetailsActivity;
import com.zalmevik.hiclass.adapter.KnowledgeInstrListAdapter;
import com.zalmevik.hiclass.model.CourseListResult;
import com.zalmevik.hiclass.util.RequestUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 讲师知识列表页面
 */
public class KnowledgeInstrFragment extends Fragment {
    private RecyclerView mRvContent;
    private KnowledgeInstrListAdapter mAdapter;
    private ArrayList<CourseListResult.CourseKLD> mList = new ArrayList<>();
    /**
     * Host used to report the item count; it is set both by getInstance and by onAttach.
     */
    private InstructorDetailsActivity mActivity;
    private LinearLayout mLlPageEmpty;
    private String mId = "";

    public static KnowledgeInstrFragment getInstance(InstructorDetailsActivity activity,String id){
        KnowledgeInstrFragment fragment = new KnowledgeInstrFragment();
        fragment.mActivity = activity;
        fragment.mId = id;
        Bundle args = new Bundle();
        args.putString("id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof InstructorDetailsActivity) {
            mActivity = (InstructorDetailsActivity) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Arguments win over the field, so an instance rebuilt without getInstance still gets
            // the id; a missing key gives an empty string.
            mId = getArguments().getString("id", "");
        }
        View view = inflater.inflate(R.layout.fragment_knowledge_instr, container, false);
        mRvContent = view.findViewById(R.id.rv_content);
        mLlPageEmpty = view.findViewById(R.id.ll_page_empty);
        mRvContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        // mList is filled in place by getCourseKldList, followed by notifyDataSetChanged.
        mAdapter = new KnowledgeInstrListAdapter(mList);
        mRvContent.setAdapter(mAdapter);
        getCourseKldList();
        return view;
    }

    public void getCourseKldList() {
        // -1 means no usable id. An empty or non-numeric mId makes parseLong throw, which is
        // logged, and then no request is sent. An id of "-1" also sends nothing.
        long masterCusId = -1;
        try {
            masterCusId = Long.parseLong(mId);
        } catch (Exception e) {
            Log.e("getCourseKldList: ", e.getMessage());
        }
        if (masterCusId == -1) {
            return;
        }
        RequestUtil.getInstance().getCourseKldList((Activity) getContext(), -1L, -1L, masterCusId, new RequestUtil.RequestCallback<List<CourseListResult.CourseKLD>>() {
            @Override
            public void success(List<CourseListResult.CourseKLD> result) {
                // mList is cleared first so a new response replaces the old one. A null result
                // shows the empty layout; a non-null list, even an empty one, shows the
                // RecyclerView.
                mList.clear();
                if (result != null) {
                    mList.addAll(result);
                    mLlPageEmpty.setVisibility(View.GONE);
                    mRvContent.setVisibility(View.VISIBLE);
                } else {
                    mLlPageEmpty.setVisibility(View.VISIBLE);
                    mRvContent.setVisibility(View.GONE);
                }
                // Passes 1 and the new list size to the host; for example, 5 items gives
                // setCount(1, 5).
                mActivity.setCount(1, mList.size());

                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(int code, String msg) {
                // A failure shows the empty layout but leaves mList and the reported count as they
                // were.
                mLlPageEmpty.setVisibility(View.VISIBLE);
                mRvContent.setVisibility(View.GONE);
            }
        });
    }
}
