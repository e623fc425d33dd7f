package com.zalmevik.hitv.logging;

import android.util.Log;

/**
 * Which Logger class LogFactory makes, from which level it writes, and how far up the stack
 * the reported caller is. By default: HiLog's own Android log writer, everything, the direct caller.
 */
public class LogConfigration {
    private String loggerName = HiLog.class.getName();
    private int logLevel = Log.VERBOSE;
    private int logInvokeDepth = 0;

    public String getLoggerName() {
        return loggerName;
    }

    public void setLoggerName(String loggerName) {
        this.loggerName = loggerName;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public int getLogInvokeDepth() {
        return logInvokeDepth;
    }

    public void setLogInvokeDepth(int logInvokeDepth) {
        this.logInvokeDepth = logInvokeDepth;
    }
}
