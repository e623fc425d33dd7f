/*
 * Shows one homework task's details and the learner's submission. start() stores the job and its
 * ids in static fields rather than intent extras, and every later step reads them from there. Each
 * onResume first sets which sections are visible from mJobStatus (refleshPage), then fetches the
 * detail to fill in times, the score tag, the teacher comment and the attachment grid (initData).
 * The buttons either open DoHomeworkActivity for a result or recall a submission. onActivityResult
 * moves mJobStatus to a review state, and the next onResume renders that state. Tapping a picture
 * attachment opens a zoom pager over the picture attachments only.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.JobAttachAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.model.AttachModel;
import com.zalmevik.hiclass.model.HomeworkDetailResult;
import com.zalmevik.hiclass.model.HomeworkListResult;
import com.zalmevik.hiclass.util.Const;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ToastUtils;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hiclass.view.ImageZoomViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 作业详情页
 */
public class HomeworkDetailActivity extends BaseCompatActivity implements View.OnClickListener {
    /**
     * Extra keys read by DoHomeworkActivity; this class writes JOB_ID, WORK_ID, TRAIN_ID and
     * JOB_RESET.
     */
    public static final String JOB_ID = "jobId";
    public static final String WORK_ID = "workId";
    public static final String JOB_STATUS = "jobStatus";
    public static final String JOB_CONTENT = "jobContent";
    public static final String TRAIN_ID = "trainId";
    public static final String JOB_RESET = "jonReset";
    public static final String JOB_END_TIME = "jobEndTime";

    /**
     * Key of the status that DoHomeworkActivity returns in its result intent.
     */
    private static final String RETURN_STATUS = "returnStatus";
    /**
     * Set by start() and shared by all instances, so a second start() overwrites them for any
     * detail page still open.
     */
    private static HomeworkListResult.JobRet sJob;
    private static long sTrainId;
    private static long sWorkId;
    private static long sEndTime;

    /**
     * Valid statuses run from 1 to 5; onCreate replaces any value outside this range with
     * JOB_STATUS_WORK.
     */
    private static final int JOB_STATUS_UNSTART = 1; // 未开始
    private static final int JOB_STATUS_WORK = 2; // 进行中
    private static final int JOB_STATUS_UNREVIEW = 3; // 待批改
    private static final int JOB_STATUS_REVIEWING = 4; // 批改中
    private static final int JOB_STATUS_FINISHED = 5; // 已完成

    /**
     * Attachment type codes. A lone type-0 attachment means there is none. Text attachments are
     * never copied into the grid.
     */
    private static final int ATTACH_EMPTY = 0;
    private static final int ATTACH_TYPE_VIDEO = 1;
    private static final int ATTACH_TYPE_AUDIO = 2;
    private static final int ATTACH_TYPE_TEXT = 3;
    private static final int ATTACH_TYPE_PIC = 4;

    public static final int RESULT_JOB_DETAIL = 1;

    /**
     * Passed to DoHomeworkActivity as JOB_RESET and set to true once a recall succeeds.
     */
    private static boolean sResetEdit = false;

    private ImageView mPageBack;
    private Button mDoHomework;
    private TextView mResetEdit;
    private TextView mHomeWorkContent;
    private TextView mDeadlineTime;
    private TextView mPrizeContent;
    private TextView mHomeworkRequest;
    private LinearLayout mHomeworkContentModel;
    private LinearLayout mTeacherComment;
    private LinearLayout mReViewModel;

    private TextView mJobContentText;
    private TextView mTeacherCommentText;
    private TextView mCommentTime;
    private TextView mTeacherName;
    /**
     * Used for the deadline, commit and review times, which arrive in seconds and are multiplied
     * by 1000 before formatting.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private HomeworkDetailResult mHomeworkDetailResult = new HomeworkDetailResult();
    private GridView mJobAttach;
    private JobAttachAdapter mAdapter;
    private String mJobContent;
    private ImageZoomViewPager mImageZoom;
    private ImageView mStatusTag;
    private FrameLayout mStatusModel;
    private TextView mJobScore;
    /**
     * Taken from the last detail response and required by the recall request; it stays 0 until the
     * detail has loaded.
     */
    private long mJobRetId;
    private int mJobStatus = JOB_STATUS_WORK;
    /**
     * The same list object is handed to JobAttachAdapter, so it is cleared and refilled in place,
     * never reassigned.
     */
    private List<AttachModel.Attachments> mAttachments = new ArrayList<>();
    /**
     * Kept so showZoom can remove the listener added by its previous call before adding a new one.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;

    /**
     * Stores the arguments statically and launches with an empty intent. The activity can only
     * render a job given through this method.
     */
    public static void start(Context context, HomeworkListResult.JobRet data,
                             long trainId, long workId, long endTime, boolean resetEdit) {
        // A null job returns without launching and without touching earlier static values.
        if (data == null) return;
        sJob = data;
        sTrainId = trainId;
        sWorkId = workId;
        sEndTime = endTime;
        sResetEdit = resetEdit;
        Intent starter = new Intent(context, HomeworkDetailActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_detail);
        mPageBack = findViewById(R.id.iv_page_back);
        mDoHomework = findViewById(R.id.btn_do_homework);
        mResetEdit = findViewById(R.id.tv_reset_edit);
        mHomeWorkContent = findViewById(R.id.tv_homework_content);
        mDeadlineTime = findViewById(R.id.tv_update_time);
        mPrizeContent = findViewById(R.id.tv_prize_content);
        mHomeworkRequest = findViewById(R.id.tv_homework_target);
        mHomeworkContentModel = findViewById(R.id.ll_my_homework);
        mTeacherComment = findViewById(R.id.ll_teacher_comment);
        mReViewModel = findViewById(R.id.ll_review_model);
        mJobContentText = findViewById(R.id.tv_job_content);
        mTeacherCommentText = findViewById(R.id.tv_teather_comment);
        mCommentTime = findViewById(R.id.tv_comment_time);
        mTeacherName = findViewById(R.id.tv_teacher_name);
        mJobAttach = findViewById(R.id.gv_attach_list);
        mImageZoom = findViewById(R.id.vp_pic_content);
        mStatusTag = findViewById(R.id.iv_status_tag);
        mStatusModel = findViewById(R.id.fl_status_tag);
        mJobScore = findViewById(R.id.tv_job_score);

        // The adapter reads mAttachments, which initData fills after each detail response.
        mAdapter = new JobAttachAdapter(this, mAttachments);
        mJobAttach.setAdapter(mAdapter);
        mResetEdit.setOnClickListener(this);
        mPageBack.setOnClickListener(this);
        mDoHomework.setOnClickListener(this);
        // Without a stored job the status stays JOB_STATUS_WORK and the title is left empty.
        if (sJob != null) {
            mJobStatus = sJob.getJobStatus();
            mJobContent = sJob.getName();
            // An out-of-range status is shown as in progress; for example, 0 or 7 becomes 2.
            if (mJobStatus > JOB_STATUS_FINISHED || mJobStatus < JOB_STATUS_UNSTART) {
                mJobStatus = JOB_STATUS_WORK;
            }
            mHomeWorkContent.setText(mJobContent);
        }
        // The adapter reports an index into the mixed attachment list; showZoom turns it into a
        // picture index.
        mAdapter.setItemClickListener((i) -> {
            showZoom(i);
        });
    }

    /**
     * Sets section visibility for statuses 2 to 5 only, so JOB_STATUS_UNSTART keeps the layout as
     * inflated. In the finished state the teacher comment section is left to initData, which shows
     * it only when an evaluation exists.
     */
    private void refleshPage() {
        if (mJobStatus == JOB_STATUS_WORK) {
            mReViewModel.setVisibility(View.GONE);
            mDoHomework.setVisibility(View.VISIBLE);
            mResetEdit.setVisibility(View.INVISIBLE);
            mStatusModel.setVisibility(View.GONE);
        } else if (mJobStatus == JOB_STATUS_UNREVIEW) {
            mReViewModel.setVisibility(View.VISIBLE);
            mDoHomework.setVisibility(View.GONE);
            mHomeworkContentModel.setVisibility(View.VISIBLE);
            mTeacherComment.setVisibility(View.GONE);
            mStatusModel.setVisibility(View.GONE);
            mResetEdit.setVisibility(View.VISIBLE);
        } else if (mJobStatus == JOB_STATUS_REVIEWING) {
            mReViewModel.setVisibility(View.VISIBLE);
            mDoHomework.setVisibility(View.GONE);
            mHomeworkContentModel.setVisibility(View.VISIBLE);
            mTeacherComment.setVisibility(View.GONE);
            mStatusModel.setVisibility(View.GONE);
            mResetEdit.setVisibility(View.INVISIBLE);
        } else if (mJobStatus == JOB_STATUS_FINISHED) {
            mReViewModel.setVisibility(View.VISIBLE);
            mDoHomework.setVisibility(View.GONE);
            mHomeworkContentModel.setVisibility(View.VISIBLE);
            mStatusModel.setVisibility(View.VISIBLE);
            mResetEdit.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Counts the non-picture attachments before the tapped index and subtracts them. For [audio,
     * pic, video, pic], tapping index 3 skips indexes 0 and 2, giving 1, the second picture.
     */
    private void showZoom(int position) {
        int mPosition;
        mPosition = position;
        List<AttachModel.Attachments> picAttachments = new ArrayList<>();
        if (mAttachments != null) {
            for (int i = 0; i < mAttachments.size(); i++) {
                if (mAttachments.get(i).getType() == ATTACH_TYPE_PIC) {
                    picAttachments.add(mAttachments.get(i));
                } else {
                    if (i < position) {
                        mPosition--;
                    }
                }
            }
        }
        mImageZoom.setVisibility(View.VISIBLE);
        // A new adapter is built on every call, over a snapshot of the pictures taken at the time
        // of the tap.
        mImageZoom.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return picAttachments.size();
            }

            @NonNull
            @Override
            public View instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page creates its own PhotoView. Loading is skipped while the activity is
                // finishing, so Glide is not started for a closing screen.
                PhotoView photoView = new PhotoView(container.getContext());
                if (!isFinishing()) {
                    Glide.with(photoView)
                            .load(picAttachments.get(position).getUrl())
                            .into(photoView);
                }
                // Tapping any picture hides the whole pager.
                photoView.setOnClickListener((View v) -> {
                    mImageZoom.setVisibility(View.GONE);
                });
                container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position,
                                    @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        // Removing the previous listener first keeps listeners from piling up across repeated
        // taps.
        mImageZoom.removeOnPageChangeListener(mPageChangeListener);
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mImageZoom.addOnPageChangeListener(mPageChangeListener);
        // Guards an index past the last picture. For [pic, audio], tapping index 1 gives 1 while
        // there is only 1 picture, so the pager stays on its default page.
        if (mPosition < picAttachments.size()) {
            mImageZoom.setCurrentItem(mPosition);
        }
    }

    /**
     * Does nothing without a stored job. The train id is sent as a string.
     */
    private void initData() {
        if (sJob != null) {
            RequestUtil.getInstance().getJobDetail(this, sJob.getJobId(), sTrainId + "",
                    new RequestUtil.RequestCallback<HomeworkDetailResult.Data>() {
                        @Override
                        public void success(HomeworkDetailResult.Data result) {
                            // Clearing first stops a repeated onResume from adding the same
                            // attachments twice.
                            if (mAttachments != null) {
                                mAttachments.clear();
                            }

                            mHomeworkDetailResult.setData(result);
                            HomeworkDetailResult.Data data = mHomeworkDetailResult.getData();
                            // Saved for the recall request in onClick.
                            mJobRetId = data.getJobRetId();
                            mPrizeContent.setText(getResources().getString(R.string.job_prize,
                                    data.getRewardPoints()));
                            mHomeworkRequest.setText(data.getRequires());
                            StringBuilder timeText = new StringBuilder();
                            // An in-progress job shows its deadline, or the limit text when
                            // sEndTime is 0. Every other status shows the commit time instead.
                            if (mJobStatus == JOB_STATUS_WORK) {
                                timeText.append(getResources().getString(R.string.deadline_time));
                                if (sEndTime != 0) {
                                    timeText.append(mSimpleDateFormat.format(new Date(sEndTime * 1000)));
                                } else {
                                    timeText.append(getResources().getString(R.string.limit_time));
                                }
                            } else {
                                timeText.append(getResources().getString(R.string.summit_time));
                                timeText.append(mSimpleDateFormat.format(new Date(data.getCommitTime() * 1000L)));
                            }

                            mDeadlineTime.setText(timeText.toString());
                            // Tags are checked in order: essence, then not passed, then score type
                            // 2, then full marks, then a numeric score. A score counts as full
                            // when it is within 0.01 of the maximum, so 99.995 against 100 gets
                            // the full-marks tag.
                            float jobScore = sJob.getScore();
                            if (sJob.isEssence()) {
                                mJobScore.setVisibility(View.GONE);
                                mStatusTag.setImageDrawable(getResources().getDrawable(R.drawable.icon_marrow_tag));
                            } else if (!sJob.isPassed()) {
                                mJobScore.setVisibility(View.GONE);
                                mStatusTag.setImageDrawable(getResources().getDrawable(R.drawable.icon_disqualified_tag));
                            } else if (sJob.getScoreType() == 2) {
                                mJobScore.setVisibility(View.GONE);
                                mStatusTag.setImageDrawable(getResources().getDrawable(R.drawable.icon_job_score));
                            } else if (Math.abs(jobScore - data.getMaxScore()) < 0.01) {
                                mJobScore.setVisibility(View.GONE);
                                mStatusTag.setImageDrawable(getResources().getDrawable(R.drawable.icon_full_marks));
                            } else {
                                mJobScore.setVisibility(View.VISIBLE);
                                mStatusTag.setImageDrawable(getResources().getDrawable(R.drawable.icon_job_score));
                                // The score is truncated toward zero, so 87.6 shows as 87. A
                                // negative score leaves the text unchanged.
                                if (jobScore >= 0) {
                                    mJobScore.setText(String.valueOf((int) jobScore));
                                }
                            }
                            String content = data.getTextContent();
                            content = UtilTools.stringCovert(content);
                            mJobContentText.setText(content);
                            // An empty evaluation hides the whole teacher comment section.
                            if (TextUtils.isEmpty(data.getEvaluation())) {
                                mTeacherComment.setVisibility(View.GONE);
                            } else {
                                mTeacherComment.setVisibility(View.VISIBLE);
                                String teatherComment = data.getEvaluation();
                                teatherComment = UtilTools.stringCovert(teatherComment);
                                mTeacherCommentText.setText(teatherComment);
                                mCommentTime.setText(mSimpleDateFormat.format(new Date(1000L * data.getReviewTime())));
                                // Shows only the reviewer's first character followed by the
                                // reviewer suffix string. An empty name leaves the previous text.
                                if (data.getReviewerName().length() != 0) {
                                    String namerFirst = data.getReviewerName().substring(0, 1);
                                    String reviewer = getResources().getString(R.string.reviewer_name);
                                    mTeacherName.setText(namerFirst + reviewer);
                                }
                            }

                            List<HomeworkDetailResult.Attachment> attachments = data.getAttachments();
                            if (attachments != null) {
                                // A single type-0 attachment hides the grid. Any other list is
                                // copied entry by entry.
                                if (attachments.size() == 1 && attachments.get(0).getType() == ATTACH_EMPTY) {
                                    mJobAttach.setVisibility(View.GONE);
                                } else {
                                    // Only audio, video and picture entries are copied. Each copy
                                    // keeps just the type and URL.
                                    for (int i = 0; i < attachments.size(); i++) {
                                        int jobType = attachments.get(i).getType();
                                        if (jobType == ATTACH_TYPE_AUDIO) {
                                            AttachModel.Attachments audio = new AttachModel.Attachments();
                                            audio.setType(ATTACH_TYPE_AUDIO);
                                            audio.setUrl(attachments.get(i).getUrl());
                                            mAttachments.add(audio);
                                        } else if (jobType == ATTACH_TYPE_VIDEO) {
                                            AttachModel.Attachments video = new AttachModel.Attachments();
                                            video.setType(ATTACH_TYPE_VIDEO);
                                            video.setUrl(attachments.get(i).getUrl());
                                            mAttachments.add(video);
                                        } else if (jobType == ATTACH_TYPE_PIC) {
                                            AttachModel.Attachments image = new AttachModel.Attachments();
                                            image.setType(ATTACH_TYPE_PIC);
                                            image.setUrl(attachments.get(i).getUrl());
                                            mAttachments.add(image);
                                        }
                                    }
                                    mAdapter.notifyDataSetChanged();
                                }
                            }

                        }

                        // A failed request leaves whatever the page already shows.
                        @Override
                        public void fail(int code, String msg) {
                        }
                    });
        }
    }

    /**
     * Android delivers onActivityResult before onResume, so a status changed by DoHomeworkActivity
     * is applied here by refleshPage before the detail is fetched again.
     */
    @Override
    protected void onResume() {
        refleshPage();
        initData();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stops the adapter's player so playback does not outlive the page.
        mAdapter.closePlayer();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mResetEdit)) {
            if (sJob != null) {
                // Recalls the submission using the stored job and work ids and the job-result id
                // from the last detail response.
                RequestUtil.getInstance().postJonRecall(this, sJob.getJobId(), sWorkId,
                        mJobRetId, new RequestUtil.RequestCallback<Integer>() {
                            @Override
                            public void success(Integer result) {
                                // Set before showDoHomework so the new screen receives JOB_RESET
                                // as true; this detail page then closes itself.
                                sResetEdit = true;
                                ToastUtils.showShortToast(getResources().getString(R.string.unreset_success));
                                showDoHomework();
                                finish();
                            }

                            @Override
                            public void fail(int code, String msg) {
                                ToastUtils.showShortToast(getResources().getString(
                                        R.string.unreset_warning));
                            }
                        });
            }
        } else if (v.equals(mDoHomework)) {
            showDoHomework();
        } else if (v.equals(mPageBack)) {
            // The player is closed before leaving, in addition to the close in onDestroy.
            mAdapter.closePlayer();
            onBackPressed();
        }
    }

    /**
     * Passes the ids and reset flag in a bundle. The request code is the one onActivityResult
     * checks.
     */
    private void showDoHomework() {
        if (sJob != null) {
            Intent intent = new Intent(HomeworkDetailActivity.this, DoHomeworkActivity.class);
            Bundle bundle = new Bundle();
            bundle.putLong(JOB_ID, sJob.getJobId());
            bundle.putLong(WORK_ID, sWorkId);
            bundle.putLong(TRAIN_ID, sTrainId);
            bundle.putBoolean(JOB_RESET, sResetEdit);
            intent.putExtras(bundle);
            startActivityForResult(intent, RESULT_JOB_DETAIL);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a submit result for this request changes the status.
        if (resultCode == Const.JobKey.RESULT_CODE_SUMMIT && requestCode == RESULT_JOB_DETAIL) {
            int backStatus = 0;
            if (data != null) {
                backStatus = data.getIntExtra(RETURN_STATUS, 0);
            }

            // A returned FINISHED (5) becomes awaiting review (3). Any other value, including a
            // missing extra read as 0, becomes reviewing (4).
            if (backStatus == JOB_STATUS_FINISHED) {
                mJobStatus = JOB_STATUS_UNREVIEW;
            } else {
                mJobStatus = JOB_STATUS_REVIEWING;
            }
        }
    }
}
