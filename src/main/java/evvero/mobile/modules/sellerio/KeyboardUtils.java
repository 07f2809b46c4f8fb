package evvero.mobile.modules.sellerio;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Soft keyboard helpers: a listener told when the keyboard opens or closes (judged from how much
 * of the window the keyboard covers), simulated key presses and a forced close.
 */
public class KeyboardUtils implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    /** Above this share of the window height covered, the keyboard counts as shown. */
    private static final float KEYBOARD_MIN_RATIO = 0.15f;

    private static final List<KeyboardUtils> sListeners = new ArrayList<>();

    private final View mRootView;
    private final SoftKeyboardToggleListener mCallback;
    private Boolean mVisible;

    private KeyboardUtils(Activity activity, SoftKeyboardToggleListener listener) {
        mCallback = listener;
        mRootView = activity.findViewById(android.R.id.content);
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mRootView.getWindowVisibleDisplayFrame(visible);
        int screenHeight = mRootView.getRootView().getHeight();
        boolean isVisible = screenHeight > 0 && (screenHeight - visible.bottom) > screenHeight * KEYBOARD_MIN_RATIO;
        // Only changes are reported, so a relayout with the keyboard still up is not a new toggle.
        if (mVisible == null || mVisible != isVisible) {
            mVisible = isVisible;
            mCallback.onToggleSoftKeyboard(isVisible);
        }
    }

    private void remove() {
        mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        removeKeyboardToggleListener(listener);
        sListeners.add(new KeyboardUtils(activity, listener));
    }

    public static void removeKeyboardToggleListener(SoftKeyboardToggleListener listener) {
        for (int i = sListeners.size() - 1; i >= 0; i--) {
            if (sListeners.get(i).mCallback == listener) {
                sListeners.remove(i).remove();
            }
        }
    }

    public static void removeAllKeyboardToggleListeners() {
        for (KeyboardUtils k : sListeners) {
            k.remove();
        }
        sListeners.clear();
    }

    /**
     * Presses and releases one key in the activity's focused view. A value 0 to 9 is the digit
     * key of that number; any other value is taken as a KeyEvent key code (e.g.
     * KeyEvent.KEYCODE_SEARCH).
     */
    public static void simulateKeyPress(Activity activity, int key) {
        int keyCode = (key >= 0 && key <= 9) ? KeyEvent.KEYCODE_0 + key : key;
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    public static void forceCloseKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
