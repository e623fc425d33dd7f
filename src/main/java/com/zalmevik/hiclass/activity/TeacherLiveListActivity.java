/*
 * Shows live sessions in three tabs, each a LiveListFragment with type 1, 2 or 3 and second
 * argument 2, paged by a ViewPager and linked to a SlidingTabLayout. Tab titles come from a
 * string-array template that showTitle fills with a per-tab count from mCounts. initView draws the
 * titles once with zero counts. onResume then refetches the counts each time the screen comes back
 * and redraws the titles. The adapter's getPageTitle reads mTitleShow, so a tab's title stays
 * blank until showTitle has filled that entry.
 */
package com.zalmevik.hiclass.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseStatusBarActivity;
import com.zalmevik.hiclass.fragment.LiveListFragment;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.model.LiveCount;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播列表
 */
public class TeacherLiveListActivity extends BaseStatusBarActivity {

    private CommonTitleWhiteView mCtContent;
    private SlidingTabLayout mStlContent;
    private ViewPager mVpContent;
    private String[] mTitles;
    private List<String> mTitleShow = new ArrayList<>();
    /**
     * Indices 0, 1 and 2 hold the ready, ongoing and finished counts, in the same order as the
     * fragments.
     */
    private int[] mCounts = new int[3];
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page's fragment reaches the
     * resumed state.
     */
    private FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The pager can ask for titles before showTitle has filled mTitleShow; it gets ""
            // instead of an index error.
            if (position >= mTitleShow.size()) {
                return "";
            }
            return mTitleShow.get(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_live_list);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mCtContent = findViewById(R.id.ct_content);
        mStlContent = findViewById(R.id.stl_content);
        mVpContent = findViewById(R.id.vp_content);
        mCtContent.setTitle(getString(R.string.teacher_living));
        // Each entry is a format string with one %s slot for the count suffix; showTitle reads
        // three entries, so the array needs at least three.
        mTitles = getResources().getStringArray(R.array.teacher_live_titles);
        mFragments.add(LiveListFragment.getInstance(1, 2));
        mFragments.add(LiveListFragment.getInstance(2, 2));
        mFragments.add(LiveListFragment.getInstance(3, 2));
        mVpContent.setAdapter(mAdapter);
        mStlContent.setViewPager(mVpContent);
        // Opens on index 1, the ongoing tab.
        mStlContent.setCurrentTab(1);//进行中
        BusinessLogReport.reportLiveList(this);
        showTitle();
    }

    private void initData() {
        RequestUtil.getInstance().getLiveCount(this, 2, new RequestUtil.RequestCallback<LiveCount>() {
            @Override
            public void success(LiveCount result) {
                // A null result keeps the previous counts, but the titles are still redrawn.
                if (result != null) {
                    mCounts[0] = result.getReadyCount();
                    mCounts[1] = result.getOngoingCount();
                    mCounts[2] = result.getFinishedCount();
                }
                showTitle();
            }

            @Override
            public void fail(int code, String msg) {
                // On failure the counts from the last success (or zeros) are shown again.
                showTitle();
            }
        });
    }

    private void showTitle() {
        mTitleShow.clear();
        for (int i = 0; i < mCounts.length; i++) {
            // Zero or negative counts add no suffix: with template "Live%s", a count of 0 gives
            // "Live" and a count of 5 gives "Live(5)".
            if (mCounts[i] <= 0) {
                mTitleShow.add(String.format(mTitles[i], ""));
            } else {
                mTitleShow.add(String.format(mTitles[i], "(" + mCounts[i] + ")"));
            }
        }
        // The tab layout caches its titles, so it must be told to read getPageTitle again.
        mStlContent.notifyDataSetChanged();
    }

}
