/*
 * Calls FullScreenBanner the way Splash does and collects each status its completion callback
 * reports. An empty list after idling means the ad is still on screen. A single "" means the ad
 * was shown and then closed, and any other single string is the error that was passed on.
 * MobileAds.setStandInFailure("*") makes every load fail, and it is reset after each test.
 */
package evvero.mobile.modules.sdmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import evvero.mobile.sd.SdMob;

/** FullScreenBanner.showFullScreenBannerWhenReady as Splash calls it. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenBannerTest {

    @After
    public void resetFailure() {
        MobileAds.setStandInFailure(null);
    }

    private static List<String> show(Activity activity, SdMobHelper.SdMobUnit unit) {
        List<String> statuses = new ArrayList<>();
        FullScreenBanner banner = FullScreenBanner.getBannerFromSdMobUnit(activity.getApplicationContext(), unit);
        // The call gets a wait of 10000 and statuses::add as its callback, so a test can check
        // that the callback ran exactly once and with what text.
        FullScreenBanner.showFullScreenBannerWhenReady(activity, 10000, unit, banner, statuses::add);
        // Runs the load and show callbacks queued on the main looper, so a loaded ad is already on
        // screen when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return statuses;
    }

    @Test
    public void loadedInterstitialShowsAndFinishesWhenClosed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> statuses = show(activity, SdMob.ad_manager_int_splash);

        // The interstitial is shown as a dialog, which Robolectric exposes as the latest dialog.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals(Collections.emptyList(), statuses);
        ad.dismiss();
        // Dismissing stands for the user closing the ad; idling runs the close callback, which
        // reports the empty status.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(""), statuses);
    }

    @Test
    public void interstitialThatCannotShowFinishesWithTheShowError() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A finished activity is not in the foreground, so the ad loads but showing it fails with
        // the error below.
        activity.finish();
        String error = "The ad can not be shown when app is not in foreground.";
        assertEquals(Collections.singletonList(error), show(activity, SdMob.ad_manager_int_splash));
        // The Ad Manager unit and the AdMob unit must both pass on the same show error.
        assertEquals(Collections.singletonList(error), show(activity, SdMob.ad_int_splash));
    }

    @Test
    public void failedLoadFinishesWithTheLoadError() {
        MobileAds.setStandInFailure("*");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> statuses = show(activity, SdMob.ad_manager_int_splash);

        // When the load fails, no dialog is ever created and the callback reports the load error
        // "No fill." instead.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(Collections.singletonList("No fill."), statuses);
    }
}
