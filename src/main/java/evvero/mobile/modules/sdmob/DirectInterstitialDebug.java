/*
 * Loads an interstitial straight through ApMediationAdapter, without an ad request, and shows it
 * as soon as it loads. The listener receives true when the shown ad is closed, and false on any
 * load or show failure.
 */
package evvero.mobile.modules.sdmob;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sellerio.apmediationsdk.ApMediationAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;

public class DirectInterstitialDebug {

    private final static String TAG = "AdService";

    public interface DirectInterstitialDebugListener {
        public void onAdClosed(boolean success);
    }

    private DirectInterstitialDebugListener listener;

    public DirectInterstitialDebug(DirectInterstitialDebugListener l) {
        listener = l;
    }

    /**
     * Both the load and the show run from this one call, and the outcome arrives only through the
     * listener.
     */
    public void testLoad(Context c) {

        Bundle mediationData = new Bundle();
        // The same bundle goes into both bundle parameters of the configuration below, so the
        // adapter sees this config id in either one.
        mediationData.putString("ap_config_id", "ap-app-20104");

        // Every other argument is empty, null, false or zero.
        MediationInterstitialAdConfiguration adConfiguration = new MediationInterstitialAdConfiguration(c, "", mediationData, mediationData, false, null, 0, 0, "", "");

        MediationAdLoadCallback callback = new MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>() {
            @Override
            public MediationInterstitialAdCallback onSuccess(MediationInterstitialAd d) {
                Log.d(TAG, "DirectInterstitialDebug -> Interstitial loaded directly from ApMediationAdapter");

                d.showAd(c);

                // The returned callback is how the adapter reports show-time events; only the
                // failure and close events reach the listener.
                return new MediationInterstitialAdCallback() {
                    @Override
                    public void onAdFailedToShow(AdError adError) {
                        Log.d(TAG, "DirectInterstitialDebug -> Ad failed to show (1):" + adError.getMessage());
                        listener.onAdClosed(false);
                    }

                    @Override
                    public void onAdFailedToShow(String s) {
                        Log.d(TAG, "DirectInterstitialDebug -> Ad failed to show (2):" + s);
                        listener.onAdClosed(false);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        Log.d(TAG, "DirectInterstitialDebug -> Ad left application");
                    }

                    @Override
                    public void onAdClosed() {
                        Log.d(TAG, "DirectInterstitialDebug -> Ad closed");
                        // The only path that reports true, so a successful run ends when the user
                        // closes the ad.
                        listener.onAdClosed(true);
                    }

                    @Override
                    public void onAdOpened() {
                        Log.d(TAG, "DirectInterstitialDebug -> Ad opened");
                    }

                    @Override
                    public void reportAdClicked() {
                        Log.d(TAG, "DirectInterstitialDebug -> Ad clicked");
                    }

                    @Override
                    public void reportAdImpression() {
                        Log.d(TAG, "DirectInterstitialDebug -> Ad impression reported");
                    }
                };
            }

            @Override
            public void onFailure(AdError adError) {
                // Both load-failure overloads report false.
                Log.e(TAG, "DirectInterstitialDebug -> onFailure (1):" + adError.getMessage());
                listener.onAdClosed(false);
            }

            @Override
            public void onFailure(String s) {
                Log.e(TAG, "DirectInterstitialDebug -> onFailure (2):" + s);
                listener.onAdClosed(false);
            }
        };

        // A new adapter is created on each call and is not kept after loadInterstitialAd returns.
        ApMediationAdapter ap = new ApMediationAdapter();
        ap.loadInterstitialAd(adConfiguration, callback);
    }

}
