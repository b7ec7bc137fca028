package com.yx.ytx.call.utils;

import com.yx.common.codec.CryptoUtils;

public class Rc4Utils {

	/**
	 * RC4 (CryptoUtils.rc4Transform) of text, each output character as two hex digits.
	 */
	public static String rc4EncryptStringToHex(String text, String key) {
		StringBuilder sb = new StringBuilder();
		for (char c : CryptoUtils.rc4Transform(text, key).toCharArray()) {
			// Only each character's low byte is kept, so 3 characters give 6 hex digits.
			sb.append(String.format("%02x", c & 0xff));
		}
		return sb.toString();
	}
}
