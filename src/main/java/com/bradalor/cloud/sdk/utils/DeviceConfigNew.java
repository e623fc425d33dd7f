/*
 * Builds device identifiers and serial strings for TV boxes and phones from system properties,
 * telephony IDs, MAC addresses, the Android ID and values kept in DeviceInfoStore. Most IDs are a
 * prefix followed by a device code that formatDeviceCode trims or left-pads to 8 or 32 characters,
 * chosen by the third character of the prefix. getDeviceId handles devices with a prefix property,
 * a channel prefix or a generated code, and getPhoneDeviceId hands off to it when the prefix
 * property exists. Otherwise getPhoneDeviceId builds a phone prefix from model properties and
 * falls back from IMEI to Wi-Fi MAC to a UUID derived from the Android ID. Generated codes and a
 * valid wired MAC are stored in DeviceInfoStore, so later calls reuse them instead of recomputing.
 */
package com.bradalor.cloud.sdk.utils;

import com.ju.lib.utils.encryption.EncryptionUitls;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * All members are static and the class keeps no per-call state; its private static fields hold
 * only fixed strings used as markers and lookup tables.
 */
public class DeviceConfigNew {
    /**
     * Reads a property through reflection on the hidden SystemProperties class; any reflection
     * failure is printed and turns into "", so callers check with TextUtils.isEmpty rather than
     * for null.
     */
    public static final String getProp(String key) {
        try {
            Class cl = Class.forName("android.os.SystemProperties");
            Method method = cl.getMethod("get", String.class);
            return (String)method.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Writes a property through the same reflection path; a failed write is only printed, so the
     * caller gets no signal that the value was not stored.
     */
    public static final void setProp(String key, String value) {
        try {
            Class cl = Class.forName("android.os.SystemProperties");
            Method method = cl.getMethod("set", String.class, String.class);
            method.invoke(null, key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String getPhoneFeatureCode() {
        // Three vendor model properties are tried in order, then Build.MODEL; null is returned
        // only when all four are empty.
        String model = getProp("ro.hmct.internal.model");
        if (TextUtils.isEmpty(model)) {
            model = getProp("ro.hmct.ota.product");
            if (TextUtils.isEmpty(model)) {
                model = getProp("ro.hmct.product.fullname");
                if (TextUtils.isEmpty(model)) {
                    model = android.os.Build.MODEL;
                    if (TextUtils.isEmpty(model)) {
                        return null;
                    }
                }
            }
        }
        // Spaces become dashes after trimming; for example a model "A5 Pro" gives "86300bA5-Pro",
        // 12 characters, which the padding below extends with 12 zeros.
        String prefix = ("86300b" + model).trim().replace(' ', '-');
        // The result is always exactly 24 characters: longer strings are cut, shorter ones are
        // padded on the right with '0'.
        if (prefix.length() >= 24) {
            prefix = prefix.substring(0, 24);
        } else {
            prefix = padRightZeros(prefix, 24);
        }
        return prefix;
    }


    public static final String getFeatureCode() {
        // Returns the raw prefix property, which is "" when it is unset or cannot be read.
        return getProp("ro.product.hitdeviceprefix");
    }

    public static final void setDevSerial(String sn) {
        // Stores the serial in persist.sys.devicecode, the property getDeviceId appends to the
        // prefix on the Android TV path.
        setProp("persist.sys.devicecode", sn);
    }

    public static final String getPhoneDeviceId(String featurecode,String deviceCode) {
        // Applies the same 24-character prefix rule to a caller-supplied feature code; deviceCode
        // is appended at its own length and the whole result is lowercased.
        String model = featurecode;
        String prefix = ("86300b" + model).trim().replace(' ', '-');
        if (prefix.length() >= 24) {
            prefix = prefix.substring(0, 24);
        } else {
            prefix = padRightZeros(prefix, 24);
        }
        return (prefix + deviceCode).toLowerCase();
    }

    public static final String getPhoneDeviceId(Context context, boolean permissionReadPhoneState) {
        String prefix = getProp("ro.product.hitdeviceprefix");
        Log.i("DeviceConfig", "getPhoneDeviceId() prefix = " + prefix);
        // A non-empty prefix property means the device uses the prefix-based scheme, so all phone
        // logic below is skipped.
        if(!TextUtils.isEmpty(prefix)){
            return getDeviceId(context);
        }

        String tmp_deviceSeq = "";
        String tmp_featureCode = "";
        boolean isVendorPhone = false;
        // Unlike getPhoneFeatureCode, Build.MODEL is not consulted here, so a device without any
        // of the three vendor properties counts as a non-vendor phone.
        String model = getProp("ro.hmct.internal.model");
        if (TextUtils.isEmpty(model)) {
            model = getProp("ro.hmct.ota.product");
            if (TextUtils.isEmpty(model)) {
                model = getProp("ro.hmct.product.fullname");
            }
        }

        if (TextUtils.isEmpty(model)) {
            // Non-vendor phones get this fixed 24-character generic prefix instead of a
            // model-based one.
            tmp_featureCode = "862fff" + "00" + "fffefff00000fffe";
        } else {
            isVendorPhone = true;
            prefix = ("86300b" + model).trim().replace(' ', '-');
            if (prefix.length() >= 24) {
                prefix = prefix.substring(0, 24);
            } else {
                prefix = padRightZeros(prefix, 24);
            }
            tmp_featureCode = prefix;
        }
        // The device code is computed once and stored through DeviceInfoStore, so later calls
        // return the same value even if permissions or MAC availability change.
        tmp_deviceSeq = DeviceInfoStore.getThirdDeviceCode(context);
        if (TextUtils.isEmpty(tmp_deviceSeq)) {
            tmp_deviceSeq = resolveDeviceCode(context, permissionReadPhoneState, isVendorPhone);
            DeviceInfoStore.setThirdDeviceCode(context, tmp_deviceSeq);
        }
        // The result is the 24-character prefix plus the device code, lowercased; for non-vendor
        // phones the code is normalized to 32 characters.
        return (tmp_featureCode + tmp_deviceSeq).toLowerCase();
    }

    /**
     * Tries the IMEI or MEID first, then the Wi-Fi MAC, then getUniqueID; the later sources are
     * used only when the earlier ones yield nothing usable.
     */
    private static String resolveDeviceCode(Context context, boolean permissionReadPhoneState, boolean isVendorPhone) {
        String deviceCode = getPhoneMeid(context, permissionReadPhoneState);
        SDKUtil.LogD("DeviceConfig", "str1:= " + deviceCode + ", permissionReadPhoneState = " + permissionReadPhoneState + ", isVendorPhone = " + isVendorPhone);
        if(TextUtils.isEmpty(deviceCode)){
            deviceCode = getWifiMacAddress(context);
            SDKUtil.LogD("DeviceConfig", "getWifiMacAddress:= " + deviceCode);
            // An empty MAC, the placeholder MAC and the all-zero MAC all count as having no MAC.
            if (TextUtils.isEmpty(deviceCode) || placeholderMac.equals(deviceCode) || zeroMac.equals(deviceCode)) {
                deviceCode = getUniqueID(context);
                SDKUtil.LogD("DeviceConfig", "getUUID():= " + deviceCode);
                // "xyz" plus a 32-character ID gives 35 characters, so the first 32 are kept:
                // "xyz" and the first 29 ID characters; a shorter value is left-padded with zeros
                // ahead of "xyz".
                return formatDeviceCodeRange("xyz" + deviceCode, 0, 32);
            }
            deviceCode = deviceCode.replace(":", "").toLowerCase();
            SDKUtil.LogD("DeviceConfig", "deviceCode:= " + deviceCode);
            // For example brand "Foo-1", model "X 2" and MAC "aabbccddeeff" give
            // "foo1x2aabbccddeeff", 18 characters, which becomes 32 with 14 leading zeros; longer
            // input keeps its last 32.
            deviceCode =  formatDeviceCode(sanitizeCode(Build.BRAND) + sanitizeCode(Build.MODEL) + deviceCode, 32);
            return deviceCode;
        } else {
            SDKUtil.LogD("DeviceConfig", "deviceCode1123:= " + deviceCode);
            // Vendor phones keep the telephony ID at its own length, while others normalize it to
            // 32, e.g. a 15-digit IMEI gets 17 leading zeros.
            if (isVendorPhone) {
                return deviceCode;
            }
            return formatDeviceCode(deviceCode, 32);
        }
    }

    private static String sanitizeCode(String value) {
        // Keeps only ASCII letters, digits and CJK ideographs in U+4E00 to U+9FA5, then
        // lowercases; "Foo-1 " becomes "foo1" and null or empty input becomes "".
        if(TextUtils.isEmpty(value)){
            return "";
        }
        String filteredStr = value.replaceAll("[^a-zA-Z0-9\\u4E00-\\u9FA5]", "");
        return filteredStr.trim().toLowerCase();
    }
    
    public static String getProduct() {
        // getPhoneInfo maps empty values to null, so the null checks here are enough; Build.MODEL
        // is the last resort.
        String product = getPhoneInfo("ro.hmct.ota.product");
        if (product == null) {
            product = getPhoneInfo("ro.ota.product");
        }
        if (product == null) {
            product = android.os.Build.MODEL;
        }
        return product;
    }
    
    // IMEI/MEID of the phone; without the permission only the gsm.phone.imei property is read
    public static String getPhoneMeid(Context context, boolean permissionReadPhoneState) {

        String deviceCode = "";
        // Telephony APIs are used only when the caller reports the permission and the API level is
        // 28 or lower; otherwise only the property is read.
        if (permissionReadPhoneState && Build.VERSION.SDK_INT <= 28) {
            TelephonyManager telephonyManager = (TelephonyManager)context
                .getSystemService(Context.TELEPHONY_SERVICE);

            deviceCode = getImei(context, telephonyManager);
            // An all-zero ID is treated as absent, so the MEID property and then
            // TelephonyManager.getDeviceId are tried in turn.
            if (deviceCode == null || isAllZeros(deviceCode)) {
                deviceCode = getMeid(context);
            }
            if ((deviceCode == null || isAllZeros(deviceCode)) && telephonyManager != null) {
                deviceCode = telephonyManager.getDeviceId();
            }
            SDKUtil.LogD("DeviceConfig", "getPhoneMeid() 22 Imei = " + deviceCode);
            return deviceCode;
        } else {
            // The property may hold several IDs separated by commas; only the first is used, so
            // "111,222" yields "111".
            String tmpIdentify = getPhoneInfo("gsm.phone.imei");
            String tmPhone = takeFirstSegment(tmpIdentify);
            SDKUtil.LogD("DeviceConfig", "getPhoneMeid() 11 Imei = " + tmPhone);
            // Empty or zero-only values fall through to the final "".
            if (!TextUtils.isEmpty(tmPhone) && !isAllZeros(tmPhone)) {
                return tmPhone;
            }
        }
        return "";
    }

    private static String takeFirstSegment(String raw) {
        // Returns the text before the first comma, or the whole string when there is none; null
        // and empty input are returned unchanged.
        if (!TextUtils.isEmpty(raw)) {
            String[] strArray = raw.split(",");
            return strArray[0];
        }
        return raw;
    }
    
    private static String getImei(Context context, TelephonyManager telephonyManager) {
        String sim1Imei;
        // On API 21 and above getImei(int) is invoked through reflection for slot 0; any failure
        // leaves null, which getPhoneMeid treats as absent and moves on to the next source.
        if (Build.VERSION.SDK_INT >= 21) {
            sim1Imei = null;
            if (telephonyManager != null) {
                try {
                    Class cls = telephonyManager.getClass();
                    // getImei(int) is called by reflection for slot 0
                    Method method = cls.getMethod("getImei", int.class);
                    sim1Imei = (String)method.invoke(telephonyManager, 0);
                    logPhone("getImei return=" + sim1Imei);
                } catch (Exception e) {
                    e.printStackTrace();
                    logPhone("Exception=" + e.toString());
                }
            }
        } else {
            // Below API 21 the IMEI comes from the same property as the no-permission path in
            // getPhoneMeid.
            String tmpIdentify = getPhoneInfo("gsm.phone.imei");
            sim1Imei = takeFirstSegment(tmpIdentify);
        }
        return sim1Imei;
    }

    private static String getMeid(Context context) {
        // getPhoneInfo returns null when the property is empty, so callers treat this as a missing
        // MEID.
        String meidCode = getPhoneInfo("gsm.phone.meid");
        logPhone("getMeid return=" + meidCode);
        return meidCode;
    }

    public static String getPhoneInfo(String key) {
        try {
            Class c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            // The two-argument get is called with a null default, and both null and empty results
            // map to null, unlike getProp which yields "".
            String value = (String)(get.invoke(c, key, null));
            logPhone(key + ":" + value);
            return (value != null && !value.isEmpty()) ? value : null;
        } catch (Exception e) {
            logPhone(e.getMessage());
        }
        return null;
    }

    private static boolean isAllZeros(String identify) {
        // True only for one or more '0' characters; "" does not match, so empty input returns
        // false.
        return identify.matches("[0]+");
    }

    private static final void logPhone(String content) {
        // Prefixes every message so telephony and property lookups can be told apart in the debug
        // log.
        SDKUtil.LogD("DeviceConfig", "[PhoneUtils] " + content);
    }
    
    public static final String getDeviceId(Context context) {
        Log.i("DeviceConfig", "getDeviceId()");
        String isAndroidTv = getProp("ro.his.androidtv");
        String deviceCode = null;
        // When ro.his.androidtv is "1", the ID is the prefix plus the stored serial with no length
        // formatting, and null if either property is empty.
        if ("1".equals(isAndroidTv)) {
            String prefix = getProp("ro.product.hitdeviceprefix");
            if (TextUtils.isEmpty(prefix)) {
                return null;
            }
            String sn = getProp("persist.sys.devicecode");
            if (TextUtils.isEmpty(sn)) {
                return null;
            }
            return (prefix + sn).toLowerCase();
        }
        String prefix = getProp("ro.product.hitdeviceprefix");
        if (TextUtils.isEmpty(prefix)) {
            String channelId = "";
            // A channel prefix is built only when the manufacturer property equals "PPTV";
            // persist.sys.ChannelROM is preferred over ro.product.channel.
            if("PPTV".equals(getProp("ro.product.manufacturer"))){
                channelId = getProp("persist.sys.ChannelROM");
                if(TextUtils.isEmpty(channelId)){
                    channelId = getProp("ro.product.channel");
                }
            }
            if(!TextUtils.isEmpty(channelId)){
                // The channel value sits between fixed parts totalling 18 characters, so this
                // prefix has 18 plus the channel length characters; its third character '3'
                // selects an 8-character code.
                prefix = "863f" + "0000" + "10" + channelId + "00000000";
            }

            if(!TextUtils.isEmpty(prefix)){
                deviceCode = getDeviceCode(context);
            } else {
                // With no prefix source a generated code is used, computed once and stored, behind
                // a generic 24-character prefix whose third character '2' selects a 32-character
                // code.
                String devicCodeFromSql = DeviceInfoStore.getThirdDeviceCode(context);
                prefix = "862" + "fff"+ "00" + "fffefff00000fffe";
                if (TextUtils.isEmpty(devicCodeFromSql)) { 
                    devicCodeFromSql = buildThirdDeviceCode(context);
                    DeviceInfoStore.setThirdDeviceCode(context, devicCodeFromSql);
                }
                deviceCode = devicCodeFromSql;
            }
        } else {
            // Characters 3 to 5 of the prefix are compared with tvDeviceType; a match takes the
            // telephony ID or stored UUID, anything else the property-based code.
            String manufacturerCode = prefix.substring(3, 6);
            if (manufacturerCode.equals(tvDeviceType)) {
                deviceCode = getSerialNo(context);
            } else {
                deviceCode = getDeviceCode(context);
            }
        }
        // For example "862fff..." has '2' at index 2 and gives 32, while "863f..." gives 8, so a
        // 12-digit MAC code keeps only its last 8 characters.
        String prefixFlag = String.valueOf(prefix.charAt(2));
        int len = 8;
        if ("2".equals(prefixFlag)) {
            len = 32;
        }
        deviceCode = formatDeviceCode(deviceCode, len);
        return (prefix + deviceCode).toLowerCase();
    }

    private static String buildThirdDeviceCode(Context context) {
        // Uses the stored UUID when no usable MAC is found, otherwise brand, model and MAC digits;
        // either way the result is 32 characters.
        String macAddress = getMacAddress(context);
        String deviceCode = "";
        if (TextUtils.isEmpty(macAddress) || placeholderMac.equals(macAddress) || zeroMac.equals(macAddress)) {
            deviceCode = DeviceInfoStore.getUuid(context);
            SDKUtil.LogD("DeviceConfig", "11 getThirdDeviceCode:= " + deviceCode);
            // If padding added at least three leading zeros, replaceFirst turns them into "xyz",
            // e.g. a 28-character UUID becomes "xyz0" followed by the UUID; otherwise the first
            // "000" anywhere inside is replaced.
            deviceCode =  formatDeviceCode(deviceCode, 32).replaceFirst("000", "xyz");
        } else {
            deviceCode = macAddress.replace(":", "").toLowerCase();
            SDKUtil.LogD("DeviceConfig", "22 getThirdDeviceCode:= " + deviceCode);
            deviceCode =  formatDeviceCode(sanitizeCode(Build.BRAND) + sanitizeCode(Build.MODEL) + deviceCode, 32);
        }
        return deviceCode;
    }

    public static final String getThirdTVDeviceId(Context context) {
        // The third character of this 24-character prefix is '2', so len becomes 32 and the
        // 32-character code from buildThirdDeviceCode passes unchanged, giving 56 characters.
        String prefix = "86" + "200" + "300" + "fffefff00000fffe";
        String deviceCode = buildThirdDeviceCode(context);
        String prefixFlag = String.valueOf(prefix.charAt(2));
        int len = 8;
        if("2".equals(prefixFlag)){
            len= 32;
        }
        deviceCode = formatDeviceCode(deviceCode, len);
        return (prefix + deviceCode).toLowerCase();
    }

    public static String[] getIPTVDeviceIdAndSN(Context context) {
        // Returns null for a null context, a missing or empty provider row, or any of the three
        // required columns being empty.
        String[] result = null;
        if(context == null){
            return result;
        }
        Uri DEVICEINFO_URI = Uri.parse("content://com.zalmevik.hsmware.signon/deviceinfo/");
        Cursor c = context.getContentResolver().query(DEVICEINFO_URI, null, null, null, null);
        // Only the first row of the device-info provider is read.
        if (c != null && c.moveToFirst() && c.getCount() > 0) {
            result = new String[2];
            StringBuilder builder = new StringBuilder();
            String operatorPlatform = c.getString(c.getColumnIndex("OperatorPlatform"));
            String operator = c.getString(c.getColumnIndex("Operator"));
            String serviceNumber = c.getString(c.getColumnIndex("Servicenumber"));
            if (TextUtils.isEmpty(operatorPlatform) || TextUtils.isEmpty(operator) || TextUtils.isEmpty(serviceNumber)) {
                result = null;
            } else {
                String mac = getWiredMacAddress(context);
                // The device ID is the fixed parts, platform, operator, eight zeros and the
                // colon-free wired MAC; the serial is platform, operator and service number, and
                // both are lowercased.
                String devicePrefix = "863f" + "0000" + operatorPlatform + operator + "00000000" + mac;
                devicePrefix = devicePrefix.toLowerCase();
                result[0] = devicePrefix;
                String sn = operatorPlatform + operator + serviceNumber;
                sn = sn.toLowerCase();
                result[1] = sn;
            }
        }
        // The cursor is closed whether or not its fields were usable.
        if (c != null) {
            c.close();
        }
        return result;
    }

    /**
     * Compared in getDeviceId with characters 3 to 5 of the prefix to choose the serial-number
     * path.
     */
    private static String tvDeviceType = "007";
    /**
     * Both MAC values count as no MAC in buildThirdDeviceCode and resolveDeviceCode; the first is
     * also what getWlan0MacAddress returns when wlan0 is not found.
     */
    private static String placeholderMac = "02:00:00:00:00:00";
    private static String zeroMac = "00:00:00:00:00:00";

    private static String getSerialNo(Context context) {
        Log.i("DeviceConfig", "getSerialNO() Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        String deviceId = null;
        // Above API 28 the stored UUID takes the place of the telephony device ID; below it the ID
        // stays null when the telephony service cannot be obtained.
        if (Build.VERSION.SDK_INT > 28) {
            deviceId = DeviceInfoStore.getUuid(context);
        } else {
            TelephonyManager tm;
            try {
                tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
                tm = null;
            }
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
        }
        return deviceId;
    }
    
    private static String getDeviceCode(Context context) {
        // Sequence properties are decoded first, then ro.mos.uuid is used raw, then the last 8 MAC
        // hex digits, and finally eight zeros.
        String deviceCode = "";
        String seq = getProp("ro.product.hitdeviceseq");
        if (TextUtils.isEmpty(seq)) {
            seq = getProp("sys.product.hitdeviceseq");
        }
        if (TextUtils.isEmpty(seq)) {
            deviceCode = getProp("ro.mos.uuid");
            if (TextUtils.isEmpty(deviceCode)) {
                String mac = getMacAddress(context);
                if(!TextUtils.isEmpty(mac)) {
                    deviceCode = mac.replace(":", "").toLowerCase();
                    deviceCode = formatDeviceCode(deviceCode, 8);
                }else {
                    deviceCode = "00000000";
                }
            }
        } else {
            deviceCode = decodeDeviceSeq(seq);
        }
        SDKUtil.LogD("DeviceConfig", "getDeviceCode:= " + deviceCode);
        return deviceCode;
    }

    public static String getMacAddress(Context context) {
        // A stored MAC wins; an eth0 address is stored only when it is valid, while the Wi-Fi
        // fallback is returned without being stored.
        String macTmp = DeviceInfoStore.getMac(context);
        if (!TextUtils.isEmpty(macTmp)){
            return macTmp;
        }else {
            String mac = "";
            try {
                // Keeping the first 17 characters drops the trailing newline of the sysfs file and
                // leaves the colon form such as "aa:bb:cc:dd:ee:ff".
                mac = readFileText("/sys/class/net/eth0/address").substring(0, 17);
                Log.e("DeviceConfig", "mac_tmp" + mac);
            } catch (IOException e) {
                Log.e("DeviceConfig", "" + e.getMessage());
                e.printStackTrace();
            }
            // After the substring the value is 17 characters long, so endsWith only matches the
            // exact all-zero MAC.
            if (TextUtils.isEmpty(mac) || "00:00:00:00:00:00".endsWith(mac)) {
                mac = getWifiMacAddress(context);
                if (!TextUtils.isEmpty(mac)) {
                    return mac;
                }
                return "";
            } else {
                DeviceInfoStore.setMac(context,mac);
                return mac;
            }
        }
    }

    public static String getWiredMacAddress(Context context) {
        // Returns the wired MAC, or the Wi-Fi MAC when eth0 cannot be read, without colons and
        // lowercased, e.g. "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff"; "" when neither exists, and
        // nothing is stored.
        String mac = "";
        try {
            mac = readFileText("/sys/class/net/eth0/address").substring(0, 17);
        } catch (IOException e) {
            // Setting null here sends the flow to the Wi-Fi fallback through the isEmpty check.
            mac = null;
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(mac)) {
            mac = getWifiMacAddress(context);
        }
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.replace(":", "").toLowerCase();
            return mac;
        }
        return "";
    }

    public static String getWifiMacAddress(Context context) {
        String wifiMac = null;
        try {
            // The source depends on the API level: WifiManager below 23, the sysfs file on 23, and
            // the network interface list from 24 on; the result is "" rather than null when
            // nothing is read.
            if (Build.VERSION.SDK_INT < 23) {
                WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                wifiMac = info.getMacAddress();
            } else if (Build.VERSION.SDK_INT < 24) {
                wifiMac = readFileText("/sys/class/net/wlan0/address").toUpperCase().substring(0, 17);
            } else {
                wifiMac = getWlan0MacAddress();
            }
        } catch (IOException e) {
            wifiMac = null;
            e.printStackTrace();
        }
        if (wifiMac == null) {
            wifiMac = "";
        }
        return wifiMac;
    }


    private static String readFileText(String fileName) throws IOException {
        // Reads the whole file in chunks of up to 1024 characters and returns it unchanged,
        // including any newline.
        StringBuffer strBuffer = new StringBuffer(1000);
        BufferedReader buffReader = new BufferedReader(new FileReader(fileName));
        char[] c = new char[1024];
        int intch;
        while ((intch = buffReader.read(c)) != -1) {
            strBuffer.append(String.valueOf(c, 0, intch));
        }
        buffReader.close();
        return strBuffer.toString();
    }

    /**
     * Keeps the last jx characters or left-pads with zeros, e.g. "a1b2c3d4e5f6" with 8 gives
     * "c3d4e5f6" and "abc" with 8 gives "00000abc".
     */
    private static String formatDeviceCode(String deviceCode, int jx) {
        String code = "";
        if (deviceCode.length() >= jx) {
            code = deviceCode.substring(deviceCode.length() - jx);
        } else {
            code = padLeftZeros(deviceCode, jx);
        }
        Log.i("DeviceConfig", "devicecod from formatDeviceCode==11==>>" + deviceCode);
        return code;
    }

    /**
     * Unlike formatDeviceCode this keeps the front of the string, characters start to jx; short
     * input is still padded on the left.
     */
    private static String formatDeviceCodeRange(String deviceCode, int start,int jx) {
        String code = "";
        if (deviceCode.length() >= jx) {
            code = deviceCode.substring(start, jx);
        } else {
            code = padLeftZeros(deviceCode, jx);
        }
        Log.i("DeviceConfig", "devicecod from formatDeviceCode=22===>>" + deviceCode);
        return code;
    }

    /**
     * Input already at or above the target length is returned unchanged because the loop never
     * runs.
     */
    private static String padLeftZeros(String data, int length) {
        int dLen = data.length();
        int tmp = length - dLen;
        StringBuffer buff = new StringBuffer();
        while (tmp > 0) {
            buff.append("0");
            tmp -= 1;
        }
        buff.append(data);
        return buff.toString();
    }

    private static String padRightZeros(String data, int length) {
        // Appends zeros after the data until it reaches the target length; longer input is
        // returned unchanged.
        int dLen = data.length();
        int tmp = length - dLen;
        StringBuffer buff = new StringBuffer();
        buff.append(data);
        while (tmp > 0) {
            buff.append("0");
            tmp -= 1;
        }
        return buff.toString();
    }

    private static String seqCharset = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ";

    /**
     * Example "12300A001": the first three give 0, 1, 2 and a345 = 33, which times 11,560,000 is
     * 381,480,000; "0A" adds 10 * 10000, "0001" adds 1, so 381,580,001 becomes "16be72e1".
     */
    private static String decodeDeviceSeq(String deviceSeq) {
        // The sequence is normalized to 9 characters, keeping the last 9 or left-padding with
        // zeros.
        deviceSeq = formatDeviceCode(deviceSeq, 9);
        long ret = 0;
        // The first three characters are shifted down by one before being weighted 372, 31 and 1.
        long a0 = seqCharset.indexOf(deviceSeq.charAt(0)) - 1 ;
        long a1 = seqCharset.indexOf(deviceSeq.charAt(1)) - 1;
        long a2 = seqCharset.indexOf(deviceSeq.charAt(2)) - 1;
        long a345 = a0 * 372 + a1 * 31 + a2;
        // 10000 * 34 * 34 is 11,560,000, above the largest b01 * 10000 plus four decimal digits,
        // 11,559,999, so the fields do not overlap while the last four characters are digits.
        ret = a345 * 10000 * 34 * 34;
        long b0 = seqCharset.indexOf(deviceSeq.charAt(3));
        long b1 = seqCharset.indexOf(deviceSeq.charAt(4));
        long b01 = b0 * 34 + b1;
        ret += b01 * 10000;
        long c0 = seqCharset.indexOf(deviceSeq.charAt(5));
        long c1 = seqCharset.indexOf(deviceSeq.charAt(6));
        long c2 = seqCharset.indexOf(deviceSeq.charAt(7));
        long c3 = seqCharset.indexOf(deviceSeq.charAt(8));
        long c0123 = c0 * 1000 + c1 * 100 + c2 * 10 + c3;
        ret += c0123;
        // Long.toHexString gives lowercase hex with no leading zeros, so the length varies with
        // the value.
        String retStr = Long.toHexString(ret);
        Log.i("DeviceConfig", "devicecod from getDeviceCodeBySeq ====" + retStr);
        return retStr;
    }

    public static final String getDomainName(){
    	// The ro property is preferred over the sys property, and a fixed host is used when both
    	// are empty.
    	String domain = getProp("ro.domain.name");
        if (TextUtils.isEmpty(domain)){
        	domain = getProp("sys.domain.name");
        }
        if (TextUtils.isEmpty(domain)){
        	domain = "api.tvcloud.example";
        }
        return domain;
    }
    
    public static String getModel() {
        
        // Same fallback chain as getPhoneFeatureCode but returns the raw model with no prefix or
        // padding.
        String model = getProp("ro.hmct.internal.model");
        if (TextUtils.isEmpty(model)) {
            model = getProp("ro.hmct.ota.product");
            if (TextUtils.isEmpty(model)) {
                model = getProp("ro.hmct.product.fullname");
                if (TextUtils.isEmpty(model)) {
                    model = Build.MODEL;
                }
            }
        }
        return model;
    }

    public static String getBcCode(Context ctx) {

        // The BC code is taken from the first provider row and kept only when
        // SDKUtil.isRegularBcode accepts it; a missing provider, empty cursor or rejected value
        // gives "".
        ContentResolver c = ctx.getContentResolver();
        Cursor cursor = c.query(Uri.parse("content://com.bradalor.cloud.sdk.account/bcCode/"), null, null, null,null);

        String sBccode = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                String bccode = cursor.getString(cursor.getColumnIndex("BcCode"));
                if (SDKUtil.isRegularBcode(bccode)) {
                    sBccode = bccode;
                } else {
                    sBccode = "";
                }
            }
            cursor.close();
        }
        
        return sBccode;
    }
    
    /**
     * Compute the hybrid serial number of the TV terminal, including: deviceid, MAC and BC code.
     * @param context Context context
     * @return Hybrid serial number of the TV terminal
     */
    public static String getSerialTVNo(Context context){
        // The hashed input has the form deviceId|mac|bcCode with a colon-free wired MAC.
        String mac = getWiredMacAddress(context);
        StringBuilder all = new StringBuilder();
        all.append(getDeviceId(context));
        all.append("|");
        all.append(mac);
        String result = EncryptionUitls.MD5Encrypt(all.append("|").append(getBcCode(context)).toString());
        return result;
    }

    public static String getSerialPhoneNo(Context context, boolean permissionReadPhoneState) {
        // The two separators give the same three-field layout as getSerialTVNo with empty MAC and
        // BC code fields.
        String deviceId = getPhoneDeviceId(context, permissionReadPhoneState) + "|" + "|";
        MessageDigest mdInst = null;
        String s = null;
        try {
            mdInst = MessageDigest.getInstance("MD5");
            mdInst.reset();
            // getBytes uses the platform default charset, and the digest is rendered by getString
            // rather than as hex.
            byte[] md2 = mdInst.digest(deviceId.getBytes());
            s = getString(md2);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return s;
    }
    
    /**
     * Each byte is appended as a signed decimal with no separator, e.g. {-1, 16, 5} gives "-1165",
     * so the length varies.
     */
    public static String getString(byte[] b){
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < b.length; i ++){
            sb.append(b[i]);
        }
        return sb.toString();
    }
    
    /**
     * Device id of the Tmall box: a fixed prefix followed by the wired MAC address.
     * @param context context used to read the MAC address
     * @return the Tmall box device id
     */
    public static String getTmallBoxDeviceID(Context context) {
        // The 24-character prefix plus a 12-digit colon-free wired MAC gives a 36-character ID.
        String prefix = "863f" + "0000" + "1001" + "1001" + "00000000";
        String mac = getWiredMacAddress(context);
        String result = prefix + mac;
        result = result.toLowerCase();
        return result;
    }
    
    public static String getChinaNetCenterDeviceID(Context context) {
        // Same layout as getTmallBoxDeviceID with a different fixed code pair.
        String prefix = "863f" + "0000" + "1003" + "1003" + "00000000";
        String mac = getWiredMacAddress(context);
        String result = prefix + mac;
        result = result.toLowerCase();
        return result;
    }
    
    public static String getHeNanTelecomDeviceID(Context context) {
        String prefix = "863f" + "0000" + "1002" + "1002" + "00000000";
        String mac = getWiredMacAddress(context);
        String result = prefix + mac;
        result = result.toLowerCase();
        return result;
    }
    public static String getZaoYangTelecomDeviceID(Context context) {
        // Same layout again; only the repeated four-character code differs between these methods.
        String prefix = "863f" + "0000" + "1006" + "1006" + "00000000";
        String mac = getWiredMacAddress(context);
        String result = prefix + mac;
        result = result.toLowerCase();
        return result;
    }
    public static String getChinaNetPlayDeviceID(Context context) {
        String prefix = "863f" + "0000" + "1007" + "1007" + "00000000";
        String mac = getWiredMacAddress(context);
        String result = prefix + mac;
        result = result.toLowerCase();
        return result;
    }
    public static String getCVTEDeviceID(Context context) {
        String prefix = "863f" + "0000" + "1009" + "1009" + "00000000";
        String mac = getWiredMacAddress(context);
        String result = prefix + mac;
        result = result.toLowerCase();
        return result;
    }
    public static String getDangBeiDeviceID(Context context) {
        // getMacAddress keeps the colons, so these four IDs end in a 17-character colon-separated
        // MAC, giving 41 characters, or only the prefix when no MAC is found.
        String prefix = "863f" + "0000" + "1025" + "1025" + "00000000";
        String mac = getMacAddress(context);
        String result = prefix + mac;
        result = result.toLowerCase();
        return result;
    }
    public static String getShafaGJDeviceID(Context context) {
        String prefix = "863f" + "0000" + "1026" + "1026" + "00000000";
        String mac = getMacAddress(context);
        String result = prefix + mac;
        result = result.toLowerCase();
        return result;
    }
    public static String getQiPoDeviceID(Context context) {
        String prefix = "863f" + "0000" + "1027" + "1027" + "00000000";
        String mac = getMacAddress(context);
        String result = prefix + mac;
        result = result.toLowerCase();
        return result;
    }
    public static String getJimiDeviceID(Context context) {
        String prefix = "863f" + "0000" + "1029" + "1029" + "00000000";
        String mac = getMacAddress(context);
        String result = prefix + mac;
        result = result.toLowerCase();
        return result;
    }

    private static String getWlan0MacAddress() {
        String mac;
        String ret = "";
        // This default is returned when no wlan0 interface exists or the interface list cannot be
        // read.
        mac = "02:00:00:00:00:00";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] buf = intf.getHardwareAddress();
                if (buf == null) {
                    // A wlan0 interface without a hardware address yields "" rather than the
                    // default.
                    return ret;
                }
                StringBuilder tmp = new StringBuilder();
                for (byte b : buf) {
                    // %02X prints each byte as two unsigned uppercase hex digits, so {0x0A, -1}
                    // becomes "0A:FF:" before the trailing colon is removed.
                    tmp.append(String.format("%02X:", b));
                }
                if (tmp.length() > 0) {
                    tmp.deleteCharAt(tmp.length() - 1);
                }
                return tmp.toString();

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.i("DeviceConfig", "getMacFromHardware() return default");
        return mac;
    }

    public static String getUniqueID(Context context) {
        // android id
        String uuid = null;
            // The Android ID is turned into a name-based UUID from its UTF-8 bytes; one specific
            // ID value is skipped, and the stored UUID is used when no UUID results.
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(id)) {
                if ("9774d56d682e549c".equals(id)) {
                } else {
                    try {
                        uuid = UUID.nameUUIDFromBytes(id.getBytes("utf8")).toString();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (TextUtils.isEmpty(uuid)) {
                uuid = DeviceInfoStore.getUuid(context);
            }
        if (TextUtils.isEmpty(uuid)) {
            uuid = DeviceInfoStore.getUuid(context);
        }
        // Removing the dashes leaves 32 hex characters for a UUID produced from the Android ID.
        return uuid.replace("-", "");
    }
}
