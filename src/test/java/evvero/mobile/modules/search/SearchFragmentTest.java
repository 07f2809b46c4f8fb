/*
 * Drives MapActivity's search panel end to end in Robolectric against the ServerTest server. The
 * tests type into the search bar, tap results and rows, confirm dialogs, and read back row titles
 * and view visibilities. Each test starts from cleared preferences, an empty static history list
 * and no Singapore saves, because saves outlive a test. Background loading is covered by await,
 * awaitAsyncTasks and by advancing the main looper. Many tests rebuild the screen, using the
 * searchFocus and selectedTab extras to open a tab directly, so they can check what persisted.
 */
package evvero.mobile.modules.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.core.SDPreferences;
import evvero.mobile.core.storage.AssetsUtil;
import evvero.mobile.core.storage.InternalStorage;
import evvero.mobile.gis.GeoSense;
import evvero.mobile.gis.maps.MapView;
import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.modules.map.RewardAdActivity;
import evvero.mobile.modules.nearby.NearbyActivityThree;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.sd.SDMapMenuItemProvider;

/** The map's search panel: type-ahead, History, My Saves, Bus Directory, ads tab, country, bottom navigation. */
public class SearchFragmentTest extends ServerTest {
    /**
     * The activity under test; view(id) looks up views in it, so each test assigns it first and
     * reassigns it whenever it rebuilds the screen.
     */
    private MapActivity screen;

    @Before
    public void emptyHistoryAndSaves() {
        // commit writes the cleared preferences synchronously, before any screen reads them.
        SDPreferences.getInstance().createEditor().clear().commit();
        // History is also held in this static list, which clearing preferences does not reach.
        SDMapMenuItemProvider.mSearchHistoryList.clear();
        deleteSaves();
    }

    /** Deletes every saved place of Singapore (saves outlive a test). */
    public static void deleteSaves() {
        Context context = RuntimeEnvironment.getApplication();
        FavoriteHelper.loadFavorites(context, "sg");
        // Loops over a copy, so deletions made while looping cannot change the list being walked.
        for (FavoriteHelper.FavoriteData saved : new ArrayList<>(FavoriteHelper.getFavorites("sg")))
            FavoriteHelper.deleteFavorite(context, "sg", saved.data.favID);
    }

    private static void idle(long ms) {
        // idleFor advances the main-looper clock by ms and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Waits until the lists hold what is expected and the AsyncTasks that fill them in the
     * background have ended, then runs the tab redraws that they posted last.
     */
    private static void awaitReloads(BooleanSupplier lists) {
        await(lists);
        awaitAsyncTasks();
        // idle(0) runs tasks that are already due without moving the clock.
        idle(0);
    }

    private static MapActivity map(Intent intent) {
        return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    }

    /** The row's view, with the list laid out on a large screen. */
    private static View row(RecyclerView list, int position) {
        // Measuring and laying out at an exact 1000 by 4000 px creates enough row holders; without
        // layout, findViewHolderForAdapterPosition returns null for the requested position.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.TitleLabel)).getText().toString();
    }

    /** Taps the view under root showing the text. */
    private static void tapText(View root, String text) {
        View view = find(root, text);
        if (view == null) throw new AssertionError("no " + text);
        view.performClick();
    }

    private static View find(View view, String text) {
        // Text is trimmed, so labels with padding spaces still match.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) return view;
        // A RecyclerView has no child rows until it is laid out; row() is called only for that
        // side effect, so the walk below can search its rows.
        if (view instanceof RecyclerView) row((RecyclerView) view, 0);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        // null means no match under this view; tapText turns that into a test failure.
        return null;
    }

    /**
     * The generic return type lets callers assign the result to EditText, RecyclerView and so on
     * without a cast.
     */
    private <T extends View> T view(int id) {
        return screen.findViewById(id);
    }

    /** Taps the search bar and types the text; the search runs 200 ms after the last key. */
    private RecyclerView search(String text) {
        view(R.id.searchEditCover).performClick();
        EditText field = view(R.id.searchEditText);
        field.requestFocus();
        field.setText(text);
        // Waits out the 200 ms typing delay so the search has been sent; results may still arrive
        // later, which is why callers await.
        idle(200);
        return view(R.id.searchResultView);
    }

    /** Searches and taps the result at the position, as the type-ahead list shows it. */
    private void pick(String text, int position) {
        RecyclerView results = search(text);
        // Results come from the server asynchronously, so the test waits until the list has a row
        // at this position before tapping it.
        await(() -> rows(results) > position);
        row(results, position).findViewById(R.id.mainLayout).performClick();
    }

    /** Clears the search bar (the picked place's name) and taps it: the History tab opens. */
    private RecyclerView openHistory() {
        view(R.id.clearButton).performClick();
        view(R.id.searchEditCover).performClick();
        return view(R.id.tabRecentView);
    }

    private static void confirm() {
        // Presses the positive button of the most recent alert dialog, then runs the work that
        // press posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void typedSearchListsMatchesWhoseTapOpensThePlaceCard() {
        screen = map(new Intent());
        RecyclerView results = search("orchard");
        // The server's data gives 17 matches for "orchard", and Orchard Central Car Park comes
        // first.
        await(() -> rows(results) == 17);
        assertEquals("Orchard Central Car Park", title(results, 0));

        row(results, 0).findViewById(R.id.mainLayout).performClick();
        // Tapping a result shows the info card with its name and address and hides the result
        // list.
        assertEquals("Orchard Central Car Park, 181 Orchard Road Singapore 238896", ((TextView) view(R.id.textView)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.layout_map_info).getVisibility());
        assertEquals(View.GONE, view(R.id.searchResultLayout).getVisibility());
        // Tapping a result also sends an act=others_search request to the server.
        await(() -> server.hits().stream().anyMatch(h -> h.contains("act=others_search")));
    }

    @Test
    public void blankInputSearchesNothingAndNoMatchEmptiesTheList() {
        screen = map(new Intent());
        RecyclerView results = search("orchard");
        await(() -> rows(results) == 17);

        // Whitespace-only input sends no search: after 500 ms the list still holds the earlier 17
        // rows, and the clear button stays hidden.
        search("   ");
        idle(500);
        assertEquals(17, rows(results));
        assertEquals(View.GONE, view(R.id.clearButton).getVisibility());

        search("zzzz");
        // A query with no match empties the list and hides the progress bar.
        await(() -> rows(results) == 0);
        assertEquals(View.GONE, view(R.id.progress_bar).getVisibility());
    }

    @Test
    public void historyKeepsTappedResultsAndDeletesTickedOnesAndOne() {
        screen = map(new Intent());
        // Picks row 1 and then row 0; the History tab then lists the later pick, Orchard Central
        // Car Park, at the top.
        pick("orchard", 1);
        view(R.id.clearButton).performClick();
        pick("orchard", 0);

        RecyclerView history = openHistory();
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(2, rows(history));
        assertEquals("Orchard Central Car Park", title(history, 0));

        // Ticking row 1 and pressing Remove deletes only ticked entries, and idle(0) lets the tick
        // register first; buttonDelete below removes a single row after confirmation.
        row(history, 1).findViewById(R.id.buttonSelect).performClick();
        idle(0);
        view(R.id.buttonRemove).performClick();
        assertEquals(1, rows(history));
        assertEquals("Orchard Central Car Park", title(history, 0));

        row(history, 0).findViewById(R.id.buttonDelete).performClick();
        confirm();
        assertEquals(0, rows(history));
        // A freshly built screen also shows an empty History tab, so the deletions persisted.
        screen = map(new Intent());
        view(R.id.searchEditCover).performClick();
        assertEquals(0, rows(view(R.id.tabRecentView)));
    }

    @Test
    public void tickedHistoryEntriesAreViewedTogetherOnTheMap() throws Exception {
        screen = map(new Intent());
        pick("orchard", 0);
        pick("orchard", 1);

        RecyclerView history = openHistory();
        assertEquals(2, rows(history));
        row(history, 0).findViewById(R.id.buttonSelect).performClick();
        idle(0);
        row(history, 1).findViewById(R.id.buttonSelect).performClick();
        idle(0);
        view(R.id.buttonSelectView).performClick();

        assertEquals(View.GONE, view(R.id.searchResultLayout).getVisibility());
        // Reflection reads MapView's private pins list, which must hold one pin for each of the
        // two ticked entries.
        Field pins = MapView.class.getDeclaredField("pins");
        pins.setAccessible(true);
        assertEquals(2, ((List<?>) pins.get(view(R.id.MapView))).size());
        assertEquals(View.VISIBLE, view(R.id.layout_map_info).getVisibility());
    }

    @Test
    public void savedPlacesAreListedInMySavesAndDeletedTickedAndOne() {
        screen = map(new Intent());
        pick("orchard", 1);
        view(R.id.buttonSave).performClick();
        confirm();
        // Waiting for the yellow star shows the first save has finished before the search bar is
        // cleared for the second pick.
        await(() -> view(R.id.star_yellow).getVisibility() == View.VISIBLE);
        view(R.id.clearButton).performClick();
        pick("orchard", 0);
        view(R.id.buttonSave).performClick();
        confirm();

        // selectedTab 20161002 opens My Saves directly, and searchFocus opens the search panel.
        screen = map(new Intent().putExtra("searchFocus", true).putExtra("selectedTab", 20161002));
        RecyclerView saves = view(R.id.tabFavoriteView);
        assertEquals(View.VISIBLE, saves.getVisibility());
        awaitReloads(() -> rows(saves) == 2);
        // The place saved last is listed first.
        assertEquals("Orchard Central Car Park", title(saves, 0));

        row(saves, 1).findViewById(R.id.buttonSelect).performClick();
        idle(0);
        view(R.id.buttonRemove).performClick();
        assertEquals(1, rows(saves));
        assertEquals("Orchard Central Car Park", title(saves, 0));

        row(saves, 0).findViewById(R.id.buttonDelete).performClick();
        confirm();
        assertEquals(0, rows(saves));
    }

    @Test
    public void mySavesAreReorderedByDragging() {
        screen = map(new Intent());
        pick("orchard", 0);
        view(R.id.buttonSave).performClick();
        confirm();
        view(R.id.clearButton).performClick();
        pick("orchard", 1);
        view(R.id.buttonSave).performClick();
        confirm();
        screen = map(new Intent().putExtra("searchFocus", true).putExtra("selectedTab", 20161002));
        RecyclerView saves = view(R.id.tabFavoriteView);
        // The lists reload in the background (saves, then bus services); a reload ends a drag.
        awaitReloads(() -> rows(saves) == 2 && view(R.id.buttonSelectViewLayout).getVisibility() == View.VISIBLE
                && rows(view(R.id.tabBusServiceView)) == 6);
        // The titles are captured before the drag, so the check does not depend on the order the
        // saves started in.
        String first = title(saves, 0), second = title(saves, 1);

        View top = row(saves, 0);
        // Touches near the left edge, halfway down the top row.
        float x = 10, y = top.getTop() + top.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        // ACTION_DOWN followed by 1000 ms with no movement is a long press, which starts the drag.
        saves.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(1000);
        // Ten moves of a fifth of a row height each carry the finger two rows down, past the
        // second row, 20 ms apart.
        for (int step = 1; step <= 10; step++)
            saves.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 1000 + step * 20, MotionEvent.ACTION_MOVE, x, y + step * top.getHeight() / 5f, 0));
        // The release comes 100 ms after the last move, at the same two-row offset, and the idle
        // after it lets the new order be stored.
        saves.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime + 1300, MotionEvent.ACTION_UP, x, y + 2 * top.getHeight(), 0));
        idle(1000);

        // Rebuilding the screen reads the order back, so the swapped titles show that the reorder
        // was saved.
        screen = map(new Intent().putExtra("searchFocus", true).putExtra("selectedTab", 20161002));
        RecyclerView reloaded = view(R.id.tabFavoriteView);
        awaitReloads(() -> rows(reloaded) == 2);
        assertEquals(second, title(reloaded, 0));
        assertEquals(first, title(reloaded, 1));
    }

    @Test
    public void busDirectoryListsServicesByCategoryAndOpensTheRoute() {
        // selectedTab 20161005 opens the Bus Directory, where the server's data yields 6 services
        // and 5 category chips.
        screen = map(new Intent().putExtra("searchFocus", true).putExtra("selectedTab", 20161005));
        RecyclerView buses = view(R.id.tabBusServiceView);
        await(() -> rows(buses) == 6);
        ViewGroup categories = view(R.id.bus_flow_layout);
        assertEquals(5, categories.getChildCount());

        tapText(categories, "Express");
        await(() -> rows(buses) == 1);
        // The Express category leaves a single service; only the digits of the label are compared,
        // so any other text in the label is ignored.
        assertEquals("502", ((TextView) row(buses, 0).findViewById(R.id.TitleLabel)).getText().toString().replaceAll("\\D", ""));

        row(buses, 0).findViewById(R.id.mainLayout).performClick();
        // Tapping the service and then Details starts BusRouteActivity with the bus number; the
        // class is checked by its name string.
        view(R.id.buttonDetails).performClick();
        Intent route = shadowOf(screen).getNextStartedActivity();
        assertEquals("evvero.mobile.modules.locationdetail.bus.BusRouteActivity", route.getComponent().getClassName());
        assertEquals("502", route.getStringExtra("bus_number"));
    }

    @Test
    public void removePopupAdsTabOpensTheRewardScreen() {
        screen = map(new Intent());
        view(R.id.searchEditCover).performClick();
        // The tab strip shows a "Remove Popup Ads" tab whose tap starts RewardAdActivity.
        tapText(view(R.id.recyclerViewTab), "Remove Popup Ads");
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RewardAdActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void countryPickerChangesTheCountry() {
        // Copies the bundled internal assets into storage and reads them with GeoSense before the
        // screen opens, since the country picker is opened in this test.
        AssetsUtil.copy("internal", InternalStorage.getStorageDirectory(), true);
        GeoSense.readData();
        screen = map(new Intent());
        view(R.id.countryButton).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // Choosing item 1 and then cancelling leaves the country as sg; choosing it and confirming
        // switches to my and relabels the button.
        shadowOf(picker).clickOnItem(1);
        picker.cancel();
        idle(0);
        assertEquals("sg", SDBlackboard.currentCountryCode);

        view(R.id.countryButton).performClick();
        picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(1);
        confirm();
        assertEquals("my", SDBlackboard.currentCountryCode);
        assertEquals("my", ((Button) view(R.id.countryButton)).getText().toString());
    }

    @Test
    public void bottomNavigationNearbyReplacesTheMap() {
        screen = map(new Intent());
        // The Nearby tab starts NearbyActivityThree with the current country code and finishes the
        // map screen.
        view(R.id.bottom_nav_def_nearby).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(NearbyActivityThree.class.getName(), next.getComponent().getClassName());
        assertEquals("sg", next.getStringExtra("countryCode"));
        assertTrue(screen.isFinishing());
    }
}
