/*
 * Binds the parent (stage) rows of a node-based expandable list. Each bind casts the node to
 * TrainingDetailListResult.Data and sets the row's top gap, its corner rounding, its title, an
 * optional end-time label, the divider and the arrow, all from the node's position and expanded
 * flag. A click asks the owning adapter to expand or collapse the row's children. It then rebinds
 * the same holder at once, so the divider, arrow and rounding match the new state.
 */
package com.zalmevik.hiclass.adapter.provider;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.TrainingDetailListResult;
import com.zalmevik.hiclass.util.ExamUtil;
import com.zalmevik.hiclass.util.OutlineHelper;
import com.zalmevik.hiclass.util.Utils;

public class TrainingParentProvider extends BaseNodeProvider {
    /**
     * When false, the time label stays hidden for every row, whatever the data holds.
     */
    private boolean mShowTime = true;

    public TrainingParentProvider(boolean showTime) {
        this.mShowTime = showTime;
    }

    @Override
    public int getItemViewType() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_training_parent;
    }

    @Override
    public void convert(BaseViewHolder holder, BaseNode baseNode) {
        if (baseNode == null) {
            return;
        }

        // The cast assumes every node that reaches view type 0 is a Data; any other node type here
        // throws ClassCastException.
        TrainingDetailListResult.Data data = (TrainingDetailListResult.Data) baseNode;

        //set margin
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.getView(R.id.rl_train_p_item).getLayoutParams();
        // The row with uiPos 0 gets no top gap, and every other row gets Utils.getDimen(16). This
        // spaces the stages apart without a gap above the first one.
        lp.topMargin = data.uiPos == 0 ? 0 : Utils.getDimen(16);

        //set radius

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View itemView = holder.getView(R.id.rl_train_p_item);
            if (data.isExpanded()) {
                OutlineHelper.setRadius(itemView, 2, Utils.getDimen(8));
            } else {
                OutlineHelper.setRadius(itemView, Utils.getDimen(8));
            }
        }


        holder.setText(R.id.tv_title, data.getStageName());

        // The label shows only when mShowTime is set and getCurTime() is positive. The last
        // argument is true once the completed count reaches the task count; for example, 5 of 5
        // tasks gives true.
        if (mShowTime && data.getCurTime() > 0) {
            String time = ExamUtil.getTrainingEndTime(context, data.getStageEndTime(), data.getCompletedTaskNum() >= data.getTaskNum());
            // The colour is picked by comparing the returned text with the complete_asap string:
            // orange when they match, grey otherwise. Changing either text changes which colour is
            // used.
            if (time.equals(context.getResources().getString(R.string.complete_asap))) {
                holder.setTextColor(R.id.tv_time, context.getResources().getColor(R.color.color_FF8500));
            } else {
                holder.setTextColor(R.id.tv_time, context.getResources().getColor(R.color.color_858585));
            }
            holder.setText(R.id.tv_time, time);
            holder.setVisible(R.id.tv_time, true);
            // Both visibility calls are made on each branch, so a recycled holder never keeps the
            // label state of another row.
            holder.setGone(R.id.tv_time, false);
        } else {
            holder.setVisible(R.id.tv_time, false);
            holder.setGone(R.id.tv_time, true);
        }


        holder.setVisible(R.id.v_divider, data.isExpanded());
        // findView can return null, so a layout without the arrow is tolerated. The arrow turns to
        // 180 degrees when expanded and back to 0 when collapsed.
        View v = holder.findView(R.id.iv_arrow);
        if (v != null) {
            v.setRotation(!data.isExpanded() ? 0 : 180);
        }
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        BaseNodeAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.expandOrCollapse(position, true, true, 1);
            // The expand/collapse call flips the node's expanded flag, so rebinding here refreshes
            // the divider, arrow and rounding without waiting for the adapter.
            convert(helper, data);
        }
    }
}
