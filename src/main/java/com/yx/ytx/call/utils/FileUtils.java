/*
 * Static file helpers with no shared state: a recursive binary search, a per-character binary dump
 * of a string, and storage-path resolution. The path is external storage when it is mounted,
 * otherwise a dated folder under a matching /mnt entry, otherwise the app's data directory.
 * Free-space checking, copying files and streams, tree deletion, and whole-file text writing and
 * reading round it out. getStorageDir and hasFreeSpace build on getStoragePath, and writeFile
 * prefixes its file name with that path.
 */
package com.yx.ytx.call.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文件读写类：通过此类来实现文件的基本读写功能。
 */
public class FileUtils {
	public static final String TAG = "FileWriterAndReadHelper";
	/**
	 * Searches the inclusive range from..to of an array sorted ascending by halving it. Key 5 in
	 * {1,3,5,7} over 0..3 goes through mid 1 (3 < 5), then mid 2, and returns 2. The result is -1
	 * once from passes to; with duplicates, any matching index may be returned.
	 */
	public static int binarySearch(int key ,int[] array,int from ,int to){
		if(from > to){
			return-1;
		}
		int i = (from + to)/2;
		if(array[i]== key){
			return i;
		}else if(array[i]<key){
			return binarySearch(key, array, i+1, to);
		}else if(array[i]>key){
			return binarySearch(key, array, from, i-1);
		}else{
			return -1;
		}
	}
	/**
	 * Joins each char's code in binary, without leading zeros, with a space after each: "AB" gives
	 * "1000001 1000010 ", and an empty string gives "".
	 */
	public static String toBinaryString(String args){
		char[] chars = args.toCharArray();
		String result="";
		for(int i = 0;i<chars.length;i++){
			result += Integer.toBinaryString(chars[i])+" ";
		}
		return result;
	}

	/**
	 * 获取内存卡路径
	 * 
	 * @return
	 */
	public static String getStoragePath() {
		String strPath = "";
		String status = Environment.getExternalStorageState();
		
		
		File externalStorageDirectory = null;
		try {
			externalStorageDirectory = Environment.getExternalStorageDirectory();
		} catch (Exception e) {
		}

		// Mounted external storage comes first; its directory is created if missing and used as it
		// is.
		if (status.equals(Environment.MEDIA_MOUNTED) && (null != externalStorageDirectory)) {
			// 正常模式
			File sdDir = new File(externalStorageDirectory.getAbsolutePath());
			if (!sdDir.exists())
				sdDir.mkdirs();

			strPath = sdDir.getAbsolutePath();
		} else {
			// 外置模式
			final String strSDCardPath = "/mnt";
			File sdCardPath = new File(strSDCardPath);
			File[] files = sdCardPath.listFiles();

			if (null != files) {
				// Otherwise scans /mnt for entries whose path contains the external storage path
				// without equaling it, and creates a yyyyMMdd folder inside each. The last match
				// in the listing is returned.
				for (int i = 0; i < files.length; i++) {
					String strFilePath = files[i].getAbsolutePath();
					String strExternalStorageDirectoryPath = externalStorageDirectory.getAbsolutePath();
					
					if (strFilePath.equals(strExternalStorageDirectoryPath))// 过虑正常模式
						continue;

					if (strFilePath.contains(strExternalStorageDirectoryPath)) {
						SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
						String dirName = df.format(new Date());
						File sdDir = new File(strFilePath + "/" + dirName);

						if (!sdDir.exists()) {
							sdDir.mkdirs();
						}

						strPath = sdDir.getAbsolutePath();
					}
				}
			}
		}

		// The result ends with a slash, so a file name can be appended directly, or it is "" when
		// no storage was found.
		if (null == strPath || strPath.length() == 0) {
			return "";
		} else {
			String strRet = strPath + "/";

			if (null != strRet && strRet.length() > 0) {
			} else {
				strRet = "";
			}
			return strRet;
		}
	}

	public static boolean hasStorage() {
		return getStoragePath().length() > 0;
	}

	public static String getStorageDir(Context context) {
		String dir = getStoragePath();
		if (TextUtils.isEmpty(dir)) {
			// Falls back to the app's private data directory, which also ends in a slash, like
			// getStoragePath's result.
			dir = "/data/data/" + context.getPackageName() + "/";
		}
		return dir;
	}

	/**
	 * 判断文件存储路径是否有足够的存储空间
	 * @param context
	 * @return
	 */
	public static boolean hasFreeSpace(Context context) {
		StatFs sf = null;
		boolean ret = false;
		try {
			sf = new StatFs(getStorageDir(context));
			long blockSize = sf.getBlockSize();
			long freeBlocks = sf.getAvailableBlocks();
			// Block size and count are longs here, so the product cannot overflow. 300 free blocks
			// of 4096 bytes is 1,228,800 bytes, above the strict 1,048,576-byte threshold, so the
			// result is true. Any error gives false.
			long freeBytes = freeBlocks * blockSize;
			if (freeBytes > (1 * 1024 * 1024)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 拷贝文件
	 * 
	 * @param fromFilePath
	 * @param toFilePath
	 */
	public static void copyFile(String fromFilePath, String toFilePath) {
		try {

			// A missing source is skipped silently. An existing destination is overwritten, and
			// failures are only printed.
			if (new File(fromFilePath).exists()) {
				// Both streams are closed on success and on an exception mid-copy.
				try (InputStream fosfrom = new FileInputStream(fromFilePath);
						FileOutputStream fosto = new FileOutputStream(toFilePath)) {
					byte bt[] = new byte[1444];
					int c;
					while ((c = fosfrom.read(bt)) != -1) {
						fosto.write(bt, 0, c);
					}
					fosto.flush();
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 拷贝流
	 * 
	 * @param from
	 * @param to
	 */
	public static void copyStream(InputStream from, OutputStream to) {
		// If either stream is null, nothing is closed. Otherwise both are closed when done, even
		// after an error, so callers must not reuse them.
		if (from == null || to == null) {
			return;
		}
		
		byte[] buffer = new byte[1024];  
		int bytesRead = -1;  
		try {
			while (true) {
				bytesRead = from.read(buffer);
				if (bytesRead == -1)
					break;
				to.write(buffer, 0, bytesRead);
			}

			to.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (to != null)
					to.close();
				if (from != null)
					from.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除目录(第一级)下的文件以及下级子目录和文件
	 * 
	 * @param file
	 *            目录 or 文件
	 */
	public static void deleteRecursively(File file) {
		if (!file.exists())
			return;

		// Children go before their directory, because File.delete fails on a non-empty directory.
		// A null listing falls through to a plain delete attempt, and delete results are ignored.
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null || files.length == 0) {
				file.delete();
			} else {
				for (File toDelete : files) {
					deleteRecursively(toDelete);
				}
				file.delete();
			}
		} 
	}

	/*****************************************************************************
	 * 读写文件
	 ****************************************************************************/

	
	/**
	 * 写一个文件 文件名和内容 换行符用/n
	 * 
	 * @param str
	 * 
	 */
	public static void writeFile(String name, String str) {

		try {

			// The name is appended straight to the storage path, which is empty when no storage
			// exists. The file is replaced, not appended to.
			FileWriter fw = new FileWriter(getStoragePath() + name);// 创建向文件写入数据的对象

			try (BufferedWriter buff = new BufferedWriter(fw)) {// 实例化一个缓冲区，出错时也关闭文件

				buff.write(str);// 向文件写入数据

				buff.flush();
			}

		} catch (IOException e) {

			e.printStackTrace();// 捕获异常输出异常错误信息
		}
	}

	/**
	 * 读文件全路径 读取完整的一行，遇到换行符结束
	 * 
	 * @return
	 * 
	 */
	public static String readFile(String filepath) {
		StringBuilder fileContent = new StringBuilder();
		FileReader fr = null ;
		BufferedReader bfr = null;
		try {
			String line = null;
			fr = new FileReader(filepath);// 创建读取文件数据的对象
			bfr = new BufferedReader(fr);// 实例化一个缓冲区

			while ((line = bfr.readLine()) != null)// 遇到换行符结束
			{
				// Every line, including the last, gets "\n", so CRLF endings become LF. After a
				// read error, the text read so far, possibly empty, is returned.
				fileContent.append(line);
				fileContent.append("\n");
			}

			
		} catch (IOException e) {
			e.printStackTrace();// 捕获异常输出异常错误信息
		}finally {
			try {
                if (fr != null) {
                  fr.close();// 关闭文件
                }
			    if (bfr != null) {
			        bfr.close();// 关闭文件
			    }
                
            } catch (IOException e) {
                  e.printStackTrace();// 捕获异常输出异常错误信息
            }
		}
		return fileContent.toString();
	}
}
