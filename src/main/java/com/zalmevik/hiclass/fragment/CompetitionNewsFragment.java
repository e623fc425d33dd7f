/*
 * Shows a paged list of competition news that refreshes on pull and loads more on scroll. Every
 * onResume calls onRefresh, which resets to the first page; onLoadMore advances the page; both go
 * through loadData, whose callbacks update mList (shared with CompetitionNewsAdapter) and mTotal
 * and then call showData to end the refresh or load-more state.
 */
package com.zalmevik.hiclass.fragment;

import android.app.Activity;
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
import com.zalmevik.hiclass.adapter.CompetitionNewsAdapter;
import com.zalmevik.hiclass.model.CompetitionNewsListResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

public class CompetitionNewsFragment extends Fragment implements OnRefreshListener, OnLoadMoreListener {
    private static String TAG = "CompetitionNewsFragment";

    private RecyclerView mRvContent;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * List object passed to the adapter; rows change by mutating it, never by replacing it.
     */
    private ArrayList<CompetitionNewsListResult.CompetitionNews> mList = new ArrayList<>();
    private CompetitionNewsAdapter mAdapter;

    //分页控制
    private static  int FIRST_PAGE = 1;
    private static  int PAGE_SIZE = 20;
    /**
     * Page to request next; moved forward before a load-more request and moved back if that
     * request fails.
     */
    private int mPage = FIRST_PAGE;
    /**
     * Total count reported by the server; 0 until a success arrives.
     */
    private int mTotal;

    public static CompetitionNewsFragment getInstance(){
        return new CompetitionNewsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_competition_news,container,false);

        mRefreshLayout = v.findViewById(R.id.refreshLayout);
        //上拉加载效果
        ClassicsFooter footer = (ClassicsFooter)mRefreshLayout.getRefreshFooter();
        // A finish duration of 0 ends the load-more footer without delay.
        footer.setFinishDuration(0);
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnLoadMoreListener(this);

        mRvContent= v.findViewById(R.id.rv_content);
        mAdapter = new CompetitionNewsAdapter(mList);
        mRvContent.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvContent.setAdapter(mAdapter);

        return v;
    }



    @Override
    public void onResume() {
        super.onResume();
        // mRefreshLayout is set in onCreateView; each time the fragment resumes, the whole list is
        // reloaded from the first page.
        if(mRefreshLayout!=null) {
            onRefresh(mRefreshLayout);
        }

    }

    //刷新数据
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refreshLayout.resetNoMoreData();//重置没有更多数据数据状态
        mPage = FIRST_PAGE; //重置页码
        loadData(); //加载数据
    }

    // 加载更多
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        mPage++; //页数加一
        loadData(); //加载数据
    }

    //加载数据
    private void loadData(){
        RequestUtil.getInstance().getCompetitionNews((Activity) getContext(), mPage, PAGE_SIZE, new RequestUtil.RequestCallback<CompetitionNewsListResult.Data>() {
            @Override
            public void success(CompetitionNewsListResult.Data result) {
                // With a null result the list and total stay as they were, and showData still runs
                // to end the refresh or load-more state.
                if(result!=null){
                    // A first-page result replaces the list; later pages append to it.
                    if(mPage == FIRST_PAGE) { //第一页本地数据删除重新请求
                        mList.clear();
                    }
                    if(result.getNewsList() != null) {
                        mList.addAll(result.getNewsList()); //加入请求到的数据
                    }
                    mTotal=result.getTotalNum(); //总的数据数
                }
                showData();
            }

            @Override
            public void fail(int status, String msg) {
                // Moving the page back lets the next load-more ask for the same page again; a
                // failed first-page request keeps page 1.
                if(mPage > FIRST_PAGE) { //请求失败，页码回退
                    mPage--;
                }
                showData();
            }
        });
    }

    //展示数据
    private void showData(){
        if(mRefreshLayout!=null){//判断空
            mAdapter.finishLoading();
            mRefreshLayout.finishRefresh();
            // With 45 news items the loads reach 20, 40 and 45 rows, and the third load ends
            // load-more. Before any success mTotal is 0, so a failed first load also counts as
            // complete until onRefresh resets the no-more-data state.
            if(mList.size() >= mTotal){ //数据加载完
                mRefreshLayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
            }else {
                mRefreshLayout.finishLoadMore();
            }
        }
    }
}
