/*
 * Wraps SharedPreferences access keyed by preference file name. Values are written and read
 * according to their runtime type. Every write goes through EditorCompat, which calls apply by
 * reflection when it is found and otherwise falls back to commit. Each operation catches its own
 * exceptions, prints a message, and on failure returns null or false where a result is expected.
 */
package com.yx.ytx.call.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/** 
* Preference存储工具类
*/
@SuppressWarnings("All")
public class PreferenceUtils {

	/**
	 * Throws so this static helper cannot be instantiated, even though the constructor is public.
	 */
	public PreferenceUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}		

	/** 保存数据，根据value的类型调用对应的方法 */
	static public void putPreference(Context context,String prefName,String name, Object value) {
		try {		
			android.content.SharedPreferences.Editor edit = context
					.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
			// Types are checked in the order String, Integer, Boolean, Float, Long. Any other
			// object is stored through toString, so a Double 1.5 is saved as the string "1.5". A
			// null value throws at toString, the exception is caught below, and nothing is
			// written.
			if (value instanceof String) {
				edit.putString(name, (String) value);
			} else if (value instanceof Integer) {
				edit.putInt(name, (Integer) value);
			} else if (value instanceof Boolean) {
				edit.putBoolean(name, (Boolean) value);
			} else if (value instanceof Float) {
				edit.putFloat(name, (Float) value);
			} else if (value instanceof Long) {
				edit.putLong(name, (Long) value);
			} else {
				edit.putString(name, value.toString());
			}
			EditorCompat.applyOrCommit(edit);
		} catch (Exception e) {
			System.out.println("put e="+e.getMessage());
		}
	}

	/** 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值 */
	static public Object getPreference(Context context,String prefName,String name,Object defaultObject) {
		try {
			android.content.SharedPreferences sp = context.getSharedPreferences(prefName,
					Context.MODE_PRIVATE);
			// The default's type picks the getter, so it must match the stored type. A value saved
			// through toString can only be read back with a String default. A null default, or one
			// of any other type, returns null.
			if (defaultObject instanceof String) {
				return sp.getString(name, (String) defaultObject);
			} else if (defaultObject instanceof Integer) {
				return sp.getInt(name, (Integer) defaultObject);
			} else if (defaultObject instanceof Boolean) {
				return sp.getBoolean(name, (Boolean) defaultObject);
			} else if (defaultObject instanceof Float) {
				return sp.getFloat(name, (Float) defaultObject);
			} else if (defaultObject instanceof Long) {
				return sp.getLong(name, (Long) defaultObject);
			}
		} catch (Exception e) {
			// A type mismatch between the stored value and the default is caught here, and null is
			// returned.
			System.out.println("get e="+e.getMessage());
		}
		return null;
		
	}

	/** 移除某个key值已经对应的值 */
	static public void removePreference(Context context,String prefName,String key) {
		try {
			android.content.SharedPreferences.Editor edit = context
					.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
			edit.remove(key);
			EditorCompat.applyOrCommit(edit);
		} catch (Exception e) {
			System.out.println("remove e="+e.getMessage());
		}
	}

	/** 清除保存的数据 */
	static public void clearPreferences(Context context,String prefName) {
		try {
			android.content.SharedPreferences.Editor edit = context
					.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
			edit.clear();
			EditorCompat.applyOrCommit(edit);
		
		} catch (Exception e) {
			System.out.println("clear e="+e.getMessage());
		}
	}

	/** 查询某个key是否存在 */
	static public boolean containsPreference(Context context,String prefName,String key) {
		try {
			android.content.SharedPreferences sp = context.getSharedPreferences(prefName,
					Context.MODE_PRIVATE);
			return sp.contains(key);
		} catch (Exception e) {
			System.out.println("contains e="+e.getMessage());
		}
		return false;
	}

	/** 返回所有的键值对 */
	static public Map<String, ?> getAllPreferences(Context context,String prefName) {
		try {
			android.content.SharedPreferences sp = context.getSharedPreferences(prefName,
					Context.MODE_PRIVATE);
			// On an exception this returns null rather than an empty map.
			return sp.getAll();
			
		} catch (Exception e) {
			System.out.println("getAll e="+e.getMessage());
		}
		return null;
	}

	private static class EditorCompat {

		/**
		 * Looked up once, when EditorCompat is first used.
		 */
		private static final Method applyMethod = findApplyMethod();

		/**
		 * Returns null when Editor has no apply method, which makes applyOrCommit use commit.
		 */
		private static Method findApplyMethod() {
			try {
				Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
				return cls.getMethod("apply");
			} catch (NoSuchMethodException unused) {
			// fall through
			}
			return null;
		}

		/**
		 * Reflection failures from apply fall through to commit, so the edit is still written.
		 */
		public static void applyOrCommit(SharedPreferences.Editor editor) {
			try {
				if (applyMethod != null) {
					applyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {

			} catch (IllegalAccessException e) {

			} catch (InvocationTargetException e) {

			}
			try {
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
