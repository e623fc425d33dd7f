/*
 * Displays a training's details as a flat node list from BaseRecyclerViewAdapterHelper, with Data
 * nodes as full-span parent headers and StageAction nodes as children. The child provider is kept
 * in a field so that setDataAndStatus can pass training ids and status to it. While reporting
 * types, getItemType also writes layout hints into the nodes, namely a parent's position and
 * whether a child begins or ends its group. Providers read those hints when they bind.
 */
package com.zalmevik.hiclass.adapter;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.zalmevik.hiclass.adapter.provider.TrainingChildProvider;
import com.zalmevik.hiclass.adapter.provider.TrainingParentProvider;
import com.zalmevik.hiclass.model.TrainingDetailListResult;

import java.util.List;

public class TrainingDetailAdapter extends BaseNodeAdapter {
    private final TrainingChildProvider child;

    public TrainingDetailAdapter(boolean showTime) {
        child = new TrainingChildProvider();
        addFullSpanNodeProvider(new TrainingParentProvider(showTime));
        addNodeProvider(child);
    }

    @Override
    protected int getItemType(List<? extends BaseNode> data, int position) {
        // Besides choosing a type, this updates fields in the node objects, so the hints reflect
        // the current ordering each time types are queried.
        BaseNode bn = data.get(position);
        if (bn instanceof TrainingDetailListResult.Data) {
            ((TrainingDetailListResult.Data) bn).uiPos = position;
            return ViewType.Parent;
        } else if (bn instanceof TrainingDetailListResult.StageAction) {
            TrainingDetailListResult.StageAction action = (TrainingDetailListResult.StageAction) bn;
            // For [Data, Action, Action, Data, Action], the action at 1 is a start but not an end,
            // and the action at 2 is an end. The action at 4 is both a start and an end, because
            // it follows a Data node and is the last position.
            action.uiStart = position > 0 && data.get(position - 1) instanceof TrainingDetailListResult.Data;
            action.uiEnd = position >= data.size() - 1 || data.get(position + 1) instanceof TrainingDetailListResult.Data;
            return ViewType.Child;
        }
        // Any node that is neither a Data nor a StageAction gets -1, which matches no registered
        // provider.
        return -1;
    }

    public void setDataAndStatus(long trainId, long wayId, long postId, int status, boolean terminated) {
        // Only forwards to the child provider. Parent headers receive just the showTime flag given
        // to the constructor.
        child.setDataAndStatus(trainId, wayId, postId, status, terminated);
    }

    /**
     * Holds the type codes returned by getItemType: 0 for parents and 1 for children.
     */
    public @interface ViewType {
        int Parent = 0;
        int Child = 1;
    }
}
