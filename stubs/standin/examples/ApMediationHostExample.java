/*
 * Host example, written for this project: Google Mobile Ads is not served here, so this does the
 * part of its mediation runtime for com.sellerio.apmediationsdk.ApMediationAdapter (which the real
 * runtime loads from the Ad Manager console's custom event setting). It initializes the adapter
 * with a config id, loads an interstitial and shows it, then loads a banner and a rewarded ad
 * (showRewarded shows that one later), noting each adapter callback reached. The adapter fetches
 * its config from the stand-in server stubs/standin/mediation/ConfigServer (system property
 * "apmediation.server"); its ads come from the Google Mobile Ads and IMA stand-ins.
 */
package standin.examples;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationInterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.sellerio.apmediationsdk.ApMediationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ApMediationHostExample {

    /** The config id the example initializes with; the server answers with data/ap-app-20104.json. */
    public static final String CONFIG_ID = "ap-app-20104";
    /** The last entry of a run's list. */
    public static final String DONE = "done";

    private static final String TAG = "ApMediationHostExample";

    /** The rewarded ad the last run loaded. */
    private static volatile MediationRewardedAd rewarded;

    private ApMediationHostExample() {
    }

    /**
     * Starts the run from the main thread and returns at once. The returned list fills with the
     * adapter callbacks reached, in order, as the steps answer on the main looper (initialization
     * answers from the SDK's sync thread), and ends with DONE after the rewarded load. The shown
     * interstitial reports its later events (opened, impression, closed) to the list as they come.
     */
    public static List<String> run(final Activity activity) {
        final List<String> reached = Collections.synchronizedList(new ArrayList<String>());
        final ApMediationAdapter adapter = new ApMediationAdapter();
        Bundle serverParameters = new Bundle();
        serverParameters.putString("parameter", "{\"ap_config_id\":\"" + CONFIG_ID + "\"}");
        adapter.initialize(activity, new InitializationCompleteCallback() {
            @Override
            public void onInitializationSucceeded() {
                note(reached, "initialize.onInitializationSucceeded");
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        loadInterstitial(activity, adapter, reached);
                    }
                });
            }

            @Override
            public void onInitializationFailed(String error) {
                note(reached, "initialize.onInitializationFailed: " + error);
                note(reached, DONE);
            }
        }, Collections.singletonList(new MediationConfiguration(AdFormat.INTERSTITIAL, serverParameters)));
        return reached;
    }

    private static void loadInterstitial(final Activity activity, final ApMediationAdapter adapter, final List<String> reached) {
        adapter.loadInterstitialAd(new MediationInterstitialAdConfiguration(activity, "", new Bundle(), new Bundle(), false, null, 0, 0, "", ""),
                new MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>() {
                    @Override
                    public MediationInterstitialAdCallback onSuccess(final MediationInterstitialAd ad) {
                        note(reached, "interstitial.onSuccess");
                        // Shown once the load has returned its callback, as the runtime does.
                        onMain(new Runnable() {
                            @Override
                            public void run() {
                                note(reached, "interstitial.showAd");
                                ad.showAd(activity);
                                loadBanner(activity, adapter, reached);
                            }
                        });
                        return new InterstitialEvents(reached);
                    }

                    @Override
                    public void onFailure(AdError adError) {
                        note(reached, "interstitial.onFailure: " + adError.getCode() + " " + adError.getMessage());
                        loadBanner(activity, adapter, reached);
                    }
                });
    }

    private static void loadBanner(final Activity activity, final ApMediationAdapter adapter, final List<String> reached) {
        adapter.loadBannerAd(new MediationBannerAdConfiguration(activity, "", new Bundle(), new Bundle(), false, null, 0, 0, "", AdSize.BANNER, ""),
                new MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>() {
                    @Override
                    public MediationBannerAdCallback onSuccess(MediationBannerAd ad) {
                        note(reached, "banner.onSuccess view=" + ad.getView().getClass().getSimpleName());
                        loadRewarded(activity, adapter, reached);
                        return new BannerEvents(reached);
                    }

                    @Override
                    public void onFailure(AdError adError) {
                        note(reached, "banner.onFailure: " + adError.getCode() + " " + adError.getMessage());
                        loadRewarded(activity, adapter, reached);
                    }
                });
    }

    private static void loadRewarded(final Activity activity, ApMediationAdapter adapter, final List<String> reached) {
        adapter.loadRewardedAd(new MediationRewardedAdConfiguration(activity, "", new Bundle(), new Bundle(), false, null, 0, 0, "", ""),
                new MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>() {
                    @Override
                    public MediationRewardedAdCallback onSuccess(MediationRewardedAd ad) {
                        note(reached, "rewarded.onSuccess");
                        rewarded = ad;
                        note(reached, DONE);
                        // GamRewardedAd keeps this callback for the events of a later show.
                        return new RewardedEvents(reached);
                    }

                    @Override
                    public void onFailure(AdError adError) {
                        note(reached, "rewarded.onFailure: " + adError.getCode() + " " + adError.getMessage());
                        note(reached, DONE);
                    }
                });
    }

    /**
     * Shows the rewarded ad the last run loaded, as the runtime does when the app shows it; its
     * events join that run's list.
     */
    public static void showRewarded(Activity activity) {
        rewarded.showAd(activity);
    }

    private static void note(List<String> reached, String callback) {
        reached.add(callback);
        Log.d(TAG, callback);
        System.out.println(TAG + ": " + callback);
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** What the runtime hears of a shown interstitial. */
    private static final class InterstitialEvents implements MediationInterstitialAdCallback {
        private final List<String> reached;

        InterstitialEvents(List<String> reached) {
            this.reached = reached;
        }

        @Override
        public void reportAdClicked() {
            note(reached, "interstitial.reportAdClicked");
        }

        @Override
        public void reportAdImpression() {
            note(reached, "interstitial.reportAdImpression");
        }

        @Override
        public void onAdOpened() {
            note(reached, "interstitial.onAdOpened");
        }

        @Override
        public void onAdClosed() {
            note(reached, "interstitial.onAdClosed");
        }

        @Override
        public void onAdFailedToShow(AdError adError) {
            note(reached, "interstitial.onAdFailedToShow: " + adError.getMessage());
        }

        @Override
        public void onAdFailedToShow(String error) {
            note(reached, "interstitial.onAdFailedToShow: " + error);
        }

        @Override
        public void onAdLeftApplication() {
            note(reached, "interstitial.onAdLeftApplication");
        }
    }

    /** What the runtime hears of a shown rewarded ad. */
    private static final class RewardedEvents implements MediationRewardedAdCallback {
        private final List<String> reached;

        RewardedEvents(List<String> reached) {
            this.reached = reached;
        }

        @Override
        public void reportAdClicked() {
            note(reached, "rewarded.reportAdClicked");
        }

        @Override
        public void reportAdImpression() {
            note(reached, "rewarded.reportAdImpression");
        }

        @Override
        public void onAdOpened() {
            note(reached, "rewarded.onAdOpened");
        }

        @Override
        public void onAdClosed() {
            note(reached, "rewarded.onAdClosed");
        }

        @Override
        public void onAdFailedToShow(AdError adError) {
            note(reached, "rewarded.onAdFailedToShow: " + adError.getCode() + " " + adError.getMessage());
        }

        @Override
        public void onUserEarnedReward() {
            note(reached, "rewarded.onUserEarnedReward");
        }

        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            note(reached, "rewarded.onUserEarnedReward: " + rewardItem.getAmount() + " " + rewardItem.getType());
        }

        @Override
        public void onVideoStart() {
            note(reached, "rewarded.onVideoStart");
        }

        @Override
        public void onVideoComplete() {
            note(reached, "rewarded.onVideoComplete");
        }
    }

    private static final class BannerEvents implements MediationBannerAdCallback {
        private final List<String> reached;

        BannerEvents(List<String> reached) {
            this.reached = reached;
        }

        @Override
        public void reportAdClicked() {
            note(reached, "banner.reportAdClicked");
        }

        @Override
        public void reportAdImpression() {
            note(reached, "banner.reportAdImpression");
        }

        @Override
        public void onAdOpened() {
            note(reached, "banner.onAdOpened");
        }

        @Override
        public void onAdClosed() {
            note(reached, "banner.onAdClosed");
        }

        @Override
        public void onAdLeftApplication() {
            note(reached, "banner.onAdLeftApplication");
        }
    }
}
