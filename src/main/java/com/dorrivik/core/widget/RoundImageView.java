/*
 * An ImageView that clips its drawing to a rectangle with rounded corners. The view size is cached
 * on each layout pass, and onDraw builds the clip path from it before the image is drawn.
 */
package com.dorrivik.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {

    private Context mContext;
    /**
     * Corner radius in dp. onDraw scales it by screen density, for example 6 × 3.0 = 18 px on a
     * density-3 screen.
     */
    public final int ROUND_VALUE = 6;

    public RoundImageView(Context context){
        this(context,null);
    }

    public RoundImageView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context,attrs,defStyleAttr);
        this.mContext = context;
        // Canvas.clipPath works with hardware acceleration only from API 18 (JELLY_BEAN_MR2), so
        // older versions draw in software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            //关闭硬件加速
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);
    }

    /**
     * These stay 0 until the first layout, which makes onDraw skip clipping.
     */
    float width;
    float height;
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed,left,top,right,bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int round = (int) (mContext.getResources().getDisplayMetrics().density * ROUND_VALUE);
        // Clips only when both sides are strictly larger than the radius. With an 18 px radius, a
        // 16 px-high view is drawn unclipped.
        if (width>round&&height>round){
            //裁剪为圆角矩形
            Path path = new Path();
            // Traces the edges clockwise from the end of the top-left curve. Each corner is a
            // quadratic curve whose control point is the corner itself.
            path.moveTo(round,0);
            path.lineTo(width - round,0);
            path.quadTo(width,0,width,round);
            path.lineTo(width,height - round);
            path.quadTo(width,height,width - round,height);
            path.lineTo(round,height);
            path.quadTo(0,height,0,height - round);
            path.lineTo(0,round);
            path.quadTo(0,0,round,0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
