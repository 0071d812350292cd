/*
 * Reads and writes app settings by key; each call fetches the private preferences file by name
 * from the given context.
 */
package com.dorrivik.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 所有本地配置都存在同一个SharedPreferences文件中
 */
public class SPUtils {
    private static final String FILE_NAME = "app_config";

    public static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSp(context).getString(key, defValue);
    }

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string, not null.
        return getString(context, key, "");
    }

    public static int getInt(Context context, String key, int defValue) {
        return getSp(context).getInt(key, defValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSp(context).getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() writes to disk in the background, so the call returns before the value is saved,
        // while reads in this process already see it.
        getSp(context).edit().putString(key, value).apply();
    }
}
