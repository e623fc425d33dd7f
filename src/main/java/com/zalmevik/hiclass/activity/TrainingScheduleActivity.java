/*
 * Shows one training's schedule as tabbed task lists and lets the user check in or out of duty
 * tasks from them. start() records the ids in static fields and intent extras. Each onResume calls
 * getData, which fetches the tasks, clears and refills nine lists (with date separators from
 * addDateItem) and has showData rebuild the tabs. A task click in any page reaches mListener,
 * which checks the time window and holds the task in mTask. startCallOnDuty then sends the call
 * directly or after a location check, password or reason, the last two through panels handled in
 * onClick. postOnDuty sends the request, releases mTask and reloads.
 */
package com.zalmevik.hiclass.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.TrainingScheduleAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.fragment.TrainingScheduleListFragment;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter;
import com.zalmevik.hiclass.logreport.PagePerformanceReporter.PageFunctionType;
import com.zalmevik.hiclass.model.ScheduleResult;
import com.zalmevik.hiclass.util.KeyboardUtil;
import com.zalmevik.hiclass.util.LocationUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.util.Utils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TrainingScheduleActivity extends BaseCompatActivity implements View.OnClickListener {
    /**
     * Static so the values carry from start() into the new instance and later instances; onCreate
     * and onResume replace them with the intent extras when those are present.
     */
    private static long sTrainId = 0;
    /**
     * Holds the schedule index given to start(); the overload taking trainId and applyId passes 0.
     */
    private static int sIndex = 0;
    private static long sApplyId = 0;

    private LinearLayout mLlTitle;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private ImageView mIvSettings;
    private SlidingTabLayout mStlContent;
    private ViewPager mVpContent;

    private CardView mCvMenu;
    private TextView mTvCallOffDuty;
    private TextView mTvTrainingDetail;

    private LinearLayout mLlCallOnDutyViaPassword;
    private EditText mEtPassword;
    private TextView mTvCancel;
    private TextView mTvConfirm;

    private LinearLayout mLlReason;
    private EditText mEtReason;
    private TextView mTvReasonCancel;
    private TextView mTvReasonConfirm;

    private TrainingScheduleListFragment mFragmentAll;
    private TrainingScheduleListFragment mFragmentCourse;
    private TrainingScheduleListFragment mFragmentDuty;
    private TrainingScheduleListFragment mFragmentExam;
    private TrainingScheduleListFragment mFragmentHomework;
    private TrainingScheduleListFragment mFragmentQuiz;
    private TrainingScheduleListFragment mFragmentComment;
    private TrainingScheduleListFragment mFragmentScore;
    private TrainingScheduleListFragment mFragmentSceneTrain;

    /**
     * getData fills each list in place and never replaces it, so the object given to its page in
     * onCreate stays the one being refilled. Entries are real tasks mixed with date separator
     * tasks from addDateItem.
     */
    private ArrayList<ScheduleResult.Task> mListAll = new ArrayList<>();
    private ArrayList<ScheduleResult.Task> mListCourse = new ArrayList<>();
    private ArrayList<ScheduleResult.Task> mListDuty = new ArrayList<>();
    private ArrayList<ScheduleResult.Task> mListExam = new ArrayList<>();
    private ArrayList<ScheduleResult.Task> mListHomework = new ArrayList<>();
    private ArrayList<ScheduleResult.Task> mListQuiz = new ArrayList<>();
    private ArrayList<ScheduleResult.Task> mListComment = new ArrayList<>();
    private ArrayList<ScheduleResult.Task> mListScore = new ArrayList<>();
    private ArrayList<ScheduleResult.Task> mListSceneTrain = new ArrayList<>();

    /**
     * Reason sent with postOnDuty; mListener resets it to null for each new attempt, and only the
     * reason panel's confirm sets it.
     */
    private String mReason = null;

    /**
     * Pages and their titles are kept index-aligned; showData clears and rebuilds both together.
     */
    private List<TrainingScheduleListFragment> mFragments = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();

    /**
     * Task of the duty attempt in progress; while it is non-null, further task clicks are refused
     * with a toast. The rejection, cancel, out-of-range and request-callback paths set it back to
     * null.
     */
    private ScheduleResult.Task mTask = null;

    /**
     * 打开培训日程页面
     */
    public static void start(Context context, long trainId, long applyId) {
        // Opens with schedule index 0.
        start(context, trainId, 0, applyId);
    }

    /**
     * 打开培训日程页面
     */
    public static void start(Context context, long trainId, int scheduleIndex) {
        // Opens with applyId 0.
        start(context, trainId, scheduleIndex, 0);
    }

    /**
     * 打开培训日程页面
     */
    public static void start(Context context, long trainId, int scheduleIndex, long applyId) {
        sTrainId = trainId;
        sIndex = scheduleIndex;
        sApplyId = applyId;
        // The ids also go into extras, which onCreate and onResume read first.
        context.startActivity(new Intent(context, TrainingScheduleActivity.class)
                .putExtra("trainId", trainId).putExtra("applyId", applyId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The pages the system restored have lost their lists and listener; they are removed
            // so the pager takes this screen's own pages below.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof TrainingScheduleListFragment) {
                    transaction.remove(fragment);
                }
            }
            // commitNow applies the removal synchronously, so those pages are gone before
            // setAdapter below attaches new ones.
            transaction.commitNow();
        }
        // Extras take priority; the static value is only the default when an extra is missing.
        sTrainId = getIntent().getLongExtra("trainId", sTrainId);
        sApplyId = getIntent().getLongExtra("applyId", sApplyId);
        PagePerformanceReporter.getInstance().setStartTime(PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
        setContentView(R.layout.activity_training_schedule);
        mLlTitle = findViewById(R.id.ll_title);
        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mIvSettings = findViewById(R.id.iv_settings);
        mStlContent = findViewById(R.id.stl_content);
        mVpContent = findViewById(R.id.vp_content);
        mCvMenu = findViewById(R.id.cv_menu);
        mTvCallOffDuty = findViewById(R.id.tv_call_off_duty);
        mTvTrainingDetail = findViewById(R.id.tv_training_detail);
        mLlCallOnDutyViaPassword = findViewById(R.id.ll_call_on_duty_via_password);
        mEtPassword = findViewById(R.id.et_password);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvConfirm = findViewById(R.id.tv_confirm);
        mLlReason = findViewById(R.id.ll_reason);
        mEtReason = findViewById(R.id.et_reason);
        mTvReasonCancel = findViewById(R.id.tv_reason_cancel);
        mTvReasonConfirm = findViewById(R.id.tv_reason_confirm);

        // 输入框多行显示
        mEtReason.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mEtReason.setSingleLine(false);
        mEtReason.setHorizontallyScrolling(false);

        mIvBack.setOnClickListener(this);
        mIvSettings.setOnClickListener(this);
        mTvCallOffDuty.setOnClickListener(this);
        mTvTrainingDetail.setOnClickListener(this);
        mLlCallOnDutyViaPassword.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
        mLlReason.setOnClickListener(this);
        mTvReasonCancel.setOnClickListener(this);
        mTvReasonConfirm.setOnClickListener(this);

        // Each page gets the train id, a type code, its own list and the shared click listener, so
        // clicks in any page reach mListener. mAdapter and mListener already exist here because
        // field initializers run before onCreate.
        mFragmentAll = TrainingScheduleListFragment.getInstance(sTrainId, 0, mListAll, mListener);
        mFragmentCourse = TrainingScheduleListFragment.getInstance(sTrainId, 8, mListCourse, mListener);
        mFragmentDuty = TrainingScheduleListFragment.getInstance(sTrainId, 13, mListDuty, mListener);
        mFragmentExam = TrainingScheduleListFragment.getInstance(sTrainId, 3, mListExam, mListener);
        mFragmentHomework = TrainingScheduleListFragment.getInstance(sTrainId, 4, mListHomework, mListener);
        mFragmentQuiz = TrainingScheduleListFragment.getInstance(sTrainId, 6, mListQuiz, mListener);
        mFragmentComment = TrainingScheduleListFragment.getInstance(sTrainId, 7, mListComment, mListener);
        mFragmentScore = TrainingScheduleListFragment.getInstance(sTrainId, 11, mListScore, mListener);
        mFragmentSceneTrain = TrainingScheduleListFragment.getInstance(sTrainId, 15, mListSceneTrain, mListener);

        // Until the first response arrives, the pager holds only the All page.
        mFragments.add(mFragmentAll);
        mTitles.add(getResources().getString(R.string.all));

        mVpContent.setAdapter(mAdapter);
        mStlContent.setViewPager(mVpContent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ids are re-read and data reloaded on every resume, so task states refresh when the user
        // returns from another screen such as the detail page.
        sTrainId = getIntent().getLongExtra("trainId", sTrainId);
        sApplyId = getIntent().getLongExtra("applyId", sApplyId);

        getData(null);
    }

    /**
     * refreshLayout is optional; onResume and postOnDuty pass null. When given, it is finished in
     * both callbacks before the lists change.
     */
    public void getData(final RefreshLayout refreshLayout) {
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_PAGE_REFRESH);
        PagePerformanceReporter.getInstance().setNetWorkStartTime(PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
        RequestUtil.getInstance().getTrainSchedule(this, sTrainId, new RequestUtil.RequestCallback<List<ScheduleResult.Task>>() {
            @Override
            public void success(List<ScheduleResult.Task> result) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }

                // Lists are rebuilt from scratch on each response, so tasks no longer returned
                // drop out.
                clearData();

                for (ScheduleResult.Task item : result) {
                    // Every top-level task goes into All; subtasks of type 8 tasks reach only the
                    // category lists, never All.
                    addDateItem(mListAll, item);

                    // Types 9 and 10 share the duty list, 8 goes to the course list with its
                    // subtasks routed by their own types, each other listed type has one list, and
                    // any unlisted type appears only in All.
                    switch (item.getTaskType()) {
                        case 9:
                        case 10:
                            addDateItem(mListDuty, item);
                            break;

                        case 8:
                            addDateItem(mListCourse, item);
                            if (item.getSubTasks() != null) {
                                for (ScheduleResult.Task subItem : item.getSubTasks()) {
                                    // Subtasks use the same mapping except that a nested 8 is
                                    // skipped. Example: a type 8 task with subtasks of types 3 and
                                    // 9 lands in All and course, its type 3 subtask in exam and
                                    // its type 9 subtask in duty.
                                    switch (subItem.getTaskType()) {
                                        case 3:
                                            addDateItem(mListExam, subItem);
                                            break;
                                        case 4:
                                            addDateItem(mListHomework, subItem);
                                            break;
                                        case 9:
                                        case 10:
                                            addDateItem(mListDuty, subItem);
                                            break;
                                        case 6:
                                            addDateItem(mListQuiz, subItem);
                                            break;
                                        case 7:
                                            addDateItem(mListComment, subItem);
                                            break;
                                        case 11:
                                            addDateItem(mListScore, subItem);
                                            break;
                                        case 15:
                                            addDateItem(mListSceneTrain, subItem);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                            break;

                        case 11:
                            addDateItem(mListScore, item);
                            break;

                        case 15:
                            addDateItem(mListSceneTrain, item);
                            break;

                        case 3:
                            addDateItem(mListExam, item);
                            break;

                        case 4:
                            addDateItem(mListHomework, item);
                            break;

                        case 6:
                            addDateItem(mListQuiz, item);
                            break;

                        case 7:
                            addDateItem(mListComment, item);
                            break;

                        default:
                            break;
                    }
                }

                showData();
            }

            @Override
            public void fail(int code, String msg) {
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_PAGE_REFRESH);
                PagePerformanceReporter.getInstance().setNetWorkEndTime(PageFunctionType.FUNC_THIRD_LEVEL_PAGE);
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                }

                // On failure the lists are emptied, so showData leaves only an empty All page.
                clearData();
                showData();
            }
        });
    }

    private void clearData() {
        mListAll.clear();
        mListCourse.clear();
        mListDuty.clear();
        mListExam.clear();
        mListHomework.clear();
        mListQuiz.clear();
        mListComment.clear();
        mListScore.clear();
        mListSceneTrain.clear();
    }

    /**
     * All is always the first tab; every other category is added only when its list is non-empty,
     * in fixed order. Example: with only course and exam tasks, the tabs are All, course, exam.
     */
    private void showData() {
        mTitles.clear();
        mFragments.clear();

        mTitles.add(getResources().getString(R.string.all));
        mFragments.add(mFragmentAll);

        if (!mListCourse.isEmpty()) {
            mTitles.add(getResources().getString(R.string.type_class));
            mFragments.add(mFragmentCourse);
        }
        if (!mListDuty.isEmpty()) {
            mTitles.add(getResources().getString(R.string.type_duty));
            mFragments.add(mFragmentDuty);
        }
        if (!mListExam.isEmpty()) {
            mTitles.add(getResources().getString(R.string.to_dolist_EXAM_DETAIL));
            mFragments.add(mFragmentExam);
        }
        if (!mListHomework.isEmpty()) {
            mTitles.add(getResources().getString(R.string.homework));
            mFragments.add(mFragmentHomework);
        }
        if (!mListQuiz.isEmpty()) {
            mTitles.add(getResources().getString(R.string.to_dolist_ESTIMATE));
            mFragments.add(mFragmentQuiz);
        }
        if (!mListComment.isEmpty()) {
            mTitles.add(getResources().getString(R.string.rate));
            mFragments.add(mFragmentComment);
        }
        if (!mListScore.isEmpty()) {
            mTitles.add(getResources().getString(R.string.offline_score));
            mFragments.add(mFragmentScore);
        }
        if (!mListSceneTrain.isEmpty()) {
            mTitles.add(getResources().getString(R.string.scene_train));
            mFragments.add(mFragmentSceneTrain);
        }
        // Pager and tab strip are each notified so both pick up the new page count and titles.
        mAdapter.notifyDataSetChanged();
        mStlContent.notifyDataSetChanged();

        // Only pages now in mFragments are told to redraw; a page whose list is empty is skipped
        // until it has items again.
        for (TrainingScheduleListFragment fragment : mFragments) {
            fragment.showData();
        }
    }

    /**
     * 添加数据及日期分隔项
     */
    private void addDateItem(ArrayList<ScheduleResult.Task> list, ScheduleResult.Task item) {
        // A separator goes in when the list is empty or the item's time string differs from the
        // previous entry's. Each call ends by adding the item, so once the list is non-empty its
        // last entry is a real task. Example: time strings A, A, B give [sep, A, A, sep, B]. An
        // item with a null time string starts a group only as the first entry.
        if (list.size() == 0 || (item.getTimeStr() != null && !item.getTimeStr().equals(list.get(list.size() - 1).getTimeStr()))) {
            // The separator copies the item's times and is marked with setDateItem(true) to tell
            // it apart from real tasks.
            ScheduleResult.Task task = new ScheduleResult.Task();
            task.setCurTime(item.getCurTime());
            task.setStartTime(item.getStartTime());
            task.setDateItem(true);
            list.add(task);
        }
        list.add(item);
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page resumed. Pages and titles
     * are read from mFragments and mTitles at call time, so showData's rebuild decides what the
     * pager returns.
     */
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
            // Positions past the title list get an empty title instead of an exception.
            if (mTitles != null && position < mTitles.size()) {
                return mTitles.get(position);
            }
            return "";
        }
    };

    /**
     * Starts a duty attempt from any page. Null tasks are ignored, and a click during a running
     * attempt only shows a toast.
     */
    private TrainingScheduleAdapter.ScheduleClickListener mListener = task -> {
        if (task == null) {
            return;
        }

        if (mTask != null) {
            // Text depends on the held task: type 9 picks the on-duty message, any other type the
            // off-duty one.
            ToastUtils.showShortToast(mTask.getTaskType() == 9 ? R.string.calling_duty_on : R.string.calling_duty_off);
            return;
        }

        mReason = null;
        mTask = task;

        // The time window is checked only when attendance requirements exist; without them the
        // flow goes straight to startCallOnDuty.
        if (task.getAttendanceRequires() != null) {
            // Milliseconds divided by 1000, so all window comparisons are in seconds.
            long currentTime = UtilTools.getTimeInMillis() / 1000;

            // Type 9 is refused before the start time, or after the end time plus the late
            // threshold times 60. Example: end 36000 and threshold 10 give a cutoff of 36600.
            if (task.getTaskType() == 9) {
                if (currentTime < task.getAttendanceRequires().getStartTime()) {
                    ToastUtils.showShortToast(R.string.duty_on_not_start);
                    mTask = null;
                    return;
                }

                if (currentTime > task.getAttendanceRequires().getEndTime() + task.getAttendanceRequires().getLateArrivalThreshold() * 60L) {
                    ToastUtils.showShortToast(R.string.duty_on_end);
                    mTask = null;
                    return;
                }
            } else {
                // Other types are refused only after the end time. An early type 10 attempt passes
                // here and may be asked for a reason in startCallOnDuty.
                if (currentTime > task.getAttendanceRequires().getEndTime()) {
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
            // The menu card switches between gone and visible.
            mCvMenu.setVisibility(mCvMenu.isShown() ? View.GONE : View.VISIBLE);
        } else if (id == R.id.tv_call_off_duty) {
            // 暂不处理
        } else if (id == R.id.tv_training_detail) {
            OfflineTrainingDetailActivity.start(this, sTrainId, sApplyId);
        } else if (id == R.id.ll_call_on_duty_via_password || id == R.id.tv_cancel) {
            KeyboardUtil.hide(mLlCallOnDutyViaPassword);
            mLlCallOnDutyViaPassword.setVisibility(View.GONE);
            mTask = null;
        } else if (id == R.id.tv_confirm) {
            // Checks run in order: a held task, non-empty input, present requirements, then an
            // exact match with the requirements' password. Each failure shows a toast and leaves
            // the panel open and the task held.
            if (mTask == null) {
                return;
            }

            String password = mEtPassword.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ToastUtils.showShortToast(R.string.input_code);
                return;
            }

            if (mTask.getAttendanceRequires() == null) {
                ToastUtils.showShortToast(R.string.fail_to_obtain_call_on_duty_info);
                return;
            }

            if (!password.equals(mTask.getAttendanceRequires().getPassword())) {
                ToastUtils.showShortToast(R.string.call_on_duty_pwd_error);
                return;
            }

            KeyboardUtil.hide(mLlCallOnDutyViaPassword);
            mLlCallOnDutyViaPassword.setVisibility(View.GONE);
            // mTask stays set until postOnDuty's callback clears it.
            postOnDuty();
        } else if (id == R.id.ll_reason || id == R.id.tv_reason_cancel) {
            KeyboardUtil.hide(mLlReason);
            mLlReason.setVisibility(View.GONE);
            mTask = null;
        } else if (id == R.id.tv_reason_confirm) {
            // The input is trimmed, so text of only spaces counts as empty.
            mReason = mEtReason.getText().toString().trim();
            if (TextUtils.isEmpty(mReason)) {
                ToastUtils.showShortToast(R.string.please_input_reason);
                return;
            }

            KeyboardUtil.hide(mLlReason);
            mLlReason.setVisibility(View.GONE);
            // mReason keeps the entered text and is sent with the request.
            postOnDuty();
        }
    }

    private void startCallOnDuty() {
        // Duty type picks the method: 0 sends directly, 1 needs the location check, 2 the password
        // panel, and 3 tries location and falls back to the password panel.
        switch (mTask.getDutyType()) {
            case 0:
                long currentTime = UtilTools.getTimeInMillis() / 1000;
                // A type 10 task with no commit time, tried before the requirements' start time,
                // first opens the reason panel; every other case is sent at once.
                if ((mTask.getTaskType() == 10 && mTask.getCommitTime() <= 0) && mTask.getAttendanceRequires() != null &&
                        currentTime < mTask.getAttendanceRequires().getStartTime()) {
                    mLlReason.setVisibility(View.VISIBLE);
                    mEtReason.setText("");
                } else {
                    postOnDuty();
                }
                break;

            case 1:
            case 3:
                // Below Android M permissions are granted at install, so no runtime request is
                // needed.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
                        (checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    callOnDutyViaLocation();
                } else {
                    // The answer arrives later through the callback; mTask stays held meanwhile.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 114, grantResults -> {
                        if (Utils.isGranted(grantResults)) {
                            callOnDutyViaLocation();
                        } else {
                            ToastUtils.showShortToast(R.string.location_permission_rejected);
                            // 如果位置打卡或密码打卡，位置打卡直接失败后可以直接跳转到密码打卡
                            if (mTask.getDutyType() == 3) {
                                callOnDutyViaPassword();
                            } else {
                                // Type 1 ends the attempt here, so the popup shows with no task
                                // held.
                                mTask = null;
                                showPopupWindows(getString(R.string.location), getString(R.string.call_on_duty_or_call_off));
                            }
                        }
                    });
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
        // The callback runs once a location arrives and reads mTask at that point.
        LocationUtil.getInstance().getCurrentLocation(aMapLocation -> {
            if (mTask.getAttendanceRequires() == null) {
                ToastUtils.showShortToast(R.string.fail_to_obtain_call_on_duty_info);
                mTask = null;
                return;
            }
            // inRange checks the location's latitude and longitude against the attendance
            // requirements.
            if (mTask.getAttendanceRequires().inRange(aMapLocation.getLatitude(), aMapLocation.getLongitude())) {
                long currentTime = UtilTools.getTimeInMillis() / 1000;
                // The same early-reason rule applies as for duty type 0.
                if ((mTask.getTaskType() == 10 && mTask.getCommitTime() <= 0) &&
                        currentTime < mTask.getAttendanceRequires().getStartTime()) {
                    mLlReason.setVisibility(View.VISIBLE);
                    mEtReason.setText("");
                } else {
                    postOnDuty();
                }
            } else {
                // Out of range, type 3 falls back to the password panel and keeps the task held;
                // other types end the attempt.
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
        // The third argument is true only for type 9; mReason is null unless the reason panel set
        // it.
        RequestUtil.getInstance().callOnDuty(this, mTask.getTaskId(), mTask.getTaskType() == 9, mReason,
                new RequestUtil.RequestCallback<Integer>() {
                    @Override
                    public void success(Integer result) {
                        ToastUtils.showShortToast(mTask.getTaskType() == 9 ? R.string.success_to_call_on_duty : R.string.success_to_call_off_duty);
                        mTask = null;
                        // Reloading refreshes the lists so the task shows its new state.
                        getData(null);
                    }

                    @Override
                    public void fail(int code, String msg) {
                        // A non-empty server message is shown; otherwise the generic text for the
                        // task type.
                        if (TextUtils.isEmpty(msg)) {
                            ToastUtils.showShortToast(mTask.getTaskType() == 9 ? R.string.fail_to_call_on_duty : R.string.fail_to_call_off_duty);
                        } else {
                            ToastUtils.showShortToast(msg);
                        }
                        mTask = null;
                        getData(null);
                    }
                });
    }

    private void callOnDutyViaPassword() {
        // The panel opens with empty input; onClick handles its confirm and cancel.
        mLlCallOnDutyViaPassword.setVisibility(View.VISIBLE);
        mEtPassword.setText("");
    }
}
