/*
 * Exercises BusinessInfoDirectoryActivity, one directory entry's screen. It shows a nearby
 * ListView first and a paged listing RecyclerView reached through buttonAllInfo. Tests open it
 * either by clicking a Medical-group entry on the directory home, or by handing
 * SDActivityHelper.startActivityBusinessListing a hand-built item for any category. Both routes
 * pass through start(), which checks where the intent goes. Helpers read the nearby adapter and
 * the listing's cell list, and frame() advances the main looper so smooth scrolls reach the end
 * rows that load the next page.
 */
package evvero.mobile.modules.businessdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.ServerTest;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.modules.businessdetail.BusinessDetailActivityV3;
import evvero.mobile.modules.businesslisting.BusinessListingCell;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.modules.imagepreview.LocationBusinessImagePreviewActivity;
import evvero.mobile.modules.map.MapActivity;

/** A directory entry's screen: its nearby tab (shown first) and its listing tab, each paged. */
public class BusinessInfoDirectoryActivityTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loadFavorites() {
        FavoriteHelper.loadFavorites(app, "sg"); // as SearchFragment does before the directory tab opens
    }

    /** The screen as the directory home opens it for "Clinics" (Medical). */
    private Activity openClinics() {
        return openMedical("Clinics");
    }

    /** The screen as the directory home opens it for an entry of the Medical group (Medical, Food & Beverage). */
    private Activity openMedical(String entry) {
        Activity directory = BusinessDirectoryActivityTest.open();
        directory.findViewById(R.id.buttonMedical).performClick();
        // Entries load after the group click, so the label is awaited before it is found again and
        // clicked.
        await(() -> BusinessDirectoryActivityTest.find(directory.getWindow().getDecorView(), R.id.TitleLabelLeft, entry) != null);
        BusinessDirectoryActivityTest.find(directory.getWindow().getDecorView(), R.id.TitleLabelLeft, entry).performClick();
        // The click only records the started intent; start() builds the screen from it.
        return start(shadowOf(app).getNextStartedActivity());
    }

    /** The screen as a saved directory or a business's "dealing with" entry opens it. */
    private Activity openCategory(int category, String name) {
        LocationBusinessServiceOutput item = new LocationBusinessServiceOutput();
        // These are the values the directory home's item carries: "t" of "11" and directory_type
        // "all", with "cat" holding the category number and "v" the title. populateData then fills
        // the item's typed fields, such as categoryID, from these strings.
        item.hashData.put("t", "11");
        item.hashData.put("directory_type", "all");
        item.hashData.put("cat", String.valueOf(category));
        item.hashData.put("v", name);
        item.populateData();
        // startActivityBusinessListing needs an activity to start from, so a blank one is built.
        // The intent it starts is then read from the application's record of started activities.
        SDActivityHelper.startActivityBusinessListing(Robolectric.buildActivity(Activity.class).setup().get(), item);
        return start(shadowOf(app).getNextStartedActivity());
    }

    private static Activity start(Intent intent) {
        // A wrong destination fails here with a clear message, before Robolectric tries to build
        // it.
        assertEquals(BusinessInfoDirectoryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BusinessInfoDirectoryActivity.class, intent).setup().get();
    }

    private static ListView nearby(Activity activity) {
        return activity.findViewById(R.id.ListView);
    }

    /** The names of the nearby rows, once the list has loaded a page (banner rows left out). */
    private static Set<String> nearbyNames(Activity activity) {
        ListAdapter adapter = nearby(activity).getAdapter();
        Set<String> names = new HashSet<>();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) != null) names.add(((LocationBusinessServiceOutput) adapter.getItem(i)).venue);
        return names;
    }

    /** The nearby row views laid out, scrolled to the top. */
    private static View nearbyRow(Activity activity, int position) {
        // Rows exist as children only after the list has laid them out, so the test waits until
        // enough are present. Child positions count from the first visible row.
        await(() -> nearby(activity).getChildCount() > position);
        return nearby(activity).getChildAt(position);
    }

    /** Lets a scroll animation run on for one more frame. */
    private static boolean frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        // Returning true lets it sit before && in an await condition, so every poll also advances
        // time by one frame.
        return true;
    }

    private static RecyclerView listing(Activity activity) {
        return activity.findViewById(R.id.recyclerInfoDirectory);
    }

    private static List<?> listingCells(Activity activity) {
        // The dataset holds every cell, including load-more and feedback cells, not only the rows
        // laid out on screen.
        return ((SdRecyclerViewAdapter) listing(activity).getAdapter()).dataset;
    }

    @Test
    public void nearbyTabListsTheEntrysBusinessesAroundThePosition() {
        Activity activity = openClinics();
        await(() -> nearbyNames(activity).contains("Orchard Family Clinic"));

        assertEquals("Clinics", ((TextView) activity.findViewById(R.id.TitleBar)).getText().toString());
        // Exactly one business is listed for Clinics. The request naming 103 shows the list was
        // fetched for that entry's category.
        assertEquals(Set.of("Orchard Family Clinic"), nearbyNames(activity));
        await(() -> server.hits().stream().anyMatch(hit -> hit.contains("103")));
    }

    @Test
    public void nearbyRowPinsTheBusinessOnTheMapWhoseTitleOpensItsDetail() {
        Activity activity = openClinics();
        View row = nearbyRow(activity, 0);
        // The row click passes position 0 and id 0. It opens the map with a pin instead of the
        // detail screen, and this screen finishes.
        nearby(activity).performItemClick(row, 0, 0);

        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The pin names the detail activity's class. Building MapActivity from this intent and
        // clicking pin_title shows that class is what opens, with the business passed as "data".
        assertEquals(BusinessDetailActivityV3.class, map.getSerializableExtra("pinActivityClass"));
        assertEquals("Orchard Family Clinic", map.getStringExtra("pinTitle"));
        assertTrue(activity.isFinishing());

        MapActivity pinned = Robolectric.buildActivity(MapActivity.class, map).setup().get();
        pinned.findViewById(R.id.pin_title).performClick();
        Intent detail = shadowOf(pinned).getNextStartedActivity();
        assertEquals(BusinessDetailActivityV3.class.getName(), detail.getComponent().getClassName());
        assertEquals("Orchard Family Clinic", ((LocationBusinessServiceOutput) detail.getParcelableExtra("data")).venue);
    }

    @Test
    public void nearbyCallButtonDialsTheBusinessAndCountsTheCall() {
        Activity activity = openClinics();
        nearbyRow(activity, 0).findViewById(R.id.imageButtonCall).performClick();

        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is dialled as stored, space included. The later request naming 9002, the
        // clinic's companyID in the listing test, records the call.
        assertEquals("tel:6238 0100", dial.getData().toString());
        await(() -> server.hits().stream().anyMatch(hit -> hit.contains("9002")));
    }

    @Test
    public void nearbyImageOpensThePreview() {
        Activity activity = openClinics();
        nearbyRow(activity, 0).findViewById(R.id.IconButton).performClick();

        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(LocationBusinessImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(LocationBusinessImagePreviewActivity.class, preview).setup().get();
        assertEquals("Orchard Family Clinic", ((TextView) screen.findViewById(R.id.TitleBar)).getText().toString());
    }

    @Test
    public void nearbyWithNothingAroundSaysSo() {
        Activity activity = openCategory(65, "Places of Worship"); // mosques are places, not businesses
        // A count of 1 is the single no-data row. Its text names the entry and the 30km radius.
        await(() -> nearby(activity).getAdapter().getCount() == 1);

        View row = nearbyRow(activity, 0);
        assertEquals("No Places of Worship found within 30km", ((TextView) row.findViewById(R.id.textViewNoData)).getText().toString());
    }

    @Test
    public void nearbyLoadsMoreUntilEveryBusinessIsListed() {
        Activity activity = openCategory(106, "Hawker Stall"); // 52 stalls, 50 a page
        awaitRequests(() -> nearbyNames(activity).size() == 50); // rows are drawn when the page ends

        nearby(activity).smoothScrollToPosition(nearby(activity).getAdapter().getCount() - 1); // to the load-more row
        // frame() keeps the smooth scroll moving until the load-more row comes into view and the
        // second page, with the last 2 stalls, arrives.
        await(() -> frame() && nearbyNames(activity).size() == 52);
        assertEquals(53, nearby(activity).getAdapter().getCount()); // 52 stalls and the banner, no load-more row
    }

    @Test
    public void listingTabListsTheEntrysBusinessesAndOpensOne() {
        Activity activity = openClinics();
        activity.findViewById(R.id.buttonAllInfo).performClick();
        // buttonAllInfo switches to the listing tab, which loads its own first page. Children
        // appear once the RecyclerView lays out those cells.
        await(() -> listing(activity).getChildCount() > 0);

        assertEquals(1, listingCells(activity).size());
        assertTrue(listingCells(activity).get(0) instanceof BusinessListingCell);
        View row = listing(activity).getChildAt(0);
        assertEquals("Orchard Family Clinic", ((TextView) row.findViewById(R.id.TitleLabel)).getText().toString());

        row.findViewById(R.id.BackgroundLayout).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(BusinessDetailActivityV3.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the business parcelled as "data", identified here by its
        // companyID.
        assertEquals(9002, ((LocationBusinessServiceOutput) detail.getParcelableExtra("data")).companyID);
    }

    @Test
    public void listingListsOnlyTheBusinessesOfTheDirectorysCountry() {
        // A single cell proves the Desserts listing is limited to the directory's country, "sg"
        // from the home's intent.
        Activity activity = openMedical("Desserts"); // Singapore's; Kuala Lumpur has one too
        activity.findViewById(R.id.buttonAllInfo).performClick();
        await(() -> listing(activity).getChildCount() > 0);

        assertEquals(1, listingCells(activity).size());
        assertEquals("Sweet Spoon Desserts", ((TextView) listing(activity).getChildAt(0).findViewById(R.id.TitleLabel)).getText().toString());
    }

    @Test
    public void listingLoadsTheNextPageAtItsEnd() {
        Activity activity = openCategory(106, "Hawker Stall");
        activity.findViewById(R.id.buttonAllInfo).performClick();
        await(() -> listingCells(activity).size() == 51); // 50 stalls and the load-more cell

        // Position 50 is the load-more cell after the 50 stalls. Bringing it on screen asks for
        // the next page.
        listing(activity).smoothScrollToPosition(50);
        await(() -> frame() && listingCells(activity).size() == 52);
        // After the last page no load-more cell remains: all 52 cells are business rows.
        assertTrue(listingCells(activity).stream().allMatch(cell -> cell instanceof BusinessListingCell));
    }

    @Test
    public void listingLoadsTheNextPageAfterAFailedLoad() {
        Activity activity = openCategory(106, "Hawker Stall");
        activity.findViewById(R.id.buttonAllInfo).performClick();
        await(() -> listingCells(activity).size() == 51);

        server.fail("/api/", 1); // the next page's first request
        listing(activity).smoothScrollToPosition(50);
        // Reaching 52 shows that one failed page request does not leave the load-more cell stuck;
        // the page still arrives.
        await(() -> frame() && listingCells(activity).size() == 52);
        assertTrue(listingCells(activity).stream().allMatch(cell -> cell instanceof BusinessListingCell));
    }

    @Test
    public void anEmptyListingOffersFeedback() {
        Activity activity = openCategory(65, "Places of Worship");
        activity.findViewById(R.id.buttonAllInfo).performClick();
        await(() -> !listingCells(activity).isEmpty());

        assertEquals(1, listingCells(activity).size());
        // With no businesses the listing holds one feedback cell, matched by class name.
        assertEquals("SendFeedbackCellSmall", listingCells(activity).get(0).getClass().getSimpleName());
    }

    @Test
    public void nearbyWhatsappButtonOpensAChat() {
        Activity activity = openCategory(101, "Cafe");
        View row = nearbyRow(activity, 0);
        // The first nearby row for category 101 has a WhatsApp number. Its button opens a chat
        // link for that number through ACTION_VIEW instead of dialling.
        assertEquals("Kopi Corner", ((TextView) row.findViewById(R.id.TitleLabel)).getText().toString());

        row.findViewById(R.id.imageButtonWhatsapp).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=6591230001", chat.getData().toString());
    }

    @Test
    public void swipeRefreshReloadsTheNearbyList() {
        BusinessInfoDirectoryActivity activity = (BusinessInfoDirectoryActivity) openClinics();
        awaitRequests(() -> nearbyNames(activity).contains("Orchard Family Clinic"));
        SwipeRefreshLayout swipe = activity.findViewById(R.id.nearby_swipe_container);
        // The spinner is set by hand because the refresh is not started by a gesture. The await
        // below passes only once the screen turns the spinner off after reloading.
        swipe.setRefreshing(true);

        activity.onRefresh(); // what the layout calls when pulled down
        await(() -> !swipe.isRefreshing());
        assertEquals(Set.of("Orchard Family Clinic"), nearbyNames(activity));
    }

    @Test
    public void swipeRefreshOfAnEmptyNearbyListEnds() {
        BusinessInfoDirectoryActivity activity = (BusinessInfoDirectoryActivity) openCategory(65, "Places of Worship");
        await(() -> nearby(activity).getAdapter().getCount() == 1); // the no-data row
        SwipeRefreshLayout swipe = activity.findViewById(R.id.nearby_swipe_container);
        swipe.setRefreshing(true);

        activity.onRefresh();
        await(() -> !swipe.isRefreshing());
        // An empty result must also end the refresh, and the no-data row stays in place.
        assertEquals("No Places of Worship found within 30km", ((TextView) nearbyRow(activity, 0).findViewById(R.id.textViewNoData)).getText().toString());
    }

    @Test
    public void listingRowsShowOffersAndCallTheOthers() {
        Activity activity = openCategory(101, "Cafe");
        activity.findViewById(R.id.buttonAllInfo).performClick();
        await(() -> listing(activity).getChildCount() >= 2);

        View brewLab = listing(activity).getChildAt(0); // no running offer
        assertEquals("Brew Lab Cafe", ((TextView) brewLab.findViewById(R.id.TitleLabel)).getText().toString());
        View kopi = listing(activity).getChildAt(1); // 1-for-1 offer, "120 Booked today"
        // A row with a running offer hides its call button and shows the offer link and the booked
        // count instead. The row without an offer keeps its call button, which is used below.
        assertEquals(View.GONE, kopi.findViewById(R.id.imageButtonCall).getVisibility());
        assertEquals(View.VISIBLE, kopi.findViewById(R.id.textView_goto_offer).getVisibility());
        assertEquals("120 Booked", ((TextView) kopi.findViewById(R.id.KlookPromoText)).getText().toString());

        brewLab.findViewById(R.id.imageButtonCall).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:6266 0500", dial.getData().toString());
    }
}
