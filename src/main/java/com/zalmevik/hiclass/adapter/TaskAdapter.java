/*
 * Shows task-center tasks as cards in a RecyclerView, with one extra row at the end that acts as a
 * loading row, a no-data row or a bottom margin depending on state. getItemViewType picks the row
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills a task card
 * according to its numeric task type, showing or hiding corner texts, a progress bar and a score.
 * Until finishLoading is called, every row is a loading row. Clicking a card stamps the adapter's
 * status onto the task and hands it to PageNavigationUtil.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.TaskCenterResult;
import com.zalmevik.hiclass.util.PageNavigationUtil;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.TaskVh> {
    private static final int TYPE_NO_DATA = 0;
    private static final int TYPE_TASK = 1;
    private static final int TYPE_MARGIN = -1;
    private static final int TYPE_LOADING = -2;

    private Context mContext;
    private List<TaskCenterResult.Task> mList;

    /**
     * Tag backgrounds, loaded once and shared by every tag view this adapter binds.
     */
    private Drawable mBgSkyBlue, mBgOrange, mBgCornBlue, mBgGreen, mBgEvaluationBlue, mBgLive;
    /**
     * Status given by the creator; written onto a task when its card is clicked.
     */
    private int mStatus;
    /**
     * Starts true so all rows show as loading; finishLoading clears it and redraws.
     */
    private boolean mLoading = true;

    public TaskAdapter(List<TaskCenterResult.Task> list, int status) {
        mList = list;
        mStatus = status;
    }

    public void finishLoading() {
        mLoading = false;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TaskVh onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The constructor gets no Context, so the context and tag drawables are taken from the
        // first parent on the first holder creation and reused afterwards.
        if (mContext == null) {
            mContext = parent.getContext();
            mBgSkyBlue = mContext.getResources().getDrawable(R.drawable.bg_exam_tag_blue);
            mBgOrange = mContext.getResources().getDrawable(R.drawable.bg_exam_tag_orange);
            mBgCornBlue = mContext.getResources().getDrawable(R.drawable.bg_exam_tag_pei_blue);
            mBgGreen = mContext.getResources().getDrawable(R.drawable.bg_exam_tag_green);
            mBgEvaluationBlue = mContext.getResources().getDrawable(R.drawable.bg_exam_tag_evaluation_blue);
            mBgLive = mContext.getResources().getDrawable(R.drawable.ic_live);
        }

        int layoutId;
        switch (viewType) {
            case TYPE_NO_DATA:
                layoutId = R.layout.item_no_data;
                break;
            case TYPE_LOADING:
                layoutId = R.layout.item_loading_view;
                break;
            case TYPE_MARGIN:
                layoutId = R.layout.item_footer_margin;
                break;
            case TYPE_TASK:
            default:
                layoutId = R.layout.item_task_item;
                break;
        }

        return new TaskVh(LayoutInflater.from(mContext).inflate(
                layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TaskVh holder, int position) {
        // Placeholder rows bind only their own views and return before any task data is read.
        int type = getItemViewType(position);
        if (type == TYPE_NO_DATA) {
            Glide.with(holder.ivNone).load(R.drawable.ic_no_task).into(holder.ivNone);
            holder.tvNone.setText(R.string.no_task);
            return;
        } else if (type == TYPE_MARGIN || type == TYPE_LOADING) {
            return;
        }

        TaskCenterResult.Task task = mList.get(position);

        // A null entry returns before any text or click listener is set.
        if (task == null) return;

        Integer taskType = task.getTaskType();

        // The date colour comes from the task first; train and live cards then override it.
        holder.tvDateTime.setTextColor(task.getDateColor(mContext));
        holder.tvTitle.setText(task.getTitle(mContext));
        holder.tvDateTime.setText(task.getShowingDataTime(mContext));

        // 1 exam, 2 train, 3 quiz, 4 sign-up, 6 live, 16 evaluation
        switch (taskType) {
            case 1:
                holder.tvTag.setBackground(mBgSkyBlue);
                holder.tvTag.setText(R.string.exam);
                holder.tvQuizPoints.setVisibility(View.GONE);
                holder.vDivider.setVisibility(View.VISIBLE);
                holder.tvTopLeft.setVisibility(View.VISIBLE);
                holder.tvTopLeft.setText(task.getTopLeft(mContext));
                holder.tvTopRight.setVisibility(View.VISIBLE);
                holder.tvTopRight.setText(task.getTopRight(mContext));
                holder.tvBottomLeft.setVisibility(View.VISIBLE);
                holder.tvBottomLeft.setText(task.getBottomLeft(mContext));

                holder.pbBottomRight.setVisibility(View.GONE);
                holder.tvBottomRight.setVisibility(View.GONE);
                holder.tvScore.setVisibility(View.GONE);
                break;
            case 2:
                // Train cards recolour the date by its shown text: text containing the train-time
                // string turns grey, text equal to the complete-asap string turns orange, and
                // anything else keeps the task's own colour.
                if (holder.tvDateTime.getText().toString().contains(mContext.getString(R.string.tv_train_time))){
                    holder.tvDateTime.setTextColor(mContext.getResources().getColor(R.color.color_858585));
                }else if (mContext.getString(R.string.complete_asap).equals(holder.tvDateTime.getText().toString())){
                    holder.tvDateTime.setTextColor(mContext.getResources().getColor(R.color.color_FF8500));
                }else {
                    holder.tvDateTime.setTextColor(task.getDateColor(mContext));
                }
                holder.tvTag.setBackground(mBgCornBlue);
                holder.tvTag.setText(R.string.train);
                holder.tvQuizPoints.setVisibility(View.GONE);
                holder.vDivider.setVisibility(View.VISIBLE);
                holder.tvTopLeft.setVisibility(View.VISIBLE);
                holder.tvTopLeft.setText(task.getTopLeft(mContext));
                holder.tvBottomLeft.setVisibility(View.VISIBLE);
                holder.tvBottomLeft.setText(task.getBottomLeft(mContext));

                int trainType = task.getTrainType();
                // Train type 1 shows the top-right text and a progress bar, with the progress cast
                // to int; types 2 and 3 replace the bar with a coloured score. Any other train
                // type leaves those views as the recycled holder last set them.
                switch (trainType) {
                    case 1:
                        holder.tvTopRight.setVisibility(View.VISIBLE);
                        holder.tvTopRight.setText(task.getTopRight(mContext));
                        holder.pbBottomRight.setVisibility(View.VISIBLE);
                        holder.pbBottomRight.setProgress((int)task.getTrainProgress());

                        holder.tvBottomRight.setVisibility(View.GONE);
                        holder.tvScore.setVisibility(View.GONE);
                        break;
                    case 2:
                        //no break
                    case 3:
                        holder.pbBottomRight.setVisibility(View.GONE);
                        holder.tvTopRight.setVisibility(View.VISIBLE);
                        holder.tvBottomRight.setVisibility(View.VISIBLE);
                        holder.tvScore.setVisibility(View.VISIBLE);
                        holder.tvTopRight.setText(task.getTopRight(mContext));
                        holder.tvScore.setTextColor(task.getScoreColor(mContext));
                        holder.tvScore.setText(task.getScore(mContext));
                        break;
                }
                break;
            // Quiz cards hide the divider and all corner texts, and show the points line only when
            // points are above zero: 5 points gives the formatted points text, 0 hides it.
            case 3:
                holder.tvTag.setText(R.string.quiz);
                holder.tvTag.setBackground(mBgOrange);
                int quizPoints = task.getPoints();
                if (quizPoints > 0) {
                    holder.tvQuizPoints.setVisibility(View.VISIBLE);
                    holder.tvQuizPoints.setText(mContext.getResources()
                            .getString(R.string.tv_question_points, task.getPoints()));
                } else {
                    holder.tvQuizPoints.setVisibility(View.GONE);
                }
                holder.vDivider.setVisibility(View.GONE);
                holder.tvTopLeft.setVisibility(View.GONE);
                holder.tvTopRight.setVisibility(View.GONE);
                holder.tvBottomLeft.setVisibility(View.GONE);
                holder.tvBottomRight.setVisibility(View.GONE);
                holder.pbBottomRight.setVisibility(View.GONE);
                holder.tvScore.setVisibility(View.GONE);
                break;
            case 4:
                holder.tvTag.setText(R.string.apply);
                holder.tvTag.setBackground(mBgGreen);
                holder.tvQuizPoints.setVisibility(View.GONE);
                holder.vDivider.setVisibility(View.VISIBLE);
                holder.tvTopLeft.setVisibility(View.VISIBLE);
                holder.tvTopRight.setVisibility(View.VISIBLE);
                holder.tvTopLeft.setText(task.getTopLeft(mContext));
                holder.tvTopRight.setText(task.getTopRight(mContext));
                holder.tvBottomLeft.setVisibility(View.GONE);
                holder.tvBottomRight.setVisibility(View.GONE);
                holder.pbBottomRight.setVisibility(View.GONE);
                holder.tvScore.setVisibility(View.GONE);
                break;
            // Live cards use the live drawable as the tag background with empty text, and force
            // the date grey.
            case 6:
                holder.tvDateTime.setTextColor(mContext.getResources().getColor(R.color.color_858585));
                holder.tvTag.setBackground(mBgLive);
                holder.tvTag.setText("");
                holder.vDivider.setVisibility(View.VISIBLE);
                holder.tvTopRight.setVisibility(View.GONE);
                holder.tvBottomRight.setVisibility(View.GONE);
                holder.pbBottomRight.setVisibility(View.GONE);
                holder.tvTopLeft.setVisibility(View.VISIBLE);
                holder.tvBottomLeft.setVisibility(View.VISIBLE);
                holder.tvQuizPoints.setVisibility(View.GONE);
                // init is called on the task before its bottom-left text is read; that text is
                // then shown in the top-left slot.
                task.init();
                holder.tvTopLeft.setText(task.getBottomLeft(mContext));
                // The points line reuses the bottom-left slot, so the visibility set a few lines
                // above is decided again here by the points value.
                if(task.getPoints()>0){
                    holder.tvBottomLeft.setVisibility(View.VISIBLE);
                    holder.tvBottomLeft.setText(mContext.getResources()
                            .getString(R.string.tv_live_points, task.getPoints()));
                }else{
                    holder.tvBottomLeft.setVisibility(View.GONE);
                }
                holder.tvScore.setVisibility(View.GONE);
                break;
            case 16:
                holder.tvTag.setBackground(mBgEvaluationBlue);
                holder.tvTag.setText(R.string.evaluation_tag);
                holder.tvQuizPoints.setVisibility(View.GONE);
                holder.vDivider.setVisibility(View.VISIBLE);
                holder.tvTopLeft.setVisibility(View.VISIBLE);
                holder.tvTopLeft.setText(task.getTopLeft(mContext));
                holder.tvTopRight.setVisibility(View.GONE);
                holder.tvBottomLeft.setVisibility(View.GONE);
                holder.tvBottomRight.setVisibility(View.GONE);
                holder.pbBottomRight.setVisibility(View.GONE);
                holder.tvScore.setVisibility(View.GONE);
                break;
        }
        // Set on every bind and capturing this row's task; a click writes the adapter's status
        // onto the task before navigating.
        holder.itemView.setOnClickListener(v -> {
            task.setTaskStatus(mStatus);
            PageNavigationUtil.jumpToFromTask(mContext, task);
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Loading beats everything, then an empty list makes the single extra row the no-data row,
        // then positions past the last task become the margin.
        if (mLoading) return TYPE_LOADING;
        if (mList.isEmpty()) {
            return TYPE_NO_DATA;
        }

        if (position >= mList.size()) {
            return TYPE_MARGIN;
        }

        int type = mList.get(position).getTaskType();
        if (type == 3
                || type == 1
                || type == 2
                || type == 4
                || type == 6
                || type == 16) {
            return TYPE_TASK;
        }

        // Tasks of any type not listed above are given the margin type, so they show as empty
        // margin rows.
        return TYPE_MARGIN;
    }

    @Override
    public int getItemCount() {
        // Always one row more than the task count; with an empty list that one row is the loading
        // or no-data row.
        return mList.size() + 1;
    }

    /**
     * One holder class serves every layout; views a layout lacks are null, and binding touches
     * only those of the row type it handles.
     */
    public class TaskVh extends RecyclerView.ViewHolder {
        private TextView tvNone, tvTag, tvTitle, tvDateTime, tvTopLeft,
                tvBottomLeft, tvTopRight, tvBottomRight, tvScore, tvQuizPoints;
        private ImageView ivNone;
        private View vDivider;
        private ProgressBar pbBottomRight;

        public TaskVh(@NonNull View itemView) {
            super(itemView);

            ivNone = itemView.findViewById(R.id.iv_none);
            tvNone = itemView.findViewById(R.id.tv_none);
            tvTag = itemView.findViewById(R.id.tv_tag);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDateTime = itemView.findViewById(R.id.tv_date_time);
            vDivider = itemView.findViewById(R.id.v_divider);
            tvTopLeft = itemView.findViewById(R.id.tv_top_left);
            tvBottomLeft = itemView.findViewById(R.id.tv_bottom_left);
            tvTopRight = itemView.findViewById(R.id.tv_top_right);
            pbBottomRight = itemView.findViewById(R.id.pb_bottom_right);
            tvBottomRight = itemView.findViewById(R.id.tv_bottom_right);
            tvScore = itemView.findViewById(R.id.tv_score);
            tvQuizPoints = itemView.findViewById(R.id.tv_task_points);
        }
    }

}
