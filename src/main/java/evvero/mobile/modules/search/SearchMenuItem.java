/*
 * Side-menu entry that shows the search history. Inside MapActivity it opens the history there and
 * closes the menu. From any other screen it starts MapActivity with the current country code,
 * search focus and the history tab selected, then finishes the current screen.
 */
package evvero.mobile.modules.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import evvero.mobile.R;
import evvero.mobile.core.ui.sidemenu.SDSideMenuBasicItem;
import evvero.mobile.core.ui.sidemenu.SideMenuLayout;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.sd.SDBlackboard;

public class SearchMenuItem extends SDSideMenuBasicItem
{
    public SearchMenuItem()
    {
        super("History", R.drawable.menu_search_black, R.drawable.menu_search);
    }

    @Override
    public void execute(Context context, SideMenuLayout layout)
    {
        if(context instanceof MapActivity)
        {
            MapActivity map = ((MapActivity)context);
            map.openSearchHistory();
            layout.slideClose();
        }
        else
        {
            Intent mapIntent = new Intent(context, MapActivity.class);
            mapIntent.putExtra("countryCode", SDBlackboard.currentCountryCode);
            mapIntent.putExtra("searchFocus", true);
            mapIntent.putExtra("selectedTab", SearchHistoryTabItem.TAB_HISTORY);
            context.startActivity(mapIntent);
            ((Activity)context).finish();
        }
    }
}
