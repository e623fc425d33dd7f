/*
 * Shows a paged list of certificates, built on the shared refresh and load-more base activity.
 * getCertData requests page mPageIndex of size mPageSize. Its callback stores the reply in mResult
 * and posts FETCH_SUCCESS or FETCH_FEILD. onHandleMessage then stops the loading indicator,
 * finishes the refresh or load-more, appends the items and takes the next page index from the
 * reply. Refresh and load-more both go through the same request.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.MineCertAdapter;
import com.zalmevik.hiclass.base.BaseRefreshActivity;
import com.zalmevik.hiclass.model.CertListModel;
import com.zalmevik.hiclass.util.RequestUtil;

public class MineCertActivity extends BaseRefreshActivity<CertListModel.DataBean.CertBean> {
    /**
     * Holds the last successful reply. It is written in the network callback and read in
     * onHandleMessage, because the posted message carries no data.
     */
    CertListModel.DataBean mResult;

    public static void start(Context context) {
        Intent intent = new Intent(context, MineCertActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_mine_cert;
    }

    @Override
    protected void initView() {
        setToolBarTitle(getResources().getString(R.string.certification),true);
    }

    @Override
    protected void initData() {
        showLoading();
        getCertData();
    }

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case FETCH_SUCCESS:
                stopLoading();
                // The empty layout is hidden first and shown again below only if this page has no
                // items.
                if (mCommonAdapter.getEmptyLayout() != null) {
                    mCommonAdapter.getEmptyLayout().setVisibility(View.GONE);
                }

                // A page index of 0 means the request was a refresh, so the refresh finishes and
                // the no-more-data flag is cleared. Any other index finishes a load-more.
                if (mPageIndex == 0) {
                    mSmartRefreshLayout.finishRefresh();
                    mSmartRefreshLayout.resetNoMoreData();
                } else {
                    mSmartRefreshLayout.setEnableLoadMore(true);
                    mSmartRefreshLayout.finishLoadMore();
                }

                if (mResult != null && mResult.getList() != null && mResult.getList().size() > 0) {
                    // A page with fewer items than getOffset reports counts as the last page. For
                    // example, an offset of 10 with 4 items appends the 4 and turns off further
                    // loading. In both branches mPageIndex becomes the server's getStartNum for
                    // the next request.
                    if (mResult.getList().size() < mResult.getOffset()) {
                        mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                        mPageIndex = mResult.getStartNum();
                        mDataList.addAll(mResult.getList());
                        mCommonAdapter.notifyDataSetChanged();
                    } else {
                        mPageIndex = mResult.getStartNum();
                        mDataList.addAll(mResult.getList());
                        mCommonAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A null or empty list ends loading and shows the empty layout, even if
                    // earlier pages are already on screen.
                    mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                    if (mCommonAdapter.getEmptyLayout() != null) {
                        mCommonAdapter.getEmptyLayout().setVisibility(View.VISIBLE);
                    }
                }

                break;
            case FETCH_FEILD:
                stopLoading();
                // A failure shows the empty layout. On a load-more it also stops any further
                // paging.
                if (mCommonAdapter.getEmptyLayout() != null) {
                    mCommonAdapter.getEmptyLayout().setVisibility(View.VISIBLE);
                }
                if (mPageIndex == 0) {
                    mSmartRefreshLayout.finishRefresh();
                    mSmartRefreshLayout.resetNoMoreData();
                } else {
                    mSmartRefreshLayout.finishLoadMoreWithNoMoreData();
                }
                break;
        }
    }

    @Override
    protected void onRefreshCallBack() {
        getCertData();
    }

    @Override
    protected void onLoadMoreCallBack() {
        getCertData();
    }

    @Override
    protected BaseQuickAdapter buildAdapter() {
        return new MineCertAdapter(this, R.layout.item_cert_layout, mDataList);
    }

    private void getCertData() {

        RequestUtil.getInstance().getCertList(this, mPageIndex, mPageSize, new RequestUtil.RequestCallback<CertListModel.DataBean>() {

            @Override
            public void success(CertListModel.DataBean data) {
                // Skips posting once the activity is closing, so the handler does not update views
                // that are going away.
                if (isFinishing())
                    return;
                mResult = data;
                sendEmptyMessage(FETCH_SUCCESS);
            }

            @Override
            public void fail(int code, String msg) {
                if (isFinishing())
                    return;
                sendEmptyMessage(FETCH_FEILD);
            }
        });
    }

    @Override
    protected boolean isOpenToolbar() {
        return true;
    }

    @Override
    protected int getEmptyViewId() {
        return R.layout.view_empty_cert;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.rv_cert_list;
    }

    @Override
    protected int getRefreshId() {
        return R.id.refresh_layout;
    }

    @Override
    protected boolean isAddDivider() {
        return false;
    }

    @Override
    protected boolean getEnableLoadMore() {
        return true;
    }

    @Override
    protected boolean getEnableRefresh() {
        return true;
    }

    /**
     * Message codes that getCertData posts and onHandleMessage switches on.
     */
    public static final int FETCH_SUCCESS = 39312;
    public static final int FETCH_FEILD = 39313;
}
