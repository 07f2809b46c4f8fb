/*
 * Drives ApMediationAdapter through ApMediationHostExample against a local ConfigServer. The
 * server is started for each test, and its base URL is published through a system property before
 * the adapter runs. One test runs the host twice on one Activity. The first run forces MobileAds
 * and ImaSdkFactory to fail and expects every format to report failure after one config request.
 * The second run clears the failures and expects each format to load; the interstitial then shows
 * in ApInterstitialAdActivity and the rewarded ad reports its impression, reward and close. The
 * other test calls initialize directly with a parameter that is not JSON. The list of callback
 * names the host appends to is the record every assertion reads.
 */
package com.sellerio.apmediationsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.StandInFullScreenAd;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.sellerio.apmediationsdk.activities.ApInterstitialAdActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import evvero.mobile.ServerTest;
import standin.examples.ApMediationHostExample;
import standin.mediation.ConfigServer;

/**
 * ApMediationAdapter as the Google Mobile Ads runtime drives it (through the host example), with
 * its config from the stand-in config server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApMediationAdapterTest {
    /**
     * Recreated for each test on port 0, so the system picks a free port and tests never clash
     * over one.
     */
    private ConfigServer server;

    @Before
    public void startServer() {
        server = ConfigServer.start(0);
        // Set before any test body runs, so the adapter created later by the host finds this
        // server; cleared again in stopServer.
        System.setProperty(ConfigServer.PROPERTY, server.baseUrl());
    }

    @After
    public void stopServer() {
        // The failure switches are static, so they are reset here even when a test stops midway;
        // otherwise the next test would start with every load failing.
        MobileAds.setStandInFailure(null);
        ImaSdkFactory.setStandInFailure(null);
        System.clearProperty(ConfigServer.PROPERTY);
        server.stop();
    }

    /**
     * Starts the host flow, then runs the main looper until the host has appended DONE, failing
     * after twenty seconds. The returned list is the one the host keeps appending to, so callbacks
     * that come later (opened, closed, reward) still land in it after this returns.
     */
    private static List<String> run(Activity host) {
        List<String> reached = ApMediationHostExample.run(host);
        ServerTest.await(() -> reached.contains(ApMediationHostExample.DONE));
        return reached;
    }

    /**
     * Failed loads first: the SDK keeps a loaded rewarded ad for the next request, so a filled run
     * before would answer the failed run's rewarded request from that cache.
     */
    @Test
    public void adapterReportsFailedLoadsThenLoadsAndShowsItsAds() {
        // One host activity serves both runs, so the interstitial the second run shows is the next
        // activity started on this host's shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With "*" on both failure switches, initialization still succeeds but all three formats
        // report error code 2, "Ad not loaded".
        MobileAds.setStandInFailure("*");
        ImaSdkFactory.setStandInFailure("*");
        assertEquals(Arrays.asList("initialize.onInitializationSucceeded", "interstitial.onFailure: 2 Ad not loaded",
                "banner.onFailure: 2 Ad not loaded", "rewarded.onFailure: 2 Ad not loaded", "done"), run(host));
        // Three formats were requested, yet the server saw exactly one config request, for
        // CONFIG_ID.
        assertEquals(Collections.singletonList(ApMediationHostExample.CONFIG_ID), server.configRequests());

        MobileAds.setStandInFailure(null);
        ImaSdkFactory.setStandInFailure(null);
        List<String> reached = run(host);
        // The second run fills indices 0 to 6, ending in done, before the interstitial's own
        // activity has been created.
        assertEquals(Arrays.asList("initialize.onInitializationSucceeded", "interstitial.onSuccess", "interstitial.showAd",
                "banner.onSuccess view=AdManagerAdView", "banner.reportAdImpression", "rewarded.onSuccess", "done"), reached);

        // The VAST interstitial shows in the SDK's own activity, closable after its 5 s countdown.
        ActivityController<ApInterstitialAdActivity> ad = Robolectric.buildActivity(ApInterstitialAdActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        // Setting up the ad activity appends entries 7 and 8: the open and the impression are
        // reported when that activity starts, not during run.
        assertEquals(Arrays.asList("interstitial.onAdOpened", "interstitial.reportAdImpression"), reached.subList(7, 9));
        // Waits until a log posted to the server carries the JSON field eName with value AD_SHOWN.
        ServerTest.await(() -> server.postedLogs().stream().anyMatch(log -> log.contains("\"eName\":\"AD_SHOWN\"")));
        View closeIcon = ad.get().findViewById(R.id.closeIcon);
        assertEquals(View.GONE, closeIcon.getVisibility());
        // Moves the looper clock 7 s, past the 5 s countdown with 2 s to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(View.VISIBLE, closeIcon.getVisibility());
        closeIcon.performClick();
        // The click only finishes the activity; the controller is then moved through pause, stop
        // and destroy by hand, after which onAdClosed must be the last entry.
        assertTrue(ad.get().isFinishing());
        ad.pause().stop().destroy();
        assertEquals("interstitial.onAdClosed", reached.get(reached.size() - 1));

        // The rewarded ad the run loaded tells the runtime its impression, the reward once played
        // to its end, and its close.
        int shown = reached.size();
        // Entries from index shown on are only those that showing the rewarded ad adds.
        ApMediationHostExample.showRewarded(host);
        // Runs the looper past REWARD_AFTER_MS with a second to spare, so the reward is due before
        // the dialog is dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(StandInFullScreenAd.REWARD_AFTER_MS + 1000));
        // The rewarded ad shows as a dialog; dismissing the latest one acts as the user closing
        // it, and the idle after it delivers the close callback.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("rewarded.reportAdImpression", "rewarded.onUserEarnedReward", "rewarded.onAdClosed"),
                reached.subList(shown, reached.size()));
    }

    @Test
    public void initializeWithAParameterThatIsNotJsonFails() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle serverParameters = new Bundle();
        // The "parameter" key holds the bare CONFIG_ID, not a JSON object, so the adapter is
        // expected to reject it.
        serverParameters.putString("parameter", ApMediationHostExample.CONFIG_ID);
        final List<String> reached = new ArrayList<>();
        // Called without the host and without idling the looper afterwards, so the callback must
        // arrive synchronously within initialize.
        new ApMediationAdapter().initialize(host, new InitializationCompleteCallback() {
            @Override
            public void onInitializationSucceeded() {
                reached.add("succeeded");
            }

            @Override
            public void onInitializationFailed(String error) {
                reached.add("failed: " + error);
            }
        }, Collections.singletonList(new MediationConfiguration(AdFormat.INTERSTITIAL, serverParameters)));
        // Exactly one entry is expected: the failure with the adapter's fixed message. A success
        // entry alongside it would break the comparison.
        assertEquals(Collections.singletonList("failed: Config is invalid. Please check your admob mediation configuration."), reached);
    }
}
