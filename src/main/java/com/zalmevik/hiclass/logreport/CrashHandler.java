/*
 * Catches any exception that reaches a thread uncaught, once init has installed it as the
 * process-wide default handler. For a non-null throwable it reports the error through
 * ExceptionReportManager, writes a stack and device summary to HiLog, waits half a second, asks
 * AppExitManager to exit and then kills the process. Only a null throwable, with a saved previous
 * handler, is passed on to that handler. getExceptionInfo builds the same stack text on demand and
 * is also called by ExceptionReportManager to fill its report.
 */
package com.zalmevik.hiclass.logreport;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.zalmevik.hiclass.util.AppExitManager;
import com.zalmevik.hiclass.util.UtilTools;
import com.zalmevik.hitv.logging.HiLog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    /**
     * SystemErrorHandler
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    /**
     * CrashHandler
     */
    private static CrashHandler mCrashHandler;
    /**
     * Context
     */
    private Context mContext;

    /**
     * CrashHandler
     */
    private CrashHandler() {

    }

    /**
     * Lazily creates the single instance without locking; init must still be called on it before
     * it handles anything.
     */
    public static CrashHandler getInstance() {
        if (mCrashHandler == null) {
            Log.d("hxyyzx", "mCrashHandler == null");
            mCrashHandler = new CrashHandler();
        }
        Log.d("hxyyzx","mCrashHandler");
        return mCrashHandler;
    }


    /**
     * init
     *
     * @param context Context
     */
    public void init(Context context) {
        mContext = context;
        Log.d("hxyyzx", "init=");
        // The previous default handler is saved before being replaced, so the fallback branch in
        // uncaughtException can still delegate to it.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        Log.d("hxyyzx", "uncaughtException");
        // handleException returns false only for a null throwable, so every real exception takes
        // the else branch, as does a null one when no previous handler was saved.
        if (!handleException(ex) && mDefaultHandler != null) {
            HiLog.i("--zyl7a--系统默认的异常处理器来处理异常-- ");
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // The 500 ms pause sits between reporting and shutdown; an interrupt only cuts the
                // wait short and shutdown continues.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            HiLog.i("--zyl7a-- 自定义异常处理器--");
            // AppExitManager gets the context given to init, so init must have been called with a
            // usable context.
            AppExitManager.getInstance().appExit(mContext);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    /**
     * handleException
     *
     * @param ex Throwable
     * @return boolean
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        Log.e(TAG, "fatal Exception:", ex);
        Log.d(TAG, "handleException.ExceptionReportManager");
        // The throwable's simple class name is passed as exceptionName, which
        // ExceptionReportManager also uses to skip repeat reports of the same exception type.
        ExceptionReportManager.getInstance(mContext).exceptionReportMethod(ExceptionReportManager.GeneralExceptionEventCode.GENERAL_CRASHHANDLER_EXCEPTION,
                ExceptionReportManager.DetailExceptionEventCodeCauseByCode.DETAIL_CRASHHANDLER_EXCEPTION, ExceptionReportManager.ExceptionOperationName.EVENTMESSAGE_GENERAL_CRASHHANDLER_EXCEPTION,
                ExceptionReportManager.ExceptionOperationName.EVENTMESSAGE_GENERAL_CRASHHANDLER_EXCEPTION, ex.getClass().getSimpleName(), ex);
        writeExceptionLog(ex);
        // Returns true even if writeExceptionLog stops early, so the custom shutdown path still
        // runs.
        return true;
    }

    /**
     * 将Exception，toString，Cause的堆栈及设备信息写入日志
     *
     * @param ex Throwable
     */
    private void writeExceptionLog(Throwable ex) {
        String exceptionType = ex.toString();

        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);

        // Each chained cause is printed again after the top-level trace, which already lists its
        // causes, so nested causes appear more than once in the text.
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        printWriter.close();
        String exceptionMsg = info.toString();
        long exceptionTime = UtilTools.getCurrentUTCTime();
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi = null;

        try {
            pi = pm.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the app's own package info cannot be read, nothing is logged for this crash,
            // though the report above was already handed to ExceptionReportManager.
            return;
        }
        String versionName = pi.versionName;
        int versionCode = pi.versionCode;
        String deviceId = UtilTools.getDeviceId(mContext);
        String deviceMsg = Build.MODEL;
        String androidVersion = String.valueOf(Build.VERSION.SDK_INT);
        String ipAddress = UtilTools.getLocalIpAddress();

        // Builds one comma-separated key:value line, e.g.
        // exceptiontype:java.lang.NullPointerException,exceptionmsg: followed by the stack text,
        // then time, version, device and IP fields.
        String exceptionLog = "exceptiontype:" + exceptionType
                + ",exceptionmsg:" + exceptionMsg + ",exceptiontime:" + exceptionTime
                + ",versionname:" + versionName + ",versioncode:" + versionCode
                + ",deviceid:" + deviceId + ",devicemsg:" + deviceMsg + ",androidversion:" + androidVersion
                + ",ipaddress:" + ipAddress;
        HiLog.e("--zyl7a--exceptionLog is 1mf2" + exceptionLog);
    }

    /**
     * 返回Exception的信息
     *
     * @param ex Throwable
     * @return String
     */
    public String getExceptionInfo(Throwable ex, int stepNum) {

        // Returns only the type and the stack text, without the device details that
        // writeExceptionLog adds.
        String exceptionType = ex.toString();

        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);

        Throwable cause = ex.getCause();
        int i = 0;
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
            i++;
            // The walk stops after 1000 causes, bounding the output even for a very long or cyclic
            // cause chain.
            if (i > 1000) {
                break;
            }
        }
        printWriter.close();
        String exceptionMsg = info.toString();

        return "exceptiontype:" + exceptionType + ",exceptionmsg:" + exceptionMsg;
    }
}
