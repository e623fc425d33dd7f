/*
 * Shows a bottom sheet of extra actions for a course or knowledge item: download, show content,
 * practice, related items, add notes, read notes and share. On the first show, onCreate binds the
 * views. initData then reads CourseDetailModel.Data to choose which action tiles stay, lays them
 * out with refreshPage and sends a notes request whose reply enables, dims or removes the
 * read-notes tile. Download state follows one of two paths: a knowledge item fills the videos
 * record and listens to its own DownloadTask through KnowledgeStatusManager, while any other type
 * registers a per-id listener with DownloadNotifyController. Listener callbacks post to the
 * main-looper handler before touching views, and dismiss detaches both listeners.
 */
package com.zalmevik.hiclass.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.KnowledgeExerciseActivity;
import com.zalmevik.hiclass.activity.KnowledgeRecommendActivity;
import com.zalmevik.hiclass.base.BaseCompatActivity;
import com.zalmevik.hiclass.download.CourseDownloadListener;
import com.zalmevik.hiclass.download.DownloadNotifyController;
import com.zalmevik.hiclass.download.DownloadVideoUtil;
import com.zalmevik.hiclass.download.DownloadVideoUtil.KnowledgeStatus;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.model.Learning;
import com.zalmevik.hiclass.model.LearningNoteResult;
import com.zalmevik.hiclass.util.Const;
import com.zalmevik.hiclass.util.LearningRecordUtil;
import com.zalmevik.hiclass.util.RequestUtil;
import com.zalmevik.hiclass.util.ShareUtil;
import com.zalmevik.hiclass.util.Utils;
import com.zalmevik.hitv.download.bean.DownloadListener;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One OnClickListener serves every clickable view, and onClick tells them apart by identity, so
 * initView must bind the fields before any click can arrive.
 */
public class MoreActionDialog extends Dialog implements View.OnClickListener {
    /**
     * Package names passed to ShareUtil.isInstallApplicaton in initView.
     */
    private static final String XINHONG = "com.zalmevik.kdweibo.client";
    private static final String WEIXIN = "com.tencent.mm";

    private static final int DOWNLOAD_FROM_COURSE = 0;
    /**
     * Written to videos as its download origin; the knowledge path sets DOWNLOAD_FROM_KNOWLEDGE.
     */
    private static final int DOWNLOAD_FROM_KNOWLEDGE = 1;

    /**
     * Compared with the base info type: 7 takes the knowledge path with its own DownloadTask. Any
     * other value registers the per-id course listener, but a download click acts only for 6,
     * where it opens CoursesDownloadDialog.
     */
    private static final int TYPE_COURSE = 6;
    private static final int TYPE_KNOWLEDGE = 7;
    /**
     * initData tests only 1 and 0. For share, any other value keeps the tile but leaves
     * mShareContent unset. For download, any other value keeps the tile unless the resource is
     * RAR.
     */
    private static final int SHARE_OPEN_FLAG = 1;
    private static final int SHARE_CLOSE_FLAG = 0;
    private static final int DOWNLOAD_OPEN_FLAG = 1;
    private static final int DOWNLOAD_CLOSE_FLAG = 0;
    /**
     * Base of the share link; initData appends the query string.
     */
    private static final String mShareBaseUrl = Const.HiClassURL.mWebBasicUrl + "/mweb/index.html";

    /**
     * Resource types from the base info. Only PIC and DOC copy the media list into videos. PIC,
     * DOC, SCORM and HTML keep the content, practice and related tiles, while RAR always loses the
     * download tile.
     */
    private static final int DOWNLOAD_TYPE_PIC = 0;
    private static final int DOWNLOAD_TYPE_DOC = 3;
    private static final int DOWNLOAD_TYPE_RAR = 4;
    private static final int DOWNLOAD_TYPE_SCORM = 5;
    private static final int DOWNLOAD_TYPE_HTML = 6;

    /**
     * Value sent as the type parameter of the share link.
     */
    private static final int SHARE_COURSE_KNOWLEDGE = 2;

    private Button mCancelButton;
    private FrameLayout mDownloadControl;
    private ImageView mDownloadStatusImage;
    private TextView mDownloadStatusText;
    private ImageView mContentDisplay;
    private ImageView mMyPractice;
    private ImageView mRelevantIntroduction;
    private ImageView mShareAction;
    private CircleView mDownloadProgress;
    /**
     * Share link text. It is set only when the share switch is 1 and is handed to
     * ShareUtil.shareTextIntent on a share click.
     */
    private String mShareContent;

    private ImageView mAddNotes;
    private ImageView mReadNotes;
    private TextView mTvReadNote;

    /**
     * Tile containers. initData chooses a subset and refreshPage places that subset in
     * mMoreActionGrid.
     */
    private RelativeLayout mAddNoteTable;
    private RelativeLayout mNoteDetailTable;
    private RelativeLayout mDownloadTable;
    private RelativeLayout mContentTable;
    private RelativeLayout mPracticeTable;
    private RelativeLayout mIntroductionTable;
    private RelativeLayout mShareTable;
    private GridLayout mMoreActionGrid;

    private Context mContext;
    /**
     * Created with the dialog. Its refreshStatus reads videos, so initData calls it only after
     * that record is filled.
     */
    private KnowledgeStatusManager mKnowledgeStatusManager = new KnowledgeStatusManager();
    /**
     * Callbacks post through this handler so that view updates run on the main thread, whichever
     * thread reports the event.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Base info type and id, set in initData. They feed the share link, the notes request, the
     * course listener key and both note dialogs.
     */
    private int mType;
    private long mId;

    /**
     * onCreate dereferences this object's base and control info straight away, so none of them may
     * be null.
     */
    private com.zalmevik.hiclass.model.CourseDetailModel.Data mData;
    /**
     * View toggled by the content tile. It may be null, and then that tile only dismisses the
     * dialog.
     */
    private View mKnowledgeInfoView;

    /**
     * Passed to downloadBtnClick. When it is non-null, its record is reported on a first knowledge
     * download.
     */
    private LearningRecordUtil mRecordUtil;


    /**
     * Only stores the inputs; views are bound and data is read in onCreate, which Dialog runs on
     * the first show.
     */
    public MoreActionDialog(Context context, LearningRecordUtil util, CourseDetailModel.Data data,
                            View contentView) {
        super(context, R.style.updateall_dialog);
        mContext = context;
        mRecordUtil = util;
        mData = data;
        mKnowledgeInfoView = contentView;
    }

    /**
     * Pixel padding for the status icon in its finished, downloading and paused looks. They are
     * read at the end of initData, but the first refreshDownloadBtn is posted to the handler and
     * runs after onCreate returns, so it already sees them.
     */
    private int mWidthFinished;
    private int mWidthDownloading;
    private int mWidthPause;

    /**
     * Binds every view field. It must run before initData, which reads and changes these views.
     */
    private void initView() {
        mCancelButton = (Button) findViewById(R.id.btn_cancel_dialog);
        mDownloadControl = (FrameLayout) findViewById(R.id.fl_download_action);
        mDownloadStatusImage = (ImageView) findViewById(R.id.iv_download_action);
        mDownloadStatusText = (TextView) findViewById(R.id.tv_download_action);
        mContentDisplay = (ImageView) findViewById(R.id.iv_content_display);
        mMyPractice = (ImageView) findViewById(R.id.iv_practice_question);
        mRelevantIntroduction = (ImageView) findViewById(R.id.iv_relevant_introduction);
        mShareAction = (ImageView) findViewById(R.id.iv_share_function);
        mDownloadProgress = (CircleView) findViewById(R.id.pb_download_progress);
        mShareTable = (RelativeLayout) findViewById(R.id.rl_share_function);

        mAddNotes = (ImageView) findViewById(R.id.iv_add_notes);
        mReadNotes = (ImageView) findViewById(R.id.iv_read_notes);
        mDownloadTable = (RelativeLayout) findViewById(R.id.rl_download_action);
        mContentTable = (RelativeLayout) findViewById(R.id.rl_content_display);
        mPracticeTable = (RelativeLayout) findViewById(R.id.rl_practice_question);
        mIntroductionTable = (RelativeLayout) findViewById(R.id.rl_relevant_introduction);
        mAddNoteTable = (RelativeLayout) findViewById(R.id.rl_add_notes);
        mNoteDetailTable = (RelativeLayout) findViewById(R.id.rl_read_notes);
        mMoreActionGrid = (GridLayout) findViewById(R.id.gl_more_action);
        mTvReadNote = (TextView) findViewById(R.id.tv_read_notes);

        // Emptying the grid lets refreshPage add back only the tiles initData keeps, in its own
        // order.
        mMoreActionGrid.removeAllViews();
        // Without WeChat or Xinhong the share table stays GONE, whatever the share flag: the share
        // chooser needs one of them.
        if ((!ShareUtil.isInstallApplicaton(mContext, WEIXIN)) && (!ShareUtil.isInstallApplicaton(mContext, XINHONG))) {
            mShareTable.setVisibility(View.GONE);
        }

        // Listeners go on the inner icons and the download frame rather than on the tile
        // containers, so only those views react to taps.
        mCancelButton.setOnClickListener(this);
        mDownloadControl.setOnClickListener(this);
        mContentDisplay.setOnClickListener(this);
        mMyPractice.setOnClickListener(this);
        mRelevantIntroduction.setOnClickListener(this);
        mShareAction.setOnClickListener(this);
        mAddNotes.setOnClickListener(this);
        mReadNotes.setOnClickListener(this);
    }

    private void initData() {
        // The remaining steps narrow the seven-tile list. ArrayList.remove(Object) does nothing
        // for a tile that is already gone, so removing the practice and related tiles twice causes
        // no harm. The survivors keep the order download, content, practice, related, add note,
        // read notes, share.
        mType = mData.getBaseInfo().getType();
        mId = mData.getBaseInfo().getId();
        int mShareSwitch = mData.getControlInfo().getShareFlag();
        int mDownloadSwitch = mData.getControlInfo().getDownloadFlag();
        int mDownloadType = mData.getBaseInfo().getResourceType();

        RelativeLayout tables[] = new RelativeLayout[]{mDownloadTable, mContentTable, mPracticeTable,
                mIntroductionTable, mAddNoteTable, mNoteDetailTable, mShareTable
        };
        // The list is copied into an ArrayList because Arrays.asList alone is fixed-size and would
        // throw on remove.
        List<View> mTableView = new ArrayList<View>(Arrays.asList(tables));

        // reset share button
        if (mShareSwitch == SHARE_CLOSE_FLAG) {
            mTableView.remove(mShareTable);
        } else if (mShareSwitch == SHARE_OPEN_FLAG){
            // Example: type 7, id 123 and resource type 3 give the base URL followed by
            // "?type=2&objectType=7&objectId=123&kldType=3".
            String url = mShareBaseUrl;
            url = url + "?type=" + SHARE_COURSE_KNOWLEDGE;
            url = url + "&objectType=" + mType;
            url = url + "&objectId=" + mId;
            url = url + "&kldType=" + mData.getBaseInfo().getResourceType();
            mShareContent = url;
        }

        //reset download button
        if (mDownloadSwitch == DOWNLOAD_CLOSE_FLAG || mDownloadType == DOWNLOAD_TYPE_RAR) {
            mTableView.remove(mDownloadTable);
        }

        //reset my practice button
        if (mData.getExerciseList() == null || mData.getExerciseList().size() == 0) {
            mTableView.remove(mPracticeTable);
        }

        //reset relevant introduction button
        if (mData.getRecommendList() == null || mData.getRecommendList().size() == 0) {
            mTableView.remove(mIntroductionTable);
        }

        //init knowledge download info
        if (mType == TYPE_KNOWLEDGE) {
            videos.setKnowledgeName(mData.getBaseInfo().getName());
            videos.setKnowledgePicUrl(mData.getBaseInfo().getCoverPic());
            videos.setKnowledgeId(mData.getBaseInfo().getId());
            videos.setDownloadType(mData.getBaseInfo().getResourceType());
            if (mData.getBaseInfo().getMediaInfoList() != null && mData.getBaseInfo().getMediaInfoList().size() > 0) {
                videos.setDownloadUrl(mData.getBaseInfo().getMediaInfoList().get(0).getUrl());
                videos.setDownloadSize(mData.getBaseInfo().getMediaInfoList().get(0).getSize());
            }
            videos.setDownloadFrom(DOWNLOAD_FROM_KNOWLEDGE);
            videos.setCourseId(0);
            videos.setCourseName("");
            videos.setCoursePicUrl("");
            if (mDownloadType == DOWNLOAD_TYPE_PIC || mDownloadType == DOWNLOAD_TYPE_DOC) {
                videos.setMediaInfoList(mData.getBaseInfo().getMediaInfoList());
            }
            mKnowledgeStatusManager.refreshStatus();
        } else {
            // Keyed by id; dismiss removes this listener again.
            DownloadNotifyController.getInstance().addDownloadListener(mId, mCourseDownloadListener);
        }
        // reset download media list
        if (mDownloadType == DOWNLOAD_TYPE_PIC || mDownloadType == DOWNLOAD_TYPE_DOC) {
            videos.setMediaInfoList(mData.getBaseInfo().getMediaInfoList());
        }

        //reset content display
        boolean mKnowledgeHide = mDownloadType != DOWNLOAD_TYPE_PIC && mDownloadType != DOWNLOAD_TYPE_DOC
                && mDownloadType != DOWNLOAD_TYPE_HTML && mDownloadType != DOWNLOAD_TYPE_SCORM;
        if (mType == TYPE_COURSE || mKnowledgeHide) {
            mTableView.remove(mContentTable);
            mTableView.remove(mPracticeTable);
            mTableView.remove(mIntroductionTable);
        }

        // Tiles are placed before the notes reply arrives, so the read-notes tile shows enabled
        // until the reply dims or removes it.
        refreshPage(mTableView);
        // Requests this item's notes. An empty or null list keeps the read-notes tile but disables
        // it at half opacity. A non-empty list enables it at full opacity, and a failure takes the
        // tile out of the grid.
        RequestUtil.getInstance().
                getLearningNoteList(null, mType + "", mId + "", new RequestUtil.RequestCallback<LearningNoteResult.Data>() {
                    @Override
                    public void success(LearningNoteResult.Data result) {
                        // The result is wrapped and read back through getData, so a null result
                        // skips both branches and leaves the tile as it is.
                        LearningNoteResult mLearningNoteResult = new LearningNoteResult();
                        mLearningNoteResult.setData(result);

                        if (mLearningNoteResult.getData() != null) {
                            List<LearningNoteResult.LearningNotes> mDataList
                                    = mLearningNoteResult.getData().getLearningNotesList();
                            if (mDataList == null||mDataList.size()==0) {
                                mReadNotes.setEnabled(false);
                                mReadNotes.setAlpha(0.5f);
                                mTvReadNote.setAlpha(0.5f);
                            } else {
                                mReadNotes.setEnabled(true);
                                mReadNotes.setAlpha(1);
                                mTvReadNote.setAlpha(1);
                            }
                        }
                    }
                    @Override
                    public void fail(int code, String msg) {
                        // Each tile carries its own row and column spec, so removing one leaves an
                        // empty slot instead of shifting the others.
                        mMoreActionGrid.removeView(mNoteDetailTable);
                    }
                });
        // getDimensionPixelSize rounds and gives at least one pixel for a non-zero size, while
        // getDimensionPixelOffset truncates.
        mWidthFinished = mContext.getResources().getDimensionPixelSize(R.dimen.webdemen_21);
        mWidthDownloading = mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_23);
        mWidthPause = mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_24);
    }

    /**
     * Refresh view after data initiation
     */
    private void refreshPage(List<View> views) {
        // The first four tiles go in grid row 1, columns 0 to 3. The rest go in row 2 at column
        // index minus four, with a top margin. Example: seven tiles fill columns 0–3 of row 1 and
        // columns 0–2 of row 2; only seven tiles exist, so row 2 never passes column 2.
        int count = views.size();
        mMoreActionGrid.setColumnCount(4);
        GridLayout.Spec rowSpec = null, columnSpec = null;
        for (int index = 0; index < count; index++) {
            if (index < 4) {
                // The weighted spec overload is used only from Lollipop on. Earlier versions get
                // unweighted specs, and tiles keep their own widths.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    rowSpec = GridLayout.spec(1, 1.0f);
                    columnSpec = GridLayout.spec(index, 1.0f);
                } else {
                    rowSpec = GridLayout.spec(1);
                    columnSpec = GridLayout.spec(index);
                }
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                mMoreActionGrid.addView(views.get(index), params);
            } else {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    rowSpec = GridLayout.spec(2, 1.0f);
                    columnSpec = GridLayout.spec(index - 4, 1.0f);
                } else {
                    rowSpec = GridLayout.spec(2);
                    columnSpec = GridLayout.spec(index - 4);
                }
                // Top margin applied only to second-row tiles, which separates the two rows.
                int mMarginTop = mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_20);
                GridLayout.LayoutParams params = new GridLayout.LayoutParams(rowSpec, columnSpec);
                params.setMargins(0, mMarginTop, 0, 0);

                mMoreActionGrid.addView(views.get(index), params);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, so it comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_more_action_gl);

        // Anchors the dialog to the bottom edge at full width.
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // initView must run before initData, which uses the views initView binds.
        initView();
        initData();
    }

    @Override
    public void show() {
        super.show();
        // The bottom, full-width layout is applied again on every show, including later shows
        // where onCreate does not run.
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        HiLog.d("MoreActionDialog dialog show");
    }

    @Override
    public void dismiss() {
        // Detaches the knowledge task listener and the course listener so that neither keeps
        // updating the closed dialog.
        super.dismiss();
        if (mKnowledgeStatusManager.mDownloadTask != null) {
            mKnowledgeStatusManager.mDownloadTask.removeDownloadListener(mDownloadListener);
        }
        DownloadNotifyController.getInstance().removeDownloadListener(mCourseDownloadListener);
        HiLog.d("MoreActionDialog dialog dismiss");
    }

    @Override
    public void onClick(View view) {
        if (view.equals(mDownloadControl)) {
            // mContext must be a BaseCompatActivity, or this cast throws. Without both storage
            // permissions, the click asks for read access and continues only if it is granted,
            // otherwise showing a storage notice. With both permissions, it reports the click and
            // acts at once.
            BaseCompatActivity activity = (BaseCompatActivity)mContext;
            if (!activity.checkPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                activity.requestPermissions(
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 108,
                        grantResults -> {
                            if (Utils.isGranted(grantResults)) {
                                BusinessLogReport.reportCourseKldBtn(getContext(), mData.getBaseInfo().getId(),
                                        mData.getBaseInfo().getResourceType(), mData.getBaseInfo().getType(), "download");
                                mKnowledgeStatusManager.downloadBtnClick(mRecordUtil);
                            } else {
                                activity.showPopupWindows(activity.getString(R.string.storage),
                                        activity.getString(R.string.download_unStarted));
                            }
                        });
            } else {
                BusinessLogReport.reportCourseKldBtn(getContext(), mData.getBaseInfo().getId(),
                        mData.getBaseInfo().getResourceType(), mData.getBaseInfo().getType(), "download");
                mKnowledgeStatusManager.downloadBtnClick(mRecordUtil);
            }
        } else if (view.equals(mContentDisplay)) {
            if (mKnowledgeInfoView != null) {
                // isShown is false when the view or any of its ancestors is hidden, so in that
                // case the view is made VISIBLE.
                mKnowledgeInfoView.setVisibility(mKnowledgeInfoView.isShown() ? View.GONE : View.VISIBLE);
            }
            this.dismiss();
        } else if (view.equals(mMyPractice)) {
            // Practice and related clicks start an activity but leave this dialog open.
            KnowledgeExerciseActivity.start(mContext, mData.getBaseInfo().getType(), mData.getBaseInfo().getId());
        } else if (view.equals(mRelevantIntroduction)) {
            KnowledgeRecommendActivity.start(mContext, mData.getBaseInfo().getType(), mData.getBaseInfo().getId());
        } else if (view.equals(mShareAction)) {
            BusinessLogReport.reportCourseKldBtn(getContext(), mData.getBaseInfo().getId(),
                    mData.getBaseInfo().getResourceType(), mData.getBaseInfo().getType(), "share");
            // mShareContent is set here only if the share switch was 1 when initData ran.
            mContext.startActivity(ShareUtil.shareTextIntent(mContext, mShareContent));
            this.dismiss();
        } else if (view.equals(mAddNotes)) {
            BusinessLogReport.reportCourseKldBtn(getContext(), mData.getBaseInfo().getId(),
                    mData.getBaseInfo().getResourceType(), mData.getBaseInfo().getType(), "note");
            // The note dialogs get only the type and id, and each opens before this dialog closes.
            AddNotesDialog addNotesDialog = new AddNotesDialog(mContext, mType, mId);
            addNotesDialog.show();
            this.dismiss();
        } else if (view.equals(mReadNotes)) {
            MyNotesDialog myNotesDialog = new MyNotesDialog(mContext, mType, mId);
            myNotesDialog.show();

            this.dismiss();
        } else if (view.equals(mCancelButton)) {
            this.dismiss();
        }
    }


    /**
     * Holds the knowledge item's DownloadTask and its last status. A status names what the button
     * does next: Undownload starts, Pause or Waiting pauses a running task, Continue or Retry
     * restarts it, and Finish does nothing. refreshStatus resolves the task again,
     * refreshDownloadBtn redraws the button and refreshProgress redraws only the ring.
     */
    private class KnowledgeStatusManager {

        public DownloadVideoUtil.KnowledgeStatus
                mDownloadStatus;
        /**
         * Null when videos has no matching task. dismiss and mRefreshWithNewTask detach
         * mDownloadListener from this task.
         */
        public DownloadTask mDownloadTask = null;


        /**
         * Looks up the task from videos, attaches mDownloadListener to it, computes the status and
         * posts a redraw of the button. It runs again on start, resume, pause, finish and failure
         * events, and each run attaches the listener to the task it resolves.
         */
        public void refreshStatus() {
            HiLog.d("CEXX ---> refreshStatus:" + videos);
            mDownloadTask = DownloadVideoUtil.getDownloadTaskFromLearing(videos);
            if (mDownloadTask != null) {
                mDownloadTask.addDownloadListener(mDownloadListener);
            }
            mDownloadStatus = DownloadVideoUtil.checkLearningStatusDis(mDownloadTask);
            HiLog.d("CEXX ---> refreshStatus ---> mDownloadStatus : " + mDownloadStatus);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshDownloadBtn();
                }
            });
        }

        private void refreshDownloadBtn() {
            HiLog.d("CEXX ---> refreshDownloadBtn");
            // The status is computed again here rather than reused, because the posted call can
            // run after the task has moved on.
            mDownloadStatus = DownloadVideoUtil.checkLearningStatusDis(mDownloadTask);
            HiLog.d("CEXX ---> refreshDownloadBtn ---> mDownloadStatus : " + mDownloadStatus);
            // Undownload hides the ring and resets it to 0. The other branches show the ring:
            // Finish fills it to 100, and the running and paused looks read the task's progress.
            if (KnowledgeStatus.Knowledge_Undownload.equals(mDownloadStatus)) {
                mDownloadStatusText.setText(mContext.getString(R.string.download_unStarted));
                mDownloadStatusImage.setImageResource(R.drawable.icon_download_action);
                mDownloadProgress.setVisibility(View.GONE);
                mDownloadProgress.setProgress(0);
            } else if (KnowledgeStatus.Knowledge_Pause.equals(mDownloadStatus)
                    || KnowledgeStatus.Knowledge_Waiting.equals(mDownloadStatus)) {
                mDownloadStatusText.setText(mContext.getString(R.string.download_progressing));
                mDownloadStatusImage.setImageResource(R.drawable.icon_download_pause);
                mDownloadStatusImage.setPadding(mWidthDownloading, mWidthDownloading, mWidthDownloading, mWidthDownloading);
                mDownloadProgress.setVisibility(View.VISIBLE);
                refreshProgress();
            } else if (KnowledgeStatus.Knowledge_Continue.equals(mDownloadStatus)
                    || KnowledgeStatus.Knowledge_Retry.equals(mDownloadStatus)) {
                mDownloadStatusText.setText(mContext.getString(R.string.download_suspend));
                mDownloadStatusImage.setImageResource(R.drawable.icon_download_process);
                mDownloadStatusImage.setPadding(mWidthPause, mWidthPause, mWidthPause, mWidthPause);
                mDownloadProgress.setVisibility(View.VISIBLE);
                refreshProgress();
            } else if (KnowledgeStatus.Knowledge_Finish.equals(mDownloadStatus)) {
                mDownloadStatusText.setText(mContext.getString(R.string.download_completed));
                mDownloadStatusImage.setImageResource(R.drawable.icon_download_finished);
                mDownloadStatusImage.setPadding(mWidthFinished, mWidthFinished, mWidthFinished, mWidthFinished);
                mDownloadProgress.setVisibility(View.VISIBLE);
                mDownloadProgress.setProgress(100);
            }
        }

        public void refreshProgress() {
            HiLog.d("CEXX ---> refreshProgress");
            // Called for every progress event, so it updates only the ring and leaves the text and
            // icon alone.
            mDownloadStatus = DownloadVideoUtil.checkLearningStatusDis(mDownloadTask);
            HiLog.d("CEXX ---> refreshProgress ---> mDownloadStatus : " + mDownloadStatus);
            if (KnowledgeStatus.Knowledge_Undownload.equals(mDownloadStatus)) {
                mDownloadProgress.setVisibility(View.GONE);
            } else {
                mDownloadProgress.setVisibility(View.VISIBLE);
            }
            if (mDownloadTask != null) {
                // getProgress is cast to int, which drops any fraction. With a null task, the ring
                // keeps its last value.
                mDownloadProgress.setProgress((int) mDownloadTask.getProgress());
            }
        }

        /**
         * Acts on the status cached by the last refresh. Undownload starts the task and reports
         * the click when a record util is given; Pause or Waiting pauses; Continue or Retry
         * resumes; Finish does nothing. The button is redrawn by mDownloadListener events, not
         * here.
         */
        public void downloadBtnClick(LearningRecordUtil mRecordUtil) {
            if (mType == TYPE_KNOWLEDGE) {
                if (KnowledgeStatus.Knowledge_Undownload.equals(mDownloadStatus)) {
                    DownloadVideoUtil.doDownloadTask(mDownloadTask, mContext);
                    if (mRecordUtil != null) {
                        RequestUtil.getInstance().reportDownloadBtnClick(null, mRecordUtil.getRecord());
                    }
                } else if (KnowledgeStatus.Knowledge_Pause.equals(mDownloadStatus)
                        || KnowledgeStatus.Knowledge_Waiting.equals(mDownloadStatus)) {
                    DownloadVideoUtil.pauseDownloadTask(mDownloadTask);
                } else if (KnowledgeStatus.Knowledge_Continue.equals(mDownloadStatus)
                        || KnowledgeStatus.Knowledge_Retry.equals(mDownloadStatus)) {
                    DownloadVideoUtil.doDownloadTask(mDownloadTask, mContext);
                }
            } else if (mType == TYPE_COURSE){
                CoursesDownloadDialog coursesDownloadDialog = new CoursesDownloadDialog(mContext, mData);
                coursesDownloadDialog.show();
            }
        }
    }

    /**
     * Download record for the knowledge item, filled in initData and used by refreshStatus to find
     * the task. All field initializers run at construction, before onCreate, so its place below
     * the manager does not matter.
     */
    public Learning videos = new Learning();
    /**
     * Task events for the knowledge path. Start, resume, pause, finish and failure resolve the
     * task again, progress redraws only the ring, and install-finish is ignored.
     */
    private DownloadListener mDownloadListener = new DownloadListener() {
        @Override
        public void reportDownloadStart(DownloadTask downloadTask) {
            HiLog.d("CEXX ---> reportDownloadStart");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mKnowledgeStatusManager.refreshStatus();
                }
            });
        }

        @Override
        public void reportDownloadResume(DownloadTask downloadTask) {
            HiLog.d("CEXX ---> reportDownloadResume");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mKnowledgeStatusManager.refreshStatus();
                }
            });

        }

        @Override
        public void reportDownloadProgress(DownloadTask downloadTask) {
            HiLog.d("CEXX ---> reportDownloadProgress:" + downloadTask.getProgress());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mKnowledgeStatusManager.refreshProgress();
                }
            });
        }

        @Override
        public void reportDownloadPause(DownloadTask downloadTask) {
            HiLog.d("CEXX ---> reportDownloadPause");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mKnowledgeStatusManager.refreshStatus();
                }
            });
        }

        @Override
        public void reportDownloadFinish(DownloadTask downloadTask) {
            HiLog.d("CEXX ---> reportDownloadFinish");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mKnowledgeStatusManager.refreshStatus();
                }
            });
        }

        @Override
        public void reportDownloadInstallFinish(DownloadTask downloadTask) {
        }

        @Override
        public void reportDownloadFailed(DownloadTask downloadTask) {
            HiLog.d("CEXX ---> reportDownloadFailed");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mKnowledgeStatusManager.refreshStatus();
                }
            });
        }

        // The task reference is cleared so refreshStatus resolves a fresh task from the videos
        // record. The listener is detached from the cleared task first.
        private final Runnable mRefreshWithNewTask = new Runnable() {
            @Override
            public void run() {
                if (mKnowledgeStatusManager.mDownloadTask != null) {
                    mKnowledgeStatusManager.mDownloadTask.removeDownloadListener(mDownloadListener);
                }
                mKnowledgeStatusManager.mDownloadTask = null;
                mKnowledgeStatusManager.refreshStatus();
            }
        };

        // Cancel, patching and waiting drop the cached task and resolve it again through
        // mRefreshWithNewTask.
        @Override
        public void reportDownloadCancel(DownloadTask downloadTask) {
            HiLog.d("CEXX ---> reportDownloadCancel");
            mHandler.post(mRefreshWithNewTask);
        }

        @Override
        public void reportDownloadPatching(DownloadTask downloadTask) {
            mHandler.post(mRefreshWithNewTask);
        }

        @Override
        public void reportDownloadWaiting(DownloadTask downloadTask) {
            mHandler.post(mRefreshWithNewTask);
        }
    };

    /**
     * Events for the course path carry only the course id and set the button look directly,
     * without a status lookup. Resume shows the running look, and pause and waiting share the
     * paused look. Cancel returns to the not-started look and hides the ring, and finish shows the
     * completed look.
     */
    private CourseDownloadListener mCourseDownloadListener = new CourseDownloadListener() {
        @Override
        public void reportDownloadResume(long courseId) {
            HiLog.d("CEXX ---> reportCourseDownloadResume");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDownloadStatusText.setText(mContext.getString(R.string.download_progressing));
                    mDownloadStatusImage.setImageResource(R.drawable.icon_download_pause);
                    // Same padding as the knowledge Pause/Waiting branch, so both paths draw the
                    // running state alike.
                    mDownloadStatusImage.setPadding(mWidthDownloading, mWidthDownloading, mWidthDownloading, mWidthDownloading);
                    mDownloadProgress.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void reportDownloadPause(long courseId) {
            HiLog.d("CEXX ---> reportCourseDownloadPause");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDownloadStatusText.setText(mContext.getString(R.string.download_suspend));
                    mDownloadStatusImage.setImageResource(R.drawable.icon_download_process);
                    mDownloadStatusImage.setPadding(mWidthPause, mWidthPause, mWidthPause, mWidthPause);
                    mDownloadProgress.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void reportDownloadCancel(long courseId) {
            HiLog.d("CEXX ---> reportCourseDownloadCancel");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDownloadStatusText.setText(mContext.getString(R.string.download_unStarted));
                    mDownloadStatusImage.setImageResource(R.drawable.icon_download_action);
                    // The ring is hidden but keeps its last value; a later resume shows it again
                    // with that value until the next progress event.
                    mDownloadProgress.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void reportDownloadFinish(long courseId) {
            HiLog.d("CEXX ---> reportCourseDownloadFinish");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDownloadStatusText.setText(mContext.getString(R.string.download_completed));
                    mDownloadStatusImage.setImageResource(R.drawable.icon_download_finished);
                    mDownloadStatusImage.setPadding(mWidthFinished, mWidthFinished, mWidthFinished, mWidthFinished);
                    mDownloadProgress.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void reportDownloadProgress(long courseId, final int progress) {
            HiLog.d("CEXX ---> reportCourseDownloadProgress");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The reported progress goes straight into the ring, with no status check, so
                    // a progress event after a cancel still moves the hidden ring.
                    mDownloadProgress.setProgress(progress);
                }
            });
        }

        @Override
        public void reportDownloadWaiting(long courseId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDownloadStatusText.setText(mContext.getString(R.string.download_suspend));
                    mDownloadStatusImage.setImageResource(R.drawable.icon_download_process);
                    mDownloadStatusImage.setPadding(mWidthPause, mWidthPause, mWidthPause, mWidthPause);
                    mDownloadProgress.setVisibility(View.VISIBLE);
                }
            });
        }
    };
}
