/*
 * Lists the downloaded tasks that belong to one course and lets the user delete them one at a time
 * or in batches. onCreate filters every task from DownloadVideoUtil by the course id in the
 * intent, hands the list to CoursesDownloadAdapter and wires the adapter's delete and check
 * callbacks. Edit mode shows the adapter's checkboxes and the batch bar. The adapter's check map,
 * keyed by list position, drives both the selected count and the batch delete. Every deletion
 * removes the task through DownloadVideoUtil and from mDownloadTaskList, refreshes the adapter and
 * switches to the empty view once nothing is left.
 */
package com.zalmevik.hiclass.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.CoursesDownloadAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.download.DownloadVideoUtil;
import com.zalmevik.hiclass.view.DownloadTaskDeleteDialog;
import com.zalmevik.hitv.download.bean.DownloadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 已下载的课程知识点列表
 */
public class CoursesDownloadActivity extends BaseCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the caller passes the course id as a long.
     */
    public static final String COURSE_KNOWLEDGE_LIST = "courseId";

    private ImageView mBack;
    private TextView mEdit;
    private LinearLayout mDownloadEmpty;
    private LinearLayout mBatchOperation;
    private TextView mAllChoice;
    private TextView mBatchDelete;
    private TextView mCourseTitle;

    /**
     * mIsEdit controls whether checkboxes and the batch bar show; mIsAllChoice drives the
     * select-all label and is also set by the adapter through onAllChecked.
     */
    private boolean mIsEdit = false;
    private boolean mIsAllChoice = false;

    private ListView mCoursesList;
    private CoursesDownloadAdapter mAdapter;
    private List<DownloadTask> mDownloadTaskList = new ArrayList<DownloadTask>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses_dowmload);

        mBack = (ImageView) findViewById(R.id.iv_page_back);
        mEdit = (TextView) findViewById(R.id.tv_download_edit);
        mDownloadEmpty = (LinearLayout) findViewById(R.id.ll_download_empty);
        mBatchOperation = (LinearLayout) findViewById(R.id.ll_batch_operation);
        //batch choose
        mAllChoice = (TextView) findViewById(R.id.tv_all_choice);
        mBatchDelete = (TextView) findViewById(R.id.tv_batch_delete);
        mBatchDelete.setText(getResources().getString(R.string.delete_note, 0));
        //course title
        mCourseTitle = (TextView) findViewById(R.id.tv_page_title);

        // Without extras the id stays 0, so only tasks whose subscriber id is 0 are listed.
        long courseId = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            courseId = bundle.getLong(COURSE_KNOWLEDGE_LIST);
        }
        //get downloaded tasks of this course by courseId
        List<DownloadTask> allTasks = DownloadVideoUtil.getAllTask();
        for (int i = 0; i < allTasks.size(); i++) {
            // A task belongs to the course when its subscriber id equals the course id.
            if (allTasks.get(i).getSubscriberId() == courseId) {
                mDownloadTaskList.add(allTasks.get(i));
            }
        }
        //show knowledge list
        if (mDownloadTaskList != null) {
            mCoursesList = (ListView) findViewById(R.id.lv_download_list);
            mAdapter = new CoursesDownloadAdapter(this, R.layout.item_swipe_download_course_list, mDownloadTaskList);
            mCoursesList.setAdapter(mAdapter);
            if (mDownloadTaskList.size() > 0) {
                // The page title is taken from the first task's getIconCachePath value.
                mCourseTitle.setText(mDownloadTaskList.get(0).getIconCachePath());
            }
            // Edit is hidden for an empty list, since there is nothing to select.
            mEdit.setVisibility(mDownloadTaskList.size() == 0 ? View.GONE : View.VISIBLE);
        }

        mBack.setOnClickListener(this);
        mEdit.setOnClickListener(this);
        mAllChoice.setOnClickListener(this);
        mBatchDelete.setOnClickListener(this);

        // A single-item delete asks for confirmation that names the item; the position used is the
        // one the adapter reported when the dialog opened.
        mAdapter.setDeteteListener(position -> {
            String name = "";
            if (null != mDownloadTaskList) {
                name = mDownloadTaskList.get(position).getAppName();
            }
            String message = getResources().getString(R.string.knowledge_download_delet, name);
            new DownloadTaskDeleteDialog(this, message, v -> {
                DownloadVideoUtil.deleteDownloadTask(mDownloadTaskList.get(position));
                // The task is deleted in DownloadVideoUtil before it leaves the list, and
                // notifyDataSetChanged then redraws the list.
                mDownloadTaskList.remove(position);
                mAdapter.notifyDataSetChanged();
                if (mDownloadTaskList.size() == 0) {
                    mDownloadEmpty.setVisibility(View.VISIBLE);
                    mEdit.setVisibility(View.INVISIBLE);
                    mBatchOperation.setVisibility(View.GONE);
                }
            }).show();
        });

        mAdapter.setCheckListener(new CoursesDownloadAdapter.CheckClickListener() {
            @Override
            public void onCheckChanged() {
                // Counts the true entries rather than the map size, so an entry set to false is
                // not counted as selected.
                Map<Integer, Boolean> isCheck_delete = mAdapter.getMap();
                int checkNumber = 0;
                for (boolean value : isCheck_delete.values()) {
                    if (value) {
                        checkNumber++;
                    }
                }
                mBatchDelete.setText(getResources().getString(R.string.delete_note, checkNumber));
            }

            @Override
            public void onAllChecked(boolean isChecked) {
                // Keeps the activity's select-all flag in step with the adapter, so the next tap
                // on the select-all button toggles from the right state.
                mIsAllChoice = isChecked;
                if (mIsAllChoice) {
                    mAllChoice.setText(getResources().getString(R.string.cancel_all_chose));
                } else {
                    mAllChoice.setText(getResources().getString(R.string.all_choose));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mBack)) {
            finish();
        } else if (v.equals(mEdit)) {
            // Entering or leaving edit mode flips the button label and the batch bar, then tells
            // the adapter to show or hide its checkboxes.
            mIsEdit = !mIsEdit;
            if (mIsEdit) {
                mEdit.setText(getResources().getString(R.string.cancel_edit));
                mBatchOperation.setVisibility(View.VISIBLE);
            } else {
                mEdit.setText(getResources().getString(R.string.edit_page));
                mBatchOperation.setVisibility(View.GONE);
            }
            //show hidden checkbox
            mAdapter.isListEdit(mIsEdit);
            mAdapter.notifyDataSetChanged();
        } else if (v.equals(mAllChoice)) {
            mIsAllChoice = !mIsAllChoice;
            if (mIsAllChoice) {
                mAllChoice.setText(getResources().getString(R.string.cancel_all_chose));
                // initCheck marks every item in the adapter as checked or unchecked to match the
                // new select-all state.
                mAdapter.initCheck(true);
            } else {
                mAllChoice.setText(getResources().getString(R.string.all_choose));
                mAdapter.initCheck(false);
            }
            mAdapter.notifyDataSetChanged();

        } else if (v.equals(mBatchDelete)) {
            Map<Integer, Boolean> isCheck_delete = mAdapter.getMap();
            int deleteNumber = 0;
            for (boolean value : isCheck_delete.values()) {
                if (value) {
                    deleteNumber++;
                }
            }
            // With nothing checked the tap does nothing; otherwise the dialog states how many
            // tasks will be deleted.
            if (deleteNumber > 0) {
                String message = getResources().getString(R.string.all_download_delete, deleteNumber);
                new DownloadTaskDeleteDialog(this, message, v1 -> {
                    // count is fixed before the loop while the list shrinks, and the map keeps the
                    // original positions, so each key i maps to i minus the number removed so far.
                    // With four items and items 1 and 2 checked, item 1 goes at position 1; then,
                    // with the count down to 3, i = 2 gives position 1, where the former item 2
                    // now sits.
                    int count = mAdapter.getCount();
                    for (int i = 0; i < count; i++) {
                        // shift the index by the number of items already removed
                        int position = i - (count - mAdapter.getCount());
                        if (isCheck_delete.get(i) != null && isCheck_delete.get(i)) {
                            // Removing the key stops a deleted position from counting as checked
                            // later.
                            isCheck_delete.remove(i);
                            DownloadVideoUtil.deleteDownloadTask(mDownloadTaskList.get(position));
                            mDownloadTaskList.remove(position);
                        }
                    }
                    // The selection state and both labels are reset after the batch, because the
                    // checked items are gone.
                    mIsAllChoice = false;
                    mAllChoice.setText(getResources().getString(R.string.all_choose));
                    mBatchDelete.setText(getResources().getString(R.string.delete_note, 0));
                    mAdapter.notifyDataSetChanged();
                    if (mDownloadTaskList.size() == 0) {
                        mDownloadEmpty.setVisibility(View.VISIBLE);
                        mEdit.setVisibility(View.INVISIBLE);
                        mBatchOperation.setVisibility(View.GONE);
                    }
                }).show();
            }
        }
    }
}
