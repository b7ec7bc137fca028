/*
 * Shows an image for a url in an ImageView by trying three sources in turn: a memory cache, files
 * on local storage, then the network. A hit on local storage is also put into memory, so a later
 * call with the same url stops at the first step. Any exception along the way is caught and only
 * logged.
 */
package com.yx.common.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

public class USDKBitmapLoader {

	private USDKBitmapLoaderMemoryCache mMemoryUtils;//缓存在内存
	private USDKBitmapLoaderLocalCache mLocalUtils;//缓存在本地文件夹
	private USDKBitmapLoaderNetCache mNetUtils;//从网络加载图片

	public USDKBitmapLoader() {
		mMemoryUtils=new USDKBitmapLoaderMemoryCache();
		mLocalUtils=new USDKBitmapLoaderLocalCache();
		mNetUtils=new USDKBitmapLoaderNetCache(mLocalUtils,mMemoryUtils);
	}


	public void display(ImageView imageView, String url,int defResId){
		try{
			//优先从内存读取图片
			Bitmap bitmap = mMemoryUtils.getBitmapFromMemory(url);
			if(bitmap!=null){
				imageView.setImageBitmap(bitmap);
				Logger.info(USDKCallClient.TAG_USDK, "从内存读取图片啦...");
				return;
			}
			bitmap = mLocalUtils.getBitmapFromLocal(url);
			if(bitmap!=null){
				imageView.setImageBitmap(bitmap);
				Logger.info(USDKCallClient.TAG_USDK, "从本地读取图片啦...");
				mMemoryUtils.setBitmapToMemory(url, bitmap);
				return;
			}
			// Reached only when both caches miss; the net loader is given the ImageView itself
			// rather than returning a bitmap here.
			mNetUtils.getBitmapFromNet(imageView,url);
		}catch(Exception e){
			Logger.info(USDKCallClient.TAG_USDK, "e="+e.getMessage());
		}
		
	}
	

}
