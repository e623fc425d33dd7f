/*
 * Lists a teacher's offline trainings, each with a category badge in its title and one inflated
 * row per class. The adapter reports one more position than the list holds. getItemViewType maps
 * positions to types: a single no-data placeholder when the list is empty, training cards for real
 * entries, and a trailing margin footer otherwise. onCreateViewHolder picks the layout from that
 * type, and onBindViewHolder recomputes the type from the position. The Context is captured lazily
 * from the first parent and is then used by binding.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.TeacherOfflineCalendarListResult;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.util.TimeUtil;
import com.zalmevik.hiclass.view.RoundBackgroundColorSpan;

import java.util.List;

public class TeacherCalendarAdapter extends RecyclerView.Adapter<TeacherCalendarAdapter.TeacherCalendarVH> {
    private static final int TYPE_NO_DATA = 0;
    private static final int TYPE_HOUR = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_MARGIN = 3;
    private List<TeacherOfflineCalendarListResult.CalendarTrain> mList;
    private Context mContext;

    public TeacherCalendarAdapter(List<TeacherOfflineCalendarListResult.CalendarTrain> list) {
        mList = list;
    }

    @NonNull
    @Override
    public TeacherCalendarVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // mContext stays null until the first holder is created. Binding relies on it, which holds
        // because RecyclerView always creates a holder before binding one.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        // The margin layout is the default, so TYPE_MARGIN and any type without a case get the
        // footer.
        int id = R.layout.item_footer_margin;
        switch (viewType) {
            case TYPE_NO_DATA:
                id = R.layout.item_no_data;
                break;
            case TYPE_HOUR:
                id = R.layout.item_teacher_calendar_hour;
                break;
            case TYPE_ITEM:
                id = R.layout.item_teacher_calendar_train_item;
                break;
        }
        return new TeacherCalendarVH(
                LayoutInflater.from(parent.getContext()).inflate(id, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TeacherCalendarVH holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_MARGIN:
                break;
            case TYPE_NO_DATA:
                Glide.with(holder.ivNone).load(R.drawable.ic_no_task).into(holder.ivNone);
                holder.tvNone.setText(R.string.no_content);
                break;
            default:
                // Reached only for TYPE_ITEM, where getItemViewType has already ensured position <
                // mList.size().
                TeacherOfflineCalendarListResult.CalendarTrain data = mList.get(position);
                String training = ExamUtil.getTrainingCategory(mContext, data.getTrainCategory());
                // The badge text is prefixed to the name. For example, a 2-character category and
                // a 6-character name give an 8-character string, and the span then covers indexes
                // 0 to 2.
                SpannableString spannableString = new SpannableString(
                        training + data.getTrainName());
                int start = 0;

                // An empty category label adds no badge, and the title is just the training name.
                if (!TextUtils.isEmpty(training)) {
                    RoundBackgroundColorSpan span =
                            new RoundBackgroundColorSpan(
                                    ExamUtil.getTrainingCategoryStartColor(mContext, data.getTrainCategory()),
                                    ExamUtil.getTrainingCategoryEndColor(mContext, data.getTrainCategory()),
                                    mContext.getResources().getColor(R.color.white),
                                    mContext.getResources().getDimension(R.dimen.webdemen_12));
                    spannableString.setSpan(
                            span, start, start + training.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.tvTrainingTitle.setText(spannableString);

                // Clearing is required because holders are recycled. Without it, class rows from
                // earlier bindings would pile up under the new training.
                holder.llContent.removeAllViews();
                if (data.getClasses() != null) {
                    for (TeacherOfflineCalendarListResult.CalendarCourse classData : data.getClasses()) {
                        View item = LayoutInflater.from(mContext).inflate(R.layout.item_teacher_calendar_train_class, holder.llContent, false);
                        // The card's holder class is reused to find the class-row views. Fields
                        // whose ids are absent from this row layout stay null and are not touched.
                        TeacherCalendarVH vh = new TeacherCalendarVH(item);
                        vh.tvTitle.setText(classData.getResClassName());
                        // The start and end difference is divided by 60 before it is passed as
                        // minutes. A difference of 5400 becomes 90, and 59 becomes 0 through
                        // integer division.
                        vh.tvTime.setText(mContext.getString(R.string.class_hour_s, TimeUtil.getTimeLengthWordsFromMinutes((classData.getClassEndTime() - classData.getClassStartTime()) / 60L)));
                        vh.tvDateTime.setText(mContext.getString(R.string.time_s, ExamUtil.getDuration(mContext, classData.getClassStartTime(), classData.getClassEndTime(), true)));
                        vh.tvLocation.setText(mContext.getString(R.string.location_s, classData.getClassPlace()));
                        holder.llContent.addView(item);
                    }
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Checked before the bounds test. With an empty list the only position, 0, would otherwise
        // satisfy position >= size and show the margin instead of the placeholder.
        if (mList.isEmpty()) {
            return TYPE_NO_DATA;
        }
        if (position >= mList.size()) {
            return TYPE_MARGIN;
        }
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // The extra position is the footer, or the placeholder when empty. Three trainings give 4
        // positions: 0 to 2 are items and 3 is the margin, while an empty list gives 1.
        return mList.size() + 1;
    }

    /**
     * One holder type serves every layout, and any view missing from the inflated layout is left
     * null. tvTrainingTitle and tvTitle both look up R.id.tv_title, so in a card they point to the
     * same TextView.
     */
    class TeacherCalendarVH extends RecyclerView.ViewHolder {
        private ImageView ivNone;
        private TextView tvNone;
        private TextView tvTrainingTitle;
        private LinearLayout llContent;

        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvDateTime;
        private TextView tvLocation;

        TeacherCalendarVH(View itemView) {
            super(itemView);

            ivNone = itemView.findViewById(R.id.iv_none);
            tvNone = itemView.findViewById(R.id.tv_none);
            tvTrainingTitle = itemView.findViewById(R.id.tv_title);
            llContent = itemView.findViewById(R.id.ll_content);

            tvTitle = itemView.findViewById(R.id.tv_title);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvDateTime = itemView.findViewById(R.id.tv_date_time);
            tvLocation = itemView.findViewById(R.id.tv_location);
        }
    }
}
