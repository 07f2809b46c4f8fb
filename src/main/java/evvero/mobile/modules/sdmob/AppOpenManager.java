/*
 * Manages one app-open ad from loading to showing and reports load failures, timeouts, dismissal
 * and show results through AppOpenManagerListener. showAdIfAvailable either shows the cached ad or
 * sets showAd and calls fetchAd, whose load callback then calls showAdIfAvailable again. fetchAd
 * can also post a delayed check that reports "timeout" if nothing has loaded and nothing is
 * showing or dismissed. The three static flags are shared by every instance, while the loaded ad
 * is held per instance.
 */
package evvero.mobile.modules.sdmob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AppOpenManager {

    private static final String TAG = "AdService";

    public AppOpenManagerListener listener;

    public interface AppOpenManagerListener {
        public void onAdFailedToLoad(String error);
        public void onAdDismissed();
        public void onAdShowed();
        public void onAdFailedToShow(String error);
    }

    private String ad_unit_id;
    private Context context;
    private Activity activity;

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    /**
     * Static, so a second AppOpenManager reads and changes the same showing, dismissed and
     * pending-show state as the first.
     */
    private static boolean isShowingAd = false, isDismissed = false;
    private static boolean showAd = false;

    private int timeout;

    /**
     * The context must be an Activity, because it is cast here and later passed to AppOpenAd.show;
     * any other Context throws ClassCastException.
     */
    public AppOpenManager(Context c, String ad_unit_id, int timeout, AppOpenManagerListener listener) {
        context = c;
        this.listener = listener;
        activity = (Activity) c;
        this.ad_unit_id = ad_unit_id;
        this.timeout = timeout;
    }

    /**
     * Returns at once while an ad is cached, so no new request and no timeout check start in that
     * case.
     */
    public void fetchAd()  {

        if (isAdAvailable()) {
            return;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                super.onAdLoaded(ad);
                appOpenAd = ad;

                Log.d(TAG, "AppOpenManager -> fetchAd -> onAppOpenAdLoaded");

                // showAd is true only when showAdIfAvailable started this load, so a plain
                // prefetch just caches the ad.
                if( showAd )
                    showAdIfAvailable();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                Log.d(TAG, "AppOpenManager -> fetchAd -> onAppOpenAdFailedToLoad, LoadAdError:" + loadAdError.getMessage());

                listener.onAdFailedToLoad(loadAdError.getMessage());
            }
        };

        Log.d(TAG, "AppOpenManager -> fetchAd -> load ad");

        // Cleared before each load so that the timeout check below can tell a dismissal of this
        // cycle from an earlier one.
        isDismissed = false;
        AdRequest request = getAdRequest();
        AppOpenAd.load(this.context, ad_unit_id, request, loadCallback);

        // timeout is in milliseconds, as postDelayed expects; for example 5000 is logged as "5
        // sec", and 0 or less skips the check.
        if( timeout > 0 ) {
            Log.d(TAG, "AppOpenManager -> fetchAd -> " + (timeout/1000) + " sec timeout countdown");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // An ad that loaded in time is kept for showAdIfAvailable.
                    if (!isShowingAd && !isDismissed && !isAdAvailable()) {

                        // Cancels the pending show, so an ad that arrives after the timeout is
                        // cached but not shown automatically.
                        showAd = false;
                        appOpenAd = null;

                        Log.d(TAG, "AppOpenManager -> fetchAd -> onAppOpenAdFailedToLoad, LoadAdError: timeout");

                        listener.onAdFailedToLoad("timeout");
                    }

                }
            }, timeout);

        }
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    /**
     * With no cached ad, or while another ad is showing, it falls through to the else branch and
     * loads one.
     */
    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {

            Log.d(TAG, "AppOpenManager -> showAdIfAvailable");
            // Cleared before showing so that a later load does not trigger a second show on its
            // own.
            showAd = false;

            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {

                            Log.d(TAG, "AppOpenManager -> showAdIfAvailable -> onAdDismissedFullScreenContent");

                            // Dropping the ad after dismissal means the next showAdIfAvailable
                            // must load a new one.
                            appOpenAd = null;
                            isShowingAd = false;
                            isDismissed = true;

                            listener.onAdDismissed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(
                                AdError adError) {
                            Log.d(TAG, "AppOpenManager -> showAdIfAvailable -> onAdFailedToShowFullScreenContent, adError:" + adError.getMessage());
                            // Only the ad is dropped here; isShowingAd stays unchanged because it
                            // is set only in onAdShowedFullScreenContent.
                            appOpenAd = null;
                            listener.onAdFailedToShow(adError.getMessage());
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            Log.d(TAG, "AppOpenManager -> showAdIfAvailable -> onAdShowedFullScreenContent");
                            listener.onAdShowed();
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            appOpenAd.show(activity);

        } else {

            Log.d(TAG, "AppOpenManager -> fetchAd");

            // Marks that the ad should be shown as soon as the load callback in fetchAd fires.
            showAd = true;
            fetchAd();
        }
    }
}
