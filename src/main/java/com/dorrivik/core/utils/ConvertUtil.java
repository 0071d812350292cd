/*
 * Parses strings into float, double or int, returning the caller's default instead of throwing
 * when the text is null, empty or unparseable.
 */
package com.dorrivik.core.utils;

import android.text.TextUtils;

public class ConvertUtil {
    public static float convertToFloat(String number, float defaultValue) {
        //params check
        if (TextUtils.isEmpty(number)) {
            return defaultValue;
        }

        float result = defaultValue;
        try {
            // Any parse exception is swallowed and the default already held in result is returned.
            result = Float.parseFloat(number);
        } catch (Exception e) {
        }
        return result;
    }

    public static double convertToDouble(String number, double defaultValue) {
        //params check
        if (TextUtils.isEmpty(number)) {
            return defaultValue;
        }
        double result = defaultValue;
        try {
            result = Double.parseDouble(number);
        } catch (Exception e) {
        }
        return result;
    }

    public static int convertToInt(String number, int defaultValue) {
        //params check
        if (TextUtils.isEmpty(number)) {
            return defaultValue;
        }

        int result = defaultValue;
        try {
            // Decimals are rejected here: "3.5" yields defaultValue, not 3.
            result = Integer.parseInt(number);
        } catch (Exception e) {
        }
        return result;
    }
}
