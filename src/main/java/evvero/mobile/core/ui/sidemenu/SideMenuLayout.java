package evvero.mobile.core.ui.sidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import evvero.mobile.core.Action;

/**
 * A menu panel that slides in from the left edge over the screen. It starts closed (gone).
 * Touches outside it (forwarded with touchExecutor, e.g. from a blocker view behind it) drag it
 * back or, as a tap, close it.
 */
public class SideMenuLayout extends FrameLayout {
    private static final int SLIDE_DURATION = 250;

    private boolean isMenuOpen;
    private Action onSlideOpen;
    private Action onSlideClose;
    private final int touchSlop;
    private float touchDownX;
    private boolean touchDragged;

    public SideMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setVisibility(View.GONE);
    }

    public boolean getIsMenuOpen() {
        return isMenuOpen;
    }

    public void setOnSlideOpen(Action action) {
        onSlideOpen = action;
    }

    public void setOnSlideClose(Action action) {
        onSlideClose = action;
    }

    public void slideOpen() {
        boolean wasOpen = isMenuOpen;
        isMenuOpen = true;
        if (!wasOpen) {
            setVisibility(View.VISIBLE);
            setTranslationX(-menuWidth());
        }
        bringToFront();
        animate().cancel();
        animate().translationX(0).setDuration(SLIDE_DURATION);
        if (!wasOpen && onSlideOpen != null)
            onSlideOpen.execute();
    }

    /**
     * Opens the menu at widthPercent of the screen's width.
     */
    public void slideOpen(int widthPercent) {
        View parent = (View) getParent();
        if (parent != null && parent.getWidth() > 0) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = parent.getWidth() * widthPercent / 100;
            setLayoutParams(params);
        }
        slideOpen();
    }

    public void slideClose() {
        if (!isMenuOpen)
            return;
        isMenuOpen = false;
        animate().cancel();
        animate().translationX(-menuWidth()).setDuration(SLIDE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!isMenuOpen)
                    setVisibility(View.GONE);
            }
        });
        if (onSlideClose != null)
            onSlideClose.execute();
    }

    /**
     * Handles a touch outside the open menu: dragging left moves the menu with the finger; on
     * release it closes after a tap or a drag of more than a third of its width, and otherwise
     * opens fully again.
     */
    public void touchExecutor(MotionEvent event) {
        if (!isMenuOpen)
            return;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = event.getRawX();
                touchDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - touchDownX;
                if (Math.abs(dx) > touchSlop)
                    touchDragged = true;
                if (touchDragged) {
                    animate().cancel();
                    setTranslationX(Math.min(0, dx));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!touchDragged || getTranslationX() < -menuWidth() / 3)
                    slideClose();
                else
                    slideOpen();
                break;
        }
    }

    private float menuWidth() {
        if (getWidth() > 0)
            return getWidth();
        ViewGroup.LayoutParams params = getLayoutParams();
        return params != null && params.width > 0 ? params.width : getResources().getDisplayMetrics().widthPixels;
    }
}
