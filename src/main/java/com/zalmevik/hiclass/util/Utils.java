/*
 * Static helpers for app start-up, device identity, images, permissions, networking and text. The
 * device id is kept in a static cache and in SPUtil: getDeviceId reads the stored value, or builds
 * one with getPhoneDeviceId and saves it. The other methods stand alone and share no state, apart
 * from the random-string pair used by genRandomId.
 */
package com.zalmevik.hiclass.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalmevik.hiclass.HiClassApp;
import com.zalmevik.hiclass.constant.H5AddressConstant;
import com.zalmevik.hiclass.logreport.BusinessLogReport;
import com.zalmevik.hiclass.push.PushMsgService;
import com.ju.lib.datacommunication.network.http.HttpManager;
import com.ju.lib.utils.log.LogUtil;

import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class Utils {
    private static final String TAG = "Utils";

    private static final String RANDOM_CHARS = "0123456789qwertyuiopasdfghjklzxcvbnm";
    /**
     * HTML consent text with links built from H5AddressConstant.
     */
    public static final String PRIVACY_DESC = "<p>欢迎使用知渔学堂，我们将会严格按照相关法律法规要求采取安全措施保护您的个人信息，" +
            "您可以通过\n"
            + "<a href=\"" + H5AddressConstant.USER_AGREEMENT + "\">" + "《用户协议》" + "</a>"
            + "和\n"
            + "<a href=\"" + H5AddressConstant.PRIVACY_AGREEMENT + "\">" + "《隐私协议》" + "</a>" + "\n"
            + "来了解我们为您提供的服务和我们如何处理个人信息以及您的享有的权利。</p>\n"
            + "<p>点击“同意”按钮，表示您已知情并同意以上协议和以下约定。</p>\n"
            + "<p>1.知渔学堂主要面向机构提供员工培训解决方案，您所在机构在经过您同意的情况下，"
            + "将会通过后台管理系统帮您注册知渔学堂账号，您需要登录成功才可以进入平台完成学习，"
            + "注册登录过程中我们将会要收集您的工号、手机号码、身份证号、姓名、部门信息。如您拒绝提供将会导致无法使用知渔学堂平台功能。</p>\n"
            + "<p>2.为了参加直播，我们会申请麦克风、摄像头权限。</p>\n"
            + "<p>3.为了参加培训，我们会申请地理位置信息用于签到打卡，存储权限分享培训排行图片，设备信息推送培训通知。</p>\n";

    private static String sDeviceId;

    public static boolean AGREEMENT_FORBID = false;
    /**
     * Runs start-up reporting and a push refresh when AGREEMENT_FORBID is set, then clears the
     * flag so the work happens once per setting.
     */
    public static void ensureSplash() {
        if (AGREEMENT_FORBID) {
            BusinessLogReport.reportAppStart();
            PushMsgService.refreshPushService();
            AGREEMENT_FORBID = false;
        }
    }

    /**
     * Decodes the image at full size to read its dimensions. An empty path, a failed decode or
     * OutOfMemoryError gives 1.0.
     */
    public static float getImageScale(Context context, String path){
        if (TextUtils.isEmpty(path)) return 1.0f;
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (bm == null) return 1.0f;
        int dw = bm.getWidth();
        int dh = bm.getHeight();
        // The context must be an Activity, because the window manager is taken from it through a
        // cast.
        WindowManager wm = ((Activity)context).getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        float scale = 1.0f;
        // Each branch yields screen width over image width. For example, a 540-pixel-wide image on
        // a 1080-pixel screen gives 2.0. When no branch matches, the scale stays at 1.0.
        if (dw>width&&dh<=height) {
            scale = 1.0f*width/dw;
        }
        if (dw<=width&&dh>height) {
            scale = 1.0f*width/dw;
        }
        if (dw<width&&dh<height) {
            scale = 1.0f*width/dw;
        }
        if (dw>width&&dh>height) {
            scale = 1.0f*width/dw;
        }
        bm.recycle();
        return scale;
    }

    /**
     * An empty array counts as granted; the first non-granted entry ends the loop.
     */
    public static boolean isGranted(int[] grantResults) {
        boolean allowed = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allowed = false;
                break;
            }
        }
        return allowed;
    }

    /**
     * True on API level 31 and above.
     */
    public static boolean isSdk12() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * The flavor is a fixed literal that starts with "xtw", so the result here is true.
     */
    public static boolean isXtw() {
        String flavor = "xtw";
        return !TextUtils.isEmpty(flavor) && flavor.startsWith("xtw");
    }

    public static Application getApp() {
        return HiClassApp.getInstance().getApplicationContext();
    }

    /**
     * The cached value is returned once it is non-empty. Otherwise the stored id is used, or a new
     * one is built and saved.
     */
    public static String getDeviceId() {
        if (!TextUtils.isEmpty(sDeviceId)) {
            return sDeviceId;
        }
        try {
            String deviceId = SPUtil.getInstance().getDeviceId();
            if (deviceId != null) {
                sDeviceId = deviceId;
                LogUtil.w(TAG, "getDeviceId from save:", deviceId);
            } else {
                sDeviceId = getPhoneDeviceId();
                LogUtil.w(TAG, "getDeviceId from create:", sDeviceId);
                SPUtil.getInstance().setDeviceId(sDeviceId);
            }
        } catch (Exception e) {
            // A failure while reading or saving leaves an empty id, and the finally block below
            // then replaces it.
            sDeviceId = "";
            LogUtil.d(TAG, "getDeviceId e:", e);
        } finally {
            LogUtil.d(TAG, "getDeviceId before deviceId:", sDeviceId);
            // An empty id, or one ending in this suffix, is regenerated and saved. Because the
            // return sits in finally, the method always returns this value.
            if (TextUtils.isEmpty(sDeviceId) || sDeviceId.endsWith("020000000000")) {
                sDeviceId = getPhoneDeviceId();
                SPUtil.getInstance().setDeviceId(sDeviceId);
            }
            LogUtil.d(TAG, "getDeviceId after deviceId:", sDeviceId);
            return sDeviceId;
        }
    }

    public static void killSelf() {
        LogUtil.e(TAG, "killSelf");
        // Kills the current process; System.exit after it is a further step in case the process is
        // still running.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static String getHttpDnsTag() {
        String tag = UtilTools.getProp("log.tag.httpdns");
        Log.i(TAG, "getHttpDnsTag:" + tag);
        return tag;
    }

    /**
     * Uses reflection to replace the HTTP client's socket factory with a TLS context built on the
     * platform's default trust managers. The null KeyStore selects the system trust store. If the
     * field is missing or any step throws, the error is logged and the client stays as it was.
     */
    public static void ingoreCert() {
        OkHttpClient client = HttpManager.getHttpApi().getOkHttpClient();
        try {
            Field field = client.getClass().getDeclaredField("sslSocketFactoryOrNull");
            field.setAccessible(true);
            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());
            field.set(client, sslContext.getSocketFactory());
            Log.i(TAG, "ingoreCert success");
        } catch (Throwable e) {
            Log.e(TAG, "ingoreCert:", e);
        }
    }

    public static int getDimen(int dp) {
        Context context = Utils.getApp();
        // Looks up a dimen resource named "webdemen_" plus dp, e.g. 20 gives "webdemen_20". If no
        // such resource exists the identifier is 0, and getDimensionPixelSize throws.
        int dimen = context.getResources().getIdentifier("webdemen_" + dp, "dimen", context.getPackageName());
        return context.getResources().getDimensionPixelSize(dimen);
    }

    /**
     * Detaches the view so it can be added to another parent; views without a ViewGroup parent are
     * left alone.
     */
    public static void removeParent(final View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * A 13-digit millisecond timestamp leaves 17 random characters, so the id is 31 characters
     * including the underscore.
     */
    public static String genRandomId() {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String random = getRandomString(30 - timeStamp.length());
        return timeStamp + "_" + random;
    }

    /**
     * Each character is drawn independently from the 36 lowercase letters and digits in
     * RANDOM_CHARS.
     */
    public static String getRandomString(int length) {
        Random random =new Random();
        StringBuilder sb =new StringBuilder(length);
        for(int i=0;i<length;i++){
            int number=random.nextInt(RANDOM_CHARS.length());
            sb.append(RANDOM_CHARS.charAt(number));
        }
        return sb.toString();
    }

    /**
     * Only the first decimal digit is checked: 3.0 gives "3", 3.5 gives "3.5", and 3.05 gives "3"
     * because 30.5 truncates to 30.
     */
    public static String getShowPoint(double point) {
        if ((int) (point * 10) % 10 == 0) {
            return String.valueOf((int) point);
        } else {
            return String.valueOf(point);
        }
    }

    /**
     * Returns 1 for locales starting with "en", 2 for "ja" and 0 for everything else.
     */
    public static int getCurLanguage(Context context) {
        int language = 0;
        Locale locale = context.getResources().getConfiguration().locale;
        String localeName = locale.toString();
        if (localeName.startsWith("en")) {
            language = 1;
        } else if (localeName.startsWith("ja")) {
            language = 2;
        }
        return language;
    }

    /**
     * Lays the text out with the view's paint, spacing, padding and ellipsis at the given width,
     * and reports how many lines result.
     */
    public static int getTextViewLine(TextView textview, String text, int width) {
        StaticLayout staticLayout = new StaticLayout(text, 0, text.length(),
                textview.getPaint(), width,
                Layout.Alignment.ALIGN_NORMAL,
                textview.getLineSpacingMultiplier(),
                textview.getLineSpacingExtra(),
                textview.getIncludeFontPadding(), textview.getEllipsize(), width);
        return staticLayout.getLineCount();
    }

    /**
     * Null, blank or non-numeric input, and values out of range, all give 0.
     */
    public static long str2Long(String str) {
        try {
            return Long.parseLong(str);
        } catch (Throwable e) {
        }
        return 0;
    }

    public static int str2Int(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * Reads an integer "version" from a JSON string, e.g. {"version":3} gives 3. A missing key, a
     * non-numeric value or invalid JSON gives 0.
     */
    public static int getPrivacyVersion(String ver) {
        try {
            JSONObject json = new JSONObject(ver);
            String key = "version";
            if (json.has(key)) {
                return json.getInt(key);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "getPrivacyVersion error:", e);
        }
        return 0;
    }

    public static String createUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Builds a 32-character tail from the cleaned brand and model followed by a dash-free UUID,
     * then prefixes it with a fixed string. A longer brand and model leave fewer UUID characters
     * in the tail.
     */
    public static String getPhoneDeviceId() {
        int snLen = 32;
        String brand = keepNumAndLetter(Build.BRAND);
        String model = keepNumAndLetter(Build.MODEL);
        String sn = brand + model;
        String uuid = createUUID();
        sn += uuid;
        if (sn.length() >= snLen) {
            sn = sn.substring(0, snLen);
        } else {
            int leftLen = snLen - sn.length();
            StringBuffer sbLeft = new StringBuffer();
            for (; leftLen > 0; leftLen--) {
                sbLeft.append("0");
            }
            sbLeft.append(sn);
            sn = sbLeft.toString();
        }
        String deviceId = "862fff00fffefff00000fffe" + sn;
        return deviceId;
    }

    /**
     * Keeps ASCII letters, digits and CJK ideographs from U+4E00 to U+9FA5, then lowercases the
     * result. Null or empty input gives "".
     */
    private static String keepNumAndLetter(String input) {
        if (!TextUtils.isEmpty(input)) {
            return input.replaceAll("[^a-zA-Z0-9\\u4E00-\\u9FA5]", "").trim().toLowerCase();
        }
        return "";
    }
}
