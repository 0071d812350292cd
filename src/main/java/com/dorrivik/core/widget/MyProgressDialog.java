/*
 * Titleless loading dialog on a transparent window. showProgress and dismissProgress check
 * isShowing, so calling either twice does nothing extra.
 */
package com.dorrivik.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.dorrivik.core.R;

/**
 * 加载中对话框：透明背景上的一个转圈进度条
 */
public class MyProgressDialog extends Dialog {

    public MyProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void showProgress() {
        if (!isShowing()) {
            show();
        }
    }

    public void dismissProgress() {
        if (isShowing()) {
            // Dismissing only when showing lets BaseFragment.onDestroyView call this whether or
            // not the dialog is up.
            dismiss();
        }
    }
}
