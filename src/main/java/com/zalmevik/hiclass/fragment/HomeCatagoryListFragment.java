/*
 * Shows a paged list of courses for one resource id in a pull-to-refresh list, with a panel that
 * appears when there is no data or a request fails. onCreateView builds the views and calls
 * initData, which starts a refresh and wires pull-down refresh and load-more. The panel's button,
 * refresh, load-more and refreshNoData all call loadCourseList. It requests mPage, and its
 * callback clears the list on page one, appends results and advances mPage. mIsGettingData marks a
 * request in flight so that refreshNoData does not start a second one.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.HomeCatagoryListAdapter;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.CourseListModel;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hitv.logging.HiLog;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class HomeCatagoryListFragment extends Fragment {

    private View mViewContent;
    private RefreshLayout mRefreshLayout;
    private HomeCatagoryListAdapter mAdapter;
    private RecyclerView mRvMovieList;
    private List<CourseListModel.CourseInfoHome> mList = new ArrayList<CourseListModel.CourseInfoHome>();
    /**
     * Next page to request; every refresh path sets it to 1, and each successful response adds
     * one.
     */
    private int mPage;
    /**
     * Sent as a string with every request, so the value in place when loadCourseList runs is the
     * one used.
     */
    private long mResourceId = 0;
    private View mRlNoNet;
    private Button mErrorNetBtn;
    private ImageView mErrorNetImg;
    private TextView mErrorNetText;
    private static final int PAGE_SIZE = 20;
    /**
     * Set when a request is sent and cleared by either callback.
     */
    private boolean mIsGettingData = false;

    public void setResourceId(long key) {
        this.mResourceId = key;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mViewContent = inflater.inflate(R.layout.fragment_home_catagory_list, container, false);
        mRefreshLayout = mViewContent.findViewById(R.id.refreshLayout);
        mRvMovieList = mViewContent.findViewById(R.id.rvMovieList);
        mRvMovieList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new HomeCatagoryListAdapter(getActivity(), mList);
        mRlNoNet = mViewContent.findViewById(R.id.rl_no_net);
        mErrorNetBtn = (Button) mViewContent.findViewById(R.id.error_net_btn);
        mErrorNetText = (TextView) mViewContent.findViewById(R.id.error_net_text);
        mErrorNetImg = mViewContent.findViewById(R.id.error_net_img);
        // The panel always shows the no-data image and text, including when it is shown after a
        // failure.
        mErrorNetImg.setBackgroundResource(R.drawable.ic_no_data);
        mErrorNetText.setText(R.string.error_no_data);
        mErrorNetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel's button restarts from page one and clears the no-more-data state
                // before loading.
                mPage = 1;
                mRefreshLayout.resetNoMoreData();
                loadCourseList();
            }
        });
        mRvMovieList.setAdapter(mAdapter);
        mRvMovieList.setVisibility(View.VISIBLE);
        mAdapter.setItemClikListener(new HomeCatagoryListAdapter.OnItemClikListener() {

            @Override
            public void onItemClik(View view, int position) {
            }

            @Override
            public void onItemLongClik(View view, int position) {
            }
        });

        initData();
        return mViewContent;
    }

    public void initData() {
        // Starts a refresh when the view is created, so the first page loads without a pull
        // gesture.
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.autoRefresh();

        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                mPage = 1;
                refreshLayout.resetNoMoreData();

                loadCourseList();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more records the page-refresh start time here, and loadCourseList then
                // records the network start time.
                PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
                loadCourseList();
            }
        });
    }

    public void refreshNoData() {
        // Reloads only when nothing is listed and no request is pending, so repeated calls do not
        // stack requests.
        if (mList.size() == 0 && !mIsGettingData) {
            HiLog.d("refreshNoData begin");
            mPage = 1;
            loadCourseList();
        }
    }

    private void loadCourseList() {
        // Before onCreateView there is no layout, so nothing is requested.
        if (mRefreshLayout == null) {
            HiLog.d("loadCourseList null");
            return;
        }

        mIsGettingData = true;

        try {
            PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
            RequestUtil.getInstance().getHomeListByCategory((Activity) getContext(),
                    String.valueOf(mResourceId), mPage, PAGE_SIZE,
                    new RequestUtil.RequestCallback<CourseListModel>() {
                        @Override
                        public void success(CourseListModel result) {
                            PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                            mIsGettingData = false;
                            // Skips all view updates once the host activity is finishing; the
                            // pending flag is already cleared, so a later refreshNoData can still
                            // run.
                            if (getActivity() != null && getActivity().isFinishing()) {
                                return;
                            }

                            // Page one clears the list and ends the refresh; later pages re-enable
                            // load-more and end the load-more state.
                            if (mPage == 1) {
                                mList.clear();
                                mRefreshLayout.finishRefresh();
                            } else {
                                mRefreshLayout.setEnableLoadMore(true);
                                mRefreshLayout.finishLoadMore();
                            }

                            HiLog.d("result.getData().getCourseKLDList().size():" + result);

                            // A non-empty course list hides the panel and is appended. An empty or
                            // missing result ends load-more with no more data, and the panel
                            // appears only if this was page one.
                            if (result != null && result.getData() != null && result.getData().getCourseKLDList().size() > 0) {
                                HiLog.d("result.getData().getCourseKLDList().size():" + result.getData().getCourseKLDList().size());
                                mRlNoNet.setVisibility(View.GONE);
                                mList.addAll(result.getData().getCourseKLDList());
                                mAdapter.notifyDataSetChanged();
                            } else {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                                if (mPage == 1) {
                                    mRlNoNet.setVisibility(View.VISIBLE);
                                }
                            }
                            // Advances even when the page was empty. Example: a refresh sets 1,
                            // success makes it 2, and the next load-more asks for page 2.
                            mPage++;
                        }

                        @Override
                        public void fail(int code, String msg) {
                            PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                            mIsGettingData = false;
                            if (getActivity() != null && getActivity().isFinishing()) {
                                return;
                            }

                            // On page one a failure ends the refresh and shows the panel with its
                            // button. On later pages it ends load-more with no more data and keeps
                            // the loaded items. mPage is not advanced.
                            if (mPage == 1) {
                                mRefreshLayout.finishRefresh();
                                mRlNoNet.setVisibility(View.VISIBLE);
                            } else {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                                mRlNoNet.setVisibility(View.GONE);
                            }
                            // The page-refresh measurement is reported only on this failure path,
                            // after its network end time is recorded.
                            PagePerformanceReporter.getInstance().report(getActivity(), PageFunctionType.FUNC_PAGE_REFRESH);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        HiLog.d("onHiddenChanged HomeCatagoryListFragment");
    }
}
