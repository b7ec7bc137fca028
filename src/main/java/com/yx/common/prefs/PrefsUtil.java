/*
 * Stores simple values in one private SharedPreferences file, and serializes whole objects to
 * "<name>.dat" files in the SDK storage directory. putPref and getPref pick a typed accessor from
 * the simple class name of the value or default. saveObjectToFile writes on a new thread while
 * loadObjectFromFile reads on the caller's; both hold the PrefsUtil class lock, so a read never
 * overlaps a write. A load issued right after a save may still see the previous file.
 */
package com.yx.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class PrefsUtil {
    private final static String PREFS_NAME = "UxinCallSdkSharedPreference";
    /**
     * These strings are compared with getClass().getSimpleName(), so only these boxed types are
     * handled.
     */
    public static String TYPE_STRING = "String";
    public static String TYPE_INTEGER = "Integer";
    public static String TYPE_BOOLEAN = "Boolean";
    public static String TYPE_FLOAT = "Float";
    public static String TYPE_LONG = "Long";


    /**
     * Example: putPref(ctx, "k", 5) autoboxes to Integer, matches "Integer" and is stored with
     * putInt. A value of any other type, such as Double, matches no branch and nothing new is
     * stored. A null object throws at getClass.
     */
    public static void putPref(Context context, String key, Object object) {
        String type = object.getClass().getSimpleName();
        SharedPreferences ordinarySp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = ordinarySp.edit();
        if (TYPE_STRING.equals(type)) {
            editor.putString(key, (String) object);
        } else if (TYPE_INTEGER.equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if (TYPE_BOOLEAN.equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if (TYPE_FLOAT.equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if (TYPE_LONG.equals(type)) {
            editor.putLong(key, (Long) object);
        }
        // commit writes to disk synchronously on the calling thread.
        editor.commit();
    }

    /**
     * The default chooses the accessor: getPref(ctx, "k", 0) reads with getInt and returns 0 when
     * the key is absent. An unsupported default type returns null. A stored value of a different
     * type than the default makes SharedPreferences throw ClassCastException.
     */
    public static Object getPref(Context context, String key, Object object) {
        String type = object.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (TYPE_STRING.equals(type)) {
            return sp.getString(key, (String) object);
        } else if (TYPE_INTEGER.equals(type)) {
            return sp.getInt(key, (Integer) object);
        } else if (TYPE_BOOLEAN.equals(type)) {
            return sp.getBoolean(key, (Boolean) object);
        } else if (TYPE_FLOAT.equals(type)) {
            return sp.getFloat(key, (Float) object);
        } else if (TYPE_LONG.equals(type)) {
            return sp.getLong(key, (Long) object);
        }
        return null;
    }

    /**
     * 保存一个对象到本地
     *
     * @param object
     */
    public synchronized static void saveObjectToFile(final Context context, final Object object, final String fileName) {
        // The caller returns at once and is never told whether the write worked; errors are only
        // printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String path = AppStorage.getStorageDirOrDefault(context) + File.separator + fileName + ".dat";
                File file = new File(path);
                // Shares the class lock with loadObjectFromFile so that a read cannot see a
                // half-written file.
                synchronized (PrefsUtil.class) {
                    try {
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        // object must be Serializable, or an IOException is printed.
                        // FileOutputStream has already emptied the file by then, so the previous
                        // object is lost.
                        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file))) {
                            oos.writeObject(object);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 从本地读取一个对象
     *
     * @param context
     * @param fileName
     */
    public synchronized static Object loadObjectFromFile(Context context, String fileName) {
        Object object = null;
        String path = AppStorage.getStorageDirOrDefault(context) + File.separator + fileName + ".dat";
        File file = new File(path);
        // Returns null when the file is missing or cannot be read, including corrupt data or an
        // unknown class.
        if (file.exists()) {
            try (InputStream inputStream = new FileInputStream(file);
                 ObjectInputStream ois = new ObjectInputStream(inputStream)) {
                object = ois.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

}
