/*
 * Models an exam record for an expandable list. Data holds the overall result and a list of
 * ExamSection entries. Each section is an expandable node whose single child wraps the section
 * itself, so that its ExamAction records can be shown beneath it.
 */
package com.zalmevik.hiclass.model;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.ArrayList;
import java.util.List;

public class VrExamResult extends CommonResult {
    public Data data;

    public static class Data {
        public long id;
        public int score;
        public int status;
        public int isPass;
        public long submitTime;
        public int examDuration;
        public List<ExamSection> itemRecords;
    }

    public static class ExamSection extends BaseExpandNode {
        public long id;
        public int score;
        public int offset;
        public int isPass;
        public String fileId;
        public long itemId;
        public String itemName;
        public List<ExamAction> actionRecords;
        public int uiPos;

        /**
         * Returns null when there are no action records, so such a section has nothing to expand.
         * Otherwise it builds a one-element list with a ChildData pointing back at this section on
         * the first call, and returns that cached list on later calls, even if actionRecords
         * changes afterwards.
         */
        @Override
        public List<BaseNode> getChildNode() {
            if (actionRecords == null || actionRecords.isEmpty()) {
                return null;
            } else {
                if (childNode == null) {
                    childNode = new ArrayList<>(1);
                    ChildData d = new ChildData();
                    d.data = this;
                    childNode.add(d);
                }
                return childNode;
            }
        }

        public List<BaseNode> childNode;
    }

    public static class ExamAction {
        public long id;
        public long actionId;
        public int score;
        public int isPass;
        public String name;
    }

    /**
     * Leaf that only points at its section, whose actionRecords hold the details.
     */
    public static class ChildData extends BaseNode {
        public ExamSection data;

        @Override
        public List<BaseNode> getChildNode() {
            return null;
        }
    }
}
