/*
 * Lists the user's downloaded videos and lets them delete rows one at a time or in batches. On
 * every resume initData rebuilds the row list from DownloadVideoUtil, grouping tasks that share a
 * subscriber id into one row; mDownloadSortList is the adapter's backing list, so changes to it
 * show after notifyDataSetChanged. The adapter's check map, keyed by row index, is shared with
 * this activity, which reads it to count and delete checked rows and rewrites its keys when a
 * single row is removed. Edit mode reveals the batch bar, and the adapter's check callbacks keep
 * the select-all state in step.
 */
package com.zalmevik.hiclass.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.MyDownloadAdapter;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.download.DownloadVideoUtil;
import com.zalmevik.hiclass.view.DownloadTaskDeleteDialog;
import com.zalmevik.hitv.download.bean.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDownloadActivity extends BaseCompatActivity
        implements View.OnClickListener {

    private ImageView mBack;
    private LinearLayout mDownloadEmpty;
    private ListView mDownloadList;

    private TextView mEdit;
    private LinearLayout mBatchOperation;
    private TextView mAllChoice;
    private TextView mBatchDelete;

    private boolean mIsEdit = false;
    /**
     * Select-all state; set both by the header button and by the adapter through onAllChecked.
     */
    private boolean mIsAllChoice = false;

    private MyDownloadAdapter mMyDownloadAdapter;
    /**
     * One entry per list row; each row holds one task or all tasks of one subscriber.
     */
    private List<List<DownloadTask>> mDownloadSortList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_download);
        mBack = findViewById(R.id.iv_page_back);
        mEdit = findViewById(R.id.tv_download_edit);
        mDownloadEmpty = findViewById(R.id.ll_download_empty);
        mBatchOperation = findViewById(R.id.ll_batch_operation);
        mAllChoice = findViewById(R.id.tv_all_choice);
        mBatchDelete = findViewById(R.id.tv_batch_delete);
        // The delete button starts with a count of zero checked rows.
        mBatchDelete.setText(getResources().getString(R.string.delete_note, 0));
        mDownloadList = findViewById(R.id.lv_download_list);
        mMyDownloadAdapter = new MyDownloadAdapter(this, R.layout.item_swipe_download_my_list, mDownloadSortList);
        mDownloadList.setAdapter(mMyDownloadAdapter);
        mBack.setOnClickListener(this);
        mEdit.setOnClickListener(this);
        mAllChoice.setOnClickListener(this);
        mBatchDelete.setOnClickListener(this);
        mMyDownloadAdapter.setDeteteListener((position) -> {
            List<DownloadTask> list = mDownloadSortList.get(position);
            String message;
            // A single-task row is named in the prompt; a grouped row is described by its task
            // count.
            if (list.size() == 1) {
                String name = list.get(0).getAppName();
                message = getResources().getString(R.string.knowledge_download_delet, name);
            } else {
                message = getResources().getString(R.string.coures_download_delete, list.size());
            }
            new DownloadTaskDeleteDialog(this, message, (View v) -> {
                for (int i = 0; i < list.size(); i++) {
                    DownloadVideoUtil.deleteDownloadTask(list.get(i));
                }
                mDownloadSortList.remove(position);
                // The check map is keyed by row index, so after removing a row every later key
                // moves down one and the removed row's key is dropped; e.g. checks at rows 0, 2
                // and 3 with row 2 deleted become checks at 0 and 2.
                Map<Integer, Boolean> checkMap = mMyDownloadAdapter.getMap();
                Map<Integer, Boolean> shifted = new HashMap<>();
                for (Map.Entry<Integer, Boolean> entry : checkMap.entrySet()) {
                    int key = entry.getKey();
                    if (key < position) {
                        shifted.put(key, entry.getValue());
                    } else if (key > position) {
                        shifted.put(key - 1, entry.getValue());
                    }
                }
                checkMap.clear();
                checkMap.putAll(shifted);
                mMyDownloadAdapter.notifyDataSetChanged();
                // Deleting the last row switches the page to its empty state and hides the edit
                // controls.
                if (mDownloadSortList.size() == 0) {
                    mDownloadEmpty.setVisibility(View.VISIBLE);
                    mEdit.setVisibility(View.INVISIBLE);
                    mBatchOperation.setVisibility(View.GONE);
                }

            }).show();
        });

        mMyDownloadAdapter.setCheckListener(new MyDownloadAdapter.CheckClickListener() {
            @Override
            public void onCheckChanged() {
                // Counts checked rows by the true values in the adapter's map; keys mapped to
                // false are ignored.
                int checkNumber = 0;
                Map<Integer, Boolean> isCheck_delete = mMyDownloadAdapter.getMap();
                for (Boolean value : isCheck_delete.values()) {
                    if (value) checkNumber++;
                }
                mBatchDelete.setText(getResources().getString(R.string.delete_note, checkNumber));
            }

            @Override
            public void onAllChecked(boolean all) {
                mIsAllChoice = all;
                if (mIsAllChoice) {
                    mAllChoice.setText(getResources().getString(R.string.cancel_all_chose));
                } else {
                    mAllChoice.setText(getResources().getString(R.string.all_choose));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Rebuilds the rows from scratch each time, so the list reflects tasks added or removed while
     * the page was away.
     */
    private void initData() {
        List<DownloadTask> mDownloadTaskList = DownloadVideoUtil.getAllTask();
        // With no tasks the row list is cleared, the empty view is shown, and the method returns.
        if (mDownloadTaskList.size() == 0) {
            mDownloadEmpty.setVisibility(View.VISIBLE);
            mEdit.setVisibility(View.INVISIBLE);
            mDownloadSortList.clear();
            mMyDownloadAdapter.notifyDataSetChanged();
            return;
        }
        mDownloadSortList.clear();
        // Groups tasks by subscriber id. A task with subscriber id 0 gets its own row under a
        // made-up key 0, -1, -2 and so on, so such tasks are never merged.
        Map<Long, List<DownloadTask>> map = new HashMap<>();
        long position = 0;
        for (DownloadTask mDownload : mDownloadTaskList) {
            if (mDownload.getSubscriberId() == 0) {
                List<DownloadTask> tempTask = new ArrayList<>();
                tempTask.add(mDownload);
                map.put(position, tempTask);
                position = position - 1;
            } else if (map.containsKey(mDownload.getSubscriberId())) {
                map.get(mDownload.getSubscriberId()).add(mDownload);
            } else {
                List<DownloadTask> tempTask = new ArrayList<>();
                tempTask.add(mDownload);
                map.put(mDownload.getSubscriberId(), tempTask);
            }
        }
        // Single-task groups are added first and grouped rows after, each set in the HashMap's
        // iteration order, which is not fixed. For example tasks A and B with id 0, C and D with
        // id 7 and E with id 9 give groups [A], [B], [C, D], [E]; the rows are A, B and E in map
        // order, then [C, D].
        List<List<DownloadTask>> downloadCourseList = new ArrayList<>();
        for (Long key : map.keySet()) {
            List<DownloadTask> mTempTask = map.get(key);
            if (mTempTask.size() == 1) {
                mDownloadSortList.add(mTempTask);
            } else {
                downloadCourseList.add(mTempTask);
            }
        }
        if (downloadCourseList.size() != 0) {
            for (List<DownloadTask> mDownload : downloadCourseList) {
                mDownloadSortList.add(mDownload);
            }
        }
        // Every task lands in some row, so with at least one task this shows the edit button.
        mEdit.setVisibility(mDownloadSortList.size() == 0 ? View.GONE : View.VISIBLE);
        mDownloadEmpty.setVisibility(View.GONE);
        mMyDownloadAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(mBack)) {
            finish();
        } else if (v.equals(mEdit)) {
            mIsEdit = !mIsEdit;
            if (mIsEdit) {
                mEdit.setText(getResources().getString(R.string.cancel_edit));
                mBatchOperation.setVisibility(View.VISIBLE);
            } else {
                mEdit.setText(getResources().getString(R.string.edit_page));
                mBatchOperation.setVisibility(View.INVISIBLE);
            }
            // The adapter gets the same edit flag, then the list is redrawn.
            mMyDownloadAdapter.isListEdit(mIsEdit);
            mMyDownloadAdapter.notifyDataSetChanged();
        } else if (v.equals(mAllChoice)) {
            mIsAllChoice = !mIsAllChoice;
            if (mIsAllChoice) {
                mAllChoice.setText(getResources().getString(R.string.cancel_all_chose));
                mMyDownloadAdapter.initCheck(true);
            } else {
                mAllChoice.setText(getResources().getString(R.string.all_choose));
                mMyDownloadAdapter.initCheck(false);
            }
            mMyDownloadAdapter.notifyDataSetChanged();
        } else if (v.equals(mBatchDelete)) {
            int deleteNumber = 0;
            Map<Integer, Boolean> isCheck_delete = mMyDownloadAdapter.getMap();
            for (Boolean value : isCheck_delete.values()) {
                if (value) deleteNumber++;
            }
            // Nothing is asked or deleted when no row is checked.
            if(deleteNumber > 0){
                String message = getResources().getString(R.string.all_download_delete, deleteNumber);
                new DownloadTaskDeleteDialog(this, message ,(View view) -> {
                    // Rows are walked from the end so removing row i does not shift the indexes of
                    // rows still to be checked; a row counts only if its key maps to true.
                    for (int i = mDownloadSortList.size() - 1; i >= 0; i--) {
                        if ((isCheck_delete.get(i) != null) && isCheck_delete.get(i)) {
                            List<DownloadTask> deleList = mDownloadSortList.get(i);
                            for (int j = 0; j < deleList.size(); j++) {
                                DownloadVideoUtil.deleteDownloadTask(deleList.get(j));
                            }
                            mDownloadSortList.remove(i);
                            isCheck_delete.remove(i);
                        }
                    }
                    // After a batch delete the count resets to zero and select-all is turned off.
                    mMyDownloadAdapter.notifyDataSetChanged();
                    mBatchDelete.setText(getResources().getString(R.string.delete_note, 0));
                    mIsAllChoice = false;
                    mAllChoice.setText(getResources().getString(R.string.all_choose));
                    if (mDownloadSortList.size() == 0) {
                        mDownloadEmpty.setVisibility(View.VISIBLE);
                        mEdit.setVisibility(View.INVISIBLE);
                        mBatchOperation.setVisibility(View.GONE);
                    }
                }).show();
            }
        }
    }
}
