/*
 * Models a list of scene course sections for an expandable list. Each Data section is a parent
 * node with exactly one ChildData child that points back to the section. ExamRecord entries hang
 * off each section as plain data.
 */
package com.zalmevik.hiclass.model;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.ArrayList;
import java.util.List;

public class VrSectionResult extends CommonResult {
    public List<Data> data;

    public static class Data extends BaseExpandNode {
        public long id;
        public String name;
        public String sceneCourseSectionId;

        public int passScore;
        public int totalScore;
        public int studyType;
        public int usedTimes;
        public int examTimes;
        public float trainProgress;
        public int trainCompleted;

        public int isPass;
        public List<ExamRecord> examRecordList;
        public int uiPos;

        /**
         * Unlike ExamSection, this always gives a child, even when there are no exam records. The
         * one-element list is built on the first call and then reused.
         */
        @Override
        public List<BaseNode> getChildNode() {
            if (childNode == null) {
                childNode = new ArrayList<>(1);
                ChildData d = new ChildData();
                d.data = this;
                childNode.add(d);
            }
            return childNode;
        }

        public List<BaseNode> childNode;
    }

    public static class ExamRecord {
        public long id;
        public int status;
        public int isPass;
        public long submitTime;
    }

    /**
     * Leaf node; returning null children ends the tree at this level.
     */
    public static class ChildData extends BaseNode {
        public Data data;

        @Override
        public List<BaseNode> getChildNode() {
            return null;
        }
    }
}
