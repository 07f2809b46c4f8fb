/*
 * A RelativeLayout that routes touch through a ViewDragHelper created when it is attached to a
 * window. The helper decides interception, and onTouchEvent feeds it events only while it is
 * dragging or settling. Vertical child positions are clamped to one layout height either way, the
 * vertical drag range is two thirds of the height, and each position change is logged and
 * forwarded to an optional Callback.
 */
package evvero.mobile.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.customview.widget.ViewDragHelper;

public class SdDragLayout extends RelativeLayout {

    private ViewDragHelper mDragHelper;
    /**
     * Last state reported by the helper; isMoving reads it to choose who handles touch events.
     */
    private int mDraggingState;
    /**
     * Drag range given to the helper, recomputed on every size change.
     */
    private int mVerticalRange;
    private View mHeaderView;
    private Callback callback = null;

    public SdDragLayout(Context context) {
        super(context);
    }

    public SdDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SdDragLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    void init() {
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // mDragHelper exists only after onAttachedToWindow, so this relies on the view being
        // attached first.
        final boolean shouldIntercept = mDragHelper.shouldInterceptTouchEvent(ev);

        if (shouldIntercept) {
            return true;
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Outside a drag or settle, the RelativeLayout default handling is used.
        boolean moving = isMoving();
        if (moving) {
            mDragHelper.processTouchEvent(ev);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    public boolean isMoving() {
        return mDraggingState == ViewDragHelper.STATE_DRAGGING
                || mDraggingState == ViewDragHelper.STATE_SETTLING;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // For example, a height of 900 px gives a range of (int)(900 * 0.66) = 594.
        mVerticalRange = (int) (h * 0.66);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDragHelper = ViewDragHelper.create(this,
                1.0f, new ViewDragHelper.Callback() {
                    @Override
                    public boolean tryCaptureView(View child, int pointerId) {
                        // Refuses every child, so no view is captured by touch through this
                        // helper.
                        return false;
                    }

                    @Override
                    public int clampViewPositionVertical(View child, int top, int dy) {

                        final int topBound = -getHeight();
                        final int bottomBound = getHeight();
                        // Keeps top within one height above or below: with height 800, a top of
                        // -1000 becomes -800.
                        final int newTop = Math.min(Math.max(top, topBound), bottomBound);
                        return newTop;
                    }

                    @Override
                    public void onViewDragStateChanged(final int state) {
                        // Repeats of the current state are ignored.
                        if (state == mDraggingState) {
                            return;
                        }
                        final int oldState = mDraggingState;

                        mDraggingState = state;
                    }

                    @Override
                    public int getViewVerticalDragRange(View child) {
                        return mVerticalRange;
                    }

                    @Override
                    public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                        Log.d("Drag", "onViewPositionChanged left:" + left + ", top:" + top + ", dx:" + dx + ", dy; " + dy);

                        // Forwards to the callback from setCallback, if one is set.
                        if (callback != null) {
                            callback.onViewPositionChanged(left, top, dx, dy);
                        }

                        super.onViewPositionChanged(changedView, left, top, dx, dy);
                    }
                });
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Receives the dragged child's new left and top and the change dx and dy since the previous
     * position.
     */
    public static abstract class Callback {

        public abstract void onViewPositionChanged(int left, int top, int dx, int dy);
    }
}
