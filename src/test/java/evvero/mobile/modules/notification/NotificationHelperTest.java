/*
 * Checks NotificationHelper's token registration and how it routes push data maps. Each test gets
 * a fresh Activity. push always adds "nid" and then the given key/value pairs. The intents started
 * from the activity are popped one by one: detail screens first, then the MapActivity beneath
 * them. Alert and HTML pushes are stored in SDPreferences and reopen the map with the
 * from_splash_screen flag, finishing the activity. Pushes with a detail type leave it running.
 */
package evvero.mobile.modules.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;

import evvero.mobile.ServerTest;
import evvero.mobile.core.SDPreferences;
import evvero.mobile.modules.businessdetail.BusinessDetailActivityV3;
import evvero.mobile.modules.businessdirectory.BusinessInfoDirectoryActivity;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.locationdetail.businessin.BusinessInActivityV2;
import evvero.mobile.modules.map.MapActivity;

/** Token registration and the screens each push type opens from an Activity (as Splash hands them on). */
public class NotificationHelperTest extends ServerTest {

    private Activity activity;

    @Before
    public void createActivity() {
        // A new set-up activity for each test, so started intents and finishing state never carry
        // over.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static Map<String, String> push(String... keysAndValues) {
        // Every push has nid "1". A later pair with the same key replaces it. For example,
        // push("nt", "6") gives {nid=1, nt=6}.
        Map<String, String> data = new HashMap<>();
        data.put("nid", "1");
        // Keys and values alternate. An odd count of arguments throws
        // ArrayIndexOutOfBoundsException at i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        return data;
    }

    /** Robolectric hands the started screens back newest first: the detail, then the map under it. */
    private Intent lastStarted() {
        // Each call removes the intent it returns. It returns null once none are left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void checkDeviceTokenStatusRegistersTheTokenAndKeepsTheServerId() {
        // The server id starts empty, so the condition can tell when registration has stored a new
        // one.
        SDPreferences.getInstance().setPushNotificationServerId("");
        NotificationHelper.checkDeviceTokenStatus(activity);
        await(() -> !server.records("token").isEmpty()
                && !SDPreferences.getInstance().getPushNotificationServerId().isEmpty());
        Map<String, String> record = server.records("token").get(0);
        assertEquals(SDPreferences.getInstance().getFirebaseToken(), record.get("token"));
        // The id the server assigned to the record is the one kept in preferences.
        assertEquals(record.get("id"), SDPreferences.getInstance().getPushNotificationServerId());
    }

    @Test
    public void offerOpensTheBusinessInItsOfferLayout() {
        NotificationHelper.handlePushNotification(push("nt", "6", "cid", "5", "lid", "6", "country", "sg"), activity);
        Intent offer = lastStarted();
        assertOpens(BusinessDetailActivityV3.class, offer);
        // Type 6 opens the same detail screen as type 5, but with the offer layout.
        assertEquals(BusinessDetailActivityV3.Layout.offer, offer.getSerializableExtra(BusinessDetailActivityV3.EXTRA_LAYOUT));
        LocationBusinessServiceOutput data = offer.getParcelableExtra("data");
        assertEquals(5, data.companyID);
        // The cid and lid values are parsed into the integer companyID and locationID.
        assertEquals(6, data.locationID);
    }

    @Test
    public void businessOpensTheBusinessOverTheMap() {
        NotificationHelper.handlePushNotification(push("nt", "5", "cid", "5", "lid", "6", "country", "sg"), activity);
        Intent business = lastStarted();
        assertOpens(BusinessDetailActivityV3.class, business);
        assertEquals(BusinessDetailActivityV3.Layout.business, business.getSerializableExtra(BusinessDetailActivityV3.EXTRA_LAYOUT));
        assertEquals(5, ((LocationBusinessServiceOutput) business.getParcelableExtra("data")).companyID);
        // The second intent popped is the map, which was started before the detail screen.
        assertOpens(MapActivity.class, lastStarted());
        // From a cold start the detail screen opens before the map, with no favourites loaded yet.
        assertFalse(Robolectric.buildActivity(BusinessDetailActivityV3.class, business).setup().get().isFinishing());
    }

    @Test
    public void buildingOpensItsBusinessesOverTheMap() {
        NotificationHelper.handlePushNotification(push("nt", "8", "pid", "7", "aid", "8", "v", "Mall", "country", "sg"), activity);
        Intent building = lastStarted();
        assertOpens(BusinessInActivityV2.class, building);
        LocationBusinessServiceOutput data = building.getParcelableExtra("data");
        // pid, aid and v become placeID, addressID and venue in the parcelled data.
        assertEquals(7, data.placeID);
        assertEquals(8, data.addressID);
        assertEquals("Mall", data.venue);
        assertOpens(MapActivity.class, lastStarted());
    }

    @Test
    public void directoryOpensTheDirectoryWithItsTypeOverTheMap() {
        NotificationHelper.handlePushNotification(push("nt", "9", "t", "11", "v", "Food", "cat", "12", "dtype", "food",
                "title", "Eat here", "country", "sg"), activity);
        Intent directory = lastStarted();
        assertOpens(BusinessInfoDirectoryActivity.class, directory);
        // The directory's category and type travel in the "item" extra. The title and country
        // travel as plain string extras.
        LocationBusinessServiceOutput item = directory.getParcelableExtra("item");
        assertEquals(12, item.categoryID);
        assertEquals("food", item.directoryType);
        assertEquals("Eat here", directory.getStringExtra("title"));
        assertEquals("sg", directory.getStringExtra("countryCode"));
        assertOpens(MapActivity.class, lastStarted());
    }

    @Test
    public void htmlAndAlertAreKeptAndTheMapReopens() {
        NotificationHelper.handlePushNotification(push("nt", "2", "title", "Road closure", "message", "M", "url", "http://u"), activity);
        // The HTML alert's data is stored under its own preference key before the map opens.
        assertTrue(SDPreferences.getInstance().getStringForKey("html_alert_push_notification", "").contains("Road closure"));
        Intent map = lastStarted();
        assertOpens(MapActivity.class, map);
        assertTrue(map.getBooleanExtra("from_splash_screen", false));
        assertTrue(activity.isFinishing());

        // The first activity is already finishing, so the text alert is sent from a new one.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationHelper.handlePushNotification(push("nt", "4", "title", "Jam", "message", "On the PIE"), other);
        assertTrue(SDPreferences.getInstance().getStringForKey("txt_alert_push_notification", "").contains("On the PIE"));
        assertOpens(MapActivity.class, shadowOf(other).getNextStartedActivity());
        assertTrue(other.isFinishing());
    }

    @Test
    public void testPushReplaysTheTypeItNames() {
        // Type 7 with test_nt 5 routes exactly like a type 5 push, and the activity is not
        // finished.
        NotificationHelper.handlePushNotification(push("nt", "7", "test_nt", "5", "cid", "5", "lid", "6"), activity);
        assertOpens(BusinessDetailActivityV3.class, lastStarted());
        assertOpens(MapActivity.class, lastStarted());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void testPushWithoutItsTestTypeIsIgnored() {
        // Without test_nt, a type 7 push starts nothing and leaves the activity running.
        NotificationHelper.handlePushNotification(push("nt", "7"), activity);
        assertNull(lastStarted());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pushWithNoTypeReopensTheMap() {
        // Only nid is present, which falls through to reopening the map and finishing the
        // activity.
        NotificationHelper.handlePushNotification(push(), activity);
        Intent map = lastStarted();
        assertOpens(MapActivity.class, map);
        assertTrue(map.getBooleanExtra("from_splash_screen", false));
        assertTrue(activity.isFinishing());
    }
}
