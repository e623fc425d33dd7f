/*
 * Shows one professional-sequence plan as two or three tabs built from a single detail request.
 * open stores the plan id in SPUtil and launches the screen, and onDestroy resets that stored id
 * to 0. Each onResume schedules loadData. The first successful response builds the tabs and
 * attaches the adapter, and later responses only rebind the learning-plan page. A null detail or a
 * failed request shows a toast and closes the screen.
 */
package com.zalmevik.hiclass.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseToolBarActivity;
import com.zalmevik.hiclass.fragment.ProfSeqBasicFragment;
import com.zalmevik.hiclass.fragment.ProfSeqPlanFragment;
import com.zalmevik.hiclass.fragment.RzRichTextFragment;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.RzPlanDetailModel;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.StatusBarColorUtil;
import com.zalmevik.hiclass.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfSeqDetailActivity extends BaseToolBarActivity {
    private static final String TAG = ProfSeqDetailActivity.class.getSimpleName();

    private static final String KEY_ID = "key_id";

    /**
     * Pages and their title string resource ids are kept index-aligned, so adapter position n
     * shows mFragments[n] under titles[n].
     */
    private final List<Fragment> mFragments = new ArrayList<>(3);
    private final List<Integer> titles = new ArrayList<>(3);
    private ViewPager mVpContent;
    private SlidingTabLayout mStlContent;
    private FragmentPagerAdapter mAdapter;
    /**
     * Set only by the first successful load. While it is null, loadData shows the loading view and
     * a response rebuilds every tab.
     */
    private ProfSeqPlanFragment profSeqPlanFragment;
    /**
     * Last selected page, updated by the page listener and used to pick the page shown once the
     * tabs are built.
     */
    private int curIndex;

    public static void open(Context context, long id) {
        // Ids of zero or below are ignored, so no screen opens and the stored plan id stays
        // unchanged.
        if (id <= 0) {
            return;
        }
        SPUtil.getInstance().setCurPlanId(id);
        Intent intent = new Intent(context, ProfSeqDetailActivity.class)
                .putExtra(KEY_ID, id);
        // Starting an activity from a context that is not an Activity, such as the application
        // context, needs the new-task flag.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The timer starts before super.onCreate, so the measured span includes the base class's
        // creation work.
        PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_prof_seq_detail;
    }

    @Override
    protected void initView() {
        StatusBarColorUtil.setStatusBarColor(this, R.color.color_f5f5f5);
        mStlContent = findViewById(R.id.stl_content);
        mVpContent = findViewById(R.id.vp_content);
        // There are at most three pages, so a limit of three keeps every created page alive.
        mVpContent.setOffscreenPageLimit(3);

        getWindow().getDecorView().setBackgroundResource(R.color.color_f5f5f5);
        findViewById(R.id.toolbar_geek).setBackgroundResource(R.color.transparent);

        // The adapter reads the two lists on demand. It is attached to the pager only after
        // loadData has filled them.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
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
                return getString(titles.get(position));
            }
        };

        mVpContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                curIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first load runs at once because no pages exist yet. Later resumes wait one second
        // before refreshing.
        mVpContent.postDelayed(this::loadData, mFragments.isEmpty() ? 0 : 1000);
    }

    @Override
    protected void onDestroy() {
        SPUtil.getInstance().setCurPlanId(0);
        super.onDestroy();
    }

    private void loadData() {
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_SECONDARY_PAGE);
        if (profSeqPlanFragment == null) {
            showLoading();
        }
        // Falls back to 0 when the extra is missing.
        long id = getIntent().getLongExtra(KEY_ID, 0L);
        RequestUtil.getInstance().getRzPlanDetail(this, id, new RequestUtil.RequestCallback<RzPlanDetailModel.Detail>() {
            @Override
            public void success(RzPlanDetailModel.Detail result) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SECONDARY_PAGE);
                hideLoading();
                if (result != null) {
                    if (profSeqPlanFragment == null) {
                        mFragments.clear();
                        titles.clear();
                        setToolBarTitle(result.profSeqName, true);
                        mFragments.add(ProfSeqBasicFragment.getInstance(result));
                        titles.add(R.string.prof_detail_info);

                        // The plan tab is added only when the plan text is non-empty. With an
                        // empty plan the tabs are info at position 0 and learn plan at position 1.
                        if (!TextUtils.isEmpty(result.plan)) {
                            titles.add(R.string.prof_detail_plan);
                            mFragments.add(RzRichTextFragment.getInstance(result.plan));
                        }

                        titles.add(R.string.prof_learn_plan);
                        profSeqPlanFragment = ProfSeqPlanFragment.getInstance(result);
                        mFragments.add(profSeqPlanFragment);

                        mVpContent.setAdapter(mAdapter);
                        mStlContent.setViewPager(mVpContent);
                        // Clamps the remembered page to the last tab. For example, curIndex 2 with
                        // only two tabs gives min(2, 1) = 1, and false skips the scroll animation.
                        mVpContent.setCurrentItem(Math.min(curIndex, mAdapter.getCount() - 1), false);
                    } else {
                        // Later refreshes keep the existing tabs and only push the new detail into
                        // the learning-plan page.
                        profSeqPlanFragment.bindData(result);
                    }
                } else {
                    noPlan();
                }
            }

            @Override
            public void fail(int code, String msg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_SECONDARY_PAGE);
                hideLoading();
                // A failed request is handled like a missing plan: a toast is shown, then the
                // screen closes.
                noPlan();
            }
        });
    }

    private void noPlan() {
        ToastUtils.showShortToast(R.string.no_plan_toast);
        finish();
    }

    @Override
    protected boolean isOpenToolbar() {
        return true;
    }
}
