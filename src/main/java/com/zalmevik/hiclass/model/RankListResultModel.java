/*
 * Holds a ranking as a list of PersonInfo entries, each with a department, name, picture, an
 * orderNum position and a score, alongside an ErrorInfo kept in errorBean.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class RankListResultModel extends CommonResult {
    private List<RankListResultModel.PersonInfo> data;
    private ErrorInfo errorBean;

    public List<RankListResultModel.PersonInfo> getData() {
        return data;
    }

    public ErrorInfo getErrorBean() {
        return errorBean;
    }

    public static class PersonInfo {
        private String dept;
        private String name;
        private int orderNum;
        private String pic;
        /**
         * score is a string, not a number, so sorting or comparing scores needs parsing; orderNum
         * is the int field each entry carries for its position.
         */
        private String score;

        public String getDept() {
            return dept;
        }

        public String getName() {
            return name;
        }

        public int getOrderNum() {
            return orderNum;
        }

        public String getPic() {
            return pic;
        }

        public String getScore() {
            return score;
        }
    }
}
