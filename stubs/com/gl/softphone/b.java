/*
 * Stand-in for the engine's data cipher (com.gl.softphone.b). The SDK uses the same call to encrypt
 * and to decrypt, so the cipher is self-inverse: here, as in the stand-in codec, it hands the bytes on
 * unchanged.
 */
package com.gl.softphone;

public class b {
	private static final b INSTANCE = new b();

	public static b a() {
		return INSTANCE;
	}

	public byte[] a(byte[] in) {
		return in == null ? null : in.clone();
	}
}
