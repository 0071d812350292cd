/*
 * Places a phone call through ACTION_CALL, asking for the CALL_PHONE permission first when it has
 * not been granted.
 */
package com.dorrivik.core.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class CallPhoneUtil {
    /**
     * Request code passed to requestPermissions; the result arrives in the activity's
     * onRequestPermissionsResult with this code.
     */
    private static final int REQUEST_CALL_PHONE = 301;

    /**
     * 拨打电话：已有CALL_PHONE权限时直接拨出；没有时（Context是Activity）先申请权限，授权后再点一次即可拨打。
     */
    public static void showPermission(Context context, String phone) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else if (context instanceof Activity) {
            // Without an Activity no permission dialog can be shown, so a non-Activity context
            // lacking the permission does nothing.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PHONE);
        }
    }
}
