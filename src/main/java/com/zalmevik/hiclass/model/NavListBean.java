/*
 * Adds a Data holding a list of NavBean entries to CommonResult; each entry is a name and a
 * navCode, both with setters.
 */
package com.zalmevik.hiclass.model;

import java.util.ArrayList;
import java.util.List;

public class NavListBean extends CommonResult {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Data itself can still be null: setData accepts null, and the field has no default.
     */
    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * Starts empty rather than null, and Data has no setter to replace it, so code can add
         * entries to it directly.
         */
        private List<NavListBean.NavBean> navList = new ArrayList<>();

        public List<NavListBean.NavBean> getNavList() {
            return navList;
        }
    }

    public static class NavBean {
        private String name;
        private String navCode;

        public String getName() {
            return name;
        }

        public String getNavCode() {
            return navCode;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNavCode(String navCode) {
            this.navCode = navCode;
        }
    }
}
