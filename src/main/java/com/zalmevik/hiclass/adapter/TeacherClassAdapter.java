/*
 * Lists a teacher's offline classes as cards showing the class name, an authorization badge when
 * it applies, and the joined count. Tapping a card opens its detail screen. The positions and
 * types follow a fixed scheme: one more position than the list, a no-data placeholder when the
 * list is empty, and a margin footer after real entries. The Context is taken from the first
 * parent in onCreateViewHolder and is needed by binding and clicks.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.OffClassDetailActivity;
import com.zalmevik.hiclass.model.TeacherOfflineClassListResult;
import com.zalmevik.hiclass.view.RoundBackgroundColorSpan;

import java.util.List;

public class TeacherClassAdapter extends RecyclerView.Adapter<TeacherClassAdapter.TeacherClassVH> {
    private static final int TYPE_NO_DATA = 0;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_MARGIN = 3;
    private List<TeacherOfflineClassListResult.OfflineCourse> mList;
    private Context mContext;

    public TeacherClassAdapter(List<TeacherOfflineClassListResult.OfflineCourse> list) {
        mList = list;
    }

    @NonNull
    @Override
    public TeacherClassVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        // The margin layout is the fallback for TYPE_MARGIN and any type without a case.
        int id = R.layout.item_footer_margin;
        switch (viewType) {
            case TYPE_NO_DATA:
                id = R.layout.item_no_data;
                break;
            case TYPE_ITEM:
                id = R.layout.item_teacher_class_item;
                break;
        }
        return new TeacherClassVH(
                LayoutInflater.from(parent.getContext()).inflate(id, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TeacherClassVH holder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_MARGIN:
                break;
            case TYPE_NO_DATA:
                Glide.with(holder.ivNone).load(R.drawable.ic_no_task).into(holder.ivNone);
                holder.tvNone.setText(R.string.no_content);
                break;
            default:
                // Only TYPE_ITEM reaches this branch, so the position is within the list.
                TeacherOfflineClassListResult.OfflineCourse data = mList.get(position);
                holder.tvTitle.setText(data.getResClassName());

                // Authorized classes get a gradient badge in front of the joined-count text. Other
                // classes show only the count, with no span.
                if (data.isAuth()) {
                    String authorized = mContext.getString(R.string.authorized_course);
                    // The join count is turned into a string by concatenation before it fills the
                    // joined_count_s format argument.
                    String content = authorized + mContext.getString(R.string.joined_count_s, "" + data.getJoinNum());
                    SpannableString spannableString = new SpannableString(content);
                    int start = 0;
                    RoundBackgroundColorSpan span = new RoundBackgroundColorSpan(
                            mContext.getResources().getColor(R.color.color_00E2D8),
                            mContext.getResources().getColor(R.color.color_00C5E0),
                            mContext.getResources().getColor(R.color.white),
                            mContext.getResources().getDimension(R.dimen.webdemen_12));
                    // The span covers only the badge prefix. A 4-character badge text styles
                    // indexes 0 to 4 and leaves the count plain.
                    spannableString.setSpan(span, start, start + authorized.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.tvInfo.setText(spannableString);
                } else {
                    holder.tvInfo.setText(mContext.getString(R.string.joined_count_s, "" + data.getJoinNum()));
                }
                // The lambda captures this binding's data, so a recycled holder opens the class
                // currently shown, using its class id.
                holder.itemView.setOnClickListener(v -> {
                    OffClassDetailActivity.start(mContext, data.getResClassId());
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Adds one position for the footer, or for the placeholder when the list is empty: five
        // classes give 6 positions.
        return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Tested before the bounds check so that an empty list's single position shows the
        // placeholder rather than the margin.
        if (mList.isEmpty()) {
            return TYPE_NO_DATA;
        }
        if (position >= mList.size()) {
            return TYPE_MARGIN;
        }
        return TYPE_ITEM;
    }

    class TeacherClassVH extends RecyclerView.ViewHolder {
        private ImageView ivNone;
        private TextView tvNone;
        private TextView tvTitle;
        private TextView tvInfo;

        TeacherClassVH(View itemView) {
            super(itemView);

            ivNone = itemView.findViewById(R.id.iv_none);
            tvNone = itemView.findViewById(R.id.tv_none);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvInfo = itemView.findViewById(R.id.tv_info);
        }
    }
}
