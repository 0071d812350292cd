/*
 * Writes error-level log messages under the single fixed tag "LogUtils".
 */
package com.dorrivik.core.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
