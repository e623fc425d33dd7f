/*
 * Builds a two-level schedule list on a node-based adapter: stages are parent rows that span the
 * full width, and tasks are child rows. Settings from the caller, such as train id, terminated
 * flag, data and the click listener, are passed on to the child provider, which renders the tasks.
 */
package com.zalmevik.hiclass.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.zalmevik.hiclass.adapter.provider.TrainingMixChildProvider;
import com.zalmevik.hiclass.adapter.provider.TrainingMixParentProvider;
import com.zalmevik.hiclass.model.ScheduleMixResult;
import com.zalmevik.hiclass.model.ScheduleResult;

import java.util.List;

public class TrainingMixScheduleAdapter extends BaseNodeAdapter {

    /**
     * Kept as a field so the setters below can pass their values on after construction.
     */
    private TrainingMixChildProvider child;

    public TrainingMixScheduleAdapter(TrainingScheduleAdapter.ScheduleClickListener listener) {
        addFullSpanNodeProvider(new TrainingMixParentProvider());
        child = new TrainingMixChildProvider(listener);
        addNodeProvider(child);
    }

    public void setTrainId(long trainId) {
        child.setTrainId(trainId);
    }

    @Override
    public void setNewData(@Nullable List<BaseNode> data) {
        // Passes the same list to the child provider after the base adapter takes it, so the child
        // rows can look at the whole node list.
        super.setNewData(data);
        child.setData(data);
    }

    @Override
    protected int getItemType(@NonNull List<? extends BaseNode> data, int position) {
        // Stage nodes map to type 0 and Task nodes to type 1; any other node type returns -1.
        BaseNode node = data.get(position);
        if (node instanceof ScheduleMixResult.Stage) {
            return 0;
        } else if (node instanceof ScheduleResult.Task) {
            return 1;
        }
        return -1;
    }

    public void setTerminated(boolean terminated) {
        child.setTerminated(terminated);
    }
}
