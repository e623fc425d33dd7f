/*
 * Shows all trainings in four tabs, each a TrainingListFragment with type 1, 2, 3 and 0, paged by
 * a ViewPager linked to a SlidingTabLayout. Titles are built from the training_titles templates
 * plus counts, drawn once in onCreate with zeros and redrawn after each count request made in
 * onResume. For the performance reporter, the page start time is recorded in onCreate and the
 * network start time before each request. Only the first three counts are ever filled, so the
 * fourth tab never shows a number.
 */
package com.zalmevik.hiclass.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.fragment.TrainingListFragment;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.TrainingNumResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;

import java.util.ArrayList;
import java.util.List;

public class TrainingAllActivity extends BaseCompatActivity {

    private CommonTitleWhiteView mCtContent;
    private SlidingTabLayout mStlContent;
    private ViewPager mVpContent;
    private String[] mTitles;
    private List<String> mTitleShow = new ArrayList<>();
    /**
     * One slot per tab; index 3 is never assigned and stays 0.
     */
    private int[] mCounts = new int[4];
    private List<Fragment> mFragments = new ArrayList<>();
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
            if (position >= mTitleShow.size()) {
                return "";
            }
            return mTitleShow.get(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded before setContentView, so the measured time includes layout inflation.
        PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        setContentView(R.layout.activity_training_all);
        mCtContent = findViewById(R.id.ct_content);
        mStlContent = findViewById(R.id.stl_content);
        mVpContent = findViewById(R.id.vp_content);
        mFragments.add(TrainingListFragment.getInstance(1));
        mFragments.add(TrainingListFragment.getInstance(2));
        mFragments.add(TrainingListFragment.getInstance(3));
        mFragments.add(TrainingListFragment.getInstance(0));
        mCtContent.setTitle(R.string.training);
        // showTitle formats four entries, so the array needs at least four, each with one %s slot.
        mTitles = getResources().getStringArray(R.array.training_titles);
        mVpContent.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mStlContent.setViewPager(mVpContent);
        showTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        // Reset on every resume, so each count request is timed from its own start.
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        RequestUtil.getInstance().getTrainingNum(this, new RequestUtil.RequestCallback<TrainingNumResult.Data>() {
            @Override
            public void success(TrainingNumResult.Data result) {
                // Slots follow the tab order: in-progress, to-do, done.
                mCounts[0] = result.getInProgressNum();
                mCounts[1] = result.getTodoNum();
                mCounts[2] = result.getDoneNum();
                showTitle();
            }

            @Override
            public void fail(int code, String msg) {
                // On failure the previous counts (zeros at first) are redrawn unchanged.
                showTitle();
            }
        });
    }

    private void showTitle() {
        mTitleShow.clear();
        for (int i = 0; i < mCounts.length; i++) {
            // No suffix for zero or negative counts; a count of 3 with template "Done%s" yields
            // "Done(3)".
            if (mCounts[i] <= 0) {
                mTitleShow.add(String.format(mTitles[i], ""));
            } else {
                mTitleShow.add(String.format(mTitles[i], "(" + mCounts[i] + ")"));
            }
        }
        // The tab strip reads its titles again from getPageTitle.
        mStlContent.notifyDataSetChanged();
    }

}
