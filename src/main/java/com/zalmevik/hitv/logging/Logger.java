package com.zalmevik.hitv.logging;

/**
 * Where HiLog writes; LogFactory makes the one named by LogConfigration.
 */
public interface Logger {
    void setLogLevel(int logLevel);

    /**
     * How many stack frames above the logging call the reported caller is (0: the caller of
     * HiLog itself).
     */
    void setInvokeDepth(int invokeDepth);

    void log(int priority, String tag, String message, int extraDepth);
}
