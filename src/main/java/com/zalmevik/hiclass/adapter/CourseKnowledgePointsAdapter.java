/*
 * Shows knowledge points as rows with a name and a practice-count line, and opens a point's H5
 * page when its row is tapped. The Context is taken from the first parent seen in
 * onCreateViewHolder and kept for binding, where it is used to read string resources and to open
 * URLs.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.KnowledgeItemsResult;
import com.zalmevik.hiclass.util.UtilTools;

import java.util.ArrayList;
import java.util.List;

public class CourseKnowledgePointsAdapter extends RecyclerView.Adapter<CourseKnowledgePointsAdapter.CourseKnowledgePointViewHolder> {

    private List<KnowledgeItemsResult.KnowledgePoint> mList;
    private Context mContext;

    public CourseKnowledgePointsAdapter(List<KnowledgeItemsResult.KnowledgePoint> list) {
        // An empty input is swapped for a new list, so items added to the caller's list afterwards
        // are not seen. A non-empty list is shared by reference.
        if (list.isEmpty()) {
            this.mList = new ArrayList<>();
        } else {
            this.mList = list;
        }
    }

    @NonNull
    @Override
    public CourseKnowledgePointViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cached Context must be set before binding uses it. This holds because a holder is
        // always created before it is bound.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        return new CourseKnowledgePointsAdapter.CourseKnowledgePointViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_knowledge_point, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CourseKnowledgePointViewHolder holder, int position) {
        KnowledgeItemsResult.KnowledgePoint knowledgePoint = mList.get(position);

        holder.tvName.setText(knowledgePoint.getName());

        String practiseTimeStr;
        // A positive count, such as 3, fills practise_times_d with 3. Zero or a negative count
        // uses the fixed no_practise_time text.
        if (knowledgePoint.getUsedTimes() > 0) {
            practiseTimeStr = mContext.getResources().getString(R.string.practise_times_d,
                    knowledgePoint.getUsedTimes());
        } else {
            practiseTimeStr = mContext.getResources().getString(R.string.no_practise_time);
        }

        holder.tvPractiseTimes.setText(practiseTimeStr);

        holder.itemView.setOnClickListener(v->{
            // With a null or empty jump URL the tap does nothing.
            if (!TextUtils.isEmpty(knowledgePoint.getJumpUrl())) {
                UtilTools.openH5Url(mContext, knowledgePoint.getJumpUrl());
            }
        });
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    class CourseKnowledgePointViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;
        private TextView tvPractiseTimes;

        CourseKnowledgePointViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvPractiseTimes = (TextView) itemView.findViewById(R.id.tv_practise_times);
        }
    }
}
