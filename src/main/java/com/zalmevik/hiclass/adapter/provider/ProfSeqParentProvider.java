/*
 * Binds and handles taps for stage header rows (view type 0) of a training plan. convert sets the
 * top margin and corner rounding from the stage's position and expansion, and shows the stage end
 * time when the constructor flag allows it and a current time exists. onClick toggles the stage,
 * then re-runs convert on the same holder so the shape, divider and arrow update at once.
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

public class ProfSeqParentProvider extends BaseNodeProvider {
    private boolean mShowTime=true;
    public ProfSeqParentProvider(boolean showTime){
        mShowTime=showTime;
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
        if(baseNode==null)
            return;
        TrainingDetailListResult.Data data=(TrainingDetailListResult.Data) baseNode;
        ((ViewGroup.MarginLayoutParams)holder.getView(R.id.rl_train_p_item).getLayoutParams()).topMargin = data.uiPos == 0 ? 0 : Utils.getDimen(16);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View bg = holder.getView(R.id.rl_train_p_item);
            if (data.isExpanded()) {
                OutlineHelper.setRadius(bg, 2, Utils.getDimen(8)); // 用2标识 仅上方圆角
            } else {
                OutlineHelper.setRadius(bg, Utils.getDimen(8));// 四角圆角
            }
        }
        holder.setText(R.id.tv_title, data.getStageName());

        if(mShowTime && data.getCurTime()>0){
            // A stage counts as fully studied when completed tasks reach or exceed the task count,
            // and this feeds the end-time text. The text is orange only when it equals the
            // complete-asap string, and grey otherwise.
            boolean isStudyAll = data.getCompletedTaskNum() >= data.getTaskNum();

            String time = ExamUtil.getTrainingEndTime(this.getContext(),data.getStageEndTime(),isStudyAll);
            if(time.equals(getContext().getResources().getString(R.string.complete_asap)))
                holder.setTextColor(R.id.tv_time,getContext().getResources().getColor(R.color.color_FF8500));
            else
                holder.setTextColor(R.id.tv_time,getContext().getResources().getColor(R.color.color_858585));
            holder.setText(R.id.tv_time, time);
            holder.setVisible(R.id.tv_time,true);
            holder.setGone(R.id.tv_time,false);
        }else{
            holder.setVisible(R.id.tv_time,false);
            holder.setGone(R.id.tv_time,true);//阶段的截止时间隐藏
        }

        // Unlike the course header, the divider here shows only while expanded, matching the
        // top-only rounding.
        holder.setVisible(R.id.v_divider, data.isExpanded());//v_divider是展开时下面的横线
        View v=holder.findView(R.id.iv_arrow);//iv_arrow是收起箭头
        if(v!=null)
            v.setRotation(!data.isExpanded()?0:180);//展开时箭头向下，收起时箭头向上
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        BaseNodeAdapter adapter = getAdapter();
        if (adapter != null) {
            // Toggles with the animate and notify flags on and 1 as the parent payload.
            adapter.expandOrCollapse(position, true, true, 1);
            convert(helper,data);
        }
    }
}
