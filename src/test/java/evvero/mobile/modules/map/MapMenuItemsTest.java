/*
 * Checks four side-menu items in two ways. First, each item is executed from a plain Activity,
 * where it must finish that screen and start another with the expected extras. Second, it is
 * tapped inside a running MapActivity, where the resulting panel visibilities are checked. tap
 * drives the real menu button and list, so it relies on the button opening the menu and on row
 * titles matching exactly. fromOtherScreen and map build fresh Robolectric activities on every
 * call, so nothing carries over between the two halves of a test.
 */
package evvero.mobile.modules.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.core.ui.sidemenu.SDSideMenuBasicItem;
import evvero.mobile.modules.locationdetail.bus.BusServiceMenuItem;
import evvero.mobile.modules.search.SearchMenuItem;
import evvero.mobile.modules.trafficcamera.TrafficCameraActivityV2;
import evvero.mobile.modules.trafficcamera.TrafficCameraMenuItem;
import evvero.mobile.sd.SDMapSideMenuLayout;

/** The map's side menu items: Map, History, Bus Directory and Traffic, inside the map and from other screens. */
public class MapMenuItemsTest extends ServerTest {

    /** Opens the map's side menu with the search bar's menu button and taps the row with the title. */
    private static SDMapSideMenuLayout tap(MapActivity map, String title) {
        map.findViewById(R.id.menuButton).performClick();
        SDMapSideMenuLayout menu = map.findViewById(R.id.side_menu);
        // Fails here if the menu button did not open the menu, before any row lookup.
        assertTrue(menu.getIsMenuOpen());
        ListView rows = map.findViewById(R.id.MenuListView);
        ListAdapter adapter = rows.getAdapter();
        // Every row whose title matches is clicked, not just the first. If no row matches, nothing
        // is clicked and the returned menu stays open, so callers asserting it closed would fail.
        for (int i = 0; i < adapter.getCount(); i++)
            if (((SDSideMenuBasicItem) adapter.getItem(i)).title.equals(title))
                rows.performItemClick(adapter.getView(i, null, rows), i, i);
        // The menu is returned so callers can check that the tapped item closed it.
        return menu;
    }

    /** What the item starts when tapped on another screen, which it finishes. */
    private static Intent fromOtherScreen(SDSideMenuBasicItem item) {
        // A bare Activity stands for "another screen". The item gets a null second argument and
        // must finish this screen itself.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        item.execute(other, null);
        assertTrue(other.isFinishing());
        // Pops the intent the item started. This is null if it started nothing, and the callers'
        // getComponent would then throw.
        return shadowOf(other).getNextStartedActivity();
    }

    private static MapActivity map(Intent intent) {
        // Each call builds a separate, fully set-up MapActivity from the given intent.
        return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    }

    @Test
    public void historyOpensTheSearchPanelOnItsHistoryTab() {
        Intent intent = fromOtherScreen(new SearchMenuItem());
        assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
        // The tab code is compared as the raw integer the item puts in the extra. The default of 0
        // makes a missing extra fail.
        assertEquals(20161001, intent.getIntExtra("selectedTab", 0));
        MapActivity started = map(intent);
        assertEquals(View.VISIBLE, started.findViewById(R.id.tabRecentView).getVisibility());

        // Second half: the same item tapped inside a map that was opened with no extras.
        MapActivity map = map(new Intent());
        assertFalse(tap(map, "History").getIsMenuOpen());
        assertEquals(View.VISIBLE, map.findViewById(R.id.searchResultLayout).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.tabRecentView).getVisibility());
    }

    @Test
    public void busDirectoryOpensTheSearchPanelOnItsBusTab() {
        Intent intent = fromOtherScreen(new BusServiceMenuItem());
        assertEquals(20161005, intent.getIntExtra("selectedTab", 0));
        assertEquals(View.VISIBLE, map(intent).findViewById(R.id.tabBusServiceView).getVisibility());

        MapActivity map = map(new Intent());
        tap(map, "Bus Directory");
        assertEquals(View.VISIBLE, map.findViewById(R.id.tabBusServiceView).getVisibility());
    }

    @Test
    public void trafficOpensOverTheMapOrAsItsOwnScreen() {
        Intent intent = fromOtherScreen(new TrafficCameraMenuItem());
        assertEquals(TrafficCameraActivityV2.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("showMenuButton", false));

        MapActivity map = map(new Intent());
        // Traffic must close the side menu as well as showing its layout.
        assertFalse(tap(map, "Traffic").getIsMenuOpen());
        assertEquals(View.VISIBLE, map.findViewById(R.id.layout_traffic).getVisibility());
        assertEquals(map.getString(R.string.map_title_traffic), ((TextView) map.findViewById(R.id.TitleBarFragmentSearch)).getText().toString());
        // While Traffic is shown, its title replaces the search container, which is hidden.
        assertEquals(View.GONE, map.findViewById(R.id.searchContainer).getVisibility());
    }

    @Test
    public void mapClosesTrafficAndTheSearchPanel() {
        Intent intent = fromOtherScreen(new MapMenuItem());
        assertTrue(intent.getBooleanExtra("from_splash_screen", false));

        MapActivity map = map(new Intent());
        // Traffic is opened first so that Map has an open panel to close.
        tap(map, "Traffic");
        tap(map, "Map");
        assertEquals(View.GONE, map.findViewById(R.id.layout_traffic).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.searchContainer).getVisibility());

        tap(map, "History");
        // The History panel is opened and then closed by Map. Map must also close the menu.
        assertFalse(tap(map, "Map").getIsMenuOpen());
        assertEquals(View.GONE, map.findViewById(R.id.searchResultLayout).getVisibility());
    }
}
