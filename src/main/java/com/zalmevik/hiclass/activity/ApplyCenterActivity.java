/*
 * Shows four ApplyListFragment tabs, of types 1, 2, 3 and -1, under a sliding tab bar. Tab titles
 * come from a string-array of format strings. showTitle fills each one with a bracketed count when
 * the count is positive and with an empty string otherwise. The counts are fetched on every
 * onResume, and each reply, success or failure, rebuilds mTitleShow and refreshes the tab bar.
 */
package com.zalmevik.hiclass.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.fragment.ApplyListFragment;
import com.zalmevik.hiclass.model.ApplyNumResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;

import java.util.ArrayList;
import java.util.List;

public class ApplyCenterActivity extends BaseCompatActivity {
    private CommonTitleWhiteView mCtContent;
    private SlidingTabLayout mStlContent;
    private ViewPager mVpContent;
    private String[] mTitles;
    private List<String> mTitleShow = new ArrayList<>();
    /**
     * One slot per tab, in tab order. Only the first three are set from the server, so the fourth
     * stays 0 and its title never shows a count.
     */
    private int[] mCounts = new int[4];
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is moved to the resumed
     * state.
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
            // Returns an empty title if the tab bar asks before showTitle has built the list.
            if (position >= mTitleShow.size()) {
                return "";
            }
            return mTitleShow.get(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_all);
        mCtContent = (CommonTitleWhiteView) findViewById(R.id.ct_content);
        mStlContent = (SlidingTabLayout) findViewById(R.id.stl_content);
        mVpContent = (ViewPager) findViewById(R.id.vp_content);
        mCtContent.setTitle(getString(R.string.apply_center));
        mTitles = getResources().getStringArray(R.array.register_center_titles);
        // Each fragment's own title is its format string filled with an empty string, so it never
        // carries a count.
        mFragments.add(ApplyListFragment.getInstance(1, String.format(mTitles[0], "")));
        mFragments.add(ApplyListFragment.getInstance(2, String.format(mTitles[1], "")));
        mFragments.add(ApplyListFragment.getInstance(3, String.format(mTitles[2], "")));
        mFragments.add(ApplyListFragment.getInstance(-1, String.format(mTitles[3], "")));
        mVpContent.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mStlContent.setViewPager(mVpContent);
        // Builds titles from the all-zero counts so the tabs have labels before the count request
        // returns.
        showTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are requested again each time the screen comes back to the foreground.
        initData();
    }

    private void initData() {
        RequestUtil.getInstance().getApplyNum(this, new RequestUtil.RequestCallback<ApplyNumResult.Data>() {
            @Override
            public void success(ApplyNumResult.Data result) {
                // A null result leaves the previous counts in place, and the title redraw happens
                // anyway.
                if (result != null) {
                    mCounts[0] = result.getTodoNum();
                    mCounts[1] = result.getDoneNum();
                    mCounts[2] = result.getOverdueNum();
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
            // Example: a count of 3 fills the format with "(3)", while 0 or a negative count fills
            // it with an empty string.
            if (mCounts[i] <= 0) {
                mTitleShow.add(String.format(mTitles[i], ""));
            } else {
                mTitleShow.add(String.format(mTitles[i], "(" + mCounts[i] + ")"));
            }
        }
        mStlContent.notifyDataSetChanged();
    }
}
