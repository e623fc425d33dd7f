/*
 * Binds a collapsible stage header for a node list and toggles its children when tapped. Expanded
 * headers hide the divider, turn the arrow 180 degrees and add a bottom margin, and after a toggle
 * the list scrolls toward the rows just below.
 */
package com.zalmevik.hiclass.adapter.provider;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.model.ScheduleMixResult;

import org.jetbrains.annotations.NotNull;

public class TrainingMixParentProvider extends BaseNodeProvider {
    @Override
    public int getItemViewType() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_training_mix_parent;
    }

    @Override
    public void convert(@NotNull BaseViewHolder holder, BaseNode data) {
        if(data ==  null) {
            return;
        }
        // The node must be a ScheduleMixResult.Stage; any other type throws ClassCastException.
        ScheduleMixResult.Stage root = (ScheduleMixResult.Stage) data;
        holder.setText(R.id.tv_title, root.getStageName());
        holder.setVisible(R.id.v_divider, !root.isExpanded());
        View v = holder.findView(R.id.iv_arrow);
        // The margin is changed only when the arrow view exists in the layout.
        if(v != null) {
            v.setRotation(!root.isExpanded() ? 0 : 180);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            params.bottomMargin = root.isExpanded() ? (int) context.getResources().getDimension(R.dimen.webdemen_12) : 0;
            holder.itemView.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(@NotNull BaseViewHolder helper, @NotNull View view, BaseNode data, int position) {
        BaseNodeAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.expandOrCollapse(position);
            // getItemCount is read after the toggle, so it already counts children that were just
            // shown or removed. With 10 items, a tap at 3 scrolls to 5, a tap at 8 scrolls to 9,
            // and a tap on the last row does not scroll.
            if (position < adapter.getItemCount() - 1) {
                adapter.getRecyclerView().smoothScrollToPosition(position < adapter.getItemCount() - 2
                        ? position + 2 : position + 1);
            }
        }
    }
}
