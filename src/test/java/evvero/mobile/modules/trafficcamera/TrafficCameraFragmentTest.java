/*
 * Follows a traffic camera from the map's traffic panel to its detail screen. The map is built,
 * its traffic panel opened, and the activity recreated to check that the restored panel still
 * works. An area button loads a camera page into the panel's WebView, whose WebViewClient turns a
 * pin link into a MapActivity intent. That intent opens a pinned map whose title starts
 * TrafficCameraLocationDetailActivityV2, and the test waits for the camera image. Places.appState
 * comes before the pinned map is built and Places.closeWorkManager ends the test.
 */
package evvero.mobile.modules.trafficcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.modules.locationdetail.Places;
import evvero.mobile.modules.locationdetail.trafficcam.TrafficCameraLocationDetailActivityV2;
import evvero.mobile.modules.map.MapActivity;

/** The traffic cameras panel that the map opens over itself (side menu "Traffic"). */
public class TrafficCameraFragmentTest extends ServerTest {

    @Test
    public void areaButtonLoadsItsCameraPageAndACameraTapPinsItOnTheMapWhoseTitleOpensTheCamera() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class).putExtra("from_splash_screen", false);
        ActivityController<MapActivity> screen = Robolectric.buildActivity(MapActivity.class, intent).setup();
        screen.get().openTraffic();
        // Turned, the map comes back with the panel the fragment manager restores.
        MapActivity map = screen.recreate().get();
        // openTraffic is called again after recreation, so it has to work when the fragment
        // manager already holds the panel.
        map.openTraffic();
        WebView web = map.findViewById(R.id.traffic_web_view);
        map.findViewById(R.id.buttonECP).performClick();
        // The ECP button must load a camera page whose URL carries act=camera and type=ECP, read
        // back through the WebView's shadow.
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.contains("act=camera") && page.contains("type=ECP"));
        // A link without a camera's coordinates is ignored.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page));
        // The true result from shouldOverrideUrlLoading means the client took the link, and the
        // null next activity shows that it started nothing for it.
        assertNull(shadowOf(map).getNextStartedActivity());

        String html;
        // The shadow WebView only records the URL, so the test fetches the page itself to find a
        // pin link in its HTML.
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Matches the first href pointing to a /traffic/pin path with a query; HTML writes & as
        // &amp; inside attributes, so it is turned back before the link reaches the client.
        Matcher link = Pattern.compile("href=\"([^\"]*/traffic/pin\\?[^\"]*)\"").matcher(html);
        assertTrue(html, link.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&"));

        Intent pin = shadowOf(map).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), pin.getComponent().getClassName());
        assertEquals("ECP Marina Boulevard", pin.getStringExtra("pinTitle"));
        // Compared within 1e-9, since the longitude passes through a double extra.
        assertEquals(103.8605, pin.getDoubleExtra("pinLongitude", 0), 1e-9);
        // pinActivityClass names the screen that the pin's title is to open.
        assertEquals(TrafficCameraLocationDetailActivityV2.class, pin.getSerializableExtra("pinActivityClass"));

        Places.appState();
        MapActivity pinned = Robolectric.buildActivity(MapActivity.class, pin).setup().get();
        TextView title = pinned.findViewById(R.id.pin_title);
        assertTrue(title.isShown());
        assertEquals("ECP Marina Boulevard", title.getText().toString());
        // With a pin, the title shows while layout_map_info stays hidden.
        assertFalse(pinned.findViewById(R.id.layout_map_info).isShown());
        title.performClick();
        Intent detail = shadowOf(pinned).getNextStartedActivity();
        assertEquals(TrafficCameraLocationDetailActivityV2.class.getName(), detail.getComponent().getClassName());
        TrafficCameraLocationDetailActivityV2 camera = Robolectric.buildActivity(TrafficCameraLocationDetailActivityV2.class, detail).setup().get();
        ImageView image = camera.findViewById(R.id.image_view_traffic_image);
        // The camera image arrives after setup, so the test polls until the view holds a
        // BitmapDrawable.
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertTrue(image.isShown());
        Places.closeWorkManager();
    }
}
