/*
 * Shows the user's course collections in a paged list with pull-to-refresh and load-more, plus an
 * edit mode where entries can be checked and deleted in a batch or one at a time. The refresh
 * layout's callbacks set mPage and call initData. initData requests one page of PAGE_SIZE items,
 * clears mDataList only for the first page and then appends. The adapter is built on mDataList and
 * reports check changes back, and these update the select-all label and the delete count. showData
 * closes the refresh and load-more indicators, marking no more data after a short page. Batch
 * deletion removes entries locally before the server call and reloads from the first page if that
 * call fails.
 */
package com.zalmevik.hiclass.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.MyCollectionAdapter;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.CollectionListResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyCourseCollectionFragment extends Fragment implements View.OnClickListener {
    private TextView mAllChoice;
    private TextView mDeleteData;
    private LinearLayout mLlBottom;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Created in initAdapter over mDataList; click handlers check it for null before use.
     */
    MyCollectionAdapter mAdapter;
    /**
     * Every loaded page in order; the delete listener and the batch delete treat adapter positions
     * as indexes into this list.
     */
    List<CollectionListResult.Collection> mDataList = new ArrayList<>();
    private RecyclerView mRlContent; //recyclerView
    /**
     * Sent as the page size with each request; a page that returns fewer items than this ends
     * load-more.
     */
    private static final int PAGE_SIZE = 20;
    private static final int FIRST_PAGE = 1;
    private boolean mIsEdit = false;
    /**
     * Flipped by the batch button and overwritten by the adapter's onAllChecked, so the label
     * always offers the opposite action.
     */
    private boolean mIsAllChoice = false;
    /**
     * Current page, starting at FIRST_PAGE; raised before a load-more request and lowered again if
     * that request fails.
     */
    private int mPage = 1;
    /**
     * Set by each successful load and read by showData; a failed load leaves it as it was.
     */
    private boolean hasMore = true;

    /**
     * getInstance
     *
     * @return MyCourseCollectionFragment
     */
    public static MyCourseCollectionFragment getInstance() {
        return new MyCourseCollectionFragment();
    }

    /**
     * onCreateView
     *
     * @param inflater           inflater
     * @param container          container
     * @param savedInstanceState savedInstanceState
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_course_collection, container, false);
        mRlContent = view.findViewById(R.id.rl_content);
        mLlBottom = view.findViewById(R.id.ll_all_choices);
        mAllChoice = view.findViewById(R.id.tv_batch_operation);
        mDeleteData = view.findViewById(R.id.tv_all_delete);
        // The delete button starts by showing a count of 0 formatted into delete_note.
        mDeleteData.setText(getResources().getString(R.string.delete_note, 0));
        mAllChoice.setOnClickListener(this);
        mDeleteData.setOnClickListener(this);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        // The cast requires the layout's footer to be a ClassicsFooter; a finish duration of 0
        // closes it without delay.
        ClassicsFooter footer = (ClassicsFooter) mRefreshLayout.getRefreshFooter();
        footer.setFinishDuration(0);
        mRefreshLayout.setEnableAutoLoadMore(true);
        // Both callbacks run the listener's own handling first, then forward to the fragment's
        // onRefresh and onLoadMore.
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                MyCourseCollectionFragment.this.onRefresh();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                MyCourseCollectionFragment.this.onLoadMore();
            }
        });
        // The adapter must exist before it is attached; initData then loads page 1, since mPage
        // starts at FIRST_PAGE.
        initAdapter();
        mRlContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRlContent.setAdapter(mAdapter);
        initData();
        return view;
    }

    /**
     * onClick
     *
     * @param v v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sets every entry's check to the new state through initCheck and swaps the label to
            // the opposite action.
            case R.id.tv_batch_operation:
                mIsAllChoice = !mIsAllChoice;
                if (mIsAllChoice) {
                    mAllChoice.setText(getResources().getString(R.string.cancel_all_chose));
                    if (mAdapter != null) {
                        mAdapter.initCheck(true);

                    }
                } else {
                    mAllChoice.setText(getResources().getString(R.string.all_choose));
                    if (mAdapter != null) {
                        mAdapter.initCheck(false);
                    }

                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.tv_all_delete:
                deleteSelectedCollections();
                break;
            default:
        }
    }

    /**
     * onRefresh
     */
    public void onRefresh() {
        // Re-enables load-more after an earlier finishLoadMoreWithNoMoreData.
        mRefreshLayout.resetNoMoreData();
        // FIRST_PAGE is 1. A response for that page replaces the list instead of appending to it.
        mPage = FIRST_PAGE;
        initData();
    }

    /**
     * onLoadMore
     */
    public void onLoadMore() {
        // The page is raised before the request; if page 3 fails, fail() puts mPage back to 2, so
        // the next load-more asks for 3 again.
        mPage++;
        initData();
    }

    /**
     * setEditState
     *
     * @param isEdit whether the list is in edit mode
     */
    public void setEditState(boolean isEdit) {
        // Needs onCreateView to have run, because mAdapter and mLlBottom are used without null
        // checks; the bottom bar with select-all and delete shows only in edit mode.
        mIsEdit = isEdit;
        mAdapter.isListEdit(mIsEdit);
        mAdapter.notifyDataSetChanged();
        if (isEdit) {
            mLlBottom.setVisibility(View.VISIBLE);
        } else {
            mLlBottom.setVisibility(View.GONE);
        }
    }

    private void initAdapter() {
        mAdapter = new MyCollectionAdapter(getActivity(), mDataList);
        mAdapter.setCheckListener(new MyCollectionAdapter.CheckClickListener() {
            @Override
            public void onCheckChanged() {
                // Counts the true values in the adapter's check map; for example {0:true, 1:false,
                // 2:true} gives 2 for the delete label.
                int checkNumber = 0;
                Map<Integer, Boolean> isCheck_delete = mAdapter.getMap();
                for (Boolean value : isCheck_delete.values()) {
                    if (value) {
                        checkNumber++;
                    }
                }
                mDeleteData.setText(getResources().getString(R.string.delete_note, checkNumber));
            }

            @Override
            public void onAllChecked(boolean selectAll) {
                // The adapter reports whether every entry is checked, and the flag and label
                // follow, so the next tap on the batch button does the opposite.
                mIsAllChoice = selectAll;
                if (mIsAllChoice) {
                    mAllChoice.setText(getResources().getString(R.string.cancel_all_chose));
                } else {
                    mAllChoice.setText(getResources().getString(R.string.all_choose));
                }
            }
        });
        mAdapter.setDeleteListener(position -> {
            // The id is read when the click arrives. On success that same entry is removed.
            CollectionListResult.Collection collection = mDataList.get(position);
            long id = collection.getId();
            RequestUtil.getInstance().deleteCollections(getActivity(), id + "", new RequestUtil.RequestCallback<Integer>() {
                @Override
                public void success(Integer result) {
                    // Removal uses the entry captured at click time, not the position.
                    mDataList.remove(collection);
                    mAdapter.notifyDataSetChanged();
                    ToastUtils.showShortToast(R.string.delete_success);
                }

                // On failure the entry stays in the list and no message is shown.
                @Override
                public void fail(int code, String msg) {
                }
            });
        });
    }

    private void initData() {
        // Without an activity no request is sent and the refresh indicators are left as they are.
        if (null == getActivity()) {
            return;
        }
        // Starts the network timing under FUNC_PAGE_REFRESH; both callbacks close it.
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        RequestUtil.getInstance().getCollectionList(getActivity(), mPage, PAGE_SIZE, new RequestUtil.RequestCallback<CollectionListResult.Data>() {
            @Override
            public void success(CollectionListResult.Data result) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // A response that arrives after the activity is gone is dropped before it touches
                // the list or the views.
                if (null == getActivity() || getActivity().isDestroyed()) {
                    return;
                }
                if (mPage == FIRST_PAGE) {
                    mDataList.clear();
                }
                if (result != null && null != result.getCollectionList()) {
                    mDataList.addAll(result.getCollectionList());
                }
                // For example, 20 items give true and 13 give false, as does a null result or
                // list; a last page of exactly 20 still gives true, so the next load-more returns
                // nothing and then sets false.
                hasMore = result != null && null != result.getCollectionList() && result.getCollectionList().size() >= PAGE_SIZE;
                showData();
            }

            @Override
            public void fail(int code, String msg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // Steps back the page raised by onLoadMore; hasMore keeps its last value.
                if (mPage > FIRST_PAGE) {
                    mPage--;
                }
                showData();
            }
        });
    }

    private void showData() {
        if (mAdapter == null) {
            return;
        }
        // Refresh always finishes; load-more finishes normally or switches to no-more-data
        // according to hasMore.
        mAdapter.finishLoading();
        mRefreshLayout.finishRefresh();
        if (hasMore) {
            mRefreshLayout.finishLoadMore();
        } else {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private void deleteSelectedCollections() {
        if (mAdapter == null) {
            return;
        }
        // Keys are list positions at the time of checking, and values say whether each one is
        // checked.
        Map<Integer, Boolean> selectedCollectionsMap = mAdapter.getMap();
        List<String> mCollectionIds = new ArrayList<String>();
        String mIds = "";
        if (mDataList != null) {
            // The size before any removal, used to count how many entries are already gone.
            int size = mDataList.size();
            for (int i = 0; i < selectedCollectionsMap.size(); i++) {
                if (selectedCollectionsMap.get(i) != null) {
                    if (selectedCollectionsMap.get(i)) {
                        // shift the index by the number of items already removed
                        int j = i;
                        if ((mDataList.size()) < size) {
                            // For example, with 5 entries and positions 1 and 3 checked: i=1
                            // removes index 1 and the size drops to 4; i=3 gives j = 3 - (5 - 4) =
                            // 2, which is the entry that was at position 3.
                            j = (i - (size - (mDataList.size())));
                        }
                        long mCollectionId = mDataList.get(j).getId();
                        mCollectionIds.add(mCollectionId + "");
                        mDataList.remove(j);

                    }
                }
            }
            // Clears all checks once the checked entries are gone from the list.
            mAdapter.initCheck(false);
            mAdapter.notifyDataSetChanged();
        }
        // Joins the ids with a trailing comma; ids 7 and 9 give "7,9,".
        for (int i = 0; i < mCollectionIds.size(); i++) {
            mIds = mIds + mCollectionIds.get(i) + ",";
        }

        // The entries have already been removed locally, so success only resets the count label
        // and shows a toast.
        RequestUtil.getInstance().deleteCollections(getActivity(), mIds, new RequestUtil.RequestCallback<Integer>() {
            @Override
            public void success(Integer result) {
                int checkNumber = 0;
                mDeleteData.setText(getResources().getString(R.string.delete_note, checkNumber));
                Toast.makeText(getActivity(), getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void fail(int code, String msg) {
                // On failure the list reloads from the first page so that it matches the server
                // again.
                onRefresh();
            }
        });

    }
}
