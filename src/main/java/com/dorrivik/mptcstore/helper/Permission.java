/*
 * Describes one runtime permission request. The Builder fixes the activity, the request code, the
 * permissions to ask for, the listener and whether a settings dialog may be offered, and build()
 * hands these to a Permission. needPermission stays null until a caller stores the not-yet-granted
 * subset with setNeedPermission. isTheSame matches a result back to this request by its code.
 */
package com.dorrivik.mptcstore.helper;

import android.app.Activity;

import java.util.List;

public class Permission {
    private Activity mActivity;
    private String[] requestPermission;
    private String[] needPermission;
    private int requestCode;
    private boolean isShowDefaultRefuseNoReminder;
    private IPermissionResultListener listener;


    private Permission(Builder builder) {
        mActivity = builder.mActivity;
        requestPermission = builder.requestPermission;
        requestCode = builder.requestCode;
        this.listener = builder.listener;
        this.isShowDefaultRefuseNoReminder = builder.isShowDefaultRefuseNoReminder;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String[] getPermission() {
        return requestPermission;
    }

    public boolean isShowDefaultRefuseNoReminder() {
        return isShowDefaultRefuseNoReminder;
    }

    public String[] getNeedPermission() {
        return needPermission;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Requests are matched only by code, so two pending requests with the same code cannot be told
     * apart.
     */
    public boolean isTheSame(int requestCode) {
        return this.requestCode == requestCode;
    }

    public void setNeedPermission(String[] needPermission) {
        this.needPermission = needPermission;
    }

    public IPermissionResultListener getListener() {
        return listener;
    }

    public static class Builder {
        private Activity mActivity;
        private String[] requestPermission;
        private int requestCode;
        private boolean isShowDefaultRefuseNoReminder = false;
        private IPermissionResultListener listener;

        public Builder(Activity activity, int requestCode) {
            mActivity = activity;
            this.requestCode = requestCode;
        }

        public Builder setRequestPermission(String[] requestPermission) {
            this.requestPermission = requestPermission;
            return this;
        }

        /**
         * Takes no argument and can only turn the option on; it stays false unless this method is
         * called.
         */
        public Builder isShowDefaultRefuseNoReminder(){
            isShowDefaultRefuseNoReminder=true;
            return this;
        }

        public Builder setListener(IPermissionResultListener listener) {
            this.listener = listener;
            return this;
        }

        public Permission build() {
            return new Permission(this);
        }
    }

    public interface IPermissionResultListener {
        void permissionResultOk();

        /**
         * refusedPermissionDes lists the refused permission names; hasReminder is the rationale
         * flag that PermissionsHelper computes for them.
         */
        void permissionResultFail(List<String> refusedPermissionDes, boolean hasReminder);
    }
}
