/*
 * Lists pending tasks, showing a type label and the task name in each row. It inflates rows with
 * the Context given to its constructor rather than the parent's. The label is chosen from the task
 * type. Tapping a row sets the task's status to 1 on the model object and then navigates through
 * PageNavigationUtil. A null list gives no rows, and there is no trailing row.
 */
package com.zalmevik.hiclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.TaskCenterResult;
import com.zalmevik.hiclass.util.PageNavigationUtil;

import java.util.List;

public class RemainTodoAdapter extends RecyclerView.Adapter<RemainTodoAdapter.ViewHolder> {

    private Context mContext;
    private List<TaskCenterResult.Task> childList;
    private int mPosition;

    public RemainTodoAdapter(Context context, List<TaskCenterResult.Task> childList) {
        mContext = context;
        this.childList = childList;
    }

    public RemainTodoAdapter(Context context, List<TaskCenterResult.Task> childList, int position) {
        mContext = context;
        this.childList = childList;
        mPosition = position;
    }

    @Override
    public RemainTodoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_remain_todo, parent, false));
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, int position) {
        // The position indexes the list directly, because every row is a task.
        TaskCenterResult.Task task = childList.get(position);
        // Only types 1, 2, 3, 4, 6 and 16 set a label. For other types the label is cleared.
        if (task.getTaskType() == 1){
            holder.tv_movieTypes.setText(mContext.getString(R.string.to_dolist_EXAM_DETAIL));
        }else if (task.getTaskType() == 2){
            holder.tv_movieTypes.setText(mContext.getString(R.string.to_dolist_TRAINING));
        }else if (task.getTaskType() == 3){
            holder.tv_movieTypes.setText(mContext.getString(R.string.to_dolist_ESTIMATE));
        }else if (task.getTaskType() == 4){
            holder.tv_movieTypes.setText(mContext.getString(R.string.to_dolist_SIGN_UP));
        }else if (task.getTaskType() == 6){
            holder.tv_movieTypes.setText(mContext.getString(R.string.live));
        }else if (task.getTaskType() == 16){
            holder.tv_movieTypes.setText(mContext.getString(R.string.evaluation));
        }else {
            // The label is cleared rather than left alone, so a recycled holder does not keep the
            // previous task's label.
            holder.tv_movieTypes.setText("");
        }

        holder.tv_movieTypesTitle.setText(task.getTaskName());
        holder.itemView.setOnClickListener(v -> {
            // The status is changed on the same Task object the list holds, before navigation. The
            // row itself is not rebound here.
            task.setTaskStatus(1);
            PageNavigationUtil.jumpToFromTask(mContext, task);
        });
        // Returning false leaves the long press unconsumed, so it is handled as if no listener
        // were set.
        holder.itemView.setOnLongClickListener(v -> {
            return false;
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return childList == null ? 0 : childList.size();
    }

    /**
     * Only the reference is replaced. The adapter does not notify the RecyclerView, so the caller
     * must trigger a refresh.
     */
    public void setData(List<TaskCenterResult.Task> list) {
        childList = list;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_movieTypes;
        private TextView tv_movieTypesTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_movieTypes = (TextView) itemView.findViewById(R.id.movieTypes);
            tv_movieTypesTitle = (TextView) itemView.findViewById(R.id.movieTypesTitle);
        }
    }
}
