/*
 * Reads and writes typed values in the app's private SharedPreferences. Each overload without a
 * file name delegates to the matching overload with DEFAULT_FILE_NAME, so callers share one
 * default preferences file unless they name another. Every call fetches the SharedPreferences by
 * name in MODE_PRIVATE, and every write opens a new editor and commits it, so the value is written
 * before the put method returns.
 */
package com.milavio.qrcode.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 存储工具类
 */
public class PreferenceUtils {
    /**
     * Name of the preferences file the short overloads use.
     */
    private static String DEFAULT_FILE_NAME = "kankan_date";

    public static String getString(Context context, String key, String defValue) {
        return getString(context, DEFAULT_FILE_NAME, key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        putString(context, DEFAULT_FILE_NAME, key, value);
    }

    public static boolean getBoolean(Context context, String key,
                                     boolean defValue) {
        return getBoolean(context, DEFAULT_FILE_NAME, key, defValue);
    }

    /**
     * Lets callers tell a stored value apart from an absent key, which the getters can't, since
     * they return defValue in both cases.
     */
    public static boolean hasKey(Context context, String key) {
        return hasKey(context, DEFAULT_FILE_NAME, key);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        putBoolean(context, DEFAULT_FILE_NAME, key, value);
    }

    public static void putInt(Context context, String key, int value) {
        putInt(context, DEFAULT_FILE_NAME, key, value);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getInt(context, DEFAULT_FILE_NAME, key, defValue);
    }

    public static void putFloat(Context context, String key, float value) {
        putFloat(context, DEFAULT_FILE_NAME, key, value);
    }

    public static float getFloat(Context context, String key, float defValue) {
        return getFloat(context, DEFAULT_FILE_NAME, key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        putLong(context, DEFAULT_FILE_NAME, key, value);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getLong(context, DEFAULT_FILE_NAME, key, defValue);
    }

    /**
     * The file name passed on is not used by the three-argument form, which clears the
     * SharedPreferences object it receives.
     */
    public static void clearPreference(Context context,
                                       SharedPreferences sharedPreferences) {
        clearPreference(context, DEFAULT_FILE_NAME, sharedPreferences);
    }

    public static String getString(Context context, String fileName,
                                   String key, String defValue) {
        // Returns defValue when the key is missing; a key stored with a different type makes
        // SharedPreferences throw ClassCastException.
        SharedPreferences pref = context.getSharedPreferences(fileName,
                Activity.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }

    public static void putString(Context context, String fileName,
                                 String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(fileName,
                Activity.MODE_PRIVATE);
        // commit writes to disk on the calling thread and returns a success flag, which is ignored
        // here.
        pref.edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String fileName,
                                     String key, boolean defValue) {
        SharedPreferences pref = context.getSharedPreferences(fileName,
                Activity.MODE_PRIVATE);
        return pref.getBoolean(key, defValue);
    }

    public static boolean hasKey(Context context, String fileName, String key) {
        SharedPreferences pref = context.getSharedPreferences(fileName,
                Activity.MODE_PRIVATE);
        return pref.contains(key);
    }

    public static void putBoolean(Context context, String fileName,
                                  String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(fileName,
                Activity.MODE_PRIVATE);
        pref.edit().putBoolean(key, value).commit();
    }

    public static void putInt(Context context, String fileName, String key,
                              int value) {
        SharedPreferences pref = context.getSharedPreferences(fileName,
                Activity.MODE_PRIVATE);
        pref.edit().putInt(key, value).commit();
    }

    public static int getInt(Context context, String fileName, String key,
                             int defValue) {
        SharedPreferences pref = context.getSharedPreferences(fileName,
                Activity.MODE_PRIVATE);
        // Returns defValue for a missing key, so getInt(ctx, file, "count", 0) yields 0 before any
        // putInt on that key.
        return pref.getInt(key, defValue);
    }

    /**
     * 存储float
     */
    public static void putFloat(Context context, String fileName, String key,
                                float value) {
        // The float, long, int and boolean writers follow the same fetch, edit, commit pattern as
        // putString.
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName,
                Activity.MODE_PRIVATE);
        sharedPreferences.edit().putFloat(key, value).commit();
    }

    /**
     * 获取Float
     */
    public static float getFloat(Context context, String fileName, String key,
                                 float defValue) {
        // Reading a key saved by putInt or putLong with this getter throws ClassCastException
        // rather than converting the value.
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName,
                Activity.MODE_PRIVATE);
        return sharedPreferences.getFloat(key, defValue);
    }

    /**
     * 存储long
     */
    public static void putLong(Context context, String fileName, String key,
                               long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName,
                Activity.MODE_PRIVATE);
        sharedPreferences.edit().putLong(key, value).commit();
    }

    /**
     * 获取long
     */
    public static long getLong(Context context, String fileName, String key,
                               long defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName,
                Activity.MODE_PRIVATE);
        return sharedPreferences.getLong(key, defValue);
    }

    /**
     * 清空SharedPreferences
     */
    public static void clearPreference(Context context, String fileName,
                                       SharedPreferences sharedPreferences) {
        // Context and fileName are not used; the preferences cleared are whichever object the
        // caller passes in, so it must be the instance for the intended file.
        Editor editor = sharedPreferences.edit();
        // clear removes every key of that file once commit runs, not only keys written through
        // this class.
        editor.clear();
        editor.commit();
    }

}
