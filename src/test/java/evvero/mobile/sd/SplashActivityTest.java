/*
 * Runs the app's start through StartApp, from a plain launch and from intents that a push, a link,
 * a bus notification or an exit request bring, and checks which screen ends on top. ServerTest
 * provides the data server: its fail calls make given paths fail a set number of times, and hits
 * lists the queries it saw. Before each test the blackboard's favourites and countries are cleared
 * so each launch loads them afresh. After each test the ad failure and the remote config property
 * are reset so that no test's setup reaches the next. Logs read through ShadowLog show which
 * download and ad paths ran.
 */
package evvero.mobile.sd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import com.google.android.gms.ads.MobileAds;

import evvero.mobile.ServerTest;
import evvero.mobile.StartApp;
import evvero.mobile.core.SDPreferences;
import evvero.mobile.gis.GeoSense;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.direction.DirectionActivity;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.modules.map.layers.BusTimingNotificationListActivity;
import evvero.mobile.service.countrylist.CountryListServiceOutput;

/** The app's start from the launcher (and from a push, a link, a bus notification) to its first screen. */
public class SplashActivityTest extends ServerTest {

    /** A fresh process: no favourites or countries loaded yet. */
    @Before
    public void coldStart() {
        // SDBlackboard keeps these in static fields that outlive a test, so without clearing a
        // later launch would find them already loaded.
        SDBlackboard.favoriteHash.clear();
        SDBlackboard.countryList.clear();
    }

    @After
    public void resetStandIns() {
        // Both settings are static or JVM-wide, so leaving them set would change the ad path of
        // later tests.
        MobileAds.setStandInFailure(null);
        System.clearProperty("firebase.remoteconfig");
    }

    private static List<String> logs(String tag) {
        // Keeps only the message text of each entry for the tag, in logging order.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static boolean logged(String tag, String start) {
        return logs(tag).stream().anyMatch(msg -> msg.startsWith(start));
    }

    private static Intent splash() {
        return new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
    }

    /** Serves the remote config values in lines (reset after the test). */
    private static void remoteConfig(String lines) throws Exception {
        // The temp file is deleted when the JVM exits, and the property naming it is cleared after
        // each test.
        File config = File.createTempFile("remote_config", ".properties");
        config.deleteOnExit();
        // getBytes uses the default charset, which suffices for the ASCII key=value lines written
        // here.
        Files.write(config.toPath(), lines.getBytes());
        System.setProperty("firebase.remoteconfig", config.getPath());
    }

    @Test
    public void launcherStartOpensTheMapWithBusStopsAndCountries() throws Exception {
        Activity screen = StartApp.launch().get();
        assertEquals(MapActivity.class, screen.getClass());
        List<String> texts = StartApp.visibleTexts(screen);
        // The visible texts must include the bracketed search hint and the Map label.
        assertTrue(texts.toString(), texts.contains("[Search]") && texts.contains("Map"));
        // The map's side menu rows must appear in exactly this order.
        assertEquals(Arrays.asList("Map", "History", "Bus Directory", "Traffic", "Settings", "Popup Ads Removal",
                "About Cityatlas"), StartApp.sideMenuItems(screen));
        // After a clean launch three bus stops are loaded; the same call gives -1 when no download
        // has ever succeeded.
        assertEquals(3, StartApp.busStopCount());
        // The start must have sent a query with act=others_splash.
        assertTrue(server.hits().stream().anyMatch(query -> query.contains("act=others_splash")));
        List<String> countries = new ArrayList<>();
        for (CountryListServiceOutput country : SDBlackboard.countryList) countries.add(country.countryCode);
        // Countries keep the server's order, and GeoSense then places the point at longitude
        // 103.85, latitude 1.30 in area sg.
        assertEquals(Arrays.asList("sg", "my", "id"), countries);
        assertEquals("sg", GeoSense.getArea(103.85, 1.30).apiAreaId);
    }

    @Test
    public void busStopsComeFromFirebaseAfterTheFourthFailedDownload() throws Exception {
        // With four failures on the zip the log must show a fourth download attempt and then a
        // download from firestore, after which three stops are loaded.
        server.fail("/data/sbs_stop.zip", 4);
        StartApp.launch();
        assertTrue(logs("SBS_STOP").toString(), logged("SBS_STOP", "Download start (#4)!"));
        assertTrue(logged("SBS_STOP", "Download from firestore!"));
        assertEquals(3, StartApp.busStopCount());
    }

    @Test
    public void withoutTheBusStopZipTheMapStillOpensWithTheEarlierBusStops() throws Exception {
        // Integer.MAX_VALUE failures mean the zip never downloads, yet the map opens with
        // busStopCount at -1.
        server.fail("/data/sbs_stop.zip", Integer.MAX_VALUE);
        assertEquals(MapActivity.class, StartApp.launch().get().getClass());
        assertEquals(-1, StartApp.busStopCount());

        // Zero failures let one launch store the stops, so the next launch, failing again, still
        // ends with three stops.
        server.fail("/data/sbs_stop.zip", 0);
        StartApp.launch();
        server.fail("/data/sbs_stop.zip", Integer.MAX_VALUE);
        assertEquals(MapActivity.class, StartApp.launch().get().getClass());
        assertEquals(3, StartApp.busStopCount());
    }

    @Test
    public void exitStartOnlyClosesTheSplash() throws Exception {
        // With EXIT set the splash finishes at once, and StartApp.steps records only its own
        // start.
        Activity screen = StartApp.launch(splash().putExtra("EXIT", true)).get();
        assertTrue(screen.isFinishing());
        assertEquals(Arrays.asList("started SplashActivity"), StartApp.steps);
    }

    @Test
    public void pushAlertIsKeptAndTheMapOpens() throws Exception {
        // The push extras must be kept in preferences under html_alert_push_notification, checked
        // through the title text.
        Intent push = splash().putExtra("nid", "7").putExtra("nt", "2").putExtra("title", "Road closure")
                .putExtra("message", "Orchard Road").putExtra("url", "http://u");
        Activity screen = StartApp.launch(push).get();
        assertEquals(MapActivity.class, screen.getClass());
        assertTrue(SDPreferences.getInstance().getStringForKey("html_alert_push_notification", "").contains("Road closure"));
    }

    @Test
    public void directionsLinkOpensDirectionsBetweenItsTwoPlaces() throws Exception {
        // The link carries two sets of place values ending in 1 and 2; x is read as longitude and
        // y as latitude, so x1=103.832 becomes start.longitude and y2=1.284 becomes end.latitude.
        Intent link = splash().setData(Uri.parse("https://www.citymap.example/?mt=9.1"
                + "&t1=1&pid1=11&aid1=12&x1=103.832&y1=1.304&v1=ION%20Orchard"
                + "&t2=1&pid2=21&aid2=22&x2=103.851&y2=1.284&v2=Raffles%20Place"));
        Intent directions = StartApp.launch(link).getIntent();
        assertEquals(DirectionActivity.class.getName(), directions.getComponent().getClassName());
        LocationBusinessServiceOutput start = directions.getParcelableExtra("startData");
        LocationBusinessServiceOutput end = directions.getParcelableExtra("endData");
        assertEquals("ION Orchard", start.venue);
        assertEquals(103.832, start.longitude, 1e-9);
        assertEquals("Raffles Place", end.venue);
        assertEquals(1.284, end.latitude, 1e-9);
    }

    @Test
    public void placeLinkShowsThePlaceOnTheMap() throws Exception {
        String uri = "https://www.citymap.example/?mt=1&t=1&pid=11&aid=12&x=103.832&y=1.304&v=ION%20Orchard";
        // The map must open with isFromLink set, the raw URI as stringUri, and the venue shown
        // with %20 decoded, as ION Orchard.
        Activity screen = StartApp.launch(splash().setData(Uri.parse(uri))).get();
        assertEquals(MapActivity.class, screen.getClass());
        assertTrue(screen.getIntent().getBooleanExtra("isFromLink", false));
        assertEquals(uri, screen.getIntent().getStringExtra("stringUri"));
        assertTrue(StartApp.visibleTexts(screen).toString(), StartApp.visibleTexts(screen).contains("ION Orchard"));
    }

    @Test
    public void busNotificationOpensItsStopsOverTheMap() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HashMap<String, String> stop = new HashMap<>();
        stop.put("t", "4");
        stop.put("v", "Hotel Grand Pacific");
        ArrayList<LocationBusinessServiceOutput> stops = new ArrayList<>();
        stops.add(new LocationBusinessServiceOutput(stop));
        // The stops are serialized into the app-private file busnotifdata before launch, and the
        // listed stop's venue must then appear on screen.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("busnotifdata", Context.MODE_PRIVATE))) {
            out.writeObject(stops);
        }
        Activity screen = StartApp.launch(splash().putExtra("busNotifData", 3)).get();
        assertEquals(BusTimingNotificationListActivity.class, screen.getClass());
        // The map is started first and the list opens over it, so steps contains MapActivity even
        // though the list is on top.
        assertTrue(StartApp.steps.toString(), StartApp.steps.contains("started MapActivity"));
        assertTrue(StartApp.visibleTexts(screen).contains("Hotel Grand Pacific"));
    }

    @Test
    public void remoteConfig3ShowsTheSelleRioInterstitial() throws Exception {
        // A remote config value of 3 for admob_or_adx_first must lead the AdService log to show
        // the interstitial named in the test as dismissed.
        remoteConfig("admob_or_adx_first=3\n");
        assertEquals(MapActivity.class, StartApp.launch().get().getClass());
        assertTrue(logs("AdService").toString(), logged("AdService", "SelleRio Interstitial dismissed"));
    }

    @Test
    public void failedSelleRioFallsBackToTheWaterfallAndFailedAdsStillReachTheMap() throws Exception {
        remoteConfig("admob_or_adx_first=3\n");
        // A failure pattern of "*" makes every ad request fail; the log must show that
        // interstitial failing, then the fall back from one ADX path to the other.
        MobileAds.setStandInFailure("*");
        assertEquals(MapActivity.class, StartApp.launch().get().getClass());
        assertTrue(logged("AdService", "SelleRio interstitial via GAM, status: false"));
        assertTrue(logs("AdService").toString(), logged("AdService", "whichAds is 1, ADX (new) no fill then try ADX (old)"));
        // No recorded step starts with "closed", so the ad failures closed no screen on the way to
        // the map.
        assertFalse(StartApp.steps.toString(), StartApp.steps.stream().anyMatch(step -> step.startsWith("closed")));
    }
}
