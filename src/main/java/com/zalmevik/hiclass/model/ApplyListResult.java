/*
 * One page of applications, with each row an ApplyDetailResult.Apply. total is stored apart from
 * the list, so it need not equal the list's size.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class ApplyListResult extends CommonResult {
    private ApplyListResult.Data data;

    public ApplyListResult.Data getData() {
        return data;
    }

    public static class Data {
        private List<ApplyDetailResult.Apply> list;
        private int total;

        public List<ApplyDetailResult.Apply> getList() {
            return list;
        }

        public int getTotal() {
            return total;
        }
    }
}
