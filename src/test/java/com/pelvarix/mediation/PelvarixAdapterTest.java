/*
 * Drives PelvarixHostExample in a Robolectric activity and checks the ordered list of callback
 * labels it records for the banner, interstitial and native formats. Each test waits until the
 * list holds the DONE label before asserting. The failure setting on VponStandIn is static, so it
 * is cleared after every test.
 */
package com.pelvarix.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.vpon.ads.VponStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import evvero.mobile.ServerTest;
import standin.examples.PelvarixHostExample;

/** PelvarixAdapter as the Google Mobile Ads runtime drives it (through the host example) over Vpon. */
@RunWith(RobolectricTestRunner.class)
public class PelvarixAdapterTest {

    @After
    public void resetFailure() {
        // Clearing here keeps a test that set "*" from leaking that setting into the next test.
        VponStandIn.setFailure(null);
    }

    private static List<String> run(Activity host) {
        List<String> reached = PelvarixHostExample.run(host);
        // Returns only after ServerTest.await sees the DONE label in the list, so the assertions
        // check the full sequence.
        ServerTest.await(() -> reached.contains(PelvarixHostExample.DONE));
        return reached;
    }

    @Test
    public void adapterLoadsBannerInterstitialAndNativeAd() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> reached = run(host);
        assertEquals(Arrays.asList("banner.onAdLoaded view=VponBanner", "interstitial.onAdLoaded", "interstitial.onAdOpened",
                "native.onAdLoaded headline=Ad images=2", "done"), reached);

        // Dismissing the latest dialog is expected to close the interstitial; idling the main
        // looper then runs the callbacks posted to it, so onAdClosed is recorded before the check.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("interstitial.onAdClosed", reached.get(reached.size() - 1));
    }

    @Test
    public void adapterReportsNoFillForEachFormat() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // "*" is set before run so every format fails; each reports code 3, and the run still ends
        // with done.
        VponStandIn.setFailure("*");
        assertEquals(Arrays.asList("banner.onAdFailedToLoad: 3", "interstitial.onAdFailedToLoad: 3",
                "native.onAdFailedToLoad: 3", "done"), run(host));
    }
}
