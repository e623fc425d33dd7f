/*
 * Stand-in for the Aliyun push SDK's log switch (com.taobao.accs, not served): it keeps the
 * settings; the stand-in logs nothing more for them.
 */
package com.taobao.accs.utl;

public class ALog {
    public enum Level { V, D, I, W, E }

    private static boolean sEnableTLog;
    private static boolean sPrintLog;
    private static Level sLevel = Level.E;

    public static void setEnableTLog(boolean enable) {
        sEnableTLog = enable;
    }

    public static void setPrintLog(boolean print) {
        sPrintLog = print;
    }

    public static void setLogLevel(Level level) {
        sLevel = level;
    }
}
