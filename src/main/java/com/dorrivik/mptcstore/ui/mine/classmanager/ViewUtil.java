package com.dorrivik.mptcstore.ui.mine.classmanager;

import android.view.View;

/**
 * A view's position on the screen, in the same coordinates as MotionEvent.getRawX/getRawY.
 */
public class ViewUtil {

    public static int getX(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    public static int getY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }
}
