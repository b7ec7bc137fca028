/*
 * Looks up resources of the app's own package by name and type, and builds string values, inflated
 * layouts and found views on top of that lookup.
 */
package com.yx.ytx.call.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 按名称查找资源（应用包内）
 */
public class ResourceUtils {

	public static int getResourceId(Context context, String name, String type) {
		// getIdentifier returns 0 when no such resource exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getDrawableId(Context context, String name) {
		return getResourceId(context, name, "drawable");
	}

	public static int getLayoutId(Context context, String name) {
		return getResourceId(context, name, "layout");
	}

	/**
	 * Returns "" when no string of that name exists.
	 */
	public static String getStringValue(Context context, String name) {
		int id = getResourceId(context, name, "string");
		// A name with no string resource gives an empty string instead of a resource lookup error.
		return id == 0 ? "" : context.getString(id);
	}

	public static String getStringByName(Context context, String name) {
		return getStringValue(context, name);
	}

	public static View inflateLayout(Context context, String name) {
		// The layout is inflated without a parent, so the layout attributes of its root are not
		// applied.
		return LayoutInflater.from(context).inflate(getLayoutId(context, name), null);
	}

	public static View findViewByName(Context context, String name, View parent) {
		// A null parent gives null.
		return parent == null ? null : parent.findViewById(getResourceId(context, name, "id"));
	}
}
