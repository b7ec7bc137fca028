/*
 * Holds a user-info response (result code, message, avatar URL and display text) and fetches it
 * over HTTP. getUserInfo hands the query to UsdkHttp.queryUserProperty, parses the response body
 * with parse, and passes the bean to onSuccess only when parsing worked and result is 0; otherwise
 * it passes the raw response to onFailed.
 */
package com.yx.common.bean;

import android.content.Context;

import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.net.usdk.UsdkHttp;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;

import org.json.JSONObject;

public class TalkUserInfoBean {
	public UserData data;
	public String msg;
	public int result;

	/**
	 * Only a result code of exactly 0 counts as success.
	 */
	public boolean isSuccess() {
		if (result == 0) {
			return true;
		}
		return false;
	}

	public static class UserData {
		public String avatarUrl;
		public String showText;

		@Override
		public String toString() {
			return "Data [avatarUrl=" + avatarUrl + ", showText=" + showText
					+ "]";
		}
	}

	@Override
	public String toString() {
		return "TalkUserInfoBean [data=" + data + ", msg=" + msg + ", result="
				+ result + "]";
	}

	/**
	 * Each field is read with a get* method, which throws when a key is missing. A body lacking
	 * "msg", "result", "data", "avatarUrl" or "showText" therefore makes the whole parse return
	 * null rather than a partly filled bean.
	 */
	public static TalkUserInfoBean parse(String jsonStr) {
		TalkUserInfoBean retBean = null;
		try {
			JSONObject jobj = new JSONObject(jsonStr);
			retBean = new TalkUserInfoBean();
			String msg = jobj.getString("msg");
			int result = jobj.getInt("result");
			retBean.msg = msg;
			retBean.result = result;

			UserData data = new UserData();
			JSONObject datObj = jobj.getJSONObject("data");
			String avatarUrl = datObj.getString("avatarUrl");
			String showText = datObj.getString("showText");
			data.avatarUrl = avatarUrl;
			data.showText = showText;
			retBean.data = data;
		} catch (Exception e) {
			Logger.error(USDKCallClient.TAG_USDK,
					"Exception=" + e.getMessage());
			retBean = null;
		}
		return retBean;

	}

	public interface USDKTalkUserInfoCallback {
		public void onSuccess(final TalkUserInfoBean bean);

		public void onFailed(Object result);
	}

	public static void getUserInfo(final Context context, final int userType,
			final String appId, final String phone,
			final String uid, final USDKTalkUserInfoCallback callback) {

		UsdkHttp.queryUserProperty(context, userType, appId, phone,
				uid, new IUSDKHttpCallback() {

					@Override
					public void onSuccess(Object result) {
						TalkUserInfoBean bean;
						try {
							bean = TalkUserInfoBean.parse((String) result);
							Logger.info(USDKCallClient.TAG_USDK, "bean="
									+ bean);
							// A null bean from parse (a malformed body) and a nonzero result both
							// send the unparsed response to onFailed.
							if (bean != null && bean.isSuccess()) {
								callback.onSuccess(bean);
							} else {
								callback.onFailed(result);
							}
						} catch (Exception e) {
							Logger.error(USDKCallClient.TAG_USDK,
									"e=" + e.getMessage());
							if (callback != null) {
								callback.onFailed(result);
							}
						}
					}

					@Override
					public void onFailed(Object result) {
						if (callback != null) {
							callback.onFailed(result);
						}
					}
				});
	}
}
