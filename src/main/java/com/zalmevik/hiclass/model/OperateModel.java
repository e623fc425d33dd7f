/*
 * Holds an operation entry: key, icon and description resource ids from the constructor, a badge
 * number starting at -1, and an index.
 */
package com.zalmevik.hiclass.model;

public class OperateModel {
    // 角标数字
    public int num = -1;
    // left icon
    public int iconResId;
    // desc text
    public int descResId;

    public String key;

    public int index = 0;

    public OperateModel(String key, int iconResId, int descResId) {
        this.key = key;
        this.iconResId = iconResId;
        this.descResId = descResId;
    }
}
