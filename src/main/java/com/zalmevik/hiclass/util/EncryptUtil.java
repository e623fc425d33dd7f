package com.zalmevik.hiclass.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Password and app-secret signing. A sign is Base64 (no wrap) of MD5 over the content followed
 * by Const.APPSECRET, the same rule HiCloudKey2.verifySignatureAppSecret checks replies with.
 */
public class EncryptUtil {

    public static String base64MD5Encrypt(String text) {
        return Base64.encodeToString(md5(text == null ? "" : text), Base64.NO_WRAP);
    }

    /**
     * AES/CBC with AESUtil's IV; the key is the MD5 of the app secret (16 bytes), which both
     * sides hold.
     */
    public static String base64AESEncrypt(String text) {
        byte[] key = md5(Const.APPSECRET);
        byte[] bytes = AESUtil.encrypt(key, (text == null ? "" : text).getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /** Signs a JSON body. */
    public static String encyptMapMD5ByAppSecret(String content) {
        return base64MD5Encrypt((content == null ? "" : content) + Const.APPSECRET);
    }

    /**
     * Signs query parameters: key=value pairs (values URL-encoded, empty values left out) joined
     * with "&", in key order when sort is set.
     */
    public static String encyptMapMD5ByAppSecret(Map<String, String> params, boolean sort) {
        StringBuilder content = new StringBuilder();
        if (params != null) {
            List<String> keys = new ArrayList<>(params.keySet());
            if (sort) {
                Collections.sort(keys);
            }
            try {
                for (String key : keys) {
                    String value = params.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        if (content.length() > 0) {
                            content.append('&');
                        }
                        content.append(key).append('=').append(UrlEncoderUtils.excuteEncode(value, "UTF-8"));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return encyptMapMD5ByAppSecret(content.toString());
    }

    private static byte[] md5(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
