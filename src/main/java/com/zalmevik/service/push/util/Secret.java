/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using the key given to
 * the constructor and a fixed IV. encrypt turns UTF-8 text into ciphertext and then into lowercase
 * hex. decrypt parses the hex back to bytes, decrypts them and reads the result as UTF-8.
 * getCipher builds a new Cipher on each call, so calls share only the key array.
 */
package com.zalmevik.service.push.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Secret (内部使用)
 *
 *
 */
class Secret {
    /**
     * Stored as given without copying, so later changes to the caller's array change the key. AES
     * needs 16, 24 or 32 bytes, or cipher init throws InvalidKeyException.
     */
    private final byte[] mKey;

    private static final char[] HEX = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    public Secret(byte[] key) {
        this.mKey = key;
    }

    /**
     * 加密
     * @param message 待加密字符串
     * @return 加密后字符串
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     */
    public String encrypt(String message)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException {
        Cipher cipher = getCipher(Cipher.ENCRYPT_MODE);
        // If UTF-8 were unsupported, data would stay empty and the result would be an empty
        // string.
        byte[] data = new byte[0];
        try {
            data = cipher.doFinal(message.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Padding rounds the ciphertext up to whole 16-byte blocks, so a 5-byte message gives 16
        // bytes and 32 hex characters, and a 16-byte message gives 32 bytes.
        return byteArrayToHexString(data);
    }

    /**
     * 解密
     * @param encrypted 待解密字符串
     * @return 解密后字符串
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     */
    public String decrypt(String encrypted)
            throws NoSuchAlgorithmException, NoSuchPaddingException,
            IllegalBlockSizeException, BadPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException {
        Cipher cipher = getCipher(Cipher.DECRYPT_MODE);
        byte[] encryptedBytes = hexStringToByteArray(encrypted);
        // Input that is not a whole number of blocks, or whose padding fails to check, throws
        // IllegalBlockSizeException or BadPaddingException to the caller.
        byte[] data = cipher.doFinal(encryptedBytes);
        String result = null;
        try {
            result = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 生成加解密密码
     * @param mode 1:加密 2:解密
     * @return 密码
     * @throws NoSuchAlgorithmException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws InvalidAlgorithmParameterException
     */
    private Cipher getCipher(int mode)
            throws NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidKeyException,
            InvalidAlgorithmParameterException {

        SecretKeySpec skeySpec = new SecretKeySpec(mKey, "AES");
        IvParameterSpec ivSpec = null;
        try {
            // The IV is the UTF-8 bytes of a fixed string, the same on every call; CBC needs
            // exactly 16 bytes, the AES block size.
            ivSpec = new IvParameterSpec("eefd3f6980a10330".getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        //Cipher.getInstance返回加密类型
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        //初始化加密模式
        cipher.init(mode, skeySpec, ivSpec);
        return cipher;
    }

    /**
     * string 转换为 byte[]
     * @param s 字符串
     * @return byte[]
     */
    private static byte[] hexStringToByteArray(String s) {
        // Reads two hex digits per byte, the high one first: "0aff" gives 0x0a and 0xff. An odd
        // length ignores the last character.
        int len = s.length();
        byte[] data = new byte[len / 2];
        char[] cArray = s.toCharArray();
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) ((Character.digit(cArray[2 * i], 16) << 4) | Character
                    .digit(cArray[2 * i + 1], 16));
        }
        return data;
    }

    /**
     *  byte[] 转换为string
     * @param buf byte数组
     * @return string
     */
    private static String byteArrayToHexString(byte[] buf) {
        char[] chars = new char[2 * buf.length];
        for (int i = 0; i < buf.length; ++i) {
            // Shifting a negative byte keeps its sign bits, which the 0x0F mask removes: 0xff (-1)
            // shifts to -1, masks to 15 and prints 'f'.
            chars[2 * i] = HEX[(buf[i] >> 4) & 0x0F];
            chars[2 * i + 1] = HEX[buf[i] & 0x0F];
        }
        return new String(chars);
    }


}
