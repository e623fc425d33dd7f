/*
 * Serializable holder of how a message starts an app, read and written only through its getters
 * and setters; every field stays null or 0 until set.
 */
package com.zalmevik.service.push.bean;

import java.io.Serializable;

/**
 * How a message starts an app: its package, command, type and URL.
 */
public class AppStartupInfo implements Serializable {
    private String packageName;
    private String startupCommand;
    /**
     * Defaults to 0 when a message gives no type.
     */
    private int startupType;
    private String startupUrl;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getStartupCommand() {
        return startupCommand;
    }

    public void setStartupCommand(String startupCommand) {
        this.startupCommand = startupCommand;
    }

    public int getStartupType() {
        return startupType;
    }

    public void setStartupType(int startupType) {
        this.startupType = startupType;
    }

    public String getStartupUrl() {
        return startupUrl;
    }

    public void setStartupUrl(String startupUrl) {
        this.startupUrl = startupUrl;
    }
}
