package com.dorrivik.mptcstore.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorrivik.core.base.BaseActivity;
import com.dorrivik.core.base.BaseFragment;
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
        BaseFragment.showMissPermissionDialog(this);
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
