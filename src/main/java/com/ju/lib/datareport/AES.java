package com.ju.lib.datareport;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a fixed key and IV, each given as 32 hex digits or as 16 characters.
 */
class AES {
    private final SecretKeySpec mKey;
    private final IvParameterSpec mIv;

    AES(String key, String iv) {
        mKey = new SecretKeySpec(bytes(key), "AES");
        mIv = new IvParameterSpec(bytes(iv));
    }

    private static byte[] bytes(String value) {
        if (value.length() == 32 && value.matches("[0-9a-fA-F]+")) {
            byte[] out = new byte[16];
            for (int i = 0; i < 16; i++) {
                out[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
            }
            return out;
        }
        return value.getBytes(StandardCharsets.UTF_8);
    }

    byte[] encrypt(byte[] plain) {
        return run(Cipher.ENCRYPT_MODE, plain);
    }

    byte[] decrypt(byte[] encrypted) {
        return run(Cipher.DECRYPT_MODE, encrypted);
    }

    private byte[] run(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, mKey, mIv);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
