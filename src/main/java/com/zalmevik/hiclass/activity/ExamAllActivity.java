/*
 * Shows the exam center as five tabs of ExamListFragment, and each tab title carries a count when
 * one is known. onCreate builds the fragments and fills the titles with no counts. Every onResume
 * asks the server for per-status counts, folds them into mCounts and rebuilds the titles.
 * showTitle turns mCounts into mTitleShow, which the pager adapter supplies to the tab strip as
 * page titles.
 */
package com.zalmevik.hiclass.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.fragment.ExamListFragment;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.ExamCountResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;

import java.util.ArrayList;
import java.util.List;

public class ExamAllActivity extends BaseCompatActivity {

    private CommonTitleWhiteView mCtContent;
    private SlidingTabLayout mStlContent;
    private ViewPager mVpContent;

    private String[] mTitles;
    private List<String> mTitleShow = new ArrayList<>();
    /**
     * One count per tab, in tab order; the success handler writes only the first four slots, so
     * the fifth tab never shows a count.
     */
    private int[] mCounts = new int[5];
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
            // Guards reads made before showTitle has filled the list.
            if (position >= mTitleShow.size()) {
                return "";
            }
            return mTitleShow.get(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        setContentView(R.layout.activity_exam_all);
        mCtContent = (CommonTitleWhiteView) findViewById(R.id.ct_content);
        mStlContent = (SlidingTabLayout) findViewById(R.id.stl_content);
        mVpContent = (ViewPager) findViewById(R.id.vp_content);
        mCtContent.setTitle(R.string.exam_center);

        mTitles = getResources().getStringArray(R.array.exam_center_titles);
        // The tabs pass 0, 2, 3, 4 and -1 to ExamListFragment; each title format is filled with an
        // empty string, so every tab starts without a count.
        mFragments.add(ExamListFragment.getInstance(0, String.format(mTitles[0], "")));
        mFragments.add(ExamListFragment.getInstance(2, String.format(mTitles[1], "")));
        mFragments.add(ExamListFragment.getInstance(3, String.format(mTitles[2], "")));
        mFragments.add(ExamListFragment.getInstance(4, String.format(mTitles[3], "")));
        mFragments.add(ExamListFragment.getInstance(-1, String.format(mTitles[4], "")));
        mVpContent.setAdapter(mAdapter);
        mStlContent.setViewPager(mVpContent);

        // Fills mTitleShow from the zero counts, so the tabs have labels before the first request
        // answers.
        showTitle();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are fetched on every resume, so returning to the page refreshes them.
        initData();
    }

    private void initData() {
        RequestUtil.getInstance().getExamCount(this, new RequestUtil.RequestCallback<List<ExamCountResult.StatusCount>>() {
            @Override
            public void success(List<ExamCountResult.StatusCount> result) {
                // The slots are reset, because statuses 0 and 1 are added into the first one.
                // Without the reset it would grow on every resume. A status missing from the
                // result shows as zero.
                mCounts[0] = mCounts[1] = mCounts[2] = mCounts[3] = 0;
                for (ExamCountResult.StatusCount statusCount : result) {
                    // Example: statuses 0 with 3, 1 with 2 and 4 with 5 give counts 5, 0, 0, 5, so
                    // the first and fourth titles show "(5)". Any other status is ignored.
                    switch (statusCount.getStatus()) {
                        case 0:
                        case 1:
                            mCounts[0] += statusCount.getCount();
                            break;
                        case 2:
                            mCounts[1] = statusCount.getCount();
                            break;
                        case 3:
                            mCounts[2] = statusCount.getCount();
                            break;
                        case 4:
                            mCounts[3] = statusCount.getCount();
                            break;
                        default:
                            break;
                    }
                }
                showTitle();
            }

            @Override
            public void fail(int code, String msg) {
                // On failure the counts from the last success are kept, so the titles stay as they
                // were.
                showTitle();
            }
        });
    }

    private void showTitle() {
        mTitleShow.clear();
        for (int i = 0; i < mCounts.length; i++) {
            // A zero or negative count fills the format with an empty string; a positive count is
            // added in parentheses.
            if (mCounts[i] <= 0) {
                mTitleShow.add(String.format(mTitles[i], ""));
            } else {
                mTitleShow.add(String.format(mTitles[i], "(" + mCounts[i] + ")"));
            }
        }
        // Makes the tab strip read the page titles again.
        mStlContent.notifyDataSetChanged();
    }
}
