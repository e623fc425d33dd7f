/*
 * Holds a package name and a class name as two plain strings, each set and read through its own
 * accessor; nothing here checks that they are set together or that they match.
 */
package com.zalmevik.hiclass.model;

public class ShareBean {
    private String className;
    private String packageName;

    public String getClassName() {
        return className;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
