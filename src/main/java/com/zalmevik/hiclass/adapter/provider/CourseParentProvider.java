/*
 * Binds and handles taps for section header rows (view type 0) of the course tree. convert shows
 * the name, a percent derived from the section's "done/total" learning rate, and divider and arrow
 * state from expansion. onClick toggles the section, scrolls so the rows below come into view,
 * then notifies the optional ExpandListener.
 */
package com.zalmevik.hiclass.adapter.provider;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.CourseDetailModel;

public class CourseParentProvider extends BaseNodeProvider {
    private ExpandListener mListener;

    public interface ExpandListener {
        void expandOrCollapse(int pos);
    }

    public void setExpandClickListener(ExpandListener listener) {
        mListener = listener;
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
        CourseDetailModel.KLDSection data=(CourseDetailModel.KLDSection) baseNode;
        holder.setText(R.id.tv_title, data.getName());
        String rate = "(100%)";
        String scheduleStr = data.getLearningRate();

        // For "3/8", 100*3/8 uses integer division and gives "(37%)". Empty, malformed or
        // non-numeric input, or a total of 0, keeps "(100%)".
        if (!TextUtils.isEmpty(scheduleStr)) {
            // 拆分计算进度
            String[] array = scheduleStr.split("/");
            if (array.length == 2) {
                try {
                    int cur = Integer.parseInt(array[0]);
                    int total = Integer.parseInt(array[1]);
                    if(total == 0) {
                        rate = "(100%)";
                    }else{
                        rate = "(" + (100 * cur / total) + "%)";
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        }

        holder.setText(R.id.tv_time, this.getContext().getString(R.string.study_progress) + rate);

        holder.setVisible(R.id.v_divider, !data.isExpanded());
        View v=holder.findView(R.id.iv_arrow);//iv_arrow是收起箭头
        if(v!=null)
            v.setRotation(!data.isExpanded()?0:180);//展开时箭头向下，收起时箭头向上
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        BaseNodeAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.expandOrCollapse(position);
            // Scrolls two rows past the header when at least two follow it, one when only one
            // follows, and not at all for the last row. With 10 items, position 7 scrolls to 9,
            // position 8 to 9, and position 9 does not scroll.
            if (position < adapter.getItemCount() - 1) {
                int offset = position < adapter.getItemCount() - 2 ? 2 : 1;
                adapter.getRecyclerView().smoothScrollToPosition(position + offset);
            }

            // The listener is called after the toggle, and only when an adapter is attached.
            if (mListener != null) {
                mListener.expandOrCollapse(position);
            }
        }
    }
}
