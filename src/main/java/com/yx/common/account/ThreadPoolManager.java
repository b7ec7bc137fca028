/*
 * Holds one process-wide pair of executors: a single-thread executor that runs tasks one at a time
 * in submission order, and a cached pool that creates and reuses threads as needed. The static
 * helpers submit to the singleton and log any submission exception instead of throwing it.
 */
package com.yx.common.account;

import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理类
 */
public class ThreadPoolManager {

	private static final String TAG = USDKCallClient.TAG_USDK;
	private ThreadPoolManager() {
	}
	/**
	 * Holder idiom: the instance is built on the first getInstance call, and class initialization
	 * makes that creation happen once across threads.
	 */
	private static class ThreadPoolHolder{
		private static final ThreadPoolManager instance = new ThreadPoolManager();
	}
	public static ThreadPoolManager getInstance() {
		return ThreadPoolHolder.instance;
	}

	ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
	//自动调整线程数量的线程池
	ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
	
	public static void executeSingle(Runnable runnable){
		try{
			getInstance().getSingleThreadExecutor().execute(runnable);
		}catch(Exception e){
			Logger.error(TAG, "线程池单线程运行异常 e="+e.getMessage());
		}
	}
	
	public static void executeCached(Runnable runnable){
		try{
			getInstance().getCachedThreadPool().execute(runnable);
		}catch(Exception e){
			Logger.error(TAG, "线程池CachedThreadPool运行异常 e="+e.getMessage());
		}
	}
	
	public ExecutorService getCachedThreadPool() {
		return cachedThreadPool;
	}
	
	private ExecutorService getSingleThreadExecutor() {
		return singleThreadExecutor;
	}
}
