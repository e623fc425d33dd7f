/*
 * Shows one offline training and, when the user is not assigned to it, the state of their
 * registration, letting them register, give up a registration or open the training schedule. The
 * training and registration ids live in static fields: start writes them, and onCreate and
 * onResume read them back from the launching Intent. Each onResume calls loadTrain, which either
 * renders at once when the user is assigned or chains into loadApply. Every path of that chain
 * ends in showData, which fills the page from mTraining and mApply. Registering goes from apply,
 * optionally through an approval template lookup, to sendApply; a successful register or give-up
 * reloads through loadTrain.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.githang.statusbar.StatusBarCompat;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.ApplyDetailResult;
import com.zalmevik.hiclass.model.AuditResult;
import com.zalmevik.hiclass.model.OfflineTrainDetailDataModel;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.util.RegisterUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.view.ExpandableTextView;
import com.zalmevik.hiclass.view.PopupWindows;

/**
 * Handles its own clicks for the back icon, the schedule link, the action button and the progress
 * text, all dispatched by view id in onClick.
 */
public class OfflineTrainingDetailActivity extends BaseCompatActivity implements View.OnClickListener {
    /**
     * Static, so the ids outlive a single instance and are shared by every instance. start writes
     * them, and each instance overwrites them from its Intent extras in onCreate and onResume,
     * using the current static value as the fallback when an extra is missing.
     */
    private static long sTrainId;
    private static long sApplyId;
    /**
     * Only start sets this, and it is not put in the Intent, so an instance sees whatever the last
     * start call stored. When true, loadTrain shows the already-assigned toast.
     */
    private static boolean sShowToast = false;

    private NestedScrollView mNsvContent;
    private TextView mTvTrainingName;
    private TextView mTvTrainingTime;
    private TextView mTvTrainingType;
    private TextView mTvTrainingPrincipal;
    private TextView mTvTrainingLevel;
    private TextView mTvTrainingProjectScore;

    private LinearLayout mLlApply;
    private LinearLayout mLlInfo;
    private ImageView mIvInfo;
    private TextView mTvInfo;
    private TextView mTvDateTime;
    private TextView mTvRegisteredCount;
    private TextView mTvEnrollCount;
    private TextView mTvRequest;
    private TextView mTvAction;
    private TextView mTvProgress;
    private LinearLayout mLlNoAuth;

    private ExpandableTextView mExpandTextView;
    private TextView mTvTarget;
    private TextView mTvObject;
    private TextView mTvCredit;
    private TextView mTvPeriod;
    private TextView mTvCertificate;
    private View mVTitleBg;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private ImageView mIvMore;
    private TextView mTvOfflineTrainingPlan;
    private LinearLayout mLlPageEmpty;
    private TextView mTvPoints;

    /**
     * Set only by a successful getApplyDetail and never cleared here, so a later load can still
     * see a value from an earlier one. While it is null, showData hides the apply panel, and the
     * action and progress clicks return early.
     */
    private ApplyDetailResult.Apply mApply;
    private OfflineTrainDetailDataModel.Data mTraining;

    /**
     * Set true only by status 5 in showData, and reset in onResume and after a successful give-up.
     * The schedule link reads it so that a freshly registered user opens the real schedule instead
     * of the pre-registration one.
     */
    private boolean mApplySuccess = false;

    /**
     * Passes fromClassify as false, so no already-assigned toast is shown.
     */
    public static void start(Context context, long trainId, long applyId) {
        start(context, trainId, applyId, false);
    }

    /**
     * Writes the statics before launching, so they already hold these ids when the new instance
     * reads the extras back; fromClassify goes only into the static.
     */
    public static void start(Context context, long trainId, long applyId, boolean fromClassify) {
        sTrainId = trainId;
        sApplyId = applyId;
        sShowToast = fromClassify;
        Intent intent = new Intent(context, OfflineTrainingDetailActivity.class);
        intent.putExtra("trainId", trainId);
        intent.putExtra("applyId", applyId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the extras, falling back to the static values when an extra is absent.
        sTrainId = getIntent().getLongExtra("trainId", sTrainId);
        sApplyId = getIntent().getLongExtra("applyId", sApplyId);
        setContentView(R.layout.activity_offline_training_detail);
        mNsvContent = (NestedScrollView) findViewById(R.id.nsv_content);
        mTvTrainingName = (TextView) findViewById(R.id.tv_training_name);
        mTvTrainingTime = (TextView) findViewById(R.id.tv_training_time);
        mTvTrainingType = (TextView) findViewById(R.id.tv_top_left);
        mTvTrainingPrincipal = (TextView) findViewById(R.id.tv_training_principal);
        mTvTrainingLevel = (TextView) findViewById(R.id.tv_training_level);
        mTvTrainingProjectScore = (TextView) findViewById(R.id.tv_training_project_score);

        mLlApply = (LinearLayout) findViewById(R.id.ll_apply);
        mLlInfo = (LinearLayout) findViewById(R.id.ll_info);
        mIvInfo = (ImageView) findViewById(R.id.iv_info);
        mTvInfo = (TextView) findViewById(R.id.tv_info);
        mTvDateTime = (TextView) findViewById(R.id.tv_date_time);
        mTvRegisteredCount = (TextView) findViewById(R.id.tv_registered_count);
        mTvEnrollCount = (TextView) findViewById(R.id.tv_enroll_count);
        mTvRequest = (TextView) findViewById(R.id.tv_request);
        mTvAction = (TextView) findViewById(R.id.tv_action);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);
        mLlNoAuth = findViewById(R.id.ll_no_auth);

        mExpandTextView = (ExpandableTextView) findViewById(R.id.expand_text_view);
        mTvTarget = (TextView) findViewById(R.id.tv_target);
        mTvObject = (TextView) findViewById(R.id.tv_object);
        mTvCredit = (TextView) findViewById(R.id.tv_credit);
        mTvPeriod = (TextView) findViewById(R.id.tv_period);
        mTvCertificate = (TextView) findViewById(R.id.tv_certificate);

        mVTitleBg = findViewById(R.id.v_title_bg);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvMore = (ImageView) findViewById(R.id.iv_more);
        mTvOfflineTrainingPlan = findViewById(R.id.tv_offline_training_plan);
        mLlPageEmpty = findViewById(R.id.ll_page_empty);
        mTvPoints = findViewById(R.id.tv_train_points);
        mIvBack.setOnClickListener(this);
        mTvOfflineTrainingPlan.setOnClickListener(this);
        mTvAction.setOnClickListener(this);
        mTvProgress.setOnClickListener(this);

        // The scroll-change listener on View needs API 23; below that the title background is
        // drawn fully opaque from the start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Fade in the title background over the first 100px of scrolling
            mVTitleBg.setAlpha(0f);
            mNsvContent.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Alpha comes from the previous scroll offset capped at 100: an oldScrollY of
                    // 40 gives 0.4, and 250 is capped to 100, giving 1.0.
                    float y = oldScrollY;
                    if (y > 100f) {
                        y = 100f;
                    }
                    mVTitleBg.setAlpha(y / 100f);
                }
            });
        } else {
            mVTitleBg.setAlpha(1f);
        }
    }

    @Override
    public void setStatusBarColor() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimary), false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading here as well as in onCreate puts the statics back to this instance's own ids,
        // even if another instance changed them meanwhile.
        sTrainId = getIntent().getLongExtra("trainId", sTrainId);
        sApplyId = getIntent().getLongExtra("applyId", sApplyId);
        // Cleared before every reload; showData sets it again if the status still reports a
        // successful registration.
        mApplySuccess = false;
        // Runs on every return to the screen, so results from the approval, schedule or progress
        // screens opened from here are shown when the user comes back.
        loadTrain();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_offline_training_plan) {
            // Ignored until a training load has succeeded at least once.
            if (mTraining == null) {
                return;
            }
            // When the user is not assigned and has no successful registration, this opens the
            // pre-registration schedule. Otherwise trainType 2 opens TrainingScheduleActivity,
            // classic trainings open the mixed schedule and all others open BreakthroughActivity.
            if (!mTraining.isAssigned() && !mApplySuccess) {
                TrainingScheduleToApplyActivity.start(this, sTrainId);
            } else {
                if (mTraining.getTrainType() == 2) {
                    TrainingScheduleActivity.start(this, sTrainId, sApplyId);
                } else {
                    if (mTraining.isClassic()) {
                        TrainingMixScheduleActivity.start(this, sTrainId, sApplyId);
                    } else {
                        BreakthroughActivity.start(this, sTrainId, sApplyId);
                    }
                }
            }
        } else if (id == R.id.tv_action) {
            // Both the action button and the progress text need a loaded registration.
            if (mApply == null) {
                return;
            }
            // The button's purpose is read from its current label. Only status 3 in showData sets
            // apply_now; the other enabled label, from status 5, means giving up the registration.
            if (TextUtils.equals(mTvAction.getText().toString(), getString(R.string.apply_now))) {
                apply();
            } else {
                // The end time is compared in seconds: with the clock at 5,000,000 ms, that is
                // 5000 s, and an end of 4000, the deadline has passed and only a toast shows. An
                // end time of 0 or less skips this check.
                if (mApply.getAbandonEndTime() > 0 && UtilTools.getTimeInMillis() / 1000 > mApply.getAbandonEndTime()) {
                    ToastUtils.showShortToast(R.string.abandon_end);
                    return;
                }
                // Asks for confirmation anchored on the apply panel; only confirm sends the
                // give-up request, and cancel does nothing.
                PopupWindows.getInstance().showCommonContentTwoButton(mLlApply,
                        getString(R.string.abandon_msg), getString(R.string.cancel),
                        getString(R.string.abandon_to_check_in),
                        new PopupWindows.ConfirmCancelCallback() {
                            @Override
                            public void confirm() {
                                RequestUtil.getInstance().abolish(OfflineTrainingDetailActivity.this, sApplyId, sTrainId,
                                        mApply.getName(), new RequestUtil.RequestCallback<Integer>() {
                                            @Override
                                            public void success(Integer result) {
                                                ToastUtils.showShortToast(R.string.success_to_unapply);
                                                // After giving up, the schedule link must go back to
                                                // the pre-registration path, and loadTrain redraws
                                                // the new status.
                                                mApplySuccess = false;
                                                loadTrain();
                                            }

                                            @Override
                                            public void fail(int code, String msg) {
                                                // Prefers the server message and falls back to a
                                                // generic text when it is empty.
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
        } else if (id == R.id.tv_progress) {
            if (mApply == null) {
                return;
            }
            // Opens the audit progress for this registration's process instance.
            AuthorizeCommitActivity.showProgress(this, mApply.getAuditProcessInstanceId());
        }
    }

    /**
     * First step of the load chain. The training must arrive before the registration, because
     * assigned users skip the registration request; showData then draws the apply panel only if
     * mApply was stored by an earlier load.
     */
    private void loadTrain() {
        RequestUtil.getInstance().getOfflineTrainDetailData(this, sTrainId,
                new RequestUtil.RequestCallback<OfflineTrainDetailDataModel.Data>() {
                    @Override
                    public void success(OfflineTrainDetailDataModel.Data result) {
                        mTraining = result;
                        // Assigned users get the training rendered directly; everyone else goes on
                        // to loadApply so the registration panel can be filled first.
                        if (mTraining.isAssigned()) {
                            if (sShowToast) {
                                ToastUtils.showShortToast(R.string.already_assigned);
                            }
                            showData();
                        } else {
                            loadApply();
                        }
                    }

                    @Override
                    public void fail(int code, String msg) {
                        // On failure mTraining keeps its previous value, and if none was ever
                        // loaded, showData shows the empty page.
                        showData();
                    }
                });
    }

    private void loadApply() {
        // With no positive registration id there is nothing to look up, so the page renders from
        // the training alone.
        if (sApplyId <= 0) {
            showData();
            return;
        }
        RequestUtil.getInstance().getApplyDetail(this, sApplyId, new RequestUtil.RequestCallback<ApplyDetailResult.Apply>() {
            @Override
            public void success(ApplyDetailResult.Apply result) {
                mApply = result;
                showData();

            }

            @Override
            public void fail(int code, String msg) {
                // For code 500808 the apply panel is swapped for the no-auth panel. If mApply is
                // still null, showData returns before touching mLlNoAuth, so the swap stays; if an
                // mApply from an earlier load exists, showData hides mLlNoAuth again.
                if (code == 500808) {
                    mLlNoAuth.setVisibility(View.VISIBLE);
                    mLlApply.setVisibility(View.GONE);
                }
                showData();
            }
        });
    }


    private void showData() {
        // Without a training nothing else can be drawn, so only the empty-page view is shown.
        if (mTraining == null) {
            mLlPageEmpty.setVisibility(View.VISIBLE);
            return;
        }
        mLlPageEmpty.setVisibility(View.GONE);
        mTvTrainingType.setText(ExamUtil.getTrainTypePlusTitle(this, mTraining.getTrainType()));
        int trainConclusion = mTraining.getTrainConclusion();
        double teacherEvalScore = mTraining.getTrainResult();
        String comment = mTraining.getTrainComment();
        String goal = mTraining.getTrainGoal();
        String audience = mTraining.getTrainAudience();

        mTvTrainingName.setText(mTraining.getTrainName());
        mTvTrainingTime.setText(ExamUtil.getTrainingDetailDuration(this, mTraining.getStartTime(),
                mTraining.getEndTime(), false));
        mTvTrainingLevel.setText(ExamUtil.getTrainLevelPlusTitle(this, mTraining.getTrainLevel()));
        mTvTrainingPrincipal.setText(getString(R.string.principal_s, TextUtils.isEmpty(mTraining.getTrainManager()) ?
                getResources().getString(R.string.lecture_no_post) : mTraining.getTrainManager()));
        // The points line appears only for a positive value.
        if (mTraining.getPoints() > 0) {
            mTvPoints.setVisibility(View.VISIBLE);
            mTvPoints.setText(getResources().getString(R.string.tv_train_points, mTraining.getPoints()));
        } else {
            mTvPoints.setVisibility(View.GONE);
        }
        String score;
        // A conclusion of 0 shows the drop-up text whatever the result is. Otherwise a negative
        // result shows "--", and any other result is formatted: conclusion 1 with result -1 gives
        // "--", and conclusion 1 with result 88 gives the formatted 88.
        if (trainConclusion == 0) {
            score = getResources().getString(R.string.offclass_drop_up);
        } else if (teacherEvalScore < 0) {
            score = "--";
        } else {
            score = getResources().getString(R.string.s_score, ExamUtil.getScoreString(teacherEvalScore));
        }
        mTvTrainingProjectScore.setText(getString(R.string.project_score_s, score));

        mExpandTextView.setText(TextUtils.isEmpty(comment) ? getResources().getString(R.string.lecture_no_info) : comment);
        mTvTarget.setText(TextUtils.isEmpty(goal) ? getResources().getString(R.string.no_data_offline) : goal);
        mTvObject.setText(TextUtils.isEmpty(audience) ? getResources().getString(R.string.no_data_offline) : audience);
        mTvCredit.setText(getString(R.string.score_s, ExamUtil.getScoreString(mTraining.getRewardCredit())));
        mTvPeriod.setText(getString(R.string.score_time_d, mTraining.getRewardCreditHours()));
        // A separator from string_connect follows each certificate name, and the last character of
        // the joined text is then deleted. A null or empty list leaves the builder empty, so "--"
        // is shown.
        StringBuilder certSb = new StringBuilder();
        if (mTraining.getCertificateList() != null) {
            for (OfflineTrainDetailDataModel.Certificate certificate : mTraining.getCertificateList()) {
                certSb.append(certificate.getCertName()).append(getResources().getString(R.string.string_connect));
            }
        }
        if (certSb.length() > 0) {
            certSb.deleteCharAt(certSb.length() - 1);
        } else {
            certSb.append("--");
        }

        mTvCertificate.setText(getString(R.string.certificate_s, certSb.toString()));

        // Everything below depends on the registration. Without one, the apply panel is hidden and
        // the no-auth panel is left as it is.
        if (mApply == null) {
            mLlApply.setVisibility(View.GONE);
            return;
        }
        mLlNoAuth.setVisibility(View.GONE);
        mLlApply.setVisibility(View.VISIBLE);
        mTvDateTime.setText(getString(R.string.apply_time_s,
                ExamUtil.getDuration(this, mApply.getStartTime(), mApply.getEndTime())));
        mTvRegisteredCount.setText(getString(R.string.apply_count_s, mApply.getRegisterApplyNum() + ""));
        // An enrollment limit of 0 or less is shown as unlimited.
        mTvEnrollCount.setText(getString(R.string.enroll_count_s, mApply.getEnrollmentNumber() <= 0 ?
                getString(R.string.no_enroll_limit) : mApply.getEnrollmentNumber()));
        mTvRequest.setText(getString(R.string.apply_requirement_s, TextUtils.isEmpty(mApply.getLimit()) ? getString(R.string.nothing) :
                mApply.getLimit()));

        // Collapses the registration's status fields, its start time and the two counts into one
        // display code. Each case below sets the info line, the action button and the progress
        // text; a code with no case, or a case that skips a view, leaves that view as an earlier
        // render set it.
        int statusShow = RegisterUtil.getRegisterStatus(mApply.getStatus(), mApply.getRegisterStatus(),
                mApply.getUserRegisterStatus(), mApply.getStartTime(), mApply.getApplicationsNumber(),
                mApply.getRegisterApplyNum());
        switch (statusShow) {
            case 0:
                mLlInfo.setVisibility(View.GONE);
                mTvAction.setVisibility(View.VISIBLE);
                mTvAction.setEnabled(false);
                mTvAction.setText(R.string.apply_paused);
                mTvProgress.setVisibility(View.GONE);
                break;
            // Only this case hides the registered count.
            case 1:
                mTvRegisteredCount.setVisibility(View.GONE);
                mLlInfo.setVisibility(View.GONE);
                mTvAction.setVisibility(View.VISIBLE);
                mTvAction.setEnabled(false);
                mTvAction.setText(R.string.job_unstarted);
                mTvProgress.setVisibility(View.GONE);
                break;
            case 2:
                mLlInfo.setVisibility(View.GONE);
                mTvAction.setVisibility(View.GONE);
                mTvProgress.setVisibility(View.VISIBLE);
                mTvProgress.setText(R.string.seats_remain_none_to_apply);
                mTvProgress.setTextColor(getResources().getColor(R.color.color_FF4B4B));
                break;
            // Only the progress text shows here, and its click opens the audit progress through
            // onClick.
            case 4:
                mLlInfo.setVisibility(View.GONE);
                mTvAction.setVisibility(View.GONE);
                mTvProgress.setVisibility(View.VISIBLE);
                mTvProgress.setText(R.string.applied_view_progress);
                mTvProgress.setTextColor(getResources().getColor(R.color.color_00BED7));
                break;
            case 3:
                mLlInfo.setVisibility(View.GONE);
                mTvAction.setVisibility(View.VISIBLE);
                mTvAction.setEnabled(true);
                mTvAction.setText(R.string.apply_now);
                mTvProgress.setVisibility(View.GONE);
                break;
            case 6:
                mLlInfo.setVisibility(View.VISIBLE);
                mIvInfo.setVisibility(View.GONE);
                mTvInfo.setText(R.string.waiting_for_admin_to_add);
                mTvInfo.setTextColor(getResources().getColor(R.color.color_FF8500));
                mTvAction.setVisibility(View.VISIBLE);
                mTvAction.setEnabled(false);
                mTvAction.setText(R.string.waiting);
                mTvProgress.setVisibility(View.GONE);
                break;
            // The only case that marks the registration as successful for the schedule link. The
            // date line switches to the submit time, and giving up is offered only when canAbandon
            // allows it; the deadline text reads limit_time when the abandon end time is 0 or
            // less.
            case 5:
                mApplySuccess = true;
                mTvDateTime.setText(getResources().getString(R.string.apply_submit_time_s,
                        TimeUtil.getYearMonthDateHourMinute(mApply.getCreatedTime())));
                mTvRequest.setVisibility(View.GONE);
                mLlInfo.setVisibility(View.VISIBLE);
                mIvInfo.setVisibility(View.VISIBLE);
                mTvInfo.setText(R.string.success_to_apply);
                mTvInfo.setTextColor(getResources().getColor(R.color.color_14BE6E));
                if (mApply.canAbandon()) {
                    mTvAction.setVisibility(View.VISIBLE);
                    mTvAction.setEnabled(true);
                    mTvAction.setText(R.string.abandon_to_check_in);
                    mTvProgress.setVisibility(View.VISIBLE);
                    mTvProgress.setText(getString(R.string.deadline_s,
                            mApply.getAbandonEndTime() <= 0 ? getString(R.string.limit_time) :
                                    TimeUtil.getMonthDateHourMinute(mApply.getAbandonEndTime())));
                    mTvProgress.setTextColor(getResources().getColor(R.color.color_666666));
                } else {
                    mTvAction.setVisibility(View.GONE);
                    mTvProgress.setVisibility(View.GONE);
                }
                break;
            case 9:
                mLlInfo.setVisibility(View.GONE);
                mTvAction.setVisibility(View.GONE);
                mTvProgress.setVisibility(View.VISIBLE);
                String reason = mApply.getCurApproverName();
                // An approval status of -1 names the current approver, blank if missing, and adds
                // the expel reason on a second line when one exists. Any other approval status
                // shows the expired text.
                if (mApply.getApprovalStatus() == -1) {
                    if (TextUtils.isEmpty(reason)) {
                        reason = "";
                    }
                    reason = getResources().getString(R.string.disapproved_by_s, reason);
                    if (!TextUtils.isEmpty(mApply.getExpelReason())) {
                        reason = reason + "\n" + getResources().getString(R.string.reason_s, mApply.getExpelReason());
                    }
                } else {
                    reason = getResources().getString(R.string.disapproved_by_expired);
                }
                mTvProgress.setText(reason);
                mTvProgress.setTextColor(getResources().getColor(R.color.color_FF4B4B));
                break;
            case 7:
                mLlInfo.setVisibility(View.VISIBLE);
                mIvInfo.setVisibility(View.GONE);
                mTvInfo.setText(R.string.abandon_check_in);
                mTvInfo.setTextColor(getResources().getColor(R.color.color_FF8500));
                mTvDateTime.setText(getString(R.string.abandon_time_s,
                        TimeUtil.getYearMonthDateHourMinute(mApply.getGiveUpTime())));
                mTvAction.setVisibility(View.GONE);
                mTvProgress.setVisibility(View.GONE);
                break;
            // The info line appears only when an expel reason exists; the action button and
            // progress text keep their earlier state.
            case 8:
                String expelReason = mApply.getExpelReason();
                if (TextUtils.isEmpty(expelReason)) {
                    mLlInfo.setVisibility(View.GONE);
                } else {
                    mLlInfo.setVisibility(View.VISIBLE);
                    mIvInfo.setVisibility(View.GONE);
                    mTvInfo.setText(expelReason);
                    mTvInfo.setTextColor(getResources().getColor(R.color.color_FF4B4B));
                }
                mTvInfo.setTextColor(getResources().getColor(R.color.color_FF4B4B));
                break;
            case 10:
                mLlInfo.setVisibility(View.VISIBLE);
                mIvInfo.setVisibility(View.GONE);
                mTvInfo.setText(R.string.apply_terminated_by_admin);
                mTvInfo.setTextColor(getResources().getColor(R.color.color_FF8500));
                mTvAction.setEnabled(false);
                mTvAction.setText(R.string.terminated);
                break;
            case 11:
                mTvAction.setEnabled(false);
                mLlInfo.setVisibility(View.GONE);
                mTvAction.setText(R.string.outdated);
                break;
        }
        // Runs after the switch, so it overrides any status: an unmet requirement shows the
        // no-pass reason in red and hides the action button.
        if (!mApply.isMatchRequest()) {
            mLlInfo.setVisibility(View.VISIBLE);
            mIvInfo.setVisibility(View.GONE);
            mTvInfo.setText(mApply.getNoPassReason());
            mTvInfo.setTextColor(getResources().getColor(R.color.color_FF4B4B));
            mTvAction.setVisibility(View.GONE);
        }
    }

    private void apply() {
        // Registrations that need approval first fetch the audit template. When that template is
        // open, the user goes to AuthorizeCommitActivity to submit it; otherwise the registration
        // is sent directly, as if no approval were needed.
        if (mApply.needApproval()) {
            RequestUtil.getInstance().getAuditTemplate(this, mApply.getAcceptAuditProcessId(),
                    new RequestUtil.RequestCallback<AuditResult.Data>() {
                        @Override
                        public void success(AuditResult.Data result) {
                            if (result.isOpen()) {
                                AuthorizeCommitActivity.startApply(OfflineTrainingDetailActivity.this,
                                        sApplyId, mApply.getName(), sTrainId, result);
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


    private void sendApply() {
        // Both timers start before the request. Each callback records the network end before
        // calling report, so the submit event is reported exactly once per request, whether it
        // succeeds or fails.
        PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_EVENT_SUBMIT);
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_EVENT_SUBMIT);
        RequestUtil.getInstance().apply(this, sApplyId, sTrainId, mApply.getName(), 0L, null, new RequestUtil.RequestCallback<Integer>() {
            @Override
            public void success(Integer result) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_EVENT_SUBMIT);
                ToastUtils.showShortToast(R.string.succeed_to_register);
                PagePerformanceReporter.getInstance().report(OfflineTrainingDetailActivity.this, PageFunctionType.FUNC_EVENT_SUBMIT);
                // Reloads so that showData picks up the new registration status, which can set
                // mApplySuccess again.
                loadTrain();
            }

            @Override
            public void fail(int code, String msg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_EVENT_SUBMIT);
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showShortToast(R.string.fail_to_apply);
                } else {
                    ToastUtils.showShortToast(msg);
                }
                PagePerformanceReporter.getInstance().report(OfflineTrainingDetailActivity.this, PageFunctionType.FUNC_EVENT_SUBMIT);
            }
        });
    }
}
