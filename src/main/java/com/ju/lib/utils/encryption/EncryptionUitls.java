/*
 * Hashes text with a named MessageDigest algorithm and returns the digest as lowercase hex; the
 * MD5 and SHA-256 methods only fix the algorithm name.
 */
package com.ju.lib.utils.encryption;

import com.ju.lib.utils.log.LogUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncryptionUitls {

   /**
    * 签名
    * @param str
    *           需要签名的文本
    * @return 签名后的文本，出错返回空字符串
    */
   public static String MD5Encrypt(String str) {
	   return encrypt(str, "MD5");
   }
   
   public static String SHA256Encrypt(String str) {
	   return encrypt(str, "SHA-256");
   }
   
   public static String encrypt(String strSrc, String encName) {
		if (strSrc == null) {
			LogUtil.w("EncryptionUitls", "Encrypt() strSrc is null");
			return "";
		}
		
		// Bytes come from the platform default charset.
		byte[] bt = strSrc.getBytes();
		try {
			// A null or empty algorithm name falls back to SHA-256; an unknown name yields an
			// empty string.
			if (encName == null || encName.equals("")) {
				encName = "SHA-256";
			}
			MessageDigest md = MessageDigest.getInstance(encName);
			md.update(bt);
			return bytes2Hex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
		
		
	}
   	
	private static String bytes2Hex(byte[] bts) {
		String des = "";
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			// Masking with 0xFF prints -1 as ff instead of a sign-extended value; single digits
			// get a leading zero.
			tmp = (Integer.toHexString(bts[i] & 0xFF));
			if (tmp.length() == 1) {
				des += "0";
			}
			des += tmp;
		}
		return des;
	}
}
