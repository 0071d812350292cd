/*
 * Runs runtime permission requests described by Permission objects and sends their results back to
 * each request's listener. requestPermissions reports success at once when nothing is requested,
 * the platform is older than Android 6.0, or everything is already granted. Otherwise it records
 * the missing permissions, keeps the request in permissionsList and asks the system. The activity
 * must pass its onRequestPermissionsResult arguments to registerRequestPermissionsResult. That
 * method finds the pending request by code, separates out the refusals, optionally shows a
 * settings dialog, calls the listener and drops the request.
 */
package com.dorrivik.mptcstore.helper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHelper {
    /**
     * A single shared instance, so permissionsList holds pending requests from every caller.
     */
    private static PermissionsHelper mHelper;
    private List<Permission> permissionsList = new ArrayList<>();

    public static PermissionsHelper getInstances() {
        if (mHelper == null) {
            synchronized (PermissionsHelper.class) {
                if (mHelper == null) {
                    mHelper = new PermissionsHelper();
                }
            }
        }
        return mHelper;
    }

    /**
     * 权限请求。最后回调请求结果到Permisssion类里面
     *
     * @param permission
     */
    public void requestPermissions(Permission permission) {
        if (permission != null) {
            Permission.IPermissionResultListener listener = permission.getListener();
            if (permission.getPermission() == null) {
                if (listener != null) {
                    listener.permissionResultOk();
                }
            } else {
                // Below API 23, permissions are granted at install time, so there is nothing to
                // ask for at runtime.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    if (listener != null) {
                        listener.permissionResultOk();
                    }
                } else {
                    // checkSelfPermission fills needPermission on the same object and returns it.
                    permission = checkSelfPermission(permission);
                    if (permission.getNeedPermission().length > 0) {
                        // Stored so the later result callback can find this request; it is removed
                        // only when a result with this code arrives.
                        permissionsList.add(permission);
                        ActivityCompat.requestPermissions(permission.getActivity(), permission.getNeedPermission(),
                                permission.getRequestCode());
                    } else {
                        if (listener != null) {
                            listener.permissionResultOk();
                        }
                    }
                }
            }
        }
    }

    /**
     * 检查哪些权限尚未授予，记录到needPermission中
     * @param permission
     * @return
     */
    private Permission checkSelfPermission(Permission permission) {
        List<String> needPermission = new ArrayList<>();
        for (String st : permission.getPermission()) {
            if (ActivityCompat.checkSelfPermission(permission.getActivity(), st) != PackageManager.PERMISSION_GRANTED) {
                needPermission.add(st);
            }
        }
        permission.setNeedPermission(needPermission.toArray(new String[needPermission.size()]));
        return permission;
    }


    /**
     * 权限请求回调注册函数，需要写到Activity里面去
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void registerRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Permission matchedPermission = null;
        for (Permission permission : permissionsList) {
            if (permission.isTheSame(requestCode)) {
                matchedPermission = permission;

                // 检查权限
                boolean shouldShowRequestPermissionRationale = true;
                ArrayList<String> filterPermissions = new ArrayList<>();
                // The flag starts true, and among refused permissions it is queried only until one
                // returns false, so it ends false if any refused permission would get no
                // rationale. For example, camera refused with rationale true and storage refused
                // with rationale false gives false.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        filterPermissions.add(permissions[i]);
                        if (shouldShowRequestPermissionRationale) {
                            shouldShowRequestPermissionRationale = ActivityCompat.shouldShowRequestPermissionRationale(permission.getActivity(), permissions[i]);
                        }
                    }
                }

                // The settings dialog is shown before the listener is called, and only when the
                // request opted in and some refusal got no rationale.
                if (!shouldShowRequestPermissionRationale &&permission.isShowDefaultRefuseNoReminder()){
                    showSettingsDialog(permission.getActivity());
                }

                Permission.IPermissionResultListener listener = permission.getListener();
                // When nothing was refused, the flag is still true and success is reported.
                if (filterPermissions.size() <= 0) {
                    if (listener != null) {
                        listener.permissionResultOk();
                    }
                } else {
                    Log.d("persinsimo", permissionsList.size() + filterPermissions.toString());
                    if (listener != null) {
                        listener.permissionResultFail(filterPermissions, shouldShowRequestPermissionRationale);
                    }
                }
            }
        }
        // Removal happens after the loop, since removing from permissionsList while iterating over
        // it would throw ConcurrentModificationException.
        if (matchedPermission != null) {
            permissionsList.remove(matchedPermission);
        }
    }

    private void showSettingsDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("需要相应得权限才才能后续操作")
                .setPositiveButton("跳转权限设置", (dialog, which) -> {
                    // Opens the system app-details screen of this app.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package: URI points the settings screen at this app's own entry.
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                    dialog.dismiss();
                })

                .setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                    // Cancelling also finishes the activity that asked for the permissions.
                    activity.finish();
                });
        builder.show();

    }

}
