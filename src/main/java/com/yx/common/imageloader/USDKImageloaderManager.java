/*
 * Exposes one process-wide USDKBitmapLoader through a lazily created singleton, so every caller of
 * loadBitmap shares the same memory cache.
 */
package com.yx.common.imageloader;

import android.widget.ImageView;

public class USDKImageloaderManager
{

	private USDKImageloaderManager()
	{
	}

	/**
	 * The holder class is loaded only on the first getInstance(), and JVM class initialization
	 * creates the instance once even across threads.
	 */
	private static class SingletonStaticInternalClass
	{
		private static final USDKImageloaderManager instance = new USDKImageloaderManager();
	}

	public static USDKImageloaderManager getInstance() {
		return SingletonStaticInternalClass.instance;
	}

	
	
	private USDKBitmapLoader bitmapLoader = new USDKBitmapLoader();

	public static void loadBitmap(String key,ImageView iv,int resId){
		getInstance().getBitmapLoader().display(iv, key, resId);
	}
	

	public USDKBitmapLoader getBitmapLoader() {
		return bitmapLoader;
	}

	
	
	
}
