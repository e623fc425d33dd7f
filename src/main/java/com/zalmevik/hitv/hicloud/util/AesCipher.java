/*
 * Wraps AES in CBC mode with PKCS5 padding around one key and IV, building an encrypting and a
 * decrypting Cipher lazily on first use and reusing them afterwards. setKeyAndIv must run before
 * the first encrypt or decrypt, because each cipher is initialized from the fields at that moment
 * and is not rebuilt if they change later.
 */
package com.zalmevik.hitv.hicloud.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    private Cipher encryptCipher;
    private Cipher decryptCipher;
    private SecretKeySpec secretKey;
    private IvParameterSpec iv;

    public AesCipher()
    {
    }

    /**
     * SecretKeySpec and IvParameterSpec do not check sizes here; a key that is not 16, 24 or 32
     * bytes, or an IV that is not 16 bytes, fails later at the first encrypt or decrypt.
     */
    public void setKeyAndIv(byte[] keySreing, byte[] ivString)
    {
        this.secretKey = new SecretKeySpec(keySreing, "AES");
        this.iv = new IvParameterSpec(ivString);
    }

    protected byte[] encrypt(byte[] str) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
    {
        ensureEncryptCipher();
        // doFinal returns the cipher to its initialized state, so one instance serves repeated
        // calls; output is padded up to whole 16-byte blocks, e.g. 20 bytes in gives 32 out.
        return encryptCipher.doFinal(str);
    }

    protected byte[] decrypt(byte[] str) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException
    {
        ensureDecryptCipher();
        return decryptCipher.doFinal(str);
    }

    private void ensureEncryptCipher() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException
    {
        if (encryptCipher == null)
        {
            encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
        }
    }

    private void ensureDecryptCipher() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException
    {
        if (decryptCipher == null)
        {
            decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
        }
    }
}
