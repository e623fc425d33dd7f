package com.zalmevik.hitv.logging;

import android.util.Log;

/**
 * The hitv log. The static methods write through LogFactory's logger; an instance of HiLog is
 * the default logger, writing to the Android log with the calling class, method and line.
 * An extra depth names a caller further up (for a log helper that wraps HiLog).
 */
public class HiLog implements Logger {
    private static final String DEFAULT_TAG = "HiLog";

    private int logLevel = Log.VERBOSE;
    private int invokeDepth;

    public static void v(String msg) {
        write(Log.VERBOSE, DEFAULT_TAG, msg, 0);
    }

    public static void d(String msg) {
        write(Log.DEBUG, DEFAULT_TAG, msg, 0);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, 0);
    }

    public static void d(String tag, String msg, int extraDepth) {
        write(Log.DEBUG, tag, msg, extraDepth);
    }

    public static void i(String msg) {
        write(Log.INFO, DEFAULT_TAG, msg, 0);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg, 0);
    }

    public static void i(String tag, String msg, int extraDepth) {
        write(Log.INFO, tag, msg, extraDepth);
    }

    public static void w(String msg) {
        write(Log.WARN, DEFAULT_TAG, msg, 0);
    }

    public static void e(String msg) {
        write(Log.ERROR, DEFAULT_TAG, msg, 0);
    }

    private static void write(int priority, String tag, String msg, int extraDepth) {
        Logger logger = LogFactory.getLogger();
        if (logger != null) {
            logger.log(priority, tag, msg, extraDepth);
        }
    }

    @Override
    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    @Override
    public void setInvokeDepth(int invokeDepth) {
        this.invokeDepth = invokeDepth;
    }

    @Override
    public void log(int priority, String tag, String message, int extraDepth) {
        if (priority < logLevel) {
            return;
        }
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // stack[0] is log, [1] write, [2] the static HiLog method, [3] its caller.
        int index = 3 + invokeDepth + extraDepth;
        String where = index < stack.length
                ? stack[index].getClassName().substring(stack[index].getClassName().lastIndexOf('.') + 1)
                + "." + stack[index].getMethodName() + ":" + stack[index].getLineNumber() + " "
                : "";
        Log.println(priority, tag, where + message);
    }
}
