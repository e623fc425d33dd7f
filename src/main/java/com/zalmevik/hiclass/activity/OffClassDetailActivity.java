/*
 * Shows the detail page of an offline class and runs the sign-in and sign-out flow for its
 * sub-tasks. A launch through start stores the train and task ids in static fields and in intent
 * extras. onCreate builds the views, then initData fetches the detail and fills them. The
 * training-only parts (date, location, scores, sub-tasks) appear only when the train id is
 * positive. A tap on a sub-task goes through the listener's time-window check and startCallOnDuty,
 * which picks location, password or a reason prompt before postOnDuty. Only one sign attempt runs
 * at a time: mTask holds it until it ends or is cancelled.
 */
package com.zalmevik.hiclass.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.OffClassActionAdapter;
import com.zalmevik.hiclass.adapter.OffClassReferFilesAdapter;
import com.zalmevik.hiclass.adapter.OffClassSubTasksAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.model.OffClassDetailModel;
import com.zalmevik.hiclass.model.ScheduleResult;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.util.ImageUtil;
import com.zalmevik.hiclass.util.KeyboardUtil;
import com.zalmevik.hiclass.util.LocationUtil;
import com.zalmevik.hiclass.util.MediaUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.SuperMediaManager;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hiclass.utils.FilletTransformation;
import com.zalmevik.hiclass.view.ExpandableTextView;

import java.util.ArrayList;
import java.util.List;

public class OffClassDetailActivity extends BaseCompatActivity implements View.OnClickListener {
    /**
     * Public key name, not read anywhere in this class.
     */
    public static final String PIC_URL = "url";
    /**
     * Static so that start can set the ids before the activity exists; onCreate and onResume
     * prefer the intent extras and fall back to these values.
     */
    private static long sTaskId = 0;
    private static long sTrainId = 0;
    private ImageView mIvBack;
    private ImageView mIvLecturePic;
    private ImageView mIvCoursePass;
    private TextView mTvLectureName;
    private TextView mTvCourseName;
    private TextView mTvCourseLocate;
    private TextView mTvCoursePoint;
    private TextView mTvCourseCredit;
    private TextView mTvCourseHours;
    private TextView mTvCourseTrainee;
    private TextView mTvLecturePosition;
    private TextView mTvCourseDuration;
    private TextView mTvExamScore;
    private TextView mTvClassPerformScore;
    private Button mBtnShowMore;
    private RelativeLayout mRlHeader;
    private LinearLayout mLlScoreModel;
    private TextView mTvCourseDate;
    private LinearLayout mLlPageEmpty;
    private LinearLayout mLlPageContent;
    private View mVDividerTeacherRef;

    /**
     * Only released in onDestroy, and only when it has been assigned.
     */
    public SuperMediaManager mSuperMediaManager;

    private ExpandableTextView mEtvDesc;
    private ExpandableTextView mEtvLecture;

    private LinearLayout mLlReferModel;
    private LinearLayout mLlSubTaskModel;
    private LinearLayout mLlCallOnDutyViaPassword;
    private LinearLayout mLlReason;
    private EditText mEtPassword;
    private EditText mEtReason;
    private TextView mTvCancel;
    private TextView mTvConfirm;
    private TextView mTvReasonCancel;
    private TextView mTvReasonConfirm;
    private LinearLayout mLlCourseScore;
    private LinearLayout mLlClassScore;
    private LinearLayout mLlClassReason;
    private View mSplitLine;


    private OffClassActionAdapter mActionAdapter;
    private OffClassReferFilesAdapter mReferFileAdapter;
    private OffClassSubTasksAdapter mSubTaskAdapter;

    /**
     * The rows the action adapter shows: at most the first three ratings until the "more" button
     * adds the rest.
     */
    private List<OffClassDetailModel.ClassPerform> mClassPerformList = new ArrayList<>();
    /**
     * The full rating list from the last detail response; the source that mClassPerformList is cut
     * from.
     */
    private List<OffClassDetailModel.ClassPerform> mActionList = new ArrayList<>();
    private List<OffClassDetailModel.ReferenceMaterial> mReferFilesList = new ArrayList<>();
    /**
     * Filled from the detail's sub-tasks only when a train id is given; shared with the sub-task
     * adapter, so it is cleared and refilled in place, never replaced.
     */
    private List<ScheduleResult.Task> mSubTaskList = new ArrayList<>();

    private RecyclerView mRvCourseAction;
    private RecyclerView mRvReferFiles;
    private RecyclerView mRvCourseTask;

    private OffClassDetailModel.Data mDetailData = null;
    /**
     * Server time from the last detail response; the time-window checks below use the device clock
     * instead.
     */
    private long mCurTime = 0;
    private long mLectureId = 0;
    /**
     * The sub-task whose sign-in or sign-out is in progress; non-null acts as a lock, and every
     * exit path of the flow sets it back to null.
     */
    private ScheduleResult.Task mTask = null;
    /**
     * Optional reason sent with the sign request; stays null unless the reason dialog is confirmed
     * with text.
     */
    private String mReason = null;

    /**
     * Called by the sub-task adapter when a row's sign button is tapped; it rejects a second
     * attempt and checks the time window before the duty-type dispatch.
     */
    private OffClassSubTasksAdapter.ScheduleClickListener mClikcListener = new OffClassSubTasksAdapter.ScheduleClickListener() {
        @Override
        public void callOnDuty(ScheduleResult.Task task) {
            if (task == null) {
                return;
            }

            // An attempt is already running, so the toast names it by its type: 9 picks the
            // sign-in string, any other type the sign-out string.
            if (mTask != null) {
                ToastUtils.showShortToast(mTask.getTaskType() == 9 ? R.string.calling_duty_on : R.string.calling_duty_off);
                return;
            }

            // Clears any reason left over from an earlier attempt, so a sign that skips the reason
            // dialog sends null.
            mReason = null;
            mTask = task;
            // Without attendance requirements the window check is skipped and the flow goes
            // straight to startCallOnDuty.
            if (mTask.getAttendanceRequires() != null) { //签到或签退请求 (AttendanceRequires)
                // Seconds since the epoch, to match the requirement's start and end times.
                long curTime = UtilTools.getTimeInMillis() / 1000;
                // Sign-in is open from startTime until endTime plus the late threshold, which is
                // multiplied by 60 and so counted in minutes. Example: start 1000, end 4600 and
                // threshold 10 accept times 1000 through 5200.
                if (mTask.getTaskType() == 9) {
                    if (curTime < mTask.getAttendanceRequires().getStartTime()) {
                        ToastUtils.showShortToast(R.string.duty_on_not_start);
                        // mTask is reset on each rejection so that the next tap is not blocked by
                        // the lock above.
                        mTask = null;
                        return;
                    } else if (curTime > mTask.getAttendanceRequires().getEndTime() + mTask.getAttendanceRequires().getLateArrivalThreshold() * 60) {
                        ToastUtils.showShortToast(R.string.duty_on_end);
                        mTask = null;
                        return;
                    }
                } else if (curTime > mTask.getAttendanceRequires().getEndTime()) {
                    ToastUtils.showShortToast(R.string.duty_off_end);
                    mTask = null;
                    return;
                }
            }
            startCallOnDuty();
        }
    };

    /**
     * Opens the page for a task outside any training; -1 makes every train-id check below fail, so
     * the training sections stay hidden.
     */
    public static void start(Context context, long taskId) {
        start(context, -1, taskId);
    }

    /**
     * Sets the static ids before starting, so the activity has them even when an intent carries no
     * extras.
     */
    public static void start(Context context, long trainId, long taskId) {
        sTrainId = trainId;
        sTaskId = taskId;
        Intent intent = new Intent(context, OffClassDetailActivity.class);
        intent.putExtra("trainId", trainId);
        intent.putExtra("taskId", taskId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The current static value is the default, so an intent without extras keeps what start
        // stored.
        sTrainId = getIntent().getLongExtra("trainId", sTrainId);
        sTaskId = getIntent().getLongExtra("taskId", sTaskId);
        // The layout must be set before initView looks up views, and initView must run before
        // initData, whose callback fills those views and adapters.
        setContentView(R.layout.activity_offline_course_detail);
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the ids again in case another launch changed the static fields while this page was
        // in the background.
        sTrainId = getIntent().getLongExtra("trainId", sTrainId);
        sTaskId = getIntent().getLongExtra("taskId", sTaskId);
    }

    private void initView() {
        mIvBack = (ImageView) findViewById(R.id.iv_page_back);
        mIvCoursePass = (ImageView) findViewById(R.id.iv_course_pass);
        mBtnShowMore = (Button) findViewById(R.id.btn_more_action);
        mIvLecturePic = (ImageView) findViewById(R.id.iv_lecture_pic);

        mTvLectureName = (TextView) findViewById(R.id.tv_lecture_name);
        mTvCourseName = (TextView) findViewById(R.id.tv_course_name);
        mTvCourseLocate = (TextView) findViewById(R.id.tv_course_location);
        mTvCoursePoint = (TextView) findViewById(R.id.tv_course_integral);
        mTvCourseCredit = (TextView) findViewById(R.id.tv_course_credit);
        mTvCourseHours = (TextView) findViewById(R.id.tv_course_hours);
        mTvCourseTrainee = (TextView) findViewById(R.id.tv_course_object);
        mTvLecturePosition = (TextView) findViewById(R.id.tv_lecture_position);
        mTvCourseDuration = (TextView) findViewById(R.id.tv_course_time);
        mRlHeader = (RelativeLayout) findViewById(R.id.rl_header);
        mLlScoreModel = (LinearLayout) findViewById(R.id.ll_score_model);
        mTvExamScore = (TextView) findViewById(R.id.tv_exam_score);
        mTvClassPerformScore = (TextView) findViewById(R.id.tv_class_score);
        mTvCourseDate = (TextView) findViewById(R.id.tv_course_date);
        mLlPageEmpty = (LinearLayout) findViewById(R.id.ll_page_empty);
        mLlPageContent = (LinearLayout) findViewById(R.id.ll_page_content);
        // The divider above the reference section, shown or hidden together with it in initData.
        mVDividerTeacherRef=findViewById(R.id.v_divider_teacher_ref);
        mLlReferModel = (LinearLayout) findViewById(R.id.ll_refer_model);
        mLlSubTaskModel = (LinearLayout) findViewById(R.id.ll_task_model);
        // Full-screen password overlay; while it shows, the page content is hidden.
        mLlCallOnDutyViaPassword = findViewById(R.id.ll_call_on_duty_via_password);
        mEtPassword = findViewById(R.id.et_password);
        mTvCancel = findViewById(R.id.tv_cancel);
        mTvConfirm = findViewById(R.id.tv_confirm);

        mLlReason = findViewById(R.id.ll_reason);
        mEtReason = findViewById(R.id.et_reason);
        mTvReasonCancel = findViewById(R.id.tv_reason_cancel);
        mTvReasonConfirm = findViewById(R.id.tv_reason_confirm);

        mLlCourseScore = findViewById(R.id.ll_course_score);
        mLlClassScore = findViewById(R.id.ll_class_score);
        mLlClassReason = findViewById(R.id.ll_class_reason);
        mSplitLine = findViewById(R.id.v_split_line);

        mEtvDesc = (ExpandableTextView) findViewById(R.id.etv_desc);
        mEtvLecture = (ExpandableTextView) findViewById(R.id.etv_lecture);
        mRvCourseAction = (RecyclerView) findViewById(R.id.rv_class_action);

        // The header is taller for a training class, which shows extra rows such as date and
        // location.
        ViewGroup.LayoutParams layoutParams = mRlHeader.getLayoutParams();
        layoutParams.height = sTrainId > 0 ? (int) getResources().getDimension(R.dimen.webdemen_143) : (int) getResources().getDimension(R.dimen.webdemen_100);
        mRlHeader.setLayoutParams(layoutParams);

        // Without a train id the training-only rows stay hidden; initData shows date and location
        // again only when the train id is positive.
        if (sTrainId <= 0) {
            mTvCourseDate.setVisibility(View.GONE);
            mTvCourseLocate.setVisibility(View.GONE);
            mLlScoreModel.setVisibility(View.GONE);
            mLlSubTaskModel.setVisibility(View.GONE);
        } else {
            mLlScoreModel.setVisibility(View.VISIBLE);
        }

        // The adapter gets the list object itself, so later clear and add calls show up after
        // notifyDataSetChanged.
        mActionAdapter = new OffClassActionAdapter(this, mClassPerformList);
        LinearLayoutManager mActionLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL,
                false);
        mRvCourseAction.setLayoutManager(mActionLayoutManager);
        mRvCourseAction.setAdapter(mActionAdapter);

        mRvReferFiles = (RecyclerView) findViewById(R.id.rv_refer_files);
        mReferFileAdapter = new OffClassReferFilesAdapter(this, mReferFilesList);
        LinearLayoutManager mReferLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL,
                false);
        mRvReferFiles.setLayoutManager(mReferLayoutManager);
        // The click gives a position, which showReferFile looks up in the same list the adapter
        // displays.
        mReferFileAdapter.setOnItemClickListener((view1, position) -> showReferFile(position));
        mRvReferFiles.setAdapter(mReferFileAdapter);

        mRvCourseTask = findViewById(R.id.rv_course_task);
        // The sub-task adapter also receives the train id and the sign listener above.
        mSubTaskAdapter = new OffClassSubTasksAdapter(this, mSubTaskList, sTrainId, mClikcListener);
        LinearLayoutManager mSubTaskLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRvCourseTask.setLayoutManager(mSubTaskLayoutManager);
        mRvCourseTask.setAdapter(mSubTaskAdapter);

        mBtnShowMore.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mIvLecturePic.setOnClickListener(this);
        mTvLectureName.setOnClickListener(this);
        // The overlay backgrounds are clickable so that a tap outside the dialog acts as cancel;
        // onClick treats them like the cancel buttons.
        mLlCallOnDutyViaPassword.setOnClickListener(this);
        mTvCancel.setOnClickListener(this);
        mTvConfirm.setOnClickListener(this);
        mLlReason.setOnClickListener(this);
        mTvReasonCancel.setOnClickListener(this);
        mTvReasonConfirm.setOnClickListener(this);
    }

    /**
     * Opens the reference file at a list position in a viewer chosen by its type.
     */
    private void showReferFile(int index) {
        if (mReferFilesList == null) {
            return;
        }

        OffClassDetailModel.ReferenceMaterial file = mReferFilesList.get(index);
        // Types 0 and 3 open the image viewer, 1 opens a video, 2 plays audio; any other type is
        // ignored.
        switch (file.getType()) { //0-图片，1-视频，2-音频，3-转换后的图片集
            case 0: {
                // A single image is wrapped in a one-item list because the viewer takes a list of
                // URLs.
                ArrayList<String> pics = new ArrayList<>();
                pics.add(file.getUrl());
                CourseImageLocalActivity.start(this, file.getName(), pics);
                break;
            }
            case 2: {
                // Audio opens only when a URL is present.
                if (!TextUtils.isEmpty(file.getUrl())) {
                    AudioPlayActivity.start(this, file.getUrl());
                }
                break;
            }
            case 1: {
                // The video plays from its first converted file, with a video MIME type so the
                // system picks a player.
                if (file.getTransFiles().size() > 0) {
                    MediaUtil.openMediaResource(file.getTransFiles().get(0).getFileUrl(), this, "video/*");
                }
                break;
            }
            case 3: {
                // Every converted file's URL goes into the list, in server order, so the viewer
                // shows them as one set.
                ArrayList<String> pics = new ArrayList<>();
                for (OffClassDetailModel.TransFile transFile : file.getTransFiles()) {
                    pics.add(transFile.getFileUrl());
                }
                CourseImageLocalActivity.start(this, file.getName(), pics);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Fetches the class detail for the current train and task ids and fills the page; it runs on
     * create and again after each sign request, success or failure.
     */
    private void initData() {
        RequestUtil.getInstance().getOffClassDetail(this, sTrainId, sTaskId, new RequestUtil.RequestCallback<OffClassDetailModel.Data>() {
            @Override
            public void success(OffClassDetailModel.Data result) {
                mDetailData = result;

                // A null result is shown like a failed request: content hidden, empty-page view
                // shown.
                if (mDetailData == null) {
                    mLlPageContent.setVisibility(View.GONE);
                    mLlPageEmpty.setVisibility(View.VISIBLE);
                    return;
                }


                mLlPageContent.setVisibility(View.VISIBLE);
                mLlPageEmpty.setVisibility(View.GONE);

                mTvCourseName.setText(mDetailData.getName());
                // Date and location rows show only for a training class; initView hid them for a
                // standalone task.
                if (sTrainId > 0) {
                    mTvCourseDate.setVisibility(View.VISIBLE);
                    mTvCourseLocate.setVisibility(View.VISIBLE);
                    mTvCourseDate.setText(getResources().getString(R.string.class_time,
                            ExamUtil.getDuration(OffClassDetailActivity.this, mDetailData.getStartTime(), mDetailData.getEndTime())));
                    mTvCourseLocate.setText(getResources().getString(R.string.offclass_location, mDetailData.getLocation()));
                }
                mEtvDesc.setText(TextUtils.isEmpty(mDetailData.getComment()) ? getResources().getString(R.string.offclass_no_info) : mDetailData.getComment());
                mTvCoursePoint.setText(getResources().getString(R.string.offclass_integral, "" + mDetailData.getRewardPoints()));
                mTvCourseCredit.setText(getResources().getString(R.string.offclass_credit, ExamUtil.getScoreString(mDetailData.getRewardCredit())));
                mTvCourseHours.setText(getResources().getString(R.string.offclass_hours, "" + mDetailData.getRewardCreditHours()));
                mTvCourseTrainee.setText(TextUtils.isEmpty(mDetailData.getTrainees()) ? getResources().getString(R.string.cert_empty_text) : mDetailData.getTrainees());
                mTvLectureName.setText(mDetailData.getLecturerName());
                mTvLecturePosition.setText(mDetailData.getLecturerPost());

                mEtvLecture.setText(TextUtils.isEmpty(mDetailData.getLecturerInfo()) ? getResources().getString(R.string.offclass_no_info) : mDetailData.getLecturerInfo());

                // For a training class the length comes from the time span in seconds. Example:
                // start 0 and end 5400 give 1 hour and 30 minutes. A standalone task shows the
                // class duration in minutes instead.
                if (sTrainId > 0) {
                    long duration = mDetailData.getEndTime() - mDetailData.getStartTime();
                    int hours = (int) (duration / 3600);
                    int minutes = (int) ((duration % 3600) / 60);
                    mTvCourseDuration.setText(getResources().getString(R.string.offclass_course_duration, "" + hours, "" + minutes));
                } else {
                    mTvCourseDuration.setText(getResources().getString(R.string.standard_class_hour_s, TimeUtil.getTimeLengthWordsFromMinutes(mDetailData.getClassDuration())));
                }

                // Kept for the instructor page opened from the picture or name.
                mLectureId = mDetailData.getLecturerId();
                // Score group 0 or below hides the score block and the badge; groups 1 to 4 pick
                // the failed, pass, good and excellent icons.
                int scoreLevel = mDetailData.getScoreGroup();
                if (scoreLevel <= 0) {
                    mLlScoreModel.setVisibility(View.GONE);
                    mIvCoursePass.setVisibility(View.GONE);
                } else {
                    mIvCoursePass.setVisibility(View.VISIBLE);
                    // A negative score means there is no exam score to show, so that row and the
                    // split line are hidden.
                    if (mDetailData.getScore() < 0) {
                        mLlScoreModel.setVisibility(View.GONE);
                        mLlCourseScore.setVisibility(View.GONE);
                        mSplitLine.setVisibility(View.GONE);
                    } else {
                        mLlScoreModel.setVisibility(View.VISIBLE);
                        mLlCourseScore.setVisibility(View.VISIBLE);
                        mSplitLine.setVisibility(View.VISIBLE);
                        mTvExamScore.setText(getResources().getString(R.string.offclass_point, ExamUtil.getScoreString(mDetailData.getScore())));
                    }

                    if (scoreLevel == 1) { //未通过
                        mIvCoursePass.setImageDrawable(getResources().getDrawable(R.drawable.icon_offclass_failed));
                    } else if (scoreLevel == 2) { //通过
                        mIvCoursePass.setImageDrawable(getResources().getDrawable(R.drawable.icon_offline_pass));
                    } else if (scoreLevel == 3) {
                        mIvCoursePass.setImageDrawable(getResources().getDrawable(R.drawable.icon_offclass_good));
                    } else if (scoreLevel == 4) {
                        mIvCoursePass.setImageDrawable(getResources().getDrawable(R.drawable.icon_offclass_excellent));
                    }
                }

                // Rounded corners of 4, with a head image made from the lecturer's name shown if
                // loading fails.
                FilletTransformation filletTransformation = new FilletTransformation(4);
                RequestOptions imageOptions = new RequestOptions().placeholder(R.drawable.shape_placeholder_bg)
                        .error(ImageUtil.getNameDefaultHead(mDetailData.getLecturerName()))
                        .skipMemoryCache(true)
                        .transform(filletTransformation);

                Glide.with(OffClassDetailActivity.this)
                        .load(mDetailData.getLecturePicUrl())
                        .apply(imageOptions)
                        .into(mIvLecturePic);
                if (sTrainId > 0) {
                    // The rating list is replaced by the response's list; mClassPerformList is
                    // rebuilt from it below.
                    mActionList = mDetailData.getClassPerformRating();
                    if (mActionList == null || mActionList.size() == 0) {
                        mLlClassScore.setVisibility(View.GONE);
                        mLlClassReason.setVisibility(View.GONE);
                        mSplitLine.setVisibility(View.GONE);
                    } else {
                        mLlScoreModel.setVisibility(View.VISIBLE);
                        mLlClassScore.setVisibility(View.VISIBLE);
                        mLlClassReason.setVisibility(View.VISIBLE);

                        mClassPerformList.clear();
                        // Only the first three ratings are shown and the "more" button reveals the
                        // rest. Example: 5 ratings show 3 rows plus the button, and 2 ratings show
                        // both rows without it.
                        if (mActionList.size() > 3) {
                            for (int i = 0; i < 3; i++) {
                                mClassPerformList.add(mActionList.get(i));
                            }
                            mBtnShowMore.setVisibility(View.VISIBLE);
                        } else {
                            mClassPerformList.addAll(mActionList);
                            mBtnShowMore.setVisibility(View.GONE);
                        }
                        mActionAdapter.notifyDataSetChanged();

                        // The total adds the points of every rating, hidden ones included.
                        float classPerformScore = 0;
                        for (int i = 0; i < mActionList.size(); i++) {
                            classPerformScore += mActionList.get(i).getPoints();
                        }
                        mTvClassPerformScore.setText(getResources().getString(R.string.offclass_point, ExamUtil.getScoreString(classPerformScore)));
                    }

                    mSubTaskList.clear();
                    // The detail's sub-tasks are added to the shared list in place, so the adapter
                    // keeps the same list object.
                    mSubTaskList.addAll(mDetailData.getSubTasks());
                    mCurTime = mDetailData.getCurTime();  //服务器当前时间
                    mSubTaskAdapter.notifyDataSetChanged();
                    if (mSubTaskList.size() == 0) {
                        mLlSubTaskModel.setVisibility(View.GONE);
                    } else {
                        mLlSubTaskModel.setVisibility(View.VISIBLE);
                    }
                }

                // The reference section and its divider are hidden whenever the list comes back
                // empty.
                mReferFilesList.clear();
                mReferFilesList.addAll(mDetailData.getReferenceMaterials());
                mReferFileAdapter.notifyDataSetChanged();
                if (mReferFilesList.size() == 0) {
                    mVDividerTeacherRef.setVisibility(View.GONE);
                    mLlReferModel.setVisibility(View.GONE);
                } else {
                    mVDividerTeacherRef.setVisibility(View.VISIBLE);
                    mLlReferModel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                mLlPageContent.setVisibility(View.GONE);
                mLlPageEmpty.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Appends the ratings from index 3 on, after the three already shown, and hides the button
        // so they cannot be added twice.
        if (id == R.id.btn_more_action) {
            mBtnShowMore.setVisibility(View.GONE);
            for (int i = 3; i < mActionList.size(); i++) {
                mClassPerformList.add(mActionList.get(i));
            }
            mActionAdapter.notifyDataSetChanged();
        } else if (id == R.id.iv_page_back) {
            onBackPressed();
        } else if (id == R.id.iv_lecture_pic || id == R.id.tv_lecture_name) {
            // The lecturer id is passed as a string; it stays 0 until a detail has loaded.
            InstructorDetailsActivity.start(this, "" + mLectureId);
        } else if (id == R.id.ll_call_on_duty_via_password || id == R.id.tv_cancel) {
            mTask = null;
            KeyboardUtil.hide(mLlCallOnDutyViaPassword);
            mLlCallOnDutyViaPassword.setVisibility(View.GONE);
            mLlPageContent.setVisibility(View.VISIBLE);
            mTask = null;
        } else if (id == R.id.tv_confirm) {
            if (mTask == null) {
                return;
            }
            String password = mEtPassword.getText().toString();

            if (TextUtils.isEmpty(password)) {
                ToastUtils.showShortToast(R.string.input_code);
                return;
            }

            // Without attendance requirements there is no password to compare, so the attempt
            // waits for another try or cancel.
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
            mLlPageContent.setVisibility(View.VISIBLE);
            postOnDuty();
        } else if (id == R.id.ll_reason || id == R.id.tv_reason_cancel) {
            mTask = null;
            KeyboardUtil.hide(mLlReason);
            mLlReason.setVisibility(View.GONE);
            mLlPageContent.setVisibility(View.VISIBLE);
        } else if (id == R.id.tv_reason_confirm) {
            // The trimmed text becomes the reason sent by postOnDuty; a blank entry is refused and
            // the dialog stays open.
            mReason = mEtReason.getText().toString().trim();
            if (TextUtils.isEmpty(mReason)) {
                ToastUtils.showShortToast(R.string.please_input_reason);
                return;
            }

            KeyboardUtil.hide(mLlReason);
            mLlReason.setVisibility(View.GONE);
            mLlPageContent.setVisibility(View.VISIBLE);
            postOnDuty();
        }
    }

    /**
     * Chooses how to sign by duty type: 0 signs directly, 1 by location, 2 by password and 3 by
     * location with password as fallback. Any other type ends the attempt.
     */
    private void startCallOnDuty() {
        switch (mTask.getDutyType()) {
            case 0:
                long curTime = UtilTools.getTimeInMillis() / 1000;
                // Type 10 is asked for a reason only if it has no commit time yet and the
                // requirement has not started. An early sign-out therefore opens the reason dialog
                // instead of posting at once.
                if (mTask.getTaskType() == 10 && mTask.getCommitTime() <= 0 && mTask.getAttendanceRequires() != null
                        && curTime < mTask.getAttendanceRequires().getStartTime()) {
                    mLlReason.setVisibility(View.VISIBLE);
                    mEtReason.setText("");
                } else {
                    postOnDuty();
                }
                break;
            case 1:
            case 3:
                // Below Android 6 the location permission is granted at install time, so the
                // runtime request only happens on newer versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    // 114 is the request code passed along with the permission request; the lambda
                    // receives the result.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 114,
                            grantResults -> {
                                if (Utils.isGranted(grantResults)) {
                                    callOnDutyViaLocation();
                                } else {
                                    ToastUtils.showShortToast(R.string.location_permission_rejected);

                                    // 定位加口令的方式在无定位权限时改用口令
                                    if (mTask.getDutyType() == 3) {
                                        // With duty type 3, a refused permission falls back to the
                                        // password step; type 1 ends the attempt and shows a popup
                                        // about location.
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
                mTask = null;
                break;
        }
    }

    /**
     * Requests one location fix and checks it against the task's allowed range; the callback runs
     * later and reads mTask then.
     */
    private void callOnDutyViaLocation() {
        ToastUtils.showShortToast(R.string.locating);
        LocationUtil.getInstance().getCurrentLocation(aMapLocation -> {
            // Without requirements there is no range to test against, so the attempt ends.
            if (mTask.getAttendanceRequires() == null) {
                ToastUtils.showShortToast(R.string.fail_to_obtain_call_on_duty_info);
                mTask = null;
                return;
            }
            if (mTask.getAttendanceRequires().inRange(aMapLocation.getLatitude(), aMapLocation.getLongitude())) {
                long curTime = UtilTools.getTimeInMillis() / 1000;
                // Same early sign-out rule as in startCallOnDuty: type 10 with no commit time
                // before the start asks for a reason first.
                if (mTask.getTaskType() == 10 && mTask.getCommitTime() <= 0
                        && curTime < mTask.getAttendanceRequires().getStartTime()) {
                    mLlReason.setVisibility(View.VISIBLE);
                    mEtReason.setText("");
                } else {
                    postOnDuty();
                }
            } else {
                // Out of range: duty type 3 falls back to the password step; any other type ends
                // with a toast.
                if (mTask.getDutyType() == 3) {
                    callOnDutyViaPassword();
                } else {
                    ToastUtils.showShortToast(R.string.not_in_duty_range);
                    mTask = null;
                }
            }
        });
    }

    /**
     * Shows the password overlay in place of the page content with an empty field; the attempt
     * continues in onClick at tv_confirm.
     */
    private void callOnDutyViaPassword() {
        mLlCallOnDutyViaPassword.setVisibility(View.VISIBLE);
        mLlPageContent.setVisibility(View.GONE);
        mEtPassword.setText("");
    }

    /**
     * Sends the sign request for mTask, with true for task type 9, and the reason if one was
     * entered.
     */
    private void postOnDuty() {
        RequestUtil.getInstance().callOnDuty(this, mTask.getTaskId(), mTask.getTaskType() == 9, mReason, new RequestUtil.RequestCallback<Integer>() {
            @Override
            public void success(Integer result) {
                // mTask is read for its type before being cleared, so the toast names sign-in or
                // sign-out correctly.
                ToastUtils.showShortToast(mTask.getTaskType() == 9 ? R.string.success_to_call_on_duty : R.string.success_to_call_off_duty);
                mTask = null;
                // Reloading the detail brings back the sub-task states after signing, which the
                // adapter then shows.
                initData();
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                // The server's message is shown when present; otherwise a generic failure string
                // for the type.
                if (TextUtils.isEmpty(errorMsg)) {
                    ToastUtils.showShortToast(mTask.getTaskType() == 9 ? R.string.fail_to_call_on_duty : R.string.fail_to_call_off_duty);
                } else {
                    ToastUtils.showShortToast(errorMsg);
                }
                mTask = null;
                // The detail is reloaded after a failure as well, and mTask is cleared so another
                // attempt can start.
                initData();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The media manager is released only if it was ever assigned.
        if (mSuperMediaManager != null) {
            mSuperMediaManager.destory();
        }
    }
}
