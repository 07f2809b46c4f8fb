/*
 * Stand-in for ExpandableLinearLayout of aakira's expandable-layout library
 * (com.github.aakira:expandable-layout), which Maven Central does not serve. Written for this
 * project from its callers; it holds only what they use.
 */
package com.github.aakira.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

/**
 * A LinearLayout that opens to its own height and closes to nothing. Open, it takes the height
 * its layout params ask for; closed, its height is 0 and it is GONE. toggle() animates between
 * the two over 300 ms. It starts open.
 */
public class ExpandableLinearLayout extends LinearLayout implements ExpandableLayout {

    private static final long DURATION = 300;
    private static final String KEY_SUPER = "super";
    private static final String KEY_EXPANDED = "expanded";

    private boolean expanded = true;
    private TimeInterpolator interpolator = new LinearInterpolator();
    private ExpandableLayoutListener listener;
    private ValueAnimator animator;
    /** The layout params last seen, and the height they asked for when they were put in. */
    private ViewGroup.LayoutParams ownParams;
    private int openHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public ExpandableLinearLayout(Context context) {
        super(context);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rows of a list share one view id, so saving the open state by id would mix them up; inside a
     * RecyclerView the adapter keeps that state and this layout saves none.
     */
    public void setInRecyclerView(boolean inRecyclerView) {
        setSaveEnabled(!inRecyclerView);
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setListener(ExpandableLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Opens or closes the layout at once, without animation or listener calls.
     */
    public void setExpanded(boolean expanded) {
        cancelAnimation();
        this.expanded = expanded;
        applyState();
    }

    /**
     * Stops any animation and lays the layout out again in its current state, taking the open
     * height from layout params the caller has put in since the last call.
     */
    public void initLayout() {
        cancelAnimation();
        applyState();
    }

    @Override
    public void toggle() {
        final boolean open = !expanded;
        final ViewGroup.LayoutParams lp = params();
        int from = animator != null && lp != null ? lp.height : (getVisibility() == GONE ? 0 : getHeight());
        cancelAnimation();
        expanded = open;
        if (listener != null) {
            if (open) {
                listener.onPreOpen();
            } else {
                listener.onPreClose();
            }
        }
        int to = open ? measureOpenHeight() : 0;
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams current = params();
                if (current != null) {
                    current.height = (Integer) animation.getAnimatedValue();
                    setLayoutParams(current);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    animator = null;
                    applyState();
                }
                if (listener != null) {
                    listener.onAnimationEnd();
                    if (!cancelled) {
                        if (open) {
                            listener.onOpened();
                        } else {
                            listener.onClosed();
                        }
                    }
                }
            }
        });
        animator.start();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(KEY_SUPER, super.onSaveInstanceState());
        state.putBoolean(KEY_EXPANDED, expanded);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPER));
            setExpanded(bundle.getBoolean(KEY_EXPANDED));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * The current layout params. Params the caller has put in since the last look give the open
     * height; those this layout resizes itself keep it.
     */
    private ViewGroup.LayoutParams params() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null && lp != ownParams) {
            ownParams = lp;
            openHeight = lp.height;
        }
        return lp;
    }

    private void applyState() {
        ViewGroup.LayoutParams lp = params();
        if (lp != null) {
            lp.height = expanded ? openHeight : 0;
            setLayoutParams(lp);
        }
        setVisibility(expanded ? VISIBLE : GONE);
    }

    /**
     * The height in pixels the open layout takes: a fixed height from the layout params, else its
     * children measured at the current width.
     */
    private int measureOpenHeight() {
        if (openHeight > 0) {
            return openHeight;
        }
        int width = getWidth();
        if (width == 0 && getParent() instanceof View) {
            View parent = (View) getParent();
            width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        }
        int widthSpec = width > 0
                ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return getMeasuredHeight();
    }

    private void cancelAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }
}
