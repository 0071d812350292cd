/*
 * A centred vertical placeholder that stacks an image, a message line and an optional button, used
 * to cover content while it loads, when there is no data, or after a failure. setMode switches
 * between a running material loading animation in the image slot and fixed messages.
 * setImageResource and setNoDataView replace the image and stop the animation. Every setter that
 * changes content first makes the view visible again if it was GONE, so callers can hide it and
 * later bring it back with one call.
 */
package com.dorrivik.core.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrivik.core.utils.DisplayUtil;
import com.dorrivik.core.utils.SystemUtils;
import com.dorrivik.core.widget.loadingdrawable.LoadingDrawable;
import com.dorrivik.core.widget.loadingdrawable.MaterialLoadingRenderer;

public class EmptyView extends LinearLayout {
    private ImageView mImage;
    private TextView mText;
    private TextView mBtn;
    public static final int MODE_LOADING = 0;
    public static final int MODE_NODATA = 1;
    public static final int MODE_ERROR = 2;
    /**
     * The loading animation shown in mImage. Setting an image resource, switching to a non-loading
     * mode, or detaching from the window stops it.
     */
    private LoadingDrawable mMaterialDrawable;

    /**
     * Stays -1 until initView calls setMode(MODE_LOADING). setCurrentMode can also change it
     * without changing what is shown.
     */
    private int currentMode = -1;

    public EmptyView(Context context) {
        super(context);
        initView(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @SuppressLint("NewApi")
    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void initView(Context context) {

        // Built before the children so that the setMode call at the end of initView can place it
        // in the image slot.
        mMaterialDrawable = new LoadingDrawable(new MaterialLoadingRenderer(context));

        LayoutParams params;
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        mImage = new ImageView(getContext());
        mImage.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(mImage);

        mText = new TextView(getContext());
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Adds a 10dp gap above and below the message, converted to pixels for the current screen.
        params.setMargins(0, DisplayUtil.dip2px(getContext(),10),0, DisplayUtil.dip2px(getContext(),10));
        mText.setLayoutParams(params);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        addView(mText);

        mBtn = new TextView(getContext());
        // Reuses the message's params object, so the button gets the same 10dp vertical margins,
        // and a later change to either view's params affects both.
        mBtn.setLayoutParams(params);
        mBtn.setGravity(Gravity.CENTER);
        if (SystemUtils.getSDKVersion() < Build.VERSION_CODES.JELLY_BEAN) {
        }
        addView(mBtn);

        // The button stays hidden until setBtnTextAndListener supplies its text and listener.
        mBtn.setVisibility(View.GONE);

        if (SystemUtils.getSDKVersion() < Build.VERSION_CODES.JELLY_BEAN) {
        }

        // New instances start in loading mode with the animation running.
        setMode(EmptyView.MODE_LOADING);
        // 拦截点击，避免点击穿透到下层界面
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }

    /**
     * Shows the button with white 16sp text. setBackground exists only from Jelly Bean, so older
     * SDK levels use the deprecated setBackgroundDrawable.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public void setBtnTextAndListener(String str, Drawable background, OnClickListener onClickListener) {
        mBtn.setVisibility(View.VISIBLE);
        mBtn.setText(str);
        mBtn.setTextColor(Color.parseColor("#ffffff"));
        mBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mBtn.setBackgroundDrawable(background);
        } else {
            mBtn.setBackground(background);
        }
        mBtn.setOnClickListener(onClickListener);
    }

    /**
     * Stops the animation before swapping in the picture. currentMode is left unchanged.
     */
    public void setImageResource(int rId) {
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }
        if (mMaterialDrawable.isRunning()) {
            mMaterialDrawable.stop();
        }
        mImage.setImageResource(rId);
    }

    public void setText(String text) {
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }
        mText.setText(text);
    }

    /**
     * Records the mode before applying it. Loading mode puts the animation back in the image slot
     * and starts it, but keeps the current message. No-data and error modes stop the animation and
     * set a fixed message without touching the image, so the stopped animation stays in place
     * unless an image is set. Any other value only updates currentMode and visibility.
     */
    public void setMode(int mode) {
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }
        currentMode = mode;
        switch (mode) {
            case MODE_LOADING:
                mImage.setImageDrawable(mMaterialDrawable);
                mMaterialDrawable.start();
                break;

            case MODE_NODATA:
                if (mMaterialDrawable.isRunning()){
                    mMaterialDrawable.stop();
                }
                setText("未找到数据");

                break;

            case MODE_ERROR:
                if (mMaterialDrawable.isRunning()){
                    mMaterialDrawable.stop();
                }
                setText("获取数据失败，请点击重试");
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 界面销毁时停止加载动画
        mMaterialDrawable.stop();
    }

    public int getCurrentMode() {
        return currentMode;
    }

    /**
     * Changes only the recorded mode; the image, text and animation on screen stay as they are.
     */
    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }

    /**
     * setImageResource stops the animation, and the visibility check is repeated by both calls
     * below.
     */
    public void setNoDataView(int rId, String text) {
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }
        setImageResource(rId);
        setText(text);
    }

    /**
     * The setters below only replace the field. They do not add the new view to this layout or
     * remove the old one, so later calls act on the new object rather than the one on screen.
     */
    public ImageView getmImage() {
        return mImage;
    }

    public void setmImage(ImageView mImage) {
        this.mImage = mImage;
    }

    public TextView getmText() {
        return mText;
    }

    public void setmText(TextView mText) {
        this.mText = mText;
    }

    public TextView getmBtn() {
        return mBtn;
    }

    public void setmBtn(TextView mBtn) {
        this.mBtn = mBtn;
    }
}
