/*
 * Sends a new nickname and avatar URL for an account through UsdkHttp and reports the outcome on
 * the main thread via USDKCallClient.runInMainThread. A response is parsed into a ResponseBean,
 * and its message goes to onSuccess or onFailed depending on isSuccess. A request failure passes
 * the raw result to onFailed.
 */
package com.yx.common.biz;

import android.content.Context;

import com.yx.common.bean.ResponseBean;
import com.yx.common.interfaces.USDKCallBack;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.net.usdk.UsdkHttp;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

public class UserInfoUpdater {
	public static void updateUserInfo(final Context context,
			final String accountId, String nickName, String imgUrl,
			final USDKCallBack mCallBack) {
		UsdkHttp.getInstance().updateUserProperty(context, accountId, nickName, imgUrl,
				new IUSDKHttpCallback() {

					@Override
					public void onSuccess(Object result) {
						// Parsing also runs on the main thread, and the callback is always invoked
						// there, so it may touch UI.
						USDKCallClient.getInstance().runInMainThread(
								new Runnable() {

									@Override
									public void run() {
										try {
											String json = (String) result;
											Logger.info("upDateUserInfo onsuccess json = "
													+ json);
											ResponseBean bean = new ResponseBean(
													json);
											final String finalMsg = bean
													.getMessage();
											if (bean.isSuccess()) {
												if (mCallBack != null) {
													mCallBack
															.onSuccess(finalMsg);
												}
											} else {
												if (mCallBack != null) {
													mCallBack
															.onFailed(finalMsg);
												}
											}
										} catch (Exception e) {
											if (mCallBack != null) {
												mCallBack
														.onFailed(e.getLocalizedMessage());
											}
										}
									}
								});
					}

					@Override
					public void onFailed(Object result) {
						USDKCallClient.getInstance().runInMainThread(
								new Runnable() {

									@Override
									public void run() {
										Logger.info("upDateUserInfo onFailed result = "
												+ result);
										if (mCallBack != null)
											mCallBack.onFailed(result);
									}
								});
					}
				});
	}

}
