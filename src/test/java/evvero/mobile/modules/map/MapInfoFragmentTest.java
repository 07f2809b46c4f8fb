/*
 * Drives the place card over the map. A fresh map is built, its search is filled with a keyword,
 * the first result is picked, and then the card's buttons are tapped. tap checks that a button is
 * visible, clicks it and returns the intent the map started, while touch climbs to the nearest
 * clickable parent first. Each test checks which screen a button starts and the extras it carries,
 * or the card's own visibility and height. The screen field is replaced on every place call, and
 * view reads from the current screen.
 */
package evvero.mobile.modules.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.StartApp;
import evvero.mobile.modules.businessdetail.BusinessDetailActivityV3;
import evvero.mobile.modules.businessdirectory.BusinessInfoDirectoryActivity;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.direction.DirectionActivity;
import evvero.mobile.modules.locationdetail.Places;
import evvero.mobile.modules.locationdetail.erp.ErpDetailActivityV2;
import evvero.mobile.modules.locationdetail.expresswayexit.ExpressWayExitActivityV2;
import evvero.mobile.modules.locationdetail.trafficcam.TrafficCameraLocationDetailActivityV2;
import evvero.mobile.modules.nearby.NearbyActivityThree;
import evvero.mobile.modules.search.SearchFragmentTest;

/** The place card over the map, for a place picked from the search. */
public class MapInfoFragmentTest extends ServerTest {
    /**
     * Replaced by each place call; the maps built earlier in a test are not destroyed.
     */
    private MapActivity screen;

    private static void idle() {
        // 200 ms of looper time is enough for the search text to be posted and the card to update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private <T extends View> T view(int id) {
        return screen.findViewById(id);
    }

    /** A map whose search picked the first result for the keyword. */
    private void place(String keyword) {
        // Built without an intent, unlike the map screen tests, which pass from_splash_screen.
        screen = Robolectric.buildActivity(MapActivity.class).setup().get();
        search(keyword);
    }

    /** The map's search picks the first result for the keyword. */
    private void search(String keyword) {
        // The search field sits behind a cover view, which must be clicked first to open it.
        view(R.id.searchEditCover).performClick();
        EditText field = view(R.id.searchEditText);
        field.requestFocus();
        field.setText(keyword);
        idle();
        RecyclerView results = view(R.id.searchResultView);
        await(() -> {
            // The results list is measured and laid out by hand on each poll, at an exact
            // 1000×2000 px, so view holders exist. Without that, findViewHolderForAdapterPosition
            // returns null.
            results.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            results.layout(0, 0, 1000, 2000);
            RecyclerView.ViewHolder first = results.findViewHolderForAdapterPosition(0);
            // The first result must contain the keyword, ignoring case. This keeps the test from
            // picking a result left over from an earlier query, for example when a second search
            // runs on the same screen.
            return first != null && Places.texts(first.itemView).toString().toLowerCase().contains(keyword.toLowerCase());
        });
        // Clicking the result's main layout picks the place and shows its card.
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainLayout).performClick();
    }

    /** A finger on the view: the tap goes to it or to its nearest clickable parent. */
    private Intent touch(View view) {
        // Walks up the parents until it reaches a clickable view, as a real tap would be handled.
        while (!view.isClickable())
            view = (View) view.getParent();
        view.performClick();
        // Reads the activities started by this map only, so intents from earlier screens are not
        // seen.
        return shadowOf(screen).getNextStartedActivity();
    }

    private Intent tap(int button) {
        // Checking visibility first keeps a hidden button from passing just because performClick
        // still runs its listener.
        assertEquals(View.VISIBLE, view(button).getVisibility());
        view(button).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static String venue(Intent intent, String extra) {
        // Every screen opened from the card receives the place as a parcelled
        // LocationBusinessServiceOutput; venue is compared by name.
        return ((LocationBusinessServiceOutput) intent.getParcelableExtra(extra)).venue;
    }

    @Test
    public void detailButtonOpensTheScreenOfThePlacesKind() {
        place("Traffic Camera CTE");
        // Each kind of place has its own detail button: a camera, rates for ERP, the title text
        // for an exit and Details for a business.
        Intent camera = tap(R.id.buttonCamera);
        assertEquals(TrafficCameraLocationDetailActivityV2.class.getName(), camera.getComponent().getClassName());
        assertEquals("Traffic Camera CTE Orchard Road Exit", venue(camera, "data"));

        place("ERP 12");
        Intent erp = tap(R.id.buttonRates);
        assertEquals(ErpDetailActivityV2.class.getName(), erp.getComponent().getClassName());

        place("CTE Exit 5");
        // The exit card has no dedicated button; a touch on its text reaches the clickable parent
        // that opens the exit screen.
        Intent exit = touch(view(R.id.textView));
        assertEquals(ExpressWayExitActivityV2.class.getName(), exit.getComponent().getClassName());
        assertEquals("CTE Exit 5 Orchard Road", venue(exit, "data"));

        place("Kopi Corner");
        Intent business = tap(R.id.buttonDetails);
        assertEquals(BusinessDetailActivityV3.class.getName(), business.getComponent().getClassName());
    }

    @Test
    public void directionsAndNearbyStartFromThePlace() {
        place("orchard");
        Intent directions = tap(R.id.buttonDirection);
        assertEquals(DirectionActivity.class.getName(), directions.getComponent().getClassName());
        assertEquals("Orchard Central Car Park", venue(directions, "endData"));
        // Only the end place is passed; no start place is set.
        assertNull(directions.getParcelableExtra("startData"));

        Intent nearby = tap(R.id.buttonNearby);
        assertEquals(NearbyActivityThree.class.getName(), nearby.getComponent().getClassName());
        // The nearby screen is told through "mapInfo" that it was opened from the card, and it
        // receives the place under "mapInfoData".
        assertTrue(nearby.getBooleanExtra("mapInfo", false));
        assertEquals("Orchard Central Car Park", venue(nearby, "mapInfoData"));
        assertEquals(103.8, nearby.getDoubleExtra("longitude", 0), 0.1);
        // Opening nearby also finishes the map screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareSendsThePlacesLink() {
        place("orchard");
        view(R.id.buttonShare).performClick();
        // The share intent is started after an await, not on the click itself, so the test polls
        // for it.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The started intent is a chooser, and the send intent inside it carries the text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the venue name, then " : ", then a link on the local test server.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Orchard Central Car Park : http://127.0.0.1:"));
    }

    @Test
    public void starSavesThePlaceAndUnsavesIt() {
        // Clearing the saves first means the star starts green for the place.
        SearchFragmentTest.deleteSaves();
        place("orchard");
        view(R.id.buttonSave).performClick();
        // Saving asks for confirmation first; the positive button confirms, and the yellow star
        // appears only after the save completes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> view(R.id.star_yellow).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(R.id.star_green).getVisibility());

        // The second tap unsaves at once, with no dialog and no wait, since the asserts follow
        // right away.
        view(R.id.buttonSave).performClick();
        assertEquals(View.VISIBLE, view(R.id.star_green).getVisibility());
        assertEquals(View.GONE, view(R.id.star_yellow).getVisibility());
    }

    @Test
    public void cardExpandsAndANewPlaceShowsItsWholeCardThatCloses() {
        place("orchard");
        // Tapping the collapsed card expands it: the popUpLayout is hidden and the info layout
        // gets a fixed positive height.
        touch(view(R.id.popUpLayout));
        assertEquals(View.GONE, view(R.id.popUpLayout).getVisibility());
        assertTrue(view(R.id.layout_map_info).getLayoutParams().height > 0);

        // A new search on the same screen resets the card: the popUpLayout shows again and the
        // height goes back to WRAP_CONTENT.
        search("Kopi Corner");
        idle();
        List<String> texts = StartApp.visibleTexts(screen);
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.startsWith("Kopi Corner")) && texts.contains("Details"));
        assertEquals(View.VISIBLE, view(R.id.popUpLayout).getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, view(R.id.layout_map_info).getLayoutParams().height);

        // The right button closes the card completely.
        view(R.id.rightButton).performClick();
        assertEquals(View.GONE, view(R.id.layout_map_info).getVisibility());
    }

    @Test
    public void categoryCardOpensItsDirectoryWhoseTabsSwitchLists() {
        place("cafe");
        // A category result has no single place, so the whole card fragment is tapped to open its
        // directory.
        Intent directory = tap(R.id.fragmentMapInfo);
        assertEquals(BusinessInfoDirectoryActivity.class.getName(), directory.getComponent().getClassName());
        // The directory is opened with directory_type "all" in the item's hash data.
        assertEquals("all", ((LocationBusinessServiceOutput) directory.getParcelableExtra("item")).hashData.get("directory_type"));

        BusinessInfoDirectoryActivity list = Robolectric.buildActivity(BusinessInfoDirectoryActivity.class, directory).setup().get();
        // The directory is built from the card's own intent and given two seconds of looper time
        // to load before its tabs are used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        list.findViewById(R.id.buttonAllInfo).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.recyclerInfoDirectory).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.nearbyLayout).getVisibility());
        // The two tabs switch between the info list and the nearby layout, each hiding the other.
        list.findViewById(R.id.buttonNearbyInfo).performClick();
        assertEquals(View.GONE, list.findViewById(R.id.recyclerInfoDirectory).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.nearbyLayout).getVisibility());
        // Unlike nearby from the map card, switching tabs does not finish the directory screen.
        assertFalse(list.isFinishing());
    }
}
