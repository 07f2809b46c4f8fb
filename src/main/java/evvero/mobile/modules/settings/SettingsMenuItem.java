/*
 * Side-menu entry that leads to the settings screen, with its label and two drawables passed to
 * the base item.
 */
package evvero.mobile.modules.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import evvero.mobile.R;
import evvero.mobile.core.ui.sidemenu.SDSideMenuBasicItem;
import evvero.mobile.core.ui.sidemenu.SideMenuLayout;

public class SettingsMenuItem extends SDSideMenuBasicItem {
	
	public SettingsMenuItem() {		
		super("Settings", R.drawable.menu_settings_black, R.drawable.menu_settings);		
	}
	
	@Override
	public void execute(Context context, SideMenuLayout sideMenuLayout) {
		// Already in SettingsActivity: just close the menu. Otherwise start it and finish the
		// current activity, so the old screen is not left behind; the cast requires context to be
		// an Activity.
		boolean isContextSettings = (context instanceof SettingsActivity)? true: false;
		if (isContextSettings) {
			// are we on same activities
			sideMenuLayout.slideClose();
		} else {
			Intent intent = new Intent(context, SettingsActivity.class);
			context.startActivity(intent);
			
			((Activity)context).finish();
		}		
	}
}
