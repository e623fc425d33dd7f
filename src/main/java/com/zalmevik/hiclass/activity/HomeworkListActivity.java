/*
 * Shows the homework jobs for one work and training id, reloaded from the server each time the
 * screen resumes, with a course header shown only when the reply has a name or cover. start() puts
 * the ids and title in static fields rather than the Intent. onSaveInstanceState copies them into
 * the Bundle and onCreate reads them back on restore. Each successful reply replaces the adapter,
 * list and header. Tapping a row decides whether the job reopens for editing and passes that row
 * to HomeworkDetailActivity.
 */
package com.zalmevik.hiclass.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.HomeworkListAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.model.HomeworkListResult;
import com.zalmevik.hiclass.util.RequestUtil;

import java.util.List;

public class HomeworkListActivity extends BaseCompatActivity {

    private ImageView mPageBack;
    private TextView mPageTitle;
    private ImageView mCoursePic;
    private TextView mCourseTitle;
    private ListView mHomeworkList;
    private LinearLayout mCourseInfo;
    private TextView mTvLine;

    private HomeworkListAdapter mAdapter;

    /**
     * Compared with getRejected() of a tapped row; together with JOB_STATUS_UNFINISH it selects
     * the reset-edit case.
     */
    private static final int JOB_REJECTED = 1;
    private HomeworkListResult mJobListResult = new HomeworkListResult();
    private List<HomeworkListResult.JobRet> mDataList;
    private HomeworkListResult.Data mData;

    /**
     * Static, so every instance shares them; start() writes them just before launching, and the
     * Intent carries no extras.
     */
    private static long mWorkId;
    private static long mTrainId;
    private static String mJobTitle;
    private static final int JOB_STATUS_UNFINISH = 2;

    /**
     * Recomputed on every row tap just before showJobDetail reads it.
     */
    private boolean mIsResetEdit = false;

    public static void start(Context context, long workId, long trainId, String jobTitle) {
        mWorkId = workId;
        mTrainId = trainId;
        mJobTitle = jobTitle;
        Intent jobIntent = new Intent(context, HomeworkListActivity.class);
        context.startActivity(jobIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // On restore the Bundle overwrites the static values, which matter if the process was
        // recreated and the statics lost.
        if (savedInstanceState != null) {
            mWorkId = savedInstanceState.getLong("workId");
            mTrainId = savedInstanceState.getLong("trainId");
            mJobTitle = savedInstanceState.getString("jobTitle");
        }
        setContentView(R.layout.activity_homework_list);
        mPageBack = findViewById(R.id.iv_page_back);
        mPageTitle = findViewById(R.id.tv_page_title);
        mPageTitle.setText(mJobTitle);

        mCoursePic = findViewById(R.id.iv_course_pic);
        mCourseTitle = findViewById(R.id.tv_course_title);
        mHomeworkList = findViewById(R.id.lv_homework_list);

        mCourseInfo = findViewById(R.id.ll_course_info);
        mTvLine = findViewById(R.id.tv_line);

        // Hidden until a reply shows there is work info worth displaying.
        mCourseInfo.setVisibility(View.GONE);
        mTvLine.setVisibility(View.GONE);

        mPageBack.setOnClickListener((view) -> finish());

        // Only a row that is both unfinished (status 2) and rejected (1) opens with reset-edit on;
        // status 2 with rejected 0 gives false. mDataList is set only by a successful reply.
        mHomeworkList.setOnItemClickListener((parent, view, position, id) -> {
            if (mDataList.get(position).getJobStatus() == JOB_STATUS_UNFINISH && mDataList.get(position).getRejected() == JOB_REJECTED) {
                mIsResetEdit = true;
            } else {
                mIsResetEdit = false;
            }
            showJobDetail(position);
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("workId", mWorkId);
        outState.putLong("trainId", mTrainId);
        outState.putString("jobTitle", mJobTitle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the detail screen fetches fresh job states.
        initData();
    }

    private void initData() {
        RequestUtil.getInstance().getJobList(this, mWorkId, mTrainId, new RequestUtil.RequestCallback<HomeworkListResult.Data>() {
            @Override
            public void success(HomeworkListResult.Data result) {
                // Empties the previous reply's list before the reference is replaced below.
                if (mDataList != null) {
                    mDataList.clear();
                }
                mJobListResult.setData(result);
                if (mJobListResult.getData() != null) {
                    mData = mJobListResult.getData();
                    mDataList = mJobListResult.getData().getJobRetList();
                    // A new adapter is built per reply from the whole Data object, not only the
                    // job list.
                    mAdapter = new HomeworkListAdapter(HomeworkListActivity.this, mData);
                    mHomeworkList.setAdapter(mAdapter);
                    if (mJobListResult.getData().getWorkInfo() != null) {
                        // The header hides only when both name and cover are empty; a cover URL
                        // with an empty name still shows it, with a blank title.
                        if (mJobListResult.getData().getWorkInfo().getWorkName().isEmpty() && mJobListResult.getData().getWorkInfo().getCoverPic().isEmpty()) {
                            mCourseInfo.setVisibility(View.GONE);
                            mTvLine.setVisibility(View.GONE);
                        } else {
                            mCourseInfo.setVisibility(View.VISIBLE);
                            mTvLine.setVisibility(View.VISIBLE);
                            mCourseTitle.setText(mJobListResult.getData().getWorkInfo().getWorkName());
                            // The reply can arrive after finish(), when loading into this screen
                            // is skipped.
                            if (!isFinishing()) {
                                Glide.with(HomeworkListActivity.this)
                                        .load(mJobListResult.getData().getWorkInfo().getCoverPic())
                                        .error(R.drawable.bg_homework_course_default)
                                        .into(mCoursePic);
                            }
                        }
                    } else {
                        mCourseInfo.setVisibility(View.GONE);
                        mTvLine.setVisibility(View.GONE);
                    }

                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(int code, String msg) {

            }
        });
    }

    private void showJobDetail(int position) {
        // Passes 0 as the end time when the reply had no work info.
        HomeworkDetailActivity.start(HomeworkListActivity.this, mDataList.get(position), mTrainId, mWorkId, mData.getWorkInfo() == null ? 0 : mData.getWorkInfo().getEndTime(), mIsResetEdit);
    }
}
