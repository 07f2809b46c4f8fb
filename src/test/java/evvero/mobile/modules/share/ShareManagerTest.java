/*
 * Checks the share texts built for a business, a place, a bus stop and a route, and the chooser
 * intent that carries one. Each test builds LocationBusinessServiceOutput values from key/value
 * pairs and asks ShareManager.buildShareText for the text through a callback. It waits for the
 * callback because the short link comes back from the data server. An expected text is the label,
 * " : ", the server's /s link and a fixed download line.
 */
package evvero.mobile.modules.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import evvero.mobile.ServerTest;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;

/** Share texts carry the short link the data server makes for the place, business or route. */
public class ShareManagerTest extends ServerTest {

    private static LocationBusinessServiceOutput item(String... keysAndValues) {
        HashMap<String, String> data = new HashMap<>();
        // Pairs are read as key, value, key, value; an odd count throws on the last key because i
        // + 1 indexes past the end.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        return new LocationBusinessServiceOutput(data);
    }

    private String link(String outletAndIds) {
        // Built on the running server's port, so the expected text matches whatever port the
        // server listens on.
        return "http://127.0.0.1:" + server.port() + "/s?" + outletAndIds + "\n\nDownload Evvero App : www.evvero.com/app";
    }

    /**
     * Waits until the callback has stored a non-null text, then returns it; this helper hides
     * ServerTest.await by parameter type, hence the qualified call inside.
     */
    private static String await(AtomicReference<String> text) {
        ServerTest.await(() -> text.get() != null);
        return text.get();
    }

    @Test
    public void businessIsSharedWithItsOutletLinkThroughTheChooser() {
        LocationBusinessServiceOutput business = item("t", "2", "v", "Shop", "cid", "5", "lid", "6");
        AtomicReference<String> text = new AtomicReference<>();
        ShareManager.buildShareText("sg", business, text::set);
        // The ids query value is URL-encoded, so the cid and lid values 5 and 6 appear as 5,6
        // written 5%2C6; the test expects outlet=2.1 for this business.
        assertEquals("Shop : " + link("outlet=2.1&ids=5%2C6"), await(text));

        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // The venue goes in as the subject, so the chooser's inner ACTION_SEND intent must carry
        // "Shop" as EXTRA_SUBJECT and the whole share text as EXTRA_TEXT.
        ShareManager.share(screen, business.venue, text.get());
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text.get(), send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Shop", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void placeIsSharedWithItsPlaceLink() {
        AtomicReference<String> text = new AtomicReference<>();
        ShareManager.buildShareText("sg", item("t", "1", "v", "Plaza", "pid", "7", "aid", "8", "cat", "4"), text::set);
        // For a place the pid and aid values 7 and 8 become the ids, and the cat value does not
        // appear in the link.
        assertEquals("Plaza : " + link("outlet=1.1&ids=7%2C8"), await(text));
    }

    @Test
    public void busStopIsSharedWithItsAddressAndStop() {
        AtomicReference<String> text = new AtomicReference<>();
        ShareManager.buildShareText("sg", item("t", "1", "v", "Opp Plaza", "a", "Orchard Rd", "pid", "7", "aid", "8",
                "cat", "93", "bus_stop_id", "B09022"), text::set);
        // With an address the label becomes venue, comma, address, and bus_stop_id is added as a
        // third id: 7,8,B09022 encodes as 7%2C8%2CB09022.
        assertEquals("Opp Plaza, Orchard Rd : " + link("outlet=1.22&ids=7%2C8%2CB09022"), await(text));
    }

    @Test
    public void routeIsSharedAsDirectionsBetweenBothPlaces() {
        AtomicReference<String> text = new AtomicReference<>();
        // The two-item overload lists pid and aid of the first place and then of the second,
        // giving ids 7,8,9,10, and the label names both venues in the same order.
        ShareManager.buildShareText("sg", item("t", "1", "v", "Plaza", "pid", "7", "aid", "8"),
                item("t", "1", "v", "Mall", "pid", "9", "aid", "10"), text::set);
        assertEquals("Direction from Plaza to Mall : " + link("outlet=9.1&ids=7%2C8%2C9%2C10"), await(text));
    }
}
