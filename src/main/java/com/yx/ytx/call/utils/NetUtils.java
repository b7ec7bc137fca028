package com.yx.ytx.call.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * URL与下载工具类
 */
public class NetUtils {

	/**
	 * "k1=v1&k2=v2" with the values as given (callers encode the ones that need it); null values
	 * are left out.
	 */
	public static String buildQuery(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		// A null map gives "", the same as an empty one.
		if (params == null) {
			return "";
		}
		// Pairs come out in the map's iteration order.
		for (Map.Entry<String, Object> e : params.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	/**
	 * The path and query of url, without its scheme and host.
	 */
	public static String getUrlFile(String url) {
		try {
			return new URL(url).getFile();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns null on a non-200 answer, a connection error or undecodable data. Connecting and
	 * reading each wait at most 5 s.
	 */
	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
