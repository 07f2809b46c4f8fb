/*
 * Starts the wall map screen with a bare intent and checks that it loads its fixed page into the
 * web view with JavaScript turned on, and that the white back button finishes the activity.
 */
package evvero.mobile.modules.locationdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import evvero.mobile.R;

/** The wall map page, as the place screens' wall map link opens it. */
@RunWith(RobolectricTestRunner.class)
public class SGWallmapsDetailActivityTest {

    @Test
    public void loadsTheWallMapPageAndGoesBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SGWallmapsDetailActivity.class);
        // setup() drives the activity through create, start and resume, so the page load has been
        // requested before the assertions read the web view.
        SGWallmapsDetailActivity wallMap = Robolectric.buildActivity(SGWallmapsDetailActivity.class, intent).setup().get();
        WebView page = wallMap.findViewById(R.id.webView_sg_wallmaps_detail);

        assertEquals("https://www.mapsite.example/wall-map/", shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
        wallMap.findViewById(R.id.BackButtonWhite).performClick();
        assertTrue(wallMap.isFinishing());
    }
}
