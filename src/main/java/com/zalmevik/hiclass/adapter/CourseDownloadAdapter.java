/*
 * Drives an expandable list for choosing course downloads, with chapter sections as groups and
 * their courses as children, each row carrying a checkbox. Check state lives in two
 * caller-supplied structures: a map from group index to checked, and a list holding one
 * child-index map per group. The constructor fills both with false. A group click copies its state
 * onto all of its children, and a child click recomputes whether its group is fully checked;
 * either click notifies OnSizeCallbackListener and redraws. Courses that already have a download
 * task show a downloaded icon, and clicks on them are not recorded.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.download.DownloadVideoUtil;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.UtilTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseDownloadAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<CourseDetailModel.KLDSection> mData;
    /**
     * Index i holds group i's map, keyed by course index; callers read the selection through
     * getChildMap.
     */
    private List<Map<Integer, Boolean>> mChildCheckStatus;
    private Map<Integer, Boolean> mGroupCheckStatus;
    OnSizeCallbackListener mOnSizeCallbackListener;

    public CourseDownloadAdapter(Context mContext, List<CourseDetailModel.KLDSection> mData,
                                 Map<Integer, Boolean> mGroupCheckStatus,
                                 List<Map<Integer, Boolean>> mChildCheckStatus) {
        this.mContext = mContext;
        this.mData = mData;
        this.mGroupCheckStatus = mGroupCheckStatus;
        this.mChildCheckStatus = mChildCheckStatus;
        // initChildCheck appends one map per group, so group i's map sits at index i only if the
        // caller passes an empty list.
        initGroupCheck(false);
        initChildCheck(false);
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each section needs a non-null course list; its size gives the child count here and in
        // initChildCheck.
        return mData.get(groupPosition).getCourseList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mData.get(groupPosition).getCourseList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are bare positions, so child ids repeat across groups; hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final GroupViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_chapter_list, parent, false);

            holder = new GroupViewHolder();
            holder.mTvChapterTitle = convertView.findViewById(R.id.tv_chapter_title);
            holder.mTvChapterSize = convertView.findViewById(R.id.tv_chapter_size);
            holder.mGroupShow = convertView.findViewById(R.id.tv_chapter_show);
            holder.mIvGroupShow = convertView.findViewById(R.id.iv_chapter_show);
            holder.mRbChoice = convertView.findViewById(R.id.iv_chapter_choose);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        final CourseDetailModel.KLDSection courseChapterInfo = mData.get(groupPosition);
        holder.mTvChapterTitle.setText(courseChapterInfo.getName());
        holder.mTvChapterSize.setText(chapterSize(groupPosition));
        // Unboxes the stored Boolean; initGroupCheck stored a value for every group present at
        // construction.
        holder.mRbChoice.setChecked(mGroupCheckStatus.get(groupPosition));

        if (isExpanded) {
            holder.mGroupShow.setText(mContext.getResources().getString(R.string.list_hide));
            holder.mIvGroupShow.setImageResource(R.drawable.icon_chapter_hide);
        } else {
            holder.mGroupShow.setText(mContext.getResources().getString(R.string.list_show));
            holder.mIvGroupShow.setImageResource(R.drawable.icon_chapter_show);
        }
        // Set anew on every bind so that a recycled group view acts on its current groupPosition.
        holder.mRbChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox has already toggled itself when onClick runs, so isChecked is the
                // new state.
                boolean checkStatus = holder.mRbChoice.isChecked();
                CourseDownloadAdapter.this.mGroupCheckStatus.put(groupPosition, checkStatus);
                int countSize = CourseDownloadAdapter.this.mData.get(groupPosition).getCourseList().size();
                // Copies the group's new state onto every course index of that group.
                for (int i = 0; i < countSize; i++) {
                    CourseDownloadAdapter.this.mChildCheckStatus.get(groupPosition).put(i, checkStatus);
                }

                if (mOnSizeCallbackListener != null) {
                    mOnSizeCallbackListener.onSizeSelect();
                }
                // Redrawing lets the child boxes pick up the copied state.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_knowledge_list, parent, false);
            holder = new ChildViewHolder();
            holder.mTvCourseTitle = convertView.findViewById(R.id.tv_download_title);
            holder.mTvCourseSize = convertView.findViewById(R.id.tv_course_size);
            holder.mIvCourseChoice = convertView.findViewById(R.id.iv_course_choose);
            // Captured once at inflation, before the row can swap in the download icon, so a
            // recycled view can restore the checkbox's own background.
            holder.mDefaultBackground = holder.mIvCourseChoice.getBackground();
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        CourseDetailModel.BaseInfo knowledgeInfo =
                mData.get(groupPosition).getCourseList().get(childPosition).getCourseInfo();

        if (knowledgeInfo != null) {
            holder.mTvCourseTitle.setText(knowledgeInfo.getName());
        }

        // Course size is the sum of its media sizes, and missing course info or media shows 0.
        // Example: media of 1048576 and 524288 bytes give 1572864, which byte2String then formats.
        if (knowledgeInfo != null && knowledgeInfo.getMediaInfoList() != null) {
            long fileSize = 0;
            for (int i = 0; i < knowledgeInfo.getMediaInfoList().size(); i++) {
                fileSize += knowledgeInfo.getMediaInfoList().get(i).getSize();
            }
            holder.mTvCourseSize.setText(UtilTools.byte2String(fileSize));
        } else {
            holder.mTvCourseSize.setText(UtilTools.byte2String(0L));
        }

        if (knowledgeInfo != null) {
            // Courses that already have a download task show the downloaded icon and get no
            // checkbox listener. Other courses get the box's own background back, which a recycled
            // row may have lost to the icon.
            if (DownloadVideoUtil.checkDownloadTaskExists(knowledgeInfo.getId())) {
                holder.mIvCourseChoice.setBackgroundResource(R.drawable.icon_courses_download);
                holder.mIvCourseChoice.setOnClickListener(null);
                // Clears any check left on a recycled view; with the listener removed, clicks on
                // this box never reach the check maps.
                holder.mIvCourseChoice.setChecked(false);
            } else {
                holder.mIvCourseChoice.setBackground(holder.mDefaultBackground);
                holder.mIvCourseChoice.setChecked(mChildCheckStatus.get(groupPosition).get(childPosition));
                // Keeps the checkbox from taking focus away from the list row.
                holder.mIvCourseChoice.setFocusable(false);
                holder.mIvCourseChoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean status = holder.mIvCourseChoice.isChecked();
                        CourseDownloadAdapter.this.mChildCheckStatus.get(groupPosition).put(childPosition, status);
                        int childCount = 0;
                        if (CourseDownloadAdapter.this.mData.get(groupPosition).getCourseList() != null) {
                            childCount = CourseDownloadAdapter.this.mData.get(groupPosition).getCourseList().size();
                        }
                        // The group becomes checked only if every course in it is checked, and a
                        // group with no courses counts as all checked. Example: with three courses
                        // and the first two checked, checking the third sets the group true;
                        // unchecking any one sets it false.
                        boolean isAllCheck = true;
                        for (int i = 0; i < childCount; i++) {
                            boolean mChildStatus = CourseDownloadAdapter.this.
                                    mChildCheckStatus.get(groupPosition).get(i);
                            if (!mChildStatus) {
                                isAllCheck = false;
                                break;
                            }
                        }
                        CourseDownloadAdapter.this.mGroupCheckStatus.put(groupPosition, isAllCheck);

                        if (mOnSizeCallbackListener != null) {
                            mOnSizeCallbackListener.onSizeSelect();
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are never selectable as rows; selection goes only through their checkboxes.
        return false;
    }

    private void initGroupCheck(boolean isCheck) {
        for (int i = 0; i < mData.size(); i++) {
            mGroupCheckStatus.put(i, isCheck);
        }
    }

    /**
     * One fresh map per section, with isCheck for each course index, appended in section order.
     */
    private void initChildCheck(boolean isCheck) {
        for (int i = 0; i < mData.size(); i++) {
            Map<Integer, Boolean> childInfo = new HashMap<>();
            for (int j = 0; j < mData.get(i).getCourseList().size(); j++) {
                childInfo.put(j, isCheck);
            }
            mChildCheckStatus.add(childInfo);
        }
    }

    /**
     * Returns the same list the adapter writes to, so the caller also sees later clicks.
     */
    public List<Map<Integer, Boolean>> getChildMap() {
        return mChildCheckStatus;
    }

    /**
     * Holds one listener; a new call replaces the old one, and null stops the callbacks.
     */
    public void setOnSizeCallbackListener(OnSizeCallbackListener onSizeCallbackListener) {
        mOnSizeCallbackListener = onSizeCallbackListener;
    }

    /**
     * Sums media sizes over every course in the group, including ones with download tasks, and
     * skips courses without info or media; a null course list gives 0.
     */
    private String chapterSize(int groupPosition) {
        long fileSize = 0;

        CourseDetailModel.KLDSection courseChapterInfo = mData.get(groupPosition);

        if (courseChapterInfo.getCourseList() != null) {
            for (int i = 0; i < courseChapterInfo.getCourseList().size(); i++) {
                CourseDetailModel.BaseInfo knowledgeInfo =
                        mData.get(groupPosition).getCourseList().get(i).getCourseInfo();

                if (knowledgeInfo != null && knowledgeInfo.getMediaInfoList() != null) {
                    for (int j = 0; j < knowledgeInfo.getMediaInfoList().size(); j++) {
                        fileSize += knowledgeInfo.getMediaInfoList().get(j).getSize();
                    }
                }
            }
        }
        return UtilTools.byte2String(fileSize);
    }

    /**
     * Called after each group or child checkbox click, just before the list is redrawn.
     */
    public interface OnSizeCallbackListener {
        void onSizeSelect();
    }

    static class GroupViewHolder {
        TextView mTvChapterTitle;
        TextView mTvChapterSize;
        TextView mGroupShow;
        ImageView mIvGroupShow;
        CheckBox mRbChoice;
    }

    static class ChildViewHolder {
        TextView mTvCourseTitle;
        TextView mTvCourseSize;
        CheckBox mIvCourseChoice;
        Drawable mDefaultBackground;
    }
}
