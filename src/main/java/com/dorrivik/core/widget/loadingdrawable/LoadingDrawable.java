/*
 * Drawable that animates a MaterialLoadingRenderer. A repeating ValueAnimator feeds its 0-1 value
 * to the renderer as progress and invalidates the drawable each frame, and draw hands the canvas
 * and bounds to the renderer. Size, alpha and color filter all come from or go to the renderer,
 * and stop resets it to progress 0.
 */
package com.dorrivik.core.widget.loadingdrawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * Animatable drawable that repaints its renderer on every animation frame while running.
 */
public class LoadingDrawable extends Drawable implements Animatable {
    private final MaterialLoadingRenderer renderer;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public LoadingDrawable(MaterialLoadingRenderer renderer) {
        this.renderer = renderer;
        // One 0-to-1 pass takes 1333 ms and repeats forever, each pass being one full cycle of the
        // renderer.
        animator.setDuration(1333);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LoadingDrawable.this.renderer.setProgress((Float) animation.getAnimatedValue());
                // invalidateSelf asks the drawable's callback, usually its view, to redraw, which
                // calls draw with the new progress.
                invalidateSelf();
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        renderer.draw(canvas, getBounds());
    }

    @Override
    public int getIntrinsicWidth() {
        return renderer.size;
    }

    @Override
    public int getIntrinsicHeight() {
        return renderer.size;
    }

    @Override
    public void setAlpha(int alpha) {
        renderer.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        renderer.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        // Guarding on isStarted keeps a second start from restarting the animation at 0.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    @Override
    public void stop() {
        animator.cancel();
        renderer.setProgress(0f);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }
}
