/*
 * Shows questionnaires in four tabs, one QuestionListFragment each, with titles that can carry a
 * count. Entry i of mTitles, mCounts, mFragments and mTitleShow all belong to tab i. onCreate
 * builds the tabs, and every onResume fetches the counts and rebuilds the titles through
 * showTitle.
 */
package com.zalmevik.hiclass.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.fragment.QuestionListFragment;
import com.zalmevik.hiclass.model.QuestionCountResult;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;

import java.util.ArrayList;
import java.util.List;

public class QuestionCenterActivity extends BaseCompatActivity {
    private CommonTitleWhiteView mCtContent;
    private SlidingTabLayout mStlContent;
    private ViewPager mVpContent;
    private String[] mTitles;
    private List<String> mTitleShow = new ArrayList<>();
    /**
     * Counts in tab order. A successful fetch always sets the fourth entry to 0, so that tab never
     * shows a number.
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
            // setViewPager runs before the first showTitle, so titles can be requested while
            // mTitleShow is still empty. Those positions get an empty title.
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
        mCtContent = findViewById(R.id.ct_content);
        mStlContent = findViewById(R.id.stl_content);
        mVpContent = findViewById(R.id.vp_content);

        mCtContent.setTitle(getString(R.string.questionnaire));
        mTitles = getResources().getStringArray(R.array.question_center_titles);
        // Each title resource is a format string that takes one argument, and an empty argument
        // gives the bare label. The first argument is a code passed to the fragment as given.
        mFragments.add(QuestionListFragment.getInstance(2, String.format(mTitles[0], "")));
        mFragments.add(QuestionListFragment.getInstance(5, String.format(mTitles[1], "")));
        mFragments.add(QuestionListFragment.getInstance(6, String.format(mTitles[2], "")));
        mFragments.add(QuestionListFragment.getInstance(-1, String.format(mTitles[3], "")));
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
        RequestUtil.getInstance().getQuestionCount(this, new RequestUtil.RequestCallback<QuestionCountResult.Data>() {
            @Override
            public void success(QuestionCountResult.Data result) {
                mCounts[0] = result.getTodoNum();
                mCounts[1] = result.getDoneNum();
                mCounts[2] = result.getOverdueNum();
                mCounts[3] = 0;
                showTitle();
            }

            @Override
            public void fail(int code, String msg) {
                // On failure the previous counts are kept, and the titles are rebuilt from them.
                showTitle();
            }
        });
    }

    private void showTitle() {
        mTitleShow.clear();
        for (int i = 0; i < mCounts.length; i++) {
            // A count of zero or below shows the bare label. A count of 3 passes "(3)" as the
            // format argument.
            if (mCounts[i] <= 0) {
                mTitleShow.add(String.format(mTitles[i], ""));
            } else {
                mTitleShow.add(String.format(mTitles[i], "(" + mCounts[i] + ")"));
            }
        }
        // Makes the tab strip read the titles again from the adapter's getPageTitle.
        mStlContent.notifyDataSetChanged();
    }
}
