/*
 * Side-menu entry labelled "Map" with two icon drawables. Inside MapActivity, tapping it closes
 * the search fragment and slides the menu shut. From any other screen it starts MapActivity with
 * the "from_splash_screen" extra set to true, then finishes the caller.
 */
package evvero.mobile.modules.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import evvero.mobile.R;
import evvero.mobile.core.ui.sidemenu.SDSideMenuBasicItem;
import evvero.mobile.core.ui.sidemenu.SideMenuLayout;

public class MapMenuItem extends SDSideMenuBasicItem {


    public MapMenuItem() {
        super(
                "Map",
                R.drawable.menu_map_black,
                R.drawable.menu_map
        );
    }


    @Override
    public void execute(Context context, SideMenuLayout menuLayout) {
        if (context instanceof MapActivity) {
            MapActivity activity = (MapActivity) context;
            activity.closeSearchFragment();
            menuLayout.slideClose();
        } else {
            Intent intent = new Intent(context, MapActivity.class);
            intent.putExtra("from_splash_screen", true);
            context.startActivity(intent);
            ((Activity) context).finish();
        }
    }
}
