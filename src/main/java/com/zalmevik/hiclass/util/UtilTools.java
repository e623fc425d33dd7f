/*
 * Static helpers for an Android app: device and network lookups (IP, MAC, connectivity, system
 * properties), package and version info, status bar styling, toasts, size and date formatting, X5
 * web core setup, and home-screen navigation. jumpPageFromHome turns a numeric page type from home
 * or message data into an activity start, an H5 page or an in-place tab switch. For some types it
 * first files a business report, and it ends by marking the originating message read.
 * getHomeColumnList filters the home layout model in place, using column and content whitelists
 * and per-feature permissions. Process-wide state is limited to the TBS_INITED flag, which makes
 * initTBS run once, and mToast, which both toast methods replace so that a new message cancels the
 * previous one.
 */
package com.zalmevik.hiclass.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.R;
import com.zalmevik.hiclass.activity.ApplyCenterActivity;
import com.zalmevik.hiclass.activity.BreakthroughActivity;
import com.zalmevik.hiclass.activity.CertDetailActivity;
import com.zalmevik.hiclass.activity.CommunityActivity;
import com.zalmevik.hiclass.activity.CompetitionCenterActivity;
import com.zalmevik.hiclass.activity.CompetitionNewsDetailActivity;
import com.zalmevik.hiclass.activity.ExamAllActivity;
import com.zalmevik.hiclass.activity.ExamWebViewActivity;
import com.zalmevik.hiclass.activity.HomeworkListActivity;
import com.zalmevik.hiclass.activity.InstructorDetailsActivity;
import com.zalmevik.hiclass.activity.JobDetialsActivity;
import com.zalmevik.hiclass.activity.KnowledgeActivity;
import com.zalmevik.hiclass.activity.KnowledgeCategoryActivity;
import com.zalmevik.hiclass.activity.LiveCenterActivity;
import com.zalmevik.hiclass.activity.MainViewPagerActivity;
import com.zalmevik.hiclass.activity.MyPointsActivity;
import com.zalmevik.hiclass.activity.OfflineTrainingDetailActivity;
import com.zalmevik.hiclass.activity.ProfSeqDetailActivity;
import com.zalmevik.hiclass.activity.QuestionCenterActivity;
import com.zalmevik.hiclass.activity.SingleFragmentActivity;
import com.zalmevik.hiclass.activity.TaskNewsActivity;
import com.zalmevik.hiclass.activity.TrainingAllActivity;
import com.zalmevik.hiclass.activity.TrainingDetailActivity;
import com.zalmevik.hiclass.activity.TrainingMixScheduleActivity;
import com.zalmevik.hiclass.activity.TrainingScheduleActivity;
import com.zalmevik.hiclass.activity.WebViewActivity;
import com.zalmevik.hiclass.constant.H5AddressConstant;
import com.zalmevik.hiclass.fragment.HomeContainerTabFragment;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.model.CommonResult;
import com.zalmevik.hiclass.model.HomeTypesDataModel;
import com.zalmevik.hiclass.utils.AuthorityManager;
import com.zalmevik.hitv.hicloud.clock.SystemTime;
import com.zalmevik.hitv.logging.HiLog;
import com.ju.lib.utils.log.LogUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.drakeet.support.toast.ToastCompat;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * All members are static, so the mutable fields TBS_INITED and mToast act as state shared by every
 * caller in the process.
 */
public class UtilTools {
    protected static final String TAG = "UtilTools";

    /**
     * One mebibyte, 1,048,576 bytes, used as the divisor in byte2String and bytes2mb. 1024 * MB is
     * 2^30 and still fits in an int, so the gigabyte threshold in byte2String does not overflow.
     */
    private static final int MB = 1024 * 1024;
    /**
     * Short identifiers returned by getAppSimpleName, one per package-name branch;
     * HICLASS_SIMPLE_NAME is the fallback for any package not matched.
     */
    private static final String HICLASS_SIMPLE_NAME = "hiclass";
    private static final String XTW_SIMPLE_NAME = "xtw";
    private static final String AITIAC_SIMPLE_NAME = "aitiac";
    private static final String ZHIYU_SIMPLE_NAME = "zhiyu";
    /**
     * Set to true at the start of initTBS, before any SDK call, so later calls return at once even
     * if the first attempt threw.
     */
    private static boolean TBS_INITED = false;
    /**
     * The most recent toast from showToast or showToastLong. Each call cancels and replaces it, so
     * only the newest message stays on screen.
     */
    private static ToastCompat mToast;
    /**
     * Substring that openH5Url looks for in a URL to route it to CompetitionNewsDetailActivity
     * instead of WebViewActivity.
     */
    private static final String COMPETITION_DETAIL = "competition_news_detail";
    /**
     * Compared with Build.MANUFACTURER by isXiaomi using equals, so the match is exact and
     * case-sensitive.
     */
    private static final String XIAOMI_NAME = "Xiaomi";



    /**
     * Seconds since the Unix epoch from the device clock, truncated by integer division; unlike
     * getTimeInMillis it does not go through SystemTime. Calendar millis do not depend on the
     * default time zone.
     */
    public static long getCurrentUTCTime() {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis() / 1000;
    }

    public static String getLocalIpAddress() {
        try {
            ArrayList<NetworkInterface> mylist = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ni : mylist) {
                ArrayList<InetAddress> ialist = Collections.list(ni.getInetAddresses());
                for (InetAddress address : ialist) {
                    String ipv4;
                    if (!address.isLoopbackAddress() && InetAddressUtils.isIPv4Address(ipv4 = address.getHostAddress())) {
                        return ipv4;
                    }
                }
            }
        } catch (Exception e) {
        }
        return "127.0.0.1";
    }

    /**
     * Delegates to Utils.getDeviceId(); the context argument is not read.
     */
    public static String getDeviceId(Context context) {
        return Utils.getDeviceId();
    }

    /**
     * Wall-clock milliseconds from the SystemTime instance built from the app and the device id,
     * not from System.currentTimeMillis; formatMsgCenterDate uses this value as the current time.
     */
    public static long getTimeInMillis() {
        long time = SystemTime.getInstance(Utils.getApp(), Utils.getDeviceId()).currentTimeMillis();
        HiLog.d("getTimeInMillis:" + time);
        return time;
    }

    /**
     * Returns the MAC stored through SPUtil when it is non-empty. Otherwise it stores the fixed
     * default string and returns it, so after the first call the stored value is non-empty and no
     * hardware source is read here.
     */
    public static String getMacAddress(Context context) {
        String mac = SPUtil.getInstance().getMac();
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        if (TextUtils.isEmpty(mac)) {
            mac = "02:00:00:00:00:00";
        }
        SPUtil.getInstance().setMac(mac);
        return mac;
    }

    /**
     * 获取本机的mac地址
     */
    private static String getLocalMacAddress(Context context) {
        // Tries three sources in order: the wlan0 sysfs file; then the eth0 sysfs file, which
        // overwrites the wlan0 value when it exists; then WifiManager, only if both gave nothing.
        // The open flags let the finally block close a stream only when an exception struck
        // between its open and its normal close.
        String mac_s = "";
        FileInputStream fisWlan = null;
        FileInputStream fisEth = null;
        boolean fisWlanOpend = false;
        boolean flsEthOpend = false;
        try {
            byte[] buffer = null;
            int bytesRead = 0;
            // mac_s was just set to empty, so the wlan0 read runs on every call. A missing wlan0
            // file throws FileNotFoundException, which also skips the eth0 read and goes straight
            // to the finally block.
            if (mac_s.length() == 0) {
                fisWlan = new FileInputStream("/sys/class/net/wlan0/address");
                fisWlanOpend = true;
                // One read of up to 8192 bytes takes the whole short sysfs line. The text read
                // keeps its trailing newline, which the substring below cuts off.
                buffer = new byte[8192];
                bytesRead = fisWlan.read(buffer);
                if (bytesRead > 0) {
                    mac_s = new String(buffer, 0, bytesRead, "utf-8");
                }
                fisWlan.close();
                fisWlanOpend = false;
                fisWlan = null;
            }
            File file = new File("/sys/class/net/eth0/address");
            if (file.exists()) {
                fisEth = new FileInputStream("/sys/class/net/eth0/address");
                flsEthOpend = true;
                buffer = new byte[8192];
                bytesRead = fisEth.read(buffer);
                if (bytesRead > 0) {
                    mac_s = new String(buffer, 0, bytesRead, "utf-8");
                }
                fisEth.close();
                flsEthOpend = false;
                fisEth = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fisWlanOpend && fisWlan != null) {
                try {
                    fisWlan.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (flsEthOpend && fisEth != null) {
                try {
                    fisEth.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            // The WifiManager fallback sits in finally, so it is tried even after an exception
            // above, but only when no file produced text.
            try {
                if (TextUtils.isEmpty(mac_s)) {
                    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wifi.getConnectionInfo();
                    mac_s = info.getMacAddress();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Keeps the first 17 characters, the length of six colon-separated hex pairs such as
        // aa:bb:cc:dd:ee:ff, which drops the newline from the sysfs text. A shorter or null value
        // throws here and is returned unchanged.
        try {
            mac_s = mac_s.substring(0, 17);
        } catch (Exception e) {
        }

        return mac_s;
    }

    public static String getLocalMacAddressFromIp(Context context) {
        String mac_s = "";
        try {
            byte[] mac;
            NetworkInterface ne = NetworkInterface.getByInetAddress(InetAddress.getByName(getLocalIpAddress()));
            mac = ne.getHardwareAddress();
            mac_s = byte2hex(mac);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac_s;
    }

    /**
     * Writes each byte as two lowercase hex digits, zero-padded, each followed by a colon, so the
     * result ends with a colon: {0x0A, 0xFF} gives 0a:ff:. Masking with 0xFF maps negative bytes
     * to 0..255 before formatting. Null input throws inside the try and returns an empty string,
     * and an empty array also gives an empty string.
     */
    public static String byte2hex(byte[] b) {
        try {
            StringBuffer hs = new StringBuffer(b.length);
            String stmp = "";
            int len = b.length;
            for (int n = 0; n < len; n++) {
                stmp = Integer.toHexString(b[n] & 0xFF);
                if (stmp.length() == 1) {
                    hs.append("0");
                    hs.append(stmp);
                    hs.append(":");
                } else {
                    hs.append(stmp);
                    hs.append(":");
                }
            }
            return hs.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns null when the package manager cannot find this app's own package, so callers must
     * check before reading fields.
     */
    public static PackageInfo getCurrentPackageInfo(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 网络可用的状态检查
    ///////////////////////////////////////////////////////////////////////////
    public static boolean isNetworkConnected(Context context) {
        // Returns false when the service or an active network is missing. Otherwise it reports
        // that network's isConnected state, which says nothing about reaching any particular
        // server.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = null;
        if (manager != null) {
            network = manager.getActiveNetworkInfo();
        }
        if (network != null) {
            return network.isConnected();
        }
        return false;
    }
    ///////////////////////////////////////////////////////////////////////////
    // 狀態越判斷END
    ///////////////////////////////////////////////////////////////////////////

    /**
     * 是否使用wifi?
     */
    public static boolean isUseWifi(Context context) {
        // True only when an active network exists and its legacy type is TYPE_WIFI. Unlike
        // isNetworkConnected, it does not call isConnected.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networks = null;
        if (manager != null) {
            networks = manager.getActiveNetworkInfo();
        }
        return !(networks == null) && networks.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Finishes every activity in the task affinity of the activity that getActivity finds, then
     * kills this process. The context must unwrap to an Activity: getActivity returns null
     * otherwise, and the first call then throws.
     */
    public static void exit(Context context) {
        getActivity(context).finishAffinity();

        // 杀进程
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Changes the status bar only on API 23 and up, where the light status bar flag exists; older
     * versions are left as they are. The bar colour is set first. Icons then switch to dark for
     * light colours (isLightColor) and back to the default for dark ones, with the extra vendor
     * call when isXiaomi holds. setSystemUiVisibility replaces every visibility flag on the decor
     * view, not only the light bar flag.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                activity.getWindow().setStatusBarColor(color);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (isLightColor(color)) {
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                    if (isXiaomi()) {
                        setStatusBarDarkMode(true, activity);
                    }
                } else {
                    if (isXiaomi()) {
                        setStatusBarDarkMode(false, activity);
                    }
                    activity.getWindow().getDecorView().setSystemUiVisibility(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Relative luminance from ColorUtils runs from 0 for black to 1 for white. Mid grey 0xFF808080
     * has a luminance of about 0.22, so it counts as dark and keeps light icons, while white
     * counts as light.
     */
    public static boolean isLightColor(@ColorInt int color) {
        return ColorUtils.calculateLuminance(color) >= 0.5;
    }

    /**
     * Looks up a vendor window extra-flag constant and the setExtraFlags method by reflection. The
     * flag is passed as the mask, and the value is either the flag (darkmode true) or 0. Where the
     * class or method is absent, the exception is printed and nothing changes; setStatusBarColor
     * calls this only when isXiaomi holds.
     */
    private static void setStatusBarDarkMode(boolean darkmode, Activity activity) {
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(activity.getWindow(), darkmode ? darkModeFlag : 0, darkModeFlag);

            HiLog.d(TAG, "set Success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exact match of Build.MANUFACTURER against XIAOMI_NAME.
     */
    private static boolean isXiaomi() {
        String factoryName = Build.MANUFACTURER;
        return XIAOMI_NAME.equals(factoryName);
    }

    /**
     * Runs the getprop shell command and returns its first output line. The result is null if the
     * command fails or prints nothing, since readLine gives null at end of stream. The readers are
     * closed and the process destroyed in finally whether or not the read succeeded.
     */
    private static String readProp(String propName) {
        Process process = null;
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        try {
            process = Runtime.getRuntime().exec("getprop " + propName);
            inputStreamReader = new InputStreamReader(process.getInputStream(), "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            return bufferedReader.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                try {
                    process.destroy();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns the versionName of this app's own package, or an empty string when the lookup throws
     * NameNotFoundException.
     */
    public static String getVersionName(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Reads the int versionCode field of this app's package; any failure is printed and 0 is
     * returned.
     */
    public static int getVersionCode(Context context) {
        try {
            int code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            HiLog.d(TAG, "getVersionCode:" + code);
            return code;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns context.getPackageName() and logs it; an exception, such as one from a null context,
     * gives an empty string.
     */
    public static String getPackageName(Context context) {
        try {
            String packageName = context.getPackageName();
            HiLog.d(TAG, "getPackageName:" + packageName);
            return packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Resolves the application label through its string resource id. When the label is not a
     * resource, labelRes is 0, getString throws, and the empty string is returned. The string is
     * looked up twice, once for the log line and once for the result.
     */
    public static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            HiLog.d(TAG, "getAppName:" + context.getResources().getString(labelRes));
            return context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * True only when both notch system properties are non-empty. getProp returns an empty string
     * for unset keys and on reflection failure, so either case gives false.
     */
    public static boolean isSpecialTypeScreen() {
        String prefixHeight = getProp("ro.hmct.notch_height");
        String prefixWidth = getProp("ro.hmct.notch_width");
        HiLog.i(TAG, "prefixWidth = " + prefixWidth + "  prefixHeight = " + prefixHeight);
        return !TextUtils.isEmpty(prefixHeight) && !TextUtils.isEmpty(prefixWidth);
    }

    /**
     * Parses the notch height property as an int; an empty or non-numeric value fails parseInt and
     * leaves 0.
     */
    public static int getSpecialTypeScreenHeight() {
        String prefixHeight = getProp("ro.hmct.notch_height");
        HiLog.i(TAG, "getSpecialTypeScreenHeight = " + prefixHeight);
        int height = 0;
        try {
            height = Integer.parseInt(prefixHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return height;
    }

    /**
     * Calls the hidden static android.os.SystemProperties.get(String) by reflection, hence the
     * null receiver. Any reflection failure prints the trace and returns an empty string.
     */
    public static String getProp(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getMethod("get", String.class);
            return (String) getMethod.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Routes URLs containing COMPETITION_DETAIL to CompetitionNewsDetailActivity and all others to
     * WebViewActivity, passing the URL as the KEY_URL extra. FLAG_ACTIVITY_NEW_TASK lets the start
     * work from a non-activity context. url must be non-null, because contains is called on it
     * first.
     */
    public static void openH5Url(Context context, String url) {
        Intent intent;
        if (url.contains(COMPETITION_DETAIL)) {
            intent = new Intent(context, CompetitionNewsDetailActivity.class);
        } else {
            intent = new Intent(context, WebViewActivity.class);
        }
        intent.putExtra("KEY_URL", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Uses the same launch pattern as openH5Url but always targets ExamWebViewActivity, adding the
     * exam object id as the OBJECTID extra.
     */
    public static void openExamH5Url(Context context, String url, long objectId) {
        Intent intent = new Intent(context, ExamWebViewActivity.class);
        intent.putExtra("KEY_URL", url);
        intent.putExtra("OBJECTID", objectId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Picks a unit by range. Zero or negative gives 0K. Below one MB the size is whole kilobytes
     * by integer division, so 1536 gives 1K and 500 gives 0K. Below 1024 MB one decimal place is
     * kept, so 1572864 gives 1.5M. Larger sizes use G, and 3221225472 gives 3G. The #.# pattern
     * drops a zero fraction, so exactly 2 MB prints 2M.
     */
    public static String byte2String(long fileSize) {
        DecimalFormat df = new DecimalFormat("#.#");
        String fileSizeString = "";
        if (fileSize <= 0) {
            fileSizeString = "0K";
        } else if (fileSize < MB) {
            fileSizeString = (fileSize / 1024) + "K";
        } else if (fileSize < 1024 * MB) {
            fileSizeString = df.format((double) fileSize / MB) + "M";
        } else {
            fileSizeString = df.format((double) fileSize / (1024 * MB)) + "G";
        }
        return fileSizeString;
    }

    /**
     * Sets up the X5 web core through QbSdk once per process. It registers a listener that only
     * logs download and install progress, then allows the core download on non-wifi networks.
     * Finally it applies two loader settings and calls initX5Environment with a callback that only
     * logs.
     */
    public static void initTBS(Context context) {
        if (TBS_INITED) {
            LogUtil.d(TAG, "setTbsListener initTBS  TBS_INITED ");
            return;
        }
        try {
            // The flag is raised before the SDK calls, so an exception below does not lead to a
            // retry on the next call.
            TBS_INITED = true;
            LogUtil.d(TAG, "setTbsListener Start initTBS");
            QbSdk.setTbsListener(new TbsListener() {
                @Override
                public void onDownloadFinish(int i) {
                    LogUtil.d(TAG, "setTbsListener onDownloadFinish is " + i);
                }

                @Override
                public void onInstallFinish(int i) {
                    LogUtil.d(TAG, "setTbsListener onInstallFinish is " + i);
                }

                @Override
                public void onDownloadProgress(int i) {
                    LogUtil.d(TAG, "setTbsListener onDownloadProgress is " + i);
                }
            });
             /*非wifi条件下允许下载X5内核*/
            QbSdk.setDownloadWithoutWifi(true);

            QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

                @Override
                public void onViewInitFinished(boolean x5CoreLoaded) {
                    // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                    LogUtil.d(TAG, "setTbsListener onViewInitFinished is " + x5CoreLoaded);

                }

                @Override
                public void onCoreInitFinished() {
                    LogUtil.d(TAG, "setTbsListener tbs onCoreInitFinished is ");
                }
            };

            //x5内核初始化接口
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("use_speedy_classloader", true);
            map.put("use_dexloader_service", true);
            QbSdk.initTbsSettings(map);
            QbSdk.initX5Environment(context, cb);

            LogUtil.d(TAG, "setTbsListener isTbsCoreInited is :" + QbSdk.isTbsCoreInited());


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new short toast on the application context each time, cancelling the previous one
     * first so rapid calls do not queue messages. mToast is shared with showToastLong, so either
     * method cancels the other's toast.
     */
    public static void showToast(String text) {
        if (mToast == null) {
            mToast = ToastCompat.makeText(HiClassApp.getInstance().getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            mToast.cancel();
            mToast = ToastCompat.makeText(HiClassApp.getInstance().getApplicationContext(), text, Toast.LENGTH_SHORT);
        }
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setText(text);
        mToast.show();
    }

    /**
     * Long-duration counterpart of showToast, with the same cancel-and-replace behaviour on the
     * shared mToast.
     */
    public static void showToastLong(String text) {
        if (mToast == null) {
            mToast = ToastCompat.makeText(HiClassApp.getInstance().getApplicationContext(), text, Toast.LENGTH_LONG);
        } else {
            mToast.cancel();
            mToast = ToastCompat.makeText(HiClassApp.getInstance().getApplicationContext(), text, Toast.LENGTH_LONG);
        }
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setText(text);
        mToast.show();
    }


    /**
     * Converts density-independent pixels to pixels and rounds by adding 0.5 before truncation:
     * 10dp at density 2.75 is 27.5, plus 0.5 gives 28.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Dispatches on pageType parsed as an int. Each case picks a target from pageId, childType,
     * jumpUrl, taskId or title. Several cases first file a business report: the home report when
     * msgId is empty, the notification report otherwise. One catch around the switch takes any
     * parse or launch exception, so a bad id skips the jump but the read-status update below still
     * runs. Direct startActivity calls here add no NEW_TASK flag, so they expect an activity
     * context.
     */
    public static void jumpPageFromHome(Context context, String pageType, String childType, String pageId, String jumpUrl, String msgId, String title, String dirTypeFilter, String taskId, long sectionId) {
        Log.d(TAG, "jumpPageFromHome: " + pageType + ", pageId=" + pageId + ", jumpUrl=" + jumpUrl + ", msgId" + msgId);
        try {
            long taskIdApply;
            long offlineTrainingId;
            String msgTaskType;
            // A non-numeric pageType throws NumberFormatException here, and no case runs.
            int type = Integer.parseInt(pageType);
            switch (type) {
                case 0:
                    Intent intent = new Intent(context, JobDetialsActivity.class);
                    intent.putExtra("TRAINPOST_NAME", title);
                    // A non-numeric pageId makes Long.parseLong throw to the outer catch before
                    // the activity starts.
                    intent.putExtra("trainPostId", Long.parseLong(pageId));
                    context.startActivity(intent);
                    break;
                case 3:
                    Intent certDetailActivity = new Intent(context, CertDetailActivity.class);
                    certDetailActivity.putExtra("EMPLOYEE_CERTID", pageId);
                    context.startActivity(certDetailActivity);
                    break;
                // Types 31 and 33 open jumpUrl as given.
                case 31:
                case 33: // 跳转页面
                    openH5Url(context, jumpUrl);
                    break;
                case 17://专区
                    // Type 17 builds its URL by appending pageId to SPECIAL_AREA_DETAIL.
                    String url =H5AddressConstant.SPECIAL_AREA_DETAIL+pageId;
                    openH5Url(context, url);
                    break;
                case 4:
                    // The report and the launch share one try, so a failed report or a non-numeric
                    // pageId skips the exam page without any log.
                    try {
                        if (TextUtils.isEmpty(msgId)) {
                            BusinessLogReport.reportHomeTask(context, Long.parseLong(pageId), 4, -1, sectionId);
                        } else {
                            String typeName = "";
                            if (type == 4) {
                                typeName = HiClassApp.getInstance().getApplicationContext().getString(R.string.to_dolist_EXAM_DETAIL);
                            }
                            BusinessLogReport.reportNotifyToTask(context, Long.parseLong(pageId), 4, typeName, 1);
                        }
                        openExamH5Url(context, jumpUrl, Long.parseLong(pageId));
                    } catch (Exception e) {
                    }
                    break;
                case 13:
                case 1008:
                    // The report and the H5 launch sit in separate try blocks, so a reporting
                    // failure does not stop openH5Url.
                    try {
                        if (TextUtils.isEmpty(msgId)) {
                            BusinessLogReport.reportHomeTask(context, Long.parseLong(pageId), 4, -1, sectionId);
                        } else {
                            String typeName = "";
                            if (type == 4) {
                                typeName = HiClassApp.getInstance().getApplicationContext().getString(R.string.to_dolist_EXAM_DETAIL);
                            }
                            BusinessLogReport.reportNotifyToTask(context, Long.parseLong(pageId), 4, typeName, 1);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        openH5Url(context, jumpUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 6:
                    try {
                        if (TextUtils.isEmpty(msgId)) {
                            BusinessLogReport.reportHomeCourseKld(context, Long.parseLong(pageId), -1, 6, sectionId);
                        } else {
                            BusinessLogReport.reportNotifyToCourseKld(context, Long.parseLong(pageId), -1, 6, 1);
                        }
                    } catch (Exception e) {
                    }
                    // KnowledgeUtil picks the course page, and the jump runs even if the report
                    // above failed.
                    try {
                        KnowledgeUtil.jumpToTypeCourse(context, Long.parseLong(pageId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 7:
                    try {
                        if (TextUtils.isEmpty(msgId)) {
                            // childType must parse as an int. On failure the report is skipped,
                            // and the jump below fails the same way and is only printed.
                            BusinessLogReport.reportHomeCourseKld(context, Long.parseLong(pageId), Integer.parseInt(childType), 7, sectionId);
                        } else {
                            BusinessLogReport.reportNotifyToCourseKld(context, Long.parseLong(pageId), Integer.parseInt(childType), 7, 1);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        KnowledgeUtil.jumpToTypeKnowledge(context, Long.parseLong(pageId), Integer.parseInt(childType));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 8: // 报名详情
                    // taskId counts only when it parses to a positive number. For example, taskId
                    // "57" opens OfflineTrainingDetailActivity with task 57 and the trailing true
                    // flag. Null, "0" or "abc" fall back to the APPLY_DETAIL H5 page for pageId.
                    taskIdApply = 0;
                    try {
                        taskIdApply = Long.parseLong(taskId);
                    } catch (Exception e) {
                    }
                    if (taskIdApply > 0) {
                        OfflineTrainingDetailActivity.start(context, taskIdApply, Long.parseLong(pageId), true);
                    } else {
                        openH5Url(context, H5AddressConstant.APPLY_DETAIL + pageId);
                    }
                    break;
                case 12:
                    try {
                        if (!TextUtils.isEmpty(msgId)) {
                            msgTaskType = HiClassApp.getInstance().getApplicationContext().getString(R.string.training);
                            BusinessLogReport.reportNotifyToTask(context, Long.parseLong(pageId), 12, msgTaskType, 1);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "jumpPageFromHome: ", e);
                    }
                    // The launch is outside the report's try, so a non-numeric pageId that broke
                    // the report throws again here and reaches the outer catch.
                    TrainingDetailActivity.start(context, Long.parseLong(pageId));
                    break;
                case 123:
                    // Both ids stay 0 when they do not parse. pageId goes through
                    // Integer.parseInt, so it must fit in an int. childType "classic" selects
                    // TrainingMixScheduleActivity; any other value, null included, selects
                    // BreakthroughActivity.
                    long mixId = 0;
                    taskIdApply = 0;
                    try {
                        mixId = Integer.parseInt(pageId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    try {
                        taskIdApply = Long.parseLong(taskId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (!TextUtils.isEmpty(msgId)) {
                            msgTaskType = HiClassApp.getInstance().getApplicationContext().getString(R.string.training);
                            BusinessLogReport.reportNotifyToTask(context, Long.parseLong(pageId), 12, msgTaskType, 1);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "jumpPageFromHome: ", e);
                    }
                    if ("classic".equals(childType)) {
                        TrainingMixScheduleActivity.start(context, mixId, taskIdApply);
                    } else {
                        BreakthroughActivity.start(context, mixId, taskIdApply);
                    }
                    break;
                case 122:
                    // Here taskId falls back to -1 rather than 0. childType 1 selects
                    // TrainingScheduleActivity, and anything else, including an unparsable value
                    // left at 0, opens OfflineTrainingDetailActivity.
                    int bizType = 0;
                    taskIdApply = -1;
                    try {
                        bizType = Integer.parseInt(childType);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    try {
                        taskIdApply = Long.parseLong(taskId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // pageId is parsed with no local catch, so a bad value ends the case before
                    // any report or launch.
                    offlineTrainingId = Long.parseLong(pageId);
                    try {
                        if (!TextUtils.isEmpty(msgId)) {
                            msgTaskType = HiClassApp.getInstance().getApplicationContext().getString(R.string.training);
                            BusinessLogReport.reportNotifyToTask(context, Long.parseLong(pageId), 12, msgTaskType, 1);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "jumpPageFromHome: ", e);
                    }
                    if (bizType == 1) {
                        TrainingScheduleActivity.start(context, offlineTrainingId, taskIdApply);
                    } else {
                        OfflineTrainingDetailActivity.start(context, offlineTrainingId, taskIdApply);
                    }
                    break;
                case 100:
                    // Both taskId and pageId must be numeric; otherwise the outer catch ends the
                    // jump.
                    HomeworkListActivity.start(context, Long.parseLong(taskId), Long.parseLong(pageId), "");
                    break;
                // 跳转大家谈内容详情
                case 130:
                    // Builds the news detail page from the base web URL, putting pageId in the
                    // newsId query parameter before the hash route.
                    openH5Url(context, Const.HiClassURL.mWebBasicUrl + "/mweb/index.html?newsId=" + pageId + "#/news_detail");
                    break;
                case 14:
                    // The teacher report may fail on a non-numeric pageId, but
                    // InstructorDetailsActivity still starts with the raw string id.
                    try {
                        BusinessLogReport.reportHomeTeacher(context, Long.parseLong(pageId), sectionId);
                    } catch (Exception e) {
                    }
                    InstructorDetailsActivity.start(context, pageId);
                    break;

                case 34:
                    // A positive numeric pageId opens the evaluation detail, and an empty or
                    // non-positive one opens the evaluation centre. A non-numeric one throws to
                    // the outer catch.
                    if (!TextUtils.isEmpty(pageId) && Integer.parseInt(pageId) > 0) {
                        openH5Url(context, H5AddressConstant.EVALUATION_DETAIL + pageId);
                    } else {
                        openH5Url(context, H5AddressConstant.EVALUATION_CENTER);
                    }
                    break;

                case 16:
                case 1012: //跳转直播详情或列表
                    // Inside MainViewPagerActivity, a live tab index of zero or more switches tabs
                    // in place. Otherwise, or from any other context, the standalone
                    // LiveCenterActivity starts. Cases 1014, 32, 35 and 1002 follow the same
                    // pattern, each with its own check.
                    if (context instanceof MainViewPagerActivity) {
                        if (((MainViewPagerActivity) context).getIndexLive() >= 0) {
                            ((MainViewPagerActivity) context).switchLiveFragment();
                        } else {
                            context.startActivity(new Intent(context, LiveCenterActivity.class));
                        }
                    } else {
                        context.startActivity(new Intent(context, LiveCenterActivity.class));
                    }

                    break;
                case 1014: // 跳转竞赛中心
                    if (context instanceof MainViewPagerActivity) {
                        if (((MainViewPagerActivity) context).canSwitchCompetition()) {
                            ((MainViewPagerActivity) context).switchCompetitionFragment();
                        } else {
                            context.startActivity(new Intent(context, CompetitionCenterActivity.class));
                        }
                    } else {
                        context.startActivity(new Intent(context, CompetitionCenterActivity.class));
                    }

                    break;
                case 32: // 跳转知友社区
                    // A non-empty jumpUrl takes precedence and opens as H5; only an empty one
                    // leads to the community tab or activity.
                    if (TextUtils.isEmpty(jumpUrl)) {
                        if (context instanceof MainViewPagerActivity) {
                            if (((MainViewPagerActivity) context).canSwitchCommunity()) {
                                ((MainViewPagerActivity) context).switchCommunityFragment();
                            } else {
                                context.startActivity(new Intent(context, CommunityActivity.class));
                            }
                        } else {
                            context.startActivity(new Intent(context, CommunityActivity.class));
                        }
                    } else {
                        openH5Url(context, jumpUrl);
                    }

                    break;
                case 5:
                case 15:
                case 1007:
                case 1009:
                    // pageId is passed as a string extra without parsing. The resource type filter
                    // is added only when dirTypeFilter is non-empty.
                    Intent knowledgeActivity = new Intent(context, KnowledgeActivity.class);
                    knowledgeActivity.putExtra("objectId", pageId);
                    knowledgeActivity.putExtra("objectTitle", title);
                    knowledgeActivity.putExtra("objectCanShow", true);
                    if (!TextUtils.isEmpty(dirTypeFilter)) {
                        knowledgeActivity.putExtra("objectResourceType", dirTypeFilter);
                    }
                    context.startActivity(knowledgeActivity);
                    break;
                case 1013: // 跳转答题赛
                    openH5Url(context, H5AddressConstant.ANSWER_GAME_ADDRESS);
                    break;
                case 1015: // 我的积分
                    context.startActivity(new Intent(context, MyPointsActivity.class));
                    break;
                case 1016: // 分类跳转
                    Intent knowledgeCatalog = new Intent(context, KnowledgeCategoryActivity.class);
                    knowledgeCatalog.putExtra("DIR_ID", pageId);
                    knowledgeCatalog.putExtra("DIR_NAME", title);
                    context.startActivity(knowledgeCatalog);
                    break;
                case 35:  // 业务岗位跳转
                    if (context instanceof MainViewPagerActivity) {
                        if (((MainViewPagerActivity) context).getProfSeqIndex() >= 0) {
                            ((MainViewPagerActivity) context).switch2ProfSeq();
                        }else{
                            SingleFragmentActivity.open(context, 35, title);
                        }
                    } else {
                        SingleFragmentActivity.open(context, 35, title);
                    }
                    break;
                case 36:  // 业务岗位详情
                    ProfSeqDetailActivity.open(context, Utils.str2Long(pageId));
                    break;
                case 1002:  // 岗位跳转
                    if (context instanceof MainViewPagerActivity) {
                        if (((MainViewPagerActivity) context).isCanSwitchStation()) {
                            ((MainViewPagerActivity) context).switchStationFrament();
                        } else {
                            SingleFragmentActivity.open(context, 1002, title);
                        }
                    } else {
                        SingleFragmentActivity.open(context, 1002, title);
                    }
                    break;
                case 1003: // 考试中心
                    // The exam and training centre types report with 4 and 12 before launching
                    // their list activities.
                    BusinessLogReport.reportHomeTaskType(context, 4, sectionId);
                    Intent examAllActivity = new Intent(context, ExamAllActivity.class);
                    context.startActivity(examAllActivity);
                    break;
                case 1004: // 培训中心
                    BusinessLogReport.reportHomeTaskType(context, 12, sectionId);
                    Intent trainingAllActivity = new Intent(context, TrainingAllActivity.class);
                    context.startActivity(trainingAllActivity);
                    break;
                case 1005:
                    context.startActivity(new Intent(context, QuestionCenterActivity.class));
                    break;
                case 1006:
                    context.startActivity(new Intent(context, ApplyCenterActivity.class));
                    break;
                // 这些类型不做跳转
                case 9:
                case 11:
                case 101:
                case 1001:
                    break;
                default:
                    // Unknown types are only logged.
                    HiLog.d(TAG, "no this jump type:" + type);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the switch whatever happened inside it. A non-empty msgId is sent as a
        // one-item list with the read status. On success HomeContainerTabFragment broadcasts the
        // change, and a failure is ignored.
        if (!TextUtils.isEmpty(msgId)) {
            List<String> msgIds = new ArrayList<>();
            msgIds.add(msgId);
            RequestUtil.getInstance().setMessageStatus(null, msgIds, String.valueOf(TaskNewsActivity.NEWS_STATUS_READ), TaskNewsActivity.ACTION_SET_STATUS, new RequestUtil.RequestCallback<CommonResult>() {
                @Override
                public void success(CommonResult result) {
                    HiLog.d("UtilTools setMessageStatus success");
                    HomeContainerTabFragment.sendMsgChangeBroadCast();
                }

                @Override
                public void fail(int errcode, String msg) {
                }
            });
        }


    }

    /**
     * Raw newlines become <br/> because fromHtml ignores them. The result is plain text with tags
     * removed and entities decoded, e.g. "a\n&amp;b" gives "a\n&b". Empty or null input gives "";
     * a parse failure returns the input.
     */
    public static String stringCovert(String desc) {
        if (TextUtils.isEmpty(desc)) {
            return "";
        }
        try {
            String html = desc.replace("\n", "<br/>");
            Spanned spanned = Html.fromHtml(html);
            return spanned.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return desc;
    }


    /**
     * Mutates and returns the column list of the model passed in, so the caller's model is
     * filtered too. It returns null when no column of type 1 has resources, or when the requested
     * bottom tab is not a pageType 1 entry.
     */
    public static List<HomeTypesDataModel.HomeTypesColumnModel> getHomeColumnList(
            HomeTypesDataModel mMovieTypesModel, int bottomIndex) {
        List<HomeTypesDataModel.HomeTypesCotentModel> mList = null;
        // Only the first column with columnType 1 supplies the bottom menu entries.
        for (int i = 0; i < mMovieTypesModel.getData().getColumnList().size(); i++) {
            if (mMovieTypesModel.getData().getColumnList().get(i).getColumnType() == 1) {
                mList = mMovieTypesModel.getData().getColumnList().get(i).getResourceList();
                break;
            }
        }
        if (mList == null || mList.size() == 0) {
            return null;
        }
        //设置bottom菜单
        //上个页面点了学生 或其他的进来，bottom是他们的位置
        //没点 bottom是 pageType=1(我的)的位置
        int position = bottomIndex;
        // -1 means no tab was chosen, so the first entry with pageType 1 is used: for pageTypes 3,
        // 1, 1 the position becomes 1. A given index must itself point at a pageType 1 entry, or
        // the method returns null.
        if (position == -1) {
            for (int i = 0; i < mList.size(); i++) {
                if (mList.get(i).getPageType() == 1) {
                    position = i;
                    break;
                }
            }
        }
        //跳转的tab错误
        if (position == -1 || position >= mList.size() || mList.get(position).getPageType() != 1) {
            return null;
        }

        //对column进行处理，只显示app需要展示的
        List<HomeTypesDataModel.HomeTypesColumnModel> columnList = mMovieTypesModel.getData()
                .getColumnList();
        //过滤规则：
        //column的resourceList空，或无content，移出
        //content的权限控制，不在列表移除
        for (int i = columnList.size() - 1; i >= 0; i--) {
            // Both loops run from the end, so remove(i) only shifts elements already visited;
            // counting up would skip the element after each removal.
            HomeTypesDataModel.HomeTypesColumnModel column = columnList.get(i);
            // A column survives only if its type is in Const.sColumnHash and its resource list is
            // non-empty. Every other column, including an allowed but empty one, is removed in the
            // else branch.
            if (Const.sColumnHash.contains(column.getColumnType()) && column.getResourceList().size() != 0) {
                for (int j = column.getResourceList().size() - 1; j >= 0; j--) {
                    int contentType = column.getResourceList().get(j).getResourceType();
                    int columnType = column.getColumnType();
                    // Content types outside Const.sColumnContentHash are dropped first. Each type
                    // listed below is dropped when AuthorityManager.isCanShow denies its
                    // permission key, and allowed types with no branch are kept.
                    if (!Const.sColumnContentHash.contains(contentType)) {
                        column.getResourceList().remove(j);
                    } else if (contentType == 1001
                            && !AuthorityManager.getInstance()
                            .isCanShow("AppVideoConferenceS")) {
                        column.getResourceList().remove(j);
                    } else if (contentType == 1002
                            && !AuthorityManager.getInstance().isCanShow("AppJobMapS")) {
                        column.getResourceList().remove(j);
                    } else if (contentType == 1004
                            && !AuthorityManager.getInstance()
                            .isCanShow("AppTrainManageS")) {
                        column.getResourceList().remove(j);
                    } else if (contentType == 1003
                            && !AuthorityManager.getInstance()
                            .isCanShow("AppExamCenterS")) {
                        column.getResourceList().remove(j);
                    } else if (contentType == 1007
                            && !AuthorityManager.getInstance()
                            .isCanShow("AppCourseKnowledgeCatalogS")) {
                        column.getResourceList().remove(j);
                    } else if (contentType == 1006
                            && !AuthorityManager.getInstance()
                            .isCanShow("AppSignUpS")) {
                        column.getResourceList().remove(j);
                    } else if (contentType == 1005
                            && !AuthorityManager.getInstance()
                            .isCanShow("AppQuestionnaireS")) {
                        column.getResourceList().remove(j);
                    } else if (contentType == 1012
                            && !AuthorityManager.getInstance().isCanShow("AppLiveS")) {
                        column.getResourceList().remove(j);
                    } else if (contentType == 1013
                            && !(columnType == 2
                            || AuthorityManager.getInstance().isCanShow("AnswerGameS"))) {
                        // Type 1013 is kept in any column of type 2 without checking AnswerGameS;
                        // in other columns the permission decides.
                        column.getResourceList().remove(j);
                    } else if (contentType == 1014
                            && !AuthorityManager.getInstance().isCanShow("competitionNewsCenter")) {
                        column.getResourceList().remove(j);
                    } else if (contentType == 1015
                            && !AuthorityManager.getInstance().isCanShow("AppPoints")) {
                        column.getResourceList().remove(j);
                    } else if (contentType == 32
                            && !AuthorityManager.getInstance().isCanShow("knowCommunity")) {
                        column.getResourceList().remove(j);
                    } else if (contentType == 34
                            && !AuthorityManager.getInstance()
                            .isCanShow("AppEvaluationS")) {
                        column.getResourceList().remove(j);
                    } else if (contentType == 17
                            && !AuthorityManager.getInstance()
                            .isCanShow("AppSpecialAreaS")) {
                        column.getResourceList().remove(j);
                    } else if (contentType == 35
                            && !AuthorityManager.getInstance()
                            .isCanShow("AppQualificationS")) {
                        column.getResourceList().remove(j);
                    }
                }
                // A column emptied by the filtering is removed as well, so no surviving column has
                // an empty resource list.
                if (column.getResourceList().size() == 0) {
                    columnList.remove(i);
                    HiLog.d("after filter content remove column:" + column.getColumnType() + " size:" + column.getResourceList().size());
                }
                //如果resourceList有内容，再保留
            } else {
                columnList.remove(i);
                HiLog.d("remove column:" + column.getColumnType() + " size:" + column.getResourceList().size());
            }
        }
        return columnList;
    }

    /**
     * 字符串转 UTF-8 编码
     */
    public static String toUtf8(String s) {
        // Every Java platform must support UTF-8, so the catch branch is not reached for this
        // charset name.
        String result = null;
        try {
            result = new String(s.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * time is in seconds and is scaled to milliseconds, then formatted in the default zone as
     * yyyy-MM-dd HH:mm. When its first ten characters, the day, match today's as read through
     * getTimeInMillis, only HH:mm is returned. A message from 09:05 today shows 09:05, and one
     * from an earlier day shows the full date and time. If reading the current time throws, the
     * full format is kept.
     */
    public static String formatMsgCenterDate(long time) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeZone(TimeZone.getDefault());
        gc.setTimeInMillis(time * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateStr = sdf.format(gc.getTime());
        try {
            long timeLong = getTimeInMillis();
            Date date = new Date(timeLong);
            String dataStr = sdf.format(date);
            if (dataStr.substring(0, 10).equals(dateStr.substring(0, 10))) {
                sdf = new SimpleDateFormat("HH:mm");
                dateStr = sdf.format(gc.getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateStr;
    }

    /**
     * 检查相机是否可用，不可用时提示
     */
    public static boolean isCanUseTip(Context context) {
        // Shows the camera_tip toast through ToastUtils only when the probe fails.
        if (isCameraCanUse()) {
            return true;
        }
        ToastUtils.showLongToast(context.getString(R.string.camera_tip));
        return false;
    }

    /**
     * Probes by opening the default camera and writing back its own parameters. Any exception,
     * such as the camera being held elsewhere or access being denied, marks it unusable. Whenever
     * open succeeded the camera is released, so the probe does not keep the device.
     */
    public static boolean isCameraCanUse() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {
            canUse = false;
        }
        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }

    /**
     * Sums file lengths recursively. A missing path gives 0 and a plain file gives its length. A
     * directory whose listFiles is null or empty contributes 0, and directories add nothing of
     * their own.
     */
    public static long getFileSizeInDir(File f) {
        long size = 0;
        if (f.exists()) {
            if (f.isDirectory()) {
                File[] flist = f.listFiles();
                if (flist != null && flist.length > 0) {
                    for (File file : flist) {
                        size = size + getFileSizeInDir(file);
                    }
                }
            } else {
                size = f.length();
            }
        }
        return size;
    }

    /**
     * bytes-->MB
     * Bit, Byte, KB, MB, GB, TB, PB, EB, ZB, YB
     */
    public static long bytes2mb(long bytes) {
        // Whole mebibytes by integer division, but anything under one MB returns -1 instead of 0:
        // 3145728 gives 3, 2097151 gives 1, and 500000 gives -1.
        Log.d(TAG, "bytes2mb: " + bytes);
        long mb = bytes / MB;
        if (mb >= 1) {
            return mb;
        } else {
            return -1;
        }
    }

    /**
     * Chooses a brand code by package name. The isZhiYu package, the edu package and any unknown
     * package all give his. Only the mall package and the isAITiac package get their own codes.
     */
    public static String getBrandCode() {
        if(UtilTools.isZhiYu()){
            return "his";
        }else if (HiClassApp.getInstance().getApplicationContext().getPackageName().equals("com.zalmevik.edu.hiclass")) {
            return "his";
        } else if (HiClassApp.getInstance().getApplicationContext().getPackageName().equals("com.zalmevik.mall")) {
            return "xtw";
        } else if (HiClassApp.getInstance().getApplicationContext().getPackageName().equals("cn.aitiac")){
            return "jzz_16614";
        } else {
            return "his";
        }
    }

    public static boolean isZhiYu() {
        return HiClassApp.getInstance().getApplicationContext().getPackageName().equals("com.zalmevik.edu.zhiyu");
    }
    public static boolean isAITiac() {
        return HiClassApp.getInstance().getApplicationContext().getPackageName().equals("cn.aitiac");
    }

    /**
     * Checks the package name in the order zhiyu, mall, aitiac. Everything else gets
     * HICLASS_SIMPLE_NAME, including the edu package that getBrandCode names.
     */
    public static String getAppSimpleName(){
        if(UtilTools.isZhiYu()){
            return ZHIYU_SIMPLE_NAME;
        }else if(HiClassApp.getInstance().getApplicationContext().getPackageName().equals("com.zalmevik.mall")){
            return XTW_SIMPLE_NAME;
        }else if(UtilTools.isAITiac()) {
            return AITIAC_SIMPLE_NAME;
        }else{
            return HICLASS_SIMPLE_NAME;
        }
    }


    /**
     * 从上下文找到activity
     */
    public static Activity getActivity(Context context) {
        // Unwraps ContextWrapper layers through getBaseContext until an Activity appears. A null
        // context gives null, and so does a chain that ends without an Activity, such as the
        // application context, whose base is not a wrapper.
        if (context == null) {
            return null;
        } else if (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            } else {
                return getActivity(((ContextWrapper) context).getBaseContext());
            }
        }
        return null;
    }


    /**
     * 获取系统语言，返回 zh、en 或 ja，其他语言返回 zh
     */
    public static String getLocaleLanguage(Context context) {
        // Reads the deprecated Configuration.locale field and matches on the lowercased toString
        // prefix: zh_CN and zh_TW give zh, en_US gives en, and fr_FR falls back to zh.
        Configuration config = context.getResources().getConfiguration();
        Locale locale = config.locale;
        LogUtil.d(TAG, "getLocaleLanguage language:", locale.toString());
        if (locale != null && locale.toString().toLowerCase().startsWith("zh")) {
            return "zh";
        } else if (locale != null && locale.toString().toLowerCase().startsWith("en")) {
            return "en";
        } else if (locale != null && locale.toString().toLowerCase().startsWith("ja")) {
            return "ja";
        }
        return "zh";
    }


}
