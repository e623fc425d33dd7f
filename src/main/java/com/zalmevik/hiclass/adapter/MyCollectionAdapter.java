/*
 * Shows collected courses in a RecyclerView. The list has a loading state, an empty-state row, and
 * a footer row after the items. Each item row can be swiped to reveal delete, or in edit mode
 * toggled with a checkbox. Check states live in mCheckStatus, keyed by adapter position, and are
 * reported through CheckClickListener; delete taps report the position through
 * DeleteSwipeListener. Outside edit mode, tapping a row logs the visit and opens the course
 * through KnowledgeUtil. finishLoading must be called before any real rows appear.
 */
package com.zalmevik.hiclass.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.model.CollectionListResult;
import com.zalmevik.hiclass.util.KnowledgeUtil;
import com.zalmevik.hiclass.utils.FilletTransformation;
import com.zalmevik.hiclass.utils.SwipeLayoutManager;
import com.zalmevik.hiclass.view.SwipeLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectionAdapter extends RecyclerView.Adapter<MyCollectionAdapter.CollectionViewHolder> {

    private Context mContext;
    private List<CollectionListResult.Collection> mDataList;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * Keys are adapter positions, not item identities. When the list changes size or order, this
     * map has to be rebuilt with initCheck, or the states attach to the wrong items.
     */
    private Map<Integer, Boolean> mCheckStatus = new HashMap<>();
    private CheckClickListener mListener;
    private DeleteSwipeListener mDeleteListener;
    private boolean mIsEdit;
    /**
     * This starts as true, so every position reports type -2 (loading) until finishLoading is
     * called.
     */
    private boolean mLoading = true;

    public MyCollectionAdapter(Context context, List<CollectionListResult.Collection> list) {
        this.mContext = context;
        this.mDataList = list;
        // The pattern uses the default locale. updateTime is in seconds and is turned into
        // milliseconds when bound.
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // initCheck reads mDataList.size(), so the list passed in must not be null. Every item
        // starts out unchecked.
        initCheck(false);
    }

    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // If no context was given, the parent's context is used for inflating. It is kept for
        // later binds.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        int layout;
        // -2: loading, 0: no data, 1: normal item, others: footer margin
        switch (viewType) {
            case -2:
                layout = R.layout.item_loading_view;
                break;
            case 0:
                layout = R.layout.item_no_data;
                break;
            case 1:
                layout = R.layout.item_swipe_collection_list;
                break;

            default:
                layout = R.layout.item_footer_margin;
                break;

        }
        return new CollectionViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(CollectionViewHolder holder, final int position) {
        int itemViewType = getItemViewType(position);
        // Footer (-1) and loading (-2) rows bind nothing. The empty-state row only sets its
        // picture and text.
        if (itemViewType != -1 && itemViewType != -2) {
            if (itemViewType == 0) {
                holder.ivNone.setImageResource(R.drawable.ic_no_collection);
                holder.tvNone.setText(R.string.no_collection);
                return;
            }
            FilletTransformation filletTransformation = new FilletTransformation(4);
            RequestOptions options = new RequestOptions().placeholder(R.drawable.shape_placeholder_bg).skipMemoryCache(true).transform(filletTransformation).error(R.drawable.shape_placeholder_bg);
            CollectionListResult.CourseKLDInfo courseKLDInfo = mDataList.get(position).getCourseKLDInfo();
            // Multiplying by 1000L keeps the math in long. A value such as 1,700,000,000 seconds
            // would overflow an int once multiplied by 1000.
            holder.mUpdateTime.setText(mSimpleDateFormat.format(new Date(mDataList.get(position).getUpdateTime() * 1000L)));
            if (courseKLDInfo != null) {
                String picUrl = courseKLDInfo.getCoverPic();
                // The title view's tag remembers the last cover URL loaded into this holder, and
                // String.valueOf turns a null tag into "null". A recycled holder bound to the same
                // non-empty URL skips a new load. An empty URL always loads, which sets the
                // placeholder.
                String oldPicUrl = String.valueOf(holder.mCourseTitle.getTag());
                if (TextUtils.isEmpty(picUrl) || !picUrl.equals(oldPicUrl)) {
                    holder.mCourseTitle.setTag(picUrl);
                    if (mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
                        Glide.with(mContext)
                                .load(picUrl)
                                .apply(options)
                                .into(holder.mCoursePic);
                    }
                }
                holder.mCourseTitle.setText(courseKLDInfo.getCourseKLDName());
                holder.mCourseScore.setText(mContext.getResources().getString(R.string.course_score, courseKLDInfo.getScore()));
                holder.mLearnNumber.setText(mContext.getResources().getString(R.string.course_learning, courseKLDInfo.getLearnersNum()));
            }
            // In edit mode, a tap only flips the checkbox. The checkbox listener below then stores
            // the new state and notifies mListener.
            holder.mSwipeLayout.setOnItemClickListener(new SwipeLayout.OnItemClickListener() {
                @Override
                public void onItemClick() {
                    if (mIsEdit) {
                        if (mCheckStatus.get(position) != null) {
                            if (mCheckStatus.get(position)) {
                                holder.mCourseChoice.setChecked(false);
                            } else {
                                holder.mCourseChoice.setChecked(true);
                            }
                        }
                        return;
                    }

                    if (courseKLDInfo != null) {
                        BusinessLogReport.reportCollectToCourseKld(mContext, courseKLDInfo.getCourseKLDId(), courseKLDInfo.getResourceType(), courseKLDInfo.getCourseKLDType());
                        KnowledgeUtil.jumpToTypeCourseKnowledge(mContext, courseKLDInfo.getCourseKLDType(), courseKLDInfo.getCourseKLDId(), courseKLDInfo.getResourceType());

                    }


                }
            });
            // Any open swipe row is closed before the delete is reported for this bound position.
            holder.mSwipeLayout.getDeleteView().setOnClickListener(v -> {
                SwipeLayoutManager.getInstance().quickClose();
                if (null != mDeleteListener) {
                    mDeleteListener.onDeleteChanged(position);
                }
            });


            // This listener is attached before setChecked below. If a recycled row's box differs
            // from the stored state, binding fires it once, which re-stores the same value and
            // notifies mListener.
            holder.mCourseChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mCheckStatus.put(position, isChecked);
                    if (mListener != null) {
                        mListener.onCheckChanged();
                        mListener.onAllChecked(isAllChecked());
                    }
                }
            });
            // Positions with no entry get false, so the unboxing in setChecked below never sees
            // null.
            if (mCheckStatus.get(position) == null) {
                mCheckStatus.put(position, false);
            }


            holder.mCourseChoice.setChecked(mCheckStatus.get(position));
            // Edit mode shows the checkbox and sets the delete width to 0. Normal mode hides the
            // checkbox and restores the webdemen_66 width.
            if (mIsEdit)    {
                holder.mSwipeLayout.mDeleteViewWidth = 0;
                holder.mCourseChoice.setVisibility(View.VISIBLE);
            }else {
                holder.mSwipeLayout.mDeleteViewWidth = mContext.getResources().getDimensionPixelOffset(R.dimen.webdemen_66);
                holder.mCourseChoice.setVisibility(View.GONE);
            }







        }

    }

    @Override
    public int getItemCount() {
        // There is always one extra row: the single empty or loading row, or a footer after the
        // data. With 3 items the count is 4: positions 0–2 are items and position 3 is the footer.
        return mDataList == null || mDataList.isEmpty() ? 1 : mDataList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (mLoading) {
            return -2;
        }
        // While loading, this branch is never reached, so every position is -2. After loading, an
        // empty list gives 0, and a position at or past the list size gives -1 (footer).
        return mDataList == null || mDataList.isEmpty() ? 0 : (position >= mDataList.size() ? -1 : 1);
    }

    public void finishLoading() {
        mLoading = false;
        // A full refresh is needed because every row's view type changes when loading ends.
        notifyDataSetChanged();
    }

    public class CollectionViewHolder extends RecyclerView.ViewHolder {
        TextView mUpdateTime;
        CheckBox mCourseChoice;
        ImageView mCoursePic;
        TextView mCourseTitle;
        TextView mCourseScore;
        TextView mLearnNumber;
        SwipeLayout mSwipeLayout;

        //空布局信息
        ImageView ivNone;
        TextView tvNone;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            mUpdateTime = itemView.findViewById(R.id.tv_update_time);
            mCourseChoice = itemView.findViewById(R.id.cb_download_choice);
            mCoursePic = itemView.findViewById(R.id.iv_download_pic);
            mCourseTitle = itemView.findViewById(R.id.tv_download_title);
            mCourseScore = itemView.findViewById(R.id.tv_course_score);
            mLearnNumber = itemView.findViewById(R.id.tv_course_learn);
            mSwipeLayout = itemView.findViewById(R.id.sl_delete_item);

            ivNone = itemView.findViewById(R.id.iv_none);
            tvNone = itemView.findViewById(R.id.tv_none);
        }
    }

    /**
     * Replaces every entry with the same value, one per current list index, for select-all and
     * clear-all.
     */
    public void initCheck(boolean isCheck) {
        mCheckStatus.clear();
        for (int i = 0; i < mDataList.size(); i++) {
            mCheckStatus.put(i, isCheck);
        }
    }

    /**
     * Returns false at the first unchecked index and true for an empty list. Every index below the
     * list size needs an entry, because a null value would fail unboxing.
     */
    public boolean isAllChecked() {
        for (int i = 0; i < mDataList.size(); i++) {
            if (!mCheckStatus.get(i)) {
                return mCheckStatus.get(i);
            }
        }
        return true;

    }


    /**
     * Only sets the flag. Visible rows change mode only after the caller triggers a rebind.
     */
    public void isListEdit(boolean isEdit) {
        this.mIsEdit = isEdit;
    }

    /**
     * Returns the live map, so changes made by the caller change the adapter's check state
     * directly.
     */
    public Map<Integer, Boolean> getMap() {
        return mCheckStatus;
    }

    public interface CheckClickListener {
        void onCheckChanged();

        void onAllChecked(boolean all);
    }

    public void setCheckListener(CheckClickListener checkListener) {
        this.mListener = checkListener;
    }

    public interface DeleteSwipeListener {

        void onDeleteChanged(int position);

    }

    public void setDeleteListener(DeleteSwipeListener deleteListener) {
        this.mDeleteListener = deleteListener;
    }


}
