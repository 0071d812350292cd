/*
 * Wraps a focusable PopupWindow around an inflated layout and closes it when a touch lands outside
 * the given menu area. A transparent background and outside-touchable let touches beyond the
 * window dismiss it. The content view's touch listener handles taps inside the window but outside
 * the menu area. Callers set the height and then show it through the forwarded methods.
 */
package com.dorrivik.core.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 底部弹出菜单。layoutRes是内容布局，rootViewId是其中的菜单区域，点在菜单区域外（或弹窗外）即关闭；
 * width是弹窗宽度（像素或LayoutParams常量），高度由调用方setHeight设置。
 * 包装一个PopupWindow，只露出调用方用到的方法：编译所用的android-all里PopupWindow还有
 * showAtLocation(IBinder,...)，与showAtLocation(findViewById(...),...)会产生歧义。
 */
public class UploadPopupwindow {

    private final PopupWindow window;

    public UploadPopupwindow(Context context, int layoutRes, int rootViewId, int width) {
        // The last argument makes the window focusable, so it takes key events such as back.
        window = new PopupWindow(LayoutInflater.from(context).inflate(layoutRes, null), width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        // rootViewId must exist in the inflated layout, since the touch listener uses root
        // directly.
        final View root = getContentView().findViewById(rootViewId);
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the down event is checked, against root's on-screen rectangle, using raw
                // screen coordinates to match getLocationOnScreen.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int[] location = new int[2];
                    root.getLocationOnScreen(location);
                    float x = event.getRawX();
                    float y = event.getRawY();
                    if (x < location[0] || x > location[0] + root.getWidth()
                            || y < location[1] || y > location[1] + root.getHeight()) {
                        dismiss();
                        // Returning true consumes the closing tap; touches inside the menu area
                        // return false.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public View getContentView() {
        return window.getContentView();
    }

    public void setHeight(int height) {
        window.setHeight(height);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        window.setOnDismissListener(listener);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }
}
