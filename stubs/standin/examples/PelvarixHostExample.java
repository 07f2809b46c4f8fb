/*
 * Host example, written for this project: Google Mobile Ads is not served here, so this does the
 * part of its (older, custom event) mediation runtime for com.pelvarix.mediation.PelvarixAdapter.
 * It requests a banner, then an interstitial (shown once loaded), then a native ad over the Vpon
 * stand-in (stubs/com/vpon), noting each listener callback the adapter reaches.
 */
package standin.examples;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.mediation.NativeMediationAdRequest;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener;
import com.pelvarix.mediation.PelvarixAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public final class PelvarixHostExample {

    /** Vpon unit ids (license keys) the example requests; VponStandIn.setFailure takes them too. */
    public static final String BANNER_UNIT = "pelvarix-banner";
    public static final String INTERSTITIAL_UNIT = "pelvarix-interstitial";
    public static final String NATIVE_UNIT = "pelvarix-native";
    /** The last entry of a run's list. */
    public static final String DONE = "done";

    private static final String TAG = "PelvarixHostExample";

    /** The request targeting the runtime passes on: none. */
    private static final NativeMediationAdRequest REQUEST = new NativeMediationAdRequest() {
        @Override
        public Date getBirthday() {
            return null;
        }

        @Override
        public Set<String> getKeywords() {
            return null;
        }

        @Override
        public Location getLocation() {
            return null;
        }

        @Override
        public int taggedForChildDirectedTreatment() {
            return -1;
        }
    };

    private PelvarixHostExample() {
    }

    /**
     * Starts the run from the main thread and returns at once. The returned list fills with the
     * adapter callbacks reached, in order, as the Vpon stand-in answers on the main looper, and
     * ends with DONE after the native ad's result.
     */
    public static List<String> run(final Activity activity) {
        final List<String> reached = Collections.synchronizedList(new ArrayList<String>());
        final PelvarixAdapter adapter = new PelvarixAdapter();
        adapter.requestBannerAd(activity, new MediationBannerListener() {
            @Override
            public void onAdLoaded(MediationBannerAdapter bannerAdapter) {
                View banner = bannerAdapter.getBannerView();
                note(reached, "banner.onAdLoaded view=" + (banner == null ? null : banner.getClass().getSimpleName()));
                requestInterstitial(activity, adapter, reached);
            }

            @Override
            public void onAdFailedToLoad(MediationBannerAdapter bannerAdapter, int errorCode) {
                note(reached, "banner.onAdFailedToLoad: " + errorCode);
                requestInterstitial(activity, adapter, reached);
            }

            @Override
            public void onAdOpened(MediationBannerAdapter bannerAdapter) {
                note(reached, "banner.onAdOpened");
            }

            @Override
            public void onAdClosed(MediationBannerAdapter bannerAdapter) {
                note(reached, "banner.onAdClosed");
            }

            @Override
            public void onAdLeftApplication(MediationBannerAdapter bannerAdapter) {
                note(reached, "banner.onAdLeftApplication");
            }
        }, unit(BANNER_UNIT), AdSize.BANNER, REQUEST, null);
        return reached;
    }

    private static void requestInterstitial(final Activity activity, final PelvarixAdapter adapter, final List<String> reached) {
        adapter.requestInterstitialAd(activity, new MediationInterstitialListener() {
            @Override
            public void onAdLoaded(MediationInterstitialAdapter interstitialAdapter) {
                note(reached, "interstitial.onAdLoaded");
                interstitialAdapter.showInterstitial();
                requestNative(activity, adapter, reached);
            }

            @Override
            public void onAdFailedToLoad(MediationInterstitialAdapter interstitialAdapter, int errorCode) {
                note(reached, "interstitial.onAdFailedToLoad: " + errorCode);
                requestNative(activity, adapter, reached);
            }

            @Override
            public void onAdOpened(MediationInterstitialAdapter interstitialAdapter) {
                note(reached, "interstitial.onAdOpened");
            }

            @Override
            public void onAdClosed(MediationInterstitialAdapter interstitialAdapter) {
                note(reached, "interstitial.onAdClosed");
            }

            @Override
            public void onAdLeftApplication(MediationInterstitialAdapter interstitialAdapter) {
                note(reached, "interstitial.onAdLeftApplication");
            }
        }, unit(INTERSTITIAL_UNIT), REQUEST, null);
    }

    private static void requestNative(final Activity activity, PelvarixAdapter adapter, final List<String> reached) {
        adapter.requestNativeAd(activity, new CustomEventNativeListener() {
            @Override
            public void onAdLoaded(UnifiedNativeAdMapper mapper) {
                note(reached, "native.onAdLoaded headline=" + mapper.getHeadline() + " images="
                        + (mapper.getImages() == null ? 0 : mapper.getImages().size()));
                // The runtime hands the mapper the view the ad is shown in.
                mapper.trackViews(new FrameLayout(activity), new HashMap<String, View>(), new HashMap<String, View>());
                note(reached, DONE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                note(reached, "native.onAdFailedToLoad: " + errorCode);
                note(reached, DONE);
            }

            @Override
            public void onAdOpened() {
                note(reached, "native.onAdOpened");
            }

            @Override
            public void onAdClosed() {
                note(reached, "native.onAdClosed");
            }

            @Override
            public void onAdLeftApplication() {
                note(reached, "native.onAdLeftApplication");
            }
        }, NATIVE_UNIT, REQUEST, new Bundle());
    }

    /** The server parameters the runtime passes: the Vpon unit id under "pubid". */
    private static Bundle unit(String unitId) {
        Bundle serverParameters = new Bundle();
        serverParameters.putString("pubid", unitId);
        return serverParameters;
    }

    private static void note(List<String> reached, String callback) {
        reached.add(callback);
        Log.d(TAG, callback);
        System.out.println(TAG + ": " + callback);
    }
}
