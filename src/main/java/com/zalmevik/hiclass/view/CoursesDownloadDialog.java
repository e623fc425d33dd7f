/*
 * Bottom-sheet dialog that lists a course's sections and their courses in an expandable list with
 * checkboxes, shows the total size of the checked courses on the confirm button, and queues
 * downloads for them. The check-state maps are shared with CourseDownloadAdapter, which updates
 * them and reports changes through a size callback; this dialog reads them back through
 * getChildMap(). On confirm, each checked course becomes a Learning, is converted to a
 * DownloadTask, and the batch goes to DownloadVideoUtil. The confirm button starts disabled if any
 * listed course already has a download task, and it is re-enabled when a group is expanded.
 */
package com.zalmevik.hiclass.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.adapter.CourseDownloadAdapter;
import com.zalmevik.hiclass.download.DownloadVideoUtil;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.model.Learning;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hitv.download.bean.DownloadTask;
import com.zalmevik.hitv.logging.HiLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoursesDownloadDialog extends Dialog implements View.OnClickListener {

    /**
     * Stored on every Learning built here as the source of the download.
     */
    private static final int DOWNLOAD_FROM_COURSE = 0;

    private static final int DOWNLOAD_FROM_KNOWLEDGE = 1;
    private static final int DOWNLOAD_TYPE_PIC = 0;
    private Context mContext;
    private TextView mCourseTitle;
    private Button mCloseDialog;
    private Button mConfirmDownload;
    private ExpandableListView expandableListView;
    private CourseDetailModel.Data mData;
    private CourseDownloadAdapter mAdapter;
    private List<CourseDetailModel.KLDSection> mChapterList = new ArrayList<>();
    private List<DownloadTask> mCourseDownloadTasks = new ArrayList<>();
    /**
     * Handed to the adapter, which fills and updates them; section index i maps to course index j
     * to checked.
     */
    private Map<Integer, Boolean> mGroupCheckStatus = new HashMap<>();
    private List<Map<Integer, Boolean>> mChildCheckStatus = new ArrayList<>();
    /**
     * Compared with the byte2String result to decide whether the confirm label shows a size.
     */
    private static final String ZREO_SIZE = "0K";

    public CoursesDownloadDialog(@NonNull Context context, CourseDetailModel.Data data) {
        super(context, R.style.updateall_dialog);
        mContext = context;
        this.mData = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_courses_download);
        mCourseTitle = findViewById(R.id.tv_dialog_subtitle);
        mCourseTitle.setText(mData.getBaseInfo().getName());
        mCloseDialog = findViewById(R.id.btn_close_dialog);
        mConfirmDownload = findViewById(R.id.btn_confirm_download);
        expandableListView = findViewById(R.id.el_list_view);
        // The same list as mData.getKldSectionList(), so the loops below can index either one with
        // the same i and j.
        mChapterList = mData.getKldSectionList();
        mAdapter = new CourseDownloadAdapter(mContext, mChapterList, mGroupCheckStatus, mChildCheckStatus);
        // Runs on each check change and recomputes the total. A total formatted as "0K" shows the
        // plain confirm label; any other total, such as 15 MB of media, is shown inside the label.
        mAdapter.setOnSizeCallbackListener(() -> {
            if (!ZREO_SIZE.equals(fetchFileSize())) {
                mConfirmDownload.setText(mContext.getResources().getString(R.string.confirm_download_size, fetchFileSize()));
            } else {
                mConfirmDownload.setText(mContext.getResources().getString(R.string.confirm_download));
            }
        });

        expandableListView.setAdapter(mAdapter);
        expandableListView.setGroupIndicator(null);

        // Alpha 30 of 255 dims the button while it is disabled.
        if (checkDownloadExit()) {
            mConfirmDownload.getBackground().setAlpha(30);
            mConfirmDownload.setEnabled(false);
        }
        mCloseDialog.setOnClickListener(this);
        mConfirmDownload.setOnClickListener(this);
        // Expanding any group restores full opacity and enables confirm, even when a task already
        // exists.
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                mConfirmDownload.getBackground().setAlpha(255);
                mConfirmDownload.setEnabled(true);
            }
        });

    }

    @Override
    public void show() {
        // The window is set to bottom gravity, full width and content height each time the dialog
        // is shown.
        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        HiLog.d("CoursesDownloadDialog dialog show");
    }


    @Override
    public void dismiss() {
        super.dismiss();
        HiLog.d("CoursesDownloadDialog dialog dismiss");

    }

    @Override
    public void onClick(View v) {
        if (v.equals(mCloseDialog)) {
            dismiss();
        } else if (v.equals(mConfirmDownload)) {
            // The task list is rebuilt from the current check states right before the batch is
            // handed over.
            createDownloadTask();
            DownloadVideoUtil.batchDoDownloadTask(mCourseDownloadTasks, mContext);
            dismiss();
        }
    }

    /**
     * Relies on the adapter's child map having an entry for every section and course index; each
     * checked course yields exactly one task, in section then course order.
     */
    private void createDownloadTask() {
        mCourseDownloadTasks = new ArrayList<>();
        Learning videos;
        CourseDetailModel.Course mCourse;
        for (int i = 0; i < mChapterList.size(); i++) {
            for (int j = 0; j < mChapterList.get(i).getCourseList().size(); j++) {
                if (mAdapter.getChildMap().get(i).get(j)) {
                    videos = new Learning();
                    mCourse = mData.getKldSectionList().get(i).getCourseList().get(j);
                    if (mCourse.getCourseInfo() != null) {
                        videos.setKnowledgeName(mCourse.getCourseInfo().getName());
                        videos.setKnowledgePicUrl(mCourse.getCourseInfo().getCoverPic());
                        videos.setKnowledgeId(mCourse.getCourseInfo().getId());
                        videos.setDownloadType(mCourse.getCourseInfo().getResourceType());
                        if (mCourse.getCourseInfo().getMediaInfoList() != null
                                && !mCourse.getCourseInfo().getMediaInfoList().isEmpty()) {
                            // Only the first media entry supplies the download URL and size.
                            videos.setDownloadUrl(mCourse.getCourseInfo().getMediaInfoList().get(0).getUrl());
                            videos.setDownloadSize(mCourse.getCourseInfo().getMediaInfoList().get(0).getSize());
                        }
                    }
                    videos.setDownloadFrom(DOWNLOAD_FROM_COURSE);
                    if (mData.getBaseInfo() != null) {
                        videos.setCourseId(mData.getBaseInfo().getId());
                        videos.setCourseName(mData.getBaseInfo().getName());
                        videos.setCoursePicUrl(mData.getBaseInfo().getCoverPic());
                    }
                    // The knowledge's own media list is attached for resource types 0 and 3.
                    if (mCourse.getCourseInfo() != null && (mCourse.getCourseInfo().getResourceType() == 0
                            || mCourse.getCourseInfo().getResourceType() == 3)) {
                        videos.setMediaInfoList(mCourse.getCourseInfo().getMediaInfoList());
                    }
                    // The Learning is turned into a DownloadTask by DownloadVideoUtil; the task is
                    // not started here.
                    DownloadTask mDownloadTask = DownloadVideoUtil.getDownloadTaskFromLearing(videos);
                    mCourseDownloadTasks.add(mDownloadTask);
                }
            }
        }
    }

    /**
     * Unlike createDownloadTask, this adds up every media entry of each checked course. For
     * example, entries of 10 MB and 5 MB count as 15 MB before formatting.
     */
    private String fetchFileSize() {
        long fileSize = 0;
        List<CourseDetailModel.MediaInfo> mediaInfoList;
        CourseDetailModel.Course mCourse = null;
        for (int i = 0; i < mChapterList.size(); i++) {
            for (int j = 0; j < mChapterList.get(i).getCourseList().size(); j++) {
                if (mAdapter.getChildMap().get(i).get(j)) {
                    mCourse = mData.getKldSectionList().get(i).getCourseList().get(j);
                    if (mCourse.getCourseInfo() != null) {
                        mediaInfoList = mCourse.getCourseInfo().getMediaInfoList();
                        if (mediaInfoList != null && mediaInfoList.size() > 0) {
                            for (int index = 0; index < mediaInfoList.size(); index++) {
                                fileSize += mCourse.getCourseInfo().getMediaInfoList().get(index).getSize();
                            }
                        }
                    }
                }
            }
        }
        return UtilTools.byte2String(fileSize);
    }

    /**
     * Returns true at the first listed course that already has a download task, checked or not.
     */
    private boolean checkDownloadExit() {
        CourseDetailModel.Course mCourse;
        for (int i = 0; i < mChapterList.size(); i++) {
            for (int j = 0; j < mChapterList.get(i).getCourseList().size(); j++) {
                mCourse = mData.getKldSectionList().get(i).getCourseList().get(j);
                // A course without course info is checked under id 0.
                long mKnowledgeId = 0;
                if (mCourse.getCourseInfo() != null) {
                    mKnowledgeId = mCourse.getCourseInfo().getId();
                }
                boolean isDownLoadExit = DownloadVideoUtil.checkDownloadTaskExists(mKnowledgeId);
                if (isDownLoadExit) {
                    return true;
                }
            }
        }
        return false;
    }
}
