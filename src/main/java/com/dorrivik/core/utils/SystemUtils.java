/*
 * Reports the running device's Android API level from Build.VERSION.SDK_INT.
 */
package com.dorrivik.core.utils;

import android.os.Build;

public class SystemUtils {

    /**
     * 系统SDK版本号
     */
    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }
}
