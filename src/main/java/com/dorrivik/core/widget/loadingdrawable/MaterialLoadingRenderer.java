package com.dorrivik.core.widget.loadingdrawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Draws a Material-style loading arc: the arc grows and shrinks while the whole ring turns.
 */
public class MaterialLoadingRenderer {
    private static final float MIN_SWEEP = 20f;
    private static final float MAX_SWEEP = 270f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    final int size;
    private final float strokeWidth;
    private float progress;

    public MaterialLoadingRenderer(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        size = (int) (40 * density);
        strokeWidth = 3 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(0xFF2F80ED);
    }

    /**
     * progress runs from 0 to 1 over one turn.
     */
    void setProgress(float progress) {
        this.progress = progress;
    }

    void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    void draw(Canvas canvas, Rect bounds) {
        float inset = strokeWidth / 2 + 1;
        arcBounds.set(bounds);
        arcBounds.inset(inset, inset);
        // The sweep rises over the first half of a turn and falls over the second.
        float wave = progress < 0.5f ? progress * 2 : (1 - progress) * 2;
        float sweep = MIN_SWEEP + (MAX_SWEEP - MIN_SWEEP) * wave;
        float start = progress * 720f - 90f;
        canvas.drawArc(arcBounds, start, sweep, false, paint);
    }
}
