/*
 * Checks text as a dotted IPv4 address or as a port; both checks rest on a digits-only range test.
 */
package com.yx.ytx.call.utils;

public class IpValidator {

	/**
	 * Dotted IPv4: four numbers of 0-255.
	 */
	public static boolean isValidIp(String ip) {
		if (ip == null) {
			return false;
		}
		// The -1 limit keeps empty trailing parts, so "1.2.3." splits into four parts and then
		// fails on the empty one.
		String[] parts = ip.trim().split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			if (!isNumberInRange(part, 0, 255)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isValidPort(String port) {
		return port != null && isNumberInRange(port.trim(), 1, 65535);
	}

	private static boolean isNumberInRange(String s, int min, int max) {
		// The length cap prevents parseInt overflow; "+1" and "-1" fail the digit match.
		if (s.isEmpty() || s.length() > 5 || !s.matches("\\d+")) {
			return false;
		}
		int n = Integer.parseInt(s);
		return n >= min && n <= max;
	}
}
