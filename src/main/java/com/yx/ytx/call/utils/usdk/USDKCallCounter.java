/*
 * Counts call duration and reports it as "MM:SS", or as "HH:MM:SS" once an hour has passed, to a
 * single listener. startTimer schedules a Timer task every second, and tick posts each increment
 * to the Handler, so the counters and the callback run on that handler's thread. stopTimer cancels
 * the timer and drops the handler and the listener. Nothing here resets the counters.
 */
package com.yx.ytx.call.utils.usdk;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer管理类
 */
public class USDKCallCounter {
	// 秒
	private int seconds = 0;
	// 分钟
	private int minutes = 0;
	//小时
	private int hours = 0;
	// 监听
	private USDKOnCallCounter listener;
	// 定时器
	private Timer timer;
	// 用于投递计时任务
	private volatile Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * 开启定时器
	 */
	public void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		// After stopTimer has cleared the handler, a new Handler is created on the calling
		// thread's Looper, so startTimer must then run on a thread that has one.
		if (handler == null) {
			handler = new Handler();
		}
		// A delay of 0 makes the first tick run at once, so the listener gets "00:01" immediately
		// and one more second every 1000 ms after that.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				tick();
			}
		}, 0, 1000);
	}

	/**
	 * 停止定时器
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// With handler null, any tick still pending returns early, so no update reaches a listener
		// after stopping; startTimer makes a new one.
		handler = null;
		clearListener();
	}

	/**
	 * 定时器响应方法
	 */
	public void tick() {
		// The volatile field is read once into a local, so the null check and the post use the
		// same Handler even if stopTimer clears the field from another thread.
		Handler handler = this.handler;
		if (handler == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				StringBuffer buffer = new StringBuffer();
				// Carries over at 60, so 59 seconds plus one gives minute 1 and second 0, and
				// 59:59 plus one gives 01:00:00.
				seconds++;
				if (seconds >= 60) {
					minutes++;
					seconds = 0;
				}
				if (minutes >= 60) {
					hours++;
					minutes = 0;
				}
				// 小时
				if (hours != 0) {
					if (hours < 10) {
						buffer.append(0);
					}
					buffer.append(hours);
					buffer.append(":");
				}
				// 分钟
				if (minutes < 10) {
					buffer.append(0);
				}
				buffer.append(minutes);
				buffer.append(":");
				// 秒
				if (seconds < 10) {
					buffer.append(0);
				}
				buffer.append(seconds);
				notifyListener(buffer.toString());
			}
		});
	}

	/**
	 * 事件回调
	 *
	 * @param time
	 */
	private void notifyListener(String time) {
		// Runs on the handler's thread; after clearListener or stopTimer the update is silently
		// dropped.
		if (listener != null) {
			listener.onCallCounter(time);
		}
	}

	/**
	 * Timer事件回调接口
	 */
	public interface USDKOnCallCounter {
		void onCallCounter(String time);
	}

	/**
	 * 设置Timer事件回调
	 *
	 */
	public void setOnCallCounter(USDKOnCallCounter listener) {
		// Replaces any earlier listener, since only one is kept.
		this.listener = listener;
	}

	/**
	 * 移除Timer事件
	 */
	public void clearListener() {
		this.listener = null;
	}
}
