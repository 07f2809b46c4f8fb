/*
 * Opens real screens in Robolectric and inspects the ad container that AdService fills, along with
 * the BBAdStatus string it writes to SDPreferences. MobileAds.setStandInFailure makes loads for a
 * given unit id fail. clearStatus and resetFailure reset the status and the failure around each
 * test so nothing carries over. Idling the main looper runs the posted ad callbacks, and idleFor
 * advances the clock to reach the delayed reload.
 */
package evvero.mobile.modules.sdmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.core.SDPreferences;
import evvero.mobile.modules.businessdetail.BusinessDetailActivityV3;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.modules.trafficcamera.TrafficCameraActivityV2;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.sd.SdMob;

/** AdService's banner waterfall on the screens that use it. */
public class AdServiceTest extends ServerTest {

    @Before
    public void clearStatus() {
        // An empty status lets each test tell "nothing recorded yet" apart from a result left by
        // an earlier test.
        SDPreferences.getInstance().setBBAdStatus("");
    }

    @After
    public void resetFailure() {
        // Passing null turns load failures off again for the next test.
        MobileAds.setStandInFailure(null);
    }

    private static String status() {
        // Reads BBAdStatus back with an empty default, so a missing status compares as "".
        return SDPreferences.getInstance().getStringForKey("BBAdStatus", "");
    }

    /** The ad view AdService put in the container. */
    private static ViewGroup adView(Activity screen, int container) {
        ViewGroup group = screen.findViewById(container);
        // Exactly one child is required: the single ad view AdService placed in the container.
        assertEquals(1, group.getChildCount());
        return (ViewGroup) group.getChildAt(0);
    }

    /** The traffic camera screen as SDActivityHelper.startActivityTrafficCamera opens it. */
    private static Activity trafficCameraScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficCameraActivityV2.class);
        // The screen is opened with a country code and camera index 0 in its extras.
        intent.putExtra("countryCode", SDBlackboard.currentCountryCode);
        intent.putExtra("index", 0);
        Activity screen = Robolectric.buildActivity(TrafficCameraActivityV2.class, intent).setup().get();
        // Runs the ad-load callbacks the screen posted, so the banner's outcome is known before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void trafficCameraScreenShowsTheAdxBanner() {
        Activity screen = trafficCameraScreen();

        ViewGroup ad = adView(screen, R.id.view_adx);
        assertTrue(ad instanceof AdManagerAdView);
        // A loaded banner shows up as one child inside the ad view; after a failed load the view
        // has none, as the reload test checks.
        assertEquals(1, ad.getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_adx).getVisibility());
        assertEquals("BB adx success", status());
    }

    @Test
    public void trafficCameraScreenReloadsAFailedBanner() {
        // Only the traffic camera's Ad Manager unit fails, so the first load records "BB adx
        // failed".
        MobileAds.setStandInFailure(SdMob.ad_manager_traffic_camera.id);
        Activity screen = trafficCameraScreen();

        assertEquals(0, adView(screen, R.id.view_adx).getChildCount());
        assertEquals("BB adx failed", status());

        // With no AdMob unit nor native ad to fall back to, the banner is requested again 2 s later.
        MobileAds.setStandInFailure(null);
        // Advancing the clock 2000 ms runs the delayed reload; because the failure was cleared
        // just before, this load succeeds and fills the same ad view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(1, adView(screen, R.id.view_adx).getChildCount());
        assertEquals("BB adx success", status());
    }

    @Test
    public void businessDetailFallsBackFromAdMobToAdx() {
        // The AdMob business-profile unit fails, which forces AdService down to the adx banner.
        MobileAds.setStandInFailure(SdMob.ad_bnr_biz_profile.id);
        FavoriteHelper.loadFavorites(RuntimeEnvironment.getApplication(), "sg");
        HashMap<String, String> row = new HashMap<>();
        row.put("t", "2"); row.put("id", "2001"); row.put("cid", "9001"); row.put("lid", "7001");
        row.put("pid", "5001"); row.put("aid", "6001"); row.put("v", "Kopi Corner"); row.put("country", "sg");
        // The row keys are the fields this output object is built from; populateData is called
        // before the object is put into the intent as a Parcelable.
        LocationBusinessServiceOutput data = new LocationBusinessServiceOutput(row);
        data.populateData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessDetailActivityV3.class);
        intent.putExtra("data", (Parcelable) data);
        intent.putExtra(BusinessDetailActivityV3.EXTRA_LAYOUT, BusinessDetailActivityV3.Layout.business);
        Activity screen = Robolectric.buildActivity(BusinessDetailActivityV3.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // The failed AdMob container is left empty and hidden, while the adx container holds a
        // loaded banner and is shown.
        assertEquals(0, adView(screen, R.id.view_sdmob).getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.view_sdmob).getVisibility());
        assertEquals(1, adView(screen, R.id.view_adx).getChildCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.view_adx).getVisibility());
        assertEquals("BB adx success", status());
    }
}
