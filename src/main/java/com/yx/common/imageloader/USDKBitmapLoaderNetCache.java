/*
 * The network tier of the bitmap loader. It fetches an image by URL on a pooled thread and stores
 * it in the local and memory caches it was given. It then posts the image to the ImageView on the
 * main thread.
 */
package com.yx.common.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.yx.common.account.ThreadPoolManager;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.utils.NetUtils;

public class USDKBitmapLoaderNetCache {

	private USDKBitmapLoaderLocalCache mLocalUtils;
	private USDKBitmapLoaderMemoryCache mMemoryUtils;

	public USDKBitmapLoaderNetCache(USDKBitmapLoaderLocalCache localUtils, USDKBitmapLoaderMemoryCache memoryUtils) {
		mLocalUtils = localUtils;
		mMemoryUtils = memoryUtils;
	}

	/**
	 * Downloads off the main thread, keeps the bitmap in both caches, then shows it on the main thread.
	 */
	public void getBitmapFromNet(final ImageView imageView, final String url) {
		ThreadPoolManager.executeCached(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = NetUtils.downloadBitmap(url);
				// A failed download leaves the view unchanged and caches nothing.
				if (bitmap == null) {
					return;
				}
				mLocalUtils.setBitmapToLocal(bitmap, url);
				mMemoryUtils.setBitmapToMemory(url, bitmap);
				// Views may only be touched on the main thread, so the result is posted there.
				USDKCallClient.getInstance().runInMainThread(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}
}
