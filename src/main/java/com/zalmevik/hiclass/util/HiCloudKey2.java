/*
 * Checks signed server replies and holds the RSA keys for it. getPublicKey builds the public key
 * once from the embedded Base64 string and caches it in publicKey. Each verify method finds the
 * signature field with a regex, removes it and hashes the rest with MD5. The RSA variants decrypt
 * the signature with the public key and compare getString text of both digests, while
 * verifySignatureAppSecret compares Base64 of MD5 over the stripped JSON plus Const.APPSECRET. A
 * pass returns the stripped or edited text, a failure signErrorJson or signErrorXml.
 */
package com.zalmevik.hiclass.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.json.JSONException;

public class HiCloudKey2 {
    /**
     * Base64 text decoded by getPublic; changing it changes which signatures verify.
     */
    private static final String publicKeyString = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAK26F0+yIWMxpW4WW7vsrwLl8kp8isCarBGv54xOK468ZD6FbOMZAOSj8JBr0IpUzv5w+hURR6W4oINsI4o5CEMCAwEAAQ==";
    private static final String privateKeyString = "";

    /**
     * Returned in place of the reply whenever a JSON check fails or throws, so callers get an
     * error result code rather than the unverified body.
     */
    public static final String signErrorJson = "{\"resultcode\": 1,\"response\": {\"errorCode\": 900001,\"errorDesc\": \"signatureError\"}}";
    /**
     * XML counterpart, returned by verifySignature(String, PublicKey) on any failure.
     */
    public static final String signErrorXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><response><resultCode>1</resultCode><errorCode>900001</errorCode><errorDesc>signatureError</errorDesc><error_code>900001</error_code><error_name>signatureError</error_name></response>";
    public static final String TAG = HiCloudKey2.class.getSimpleName();

    /**
     * The key replies are checked with. getPublicKey fills it from publicKeyString on first use;
     * a key set here before the first request is used instead.
     */
    public static PublicKey publicKey = null;
    /**
     * Filled lazily by getPrivateKey; if building fails it stays null and the next call tries
     * again.
     */
    private static PrivateKey privateKey = null;

    /**
     * 获取公钥
     */
    private static PublicKey getPublic() throws Exception {
        // The bytes must be an X.509 SubjectPublicKeyInfo encoding, which X509EncodedKeySpec
        // expects, and KeyFactory rebuilds the RSA key from them.
        byte[] publicBytes = Base64.decode(publicKeyString, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    /*
     * 获取私钥
     */
    private static PrivateKey getPrivate() throws Exception {
        // Same path as getPublic, but the bytes must be PKCS#8-encoded.
        byte[] priBytes = Base64.decode(privateKeyString, Base64.DEFAULT);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(priBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(keySpec);
    }

    public static PublicKey getPublicKey() {
        // The outer check skips locking once the key exists; the inner one keeps two threads that
        // both saw null from building it twice. If getPublic throws, null is returned and a later
        // call retries.
        if (null == publicKey) {
            synchronized (HiCloudKey2.class) {
                if (null == publicKey) {
                    try {
                        publicKey = getPublic();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return publicKey;
    }

    public static PrivateKey getPrivateKey() {
        // Same double-checked lazy build as getPublicKey, with the same retry after failure.
        if (null == privateKey) {
            synchronized (HiCloudKey2.class) {
                if (null == privateKey) {
                    try {
                        privateKey = getPrivate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return privateKey;
    }

    /**
     * Decrypts one Base64 RSA block and returns its bytes as getString's decimal text rather than
     * characters, so it can be compared with getString of an MD5 digest.
     */
    public static String decypt(String src, Key key) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] result = cipher.doFinal(Base64.decode(src, Base64.DEFAULT));
        return getString(result);
    }

    /**
     * Counterpart of decypt: hashes src with MD5, RSA-encrypts the 16-byte digest and returns
     * Base64; exceptions are printed and rethrown.
     */
    public static String encypt(String src, Key key) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.reset();
            byte[] result = cipher.doFinal(m.digest(src.getBytes()));
            return Base64.encodeToString(result, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Each byte is appended as its signed decimal value with no separator, so {12, -3} gives
     * "12-3"; both sides of every RSA comparison use this form.
     */
    public static String getString(byte[] b) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            sb.append(b[i]);
        }
        return sb.toString();
    }

    //去掉签名内容后计算MD5，与公钥解密出的签名比较
    public static boolean verifySignature(PublicKey publicKey, String strXML, String contentName, String strSignature) throws Exception {
        // A null key gives false without hashing.
        if (publicKey != null) {
            // Removes every occurrence of the whole signatureServer element, so the digest covers
            // only the rest of the document.
            String newXMLString = strXML.replace(contentName, "");

            MessageDigest m;
            m = MessageDigest.getInstance("MD5");

            m.reset();
            String strSign = getString(m.digest(newXMLString.getBytes()));
            // Throws if the signature is not valid Base64 or fails to decrypt under the key; the
            // caller turns that into the XML error.
            String strdecrypt = decypt(strSignature, publicKey);
            boolean bVerifySignature = strdecrypt.equals(strSign);
            if (bVerifySignature == true) {
                return true;
            }
        }
        return false;
    }

    public static String verifySignature(String strXML, PublicKey publicKey) {
        //解密过之后再进行验证。
        String contentName = null;
        String strSignature = null;
        Pattern pt = Pattern.compile("<signatureServer>(.*?)</signatureServer>");
        Matcher m = pt.matcher(strXML);
        // Loops over every match, so with several signatureServer elements the last one is used;
        // without DOTALL a value spanning lines is not matched.
        while (m.find()) {
            contentName = m.group();
            strSignature = m.group(1);
        }

        // Stays the XML error unless a signature verifies, so no match, a mismatch or an exception
        // all return signErrorXml.
        String retContent = signErrorXml;
        if (strSignature != null) {
            try {
                boolean bVerifySignature = verifySignature(publicKey, strXML, contentName, strSignature);
                if (bVerifySignature) {
                    // On success the signature text is replaced by "0" wherever it occurs, leaving
                    // the element tags in place.
                    retContent = strXML.replace(strSignature, "0");

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return retContent;
    }

    public static String verifySignatureJson(String strJson, PublicKey publicKey) {
        //解密过之后再进行验证。
        String strSignature = "";
        String contentName = null;
        //添加try catch异常捕获
        try {
            Log.d("check-time", "verifySignature start");
            if (!TextUtils.isEmpty(strJson)) {
                // The match includes the comma before "signatureServer", so the field cannot be
                // the first member; the value ends at the next quote.
                Pattern pt = Pattern.compile(",(\\s*)\"signatureServer\":(\\s*)\".*?\"");
                Matcher m = pt.matcher(strJson);
                if (m.find()) {
                    contentName = m.group();
                    Log.d("check-time", "verifySignatureServer source: " + contentName);
                    // Drops the comma, keeps what follows the first colon, trims and strips the
                    // quotes: ', "signatureServer": "abc"' yields abc.
                    String temp = contentName.substring(1);
                    int index = temp.indexOf(":");
                    temp = temp.substring(index + 1);
                    temp = temp.trim();
                    temp = temp.substring(1, temp.length() - 1);
                    strSignature = temp;
                }

                // replaceAll resets the matcher and removes every match; with no match the whole
                // input is hashed and strSignature stays empty.
                String newJson = m.replaceAll("");

                if (publicKey != null) {
                    MessageDigest mag;
                    mag = MessageDigest.getInstance("MD5");

                    mag.reset();
                    String strSign = getString(mag.digest(newJson.getBytes()));
                    String str = decypt(strSignature, publicKey);
                    // On a match the JSON without the signature field is returned, not the
                    // original.
                    boolean bVerifySignature = str.equals(strSign);
                    if (bVerifySignature == true) {
                        Log.d("check-time", "verifySignatureServer MD5 compare over");
                        return newJson;
                    }
                }
            } else {
                Log.e("HiCloudKey", "signatureServer=null==>" + strJson);
            }
            // Reached for empty input, a null key or a mismatch.
            return signErrorJson;
        } catch (JSONException e) {
            e.printStackTrace();
            return signErrorJson;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return signErrorJson;
        } catch (Exception e) {
            e.printStackTrace();
            return signErrorJson;
        }
    }

    public static String verifySignatureJsonNew(String strJson, PublicKey publicKey) {
        //解密过之后再进行验证。
        String strSignature = "";
        String contentName = null;
        //添加try catch异常捕获
        try {
            Log.d("check-time", "verifySignature start");
            if (!TextUtils.isEmpty(strJson)) {
                // Unlike verifySignatureJson, this takes the field named "signature" with the
                // comma after it, so it cannot be the last member; leading whitespace is part of
                // the match.
                Pattern pt = Pattern.compile("(\\s*)\"signature\":(\\s*)\".*?\",");
                Matcher m = pt.matcher(strJson);
                if (m.find()) {
                    contentName = m.group();
                    Log.d("check-time", "verifySignature source: " + contentName);
                    // Drops the trailing comma before the same colon-and-quotes extraction: '
                    // "signature": "abc",' yields abc.
                    String temp = contentName.substring(0, contentName.length() - 1);
                    int index = temp.indexOf(":");
                    temp = temp.substring(index + 1);
                    temp = temp.trim();
                    temp = temp.substring(1, temp.length() - 1);
                    strSignature = temp;
                }

                // With its comma gone, {"a":1,"signature":"x","b":2} becomes {"a":1,"b":2}, which
                // is both hashed and returned.
                String newJson = m.replaceAll("");

                if (publicKey != null) {
                    MessageDigest mag;
                    mag = MessageDigest.getInstance("MD5");

                    mag.reset();
                    String strSign = getString(mag.digest(newJson.getBytes()));
                    String str = decypt(strSignature, publicKey);
                    boolean bVerifySignature = str.equals(strSign);
                    if (bVerifySignature == true) {
                        Log.d("check-time", "verifySignature MD5 compare over");
                        return newJson;
                    }
                }
            } else {
                Log.e("HiCloudKey", "signature=null==>" + strJson);
            }
            return signErrorJson;
        } catch (Exception e) {
            e.printStackTrace();
            return signErrorJson;
        }
    }


    public static String verifySignatureAppSecret(String strJson) {
        //拼接AppSecret后计算MD5，与服务端签名比较
        String contentName = null;
        String strSignature = "";
        //添加try catch异常捕获
        try {
            Log.d("check-time", "verifySignature start");
            if (!TextUtils.isEmpty(strJson)) {
                Pattern pt = Pattern.compile(",(\\s*)\"signatureServer\":(\\s*)\".*?\"");
                Matcher m = pt.matcher(strJson);
                if (m.find()) {
                    contentName = m.group();
                    Log.d("check-time", "verifySignatureServer source: " + contentName);
                    String temp = contentName.substring(1);
                    int index = temp.indexOf(":");
                    temp = temp.substring(index + 1);
                    temp = temp.trim();
                    temp = temp.substring(1, temp.length() - 1);
                    strSignature = temp;
                }

                String newJson = m.replaceAll("");

                // The digest covers the stripped JSON followed by Const.APPSECRET, so both must
                // match what produced the signature.
                String newString = newJson + Const.APPSECRET;
                MessageDigest mag;
                mag = MessageDigest.getInstance("MD5");
                mag.reset();
                // NO_WRAP leaves no line breaks, so the expected signature must be one line: 16
                // digest bytes give 24 Base64 characters.
                String strSign = Base64.encodeToString(mag.digest(newString.getBytes()), Base64.NO_WRAP);
                // A plain string comparison with no RSA step; an absent field leaves strSignature
                // empty, which never equals the 24-character digest.
                if (strSignature.equals(strSign)) {
                    Log.d("check-time", "verifySignatureServer MD5 compare over");
                    return newJson;
                } else {
                    Log.d("check-time", "verifySignatureServer MD5 compare no pass");
                }
            }
            // Reached for empty input or a mismatch.
            return signErrorJson;
        } catch (Exception e) {
            e.printStackTrace();
            return signErrorJson;
        }
    }
}
