/*
 * Holds a list of stages for an expandable tree: each Stage extends the adapter library's
 * BaseExpandNode and gives its task list as its children, along with an id, a name, a sync
 * progress value and a terminated flag.
 */
package com.zalmevik.hiclass.model;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import java.util.List;

public class ScheduleMixResult extends CommonResult {
    private List<ScheduleMixResult.Stage> data;

    public List<ScheduleMixResult.Stage> getData() {
        return data;
    }

    public static class Stage extends BaseExpandNode {
        private List<ScheduleResult.Task> stageActionList;
        private long stageId;
        private String stageName;
        private int syncProgress;
        private boolean terminated;

        /**
         * Hands the same stageActionList to the node tree without copying, and returns null when
         * that list is null. The cast through List<?> is unchecked: erasure lets it pass at
         * runtime, so an element that is not a BaseNode fails only where it is read as one.
         */
        @Override
        @SuppressWarnings("unchecked")
        public List<BaseNode> getChildNode() {
            return (List<BaseNode>) (List<?>) stageActionList;
        }

        /**
         * Returns the same list instance as getChildNode, so a change made through either getter
         * shows through the other.
         */
        public List<ScheduleResult.Task> getStageActionList() {
            return stageActionList;
        }

        public long getStageId() {
            return stageId;
        }

        public String getStageName() {
            return stageName;
        }

        public int getSyncProgress() {
            return syncProgress;
        }

        public boolean isTerminated() {
            return terminated;
        }
    }
}
