package com.dorrivik.mptcstore.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;

import com.dorrivik.core.base.BaseActivity;
import com.dorrivik.core.utils.ToastUtils;
import com.dorrivik.mptcstore.helper.PermissionsHelper;

/**
 * The base of this app's screens: BaseActivity plus a toast, the missing-permission dialog and
 * the hand-over of permission results to PermissionsHelper.
 */
public abstract class CTBaseActivity extends BaseActivity {

    /**
     * This activity; set before the init hooks run.
     */
    protected Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
    }

    public void showToast(String msg) {
        ToastUtils.show(this, msg);
    }

    /**
     * Says that a permission is missing and offers this app's settings page.
     */
    public void showMissPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("当前应用缺少必要权限，请点击\"设置\"-\"权限\"打开所需权限。")
                .setNegativeButton("取消", null)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Requests made through PermissionsHelper are answered only once their result is registered
     * here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsHelper.getInstances().registerRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
