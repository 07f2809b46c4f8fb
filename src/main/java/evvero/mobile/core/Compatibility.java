package evvero.mobile.core;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Wrappers for framework calls whose name changed across API levels.
 */
public class Compatibility {

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
