/*
 * Bitmap helpers: save a bitmap to a JPEG file, load one from a drawable resource, or encode one
 * to PNG bytes.
 */
package com.yx.ytx.call.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片保存与读取
 */
public class ImageSaver {

	public static boolean saveBitmap(File file, Bitmap bitmap) {
		// Null inputs and any I/O failure give false instead of an exception.
		if (file == null || bitmap == null) {
			return false;
		}
		try {
			File dir = file.getParentFile();
			// Missing parent folders are created first, or opening the stream would fail.
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream out = new FileOutputStream(file);
			try {
				return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			return false;
		}
	}

	public static Bitmap loadBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public static byte[] toBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
