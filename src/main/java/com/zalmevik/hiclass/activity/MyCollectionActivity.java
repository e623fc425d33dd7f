/*
 * Shows the user's saved items as two swipeable tabs, a course list and a community post list,
 * each backed by its own fragment. onCreate fills the page lists, builds the pager adapter, then
 * links the tab strip to the pager. One edit toggle in the header serves both tabs: tapping it
 * switches only the fragment on the current tab. A tab selection, or a page change while edit mode
 * is on, turns edit mode off in both fragments so neither stays in edit state while hidden.
 */
package com.zalmevik.hiclass.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.fragment.MyCommunityCollectionFragment;
import com.zalmevik.hiclass.fragment.MyCourseCollectionFragment;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionActivity extends BaseCompatActivity
        implements View.OnClickListener, OnTabSelectListener {
    private static String TAG = MyCollectionActivity.class.getSimpleName();
    private SlidingTabLayout mStlContent;

    private ViewPager mVpContent;

    private FragmentPagerAdapter mAdapter;
    private List<Fragment> mFragments = new ArrayList<>();
    private List<String> mTitles = new ArrayList<String>();

    private ImageView mBack;
    private TextView mEdit;

    /**
     * Edit mode behind the header button; kept in step with the button text and reset by
     * resumeEditState.
     */
    private boolean mIsEdit = false;

    /**
     * These two fields are what onClick and resumeEditState call; instantiateItem may replace them
     * with the fragments the pager actually shows.
     */
    private MyCourseCollectionFragment mCourseCollectionFragment;
    private MyCommunityCollectionFragment mPostCollectionFragment;

    /**
     * Both fragments are created here; when the pager reuses restored fragments, the adapter points
     * the edit handlers at those instances instead.
     */
    public MyCollectionActivity(){
        mCourseCollectionFragment = MyCourseCollectionFragment.getInstance();
        mPostCollectionFragment = MyCommunityCollectionFragment.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        mBack = findViewById(R.id.iv_page_back);
        mEdit = findViewById(R.id.tv_download_edit);
        mBack.setOnClickListener(this);
        mEdit.setOnClickListener(this);
        mStlContent = (SlidingTabLayout) findViewById(R.id.stl_content);
        mVpContent = (ViewPager) findViewById(R.id.vp_content);
        mStlContent.setOnTabSelectListener(this);
        // Pages must be filled before the adapter is attached, since getCount and getItem read
        // mFragments directly.
        initPages();
        initAdapter();


        mVpContent.setAdapter(mAdapter);
        mVpContent.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The pager also reports its restored page here, before the restored fragments
                // are bound, so only a live edit state is reset.
                if (mIsEdit) {
                    resumeEditState();
                }
            }
        });
        // The tab strip takes its tabs and titles from the pager's adapter, so it is linked only
        // after setAdapter.
        mStlContent.setViewPager(mVpContent);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mBack)) {
            finish();
        } else if (v.equals(mEdit)) {
            mIsEdit = !mIsEdit;
            if (mIsEdit) {
                mEdit.setText(getResources().getString(R.string.cancel_edit));
            } else {
                mEdit.setText(getResources().getString(R.string.edit_page));
            }
            // Tab 0 is the course list, matching the order in initPages; every other index goes to
            // the post list.
            if(mStlContent.getCurrentTab() == 0){
                mCourseCollectionFragment.setEditState(mIsEdit);
            }else{
                mPostCollectionFragment.setEditState(mIsEdit);
            }
        }
    }

    @Override
    public void onTabSelect(int position) {
        resumeEditState();
    }

    @Override
    public void onTabReselect(int position) {

    }

    private void initAdapter() {
        //初始化Adapter
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The superclass returns a fragment already held by the fragment manager when one
                // exists, for example after the activity is recreated, so the edit fields are
                // repointed to the instance really on screen.
                Object item = super.instantiateItem(container, position);
                if (item instanceof MyCourseCollectionFragment) {
                    mCourseCollectionFragment = (MyCourseCollectionFragment) item;
                } else if (item instanceof MyCommunityCollectionFragment) {
                    mPostCollectionFragment = (MyCommunityCollectionFragment) item;
                }
                return item;
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Positions past the title list fall back to a fixed string; with two titles and
                // two fragments this branch is not reached.
                if (position >= mTitles.size()) {
                    return getResources().getString(R.string.competition_center);
                } else {
                    return mTitles.get(position);
                }
            }
        };
    }

    private void initPages(){
        mTitles.add(getResources().getString(R.string.knowledge));
        mTitles.add(getResources().getString(R.string.community_post));

        mFragments.add(mCourseCollectionFragment);
        mFragments.add(mPostCollectionFragment);
    }

    /**
     * Clears edit mode in both fragments whatever the current tab is, and restores the button text
     * only when edit mode was on.
     */
    private void resumeEditState(){
        if(mIsEdit){
            mIsEdit = false;
            mEdit.setText(getResources().getString(R.string.edit_page));
        }
        mCourseCollectionFragment.setEditState(false);
        mPostCollectionFragment.setEditState(false);
    }
}
