/*
 * Shows live sessions in four tabs, one LiveListFragment per tab. Each tab title is formatted from
 * a string-array template and a count. The tabs are built once in onCreate. Every onResume
 * requests the counts again and rebuilds the titles through showTitle; the pager adapter's
 * getPageTitle reads those titles and the tab layout redraws them.
 */
package com.zalmevik.hiclass.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.fragment.LiveListFragment;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.model.LiveCount;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播中心
 */
public class LiveCenterActivity extends BaseCompatActivity {
    private CommonTitleWhiteView mCtContent;
    private SlidingTabLayout mStlContent;
    private ViewPager mVpContent;
    private String[] mTitles;
    private List<String> mTitleShow = new ArrayList<>();
    /**
     * Holds one count per tab, in fragment order. Only the first three are filled from the server,
     * so the fourth stays 0 and its title never shows a count.
     */
    private int[] mCounts = new int[4];
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * The adapter is created in a field initializer, so getSupportFragmentManager is called while
     * the activity is being constructed. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the
     * visible tab's fragment.
     */
    private FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager(),
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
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
            // mTitleShow is empty until showTitle first runs, and setViewPager is called before
            // that, so missing positions fall back to an empty title.
            if (position >= mTitleShow.size()) {
                return "";
            }
            return mTitleShow.get(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_all);
        mCtContent = findViewById(R.id.ct_content);
        mStlContent = findViewById(R.id.stl_content);
        mVpContent = findViewById(R.id.vp_content);
        mCtContent.setTitle(getString(R.string.live_center));
        mTitles = getResources().getStringArray(R.array.live_titles);
        // The fragment order must match the order of the live_titles entries and of mCounts,
        // because all three are indexed by the same tab position.
        mFragments.add(LiveListFragment.getInstance(2, 1));
        mFragments.add(LiveListFragment.getInstance(1, 1));
        mFragments.add(LiveListFragment.getInstance(3, 1));
        mFragments.add(LiveListFragment.getInstance(-1, 1));
        mVpContent.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mStlContent.setViewPager(mVpContent);
        BusinessLogReport.reportLiveList(this);
        // Draws the titles right away from the zero counts, before the first count request
        // returns.
        showTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        RequestUtil.getInstance().getLiveCount(this, 1, new RequestUtil.RequestCallback<LiveCount>() {
            @Override
            public void success(LiveCount result) {
                // On a null result or a failure, the previous counts are kept and the titles are
                // redrawn unchanged.
                if (result != null) {
                    mCounts[0] = result.getOngoingCount();
                    mCounts[1] = result.getReadyCount();
                    mCounts[2] = result.getFinishedCount();
                }
                showTitle();
            }

            @Override
            public void fail(int code, String msg) {
                showTitle();
            }
        });
    }

    private void showTitle() {
        mTitleShow.clear();
        for (int i = 0; i < mCounts.length; i++) {
            // Each template takes one %s: an empty string for a zero or negative count, otherwise
            // the count in brackets, so 5 gives "(5)". mTitles needs at least four entries.
            if (mCounts[i] <= 0) {
                mTitleShow.add(String.format(mTitles[i], ""));
            } else {
                mTitleShow.add(String.format(mTitles[i], "(" + mCounts[i] + ")"));
            }
        }
        mStlContent.notifyDataSetChanged();
    }
}
