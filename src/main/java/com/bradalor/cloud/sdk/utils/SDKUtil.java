/*
 * Static helpers with no shared state: debug logging gated by the log level, a check that a code
 * is plain alphanumeric, a mapping from the default locale to a language number, hex formatting,
 * MD5 digests and an RC4 transform. rc4_crypt calls rc4_init to build the permutation table and
 * then XORs the content with the keystream.
 */
package com.bradalor.cloud.sdk.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class SDKUtil {
    /**
     * Messages are dropped unless DEBUG is loggable for the tag, and the empty-string prefix turns
     * a null message into "null".
     */
    public static void LogD(String TAG, String logString) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "" + logString);
        }
    }

    public static String toUTF_8(String src) {
        String result = "";
        if (TextUtils.isEmpty(src)) {
            return result;
        }
        try {
            // Encodes with the platform default charset and decodes as UTF-8, so the text is
            // unchanged only when that default is UTF-8.
            byte[] temp = src.getBytes();
            result = new String(temp, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 规范的子设备Code，不包含特殊字符
    public static boolean isRegularBcode(String bcode) {
        if (TextUtils.isEmpty(bcode)) {
            // not null
            return false;
        }
        try {
            // only digit或letter
            String finalBcode = URLEncoder.encode(bcode, "UTF-8");
            // Both tests must pass: "A1b2" encodes to the same four characters and matches the
            // pattern, while "a b" becomes "a+b" and fails.
            if (finalBcode.length() == bcode.length() && bcode.matches("[A-Za-z0-9]+")) {
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取运行设备的语言和国家，返回对应的语言编号
     */
    public static String getLocaleLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();

        String LocaleLanguageAndCountry = language + "_" + country;
        String languageSuffix = "0";
        // The Chinese locales compare language plus country (zh_CN gives 0, zh_TW gives 8), and
        // the others compare only the language: en_GB gives 1 and es_MX gives 6. Anything
        // unmatched, such as de_DE, gives 0.
        if (LocaleLanguageAndCountry.equals(Locale.SIMPLIFIED_CHINESE.toString())) {
            languageSuffix = "0";
        } else if (LocaleLanguageAndCountry.equals(Locale.TRADITIONAL_CHINESE.toString())) {
            languageSuffix = "8";
        } else if (language.equalsIgnoreCase(Locale.ENGLISH.toString())) {
            languageSuffix = "1";
        } else if (language.equalsIgnoreCase(Locale.FRENCH.toString())) {
            languageSuffix = "2";
        } else if (language.equalsIgnoreCase("es")) {
            languageSuffix = "6";
        }

        return languageSuffix;
    }

    /**
     * 将指定byte转换为两位16进制字符串
     */
    public static String byte2HEX(byte b) {
        char[] Digit = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
                'C', 'D', 'E', 'F'};
        char[] ob = new char[2];
        // The int promotion sign-extends negative bytes, and the mask keeps only the high nibble,
        // so (byte)0xA5 gives "A5".
        ob[0] = Digit[(b >>> 4) & 0X0F];
        ob[1] = Digit[b & 0X0F];
        return new String(ob);
    }

    public static String byte2string(byte[] buffer) {
        int i;
        String out = "";
        for (i = 0; i < buffer.length; i++) {
            out = out + byte2HEX(buffer[i]);
        }
        return out;
    }

    /**
     * MD5摘要算法
     */
    public static byte[] md5Encode(String bytesToDecrypt) {
        if (TextUtils.isEmpty(bytesToDecrypt)) {
            return null;
        }
        // Returns null for null or empty input, and also when MD5 is unavailable.
        byte[] bytes = bytesToDecrypt.getBytes();

        byte[] resultBytes = null;
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            resultBytes = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return resultBytes;
    }

    public static byte[] rc4_crypt(byte[] rc4_key, byte[] content) {
        char[] sbox = new char[256];

        // The key must be non-empty because rc4_init indexes it modulo its length. The content is
        // changed in place and returned, and running it again with the same key restores the
        // input.
        rc4_init(sbox, rc4_key, rc4_key.length);
        int x = 0;
        int y = 0;
        for (int i = 0; i < content.length; i++) {
            x = (x + 1) % 256;
            y = (y + sbox[x]) % 256;
            int t = (sbox[x] + sbox[y]) % 256;

            byte temp1 = content[i];
            byte temp2 = (byte) sbox[t];
            content[i] = (byte) (temp1 ^ temp2);
        }
        return content;
    }

    public static void rc4_init(char[] sbox, byte[] key, int keyLen) {
        char[] tempKey = new char[256];
        for (int i = 0; i < 256; i++) {
            sbox[i] = (char) i;
            // Key bytes are sign-extended, so 0x80 becomes char 0xFF80, but the modulo 256 below
            // reduces it to 0x80.
            tempKey[i] = (char) key[i % keyLen];
        }
        int i, j = 0;
        for (i = 0; i < 256; i++) {
            j = (j + sbox[i] + tempKey[i]) % 256;
            char temp = sbox[i];
            sbox[i] = sbox[j];
            sbox[j] = temp;
        }
    }
}
