/*
 * A catalog tree: data holds the root nodes, and each Children node holds its own children of the
 * same type. Every node field has a setter, so trees can also be built or changed in code.
 * errorBean sits beside data, and each one is null when it was not set.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class CatalogModel extends CommonResult {
    private List<CatalogModel.Children> data;
    private ErrorInfo errorBean;

    public List<CatalogModel.Children> getData() {
        return data;
    }

    public ErrorInfo getErrorBean() {
        return errorBean;
    }

    public static class Children {
        private String catalogId;
        private String catalogName;
        /**
         * Null at a node without children when it was not set, so a walk over the tree must check
         * it before going down.
         */
        private List<CatalogModel.Children> children;
        /**
         * Stored per node, not computed from its depth, so a node built in code must be given a
         * level that matches its place.
         */
        private int level;
        /**
         * Changed in place through setSelected.
         */
        private boolean selected;

        public String getCatalogId() {
            return catalogId;
        }

        public String getCatalogName() {
            return catalogName;
        }

        public List<CatalogModel.Children> getChildren() {
            return children;
        }

        public int getLevel() {
            return level;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setCatalogId(String catalogId) {
            this.catalogId = catalogId;
        }

        public void setCatalogName(String catalogName) {
            this.catalogName = catalogName;
        }

        public void setChildren(List<CatalogModel.Children> children) {
            this.children = children;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
