/*
 * Shows a short toast, using the application context so the toast does not hold on to an activity.
 */
package com.dorrivik.core.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
