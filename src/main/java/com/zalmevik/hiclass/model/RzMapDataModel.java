/*
 * Models talent growth map data as a serializable result with a list of MapData series, each
 * holding its Plan levels. Status and SourceType are annotation types used only to hold named
 * constants, and they mark the qualificationStatus and sourceType fields.
 */
package com.zalmevik.hiclass.model;

import java.io.Serializable;
import java.util.List;

/**
 * 读取人才成长地图相关数据的Model
 */
public class RzMapDataModel extends CommonResult implements Serializable {

    /**
     * Fields declared inside an annotation type are implicitly public static final, so these act
     * as constants read as Status.PENDING.
     */
    public @interface Status {
        // 资质过期
        String PENDING = "PENDING";
        // 资质有效期内
        String EFFECTIVE = "EFFECTIVE";
    }

    public @interface SourceType {
        int M = 0;
        int P = 1;
        // 相邻系列
        int Adjacent = 2;
    }

    public List<MapData> data;

    public static class MapData implements Serializable {

        // 系列编号
        public String profSeq3;
        // 系列名
        public String profSeqName;
        // 扩展名
        public String extName;
        // 系列上专业等级数组
        public List<Plan> planList;
        // 来源类型
        @SourceType
        public int sourceType;

    }

    public static class Plan implements Serializable {

        // 资质ID
        public long id;
        // 专业等级
        public int level;
        // 计划是否存在
        public int existStudyPlan;
        // 完成进度百分比
        public float progress;
        // 状态 EFFECTIVE：生效 PENDING：过期
        @Status
        public String qualificationStatus;

    }

}
