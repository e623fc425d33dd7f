/*
 * Adds a list of knowledge points to CommonResult, each with a name, a jump URL and a usage count.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class KnowledgeItemsResult extends CommonResult {
    private List<KnowledgeItemsResult.KnowledgePoint> data;

    public List<KnowledgeItemsResult.KnowledgePoint> getData() {
        return data;
    }

    public static class KnowledgePoint {
        private String jumpUrl;
        private String name;
        /**
         * An int count that reads 0 when never set.
         */
        private int usedTimes;

        public String getJumpUrl() {
            return jumpUrl;
        }

        public String getName() {
            return name;
        }

        public int getUsedTimes() {
            return usedTimes;
        }
    }
}
