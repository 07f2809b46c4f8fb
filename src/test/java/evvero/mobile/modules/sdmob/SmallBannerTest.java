/*
 * Builds an Ad Manager small banner into a fresh RelativeLayout and checks the ad view, the
 * banner's own flags and the BBAdStatus string. A success writes "BB adx success" on the first
 * idle. After a failure the banner retries on the main-looper clock and writes "BB adx failed"
 * only once it stops, so the failure test advances time to reach that point.
 */
package evvero.mobile.modules.sdmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import evvero.mobile.core.SDPreferences;
import evvero.mobile.sd.SdMob;

/** SmallBanner.createAdManagerBanner, the end of the small banners' fallback chain. */
@RunWith(RobolectricTestRunner.class)
public class SmallBannerTest {

    @Before
    public void clearStatus() {
        // Starts each test with an empty status, so the failure test can show that nothing is
        // written until the retries run out.
        SDPreferences.getInstance().setBBAdStatus("");
    }

    @After
    public void resetFailure() {
        MobileAds.setStandInFailure(null);
    }

    private static String status() {
        return SDPreferences.getInstance().getStringForKey("BBAdStatus", "");
    }

    private static ViewGroup container(Activity activity) {
        RelativeLayout container = new RelativeLayout(activity);
        // Setting it as the content view attaches the container to the activity's window before
        // the banner is added to it.
        activity.setContentView(container);
        return container;
    }

    @Test
    public void adManagerBannerFillsItsContainer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup container = container(activity);
        SmallBanner banner = SmallBanner.createAdManagerBanner(activity, container, SdMob.ad_manager_map_bottom);
        shadowOf(Looper.getMainLooper()).idle();

        // The banner adds one ad view to the container, and a loaded ad shows up as one child
        // inside it.
        assertEquals(1, container.getChildCount());
        AdManagerAdView ad = (AdManagerAdView) container.getChildAt(0);
        assertEquals(1, ad.getChildCount());
        // getadLoadSuccessfully is the banner's own success flag, read under its name as it
        // stands.
        assertTrue(banner.getadLoadSuccessfully());
        assertEquals("BB adx success", status());
    }

    @Test
    public void adManagerBannerGivesUpAfterFiveFailedLoads() {
        MobileAds.setStandInFailure("*");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup container = container(activity);
        SmallBanner banner = SmallBanner.createAdManagerBanner(activity, container, SdMob.ad_manager_map_bottom);
        shadowOf(Looper.getMainLooper()).idle();
        // After the first failed load the result is -1 but the status is still empty, because
        // retries remain.
        assertEquals(-1, banner.getResult());
        assertEquals("", status());

        // Four retries, 1 s apart, then the failure is recorded and no more loads are made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals("BB adx failed", status());
        assertTrue(banner.getStopReload());
        // The ad view stays in the container but holds no banner.
        assertEquals(0, ((ViewGroup) container.getChildAt(0)).getChildCount());
        assertFalse(banner.getadLoadSuccessfully());
    }
}
