package com.dorrivik.mptcstore.ui.mine.classmanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged. A press where the listener's canDrag agrees starts a
 * drag: a snapshot of the row follows the finger, each row it passes over is offered to
 * canExchange, and the release reports the start and final positions to onStopPosition.
 */
public class DragListView extends ListView {

    private SimpleAnimationDragItemListener mListener;
    private Bitmap mDragBitmap;
    private boolean mDragging;
    private int mStartPosition;
    private int mCurrentPosition;
    /** Finger y in list coordinates, and its distance from the top of the pressed row. */
    private int mDragY;
    private int mTouchOffset;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragItemListener(SimpleAnimationDragItemListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mListener != null) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            View item = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            // canDrag gets screen coordinates, the ones ViewUtil reports the row in.
            if (item != null && mListener.canDrag(item, (int) ev.getRawX(), (int) ev.getRawY())) {
                mListener.beforeDrawingCache(item);
                item.setDrawingCacheEnabled(true);
                Bitmap cache = item.getDrawingCache();
                Bitmap bmp = cache == null ? null : Bitmap.createBitmap(cache);
                item.setDrawingCacheEnabled(false);
                mDragBitmap = mListener.afterDrawingCache(item, bmp);
                mDragging = true;
                mStartPosition = position;
                mCurrentPosition = position;
                mDragY = y;
                mTouchOffset = y - item.getTop();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mListener.onStartPosition(position, position);
                invalidate();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mDragY = (int) ev.getY();
                int position = pointToPosition((int) ev.getX(), mDragY);
                // The dragged row now sits where the exchange put it.
                if (position != INVALID_POSITION && position != mCurrentPosition
                        && mListener.canExchange(mCurrentPosition, position)) {
                    mCurrentPosition = position;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mDragBitmap = null;
                invalidate();
                mListener.onStopPosition(mStartPosition, mCurrentPosition);
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragging && mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, 0, mDragY - mTouchOffset, null);
        }
    }

    /**
     * Drag callbacks; override the ones needed. By default every row can be dragged and every
     * exchange is accepted.
     */
    public static class SimpleAnimationDragItemListener {

        /** Whether a press at x, y (screen coordinates) on this row starts a drag. */
        public boolean canDrag(View itemView, int x, int y) {
            return true;
        }

        /** Called before the row's snapshot is taken. */
        public void beforeDrawingCache(View itemView) {
        }

        /** Called with the row's snapshot (null when none could be made); returns the image to drag. */
        public Bitmap afterDrawingCache(View itemView, Bitmap bitmap) {
            return bitmap;
        }

        /** 开始拖动监听: the pressed position, given as both arguments. */
        public void onStartPosition(int startPosition, int endPosition) {
        }

        /**
         * 结束拖动监听
         * @param opoint 要交换的位置
         * @param dpoint 被交换的位置
         */
        public void onStopPosition(int opoint, int dpoint) {
        }

        /** Moves the dragged row from position to dpoint; false leaves it where it is. */
        public boolean canExchange(int position, int dpoint) {
            return true;
        }
    }
}
