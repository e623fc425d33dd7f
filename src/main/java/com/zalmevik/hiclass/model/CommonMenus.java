/*
 * Holds a menu tree: data lists the top-level Menus, and each Menus nests children of the same
 * type to any depth, so walking it needs recursion that handles a null or empty children list.
 */
package com.zalmevik.hiclass.model;

import java.util.List;

public class CommonMenus extends CommonResult {
    private List<CommonMenus.Menus> data;

    public List<CommonMenus.Menus> getData() {
        return data;
    }

    public static class Menus {
        private List<CommonMenus.Menus> children;
        private String menuCode;

        public List<CommonMenus.Menus> getChildren() {
            return children;
        }

        public String getMenuCode() {
            return menuCode;
        }
    }
}
