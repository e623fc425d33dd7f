/*
 * Shows a training's stages in a pull-to-refresh list and lets the user check in or out of a task
 * from it. Each resume or pull fetches the stages for sTrainId, restores which stages were
 * expanded from a disk cache that onStop writes, and hands the list to the adapter. Tapping a task
 * runs mListener, which stores it in mTask as the single check-in in progress and checks its time
 * window. startCallOnDuty then routes by duty type to a direct post, a location check, a password
 * panel or a reason panel, and postOnDuty sends the result and reloads. The ending paths clear
 * mTask so a new task can be tapped.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.TrainingMixScheduleAdapter;
import com.zalmevik.hiclass.adapter.TrainingScheduleAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.listener.HiMultiPurposeListener;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.ScheduleMixResult;
import com.zalmevik.hiclass.model.ScheduleResult;
import com.zalmevik.hiclass.model.SyncProgressResult;
import com.zalmevik.hiclass.util.DiskLRUCacheUtil;
import com.zalmevik.hiclass.util.KeyboardUtil;
import com.zalmevik.hiclass.util.LocationUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SPUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.view.SyncProgressTipDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TrainingMixScheduleActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Static, so start() and an instance launched without extras share the last ids; onCreate and
     * onResume read the extras and fall back to these values.
     */
    private static long sTrainId = 0L;
    private static long sApplyId = 0L;
    private LinearLayout mLlTitle;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private ImageView mIvSettings;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRvContent;
    private CardView mCvMenu;
    private TextView mTvCallOffDuty;
    private TextView mTvTrainingDetail;
    private TextView mTvSync;
    private LinearLayout mLlCallOnDutyViaPassword;
    private EditText mEtPassword;
    private TextView mTvCancel;
    private TextView mTvConfirm;
    private LinearLayout mLlReason;
    private EditText mEtReason;
    private TextView mTvReasonCancel;
    private TextView mTvReasonConfirm;

    private TrainingMixScheduleAdapter mAdapter;
    /**
     * Holds the stage nodes from the last fetch; cacheExapandSections casts every entry to
     * ScheduleMixResult.Stage, so only stages may be added here.
     */
    private List<BaseNode> mList = new ArrayList<>();
    /**
     * Sent with postOnDuty; only the reason panel sets it, and each new tap resets it to null so
     * an earlier reason is not reused.
     */
    private String mReason = null;
    /**
     * The task whose check-in is under way; while it is non-null, taps on other tasks are refused
     * with a toast.
     */
    private ScheduleResult.Task mTask = null;

    private View mSyncView;
    /**
     * Taken from the first stage of each fetch and passed to the adapter.
     */
    private boolean mTerminated = false;
    private SyncProgressTipDialog mSyncProgressTipDialog;

    /**
     * Stores the ids statically as well as in the extras, so the adapter and detail screen see
     * them even before the intent is read.
     */
    public static void start(Context context, long trainId, long applyId) {
        sTrainId = trainId;
        sApplyId = applyId;
        context.startActivity(new Intent(context, TrainingMixScheduleActivity.class)
                .putExtra("trainId", trainId).putExtra("applyId", applyId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras take priority; the static value is only the default when an extra is absent.
        sTrainId = getIntent().getLongExtra("trainId", sTrainId);
        sApplyId = getIntent().getLongExtra("applyId", sApplyId);
        PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
        setContentView(R.layout.activity_training_mix_schedule);

        mLlTitle = findViewById(R.id.ll_title);
        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mIvSettings = findViewById(R.id.iv_settings);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRvContent = findViewById(R.id.rv_content);
        mCvMenu = findViewById(R.id.cv_menu);
        mTvCallOffDuty = findViewById(R.id.tv_call_off_duty);
        mTvTrainingDetail = findViewById(R.id.tv_training_detail);
        mTvSync = findViewById(R.id.tv_sync);
        mSyncView = findViewById(R.id.sync_view);
        mLlCallOnDutyViaPassword = findViewById(R.id.ll_call_on_duty_via_password);
        mEtPassword = findViewById(R.id.et_password);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvConfirm = findViewById(R.id.tv_confirm);
        mLlReason = findViewById(R.id.ll_reason);
        mEtReason = findViewById(R.id.et_reason);
        mTvReasonCancel = findViewById(R.id.tv_reason_cancel);
        mTvReasonConfirm = findViewById(R.id.tv_reason_confirm);

        mTvTitle.setText(R.string.training_schedule);
        mIvBack.setOnClickListener(this);
        mIvSettings.setOnClickListener(this);
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(false);
        // Pulling down resets the no-more-data state and refetches; load-more is disabled, so the
        // whole schedule comes in one request.
        mRefreshLayout.setOnMultiPurposeListener(new HiMultiPurposeListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                refreshLayout.resetNoMoreData();
                getData();
            }
        });
        // These three calls let the reason box wrap onto several lines instead of scrolling
        // sideways.
        mEtReason.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mEtReason.setSingleLine(false);
        mEtReason.setHorizontallyScrolling(false);

        mTvCallOffDuty.setOnClickListener(this);
        mTvTrainingDetail.setOnClickListener(this);
        mLlCallOnDutyViaPassword.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
        mLlReason.setOnClickListener(this);
        mTvReasonCancel.setOnClickListener(this);
        mTvReasonConfirm.setOnClickListener(this);
        mTvSync.setOnClickListener(this);

        mRvContent.setLayoutManager(new LinearLayoutManager(this));
        // mListener is a field initializer, so it is already set when onCreate runs.
        mAdapter = new TrainingMixScheduleAdapter(mListener);
        mAdapter.setTrainId(sTrainId);
        mAdapter.setNewData(mList);
        mRvContent.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the ids and refetches on every resume, so the list is fresh after returning
        // from the detail page or another screen.
        sTrainId = getIntent().getLongExtra("trainId", sTrainId);
        sApplyId = getIntent().getLongExtra("applyId", sApplyId);

        getData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves which stages are expanded so the next fetch, here or in a new instance, restores
        // them.
        cacheExapandSections();
    }

    public void getData() {
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        RequestUtil.getInstance().getMixTrainSchedule(this, sTrainId, new RequestUtil.RequestCallback<List<ScheduleMixResult.Stage>>() {
            @Override
            public void success(List<ScheduleMixResult.Stage> result) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // A null result returns before showData, so the list keeps its previous contents.
                if (result == null) return;

                mList.clear();
                // The cache is keyed by the train id and 0; cacheExapandSections writes with the
                // same key.
                List<String> expandSections = DiskLRUCacheUtil.getCachedExpandSections(TrainingMixScheduleActivity.this, sTrainId, 0);
                // With no cached state only the first stage opens; with cached ids ["12","15"],
                // only stages 12 and 15 open and all others collapse.
                if (expandSections.isEmpty()) {
                    for (int i = 0; i < result.size(); i++) {
                        result.get(i).setExpanded(i == 0);
                    }
                } else {
                    for (int i = 0; i < result.size(); i++) {
                        result.get(i).setExpanded(expandSections.contains(String.valueOf(result.get(i).getStageId())));
                    }
                }
                // The first stage decides the terminated flag and whether the sync button shows; a
                // sync progress of 1 shows it and may show the one-time guide.
                if (result.size() > 0) {
                    mTerminated = result.get(0).isTerminated();
                    if (result.get(0).getSyncProgress() == 1) {
                        showSyncProgressGuide();
                        mSyncView.setVisibility(View.VISIBLE);
                        mTvSync.setVisibility(View.VISIBLE);
                    } else {
                        mTvSync.setVisibility(View.GONE);
                        mSyncView.setVisibility(View.GONE);
                    }
                }
                mList.addAll(result);
                showData();
            }

            @Override
            public void fail(int code, String msg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                // On failure the old list is redisplayed, which also ends the refresh spinner.
                showData();
            }
        });
    }

    public void showSyncProgressGuide() {
        // The guide appears only once; the stored flag is cleared right after showing it.
        if (SPUtil.getInstance().isFirstSyncProgressMix()) {
            showSyncProgressTipDialog();
            SPUtil.getInstance().setIsfirstsyncprogressMix(false);
        }
    }

    private void showSyncProgressTipDialog() {
        // The dialog is created once and reused on later calls.
        if (mSyncProgressTipDialog == null) {
            mSyncProgressTipDialog = new SyncProgressTipDialog(this);
        }
        mSyncProgressTipDialog.setCanceledOnTouchOutside(false);
        mSyncProgressTipDialog.setCancelable(true);
        mSyncProgressTipDialog.setCustomDialogListener(new SyncProgressTipDialog.OnCustomDialogListener() {
            @Override
            public void cancle() {
            }
        });
        // Anchors the dialog at the top right, with offsets taken from dimension resources.
        Window win = mSyncProgressTipDialog.getWindow();
        win.setGravity(Gravity.RIGHT | Gravity.TOP);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.x = (int) getResources().getDimension(R.dimen.webdemen_13);
        lp.y = (int) getResources().getDimension(R.dimen.webdemen_33);
        mSyncProgressTipDialog.show();
    }

    private void showData() {
        // The null check allows the call even if the refresh layout was not found.
        if (mRefreshLayout != null) mRefreshLayout.finishRefresh();
        mAdapter.setNewData(mList);
        // The terminated flag is only pushed when there are stages to show.
        if (mList.size() > 0) {
            mAdapter.setTerminated(mTerminated);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void cacheExapandSections() {
        // An empty list writes nothing, so a failed or empty fetch leaves the previously cached
        // expansion state intact.
        if (!mList.isEmpty()) {
            List<String> expandSections = new ArrayList<>();
            for (int i = 0; i < mList.size(); i++) {
                ScheduleMixResult.Stage stage = (ScheduleMixResult.Stage) mList.get(i);
                if (stage.isExpanded()) expandSections.add(String.valueOf(stage.getStageId()));
            }
            // Uses the intent's train id with sTrainId as fallback, matching the key read in
            // getData.
            DiskLRUCacheUtil.setCacheExpandSections(this, getIntent().getLongExtra("trainId", sTrainId), 0, expandSections);
        }
    }

    private TrainingScheduleAdapter.ScheduleClickListener mListener = (ScheduleResult.Task item) -> {
        // A null item is ignored and mTask is left as it was.
        if (item == null) return;
        if (mTask != null) {
            // Another check-in is in progress; the toast names its kind, where task type 9 is a
            // check-in and any other type a check-out.
            ToastUtils.showShortToast(mTask.getTaskType() == 9 ? R.string.calling_duty_on : R.string.calling_duty_off);
            return;
        }
        mReason = null;
        mTask = item;
        if (item.getAttendanceRequires() != null) {
            // Times from attendance requirements are compared in seconds.
            long currentTime = UtilTools.getTimeInMillis() / 1000;
            if (item.getTaskType() == 9) {
                if (currentTime < item.getAttendanceRequires().getStartTime()) {
                    ToastUtils.showShortToast(R.string.duty_on_not_start);
                    mTask = null;
                    return;
                } else if (currentTime > item.getAttendanceRequires().getEndTime() + item.getAttendanceRequires().getLateArrivalThreshold() * 60) {
                    ToastUtils.showShortToast(R.string.duty_on_end);
                    mTask = null;
                    return;
                }
            } else {
                // Check-out only rejects after the end time; a check-out before the start time is
                // handled in startCallOnDuty by asking for a reason.
                if (currentTime > item.getAttendanceRequires().getEndTime()) {
                    ToastUtils.showShortToast(R.string.duty_off_end);
                    mTask = null;
                    return;
                }
            }
        }
        startCallOnDuty();
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.iv_settings) {
            // Toggles the menu card between shown and hidden.
            mCvMenu.setVisibility(!mCvMenu.isShown() ? View.VISIBLE : View.GONE);
        } else if (id == R.id.tv_training_detail) {
            OfflineTrainingDetailActivity.start(TrainingMixScheduleActivity.this, sTrainId, sApplyId);
        } else if (id == R.id.ll_call_on_duty_via_password || id == R.id.tv_cancel) {
            KeyboardUtil.hide(mLlCallOnDutyViaPassword);
            mLlCallOnDutyViaPassword.setVisibility(View.GONE);
            mTask = null;
        } else if (id == R.id.tv_confirm) {
            // The panel can be confirmed after its task was cleared elsewhere; nothing is sent
            // then.
            if (mTask == null) return;
            String pwd = mEtPassword.getText().toString();
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.showShortToast(R.string.input_code);
                return;
            }
            if (mTask.getAttendanceRequires() == null) {
                ToastUtils.showShortToast(R.string.fail_to_obtain_call_on_duty_info);
                return;
            }
            // The typed code is compared locally with the password in the task's attendance
            // requirements; on mismatch the panel stays open and mTask is kept for another try.
            if (!pwd.equals(mTask.getAttendanceRequires().getPassword())) {
                ToastUtils.showShortToast(R.string.call_on_duty_pwd_error);
                return;
            }
            KeyboardUtil.hide(mLlCallOnDutyViaPassword);
            mLlCallOnDutyViaPassword.setVisibility(View.GONE);
            postOnDuty();
        } else if (id == R.id.ll_reason || id == R.id.tv_reason_cancel) {
            KeyboardUtil.hide(mLlReason);
            mLlReason.setVisibility(View.GONE);
            mTask = null;
        } else if (id == R.id.tv_reason_confirm) {
            // Trimmed first, so a reason of only spaces counts as empty and the panel stays open.
            mReason = mEtReason.getText().toString().trim();
            if (TextUtils.isEmpty(mReason)) {
                ToastUtils.showShortToast(R.string.please_input_reason);
                return;
            }
            KeyboardUtil.hide(mLlReason);
            mLlReason.setVisibility(View.GONE);
            postOnDuty();
        } else if (id == R.id.tv_sync) {
            // The list is only refetched when the server reports a sync actually happened.
            RequestUtil.getInstance().syncProgress(this, sTrainId, new RequestUtil.RequestCallback<SyncProgressResult>() {
                @Override
                public void success(SyncProgressResult result) {
                    if (result.isSynced()) {
                        getData();
                        Toast.makeText(TrainingMixScheduleActivity.this, R.string.sync_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(TrainingMixScheduleActivity.this, R.string.no_need_to_sync, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void fail(int code, String msg) {
                    Toast.makeText(TrainingMixScheduleActivity.this, R.string.failed_to_sync, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void startCallOnDuty() {
        // Duty type 0 needs no check, 1 needs location, 3 needs location with a password fallback,
        // and 2 needs only the password.
        switch (mTask.getDutyType()) {
            case 0:
                long currentTime = UtilTools.getTimeInMillis() / 1000;
                // A check-out (type 10) not yet committed and made before the start time counts as
                // leaving early, so a reason is asked for first.
                if (mTask.getTaskType() == 10 && mTask.getCommitTime() <= 0
                        && mTask.getAttendanceRequires() != null
                        && currentTime < mTask.getAttendanceRequires().getStartTime()) {
                    mLlReason.setVisibility(View.VISIBLE);
                    mEtReason.setText("");
                } else {
                    postOnDuty();
                }
                break;
            case 1:
            case 3:
                // 定位权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // The result arrives in the lambda; request code 114 identifies this request.
                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            114, grantResults -> {
                                if (Utils.isGranted(grantResults)) {
                                    callOnDutyViaLocation();
                                } else {
                                    ToastUtils.showShortToast(R.string.location_permission_rejected);
                                    // With permission refused, type 3 still allows the password
                                    // route, while type 1 ends the attempt and shows a popup about
                                    // location.
                                    if (mTask.getDutyType() == 3) {
                                        callOnDutyViaPassword();
                                    } else {
                                        mTask = null;
                                        showPopupWindows(getString(R.string.location), getString(R.string.call_on_duty_or_call_off));
                                    }
                                }
                            });
                } else {
                    callOnDutyViaLocation();
                }
                break;
            case 2:
                callOnDutyViaPassword();
                break;
            default:
                break;
        }
    }

    private void callOnDutyViaLocation() {
        ToastUtils.showShortToast(R.string.locating);
        // The location arrives asynchronously, so mTask is read again inside the callback.
        LocationUtil.getInstance().getCurrentLocation((AMapLocation location) -> {
            if (mTask.getAttendanceRequires() == null) {
                ToastUtils.showShortToast(R.string.fail_to_obtain_call_on_duty_info);
                mTask = null;
                return;
            }
            // Inside the allowed area the same early check-out rule as duty type 0 applies before
            // posting.
            if (mTask.getAttendanceRequires().inRange(location.getLatitude(), location.getLongitude())) {
                long currentTime = UtilTools.getTimeInMillis() / 1000;
                if (mTask.getTaskType() == 10 && mTask.getCommitTime() <= 0
                        && currentTime < mTask.getAttendanceRequires().getStartTime()) {
                    mLlReason.setVisibility(View.VISIBLE);
                    mEtReason.setText("");
                } else {
                    postOnDuty();
                }
            } else {
                // Outside the area, type 3 falls back to the password panel; type 1 fails and
                // clears the task.
                if (mTask.getDutyType() == 3) {
                    callOnDutyViaPassword();
                } else {
                    ToastUtils.showShortToast(R.string.not_in_duty_range);
                    mTask = null;
                }
            }
        });
    }

    private void postOnDuty() {
        // Sends the task id, whether it is a check-in (type 9) and the reason, which stays null
        // unless the reason panel was confirmed.
        RequestUtil.getInstance().callOnDuty(this, mTask.getTaskId(), mTask.getTaskType() == 9, mReason, new RequestUtil.RequestCallback<Integer>() {
            @Override
            public void success(Integer result) {
                // mTask is still set here and is cleared only after choosing the toast text.
                ToastUtils.showShortToast(mTask.getTaskType() == 9 ? R.string.success_to_call_on_duty : R.string.success_to_call_off_duty);
                mTask = null;
                getData();
            }

            @Override
            public void fail(int code, String msg) {
                // A server message is shown when there is one; otherwise a generic failure text
                // for check-in or check-out.
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showShortToast(mTask.getTaskType() == 9 ? R.string.fail_to_call_on_duty : R.string.fail_to_call_off_duty);
                } else {
                    ToastUtils.showShortToast(msg);
                }
                mTask = null;
                // The list is reloaded even after a failure so it reflects the server's current
                // state.
                getData();
            }
        });
    }

    private void callOnDutyViaPassword() {
        // Clears any earlier entry each time the panel opens.
        mLlCallOnDutyViaPassword.setVisibility(View.VISIBLE);
        mEtPassword.setText("");
    }
}
