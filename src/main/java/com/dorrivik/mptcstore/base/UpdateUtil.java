package com.dorrivik.mptcstore.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.dorrivik.core.utils.ToastUtils;
import com.dorrivik.mptcstore.been.HttpBaseBean;
import com.dorrivik.mptcstore.been.Version;
import com.dorrivik.mptcstore.http.BaseCallback;
import com.dorrivik.mptcstore.http.RetrofitFactory;

import retrofit2.Call;

/**
 * Asks the backend for the newest release and offers it when its version code is above the
 * app's own.
 */
public class UpdateUtil {

    /**
     * @param showResult true when the user asked: "已是最新版本" and errors are then shown too;
     *                   false for the silent check, which speaks only when there is an update
     */
    public static void checkAppUpdate(final Activity activity, final boolean showResult) {
        Call<HttpBaseBean<Version>> call = RetrofitFactory.getInstance(activity).checkVersion();
        new BaseCallback<Version>(call).handleResponse(new BaseCallback.ResponseListener<Version>() {
            @Override
            public void onSuccess(Version version, String info) {
                if (activity.isFinishing()) {
                    return;
                }
                if (version != null && version.getVersionCode() > appVersionCode(activity)) {
                    showUpdateDialog(activity, version);
                } else if (showResult) {
                    ToastUtils.show(activity, "已是最新版本");
                }
            }

            @Override
            public void onFailure(String info) {
                if (showResult && !activity.isFinishing()) {
                    ToastUtils.show(activity, info);
                }
            }
        });
    }

    /**
     * The versionCode of the manifest; 0 when it cannot be read.
     */
    public static int appVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private static void showUpdateDialog(final Activity activity, final Version version) {
        new AlertDialog.Builder(activity)
                .setTitle("发现新版本 " + version.getVersionName())
                .setMessage(version.getNotes())
                .setNegativeButton("以后再说", null)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getDownloadUrl())));
                    }
                })
                .show();
    }
}
