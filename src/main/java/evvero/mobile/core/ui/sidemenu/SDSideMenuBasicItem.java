package evvero.mobile.core.ui.sidemenu;

import android.content.Context;

/**
 * One row of a side menu: a title with its icon, and an icon for the row while it is pressed.
 * execute runs the row's action when it is tapped.
 */
public abstract class SDSideMenuBasicItem {
    public final String title;
    public final int iconResId;
    public final int activeIconResId;

    public SDSideMenuBasicItem(String title, int iconResId, int activeIconResId) {
        this.title = title;
        this.iconResId = iconResId;
        this.activeIconResId = activeIconResId;
    }

    public abstract void execute(Context context, SideMenuLayout layout);
}
