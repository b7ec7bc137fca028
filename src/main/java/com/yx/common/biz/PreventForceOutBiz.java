/*
 * Fetches a backup configuration and, when it lists hosts, installs them as the host list UsdkHttp
 * uses. It then reports the outcome to the optional callback, which receives the raw response on
 * success.
 */
package com.yx.common.biz;

import android.content.Context;

import com.yx.common.interfaces.USDKCallBack;
import com.yx.common.net.bean.result.USDKPreventForceOutBean;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.net.usdk.UsdkHttp;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

public class PreventForceOutBiz {
	protected final static String TAG = USDKCallClient.TAG_USDK;
	protected final static String LOG_PREFIX = "BIZ_PFO ";

	public static void refreshHost(final Context context,
			final USDKCallBack mUSDKCallBack) {
		UsdkHttp.fetchBackupConfig(context, new IUSDKHttpCallback() {

			@Override
			public void onSuccess(Object result) {
				// A null body skips host replacement but is still reported to the caller as
				// success.
				if (result != null) {
					String body = (String) result;
					USDKPreventForceOutBean bean = USDKPreventForceOutBean
							.getUSDKPreventForceOutBean(body);
					// The existing host list stays in place unless hasHosts reports hosts in the
					// fetched configuration.
					if (bean.hasHosts()) {
						UsdkHttp.setHostList(bean.getHttpserver());
						Logger.info(TAG, LOG_PREFIX + "Httpserver = "
								+ UsdkHttp.getHostList());
					}
				}
				if (mUSDKCallBack != null) {
					mUSDKCallBack.onSuccess(result);
				}
			}

			@Override
			public void onFailed(Object result) {
				Logger.info(TAG, LOG_PREFIX + "result=" + result);
				if (mUSDKCallBack != null) {
					mUSDKCallBack.onFailed(result);
				}

			}
		});
	}

}
