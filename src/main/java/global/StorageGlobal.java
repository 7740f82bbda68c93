/*
 * Wraps one SharedPreferences file named global in static getters and setters that every caller
 * shares. init must run before any other method, because the static field stays null until then
 * and every method dereferences it.
 */
package global;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide key/value storage on the app's SharedPreferences. Missing keys read as null, -1,
 * false, -1 and the given default.
 */
public class StorageGlobal {
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        // MODE_PRIVATE keeps the file to this app. Calling init again only points the field at the
        // same named file.
        sPreferences = context.getSharedPreferences("global", Context.MODE_PRIVATE);
    }

    public static String getStringFromKey(String key) {
        return sPreferences.getString(key, null);
    }

    public static void setString(String key, String value) {
        // commit writes synchronously, so a read right after the setter sees the new value.
        // Passing a null value removes the key.
        sPreferences.edit().putString(key, value).commit();
    }

    /**
     * Because missing keys return fixed defaults, a stored -1 or false can't be told apart from an
     * absent key. Reading a key with a different type than it was written with throws
     * ClassCastException.
     */
    public static int getIntFromKey(String key) {
        return sPreferences.getInt(key, -1);
    }

    public static void setInt(String key, int value) {
        sPreferences.edit().putInt(key, value).commit();
    }

    public static boolean getBooleanFromKey(String key) {
        return sPreferences.getBoolean(key, false);
    }

    public static void setBoolean(String key, boolean value) {
        sPreferences.edit().putBoolean(key, value).commit();
    }

    public static long getLongFromKey(String key) {
        return sPreferences.getLong(key, -1);
    }

    public static void setLong(String key, long value) {
        sPreferences.edit().putLong(key, value).commit();
    }

    /**
     * Unlike the other getters, the caller picks the default here, so it can choose a value that
     * no stored float uses.
     */
    public static float getFloatFromKey(String key, float defaultValue) {
        return sPreferences.getFloat(key, defaultValue);
    }

    public static void setFloat(String key, float value) {
        sPreferences.edit().putFloat(key, value).commit();
    }
}
