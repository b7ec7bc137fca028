/*
 * Runs startup work: calls BrandInfoSync.syncBrandInfo on the calling thread, then runs the logo
 * check on a cached pool thread so its preference and image work stays off the caller.
 */
package com.yx.common.biz;

import android.content.Context;

import com.yx.common.account.ThreadPoolManager;

public class BizStarter {
	public static void init(final Context context, final String appKey,
			final String userId) {
		BrandInfoSync.syncBrandInfo(context);
		ThreadPoolManager.executeCached(new Runnable() {

			@Override
			public void run() {
				UiModifyBiz.modifyUi(context);
			}
		});

	}

}
