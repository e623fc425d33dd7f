/*
 * Shows the user's own comments as two swipeable tabs, one for course comments and one for
 * community posts. onCreate builds a pager adapter over two parallel lists, one of titles and one
 * of fragments. It then fills those lists, binds the ViewPager to the adapter and attaches the tab
 * strip to the pager.
 */
package com.zalmevik.hiclass.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.fragment.MyCommunityCommentsFragment;
import com.zalmevik.hiclass.fragment.MyCourseCommentsFragment;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;

import java.util.ArrayList;
import java.util.List;

public class CommentsMineActivity extends BaseCompatActivity {

    private CommonTitleWhiteView mCtContent;
    private SlidingTabLayout mStlContent;
    private ViewPager mVpContent;
    private FragmentPagerAdapter mAdapter;
    /**
     * mFragments and mTitles are parallel lists: index i in each belongs to the same page.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments_mine);

        mCtContent = findViewById(R.id.ct_content);
        mCtContent.setTitle(R.string.my_comments);
        mStlContent = findViewById(R.id.stl_content);
        mVpContent = findViewById(R.id.vp_content);

        // The lists must be filled before setAdapter, so the adapter's first getCount already
        // returns 2. The tab strip is attached last because it builds its tabs from the pager's
        // pages.
        initAdapter();
        initPages();
        mVpContent.setAdapter(mAdapter);
        mStlContent.setViewPager(mVpContent);
    }

    private void initAdapter() {
        mAdapter = new FragmentPagerAdapter(
                getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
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
                // A position that has no title falls back to the first tab's text.
                if (position >= mTitles.size()) {
                    return getResources().getString(R.string.knowledge);
                }
                return mTitles.get(position);
            }
        };
    }

    private void initPages() {
        mTitles.add(getResources().getString(R.string.knowledge));
        mTitles.add(getResources().getString(R.string.community_post));
        mFragments.add(MyCourseCommentsFragment.getInstance());
        mFragments.add(MyCommunityCommentsFragment.getInstance());
    }
}
