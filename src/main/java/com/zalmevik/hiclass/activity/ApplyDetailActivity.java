/*
 * Shows one registration item fetched by id, lets the user apply to it or abandon an accepted
 * registration, and opens the approval progress screen. Each resume reads the id and requests the
 * detail. Success stores the result in mData and redraws through showData(), while error code
 * 500808 shows the no-permission layer instead. Taps go through onClick(): apply() may fetch an
 * audit template before handing off to the approval form or to sendApply(), and abandon asks for
 * confirmation before the abolish request. Successful apply and abandon requests both call
 * loadData() again, so the screen redraws from a fresh detail rather than patching views by hand.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.ApplyDetailResult;
import com.zalmevik.hiclass.model.AuditResult;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.util.RegisterUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.view.CommonTitleWhiteView;
import com.zalmevik.hiclass.view.PopupWindows;

/**
 * Apply detail
 */
public class ApplyDetailActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Shared by every instance of this screen, set by start() and again on each resume from the
     * screen's own Intent. Every request here reads it at call time.
     */
    private static long sId;

    private CommonTitleWhiteView mCtContent;
    private TextView mTvName;
    private TextView mTvPrincipal;
    private TextView mTvDesc;
    private LinearLayout mLlInfo;
    private ImageView mIvInfo;
    private TextView mTvInfo;
    private TextView mTvDateTime;
    private TextView mTvRegisteredCount;
    private TextView mTvEnrollCount;
    private TextView mTvRequest;
    private TextView mTvRequestNotMatch;
    private LinearLayout mLlAction;
    /**
     * The same view acts as both the apply and the abandon button; onClick() tells the two apart
     * by the text showData() last put on it.
     */
    private TextView mTvAction;
    private TextView mTvProgress;
    private RelativeLayout mRlNoAuth;

    /**
     * Last detail received, null until the first successful load; onClick() and showData() return
     * early while it is null. A failed reload leaves the previous value in place, and showData()
     * redraws from it.
     */
    private ApplyDetailResult.Apply mData;

    /**
     * The id goes into the static field and into the Intent, so each screen keeps its own id
     * across a restore.
     */
    public static void start(Context context, long id) {
        sId = id;
        Intent intent = new Intent(context, ApplyDetailActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_detail);

        mCtContent = findViewById(R.id.ct_content);
        mTvName = findViewById(R.id.tv_name);
        mTvPrincipal = findViewById(R.id.tv_principal);
        mTvDesc = findViewById(R.id.tv_desc);
        mLlInfo = findViewById(R.id.ll_info);
        mIvInfo = findViewById(R.id.iv_info);
        mTvInfo = findViewById(R.id.tv_info);
        mTvDateTime = findViewById(R.id.tv_date_time);
        mTvRegisteredCount = findViewById(R.id.tv_registered_count);
        mTvEnrollCount = findViewById(R.id.tv_enroll_count);
        mTvRequest = findViewById(R.id.tv_request);
        mTvRequestNotMatch = findViewById(R.id.tv_request_not_match);
        mLlAction = findViewById(R.id.ll_action);
        mTvAction = findViewById(R.id.tv_action);
        mTvProgress = findViewById(R.id.tv_progress);
        mRlNoAuth = findViewById(R.id.rl_no_auth);

        mCtContent.setTitle(R.string.apply_detail);
        // Only the action and progress views get click handlers; the activity is the listener and
        // dispatches on view id in onClick().
        mTvAction.setOnClickListener(this);
        mTvProgress.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reading the extra with sId as the default keeps the current value when the Intent
        // carries no id, and an Intent built by start() puts its own id back even if another
        // instance changed the shared field.
        sId = getIntent().getLongExtra("id", sId);
        // Loading here rather than in onCreate() refreshes the detail each time the screen comes
        // back to the front, for example after the approval form started from apply() closes.
        loadData();
    }

    private void loadData() {
        RequestUtil.getInstance().getApplyDetail(this, sId, new RequestUtil.RequestCallback<ApplyDetailResult.Apply>() {
            @Override
            public void success(ApplyDetailResult.Apply result) {
                // Hides the no-permission layer in case an earlier failed load showed it.
                mRlNoAuth.setVisibility(View.GONE);
                mData = result;
                showData();
            }

            @Override
            public void fail(int code, String msg) {
                // 500808 is the only code that shows the no-permission layer; any other failure
                // redraws from whatever mData already holds, which does nothing if no load has
                // succeeded yet.
                if (code == 500808) {
                    // user does not have permission cannot view content
                    mRlNoAuth.setVisibility(View.VISIBLE);
                } else {
                    showData();
                }
            }
        });
    }

    /**
     * Each call fills the text fields, then sets the visibility and button state for one
     * registration status. The registered-count and time rows are shown first; every case sets
     * only the views it names, and the other views keep what an earlier call left them with.
     */
    private void showData() {
        // Returns before touching any view when no detail has loaded, such as when the first load
        // fails with a code other than 500808.
        if (mData == null) {
            return;
        }
        mTvName.setText(mData.getName());
        mTvPrincipal.setText(getString(R.string.principal_s, mData.getPersonInCharge()));
        mTvDesc.setText(TextUtils.isEmpty(mData.getDescription())
                ? getString(R.string.no_descriptions_for_now)
                : mData.getDescription());
        mTvDateTime.setText(getString(R.string.apply_time_s, ExamUtil.getDuration(this, mData.getStartTime(), mData.getEndTime())));
        mTvRegisteredCount.setText(getString(R.string.applied_count_s, "" + mData.getRegisterApplyNum()));
        // Both rows are made visible again on every call because cases 1 and 6 hide them, and
        // views keep that state across redraws.
        mTvRegisteredCount.setVisibility(View.VISIBLE);
        mTvDateTime.setVisibility(View.VISIBLE);
        // An enrollment number of zero or below shows the no-limit text; otherwise the number
        // itself fills the format argument, e.g. 30 is shown as 30.
        mTvEnrollCount.setText(getString(R.string.enroll_count_s, mData.getEnrollmentNumber() <= 0 ? getString(R.string.no_enroll_limit)
                : mData.getEnrollmentNumber()));
        mTvRequest.setText(getString(R.string.apply_requirement_s, TextUtils.isEmpty(mData.getLimit())
                ? getString(R.string.nothing) : mData.getLimit()));

        // The status code comes from six fields of the detail. Each case below sets the info row,
        // the action row, and the button text and enabled state for that code, while an unknown
        // code leaves every view as it was.
        switch (RegisterUtil.getRegisterStatus(mData.getStatus(),
                mData.getRegisterStatus(),
                mData.getUserRegisterStatus(),
                mData.getStartTime(),
                mData.getApplicationsNumber(),
                mData.getRegisterApplyNum())) {
            case 0:
                mLlInfo.setVisibility(View.GONE);
                mLlAction.setVisibility(View.VISIBLE);
                mTvProgress.setVisibility(View.GONE);
                mTvAction.setEnabled(false);
                mTvAction.setText(R.string.apply_paused);
                break;
            case 1:
                // Besides disabling the button, this case also hides the registered-count row that
                // was just shown.
                mTvRegisteredCount.setVisibility(View.GONE);
                mLlInfo.setVisibility(View.GONE);
                mLlAction.setVisibility(View.VISIBLE);
                mTvProgress.setVisibility(View.GONE);
                mTvAction.setEnabled(false);
                mTvAction.setText(R.string.job_unstarted);
                break;
            case 2:// full
                mLlInfo.setVisibility(View.GONE);
                mLlAction.setVisibility(View.VISIBLE);
                mTvProgress.setVisibility(View.GONE);
                mTvAction.setEnabled(false);
                mTvAction.setText(R.string.seats_remain_none);
                break;
            case 3:// Unenrolled
                mLlInfo.setVisibility(View.GONE);
                mLlAction.setVisibility(View.VISIBLE);
                mTvProgress.setVisibility(View.GONE);
                mTvDateTime.setText(getString(R.string.apply_time_s, ExamUtil.getDuration(this, mData.getStartTime(), mData.getEndTime())));
                mLlAction.setVisibility(View.VISIBLE);
                // This is the only case that enables the button with the apply_now text, and that
                // text is what onClick() matches to call apply() rather than abandon.
                mTvAction.setEnabled(true);
                mTvAction.setText(R.string.apply_now);
                break;
            case 4: // Already enrolled-pending approval
                mLlInfo.setVisibility(View.GONE);
                mLlAction.setVisibility(View.VISIBLE);
                mTvAction.setEnabled(false);
                mTvAction.setText(R.string.approving);
                // Case 4 is the only case that shows the progress button, which opens the approval
                // progress screen.
                mTvProgress.setVisibility(View.VISIBLE);
                break;
            case 5: // already enrolled - approval
                // Once accepted, the time row shows the submission time instead of the application
                // period.
                mTvDateTime.setText(getResources().getString(R.string.apply_submit_time_s,
                        TimeUtil.getYearMonthDateHourMinute(mData.getCreatedTime())));
                mTvRequest.setVisibility(View.GONE);
                mLlInfo.setVisibility(View.VISIBLE);
                mIvInfo.setVisibility(View.VISIBLE);
                mTvInfo.setText(R.string.success_to_apply);
                mTvInfo.setTextColor(getResources().getColor(R.color.color_14BE6E));
                if (mData.canAbandon()) {
                    mLlAction.setVisibility(View.VISIBLE);
                    // Enabled when there is no abandon deadline (zero or below) or when the
                    // current time in seconds is still before it; e.g. with a deadline of 1000,
                    // now 999 keeps the button enabled and now 1000 disables it.
                    mTvAction.setEnabled(mData.getAbandonEndTime() <= 0
                            || UtilTools.getTimeInMillis() / 1000 < mData.getAbandonEndTime());
                    // The deadline suffix is added only when a deadline exists; otherwise an empty
                    // string fills the format argument.
                    mTvAction.setText(getString(R.string.apply_abandon_s, mData.getAbandonEndTime() > 0 ?
                            getString(R.string.end_s, TimeUtil.getMonthDateHourMinute(mData.getAbandonEndTime())) : ""));
                    mTvProgress.setVisibility(View.GONE);
                } else {
                    mLlAction.setVisibility(View.GONE);
                }
                break;
            case 6:
                // Hides the time row and shows the requirement row, so they differ from the cases
                // around it.
                mTvDateTime.setVisibility(View.GONE);
                mTvRequest.setVisibility(View.VISIBLE);
                mLlInfo.setVisibility(View.VISIBLE);
                mIvInfo.setVisibility(View.GONE);
                mTvInfo.setText(R.string.waiting_for_admin_to_add);
                mTvInfo.setTextColor(getResources().getColor(R.color.color_FF8500));
                mLlAction.setVisibility(View.VISIBLE);
                mTvAction.setEnabled(false);
                mTvAction.setText(R.string.waiting);
                mTvProgress.setVisibility(View.GONE);
                break;
            case 7: // already enrolled-give up participation
                mTvRequest.setVisibility(View.GONE);
                mLlInfo.setVisibility(View.VISIBLE);
                mIvInfo.setVisibility(View.GONE);
                mTvInfo.setText(R.string.abandon_check_in);
                mTvInfo.setTextColor(getResources().getColor(R.color.color_FF8500));
                // The time row shows when the user gave up, formatted with year, month, date, hour
                // and minute.
                mTvDateTime.setText(getString(R.string.abandon_time_s, TimeUtil.getYearMonthDateHourMinute(mData.getGiveUpTime())));
                mLlAction.setVisibility(View.GONE);
                break;
            case 8: // Have enrolled-remove from enrollment
                // The info row appears only for a non-empty expel reason, shown in red.
                String expelReason = mData.getExpelReason();
                if (TextUtils.isEmpty(expelReason)) {
                    mLlInfo.setVisibility(View.GONE);
                } else {
                    mLlInfo.setVisibility(View.VISIBLE);
                    mIvInfo.setVisibility(View.GONE);
                    mTvInfo.setText(expelReason);
                    mTvInfo.setTextColor(getResources().getColor(R.color.color_FF4B4B));
                }
                mLlAction.setVisibility(View.GONE);
                break;
            case 9: // already enrolled-disapproved
                mLlInfo.setVisibility(View.VISIBLE);
                mIvInfo.setVisibility(View.GONE);
                String auditor = mData.getCurApproverName();
                String str;
                // An approval status of -1 names the approver, with empty text if none is set; any
                // other value uses the expired wording. A non-empty reason is added on a new line
                // in both variants.
                if (mData.getApprovalStatus() == -1) {
                    str = getResources().getString(R.string.disapproved_by_s, TextUtils.isEmpty(auditor) ? "" : auditor);
                } else {
                    str = getResources().getString(R.string.disapproved_by_expired);
                }
                if (!TextUtils.isEmpty(mData.getExpelReason())) {
                    str = str + "\n" + getResources().getString(R.string.reason_s, mData.getExpelReason());
                }
                mTvInfo.setText(str);
                mTvInfo.setTextColor(getResources().getColor(R.color.color_FF4B4B));
                mTvAction.setEnabled(false);
                mTvAction.setText(R.string.fail_to_apply);
                mTvProgress.setVisibility(View.GONE);
                break;
            case 10: // Already enrolled-end
                mLlAction.setVisibility(View.VISIBLE);
                mTvAction.setEnabled(false);
                mLlInfo.setVisibility(View.VISIBLE);
                mIvInfo.setVisibility(View.GONE);
                mTvInfo.setText(R.string.apply_terminated_by_admin);
                mTvInfo.setTextColor(getResources().getColor(R.color.color_FF8500));
                mTvAction.setText(R.string.terminated);
                mTvProgress.setVisibility(View.GONE);
                break;
            case 11: //Unenrolled - expired
                mLlInfo.setVisibility(View.GONE);
                mLlAction.setVisibility(View.VISIBLE);
                mTvAction.setEnabled(false);
                mTvAction.setText(R.string.outdated);
                mTvProgress.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Runs after the switch, so a request mismatch hides the action row whatever the status
        // case chose, and shows the server's reason text instead.
        if (mData.isMatchRequest()) {
            mTvRequestNotMatch.setVisibility(View.GONE);
        } else {
            mTvRequestNotMatch.setVisibility(View.VISIBLE);
            mTvRequestNotMatch.setText(mData.getNoPassReason());
            mLlAction.setVisibility(View.GONE);
        }
        // Report key FUNC_EVENT_SUBMIT is the same key that sendApply() starts timing. A successful
        // apply reloads and ends up here, which closes the measurement.
        PagePerformanceReporter.getInstance().report(this, PageFunctionType.FUNC_EVENT_SUBMIT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_action:
                if (mData == null) {
                    return;
                }
                // The button's current text picks the action: only the apply_now text from status
                // case 3 leads to apply(), and any other text is taken as a request to abandon.
                if (TextUtils.equals(mTvAction.getText().toString(), getString(R.string.apply_now))) {
                    // Sign up
                    apply();
                } else {
                    // Give up
                    if (mData.getAbandonEndTime() > 0 && UtilTools.getTimeInMillis() / 1000 > mData.getAbandonEndTime()) {
                        ToastUtils.showShortToast(R.string.abandon_end);
                        return;
                    }
                    // The request goes out only from confirm(), and cancel() does nothing. The
                    // popup is anchored to the title view.
                    PopupWindows.getInstance().showCommonContentTwoButton(mCtContent, getString(R.string.abandon_msg), getString(R.string.cancel),
                            getString(R.string.abandon_to_check_in), new PopupWindows.ConfirmCancelCallback() {
                                @Override
                                public void confirm() {
                                    // Uses the sId read at confirm time, and on success reloads so
                                    // showData() draws the new status.
                                    RequestUtil.getInstance().abolish(ApplyDetailActivity.this, sId, 0,
                                            mData.getName(), new RequestUtil.RequestCallback<Integer>() {
                                                @Override
                                                public void success(Integer result) {
                                                    ToastUtils.showShortToast(R.string.success_to_unapply);
                                                    loadData();
                                                }

                                                @Override
                                                public void fail(int code, String msg) {
                                                    // Shows the server message when there is one, and
                                                    // the generic failure text otherwise.
                                                    if (TextUtils.isEmpty(msg)) {
                                                        ToastUtils.showShortToast(R.string.fail_to_unapply);
                                                    } else {
                                                        ToastUtils.showShortToast(msg);
                                                    }
                                                }
                                            });
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                }
                break;
            case R.id.tv_progress:
                if (mData == null) {
                    return;
                }
                // Opens the progress screen for this registration's audit process instance.
                AuthorizeCommitActivity.showProgress(this, mData.getAuditProcessInstanceId());
                break;
        }
    }

    private void apply() {
        // An approval-based registration first fetches its audit template. An open template goes
        // to the approval form; a closed one submits directly. If the template request fails,
        // a failure message is shown.
        if (mData.needApproval()) {
            // The template is looked up by the detail's accept audit process id; the approval form
            // receives the id, the name and the fetched template.
            RequestUtil.getInstance().getAuditTemplate(this, mData.getAcceptAuditProcessId(), new RequestUtil.RequestCallback<AuditResult.Data>() {
                @Override
                public void success(AuditResult.Data result) {
                    if (result.isOpen()) {
                        AuthorizeCommitActivity.startApply(ApplyDetailActivity.this, sId, mData.getName(), 0, result);
                    } else {
                        sendApply();
                    }
                }

                @Override
                public void fail(int code, String msg) {
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showShortToast(R.string.fail_to_apply);
                    } else {
                        ToastUtils.showShortToast(msg);
                    }
                }
            });
        } else {
            sendApply();
        }
    }

    /**
     * Timing for report key FUNC_EVENT_SUBMIT starts before the request. Both outcomes stop the
     * network timer. Failure reports here, while success reports through loadData() and showData().
     */
    private void sendApply() {
        PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_EVENT_SUBMIT);
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_EVENT_SUBMIT);
        RequestUtil.getInstance().apply(this, sId, 0, mData.getName(), 0, null,
                new RequestUtil.RequestCallback<Integer>() {
                    @Override
                    public void success(Integer result) {
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_EVENT_SUBMIT);
                        ToastUtils.showShortToast(R.string.succeed_to_register);
                        loadData();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_EVENT_SUBMIT);
                        if (TextUtils.isEmpty(msg)) {
                            ToastUtils.showShortToast(R.string.fail_to_apply);
                        } else {
                            ToastUtils.showShortToast(msg);
                        }
                        // A failure closes the submit measurement here because no reload follows
                        // that would reach showData().
                        PagePerformanceReporter.getInstance().report(ApplyDetailActivity.this, PageFunctionType.FUNC_EVENT_SUBMIT);
                    }
                });
    }
}
