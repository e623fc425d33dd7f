/*
 * Binds a list of download groups, each a list of DownloadTask, to rows that hold a
 * swipe-to-delete layout, a selection checkbox and a circular progress view. getView reuses a view
 * holder per row, restores that row's checkbox state from a map keyed by position, switches the
 * edit-mode visuals and wires row-click and delete callbacks. The holder's refreshStatus then
 * posts the actual filling of the row to the main thread. A group of one task is shown as a single
 * item with a pause/resume control and its own progress. A larger group is shown as a course with
 * its task count. Every event reported for a single task posts notifyDataSetChanged, so the whole
 * list rebinds and its status is redrawn.
 */
package com.zalmevik.hiclass.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.CoursesDownloadActivity;
import com.zalmevik.hiclass.download.DownloadVideoUtil;
import com.zalmevik.hiclass.download.DownloadVideoUtil.KnowledgeStatus;
import com.zalmevik.hiclass.utils.FilletTransformation;
import com.zalmevik.hiclass.utils.SwipeLayoutManager;
import com.zalmevik.hiclass.view.CircleView;
import com.zalmevik.hiclass.view.SwipeLayout;
import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDownloadAdapter extends ArrayAdapter {
    private Context mContext;
    private int mResourceId;
    private boolean mIsEdit = false;
    //存放checkbox选中状态
    private Map<Integer, Boolean> mCheckStatus = new HashMap<>();
    /**
     * Bound to the main looper so that both the deferred row filling and the notifyDataSetChanged
     * calls from download callbacks run on the UI thread, whatever thread posts them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private CheckClickListener mListener;
    private DeleteSwipeListener mDeleteListener;
    /**
     * The same list passed to the superclass, read directly by every position-based method here,
     * so adding or removing groups must go through this list and be followed by a notify.
     */
    private List<List<DownloadTask>> mDownloadSortList;

    /**
     * Marks every current position as unchecked before the first bind, so the selection map starts
     * with one entry per group.
     */
    public MyDownloadAdapter(Context context, int resourceId, List<List<DownloadTask>> downloadSortList) {
        super(context, resourceId, downloadSortList);
        mContext = context;
        mResourceId = resourceId;
        mDownloadSortList = downloadSortList;
        initCheck(false);
    }

    public int getCount() {//返回被适配器绑定的动态数组的数据项个数

        return mDownloadSortList.size();
    }

    public Object getItem(int position) {//返回被适配器绑定的动态数组中与指定索引对应的数据项

        return mDownloadSortList.get(position);
    }

    public long getItemId(int position) {//返回索引index

        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        List<DownloadTask> mDownloadTaskList = mDownloadSortList.get(position);
        // 等于1表示单媒体课，则置灰
        if (mDownloadTaskList.size() == 1) {
            // A group with exactly one task is a single-media lesson and is reported as disabled
            // to the list; its taps are still handled through the SwipeLayout click listener set
            // in getView.
            return false;
        }
        return super.isEnabled(position);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        MyDownloadViewHolder mViewHolder;
        //第一次动态加载布局文件
        if (convertView == null) {//如果convertView为空，则用LayoutInflater去加载布局，并实例化一个viewHolder
            // Inflates with a null parent, so the row is built without the ListView's layout
            // params.
            convertView = LayoutInflater.from(mContext).inflate(mResourceId, null);
            mViewHolder = new MyDownloadViewHolder(convertView);
            convertView.setTag(mViewHolder);//为view设置标签
        } else {
            mViewHolder = (MyDownloadViewHolder) convertView.getTag();//取出holder
        }

        final List<DownloadTask> mDownloadTaskList = mDownloadSortList.get(position);
        // Only schedules the field filling; the text, picture and progress are set a little later
        // on the main-thread queue, not before getView returns.
        mViewHolder.refreshStatus(mDownloadTaskList);

        // The listener is attached before setChecked below, so restoring state on a recycled row
        // writes to this position and not to the row's previous one; if it changes the box, it
        // also fires the check callbacks during binding.
        mViewHolder.getDownloadCheck().setOnCheckedChangeListener((buttonView, isChecked) -> {
            //每次状态发生变化，都保存到mCheckStatus里面
            mCheckStatus.put(position, isChecked);
            if (mListener != null) {
                mListener.onCheckChanged();
                mListener.onAllChecked(isAllChecked());
            }
        });
        // Positions that initCheck did not cover, such as groups added later, default to unchecked
        // here.
        if (mCheckStatus.get(position) == null) {
            mCheckStatus.put(position, false);
        }
        mViewHolder.getDownloadCheck().setChecked(mCheckStatus.get(position));

        if (mIsEdit) {//编辑状态隐藏修改按钮
            // In edit mode the delete area width is zeroed and the checkbox shown; in normal mode
            // the width comes from a dimension resource and the checkbox is removed from layout.
            mViewHolder.getSwipeLayout().mDeleteViewWidth = 0;
            mViewHolder.getDownloadCheck().setVisibility(View.VISIBLE);
        } else {
            mViewHolder.getSwipeLayout().mDeleteViewWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_66);//设置编辑按钮大小
            mViewHolder.getDownloadCheck().setVisibility(View.GONE);
        }
        mViewHolder.getSwipeLayout().setOnItemClickListener(new SwipeLayout.OnItemClickListener() {
            @Override
            public void onItemClick() {
                HiLog.d("onItemClick:" + position);
                List<DownloadTask> mDownloadTaskList = mDownloadSortList.get(position);
                // A single task is opened directly by its knowledge id, but only once its download
                // is finished. A group of several tasks opens the course download page instead.
                if (mDownloadTaskList.size() == 1) {
                    long knowledgeId = 0;
                    try {
                        // The knowledge id is stored as the task's app package name; if it is not
                        // a number, the id stays 0 and the finish check runs with 0.
                        knowledgeId = Long.parseLong(mDownloadTaskList.get(0).getAppPackName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (DownloadVideoUtil.isDownloadFinishByKnowledgeId(knowledgeId)) {
                        DownloadVideoUtil.jumpPageFromManage(mContext, knowledgeId);
                    }
                } else {
                    showNoteDetailPage(mDownloadTaskList);
                }
            }
        });

        //滑动删除
        mViewHolder.getSwipeLayout().getDeleteView().setOnClickListener(v -> {
            // Closes any open swipe row first, then reports the position to the listener, which is
            // responsible for removing the data.
            SwipeLayoutManager.getInstance().quickClose();
            if (mDeleteListener != null) {
                mDeleteListener.onDeleteChanged(position);
            }
        });

        return convertView;
    }

    public void showNoteDetailPage(List<DownloadTask> knowledgeList) {
        Intent intent = new Intent(mContext, CoursesDownloadActivity.class);
        Bundle bundle = new Bundle();
        // The course id is taken from the first task of the group, so every task in a group is
        // expected to share the same subscriber id.
        intent.putExtra("courseId", knowledgeList.get(0).getSubscriberId().longValue());
        // NEW_TASK lets the page start even when the adapter was built with a non-Activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    /**
     * Only stores the flag; the rows change when the list is next rebound.
     */
    public void isListEdit(boolean isEdit) {
        mIsEdit = isEdit;
    }

    //初始化选中状态
    public void initCheck(boolean flag) {
        // Overwrites entries 0 to size minus 1 with the same value, for example to select all or
        // clear all; it does not remove keys beyond the current size.
        for (int i = 0; i < mDownloadSortList.size(); i++) {
            mCheckStatus.put(i, flag);
        }
    }

    //判断是否全部选中
    public boolean isAllChecked() {
        // Returns false at the first position whose stored state is false; an empty list counts as
        // all checked and returns true.
        for (int i = 0; i < mDownloadSortList.size(); i++) {
            if (!mCheckStatus.get(i)) {
                return mCheckStatus.get(i);
            }
        }
        return true;
    }

    /**
     * Returns the live selection map, not a copy, so callers see later changes and their edits
     * affect the rows.
     */
    public Map<Integer, Boolean> getMap() {
        return mCheckStatus;
    }

    public void setCheckListener(CheckClickListener listener) {
        mListener = listener;
    }

    public void setDeteteListener(DeleteSwipeListener listener) {
        mDeleteListener = listener;
    }

    /**
     * Caches row views lazily: each getter looks up its view once through findViewById and then
     * returns the stored reference.
     */
    private class MyDownloadViewHolder {
        private View mContentView;
        private CheckBox mDownloadCheck;
        private ImageView mDownloadPic;
        private TextView mDownloadTitle;
        private TextView mCoursesTag;
        private TextView mDownloadStatus;
        private CircleView mDownloadProgress;
        private ImageView mDownloadStatusPic;
        private FrameLayout mDownloadOperation;
        private SwipeLayout mSwipelayout;

        public MyDownloadViewHolder(View contentView) {
            mContentView = contentView;
            // The operation button is looked up eagerly; the other views are found on first use.
            getDownloadOperation();
        }

        public CheckBox getDownloadCheck() {
            if (mDownloadCheck == null) {
                mDownloadCheck = mContentView.findViewById(R.id.cb_download_choice);
            }
            return mDownloadCheck;
        }

        public ImageView getDownloadPic() {
            if (mDownloadPic == null) {
                mDownloadPic = mContentView.findViewById(R.id.iv_download_pic);
            }
            return mDownloadPic;
        }

        public TextView getDownloadTitle() {
            if (mDownloadTitle == null) {
                mDownloadTitle = mContentView.findViewById(R.id.tv_download_title);
            }
            return mDownloadTitle;
        }

        public TextView getCoursesTag() {
            if (mCoursesTag == null) {
                mCoursesTag = mContentView.findViewById(R.id.tv_courses_tag);
            }
            return mCoursesTag;
        }

        public TextView getDownloadStatus() {
            if (mDownloadStatus == null) {
                mDownloadStatus = mContentView.findViewById(R.id.tv_download_status);
            }
            return mDownloadStatus;
        }

        public CircleView getDownloadProgress() {
            if (mDownloadProgress == null) {
                mDownloadProgress = mContentView.findViewById(R.id.pb_download_progress);
            }
            return mDownloadProgress;
        }

        public ImageView getDownloadStatusPic() {
            if (mDownloadStatusPic == null) {
                mDownloadStatusPic = mContentView.findViewById(R.id.iv_download_status);
            }
            return mDownloadStatusPic;
        }

        public FrameLayout getDownloadOperation() {
            if (mDownloadOperation == null) {
                mDownloadOperation = mContentView.findViewById(R.id.fl_download_operation);
            }
            return mDownloadOperation;
        }

        public SwipeLayout getSwipeLayout() {
            if (mSwipelayout == null) {
                mSwipelayout = mContentView.findViewById(R.id.sl_delete_item);
            }
            return mSwipelayout;
        }

        public void refreshStatus(List<DownloadTask> downloadTaskList) {
            // Corner rounding of 4 and skipping the memory cache apply to every picture load in
            // this row, and the same placeholder is used while loading and on error.
            FilletTransformation transformation = new FilletTransformation(4);
            RequestOptions options = new RequestOptions().placeholder(R.drawable.shape_placeholder_bg)
                    .skipMemoryCache(true).transform(transformation).error(R.drawable.shape_placeholder_bg);
            // Deferring to the handler means a row recycled quickly may receive several posts;
            // they run in order, so the last bind wins.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (downloadTaskList.size() == 1) {//单媒体课任务
                        DownloadTask downloadTask = downloadTaskList.get(0);
                        if (downloadTask != null) {
                            // Registers the shared listener on the task at each bind, so events
                            // from this task trigger list refreshes.
                            downloadTask.addDownloadListener(mDownloadListener);
                        }
                        getDownloadOperation().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The status is read again at click time, not at bind time. Pause
                                // or Waiting leads to a pause request, and Continue or Retry
                                // starts the download again.
                                KnowledgeStatus mDownloadTaskStatus = DownloadVideoUtil.checkLearningStatusDis(downloadTask);
                                if (KnowledgeStatus.Knowledge_Pause.equals(mDownloadTaskStatus) || KnowledgeStatus.Knowledge_Waiting.equals(mDownloadTaskStatus)) {
                                    DownloadVideoUtil.pauseDownloadTask(downloadTask);
                                } else if (KnowledgeStatus.Knowledge_Continue.equals(mDownloadTaskStatus)
                                        || KnowledgeStatus.Knowledge_Retry.equals(mDownloadTaskStatus)) {
                                    DownloadVideoUtil.doDownloadTask(downloadTask, mContext);
                                }
                            }
                        });
                        if (downloadTask != null) {
                            getDownloadTitle().setText(downloadTask.getAppName());
                            getCoursesTag().setVisibility(View.GONE);
                            String picUrl = downloadTask.getGenreInfo();
                            // The title view's tag remembers the last picture URL loaded into this
                            // row; String.valueOf turns a missing tag into the text "null".
                            String tagPic = String.valueOf(getDownloadTitle().getTag());
                            // The picture is reloaded only when the URL is empty or differs from
                            // the remembered one, which avoids reloading the same image on each
                            // progress refresh.
                            if (!TextUtils.isEmpty(picUrl) && picUrl.equals(tagPic)) {

                            } else {
                                getDownloadTitle().setTag(picUrl);
                                Glide.with(mContext).load(picUrl).apply(options).into(getDownloadPic());
                            }

                        }
                        // This status decides which of the four display branches runs; any other
                        // status leaves the row's previous texts and icons unchanged.
                        KnowledgeStatus mDownloadTaskStatus = DownloadVideoUtil.checkLearningStatusDis(downloadTask);
                        if (KnowledgeStatus.Knowledge_Undownload.equals(mDownloadTaskStatus)) {
                            //未下载，未操作
                            getDownloadOperation().setVisibility(View.GONE);
                            // Undownloaded tasks hide the control and show zero progress.
                            getDownloadProgress().setProgress(0);
                        } else if (KnowledgeStatus.Knowledge_Pause.equals(mDownloadTaskStatus) || KnowledgeStatus.Knowledge_Waiting.equals(mDownloadTaskStatus)) {
                            if (downloadTask != null) {
                                // The progress is truncated to an int before it is placed in the
                                // formatted string and on the progress circle.
                                getDownloadStatus().setText(mContext.getString(R.string.my_download_progress, (int) downloadTask.getProgress()) + "%");
                                getDownloadOperation().setVisibility(View.VISIBLE);
                                getDownloadStatusPic().setImageResource(R.drawable.icon_download_pause);
                                getDownloadProgress().setProgress((int) downloadTask.getProgress());
                            }
                        } else if (KnowledgeStatus.Knowledge_Continue.equals(mDownloadTaskStatus) || KnowledgeStatus.Knowledge_Retry.equals(mDownloadTaskStatus)) {
                            // Continue or Retry shows the control with the process icon and the
                            // pause-labelled status text, together with the current progress.
                            getDownloadOperation().setVisibility(View.VISIBLE);
                            getDownloadStatus().setText(mContext.getResources().getString(R.string.download_task_pause));
                            getDownloadStatusPic().setImageResource(R.drawable.icon_download_process);
                            getDownloadProgress().setProgress((int) downloadTask.getProgress());
                        } else if (KnowledgeStatus.Knowledge_Finish.equals(mDownloadTaskStatus)) {
                            // Finished tasks hide the control and fix the circle at 100.
                            getDownloadStatus().setText(mContext.getResources().getString(R.string.download_task_finished));
                            getDownloadOperation().setVisibility(View.GONE);
                            getDownloadProgress().setProgress(100);
                        }
                    } else {//多个知识点任务
                        // A multi-task course has no pause/resume control; its title, picture and
                        // tag all come from the first task's fields.
                        getDownloadOperation().setVisibility(View.GONE);
                        getDownloadTitle().setText(downloadTaskList.get(0).getIconCachePath());
                        getCoursesTag().setVisibility(View.VISIBLE);
                        // The status line shows the number of tasks in the group, so a group of 3
                        // shows the count 3.
                        getDownloadStatus().setText(mContext.getString(R.string.download_course_num, downloadTaskList.size()));
                        String picUrl = downloadTaskList.get(0).getAppIconUrl();
                        String tagPic = String.valueOf(getDownloadTitle().getTag());
                        if (!TextUtils.isEmpty(picUrl) && picUrl.equals(tagPic)) {

                        } else {
                            getDownloadTitle().setTag(picUrl);
                            // Glide is started only while the Activity context is alive; otherwise
                            // the tag is still updated but no image is requested.
                            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                                Glide.with(mContext).load(picUrl).apply(options).into(getDownloadPic());
                            }
                        }
                    }

                }

            });

        }

        /**
         * 监听下载状态的变化
         */
        private DownloadListener mDownloadListener = new DownloadListener() {

            // Each reported state change only logs and posts a full list refresh; the task
            // argument is not read, because the rebind reads state from the task again.
            @Override
            public void reportDownloadStart(DownloadTask downloadTask) {
                HiLog.d("CEXX ---> reportDownloadStart");
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        MyDownloadAdapter.this.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void reportDownloadResume(DownloadTask downloadTask) {
                HiLog.d("CEXX ---> reportDownloadResume");
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        MyDownloadAdapter.this.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void reportDownloadProgress(DownloadTask downloadTask) {
                HiLog.d("CEXX ---> reportDownloadProgress");
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        MyDownloadAdapter.this.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void reportDownloadPause(DownloadTask downloadTask) {
                HiLog.d("CEXX ---> reportDownloadPause");
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        MyDownloadAdapter.this.notifyDataSetChanged();
                    }
                });
            }

            // Install completion posts nothing, so it causes no refresh.
            @Override
            public void reportDownloadInstallFinish(DownloadTask downloadTask) {

            }

            @Override
            public void reportDownloadFinish(DownloadTask downloadTask) {
                HiLog.d("CEXX ---> reportDownloadFinish");
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        MyDownloadAdapter.this.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void reportDownloadFailed(DownloadTask downloadTask) {
                HiLog.d("CEXX ---> reportDownloadFailed");
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        MyDownloadAdapter.this.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void reportDownloadCancel(DownloadTask downloadTask) {
                HiLog.d("CEXX ---> reportDownloadCancel");
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        MyDownloadAdapter.this.notifyDataSetChanged();
                    }
                });
            }

            // Patching and waiting events refresh the list the same way but are not logged.
            @Override
            public void reportDownloadPatching(final DownloadTask downloadTask) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        MyDownloadAdapter.this.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void reportDownloadWaiting(final DownloadTask downloadTask) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        MyDownloadAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        };

    }

    /**
     * onCheckChanged is called after every checkbox change, and onAllChecked is then called with
     * the result of isAllChecked.
     */
    public interface CheckClickListener {
        void onCheckChanged();

        void onAllChecked(boolean all);
    }

    /**
     * Receives the position of the row whose delete area was tapped.
     */
    public interface DeleteSwipeListener {
        void onDeleteChanged(int postion);
    }

}
