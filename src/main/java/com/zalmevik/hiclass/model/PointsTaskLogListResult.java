/*
 * Holds a points log: data wraps a list, and each list entry gives an operate time, a number of
 * points and a task category string, all read-only.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class PointsTaskLogListResult extends CommonResult {
    /**
     * Nothing here assigns data or list, so a caller reaching entries through getData().getList()
     * must allow for null at each level.
     */
    private PointsTaskLogListResult.DataBean data;

    public PointsTaskLogListResult.DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<PointsTaskLogListResult.DataBean.ListBean> list;

        public List<PointsTaskLogListResult.DataBean.ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private long operateTime;
            private int points;
            private String taskCategory;

            public long getOperateTime() {
                return operateTime;
            }

            public int getPoints() {
                return points;
            }

            public String getTaskCategory() {
                return taskCategory;
            }
        }
    }
}
