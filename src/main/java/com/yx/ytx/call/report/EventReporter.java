/*
 * Counts named SDK events in preferences and uploads them in batches. incrementBy adds to a stored
 * integer per event name. reportEvents builds a JSON object from the positive counts plus pv, osv,
 * appv, apiv and appid, and sends it through UsdkHttp.reportEvent. When the reply's result is 0,
 * it subtracts the counts that were sent. Both counting and report building synchronize on the
 * class object.
 */
package com.yx.ytx.call.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.yx.common.account.UserSession;
import com.yx.common.net.interfaces.IUSDKHttpCallback;
import com.yx.common.net.usdk.UsdkHttp;
import com.yx.ytx.call.client.USDKCallClient;
import com.yx.ytx.call.log.Logger;
import com.yx.ytx.call.prefs.PrefsManager;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Event上报
 * 
 */
public class EventReporter {
	
	/**
	 * Prefix of the preference store holding the counters: each key is an event name and each
	 * value an Integer count.
	 */
	private static final String commonReportEvent = "EVENT_COMMON_REPORT";
	
	public static final String iconChangedEvent = "sdk_icon_changed";
	public static final String customUiEvent = "sdk_use_custom_ui";
	public static final String logoutEvent = "sdk_logout";
	public static final String loginShowEvent = "sdk_login_show";
	public static final String getAuthCodeEvent = "sdk_get_auth_code";
	public static final String loginEvent = "sdk_login";
	public static final String loginCsEvent = "sdk_login_cs";

	private final String tag = EventReporter.class.getSimpleName();
	
	private EventReporter() {
	}
	
	private static class InstanceHolder {
		private static final EventReporter instance = new EventReporter();
	}
	
	public static EventReporter getInstance() {
		return InstanceHolder.instance;
	}
	
	public void increment(Context context, String event) {
		this.incrementBy(context, event, 1);
	}
	
	public void incrementBy(Context context, String event, int value) {
		// The class lock is shared by increment and report, so a count added between building the
		// JSON and a successful reply cannot race the build itself, and the reply takes off only
		// the counts it carried.
		synchronized (EventReporter.class) {
			try {
				// Read-modify-write: load with default 0, add value, save; e.g. stored 3 plus 1
				// gives 4, and a negative value lowers the count. If the stored value is not an
				// Integer, the cast throws, the exception is caught and the count is left
				// unchanged.
				PrefsManager.save(context, commonReportEvent, event, (Integer)PrefsManager.load(context
						, commonReportEvent, event, 0) + value);	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void reportEvents(final Context context) {
		synchronized (EventReporter.class) {
			try {
				//拼接json 上报
				final String eventJson = this.buildEventJson(context);
				
				// buildEventJson returns null when no count is positive or building fails, and
				// then no request is sent.
				if (TextUtils.isEmpty(eventJson)) {
					Logger.debug(tag, "don't report eventJson = " + eventJson);
					return;
				}
				
				Logger.debug(tag, "eventJson = " + eventJson);
				
	    		// The request is issued while the class lock is held; incrementBy, called from
	    		// onSuccess, takes that same lock.
	    		UsdkHttp.getInstance().reportEvent(context, eventJson, new IUSDKHttpCallback() {
	    			
	    			@Override
	    			public void onSuccess(Object t) {
	    				
	    				try {
		    				// The reply must be a JSON string with an integer result field; a
		    				// parse failure or missing field lands in the catch below and all
		    				// counts are kept.
		    				String result = (String)t;
							final JSONObject json = new JSONObject(result);

							final int reportResult = json.getInt("result");
							
			    			if (reportResult != 0) {
			    				Logger.debug(tag, "event report fail reportResult = " + reportResult);
			    				return;
			    			}
			    			
			    			// Takes off the reported counts only when the server answers result 0,
			    			// so a failed or non-zero reply keeps them for the next report, and
			    			// counts added while the request was in flight stay too.
			    			final JSONObject sent = new JSONObject(eventJson);
			    			// Loops over every stored key; optInt gives 0 for a key absent from
			    			// the sent JSON, so those keys lose nothing. Example: 5 sent, 2 more
			    			// added meanwhile, stored 7, minus 5 leaves 2.
			    			for (String key : PrefsManager.getInstance().getAll(context, commonReportEvent).keySet()) {
			    				incrementBy(context, key, -sent.optInt(key));
			    			}
			    			Logger.debug(tag, "event report success");
						} catch (Exception e) {
							e.printStackTrace();
						}
	    			}
	    			
	    			@Override
	    			public void onFailed(Object t) {
	    				// A failed request only logs, so all counts remain for the next report.
	    				Logger.debug(tag, "event report fail result = " + t);
	    			}
	    		});
			} catch (Exception e) {
				Logger.debug(tag, " report eventJson异常 " + "e= " + e.getLocalizedMessage());
			}
		}
	}
	
	private String buildEventJson(final Context context) {
		try {
			final Map<String, ?> eventMap = PrefsManager.getInstance().getAll(context, commonReportEvent);
			
			final JSONObject json = new JSONObject();
			
			boolean hasEvent = false;
			
			final Set<String> keys = eventMap.keySet();
			for (String key : keys) {
				try {
					// Values that are not Integer throw and are skipped; only counts above zero go
					// in, e.g. sdk_login 2 and sdk_logout 0 yield only sdk_login.
					final int value = (Integer)eventMap.get(key);
					if (value > 0) {
						json.put(key, value);
						hasEvent = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (!hasEvent) {
				return null;
			}
			
			// The metadata fields are added after the counts, so an event named pv, osv, appv,
			// apiv or appid would be overwritten in the JSON.
			json.put("pv", USDKCallClient.PV);
			
			try {
				// The OS release is URL-encoded as UTF-8; if encoding throws, osv is omitted but
				// the report is still built.
				json.put("osv", URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			json.put("appv", USDKCallClient.UXIN_CALL_SDK_VERSION);
			json.put("apiv", USDKCallClient.APIV);
			json.put("appid", UserSession.getInstance().getAppId());
			
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
