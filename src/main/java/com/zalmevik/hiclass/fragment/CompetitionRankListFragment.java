/*
 * Shows one competition ranking chosen by a rank-type string, with the viewer's own ranking as the
 * first row when the server returns it. onCreateView builds the view and starts the first request;
 * pull-to-refresh repeats it through getRankData, and mIsGettingData keeps refreshes from
 * overlapping. Load-more is disabled, so the whole ranking arrives in one response.
 */
package com.zalmevik.hiclass.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.CompetitionRankListAdapter;
import com.zalmevik.hiclass.model.CompetitionRankListResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class CompetitionRankListFragment extends Fragment implements OnRefreshListener {

    private static String TAG = "CompetitionRankListFragment";

    /**
     * Mapped in getRankData to a numeric rank type; this default, kept when getInstance receives
     * null or an empty string, is the user ranking.
     */
    private String mRankType  = "userPointsRank";
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRvRankList;
    private CompetitionRankListAdapter mAdapter;
    private List<CompetitionRankListResult.RankInfo> mRankList = new ArrayList<>();
    private CompetitionRankListResult.RankInfo myRankInfo;
    /**
     * True from the start of getRankData until showData runs, during which onRefresh does nothing.
     */
    private Boolean mIsGettingData = false;

    /**
     * Numeric rank types passed to the ranking request.
     */
    public static int RANK_TYPE_USER = 0;
    public static int RANK_TYPE_DEPT = 1;
    public static int RANK_TYPE_ZONE = 2;

    public static CompetitionRankListFragment getInstance(String rankType){
        CompetitionRankListFragment fragment =new CompetitionRankListFragment();
        if(!TextUtils.isEmpty(rankType)){
            fragment.mRankType=rankType;
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
       View v = inflater.inflate(R.layout.fragment_competition_rank_list,container,false);
       mRefreshLayout =v.findViewById(R.id.refreshLayout);
       mRefreshLayout.setOnRefreshListener(this);
       mRefreshLayout.setEnableLoadMore(false);
       mRvRankList = v.findViewById(R.id.rv_ranking_list);
       mRvRankList.setLayoutManager(new LinearLayoutManager(getContext()));
       mAdapter = new CompetitionRankListAdapter(mRankType,mRankList);
       mRvRankList.setAdapter(mAdapter);

       getRankData();
       return v;
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) { //刷新
        if(mRefreshLayout == null){
            return;
        }
        // A rejected refresh does not call finishRefresh itself; the indicator closes when the
        // running request reaches showData.
        if(mIsGettingData) { //如果数据正在获取，拒绝刷新
            return;
        }

        getRankData();
    }

    /**
     * 获取排行榜数据
     */
    private void getRankData(){
        if(mRankType == null){
            return;
        }
        // Old rows are dropped from the list now, and the adapter is told of the change at once.
        mRankList.clear();
        mAdapter.notifyDataSetChanged();
        myRankInfo = null;
        mIsGettingData = true;
        // Any string other than the two below, for example the default, requests the user ranking
        // (0).
        int rankType = RANK_TYPE_USER;
        if(mRankType.equals("deptPointsRank")){
            rankType = RANK_TYPE_DEPT;
        }else if(mRankType.equals("zonePointsRank")){
            rankType = RANK_TYPE_ZONE;
        }

        Log.d(TAG,"getRankData: "+rankType);

        RequestUtil.getInstance().getCompetitionRankingList(getActivity(), rankType, new RequestUtil.RequestCallback<CompetitionRankListResult.Data>() {
            @Override
            public void success(CompetitionRankListResult.Data result) {
                // A null result leaves the list empty, as it was cleared before the request.
                if(result==null){
                    showData();
                    return;
                }
                // The viewer's own entry is put at index 0 before the ranking is appended: a
                // my-ranking plus 10 entries gives 11 rows with the viewer first.
                if(result.getMyRanking()!=null){
                    myRankInfo = result.getMyRanking();
                    mRankList.add(0,myRankInfo);//插入数组第一个位置显示
                }
                if(result.getRanking()!=null){
                    mRankList.addAll(result.getRanking());
                }
                showData();
            }

            @Override
            public void fail(int status, String msg) {
                showData();
                mIsGettingData = false;
            }
        });
    }

    /**
     * 显示数据
     */

    private void showData(){
        if(mRefreshLayout!=null){ //刷新布局存在就关闭刷新
            mRefreshLayout.finishRefresh();
        }
        // Cleared here, so each callback path (null result, success, failure) allows the next
        // refresh.
        mIsGettingData = false;
        Log.d(TAG,"getRankData: "+mRankList.size());
        // The adapter shares mRankList, so this shows whatever the callback added.
        mAdapter.notifyDataSetChanged();
    }


}
