/*
 * Hosts one CompetitionRankListFragment per recognised rank title in a ViewPager with a
 * SlidingTabLayout tab strip. getInstance stores the title list; onCreateView wires the pager and
 * strip, then initPages creates pages for the titles found and refreshes both.
 */
package com.zalmevik.hiclass.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalmevik.hiclass.R;

import java.util.ArrayList;
import java.util.List;

public class CompetitionRankFragment extends Fragment {

    private static final String TAG = "CompetitionRankFragment";

    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mRankTitles = new ArrayList<>();
    private SlidingTabLayout mStlContent;
    private ViewPager mVpContent;
    private FragmentPagerAdapter mAdapter;

    public static CompetitionRankFragment getInstance(List<String> rankTitles){
            CompetitionRankFragment fragment = new CompetitionRankFragment();
            if(rankTitles != null){
                // A null argument keeps the empty list; otherwise the given list object itself is
                // stored.
                fragment.mRankTitles = rankTitles;
            }
            return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_competition_rank,container,false);
        initView(v);
        return v;
    }

    protected void initView(View v){
        mStlContent = v.findViewById(R.id.stl_content);
        mVpContent = v.findViewById(R.id.vp_content);
        initAdapter();
        mVpContent.setAdapter(mAdapter);
        mStlContent.setViewPager(mVpContent); //设置viewpager 的相应关系

        initPages();
    }

    private void initAdapter(){
        // With this behaviour only the page on screen is moved to the resumed state; the others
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

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are read by position, so a page past the end of the title list gets an
                // empty title.
                if(position>=mRankTitles.size()) return "";
                return mRankTitles.get(position);
            }
        };
    }

    /*
     添加的page 与mRankTitles（标题类型）一致
     Title 不存在数据中，不显示
     只有一个的时候 标题用不显示
     */
    private void initPages(){
        if(mRankTitles==null) {
            mRankTitles = new ArrayList<>();
        }
        // With zero or one title the tab strip is hidden, and it is then not refreshed below.
        if(mRankTitles.size()<2){
            mStlContent.setVisibility(View.GONE);
        }
        mFragments.clear();
        // Pages are added in user, department, zone order, while tab labels come from mRankTitles
        // by index, so labels only line up with pages when the titles appear in that same order.
        // Titles matching none of the three strings add no page.
        if(mRankTitles.contains(getResources().getString(R.string.user_rank))){
            mFragments.add(CompetitionRankListFragment.getInstance("userPointsRank"));
        }
        if(mRankTitles.contains(getResources().getString(R.string.dept_rank))){
            mFragments.add(CompetitionRankListFragment.getInstance("deptPointsRank"));
        }
        if(mRankTitles.contains(getResources().getString(R.string.zone_rank))){
            mFragments.add(CompetitionRankListFragment.getInstance("zonePointsRank"));
        }
        // The pager was attached with no pages in initView; this call makes it pick up the new
        // ones.
        mAdapter.notifyDataSetChanged();
        if(mStlContent.getVisibility()==View.VISIBLE) {
            mStlContent.notifyDataSetChanged(); //刷新标题栏
        }
    }
}
