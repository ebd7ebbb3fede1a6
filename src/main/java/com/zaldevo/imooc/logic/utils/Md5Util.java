/*
 * Returns the lowercase hexadecimal MD5 digest of a string, 32 characters long, or an empty string
 * if the MD5 algorithm cannot be obtained.
 */
package com.zaldevo.imooc.logic.utils;

import java.security.MessageDigest;

/**
 * MD5工具类
 */
public class Md5Util {
	public static String md5(String key) {
		MessageDigest digest;

		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		char[] charArray = key.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++) {
			// Each char is cut to its low 8 bits, so text outside Latin-1 hashes differently from
			// a UTF-8 encoding of the same text.
			byteArray[i] = (byte) charArray[i];
		}
		byte[] md5Bytes = digest.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking with 0xff maps a negative byte to 0–255. Values below 16 get a leading zero
			// so every byte yields two hex digits, e.g. 0x0a becomes "0a".
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16) {
				hexValue.append("0");
			}
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}
}
