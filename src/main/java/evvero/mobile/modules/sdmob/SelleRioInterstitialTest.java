/*
 * Requests one Ad Manager interstitial through the SelleRio mediation adapter and shows it from
 * the given activity. loadAndShow attaches a config id bundle as network extras for the adapter
 * class. Its load callback stores the ad in interstitialAd, installs a full-screen callback and
 * calls show. The field holds the ad only from load until dismissal or show failure. Every outcome
 * ends in a listener call, and the listener is never null-checked.
 */
package evvero.mobile.modules.sdmob;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.sellerio.apmediationsdk.ApMediationAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads an Ad Manager interstitial with SelleRio mediation extras and shows it as soon as it
 * loads. The listener gets onAdClosed(false) if loading or showing fails, and onAdClosed(true)
 * after dismissal.
 */
public class SelleRioInterstitialTest {

    private static final String TAG = "AdService";

    /**
     * Called without a null check, so the constructor must receive a non-null listener.
     */
    private SelleRioListener listener;
    private InterstitialAd interstitialAd;

    public SelleRioInterstitialTest(SelleRioListener listener) {
        this.listener = listener;
    }

    public void loadAndShow(Activity activity, String adUnitId) {
        Bundle extras = new Bundle();
        // Extras are keyed by the adapter class below, so only that adapter receives this config
        // id.
        extras.putString("ap_config_id", "YOUR_AP_CONFIG_ID");

        AdManagerAdRequest adManagerRequest = new AdManagerAdRequest.Builder()
                .addNetworkExtrasBundle(ApMediationAdapter.class, extras)
                .build();

        // The callbacks use the activity and adUnitId captured from this call.
        AdManagerInterstitialAd.load(activity, adUnitId, adManagerRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.e(TAG, "SelleRio Interstitial (" + adUnitId + ") failed to load: " + loadAdError.getMessage());
                listener.onAdClosed(false);
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                Log.d(TAG, "Interstitial loaded via GAM + SelleRio mediation (" + adUnitId + ")");
                SelleRioInterstitialTest.this.interstitialAd = interstitialAd;
                SelleRioInterstitialTest.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Log.d(TAG, "SelleRio Interstitial dismissed");
                        // Clearing the field drops the finished ad, so a later loadAndShow starts
                        // from a new request.
                        SelleRioInterstitialTest.this.interstitialAd = null;
                        listener.onAdClosed(true);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Log.e(TAG, "SelleRio Interstitial (" + adUnitId + ") failed to show: " + adError.getMessage());
                        SelleRioInterstitialTest.this.interstitialAd = null;
                        listener.onAdClosed(false);
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        Log.d(TAG, "SelleRio Interstitial impression");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        super.onAdShowedFullScreenContent();
                        Log.d(TAG, "SelleRio Interstitial shown");
                    }
                });
                // show is called straight from the load callback, so the caller has no separate
                // step between loading and showing.
                SelleRioInterstitialTest.this.interstitialAd.show(activity);
            }
        });
    }

    public interface SelleRioListener {
        void onAdClosed(boolean success);
    }
}
