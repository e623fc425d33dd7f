/*
 * Models a server result that lists a training's stages and their tasks as a two-level tree for
 * the node adapter of the BaseRecyclerViewAdapterHelper library. TrainingDetailListResult carries
 * a list of Data stages. Each Data is an expandable node whose getChildNode hands over its
 * StageAction tasks. Each StageAction is a leaf that returns null children, and may carry an
 * ExamInfo. Besides accessors, the stage and task types turn integer flags into booleans by
 * comparing them with fixed codes, and they carry public ui fields that no method here reads or
 * writes.
 */
package com.zalmevik.hiclass.model;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Top-level result: the CommonResult fields plus a list of stages in the order they are stored;
 * nothing here sorts or filters them.
 */
public class TrainingDetailListResult extends CommonResult {
    /**
     * Null until setData is called. getData returns the field itself, not a copy, so callers must
     * handle null and will see each other's changes to the list.
     */
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * One stage of the training, an expandable parent node. Its children are the StageAction
     * entries in stageActionList, in list order.
     */
    public static class Data extends BaseExpandNode {
        private long stageId;
        private String stageName;
        private int stageNo;
        private long stageEndTime;
        /**
         * Integer status code. isTerminated treats only the value 10 as terminated, while
         * getTrainTerminated exposes the raw code.
         */
        private int trainTerminated;
        /**
         * Both order flags are stored as integers. isStageOrderLearn and isOrderLearn report true
         * only for exactly 1, so 0, 2 or a negative value all read as false.
         */
        private int stageIsOrder;
        private int isOrder;
        private int syncProgress;
        private int taskNum;
        private int completedTaskNum;
        private long curTime;
        /**
         * May be null. getChildNode copes with null, but getStageActionList returns the field as
         * is.
         */
        private List<StageAction> stageActionList;
        /**
         * Public field with no accessor that nothing in this class reads or writes; it defaults to
         * 0.
         */
        public int uiPos;

        public boolean isStageOrderLearn() {
            return stageIsOrder == 1;
        }

        public boolean isOrderLearn() {
            return isOrder == 1;
        }

        public int getSyncProgress() {
            return syncProgress;
        }

        public void setSyncProgress(int syncProgress) {
            this.syncProgress = syncProgress;
        }

        public long getStageId() {
            return stageId;
        }

        public void setStageId(long stageId) {
            this.stageId = stageId;
        }

        public String getStageName() {
            return stageName;
        }

        public void setStageName(String stageName) {
            this.stageName = stageName;
        }

        public int getStageNo() {
            return stageNo;
        }

        public void setStageNo(int stageNo) {
            this.stageNo = stageNo;
        }

        public long getStageEndTime() {
            return stageEndTime;
        }

        public void setStageEndTime(long stageEndTime) {
            this.stageEndTime = stageEndTime;
        }

        public int getIsOrder() {
            return isOrder;
        }

        public void setIsOrder(int isOrder) {
            this.isOrder = isOrder;
        }

        public int getStageIsOrder() {
            return stageIsOrder;
        }

        public void setStageIsOrder(int stageIsOrder) {
            this.stageIsOrder = stageIsOrder;
        }

        public int getTaskNum() {
            return taskNum;
        }

        public void setTaskNum(int taskNum) {
            this.taskNum = taskNum;
        }

        public int getCompletedTaskNum() {
            return completedTaskNum;
        }

        public void setCompletedTaskNum(int completedTaskNum) {
            this.completedTaskNum = completedTaskNum;
        }

        /**
         * Compares the raw code with 10: a stage with trainTerminated 10 returns true, and 0 or 1
         * return false.
         */
        public boolean isTerminated() {
            return trainTerminated == 10;
        }

        public int getTrainTerminated() {
            return trainTerminated;
        }

        public void setTrainTerminated(int trainTerminated) {
            this.trainTerminated = trainTerminated;
        }

        public long getCurTime() {
            return curTime;
        }

        public void setCurTime(long curTime) {
            this.curTime = curTime;
        }

        public List<StageAction> getStageActionList() {
            return stageActionList;
        }

        /**
         * Replacing the list takes effect on the next getChildNode call, because the children are
         * rebuilt from this field each time.
         */
        public void setStageActionList(List<StageAction> stageActionList) {
            this.stageActionList = stageActionList;
        }

        /**
         * Reused child list owned by this stage. It is created once per instance and refilled by
         * getChildNode rather than replaced, so every call returns the same list object.
         */
        private List<BaseNode> children = new ArrayList<>();

        /**
         * Rebuilds the children from stageActionList on each call, so tasks added to or removed
         * from that list show up on the next call. Because the same list object is returned each
         * time, a list obtained from an earlier call changes in its holder's hands when this is
         * called again.
         */
        @Override
        public List<BaseNode> getChildNode() {
            // Clearing first keeps tasks from piling up: without it, two calls on a stage with
            // three tasks would return six entries.
            children.clear();
            // A null stageActionList yields an empty list, so callers get an empty list rather
            // than null.
            if (stageActionList != null) {
                children.addAll(stageActionList);
            }
            return children;
        }
    }

    /**
     * Small holder for a plan id and a plan name, attached to a task through StageAction.examInfo;
     * it is a plain class, not a tree node.
     */
    public static class ExamInfo {
        private long makeupExamPlanId;
        private String makeupExamPlanName;

        public long getMakeupExamPlanId() {
            return makeupExamPlanId;
        }

        public void setMakeupExamPlanId(long makeupExamPlanId) {
            this.makeupExamPlanId = makeupExamPlanId;
        }

        public String getMakeupExamPlanName() {
            return makeupExamPlanName;
        }

        public void setMakeupExamPlanName(String makeupExamPlanName) {
            this.makeupExamPlanName = makeupExamPlanName;
        }
    }

    /**
     * One task within a stage, and a leaf of the tree. Apart from getChildNode and isExempted,
     * every member is a plain accessor over the stored fields. The integer flags such as pass,
     * passFlag and allowViewScore are kept raw, with no helper to interpret them.
     */
    public static class StageAction extends BaseNode {
        private long taskId;
        private int taskType;
        private int resourceType;
        private String taskName;
        private int orderNo;
        private long startTime;
        private long endTime;
        private long resourceId;
        private double totalCredit;
        private double completedCredit;
        private int totalCreditHours;
        private int completedCreditHours;
        private double progress;
        private double score;
        private String status;
        private int offResultStatus;
        private String classPicUrl;
        private String docType;
        private int examAvaiNum;
        private int examAllowNum;
        private int examStatus;
        private int workStatus;
        private long commitTime;
        private double offResultScore;
        private double offResultTotalScore;
        private int offResultPass;
        private int offResultEvalType;
        private int pass;
        private int studyType;
        private double compulsoryTotalCredit;
        private double compulsoryCompletedCredit;
        private double electiveTotalCredit;
        private double electiveCompletedCredit;
        private int allowViewScore;
        private int useTimes;
        private int totalTimes;
        private double passScore;
        private int passFlag;
        /**
         * Starts as true and changes only through setEnabled. The transient modifier keeps it out
         * of Java serialization and out of any serializer that skips transient fields.
         */
        private transient boolean enabled = true;
        private int isExempt;
        private double totalScore;
        /**
         * Public flags with no accessors, false by default; no method in this class sets or reads
         * them.
         */
        public boolean uiStart;
        public boolean uiEnd;
        private long sceneId;
        /**
         * May be null; getExamInfo returns the stored object as is.
         */
        private ExamInfo examInfo;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public double getScore() {
            return score;
        }

        public void setScore(double score) {
            this.score = score;
        }

        public double getPassScore() {
            return passScore;
        }

        public void setPassScore(double passScore) {
            this.passScore = passScore;
        }

        public int getPassFlag() {
            return passFlag;
        }

        public void setPassFlag(int passFlag) {
            this.passFlag = passFlag;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public long getTaskId() {
            return taskId;
        }

        public void setTaskId(long taskId) {
            this.taskId = taskId;
        }

        public int getTaskType() {
            return taskType;
        }

        public void setTaskType(int taskType) {
            this.taskType = taskType;
        }

        public int getResourceType() {
            return resourceType;
        }

        public void setResourceType(int resourceType) {
            this.resourceType = resourceType;
        }

        public String getTaskName() {
            return taskName;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

        public int getOrderNo() {
            return orderNo;
        }

        public void setOrderNo(int orderNo) {
            this.orderNo = orderNo;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public long getResourceId() {
            return resourceId;
        }

        public void setResourceId(long resourceId) {
            this.resourceId = resourceId;
        }

        public double getTotalCredit() {
            return totalCredit;
        }

        public void setTotalCredit(double totalCredit) {
            this.totalCredit = totalCredit;
        }

        public double getCompletedCredit() {
            return completedCredit;
        }

        public void setCompletedCredit(double completedCredit) {
            this.completedCredit = completedCredit;
        }

        public int getTotalCreditHours() {
            return totalCreditHours;
        }

        public void setTotalCreditHours(int totalCreditHours) {
            this.totalCreditHours = totalCreditHours;
        }

        public int getCompletedCreditHours() {
            return completedCreditHours;
        }

        public void setCompletedCreditHours(int completedCreditHours) {
            this.completedCreditHours = completedCreditHours;
        }

        public double getProgress() {
            return progress;
        }

        public void setProgress(double progress) {
            this.progress = progress;
        }

        public String getClassPicUrl() {
            return classPicUrl;
        }

        public void setClassPicUrl(String classPicUrl) {
            this.classPicUrl = classPicUrl;
        }

        public String getDocType() {
            return docType;
        }

        public void setDocType(String docType) {
            this.docType = docType;
        }

        public int getExamAvaiNum() {
            return examAvaiNum;
        }

        public void setExamAvaiNum(int examAvaiNum) {
            this.examAvaiNum = examAvaiNum;
        }

        public int getExamAllowNum() {
            return examAllowNum;
        }

        public void setExamAllowNum(int examAllowNum) {
            this.examAllowNum = examAllowNum;
        }

        public int getExamStatus() {
            return examStatus;
        }

        public void setExamStatus(int examStatus) {
            this.examStatus = examStatus;
        }

        public int getWorkStatus() {
            return workStatus;
        }

        public void setWorkStatus(int workStatus) {
            this.workStatus = workStatus;
        }

        public long getCommitTime() {
            return commitTime;
        }

        public void setCommitTime(long commitTime) {
            this.commitTime = commitTime;
        }

        public double getOffResultScore() {
            return offResultScore;
        }

        public void setOffResultScore(double offResultScore) {
            this.offResultScore = offResultScore;
        }

        public double getOffResultTotalScore() {
            return offResultTotalScore;
        }

        public void setOffResultTotalScore(double offResultTotalScore) {
            this.offResultTotalScore = offResultTotalScore;
        }

        public int getOffResultPass() {
            return offResultPass;
        }

        public void setOffResultPass(int offResultPass) {
            this.offResultPass = offResultPass;
        }

        public int getOffResultEvalType() {
            return offResultEvalType;
        }

        public void setOffResultEvalType(int offResultEvalType) {
            this.offResultEvalType = offResultEvalType;
        }

        public int getOffResultStatus() {
            return offResultStatus;
        }

        public void setOffResultStatus(int offResultStatus) {
            this.offResultStatus = offResultStatus;
        }

        public int getPass() {
            return pass;
        }

        public void setPass(int pass) {
            this.pass = pass;
        }

        public int getStudyType() {
            return studyType;
        }

        public void setStudyType(int type) {
            studyType = type;
        }

        public double getCompulsoryTotalCredit() {
            return compulsoryTotalCredit;
        }

        public void setCompulsoryTotalCredit(double compulsoryTotalCredit) {
            this.compulsoryTotalCredit = compulsoryTotalCredit;
        }

        public double getCompulsoryCompletedCredit() {
            return compulsoryCompletedCredit;
        }

        public void setCompulsoryCompletedCredit(double compulsoryCompletedCredit) {
            this.compulsoryCompletedCredit = compulsoryCompletedCredit;
        }

        public double getElectiveTotalCredit() {
            return electiveTotalCredit;
        }

        public void setElectiveTotalCredit(double electiveTotalCredit) {
            this.electiveTotalCredit = electiveTotalCredit;
        }

        public double getElectiveCompletedCredit() {
            return electiveCompletedCredit;
        }

        public void setElectiveCompletedCredit(double electiveCompletedCredit) {
            this.electiveCompletedCredit = electiveCompletedCredit;
        }

        public int getAllowViewScore() {
            return allowViewScore;
        }

        public void setAllowViewScore(int allowViewScore) {
            this.allowViewScore = allowViewScore;
        }

        public int getUseTimes() {
            return useTimes;
        }

        public void setUseTimes(int useTimes) {
            this.useTimes = useTimes;
        }

        public int getTotalTimes() {
            return totalTimes;
        }

        public void setTotalTimes(int totalTimes) {
            this.totalTimes = totalTimes;
        }

        public double getTotalScore() {
            return totalScore;
        }

        public void setTotalScore(double totalScore) {
            this.totalScore = totalScore;
        }


        public long getSceneId() {
            return sceneId;
        }

        public void setSceneId(long sceneId) {
            this.sceneId = sceneId;
        }

        public ExamInfo getExamInfo() {
            return examInfo;
        }

        public void setExamInfo(ExamInfo examInfo) {
            this.examInfo = examInfo;
        }

        /**
         * Returns null rather than an empty list, which marks the task as a leaf with nothing
         * beneath it. Code walking the tree must check for null before iterating.
         */
        @Override
        public List<BaseNode> getChildNode() {
            return null;
        }

        /**
         * Despite the "is" prefix, this returns the raw integer flag; use isExempted for a
         * boolean. setExempt stores the value unchanged.
         */
        public int isExempt() {
            return isExempt;
        }

        public void setExempt(int exempt) {
            isExempt = exempt;
        }

        /**
         * True only when the flag is exactly 1; 0 and any other value give false.
         */
        public boolean isExempted() {
            return isExempt == 1;
        }
    }

}
