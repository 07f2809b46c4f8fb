/*
 * Side menu entry for the bus directory. Inside the map screen it opens the bus panel in place and
 * slides the menu shut; anywhere else it starts the map screen with the current country code,
 * search focus and the bus tab preselected, then finishes the current screen.
 */
package evvero.mobile.modules.locationdetail.bus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import evvero.mobile.R;
import evvero.mobile.core.ui.sidemenu.SDSideMenuBasicItem;
import evvero.mobile.core.ui.sidemenu.SideMenuLayout;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.modules.search.SearchHistoryTabItem;
import evvero.mobile.sd.SDBlackboard;

public class BusServiceMenuItem extends SDSideMenuBasicItem {

    public BusServiceMenuItem() {
        super("Bus Directory",
                R.drawable.menu_bus_black,
                R.drawable.menu_bus);
    }

    @Override
    public void execute(Context context, SideMenuLayout view) {
        if (context instanceof MapActivity) {
            ((MapActivity) context).openBusService();
            view.slideClose();
            return;
        }

        Intent i = new Intent(context, MapActivity.class);
        i.putExtra("countryCode", SDBlackboard.currentCountryCode);
        i.putExtra("searchFocus", true);
        i.putExtra("selectedTab", SearchHistoryTabItem.TAB_BUS);
        // The finish call after this casts context to Activity, so this path needs an Activity
        // context.
        context.startActivity(i);
        ((Activity) context).finish();
    }
}
