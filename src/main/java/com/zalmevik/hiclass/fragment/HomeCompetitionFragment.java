/*
 * Shows the competition center as a ViewPager of child fragments: a news page always, plus a rank
 * page when the server config turns on at least one of three rank kinds. Each resume requests the
 * "competitionPoints" vendor parameter, caches its content in SPUtil and parses it in initPages. A
 * failure or missing data builds the news page alone. With ranks, a two-tab strip is shown;
 * without them, a single page sits under a title bar. The back button appears in whichever header
 * is visible, only when getInstance asked for it.
 */
package com.zalmevik.hiclass.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.ParamResult;
import com.zalmevik.hiclass.model.ParamVenderRequest;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @PACKAGE com.zalmevik.hiclass.fragment
 * @DESCRIPTION 竞赛中心fm
 */
public class HomeCompetitionFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "HomeCompetitionFragment";

    private CommonTitleWhiteView mCtContent;
    private SlidingTabLayout mStlContent;
    private ViewPager mVpContent;
    private FragmentPagerAdapter mAdapter;
    private List<String> mTitleShow = new ArrayList<>();//tab名称
    private List<Fragment> mFragments = new ArrayList<>();//页面fm
    private List<String> mRankTitles = new ArrayList<>();//排行榜标题
    private ImageButton mIvBack;
    /**
     * Set only by getInstance and not kept in arguments, so a fragment that the system re-creates
     * starts with false.
     */
    private boolean mShowBackBtn;

    public static HomeCompetitionFragment getInstance(boolean showBackBtn) {
        HomeCompetitionFragment fragment = new HomeCompetitionFragment();
        fragment.mShowBackBtn = showBackBtn;
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            StatusBarCompat.setStatusBarColor(getActivity(), ContextCompat.getColor(Utils.getApp(), R.color.white), true);
        }
        // Fetches on every resume, so pages follow config changes made while the screen was away.
        getVenderParam();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_competiton, container, false);
        initView(v);
        return v;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_back_button:
                getActivity().finish();
                break;
        }
    }
    /**
     * 初始化视图
     */
    protected void initView(View v) {
        mCtContent = v.findViewById(R.id.ct_content);
        mStlContent = v.findViewById(R.id.stl_content);
        mVpContent = v.findViewById(R.id.vp_content);
        mIvBack = v.findViewById(R.id.ib_back_button);
        mIvBack.setOnClickListener(this);

        initAdapter();
        // The adapter starts with no pages; they are filled in once getVenderParam answers.
        mVpContent.setAdapter(mAdapter);
        mStlContent.setViewPager(mVpContent);
    }

    private void initAdapter() {
        // With this behaviour, only the visible page reaches the resumed state; the other pages
        // stay started.
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // Fragments dropped from mFragments report POSITION_NONE, so notifyDataSetChanged
                // removes them after a rebuild, while kept ones stay at their index.
                int index = mFragments.indexOf(object);
                return index < 0 ? POSITION_NONE : index;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Guards positions beyond the title list by falling back to the competition center
                // title.
                if (position >= mTitleShow.size()) {
                    return getResources().getString(R.string.competition_center);
                }
                return mTitleShow.get(position);
            }
        };

    }

    /**
     * 初始化页面
     */
    private void initPages(String competitionParamStr) {
        // The previous titles are copied before clearing so the rebuild check below can compare
        // them.
        List<String> oldRankTitles = new ArrayList<>(mRankTitles);
        mRankTitles.clear();
        mTitleShow.clear();

        // Each flag stays 0 (hidden) when the config is empty or cannot be parsed.
        int showUserRank = 0;
        int showDeptRank = 0;
        int showZoneRank = 0;

        if (!TextUtils.isEmpty(competitionParamStr)) {
            Map<String, Double> competitionMap = new HashMap<>();
            try {
                // Gson parses a raw HashMap's numbers as Double, so
                // {"userPointsRank":1,"deptPointsRank":0} gives only the user rank tab.
                competitionMap = new Gson().fromJson(competitionParamStr, competitionMap.getClass());
                showUserRank = getRankFlag(competitionMap, "userPointsRank");
                showDeptRank = getRankFlag(competitionMap, "deptPointsRank");
                showZoneRank = getRankFlag(competitionMap, "zonePointsRank");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This fixed order (user, dept, zone) is the order of titles passed to the rank page.
        if (showUserRank == 1) {
            mRankTitles.add(getResources().getString(R.string.user_rank));
        }
        if (showDeptRank == 1) {
            mRankTitles.add(getResources().getString(R.string.dept_rank));
        }
        if (showZoneRank == 1) {
            mRankTitles.add(getResources().getString(R.string.zone_rank));
        }

        // Pages are rebuilt only when the rank lists change, so a resume with the same rank lists
        // keeps the pages shown.
        if (mFragments.isEmpty() || !oldRankTitles.equals(mRankTitles)) {
            // Old child fragments are removed at once before new instances are created, so the
            // pager cannot reattach them in place of the new ones; the state-loss variant does not
            // throw if state was already saved.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                transaction.remove(fragment);
            }
            transaction.commitNowAllowingStateLoss();
            mFragments.clear();
            mFragments.add(new CompetitionNewsFragment());//资讯
            if (!mRankTitles.isEmpty()) {
                // The rank page receives only the enabled rank titles.
                mFragments.add(CompetitionRankFragment.getInstance(mRankTitles));//排行榜
            }
        }

        // Without ranks, the single page uses the title bar and the tab strip is hidden; otherwise
        // there are two tabs, news then rank.
        if (mRankTitles.isEmpty()) {
            mTitleShow.add(getResources().getString(R.string.competition_center));
            mStlContent.setVisibility(View.GONE);
            mCtContent.setVisibility(View.VISIBLE);
            mCtContent.setTitle(R.string.competition_center);
        } else {
            mTitleShow.add(getResources().getString(R.string.competition_news));
            mTitleShow.add(getResources().getString(R.string.competition_rank));
            mStlContent.setVisibility(View.VISIBLE);
            mCtContent.setVisibility(View.GONE);
        }

        mAdapter.notifyDataSetChanged();

        if (mStlContent.getVisibility() == View.VISIBLE) {
            // The tab strip is refreshed only when visible, since it is hidden for a single page.
            mStlContent.notifyDataSetChanged();
        }

        // Runs last, because back button placement depends on the visibilities set just above.
        initBackBtn();
    }

    /**
     * A missing key gives 0; a stored 1.0 gives 1, which turns the tab on.
     */
    private int getRankFlag(Map<String, Double> map, String key) {
        Double value = map.get(key);
        return value == null ? 0 : value.intValue();
    }

    /**
     * Puts the back button either in the tab row or in the title view, never both, and shows it
     * only when mShowBackBtn is set.
     */
    private void initBackBtn() {
        if (mIvBack == null || mStlContent == null || mCtContent == null) {
            return;
        }

        if (mStlContent.getVisibility() == View.VISIBLE) {
            mIvBack.setVisibility(mShowBackBtn ? View.VISIBLE : View.GONE);
            mCtContent.showBackBtn(false);
        } else {
            mIvBack.setVisibility(View.GONE);
            mCtContent.showBackBtn(mShowBackBtn);
        }
    }

    private String getCompetitionParamsStr() {
        String paramStr = "";
        try {
            paramStr = SPUtil.getInstance().getCompetitionParam();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paramStr;
    }

    /**
     * 获取规则参数
     */
    private void getVenderParam() {

        // Requests a single parameter code; the response may list several entries, and the loop
        // below matches on code.
        List<ParamVenderRequest> listParam = new ArrayList<>();
        ParamVenderRequest competitionCenterRequest = new ParamVenderRequest();
        competitionCenterRequest.setCode("competitionPoints");
        listParam.add(competitionCenterRequest);
        RequestUtil.getInstance().getVenderParam(getActivity(), listParam, false, new RequestUtil.RequestCallback<ParamResult>() {
            @Override
            public void success(ParamResult result) {
                // A null or empty response builds the pages with no rank tabs.
                if (null == result || null == result.getData() || result.getData().isEmpty()) {
                    initPages(null);
                    return;
                }
                boolean found = false;
                // Each matching entry is cached and applied, so if several match, the last one
                // decides the pages.
                for (int i = 0; i < result.getData().size(); i++) {
                    String code = result.getData().get(i).getCode();
                    if ("competitionPoints".equals(code)) {
                        String content = result.getData().get(i).getContent();

                        SPUtil.getInstance().setCompetitionParam(content);
                        initPages(content);
                        found = true;
                    }
                }
                if (!found) {
                    initPages(null);
                }

            }

            @Override
            public void fail(int code, String msg) {
                // A failed request builds the pages with no rank tabs.
                initPages(null);
            }
        });


    }


}
