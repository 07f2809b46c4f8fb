/*
 * Runs BusinessDetailActivityV3 under Robolectric against the server and the await helper
 * inherited from ServerTest, and checks the header texts, the ordered list of cells and the intent
 * each button or cell starts. Each test builds an Intent with detailIntent, or takes one from a
 * push, and passes it to open, which waits until the progress bar is gone. It then reads views by
 * id, or finds a cell by class name through cells and cellView. Clicks are checked by taking the
 * next started activity recorded on the shadow application. Tests that read the ticket button
 * first write both lists with loadKlookAndChopeLists.
 */
package evvero.mobile.modules.businessdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.modules.businessdirectory.BusinessInfoDirectoryActivity;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.direction.DirectionActivity;
import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.modules.imagepreview.ViewAllPhotoActivity;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.modules.map.WebViewActivity;
import evvero.mobile.modules.notification.NotificationHelper;
import evvero.mobile.service.URLFactory;

/** The business detail screen as the place card, listings and pushes open it, against the stand-in server. */
public class BusinessDetailActivityV3Test extends ServerTest {

    /**
     * The application for the current test, set before each test; its shadow records every
     * activity start that the clicks cause.
     */
    private Application app;

    /**
     * Runs before every test, loading favorites for the same country that every intent here
     * carries.
     */
    @Before
    public void loadFavorites() {
        app = RuntimeEnvironment.getApplication();
        FavoriteHelper.loadFavorites(app, "sg"); // as SearchFragment does before any detail screen
    }

    /** As SplashActivity does at start. */
    private void loadKlookAndChopeLists() {
        // The flag is a static field, so its value would carry over between tests in the same JVM;
        // it is reset before both PreList calls.
        BusinessKlookList.updating = false;
        BusinessKlookList.PreList(app, 1);
        BusinessKlookList.PreList(app, 2);
        // Both files are named by a prefix plus the shared getFilename suffix. The ticket button
        // label is asserted right after the screen opens, so both lists must exist on disk before
        // open is called.
        await(() -> app.getFileStreamPath("klooklist" + BusinessKlookList.getFilename()).exists()
                && app.getFileStreamPath("chopelist" + BusinessKlookList.getFilename()).exists());
    }

    /** The "data" parcel the place card and listings send. */
    public static Intent detailIntent(int cid, int lid, String venue) {
        // The keys become fields of LocationBusinessServiceOutput; the venue name is what the
        // header shows when the detail load fails.
        HashMap<String, String> map = new HashMap<>();
        map.put("cid", String.valueOf(cid));
        map.put("lid", String.valueOf(lid));
        map.put("t", "2");
        map.put("country", "sg");
        map.put("v", venue);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessDetailActivityV3.class);
        // The cast makes Java pick the putExtra(String, Parcelable) overload.
        intent.putExtra("data", (Parcelable) new LocationBusinessServiceOutput(map));
        return intent;
    }

    /** Starts the screen and waits until the served detail has filled the header. */
    public static Activity open(Intent intent) {
        // setup() drives the activity through create, start and resume, so the screen's detail
        // request is already under way when this returns.
        Activity activity = Robolectric.buildActivity(BusinessDetailActivityV3.class, intent).setup().get();
        // The hidden progress bar is taken as the sign that the response was handled; the
        // failed-load test relies on it being hidden then too.
        await(() -> activity.findViewById(R.id.layout_progress_bar).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Returns the simple class names of the adapter's dataset in adapter order. Tests compare
     * whole layouts as name lists, and indexOf on the result gives the adapter position that
     * cellView scrolls to.
     */
    static List<String> cells(Activity activity) {
        SdRecyclerViewAdapter adapter = (SdRecyclerViewAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view_business)).getAdapter();
        List<String> names = new ArrayList<>();
        for (Object cell : adapter.dataset) names.add(cell.getClass().getSimpleName());
        return names;
    }

    /**
     * For clicks whose start may come later, it peeks without consuming until a start is recorded.
     * It then takes that start, so a later call sees the following one.
     */
    private Intent clickAndGetStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Button extends TextView, so this also reads the labels of buttons such as button_call_now.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void businessLayoutBuildsItsCellsFromTheServedDetail() {
        Activity activity = open(detailIntent(9002, 7004, "Orchard Family Clinic"));
        // The about-us cell arrives after the header is filled, so the full list is compared only
        // once it is present.
        await(() -> cells(activity).contains("BusinessAboutUsCell"));

        assertEquals("Orchard Family Clinic", text(activity, R.id.textview_title));
        assertEquals("6238 0100", text(activity, R.id.button_call_now));
        // Exact order matters here: photo first and the small feedback cell last.
        assertEquals(List.of("BusinessPhotoCellV2", "BusinessAdLabelCell", "BusinessAboutUsCell", "BusinessLocationCell",
                "BusinessDealingWithCell", "SendFeedbackCellSmall"), cells(activity));
        // no WhatsApp number and a single outlet
        assertEquals(View.GONE, activity.findViewById(R.id.button_whatsapp).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.button_branches).getVisibility());
    }

    @Test
    public void outletsButtonListsTheOutletsWithTheirOffers() {
        // Company 9001 at location 7001 is the business with three outlets, a chat number and
        // photos, used by most tests below.
        Activity activity = open(detailIntent(9001, 7001, "Kopi Corner"));
        assertEquals("(3) Outlets", text(activity, R.id.button_branches));

        Intent started = clickAndGetStarted(activity, R.id.button_branches);
        assertEquals(BusinessBranchListActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start, so the recorded intent is fed to a newly built
        // activity by hand.
        Activity outlets = Robolectric.buildActivity(BusinessBranchListActivity.class, started).setup().get();
        ListView list = outlets.findViewById(R.id.ListView);
        // The outlet list fills after its own request, so the count is awaited before the items
        // are read.
        await(() -> list.getAdapter().getCount() == 3);
        int offers = 0;
        // An outlet counts as having an offer when its item's toString contains the marker; two of
        // the three do.
        for (int i = 0; i < 3; i++)
            if (list.getAdapter().getItem(i).toString().contains("(offer available)")) offers++;
        assertEquals(2, offers);
    }

    @Test
    public void callNowDialsTheServedNumber() {
        Activity activity = open(detailIntent(9001, 7001, "Kopi Corner"));
        assertEquals("6238 0001", text(activity, R.id.button_call_now));

        Intent dial = clickAndGetStarted(activity, R.id.button_call_now);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The tel: URI carries the number exactly as the button shows it, space included.
        assertEquals("tel:6238 0001", dial.getData().toString());
    }

    @Test
    public void whatsappButtonOpensAChatWithTheBusiness() {
        Activity activity = open(detailIntent(9001, 7001, "Kopi Corner"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_whatsapp).getVisibility());

        Intent chat = clickAndGetStarted(activity, R.id.button_whatsapp);
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=6591230001", chat.getData().toString());
    }

    @Test
    public void directionsButtonPlansARouteToTheBusiness() {
        Activity activity = open(detailIntent(9001, 7001, "Kopi Corner"));

        Intent planner = clickAndGetStarted(activity, R.id.button_direction);
        assertEquals(DirectionActivity.class.getName(), planner.getComponent().getClassName());
        // The business is passed as the destination extra "endData", and its coordinates come from
        // the served detail.
        LocationBusinessServiceOutput end = planner.getParcelableExtra("endData");
        assertEquals(9001, end.companyID);
        assertEquals(103.832, end.longitude, 1e-6);
    }

    /** The view with that id inside the cell of that class, once the list has laid the cell out. */
    static View cellView(Activity activity, String cell, int id) {
        RecyclerView list = activity.findViewById(R.id.recycler_view_business);
        // Cells that arrive later shift the position, so it is looked up again until it holds the view.
        await(() -> {
            // A holder exists only for a position that has been laid out, so the list is scrolled
            // there first on each try.
            list.scrollToPosition(cells(activity).indexOf(cell));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(cells(activity).indexOf(cell));
            return holder != null && holder.itemView.findViewById(id) != null;
        });
        // The position is looked up once more because cells that arrive during the wait can still
        // shift it.
        return list.findViewHolderForAdapterPosition(cells(activity).indexOf(cell)).itemView.findViewById(id);
    }

    @Test
    public void aFailedDetailLoadStillShowsTheBusinessFromTheCaller() {
        // The failure is set up before open, so the screen's own detail request meets it.
        server.fail("/api/", 1);
        Activity activity = open(detailIntent(9001, 7001, "Kopi Corner"));

        assertEquals("Kopi Corner", text(activity, R.id.textview_title));
        // Only a subset is checked after the failure; the branches button stays hidden because no
        // outlet count was served.
        assertTrue(cells(activity).containsAll(List.of("BusinessPhotoCellV2", "BusinessLocationCell", "SendFeedbackCellSmall")));
        assertEquals(View.GONE, activity.findViewById(R.id.button_branches).getVisibility());
    }

    @Test
    public void ticketButtonOpensTheKlookPageOfAListedCompany() {
        // Without the lists on disk the ticket button would not read "Book Tickets".
        loadKlookAndChopeLists();
        Activity activity = open(detailIntent(9001, 7001, "Kopi Corner"));
        assertEquals("Book Tickets", text(activity, R.id.button_ticket));

        Intent page = clickAndGetStarted(activity, R.id.button_ticket);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The URL is passed as the message, so a failing check prints it.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("act=page"));
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("company_id=9001"));
    }

    @Test
    public void bookTicketCellOpensTheKlookPage() {
        loadKlookAndChopeLists();
        Activity activity = open(detailIntent(9001, 7001, "Kopi Corner"));
        // The ticket cell joins the list later than the header, so it is awaited before cellView
        // looks it up.
        await(() -> cells(activity).contains("BusinessBookTicket"));

        Button book = (Button) cellView(activity, "BusinessBookTicket", R.id.ButtonTicket);
        assertEquals("Book Now", book.getText().toString());
        book.performClick();
        // This test reads the next start right after the click, with no wait, so it relies on the
        // click starting it at once.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("company_id=9001"));
    }

    @Test
    public void reserveButtonOpensTheChopePageOfAListedOutlet() {
        loadKlookAndChopeLists();
        // Company 9005 at 7007 is an outlet found on the reserve list, so the same button reads
        // "Reserve Now".
        Activity activity = open(detailIntent(9005, 7007, "Laksa House"));
        assertEquals("Reserve Now", text(activity, R.id.button_ticket));

        Intent page = clickAndGetStarted(activity, R.id.button_ticket);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The whole URL is built from URLFactory.getServer(), so it is compared exactly.
        assertEquals(URLFactory.getServer() + "/pages/reserve.html", page.getStringExtra("url"));
    }

    @Test
    public void shareButtonSharesTheServedShortLink() {
        Activity activity = open(detailIntent(9001, 7001, "Kopi Corner"));

        Intent chooser = clickAndGetStarted(activity, R.id.button_share);
        // The share opens a chooser, and the ACTION_SEND intent is carried inside its
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The server's port is not fixed, so only the text up to the host is compared.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Kopi Corner : http://127.0.0.1:"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("/s?outlet=2.1&ids="));
    }

    @Test
    public void viewAllPhotosOpensThePhotosOfTheBusiness() {
        Activity activity = open(detailIntent(9001, 7001, "Kopi Corner"));
        TextView viewAll = (TextView) cellView(activity, "BusinessPhotoCellV2", R.id.viewAllPhoto);
        // The link turns visible only once the photo list is answered, and its label carries the
        // photo count, here 2.
        await(() -> viewAll.getVisibility() == View.VISIBLE);
        assertEquals("View All Photo (2)", viewAll.getText().toString());

        viewAll.performClick();
        Intent photos = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewAllPhotoActivity.class.getName(), photos.getComponent().getClassName());
        assertTrue(photos.getBooleanExtra("business", false));
        assertEquals(9001, ((LocationBusinessServiceOutput) photos.getParcelableExtra("data")).companyID);
    }

    @Test
    public void photoSliderPagesThroughEveryPhoto() {
        Activity activity = open(detailIntent(9001, 7001, "Kopi Corner"));
        TextView indicator = (TextView) cellView(activity, "BusinessPhotoCellV2", R.id.textSlideIndicator);
        ViewPager2 pager = (ViewPager2) cellView(activity, "BusinessPhotoCellV2", R.id.view_pager);
        // The pager gets its adapter only when the photos arrive.
        await(() -> pager.getAdapter() != null);

        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // The indicator text includes a leading and a trailing space.
        assertEquals(" 1 of 2 ", indicator.getText().toString());
    }

    @Test
    public void aBusinessWithoutPhotosOffersNoViewAllPhotos() throws Exception {
        Activity activity = open(detailIntent(9004, 7006, "Sunrise Pharmacy"));
        View viewAll = cellView(activity, "BusinessPhotoCellV2", R.id.viewAllPhoto);
        // Takes the cell object at the same position as its view, to read its request field.
        Object cell = ((SdRecyclerViewAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view_business)).getAdapter())
                .dataset.get(cells(activity).indexOf("BusinessPhotoCellV2"));
        // The private request field is read by reflection; the test treats its being null as the
        // photo list having been answered.
        Field request = BusinessPhotoCellV2.class.getDeclaredField("mBusinessImageListService");
        request.setAccessible(true);
        await(() -> { // the cell's photo list has been answered
            // The lambda cannot throw a checked exception, so IllegalAccessException is rethrown
            // as an AssertionError.
            try { return request.get(cell) == null; } catch (IllegalAccessException e) { throw new AssertionError(e); }
        });
        // With no photos served, the link stays hidden.
        assertEquals(View.GONE, viewAll.getVisibility());
    }

    @Test
    public void dealingWithGridOpensTheDirectoryOfThatCategory() {
        Activity activity = open(detailIntent(9001, 7001, "Kopi Corner"));
        GridView grid = (GridView) cellView(activity, "BusinessDealingWithCell", R.id.grid_dealing_with);
        // getChildAt(0) needs laid-out children as well as a filled adapter, so both are awaited.
        await(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() > 0);

        // The first grid entry is "Cafe" with category 101, which the directory receives as
        // "title" and "item".
        grid.getChildAt(0).findViewById(R.id.button_title).performClick();
        Intent listing = shadowOf(app).getNextStartedActivity();
        assertEquals(BusinessInfoDirectoryActivity.class.getName(), listing.getComponent().getClassName());
        assertEquals("Cafe", listing.getStringExtra("title"));
        assertEquals(101, ((LocationBusinessServiceOutput) listing.getParcelableExtra("item")).categoryID);
    }

    @Test
    public void locationMapOpensTheMapAtTheBusiness() {
        Activity activity = open(detailIntent(9001, 7001, "Kopi Corner"));
        View map = cellView(activity, "BusinessLocationCell", R.id.imagebutton_our_location);

        map.performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), started.getComponent().getClassName());
        // The map gets the location id from the intent's lid, 7001.
        assertEquals(7001, ((LocationBusinessServiceOutput) started.getParcelableExtra("data")).locationID);
    }

    @Test
    public void locationDirectionsButtonPlansARouteToTheBusiness() {
        Activity activity = open(detailIntent(9001, 7001, "Kopi Corner"));
        View directions = cellView(activity, "BusinessLocationCell", R.id.buttonDirections);
        assertEquals(View.VISIBLE, directions.getVisibility());

        directions.performClick();
        Intent planner = shadowOf(app).getNextStartedActivity();
        assertEquals(DirectionActivity.class.getName(), planner.getComponent().getClassName());
        assertEquals(9001, ((LocationBusinessServiceOutput) planner.getParcelableExtra("endData")).companyID);
    }

    @Test
    public void anOfferPushOpensTheOfferLayout() {
        HashMap<String, String> push = new HashMap<>();
        // These keys are what handlePushNotification reads for this push; cid and lid name the
        // same business as the other tests.
        push.put("nt", "6");
        push.put("cid", "9001");
        push.put("lid", "7001");
        push.put("pid", "5001");
        push.put("aid", "6001");
        push.put("country", "sg");
        // SplashActivity hands the push on with itself as the context
        NotificationHelper.handlePushNotification(push, Robolectric.buildActivity(Activity.class).setup().get());
        // The start that the push handler recorded becomes the detail screen's own intent.
        Intent offer = shadowOf(app).getNextStartedActivity();
        Activity activity = open(offer);

        // In the offer layout the header is hidden, and the title bar shows the offers title
        // instead.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_header).getVisibility());
        assertEquals(app.getString(R.string.business_offers_title), text(activity, R.id.textview_title_bar));
        assertEquals(List.of("BusinessOfferImageCell", "BusinessOfferPhoneCell", "BusinessAboutUsCell", "BusinessLocationCell",
                "BusinessPhotoCell", "BusinessBranchesCell"), cells(activity));
        // The branches cell is laid out first, and only then is the header's outlets button
        // awaited with its count.
        cellView(activity, "BusinessBranchesCell", R.id.layout_branches);
        await(() -> activity.findViewById(R.id.button_branches).getVisibility() == View.VISIBLE);
        assertEquals("(3) Outlets", text(activity, R.id.button_branches));
    }
}
