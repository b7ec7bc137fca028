/*
 * Holds recently used bitmaps in memory keyed by url, evicting the least recently used ones once
 * their summed pixel bytes would pass 4 MB.
 */
package com.yx.common.imageloader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class USDKBitmapLoaderMemoryCache {
	private LruCache<String, Bitmap> mCache;

	public USDKBitmapLoaderMemoryCache() {
		int maxSize = 4 * 1024 * 1024;
		mCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Size counts bytes, not entries: a 100x100 ARGB_8888 bitmap has 400 row bytes
				// times 100 rows, so it uses 40000 of the 4194304 limit.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public Bitmap getBitmapFromMemory(String url) {
		return mCache.get(url);
	}

	public void setBitmapToMemory(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}

}
