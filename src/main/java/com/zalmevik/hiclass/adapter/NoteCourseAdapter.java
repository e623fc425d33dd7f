/*
 * Backs an adapter-view list of note summaries, one row per course or knowledge item showing its
 * cover, name and number of notes. When the inflated row is a SwipeLayout, taps on its delete view
 * and on the item are routed to an OnSwipeListener as onDeleteChanged and onClickChanged with the
 * row position.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.utils.SwipeLayoutManager;
import com.zalmevik.hiclass.view.SwipeLayout;
import com.zalmevik.hiclass.model.NoteOverviewResult;

import java.util.List;

public class NoteCourseAdapter extends ArrayAdapter {
    private Context mContext;
    private List<NoteOverviewResult.LearningNoteOverview> mDataList;
    private int mResourceId;
    private OnSwipeListener mOnSwipeListener;

    public NoteCourseAdapter(Context context, int resource,
            List<NoteOverviewResult.LearningNoteOverview> dataList) {
        super(context, resource, dataList);
        this.mContext = context;
        this.mDataList = dataList;
        this.mResourceId = resource;
    }

    /**
     * Count, item and id are all read from mDataList, and the id is simply the position.
     */
    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder mViewHolder = null;
        // Recycled rows reuse the ViewHolder stored in the tag, so the three view lookups happen
        // only when a row is first inflated.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(mResourceId, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mCoursePic = view.findViewById(R.id.iv_download_pic);
            mViewHolder.mCourseTitle = view.findViewById(R.id.tv_download_title);
            mViewHolder.mNoteNumber = view.findViewById(R.id.tv_note_desp);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }
        NoteOverviewResult.CourseKLDInfo info = mDataList.get(position).getCourseKLDInfo();
        mViewHolder.mNoteNumber.setText(mContext.getResources().getString(R.string.note_number, mDataList.get(position).getNotesNum()));
        // Without course info the row is reset explicitly, because a recycled view would otherwise
        // keep the previous row's cover and title; loading a null model through Glide replaces the
        // earlier image request.
        if (info != null) {
            Glide.with(mContext).load(info.getCoverPic()).into(mViewHolder.mCoursePic);
            mViewHolder.mCourseTitle.setText(info.getCourseKLDName());
        } else {
            Glide.with(mContext).load((String) null).into(mViewHolder.mCoursePic);
            mViewHolder.mCourseTitle.setText("");
        }
        if (view instanceof SwipeLayout) {
            SwipeLayout row = (SwipeLayout) view;
            // An item tap on the swipe row is forwarded to performClick, which runs the click
            // listener set below.
            row.setOnItemClickListener(row::performClick);
            row.getDeleteView().setOnClickListener(v -> {
                SwipeLayoutManager.getInstance().quickClose();
                if (null != mOnSwipeListener) {
                    mOnSwipeListener.onDeleteChanged(position);
                }
            });
        }
        // Listeners are set again on each call so a recycled row reports the position it is bound
        // to now.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != mOnSwipeListener) {
                    mOnSwipeListener.onClickChanged(position);
                }
            }
        });
        return view;
    }

    public void setSwipeListener(OnSwipeListener swipeListener) {
        this.mOnSwipeListener = swipeListener;
    }

    public interface OnSwipeListener {
        void onDeleteChanged(int position);

        void onClickChanged(int position);
    }

    static class ViewHolder {
        ImageView mCoursePic;
        TextView mCourseTitle;
        TextView mNoteNumber;
    }
}
