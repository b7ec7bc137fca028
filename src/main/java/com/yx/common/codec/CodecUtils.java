/*
 * Converts between strings and bytes, using the encrypted path when the mode is MODE_ENCRYPTED and
 * the platform default charset for any other mode. It also wraps string encryption, decryption and
 * Base64 decoding, with guards for empty or null input.
 */
package com.yx.common.codec;

import android.text.TextUtils;
import android.util.Base64;

public class CodecUtils {

	/**
	 * 使用CryptoUtils加密编码的模式
	 */
	public static final int MODE_ENCRYPTED = 1;
	
	public static byte[] encodeToBytes(int mode, String str) {
		byte[] bs = null;
		if (MODE_ENCRYPTED == mode) {
			bs = CryptoUtils.encryptString(str);
		} else {
			bs = str.getBytes();
		}
		return bs;
	}

	public static String decodeToString(int mode, byte[] bytes) {
		String str = "";
		if (MODE_ENCRYPTED == mode) {
			str = CryptoUtils.encryptToString(bytes);
		} else {
			str = new String(bytes);
		}
		return str;
	}
	
	public static String encrypt(String srcStr){
		// Null or empty input returns null without calling the cipher.
		if(TextUtils.isEmpty(srcStr)){
			return null;
		}
		return com.gl.softphone.a.a().a(srcStr); 
	}
	
	public static String decrypt(String descStr){
		if(TextUtils.isEmpty(descStr)){
			return null;
		}
		return StringCipher.decrypt(descStr);
	}
	/**
	 * Base64解码字符串
	 */
	public static String decodeBase64(final String str) {
		if (str == null) {
			return null;
		}

		return new String(Base64.decode(str, Base64.DEFAULT));
	}
}
