/*
 * RSA helpers using PKCS#1 v1.5 padding that process data in blocks. Encryption uses a public key
 * embedded as base64 X.509 text, and decryption uses a private key held as base64 PKCS#8 text;
 * both keys are parsed on every call. encrypted cuts plaintext into 245-byte pieces and
 * decryptByRSA cuts ciphertext into 256-byte pieces, sizes that fit a 2048-bit modulus, since 245
 * is 256 minus the 11 bytes of padding overhead. The base64 wrappers convert to and from text and
 * catch every exception.
 */
package com.zalmevik.hiclass.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAUtil {
    public static final Charset CHARSET_UTF8 = StandardCharsets.UTF_8;
    /**
     * Base64 body of the public key, split by line breaks that getPublicKey removes before
     * decoding.
     */
    private static String PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAmlnc3aHFBI+Pg/pqCwpT\n" +
            "BltneOunP7i1BOh9ucLNroX0/BAadccnQaUjTGlhOkVw7NruBjkkXMIMtoT/cOf9\n" +
            "TvwAgRC3WdDNt8qsOQ1swG7isIeLn6WOFeCNx3NbaW6oS1YVWK5YG/bEbhrEyXig\n" +
            "3Q69QpQpl5F4FHL7bSKV8UtIOTL0m9OXrxdACRt6/FkwX6S+vpPiROMw2NOZfys4\n" +
            "c8QqaJtp2N8tYhgHDmPoqMMaFs9SB6x0a31q6r9mvawsjEGS3/WKfZKgSIwi2sdJ\n" +
            "YUmdjR+AS0bH+9/dGFdZaUAVoPXWuYDlvLhsa1nbvufHbST51dhFRD7rRjzw0ro4\n" +
            "4QIDAQAB";

    private static String privateKey = "YOUR_RSA_PRIVATE_KEY";

    /**
     * RSA 客户端私钥
     */
    private static PrivateKey getPrivateKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        // CRLF, CR and LF breaks are all removed, so the key text decodes the same however it was
        // wrapped.
        String privateKeyContent = privateKey.replaceAll("\r\n", "").replaceAll("\r", "").replaceAll("\n", "");

        byte[] keyBytes = Base64.decode(privateKeyContent.getBytes(), Base64.DEFAULT);
        // The decoded bytes must be PKCS#8 DER; any other form makes generatePrivate throw
        // InvalidKeySpecException.
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(keySpec);
    }

    /**
     * RSA 客户端公钥加密
     */
    private static PublicKey getPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        String publicKeyContent = PublicKey.replaceAll("\r\n", "").replaceAll("\r", "").replaceAll("\n", "");

        byte[] keyBytes = android.util.Base64.decode(publicKeyContent.getBytes(), Base64.DEFAULT);
        // The decoded bytes must be an X.509 SubjectPublicKeyInfo structure.
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * The input must consist of whole 256-byte ciphertext blocks. Each block gets its own doFinal
     * and the plaintexts are concatenated, e.g. 512 bytes gives two calls.
     */
    public static byte[] decryptByRSA(byte[] data) throws NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException, IOException {
        // 解密由base64编码的私钥
        PrivateKey priKey = getPrivateKey();
        // 对数据解密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, priKey);
        // 分段解密
        int inputLen = data.length;
        int offSet = 0;
        byte[] cache;

        int i = 0;
        // outLen only sets the buffer's starting capacity: 512 input bytes give 2 blocks and a
        // capacity of 512, and the real output is shorter because padding is removed.
        int outLen = (inputLen / MAX_DECRYPT_BLOCK);
        if ((inputLen % MAX_DECRYPT_BLOCK) != 0) {
            outLen++;
        }
        ByteArrayOutputStream bops = new ByteArrayOutputStream(MAX_DECRYPT_BLOCK * outLen);
        while (inputLen - offSet > 0) {
            // Full blocks use MAX_DECRYPT_BLOCK bytes, and the last call takes whatever remains.
            if (inputLen - offSet > MAX_DECRYPT_BLOCK) {
                cache = cipher.doFinal(data, offSet, MAX_DECRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            bops.write(cache);
            i++;
            // The offset is recomputed from the block index rather than added to.
            offSet = i * MAX_DECRYPT_BLOCK;
        }
        bops.close();


        return bops.toByteArray();
    }

    /**
     * RSA 最大解密块长度
     */
    private static final int MAX_DECRYPT_BLOCK = 256;

    /**
     * RSA 最大加密块长度
     */
    private static final int MAX_ENCRYPT_BLOCK = 245;

    /**
     * base64解码 rsa解密
     */
    public static byte[] base64Decrypt(String data) {
        // On any failure, including bad base64, null is returned so it is not mistaken for empty plaintext.
        byte[] deBytes = new byte[0];
        try {
            byte[] decodeBaseStr = Base64.decode(data, Base64.DEFAULT);

            deBytes = decryptByRSA(decodeBaseStr);

        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
        return deBytes;
    }

    /**
     * rsa加密 base64编码
     */
    public static String base64Encrypted(byte[] data) {
        // If encryption throws, the stack trace is printed and enByte stays empty, so the method
        // returns an empty string rather than null.
        byte[] enByte = new byte[0];
        try {
            enByte = encrypted(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the base64 output on one line, without line breaks.
        return Base64.encodeToString(enByte, Base64.NO_WRAP);
    }

    public static byte[] encrypted(byte[] data) throws Exception {
        PublicKey publicKey = getPublicKey();
        // 对数据加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // 分段加密
        int inputLen = data.length;
        int offSet = 0;
        byte[] cache;

        int i = 0;
        // For example, 300 plaintext bytes make two blocks of 245 and 55, each encrypted into one
        // key-sized block, which decryptByRSA splits apart again in 256-byte steps.
        int outLen = (inputLen / MAX_ENCRYPT_BLOCK);
        if ((inputLen % MAX_ENCRYPT_BLOCK) != 0) {
            outLen++;
        }
        ByteArrayOutputStream bops = new ByteArrayOutputStream(MAX_ENCRYPT_BLOCK * outLen);
        while (inputLen - offSet > 0) {
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
                cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
            } else {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            bops.write(cache);
            i++;
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        bops.close();
        return bops.toByteArray();
    }
}
