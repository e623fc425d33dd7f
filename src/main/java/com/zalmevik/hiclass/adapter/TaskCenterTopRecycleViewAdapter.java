/*
 * Shows task-center entries as icon-plus-title tiles and opens the screen that matches each tile's
 * task type when it is tapped. Binding reads only the item's title and icon resources. The click
 * listener set during binding hands the item to onClick. onClick resolves the hosting Activity
 * from the stored Context, reports exam and training taps, and then either starts an Activity,
 * switches a tab of the main pager or opens an H5 page. The list is kept by reference, so callers
 * must notify the adapter after changing it.
 */
package com.zalmevik.hiclass.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.ApplyCenterActivity;
import com.zalmevik.hiclass.activity.ExamAllActivity;
import com.zalmevik.hiclass.activity.LiveCenterActivity;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;
import com.zalmevik.hiclass.activity.QuestionCenterActivity;
import com.zalmevik.hiclass.activity.TrainingAllActivity;
import com.zalmevik.hiclass.constant.H5AddressConstant;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.model.TaskCenterTopItem;
import com.zalmevik.hiclass.util.UtilTools;

import java.util.List;

/**
 * 任务中心 顶部部分适配器
 */

public class TaskCenterTopRecycleViewAdapter extends RecyclerView.Adapter<TaskCenterTopRecycleViewAdapter.TaskCenterTopViewHolder> {
    private final static String TAG = TaskCenterTopRecycleViewAdapter.class.getSimpleName();
    /**
     * May be null: getItemCount then reports zero items, so onBindViewHolder is never reached with
     * a null list.
     */
    private List<TaskCenterTopItem> mList;
    private Context mContext;

    public TaskCenterTopRecycleViewAdapter(Context context,  List<TaskCenterTopItem> mList) {
        this.mList = mList;
        this.mContext = context;
    }

    @NonNull
    @Override
    public TaskCenterTopViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflates with the Context given to the constructor rather than the parent's.
        // attachToRoot is false because RecyclerView attaches the view itself.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.item_task_center_top, viewGroup, false);
        return new TaskCenterTopViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TaskCenterTopViewHolder taskCenterTopViewHolder, int position) {
        // The lambda captures this item, so each rebind of a recycled holder replaces the listener
        // and a tap always acts on the item currently shown.
        TaskCenterTopItem item = mList.get(position);
        taskCenterTopViewHolder.textView.setText(item.getTitleRes());
        taskCenterTopViewHolder.imageView.setImageResource(item.getIconRes());
        taskCenterTopViewHolder.itemView.setOnClickListener((view)->{
            onClick(item);
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the base class, which returns 0 for every position, so all tiles share one
        // layout and one holder type.
        return super.getItemViewType(position);

    }

    @Override
    public int getItemCount() {
        // Logs -1 for a null list so it can be told apart from an empty one in the log. The
        // returned count is still 0 in that case.
        Log.d(TAG, "getItemCount: taskCenter item=" + (null == mList ? -1 : mList.size()));
        return null == mList ? 0 : mList.size();
    }

    static class TaskCenterTopViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView textView;
        public TaskCenterTopViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_icon);
            textView = itemView.findViewById(R.id.tv_title);
        }
    }

    /**
     * 点击事件
     * @param item
     */
    private void onClick(TaskCenterTopItem item) {
        // Navigation needs an Activity. If none can be resolved from the stored Context, the tap
        // is only logged and nothing opens.
        Activity activity = UtilTools.getActivity(mContext);
        if (activity == null){
            Log.e(TAG, "onClick: getActivity is null");
            return;
        }
        // Handles only the codes 1, 2, 3, 4, 6 and 16. Any other value, including 5, matches no
        // case, so the tap does nothing.
        switch (item.getTaskType()){
            case 1:
                //考试
                BusinessLogReport.reportTaskCenterToTaskType(activity, 4);
                activity.startActivity(new Intent(activity, ExamAllActivity.class));
                break;
            case 2:
                //培训
                BusinessLogReport.reportTaskCenterToTaskType(activity, 12);
                activity.startActivity(new Intent(activity, TrainingAllActivity.class));
                break;
            case 3:
                //问卷
                activity.startActivity(new Intent(activity, QuestionCenterActivity.class));
                break;
            case 4:
                //审批
                activity.startActivity(new Intent(activity, ApplyCenterActivity.class));
                break;
            case 6:
                //直播 跳转 线上/线下直播
                if(activity instanceof MainViewPagerActivity) {
                    int liveIndex = ((MainViewPagerActivity) activity).getIndexLive();
                    if (liveIndex < 0) {
                        activity.startActivity(new Intent(activity, LiveCenterActivity.class));
                    }else{
                        ((MainViewPagerActivity) activity).switchLiveFragment();
                    }
                }
                break;
            case 16:
                UtilTools.openH5Url(activity, H5AddressConstant.EVALUATION_CENTER);//测评
                break;
        }
    }


}
