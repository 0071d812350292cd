/*
 * Builds an EmptyView under Robolectric and checks that loading mode runs the image's animatable
 * drawable, while error mode stops it and sets the retry text.
 */
package com.dorrivik.core.widget;

import android.graphics.drawable.Animatable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EmptyViewTest {

    @Test
    public void loadingModeShowsARunningSpinnerThatOtherModesStop() {
        // The first assertion relies on a new view starting in loading mode.
        EmptyView view = new EmptyView(RuntimeEnvironment.getApplication());
        // The drawable is fetched once, so every later check watches this same object as setMode
        // stops and restarts it.
        Animatable spinner = (Animatable) view.getmImage().getDrawable();
        assertTrue(spinner.isRunning());
        view.setMode(EmptyView.MODE_ERROR);
        assertFalse(spinner.isRunning());
        assertEquals("获取数据失败，请点击重试", view.getmText().getText().toString());
        view.setMode(EmptyView.MODE_LOADING);
        assertTrue(spinner.isRunning());
    }
}
