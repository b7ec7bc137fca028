/*
 * Singleton USDKSPManager that reads and writes values in preference stores selected by a prefix,
 * through PreferenceUtils. Every read, write, getAll and clearAll passes the prefix through
 * namespacedKey, so all of them address the same store for a given prefix.
 */
package com.yx.ytx.call.prefs;

import android.content.Context;

import com.yx.ytx.call.manager.USDKSPManager;
import com.yx.ytx.call.utils.PreferenceUtils;

import java.util.Map;

public class PrefsManager extends USDKSPManager {
	private static class InstanceHolder {
		private static final PrefsManager instance = new PrefsManager();
	}
	
	public static PrefsManager getInstance() {
		return InstanceHolder.instance;
	}
	
	private PrefsManager() {
	}
	
	/**
	 * The static save and load route through the singleton's instance methods, so both entry
	 * points behave the same.
	 */
	public static void save(Context context, String prefixSPKey,
			String key, Object value) {
		getInstance().put2SP(context, prefixSPKey, key, value);
	}
	
	@Override
	public void put2SP(Context context, String prefixSPKey,
			String key, Object value) {
		PreferenceUtils.putPreference(context, namespacedKey(prefixSPKey), key, value);
	}
	
	/**
	 * Returns Object; callers cast it to the type of defValue, as EventReporter does with Integer
	 * counts.
	 */
	public static Object load(Context context, String prefixSPKey,
			String key, Object defValue) {
		return getInstance().getFromSP(context, prefixSPKey, key, defValue);
	}
	
	@Override
	public Object getFromSP(Context context, String prefixSPKey,
			String key, Object defValue) {
		return PreferenceUtils.getPreference(context, namespacedKey(prefixSPKey), key, defValue);
	}
	
	/**
	 * Builds the store name by putting keyPrefix() in front of the caller's prefix.
	 */
	private String namespacedKey(String key) {
		final String keyPrefix = keyPrefix();
		return new StringBuilder(keyPrefix)
				.append(key)
				.toString();
	}
	
	private String keyPrefix() {
		return "";
	}

	public Map<String, ?> getAll(Context context, String prefixSPKey) {
		return PreferenceUtils.getAllPreferences(context, namespacedKey(prefixSPKey));
	}
	
	public void clearAll(Context context, String prefixSPKey) {
		PreferenceUtils.clearPreferences(context, namespacedKey(prefixSPKey));
	}
}
