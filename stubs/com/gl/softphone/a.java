/*
 * Stand-in for the engine's signing cipher (com.gl.softphone.a). The real one is native; this one
 * gives a deterministic digest (MD5 hex) of its input, which is all the SDK's request signature needs.
 */
package com.gl.softphone;

import java.security.MessageDigest;

public class a {
	private static final a INSTANCE = new a();

	public static a a() {
		return INSTANCE;
	}

	public String a(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return s;
		}
	}
}
