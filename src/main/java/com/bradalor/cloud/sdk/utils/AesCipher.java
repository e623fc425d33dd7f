/*
 * Decrypts byte arrays with AES in CBC mode with PKCS5 padding, using a key and IV stored by
 * setKeyAndIv. The Cipher is created and initialised on the first decrypt and then reused; setting
 * a new key and IV discards it, so the next decrypt initialises a fresh one.
 */
package com.bradalor.cloud.sdk.utils;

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
  private Cipher cipher;

  private SecretKeySpec key;

  private IvParameterSpec iv;

  public void setKeyAndIv(final byte[] keyBytes, final byte[] ivBytes) {
    key = new SecretKeySpec(keyBytes, "AES");
    iv = new IvParameterSpec(ivBytes);
    cipher = null;
  }

  /**
   * Needs setKeyAndIv to have been called first, because initCipher passes the stored key and IV
   * to Cipher.init.
   */
  protected byte[] decrypt(final byte[] value) throws NoSuchAlgorithmException,
    NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
    IllegalBlockSizeException, BadPaddingException {
    initCipher();
    return cipher.doFinal(value);
  }

  private void initCipher() throws NoSuchAlgorithmException, NoSuchPaddingException,
    InvalidKeyException, InvalidAlgorithmParameterException {
    if (cipher == null) {
      cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, key, iv);
    }
  }
}
