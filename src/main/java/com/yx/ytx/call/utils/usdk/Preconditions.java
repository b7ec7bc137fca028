/*
 * Throws an IllegalArgumentException carrying the given message; it never returns normally.
 */
package com.yx.ytx.call.utils.usdk;

public class Preconditions {
	public static void throwIllegalArgument(String msg) {
		throw new IllegalArgumentException(msg);
	}
}
