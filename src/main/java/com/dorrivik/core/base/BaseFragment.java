/*
 * Base for fragments built from a layout id. onCreateView inflates the layout, binds ButterKnife
 * fields and prepares a non-cancelable progress dialog, then onViewCreated calls initViews,
 * initEvent and initData in that order. onDestroyView dismisses the dialog and releases the
 * bindings, and the next onCreateView binds again. Subclasses also get a cast to BaseActivity and
 * a dialog that sends the user to this app's system settings page when a permission is missing.
 */
package com.dorrivik.core.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dorrivik.core.widget.MyProgressDialog;

public abstract class BaseFragment extends Fragment {
    /**
     * Set in onCreateView and released in onDestroyView, once per created view.
     */
    private Unbinder unbinder;
    /**
     * Exists only from the first onCreateView on; the show and dismiss helpers need it.
     */
    private MyProgressDialog progressDialog;

    /**
     * 用无参构造方法新建fragment
     */
    public static BaseFragment getInstance(Class clss) {
        try {
            return (BaseFragment) clss.newInstance();
        } catch (Exception e) {
            // Any failure, such as a missing no-argument constructor or a class that is not a
            // BaseFragment, surfaces as IllegalArgumentException naming the class.
            throw new IllegalArgumentException("cannot create fragment " + clss.getName(), e);
        }
    }

    /**
     * 获取布局id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化View
     */
    protected abstract void initViews(View view);

    /**
     * 初始化事件
     */
    protected abstract void initEvent();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        // Subclasses that bind again after this call only set the same fields a second time.
        unbinder = ButterKnife.bind(this, view);
        progressDialog = new MyProgressDialog(getActivity());
        // Not cancelable, so the back key does not close it; only dismissProgressDialog or
        // onDestroyView does.
        progressDialog.setCancelable(false);
        return view;
    }

    /**
     * The hooks run once onCreateView (including a subclass override) has returned, so every
     * binding exists by then.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initEvent();
        initData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog belongs to the activity's window, so it is closed here together with the
        // view.
        progressDialog.dismissProgress();
        unbinder.unbind();
    }

    public BaseActivity getBaseActivity() {
        // Throws ClassCastException if the host activity is not a BaseActivity.
        return (BaseActivity) getActivity();
    }

    public void showProgressDialog() {
        progressDialog.showProgress();
    }

    public void dismissProgressDialog() {
        progressDialog.dismissProgress();
    }

    public void showMissPermissionDialog() {
        showMissPermissionDialog(getActivity());
    }

    /**
     * 缺少权限时提示，可跳转到本应用的设置界面
     */
    public static void showMissPermissionDialog(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("当前应用缺少必要权限，请点击“设置”-“权限”打开所需权限")
                .setNegativeButton("取消", null)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    }
                })
                .show();
    }
}
