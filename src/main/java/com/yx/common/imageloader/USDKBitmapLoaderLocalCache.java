/*
 * Keeps bitmaps as files in the directory from USDKCallClient.getBitMapCacheDir(), naming each
 * file by the MD5 of its url, so any url string gives a fixed-length file name. Writes store JPEG
 * at quality 100 and reads decode whatever file has that name. Both methods swallow exceptions: a
 * failed read returns null and a failed write is only logged.
 */
package com.yx.common.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.utils.CryptoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class USDKBitmapLoaderLocalCache {
	public USDKBitmapLoaderLocalCache() {
	}

	public Bitmap getBitmapFromLocal(String url)
	{
		try
		{
			// Uses the same hashing as setBitmapToLocal, so a url saved there is found here under
			// the same name.
			String fileName = CryptoUtils.md5(url);
			File file=new File(getDirPath(),fileName);
			if(!file.exists()){
				return null;
			}
			Logger.info(USDKCallClient.TAG_USDK, "本地图片路径："+file.getAbsolutePath());
			FileInputStream fis=new FileInputStream(file);
			Bitmap bitmap = BitmapFactory.decodeStream(fis);
			try {
				fis.close();
				fis = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bitmap;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public void setBitmapToLocal(Bitmap bitmap, String url)
	{
		try
		{
			String fileName = CryptoUtils.md5(url);
			File dir=new File(getDirPath() );
			// Creates the folder and any parents on first write; if that fails, the
			// FileOutputStream below throws and the write is only logged.
			if(!dir.exists() || !dir.isDirectory()){
				dir.mkdirs();
			}
			File file=new File(getDirPath(),fileName);
			FileOutputStream fos = new FileOutputStream(file);
			// JPEG keeps no alpha channel, so transparent pixels do not survive the round trip
			// through this cache.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		}
		catch (Exception e)
		{
			Logger.info(USDKCallClient.TAG_USDK, "保持本地图片失败 e="+e.getMessage());
		}
	}

	private String getDirPath() {
		return USDKCallClient.getBitMapCacheDir();
	}
}
