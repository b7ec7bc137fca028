/*
 * Static helpers for UTF-8 Base64 encoding and decoding and for MD5 or SHA-1 hex digests; both
 * digests share digestHex.
 */
package com.yx.ytx.call.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Base64与摘要工具类
 */
public class CryptoUtils {

	public static String base64Encode(String s) {
		// NO_WRAP keeps the output on one line; a null input maps to null.
		return s == null ? null : Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String base64Decode(String s) {
		return s == null ? null : new String(Base64.decode(s, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	public static String md5(String s) {
		// Unlike the Base64 helpers, this throws on a null input.
		return digestHex("MD5", s.getBytes(StandardCharsets.UTF_8));
	}

	public static String sha1(String s) {
		return digestHex("SHA-1", s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Lower-case hex of the digest of data.
	 */
	static String digestHex(String algorithm, byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
				// Masking keeps negative bytes positive so that each prints as two digits; for
				// example, -1 becomes ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
