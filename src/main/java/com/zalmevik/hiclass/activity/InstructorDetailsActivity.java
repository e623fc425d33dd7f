/*
 * Shows one lecturer's header (name, ranks, portrait) above four fragment pages in a ViewPager
 * with a sliding tab strip, all keyed by the lecturer id from the launching Intent. onCreate
 * builds the fragments in a fixed order, binds them through mAdapter, links the tab strip, fills
 * the tab titles from a string array, then requests the lecturer's info. Pages can call setCount
 * to show a number in their tab title. The info reply fills the header and hands the data to the
 * intro page.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.flyco.tablayout.SlidingTabLayout;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.fragment.IntroFragment;
import com.zalmevik.hiclass.fragment.KnowledgeInstrFragment;
import com.zalmevik.hiclass.fragment.TeacherCalendarFragment;
import com.zalmevik.hiclass.fragment.TeacherClassFragment;
import com.zalmevik.hiclass.model.InstructorInfoResult;
import com.zalmevik.hiclass.util.ImageUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.utils.FilletTransformation;

import java.util.ArrayList;
import java.util.List;

public class InstructorDetailsActivity extends BaseCompatActivity implements View.OnClickListener {

    private ImageView mIvBack;
    private ImageView mIvHeadPortrait;
    private TextView mTvName;
    private TextView mTvGroupRank;
    private TextView mTvCompanyRank;
    private SlidingTabLayout mStlContent;
    private ViewPager mVpContent;

    /**
     * Displayed titles, one per pattern in mTitles, each formatted with either "" or "(n)";
     * getPageTitle reads from here.
     */
    private List<String> mTitleShow = new ArrayList<>();
    private List<Fragment> mFragments = new ArrayList<>();

    private TeacherClassFragment mTeacherClassFragment;
    private TeacherCalendarFragment mTeacherCalendarFragment;
    private KnowledgeInstrFragment mKnowledgeInstrFragment;
    private IntroFragment mIntroFragment;
    private String mLecturerId = "";
    /**
     * Format patterns with one slot for the optional count text.
     */
    private String[] mTitles;

    /**
     * The lecturer id travels in the Intent, so each instance, and one the system restores, loads
     * its own lecturer.
     */
    public static void start(Context context, String lecturerId) {
        Intent intent = new Intent(context, InstructorDetailsActivity.class);
        intent.putExtra("lecturerId", lecturerId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructor_details);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvHeadPortrait = (ImageView) findViewById(R.id.iv_head_portrait);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvGroupRank = (TextView) findViewById(R.id.tv_group_rank);
        mTvCompanyRank = (TextView) findViewById(R.id.tv_company_rank);
        mStlContent = (SlidingTabLayout) findViewById(R.id.stl_content);
        mVpContent = (ViewPager) findViewById(R.id.vp_content);

        mIvBack.setOnClickListener(this);
        mLecturerId = getIntent().getStringExtra("lecturerId");

        mIntroFragment = new IntroFragment();
        mKnowledgeInstrFragment = KnowledgeInstrFragment.getInstance(this, mLecturerId);
        mTeacherClassFragment = TeacherClassFragment.getInstance(this, mLecturerId);
        mTeacherCalendarFragment = TeacherCalendarFragment.getInstance(mLecturerId);
        mTitles = getResources().getStringArray(R.array.teacher_detail_titles);

        mFragments.add(mIntroFragment);
        mFragments.add(mKnowledgeInstrFragment);
        mFragments.add(mTeacherClassFragment);
        mFragments.add(mTeacherCalendarFragment);

        // mAdapter is an instance field initializer, so it exists before onCreate runs and can be
        // set here.
        mVpContent.setAdapter(mAdapter);

        // Keeps up to four pages on each side alive, so with these four pages none is destroyed on
        // tab switches.
        mVpContent.setOffscreenPageLimit(4);
        /*
         * 把 viewpager 和 tabLayout 关联在一起*/
        mStlContent.setViewPager(mVpContent);

        // Starts every title with an empty count; if the array were null the list stays empty and
        // getPageTitle returns "".
        if (mTitles != null) {
            for (String title : mTitles) {
                mTitleShow.add(String.format(title, ""));
            }
        }

        // Refreshes the adapter and the strip so the titles added after setViewPager are drawn.
        setCount(0, 0);

        getInstructorInfo();
    }

    /**
     * Rewrites only the title at index which: which 2 and count 5 gives mTitles[2] formatted with
     * "(5)", and a count of 0 or below drops the number. An index outside the list changes nothing
     * but still refreshes both views.
     */
    public void setCount(int which, int count) {
        for (int i = 0; i < mTitleShow.size(); i++) {
            if (i == which) {
                if (count > 0) {
                    mTitleShow.set(i, String.format(mTitles[which], "(" + count + ")"));
                } else {
                    mTitleShow.set(i, String.format(mTitles[which], ""));
                }
            }
        }
        // Both calls are needed: the adapter for the ViewPager, the strip to redraw its tab texts.
        mAdapter.notifyDataSetChanged();
        mStlContent.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    private FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager(),
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        @Override
        public int getCount() {
            return mFragments.size();
        }

        /* 对于 ViewPager 来说， 返回 pagertabstrip 中的 title 名字 */
        @Override
        public CharSequence getPageTitle(int position) {
            // Guards positions past the title list, such as when the title array was missing.
            if (position >= mTitleShow.size()) {
                return "";
            }
            return mTitleShow.get(position);
        }

        /*ViewPager 会调用这个方法来获取 要添加进去的 view */
        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    };

    private void getInstructorInfo() {
        RequestUtil.getInstance().getInstructorInfo(this, mLecturerId, new RequestUtil.RequestCallback<InstructorInfoResult.Data>() {
            @Override
            public void success(InstructorInfoResult.Data result) {
                // The reply can come after the screen is gone, where Glide refuses to load.
                if (isDestroyed()) return;
                result.getId();
                String name = result.getName();
                String companyLevel = result.getCompanyLevel();
                String groupLevel = result.getGroupLevel();
                String headPortraitUrl = result.getHeadPortraitUrl();
                // Null or empty fields are shown as an empty string.
                mTvName.setText(TextUtils.isEmpty(name) ? "" : name);
                mTvGroupRank.setText(TextUtils.isEmpty(groupLevel) ? "" : groupLevel);
                mTvCompanyRank.setText(TextUtils.isEmpty(companyLevel) ? "" : companyLevel);
                // Rounded corners of 4, a placeholder while loading, and an error image picked
                // from the lecturer's name; the memory cache is bypassed for this load.
                FilletTransformation filletTransformation = new FilletTransformation(4);
                RequestOptions requestOptions = new RequestOptions()
                        .placeholder(R.drawable.shape_placeholder_bg)
                        .error(ImageUtil.getNameDefaultHead(name))
                        .skipMemoryCache(true)
                        .transform(filletTransformation);
                Glide.with(InstructorDetailsActivity.this).load(headPortraitUrl).apply(requestOptions).into(mIvHeadPortrait);

                // The intro page gets the whole reply to fill its own content.
                mIntroFragment.setInstructorInfo(result);
            }

            @Override
            public void fail(int code, String msg) {

            }
        });

    }
}
