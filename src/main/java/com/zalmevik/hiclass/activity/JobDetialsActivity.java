/*
 * Shows a training post's job requirements and learning plan as two tabbed fragments, with a
 * "more" menu whose sync action asks the server to sync progress and reloads the requirements on
 * success. onCreate starts a page timer, then initView finds views, initData sets up the pager,
 * fetches the requirements and registers the learning-plan callback, and initEvent wires the
 * clicks. The requirements reply supplies the training id in mTrainId, read by the sync request,
 * the learning plan and the VR scan handler. QR scan results go to the VR handler, and an
 * on-screen tip layer, when present, takes the back press.
 */
package com.zalmevik.hiclass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.fragment.JobRequireFragment;
import com.zalmevik.hiclass.fragment.LearningPlanFragment;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.JobRequireDataModel;
import com.zalmevik.hiclass.model.SyncProgressResult;
import com.zalmevik.hiclass.model.TrainingDetailListResult;
import com.zalmevik.hiclass.util.DpUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.ScreenUtil;
import com.zalmevik.hiclass.view.SyncProgressTipDialog;

import java.util.ArrayList;
import java.util.List;

public class JobDetialsActivity extends BaseCompatActivity implements View.OnClickListener {

    SlidingTabLayout mStlContent;
    private ViewPager mViewPager;
    /**
     * Both lists are null until initTabLayout fills them; the adapter guards against that.
     */
    private List<String> mTablist;
    private List<Fragment> mDatas;
    /**
     * Created with the activity, so the request callback and the listener below always refer to
     * these same two instances.
     */
    private JobRequireFragment mJobRequireFragment = new JobRequireFragment();
    private LearningPlanFragment mLearningPlanFragment = new LearningPlanFragment();
    /**
     * Tab indexes matching the order fragments are added in initTabLayout.
     */
    public static final int DEFAULT_JOB_REQUIRE = 0;
    public static final int DEFAULT_LEARN_PLAN = 1;
    private ImageView mIvBack;
    private ImageView mIvMore;
    private CardView mCvAction;
    private TextView mTvSync;
    private SyncProgressTipDialog mSyncProgressTipDialog;
    private TextView mTvTitle;

    /**
     * Value from the learning plan that turns the "more" menu on.
     */
    public static final int SYNC_PROGRESS_ENABLED = 1;
    /**
     * Zero until the first requirements reply sets it.
     */
    private long mTrainId;

    /**
     * While mDatas is null getCount is 0, and getItem falls back to the requirements page for any
     * missing position.
     */
    private FragmentPagerAdapter mAdapter = new FragmentPagerAdapter(getSupportFragmentManager(),
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        @Override
        public Fragment getItem(int position) {
            if (mDatas == null || position >= mDatas.size()) {
                return mJobRequireFragment;
            }
            return mDatas.get(position);
        }

        @Override
        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes mTablist directly, so titles and pages must stay the same length.
            return mTablist == null ? "" : mTablist.get(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same key FUNC_THIRD_LEVEL_PAGE is used for the start time and the network start and
        // end times, so these calls must stay matched.
        PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
        setContentView(R.layout.activity_job_details);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        mStlContent = (SlidingTabLayout) findViewById(R.id.stl_content);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mIvMore = (ImageView) findViewById(R.id.iv_more);
        mCvAction = (CardView) findViewById(R.id.cv_action);
        mTvSync = (TextView) findViewById(R.id.tv_sync);
    }

    private void initData() {
        // initViewPager sets the adapter, still with count 0, and starts the request;
        // initTabLayout then fills the lists. SlidingTabLayout.setViewPager reads the pager's
        // adapter, so the adapter must already be set.
        initViewPager();
        initTabLayout();
        cansyncProgressInter();
    }

    private void initEvent() {
        mIvBack.setOnClickListener(this);
        mIvMore.setOnClickListener(this);
        mTvSync.setOnClickListener(this);
    }

    private void initTabLayout() {
        mTablist = new ArrayList<>();
        mTablist.add(getResources().getString(R.string.job_require));
        mTablist.add(getResources().getString(R.string.learning_plan));
        mDatas = new ArrayList<>();
        mDatas.add(mJobRequireFragment);
        mDatas.add(mLearningPlanFragment);
        // Notifies before linking the strip, so the pager reports two pages when the strip reads
        // it.
        mAdapter.notifyDataSetChanged();
        mStlContent.setViewPager(mViewPager);
        // Two tabs, so each is half the screen width, converted from pixels to dp.
        mStlContent.setTabWidth(DpUtil.px2dp(this, ((float) ScreenUtil.getScreenWidth(this)) / 2));
        mStlContent.notifyDataSetChanged();
        // Opens on the learning plan tab rather than the first.
        mStlContent.setCurrentTab(DEFAULT_LEARN_PLAN);
    }

    private void initViewPager() {
        // Two pages, so a limit of 2 keeps both alive.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter);
        getJobRequirement();
    }

    private void getJobRequirement() {

        // Absent extras give -1 for way and post ids and 0 for the training post id.
        long wayId = getIntent().getLongExtra("wayId", -1);
        long postId = getIntent().getLongExtra("postId", -1);
        long trainPostId = getIntent().getLongExtra("trainPostId", 0);
        String trainPostName = getIntent().getStringExtra("TRAINPOST_NAME");
        if (!TextUtils.isEmpty(trainPostName) && mTvTitle != null) {
            mTvTitle.setText(trainPostName);
        }
        // Both callbacks record the network end time, so every start here is matched.
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
        RequestUtil.getInstance().getJobRequireData(this, trainPostId, new RequestUtil
                .RequestCallback<JobRequireDataModel>() {
            @Override
            public void success(JobRequireDataModel result) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
                // The end time is recorded before the finishing check, so timing completes even
                // when the reply is ignored.
                if (isFinishing()) {
                    return;
                }
                if (mJobRequireFragment == null || result == null) {
                    return;
                }
                JobRequireDataModel.Data data = result.getData();
                mJobRequireFragment.refreshView(result);
                // The training id from this reply feeds the certificates request, the learning
                // plan and later sync and VR calls.
                mTrainId = data.getTrainId();
                mJobRequireFragment.getCertificatesData(mTrainId);
                // wayId and postId were read from the Intent when the request was made.
                mLearningPlanFragment.setWayandPostId(wayId, postId);
                mLearningPlanFragment.setTrainId(mTrainId);
            }

            @Override
            public void fail(int code, String msg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
                // Switches to the no-data view only when the fragment's views already exist.
                if (isFinishing() || mJobRequireFragment == null || mJobRequireFragment.mTvNodata ==
                        null || mJobRequireFragment.mScrollview == null) {
                    return;
                }
                mJobRequireFragment.mTvNodata.setVisibility(View.VISIBLE);
                mJobRequireFragment.mScrollview.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.iv_back) {
            // Routed through onBackPressed so an open tip layer is closed first.
            onBackPressed();
        } else if (vId == R.id.iv_more) {
            // Toggles the action card by its current visibility.
            boolean isShow = !mCvAction.isShown();
            mCvAction.setVisibility(isShow ? View.VISIBLE : View.GONE);
        } else if (vId == R.id.tv_sync) {
            mCvAction.setVisibility(View.GONE);
            // Uses mTrainId from the latest requirements reply.
            RequestUtil.getInstance().syncProgress(this, mTrainId, new RequestUtil
                    .RequestCallback<SyncProgressResult>() {
                @Override
                public void success(SyncProgressResult result) {
                    // An unsynced result only shows a notice; a synced one reloads the
                    // requirements to show the new progress, then confirms.
                    if (!result.isSynced()) {
                        Toast.makeText(JobDetialsActivity.this, R.string.no_need_to_sync, Toast
                                .LENGTH_SHORT).show();
                        return;
                    }

                    getJobRequirement();
                    Toast.makeText(JobDetialsActivity.this, R.string.sync_success, Toast
                            .LENGTH_SHORT).show();
                }

                @Override
                public void fail(int code, String msg) {
                    Toast.makeText(JobDetialsActivity.this, R.string.failed_to_sync, Toast
                            .LENGTH_SHORT).show();
                }
            });
        }
    }

    private void cansyncProgressInter() {
        mLearningPlanFragment.setSyncProgressInterface(new LearningPlanFragment
                .SyncProgressInterface() {
            @Override
            public void passValue(int syncProgress) {
                // The "more" menu is shown only for SYNC_PROGRESS_ENABLED, and the guide is offered
                // along with it.
                if (syncProgress == SYNC_PROGRESS_ENABLED) {
                    mIvMore.setVisibility(View.VISIBLE);
                    showSyncProgressGuide();
                } else {
                    mIvMore.setVisibility(View.GONE);
                }
            }
        });
    }

    public void showSyncProgressGuide() {
        // A one-time flag: cleared right after the tip dialog is shown, so later enables show
        // nothing.
        boolean synprog = SPUtil.getInstance().isFirstMapSyncProgress();
        if (synprog) {
            showSyncProgressTipDialog();
            SPUtil.getInstance().setIsfirstMapsyncprogress(false);
        }
    }

    private void showSyncProgressTipDialog() {
        // Created on first use and reused afterwards.
        if (mSyncProgressTipDialog == null) {
            mSyncProgressTipDialog = new SyncProgressTipDialog(this);
        }
        mSyncProgressTipDialog.setCanceledOnTouchOutside(false);
        mSyncProgressTipDialog.setCancelable(true);
        mSyncProgressTipDialog.setCustomDialogListener(() -> {
        });
        Window win = mSyncProgressTipDialog.getWindow();
        // Full-size window anchored top-right, with x and y offsets taken from dimension
        // resources.
        win.setGravity(Gravity.RIGHT | Gravity.TOP);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.x = (int) getResources().getDimension(R.dimen.webdemen_13);
        lp.y = (int) getResources().getDimension(R.dimen.webdemen_33);
        mSyncProgressTipDialog.show();
    }

    /************** Scan VR start **************/
    long arTaskId;
    int arTaskType;

    public void setCurrentAR(TrainingDetailListResult.StageAction action) {
        arTaskId = action.getTaskId();
        arTaskType = action.getTaskType();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Handles only a successful CaptureActivity result; the title bar's parent is passed as
        // the root for the VR handler's views.
        if (RESULT_OK == resultCode && CaptureActivity.REQ_RESULT == requestCode) {
            String result = intent.getStringExtra("result");

            View titleview = findViewById(R.id.rl_title);
            ViewGroup root = (ViewGroup) titleview.getParent();
            CourseVrActivity.onVrQrScan(root, mTrainId, arTaskId, arTaskType, result);
        }
    }
    /************** Scan VR end **************/

    @Override
    public void onBackPressed() {
        // rl_tip exists only while a tip layer is in the view tree; its own back button is clicked
        // instead of leaving the screen.
        RelativeLayout ui = findViewById(R.id.rl_tip);
        if (ui != null) {
            ui.findViewById(R.id.iv_back).performClick();
        } else {
            super.onBackPressed();
        }
    }
}
