/*
 * AES helpers in CBC mode with PKCS5 padding, all using one fixed IV string held in the class.
 * encrypt turns key and plaintext bytes into ciphertext, and encryptBase64 wraps that as Base64
 * text. decrypt takes a key string and hex ciphertext, which fromHexString turns into bytes, and
 * returns UTF-8 text. Failures are printed and come back as null, an empty array or an empty
 * string rather than being thrown.
 */
package com.zalmevik.hiclass.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String AES = "AES";
    /**
     * The IV bytes are this string's characters, so its 16 characters supply the 16-byte block CBC
     * needs; encrypt and decrypt must share it for a round trip.
     */
    private static final String IV = "300D32B59CD9F3C9";

    public static byte[] getRawKey(String seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance(AES);
        SecureRandom random = new SecureRandom();
        random.setSeed(System.currentTimeMillis());
        // A 128-bit key, so the encoded key returned is 16 bytes.
        kgen.init(128, random);
        SecretKey secretKey = kgen.generateKey();
        return secretKey.getEncoded();
    }

    public static String encryptBase64(byte[] rawKey, byte[] cleartext) {
        String encrypted = null;
        try {
            byte[] bytes = encrypt(rawKey, cleartext);
            // encrypt reports failure with an empty array, so only a non-empty result is encoded
            // and a failure leaves null.
            if (bytes.length > 0) {
                encrypted = Base64.encodeToString(bytes, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encrypted;
    }

    public static byte[] encrypt(byte[] key, byte[] cleartext) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, AES);
            IvParameterSpec iv = new IvParameterSpec(IV.getBytes(Charset.defaultCharset()));
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
            return cipher.doFinal(cleartext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    public static String decrypt(String keyStr, String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key is keyStr's bytes in the default charset, so it must come to 16, 24 or 32
            // bytes, or init throws and an empty string is returned.
            SecretKeySpec key = new SecretKeySpec(keyStr.getBytes(Charset.defaultCharset()), AES);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(IV.getBytes()));
            // The ciphertext arrives as hex text, two digits per byte.
            byte[] decrypted =
                    cipher.doFinal(fromHexString(encrypted));
            return new String(decrypted, "utf-8");
        }catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, including bad padding from a wrong key, ends with an empty string.
        return "";
    }

    //将十六进制字符串转换为字节数组
    public static byte[] fromHexString(String hex) {
        int len = hex.length();
        byte[] buf = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            // Each digit pair makes one byte, high digit shifted four bits plus low digit: "3f"
            // gives 3<<4 + 15 = 63. An odd length throws at charAt(i + 1), and a non-hex character
            // adds Character.digit's -1 as is.
            buf[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }
        return buf;
    }
}
