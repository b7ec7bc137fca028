package com.yx.common.codec;

/**
 * The code's string-hiding decoder. It decodes nothing here: the text is handed back as given.
 */
public class StringCipher {

	/**
	 * Returns s unchanged, null included, so callers get their literal text.
	 */
	public static String decrypt(String s) {
		return s;
	}
}
