/*
 * Loads and shows the new splash interstitial through SelleRioInterstitialTest, recording each
 * boolean its callback reports. true arrives only after the shown ad is dismissed. false means the
 * load failed and nothing was shown. Failures for this unit id are set through
 * MobileAds.setStandInFailure and cleared after each test.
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

/**
 * SelleRioInterstitialTest, the interstitial Splash loads through Ad Manager with the
 * ApMediationAdapter extras when remote config's admob_or_adx_first is 3.
 */
@RunWith(RobolectricTestRunner.class)
public class SelleRioInterstitialLoadTest {

    @After
    public void resetFailure() {
        MobileAds.setStandInFailure(null);
    }

    private static List<Boolean> loadAndShow(Activity activity) {
        List<Boolean> closed = new ArrayList<>();
        // The callback appends to closed; idling afterwards runs the load, so a successful ad is
        // already showing when the list is returned.
        new SelleRioInterstitialTest(closed::add).loadAndShow(activity, SdMob.ad_manager_int_new_splash.id);
        shadowOf(Looper.getMainLooper()).idle();
        return closed;
    }

    @Test
    public void loadedInterstitialShowsAndReportsSuccessWhenDismissed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> closed = loadAndShow(activity);

        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Nothing is reported while the ad is still open.
        assertEquals(Collections.emptyList(), closed);
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Success is reported only once the dismissal callback has run.
        assertEquals(Collections.singletonList(true), closed);
    }

    @Test
    public void failedLoadReportsFailure() {
        // Only this unit's loads fail, so the callback reports false straight away.
        MobileAds.setStandInFailure(SdMob.ad_manager_int_new_splash.id);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertEquals(Collections.singletonList(false), loadAndShow(activity));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
