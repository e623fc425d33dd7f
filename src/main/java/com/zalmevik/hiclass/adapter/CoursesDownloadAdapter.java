/*
 * Shows download tasks as list rows with a cover image, a title, a progress circle, an operation
 * button, a checkbox for edit mode and a swipe-to-delete view. getView binds each row through a
 * view holder, which registers one DownloadListener per row on the task it shows and posts a
 * button refresh to the main thread. Every listener callback except cancel and install-finish
 * posts notifyDataSetChanged, so progress changes re-run getView for visible rows. Check state
 * lives in a position-keyed map shared by getView, initCheck, isAllChecked and getMap. Check and
 * delete events go to the two optional callback interfaces.
 */
package com.zalmevik.hiclass.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.download.DownloadVideoUtil;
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

/**
 * Row count and items come from mDownloadTaskList rather than the superclass store, so changes to
 * that list show only after the list is notified.
 */
public class CoursesDownloadAdapter extends ArrayAdapter {
    private Context mContext;
    private boolean mIsEdit = false;
    private int mResourceId;
    private CheckClickListener mListener;
    private DeleteSwipeListener mDeleteListener;
    /**
     * Check state keyed by row position, not by task, so removing a task from the list leaves the
     * entries of later positions where they were.
     */
    private Map<Integer, Boolean> mCheckStatus = new HashMap<>();
    private List<DownloadTask> mDownloadTaskList;
    /**
     * Bound to the main looper so listener callbacks and button refreshes run on the UI thread
     * whatever thread triggers them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public CoursesDownloadAdapter(Context context, int resource, List<DownloadTask> dataList) {
        super(context, resource, dataList);
        mContext = context;
        mResourceId = resource;
        mDownloadTaskList = dataList;
        // Seeds a false entry for every current index so isAllChecked and setChecked never unbox a
        // missing value for the initial rows.
        initCheck(false);
    }

    @Override
    public int getCount() {
        return mDownloadTaskList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDownloadTaskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable when tasks are added or removed.
        return position;
    }

    /**
     * 1. 展示：封面、名字、进度
     * 2. 操作：播放、暂停、继续、重试、选择
     * 3. 刷新：考虑UI线程
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        KnowledgeDownloadViewHolder viewHolder;
        if (convertView == null) {
            // A new row inflates the layout and caches a holder in the view tag; a recycled row
            // reuses that holder, so holder fields carry state from its previous task.
            view = LayoutInflater.from(mContext).inflate(mResourceId, null);
            viewHolder = new KnowledgeDownloadViewHolder(view);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (KnowledgeDownloadViewHolder) view.getTag();
        }

        FilletTransformation transformation = new FilletTransformation(4);
        // Built on every bind; skipMemoryCache(true) makes Glide skip its memory cache for these
        // covers.
        RequestOptions options = new RequestOptions().
                placeholder(R.drawable.shape_placeholder_bg)
                .skipMemoryCache(true)
                .transform(transformation)
                .error(R.drawable.shape_placeholder_bg);
        DownloadTask downloadTask = mDownloadTaskList.get(position);

        viewHolder.getDownloadTitle().setText(downloadTask.getAppName());
        String coverUrl = downloadTask.getGenreInfo();
        // The title's tag remembers the last cover URL loaded into this row. On a fresh row the
        // tag is null and String.valueOf gives "null", which differs from a real URL, so the load
        // runs. A recycled row showing the same URL skips the reload.
        String oldCoverUrl = String.valueOf(viewHolder.getDownloadTitle().getTag());
        if (TextUtils.isEmpty(coverUrl) || !coverUrl.equals(oldCoverUrl)) {
            // The tag is updated before the Activity check, so a load skipped because the Activity
            // was finishing is not retried later for the same URL on this row.
            viewHolder.getDownloadTitle().setTag(coverUrl);
            if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                Glide.with(mContext).load(coverUrl).apply(options).into(viewHolder.getDownloadPic());
            }
        }
        // Moves the row's progress listener from the previously shown task to this one and queues
        // the button refresh.
        viewHolder.refreshStatus(downloadTask);

        // The listener is replaced before setChecked below, so the change event fired by
        // setChecked writes to this position, not to the position the recycled row showed before.
        // That event also calls the check callbacks once per bind.
        viewHolder.getDownloadCheck().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mCheckStatus.put(position, isChecked);
                if (mListener != null) {
                    mListener.onCheckChanged();
                    mListener.onAllChecked(isAllChecked());
                }
            }
        });

        // Positions beyond those seeded by initCheck get a false entry here, otherwise unboxing
        // the null in setChecked would throw.
        if (mCheckStatus.get(position) == null) {
            mCheckStatus.put(position, false);
        }

        viewHolder.getDownloadCheck().setChecked(mCheckStatus.get(position));

        // Edit mode shows the checkbox and sets the swipe delete width to 0; normal mode hides the
        // checkbox and restores the width from the webdemen_66 dimension.
        if (mIsEdit) {
            viewHolder.getSwipeLayout().mDeleteViewWidth = 0;
            viewHolder.getDownloadCheck().setVisibility(View.VISIBLE);
        } else {
            viewHolder.getSwipeLayout().mDeleteViewWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_66);
            viewHolder.getDownloadCheck().setVisibility(View.GONE);
        }

        viewHolder.getSwipeLayout().setOnItemClickListener(new SwipeLayout.OnItemClickListener() {
            @Override
            public void onItemClick() {
                DownloadTask downloadTask = mDownloadTaskList.get(position);
                long knowledgeId = 0;
                try {
                    // The package-name field holds the numeric knowledge id; if it does not parse,
                    // knowledgeId stays 0 and is still passed to the finish check.
                    knowledgeId = Long.parseLong(downloadTask.getAppPackName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only finished downloads open a page on click; other states ignore the tap.
                if (DownloadVideoUtil.isDownloadFinishByKnowledgeId(knowledgeId)) {
                    DownloadVideoUtil.jumpPageFromManage(mContext, knowledgeId);
                }
            }
        });
        viewHolder.getSwipeLayout().getDeleteView().setOnClickListener(v -> {
            // The open swipe is closed before the callback, and the callback gets the row
            // position, not the task.
            SwipeLayoutManager.getInstance().quickClose();
            if (mDeleteListener != null) {
                mDeleteListener.onDeleteChanged(position);
            }
        });
        return view;
    }

    /**
     * Only stores the flag; it takes effect when getView next runs, so the caller must refresh the
     * list.
     */
    public void isListEdit(boolean isEdit) {
        mIsEdit = isEdit;
    }

    /**
     * Overwrites entries 0 to size-1 with one value, used to select or clear all; entries at
     * indices past the current size are left untouched.
     */
    public void initCheck(boolean isChecked) {
        for (int i = 0; i < mDownloadTaskList.size(); i++) {
            mCheckStatus.put(i, isChecked);
        }
    }

    /**
     * Returns false at the first unchecked index and true otherwise, including for an empty list.
     * Every index from 0 to size-1 needs an entry, which initCheck and getView supply. Example:
     * entries {0=true, 1=false, 2=true} stop at index 1 and return false.
     */
    public boolean isAllChecked() {
        boolean checked = true;
        for (int i = 0; i < mDownloadTaskList.size(); i++) {
            if (!mCheckStatus.get(i)) {
                checked = mCheckStatus.get(i);
                break;
            }
        }
        return checked;
    }

    /**
     * Returns the live map itself, so caller changes alter the adapter's check state.
     */
    public Map<Integer, Boolean> getMap() {
        return mCheckStatus;
    }

    public void setCheckListener(CheckClickListener listener) {
        mListener = listener;
    }

    /**
     * Sets the receiver of the position passed when a row's delete view is tapped.
     */
    public void setDeteteListener(DeleteSwipeListener listener) {
        mDeleteListener = listener;
    }

    /**
     * Called from each checkbox change: first onCheckChanged, then onAllChecked with the result of
     * isAllChecked.
     */
    public interface CheckClickListener {
        void onCheckChanged();

        void onAllChecked(boolean checked);
    }

    public interface DeleteSwipeListener {
        void onDeleteChanged(int position);
    }

    /**
     * Inner class, so its listener can reach the adapter's handler, context and
     * notifyDataSetChanged.
     */
    private class KnowledgeDownloadViewHolder {
        private View mContentView;
        private ImageView mDownloadPic;
        private TextView mDownloadTitle;
        private CheckBox mDownloadCheck;
        private TextView mDownloadStatus;
        private CircleView mDownloadProgress;
        private ImageView mDownloadStatusPic;
        private FrameLayout mDownloadOperation;
        private SwipeLayout mSwipelayout;
        /**
         * The task this row's listener is currently attached to, so a rebind can detach it from
         * the old task.
         */
        private DownloadTask mBoundTask;

        public KnowledgeDownloadViewHolder(View view) {
            mContentView = view;
        }

        /**
         * Each getter looks its view up once on first use and caches it in a field for later
         * binds.
         */
        public CheckBox getDownloadCheck() {
            if (mDownloadCheck == null) {
                mDownloadCheck = mContentView.findViewById(R.id.cb_knowledge_choice);
            }
            return mDownloadCheck;
        }

        public ImageView getDownloadPic() {
            if (mDownloadPic == null) {
                mDownloadPic = mContentView.findViewById(R.id.iv_knowledge_pic);
            }
            return mDownloadPic;
        }

        public TextView getDownloadTitle() {
            if (mDownloadTitle == null) {
                mDownloadTitle = mContentView.findViewById(R.id.tv_knowledge_title);
            }
            return mDownloadTitle;
        }

        public TextView getDownloadStatus() {
            if (mDownloadStatus == null) {
                mDownloadStatus = mContentView.findViewById(R.id.tv_download_status);
            }
            return mDownloadStatus;
        }

        public CircleView getDownloadProgress() {
            if (mDownloadProgress == null) {
                mDownloadProgress = mContentView.findViewById(R.id.pb_knowledge_progress);
            }
            return mDownloadProgress;
        }

        public ImageView getDownloadStatusPic() {
            if (mDownloadStatusPic == null) {
                mDownloadStatusPic = mContentView.findViewById(R.id.iv_knowledge_status);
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

        /**
         * Registers the holder's listener on every bind, and takes it off the task the recycled row
         * showed before. The button refresh is posted to the main looper, so it runs on a later
         * loop turn, not inside this getView call.
         */
        public void refreshStatus(DownloadTask downloadTask) {
            if (mBoundTask != null && mBoundTask != downloadTask) {
                mBoundTask.removeDownloadListener(mDownloadListener);
            }
            mBoundTask = downloadTask;
            if (downloadTask != null) {
                downloadTask.addDownloadListener(mDownloadListener);
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshDownloadBtn(downloadTask);
                }
            });
        }

        /**
         * Reads the status once; the click listener captures that value, so a tap acts on the
         * status seen at the last refresh. Pause or Waiting taps pause the task; Continue or Retry
         * taps start or resume it with mContext.
         */
        private void refreshDownloadBtn(DownloadTask downloadTask) {
            DownloadVideoUtil.KnowledgeStatus mDownloadTaskStatus = DownloadVideoUtil.checkLearningStatusDis(downloadTask);
            getDownloadOperation().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (DownloadVideoUtil.KnowledgeStatus.Knowledge_Pause.equals(mDownloadTaskStatus) || DownloadVideoUtil.KnowledgeStatus.Knowledge_Waiting.equals(mDownloadTaskStatus)) {
                        DownloadVideoUtil.pauseDownloadTask(downloadTask);
                    } else if (DownloadVideoUtil.KnowledgeStatus.Knowledge_Continue.equals(mDownloadTaskStatus) || DownloadVideoUtil.KnowledgeStatus.Knowledge_Retry.equals(mDownloadTaskStatus)) {
                        DownloadVideoUtil.doDownloadTask(downloadTask, mContext);
                    }
                }
            });
            // Not yet downloaded: hides the button and empties the progress circle.
            if (DownloadVideoUtil.KnowledgeStatus.Knowledge_Undownload.equals(mDownloadTaskStatus)) {
                getDownloadOperation().setVisibility(View.GONE);
                getDownloadProgress().setProgress(0);
            } else if (DownloadVideoUtil.KnowledgeStatus.Knowledge_Pause.equals(mDownloadTaskStatus) || DownloadVideoUtil.KnowledgeStatus.Knowledge_Waiting.equals(mDownloadTaskStatus)) {
                getDownloadOperation().setVisibility(View.VISIBLE);
                getDownloadStatusPic().setImageResource(R.drawable.icon_download_pause);
                // The status is read again here, so if the task finished between the two reads,
                // the button turns invisible instead of visible.
                DownloadVideoUtil.KnowledgeStatus taskStatus = DownloadVideoUtil.checkLearningStatusDis(downloadTask);
                if (DownloadVideoUtil.KnowledgeStatus.Knowledge_Finish.equals(taskStatus)) {
                    getDownloadOperation().setVisibility(View.INVISIBLE);
                } else {
                    getDownloadOperation().setVisibility(View.VISIBLE);
                }
                if (downloadTask != null) {
                    // Progress is truncated to an int before formatting, e.g. 42.7 gives 42 in
                    // both the text and the circle, with "%" appended after the formatted string.
                    getDownloadStatus().setText(mContext.getString(R.string.my_download_progress,
                            (int) downloadTask.getProgress()) + "%");
                    getDownloadProgress().setProgress((int) downloadTask.getProgress());
                }
            } else if (DownloadVideoUtil.KnowledgeStatus.Knowledge_Continue.equals(mDownloadTaskStatus) || DownloadVideoUtil.KnowledgeStatus.Knowledge_Retry.equals(mDownloadTaskStatus)) {
                getDownloadOperation().setVisibility(View.VISIBLE);
                // Continue or Retry rows show the paused text and the process icon while the
                // circle keeps the task's progress; the status text is not set to a percentage
                // here.
                getDownloadStatus().setText(mContext.getResources().getString(R.string.download_task_pause));
                getDownloadStatusPic().setImageResource(R.drawable.icon_download_process);
                DownloadVideoUtil.KnowledgeStatus taskStatus = DownloadVideoUtil.checkLearningStatusDis(downloadTask);
                if (DownloadVideoUtil.KnowledgeStatus.Knowledge_Finish.equals(taskStatus)) {
                    getDownloadOperation().setVisibility(View.INVISIBLE);
                } else {
                    getDownloadOperation().setVisibility(View.VISIBLE);
                }
                if (downloadTask != null) {
                    getDownloadProgress().setProgress((int) downloadTask.getProgress());
                }
            } else if (DownloadVideoUtil.KnowledgeStatus.Knowledge_Finish.equals(mDownloadTaskStatus)) {
                // Finished rows show the finished text, hide the button and fill the circle to
                // 100. A status matching no branch leaves the views as the recycled row last set
                // them.
                getDownloadStatus().setText(mContext.getResources().getString(R.string.download_task_finished));
                getDownloadOperation().setVisibility(View.GONE);
                getDownloadProgress().setProgress(100);
            }
        }

        /**
         * Sets only button visibility and progress: invisible for Undownload or Finish, visible
         * for any other status, then the truncated percent text and circle value when the task is
         * non-null.
         */
        private void refreshProgress(DownloadTask downloadTask) {
            DownloadVideoUtil.KnowledgeStatus mDownloadTaskStatus = DownloadVideoUtil.checkLearningStatusDis(downloadTask);
            if (DownloadVideoUtil.KnowledgeStatus.Knowledge_Undownload.equals(mDownloadTaskStatus)) {
                getDownloadOperation().setVisibility(View.INVISIBLE);
            } else if (DownloadVideoUtil.KnowledgeStatus.Knowledge_Finish.equals(mDownloadTaskStatus)) {
                getDownloadOperation().setVisibility(View.INVISIBLE);
            } else {
                getDownloadOperation().setVisibility(View.VISIBLE);
            }
            if (downloadTask != null) {
                getDownloadStatus().setText(mContext.getString(R.string.my_download_progress,
                        (int) downloadTask.getProgress()) + "%");
                getDownloadProgress().setProgress((int) downloadTask.getProgress());
            }
        }

        /**
         * One listener per holder, shared by whichever task the holder is bound to; each refresh
         * goes through notifyDataSetChanged, which rebinds all visible rows rather than only this
         * one.
         */
        private DownloadListener mDownloadListener = new DownloadListener() {
            @Override
            public void reportDownloadStart(DownloadTask downloadTask) {
                HiLog.d("CEXX ---> reportDownloadStart");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void reportDownloadWaiting(DownloadTask downloadTask) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void reportDownloadResume(DownloadTask downloadTask) {
                HiLog.d("CEXX ---> reportDownloadResume");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void reportDownloadProgress(DownloadTask downloadTask) {
                HiLog.d("CEXX ---> reportDownloadProgress");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void reportDownloadFailed(DownloadTask downloadTask) {
                HiLog.d("CEXX ---> reportDownloadFailed");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void reportDownloadPause(DownloadTask downloadTask) {
                HiLog.d("CEXX ---> reportDownloadPause");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void reportDownloadCancel(DownloadTask downloadTask) {
                HiLog.d("CEXX ---> reportDownloadCancel");
                // The posted runnable is empty, so a cancel does not refresh the list.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void reportDownloadFinish(DownloadTask downloadTask) {
                HiLog.d("CEXX ---> reportDownloadFinish");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void reportDownloadPatching(DownloadTask downloadTask) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }

            // Install-finish events are ignored.
            @Override
            public void reportDownloadInstallFinish(DownloadTask downloadTask) {
            }
        };
    }
}
