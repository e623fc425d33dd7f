/*
 * Shows the user's saved community posts as a paged list in which each date string is followed by
 * the favorites saved on that date, and lets the user delete favorites one at a time or in a
 * batch. onCreateView wires the refresh layout and the adapter, then initData fetches page mPage
 * into mDataList, which the adapter renders; refresh resets mPage to the first page, load-more
 * advances it, and showData closes the refresh and load-more states. Selection lives in each
 * Favorite's checked flag: the check listener counts it for the delete label, and
 * deleteSelectedCollections reads it to build the batch request. After any deletion, date strings
 * left with no favorite beneath them are removed too.
 */
package com.zalmevik.hiclass.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.MyPostCollectionsAdapter;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.PostCollectionsResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCommunityCollectionFragment extends Fragment implements View.OnClickListener {

    private static final int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 20;
    /**
     * mDataList is a flat mix of String date headers and Favorite objects. It is changed in place
     * and then followed by notifyDataSetChanged on the adapter that was built with it.
     */
    MyPostCollectionsAdapter mAdapter;
    List<Object> mDataList = new ArrayList<>();
    private RecyclerView mRlContent;
    private LinearLayout mLlBottom;
    private TextView mDeleteData;
    private TextView mAllChoice;
    private SmartRefreshLayout mRefreshLayout;
    private boolean mIsEdit = false;
    /**
     * Tracks which label the select-all button shows; the adapter can also set it through
     * onAllChecked.
     */
    private boolean mIsAllChoice = false;
    /**
     * Page number for the next request; a failed load-more steps it back, so the next attempt asks
     * for the same page again.
     */
    private int mPage = FIRST_PAGE;
    /**
     * Set to false when a response has no list or fewer than PAGE_SIZE date groups; showData then
     * marks the footer as having no more data.
     */
    private boolean hasMore = true;

    public static MyCommunityCollectionFragment getInstance() {
        return new MyCommunityCollectionFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_course_collection, container, false);
        mRlContent = view.findViewById(R.id.rl_content);
        mLlBottom = view.findViewById(R.id.ll_all_choices);
        mAllChoice = view.findViewById(R.id.tv_batch_operation);
        mDeleteData = view.findViewById(R.id.tv_all_delete);
        // delete_note is a format string that takes the selected count, which starts at zero.
        mDeleteData.setText(getResources().getString(R.string.delete_note, 0));
        mAllChoice.setOnClickListener(this);
        mDeleteData.setOnClickListener(this);
        mRefreshLayout = view.findViewById(R.id.refresh_layout);
        // The cast requires the layout's footer to be a ClassicsFooter; a finish duration of 0
        // closes the footer with no delay after a page arrives.
        ClassicsFooter mFooter = (ClassicsFooter) mRefreshLayout.getRefreshFooter();
        mFooter.setFinishDuration(0);
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Both callbacks forward to the fragment's own methods, which set mPage before
                // fetching.
                MyCommunityCollectionFragment.this.onRefresh();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                MyCommunityCollectionFragment.this.onLoadMore();
            }
        });
        // The adapter must exist before setAdapter; initData runs last so its callbacks find the
        // views and adapter already assigned.
        initAdapter();
        mRlContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRlContent.setAdapter(mAdapter);
        initData();

        return view;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.tv_batch_operation) {
            // Each tap flips the state: the first tap checks everything and shows the cancel
            // label, and the next tap unchecks everything.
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
        } else if (vId == R.id.tv_all_delete) {
            deleteSelectedCollections();
        }
    }


    public void onRefresh() {
        // Turns load-more back on after an earlier page ended the list.
        mRefreshLayout.resetNoMoreData();
        mPage = FIRST_PAGE;
        initData();
    }

    public void onLoadMore() {
        // Advanced before the request; the fail callback rolls it back.
        mPage += 1;
        initData();
    }

    /**
     * Requires onCreateView to have run, because mAdapter and mLlBottom are assigned there; the
     * bottom bar with select-all and delete is shown only while editing.
     */
    public void setEditState(boolean isEdit) {
        mIsEdit = isEdit;
        mAdapter.isListEdit(isEdit);
        mAdapter.notifyDataSetChanged();
        if (isEdit) {
            mLlBottom.setVisibility(View.VISIBLE);
        } else {
            mLlBottom.setVisibility(View.GONE);
        }
    }

    private void initAdapter() {
        mAdapter = new MyPostCollectionsAdapter(getActivity(), mDataList);
        mAdapter.setCheckListener(new MyPostCollectionsAdapter.CheckClickListener() {
            @Override
            public void onCheckChanged() {
                // Counts checked favorites over the whole list and skips the String headers.
                // Example: [date, checked, unchecked, date, checked] gives 2, so the label shows
                // 2.
                int checkNumber = 0;
                for (int i = 0; i < mDataList.size(); i++) {
                    if (mDataList.get(i) instanceof PostCollectionsResult.Favorite) {
                        PostCollectionsResult.Favorite favorite = (PostCollectionsResult.Favorite) mDataList.get(i);
                        if (favorite.getChecked()) {
                            checkNumber++;
                        }
                    }
                }
                mDeleteData.setText(getResources().getString(R.string.delete_note, checkNumber));
            }

            @Override
            public void onAllChecked(boolean isAllChecked) {
                // Lets the adapter keep the button label in step when the selection becomes, or
                // stops being, complete.
                mIsAllChoice = isAllChecked;
                if (mIsAllChoice) {
                    mAllChoice.setText(getResources().getString(R.string.cancel_all_chose));
                } else {
                    mAllChoice.setText(getResources().getString(R.string.all_choose));
                }

            }
        });
        // position is the row index at the moment of the action, and the object is captured so the
        // success callback can find it again. This request is keyed by getPostId(), whereas the
        // batch delete sends getId().
        mAdapter.setDeleteListener(position -> {
            Object object = mDataList.get(position);
            if (!(object instanceof PostCollectionsResult.Favorite)) {
                return;
            }
            PostCollectionsResult.Favorite favoritesDTO = (PostCollectionsResult.Favorite) object;
            long id = favoritesDTO.getPostId();
            RequestUtil.getInstance().deleteCollections(getActivity(), id + "", new RequestUtil.RequestCallback<Integer>() {
                @Override
                public void success(Integer ignore) {
                    // Rows may have moved since the swipe, so the favorite is looked up again.
                    int position = mDataList.indexOf(object);
                    if (position < 0) {
                        return;
                    }
                    // Neighbours are read before the removal. Example: for [date A, fav1, date B,
                    // fav2], deleting fav1 gives pre = date A and next = date B, so date A is
                    // removed as well, leaving [date B, fav2].
                    Object pre = null;
                    Object next = null;
                    if (position > 0) {
                        pre = mDataList.get(position - 1);
                    }
                    if (mDataList.size() > position + 1) {
                        next = mDataList.get(position + 1);
                    }
                    mDataList.remove(position);
                    // drop the date header when no favorite is left under it
                    if (pre instanceof String && !(next instanceof PostCollectionsResult.Favorite)) {
                        mDataList.remove(pre);
                    }
                    mAdapter.notifyDataSetChanged();
                    ToastUtils.showShortToast(R.string.delete_success);
                }

                @Override
                public void fail(int errorCode, String errorMsg) {
                    ToastUtils.showShortToast(R.string.system_error);
                }
            });

        });
    }

    /**
     * Builds the request with pageNum and pageSize as strings and a nested param map with postType
     * and postSort both 0. Nothing is sent while the fragment is detached.
     */
    private void initData() {
        if (getActivity() == null) {
            return;
        }
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("pageNum", String.valueOf(mPage));
        paramMap.put("pageSize", String.valueOf(PAGE_SIZE));
        Map<String, String> param = new HashMap<>();
        param.put("postType", String.valueOf(0));
        param.put("postSort", String.valueOf(0));
        paramMap.put("param", param);
        // Paired with setNetWorkEndTime(FUNC_PAGE_REFRESH) in both callbacks.
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        RequestUtil.getInstance().getMyCommunityCollections(getActivity(), paramMap, new RequestUtil.RequestCallback<PostCollectionsResult.Data>() {
            @Override
            public void success(PostCollectionsResult.Data data) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // Checked after the end time is recorded, so the timing pair closes even if the
                // activity is gone.
                if (getActivity() == null || getActivity().isDestroyed()) {
                    return;
                }
                // The first page replaces the list; later pages are appended after the existing
                // rows.
                if (mPage == FIRST_PAGE) {
                    mDataList.clear();
                }
                if (data != null && data.getList() != null) {
                    for (int i = 0; i < data.getList().size(); i++) {
                        PostCollectionsResult.DataList dataList = data.getList().get(i);
                        // Each group adds its date string, then its favorites.
                        mDataList.add(dataList.getFavoriteDate());
                        mDataList.addAll(dataList.getFavoriteList());
                    }
                }
                // Counts date groups, not favorites. For example, 20 groups allow another page,
                // and 5 groups end the list.
                hasMore = !(data == null || data.getList() == null || data.getList().size() < PAGE_SIZE);
                showData();
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // Undoes the increment from onLoadMore; the first page is never decremented below
                // 1.
                if (mPage > FIRST_PAGE) {
                    mPage -= 1;
                }
                showData();
            }
        });
    }

    private void showData() {
        if (mAdapter == null) {
            return;
        }
        // Closes the adapter's loading state and both refresh indicators, whichever one started
        // the request.
        mAdapter.finishLoading();
        mRefreshLayout.finishRefresh();
        if (hasMore) {
            mRefreshLayout.finishLoadMore();
        } else {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    /**
     * Each checked favorite is recorded twice: its getId() as a string for the request, and the
     * object itself for removal from the list after success.
     */
    private void deleteSelectedCollections() {
        if (mAdapter == null || getActivity() == null) {
            return;
        }
        List<String> mCollectionIds = new ArrayList<>();
        List<PostCollectionsResult.Favorite> mCollections = new ArrayList<>();
        if (mDataList != null) {
            for (int i = 0; i < mDataList.size(); i++) {
                if (mDataList.get(i) instanceof PostCollectionsResult.Favorite) {
                    PostCollectionsResult.Favorite favorite = (PostCollectionsResult.Favorite) mDataList.get(i);
                    if (favorite.getChecked()) {
                        mCollectionIds.add(String.valueOf(favorite.getId()));
                        mCollections.add(favorite);
                    }
                }
            }
        }
        RequestUtil.getInstance().batchDeleteCommunityCollections(getActivity(), mCollectionIds, new RequestUtil.RequestCallback<Integer>() {
            @Override
            public void success(Integer data) {
                if (getActivity() == null || getActivity().isDestroyed()) {
                    return;
                }
                // Resets the count label to zero, because the checked favorites are removed below.
                mDeleteData.setText(getResources().getString(R.string.delete_note, 0));
                Toast.makeText(getActivity(), getResources().getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
                // Favorites must be removed before getNoCollectionDates runs, because a header is
                // treated as empty only once nothing follows it but another header or the end of
                // the list.
                mDataList.removeAll(mCollections);
                mDataList.removeAll(getNoCollectionDates());
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                ToastUtils.showShortToast(R.string.system_error);
            }
        });
    }

    // date headers that are no longer followed by any favorite
    private List<Object> getNoCollectionDates() {
        // A String counts as empty when the next item is not a Favorite, and this includes the
        // last element. Example: [A, B, fav] collects A only.
        List<Object> noCollectionDates = new ArrayList<>();
        for (int i = 0; i < mDataList.size(); i++) {
            Object next = null;
            Object object = mDataList.get(i);
            if (mDataList.size() > i + 1) {
                next = mDataList.get(i + 1);
            }
            if (object instanceof String && !(next instanceof PostCollectionsResult.Favorite)) {
                noCollectionDates.add(object);
            }
        }
        return noCollectionDates;
    }


}
