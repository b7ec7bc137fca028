/*
 * MD5 of raw bytes as lower-case hex, computed through the shared digest helper.
 */
package com.yx.ytx.call.utils;

public class Md5Utils {

	public static String md5Hex(byte[] data) {
		return CryptoUtils.digestHex("MD5", data);
	}
}
