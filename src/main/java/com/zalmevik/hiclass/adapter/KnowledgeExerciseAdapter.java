/*
 * Lists exercises in the item_contribute layout, showing each exercise's name and a participant
 * count. A tap passes the exercise id to KnowledgeUtil.jumpToTypeParent. The list given to the
 * constructor is used directly and must be non-null, because getItemCount and onBindViewHolder
 * both dereference it.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CourseDetailModel;
import com.zalmevik.hiclass.util.KnowledgeUtil;

import java.util.ArrayList;

public class KnowledgeExerciseAdapter extends RecyclerView.Adapter<KnowledgeExerciseAdapter.ExerciseVh> {
    private ArrayList<CourseDetailModel.Exercise> mList;
    private Context mContext;

    public KnowledgeExerciseAdapter(ArrayList<CourseDetailModel.Exercise> list) {
        mList = list;
    }

    @NonNull
    @Override
    public ExerciseVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (mContext == null) {
            mContext = parent.getContext();
        }
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_contribute, parent, false);
        return new KnowledgeExerciseAdapter.ExerciseVh(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ExerciseVh holder, int position) {
        CourseDetailModel.Exercise exerciseItem = mList.get(position);
        holder.tvExam.setText(getExerciseTitle(exerciseItem));
        holder.tvExamInfo.setText(getExerciseInfo(exerciseItem));
        // The constant 4 is handed to jumpToTypeParent together with the exercise id. The context
        // is the one captured in onCreateViewHolder.
        holder.itemView.setOnClickListener(item -> KnowledgeUtil.jumpToTypeParent(mContext, 4, exerciseItem.getExerciseId()));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private String getExerciseTitle(CourseDetailModel.Exercise exercise) {
        // A null entry shows an empty title instead of throwing.
        return exercise != null ? exercise.getExerciseName() : "";
    }

    private String getExerciseInfo(CourseDetailModel.Exercise exercise) {
        // Defaults to 0 so that a null entry still formats as a zero participant count in
        // s_participate.
        int participantNum = 0;
        if (exercise != null) {
            participantNum = exercise.getParticipantNum();
        }
        return mContext.getResources().getString(R.string.s_participate, participantNum);
    }

    public class ExerciseVh extends RecyclerView.ViewHolder {
        private TextView tvExam;
        private TextView tvExamInfo;

        public ExerciseVh(View itemView) {
            super(itemView);
            tvExam = itemView.findViewById(R.id.tv_exam);
            tvExamInfo = itemView.findViewById(R.id.tv_exam_info);
        }
    }
}
