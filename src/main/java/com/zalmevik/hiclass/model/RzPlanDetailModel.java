/*
 * Models a study plan detail as a serializable result. Its public Detail record carries the plan
 * text, series and level identifiers, role and post descriptions, compulsory and elective credit
 * figures with their totals, completed credit, ids, and create and update times.
 */
package com.zalmevik.hiclass.model;

import java.io.Serializable;

public class RzPlanDetailModel extends CommonResult implements Serializable {

    public Detail data;

    public static class Detail implements Serializable {
        public String plan;
        public int seqType;
        public String roleDefinition;
        public String postStandard;
        public double compulsoryCurrentCredit;
        public double electiveCurrentCredit;
        public double electiveGoalCredit;
        public int postQualificationLevel;
        public double totalCredit;
        public double compulsoryTotalCredit;
        public double electiveTotalCredit;
        public double completedCredit;
        public long id;
        public long trainId;
        public String profSeqName;
        public String profSeq3;
        public String extName;
        public int level;
        public long createTime;
        public long updateTime;
    }

}
