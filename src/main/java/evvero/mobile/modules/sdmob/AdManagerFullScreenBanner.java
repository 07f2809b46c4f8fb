/*
 * Wraps one Google Ad Manager interstitial for a unit. The constructor starts loading at once. The
 * load callback stores the ad, attaches full-screen callbacks and tells the inherited listener.
 * presentViewIfReady shows the ad only when the parent check passes and an ad is held. The held
 * reference is shared state: it is cleared on load failure, on show failure, once the ad is shown
 * and by abortShowing, so each loaded ad can be shown at most once. adManagerOpened records
 * whether the ad is on screen between the shown and dismissed callbacks.
 */
package evvero.mobile.modules.sdmob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

public class AdManagerFullScreenBanner extends FullScreenBanner
{
    /**
     * Null until a load succeeds, and null again after the ad is shown, fails to show, or
     * abortShowing runs. presentViewIfReady checks it before showing.
     */
    private AdManagerInterstitialAd mPublisherInterstitialAd;
    private boolean adManagerOpened;

    /**
     * Set on the first successful load and never reset, so after a show only the cleared reference
     * blocks a repeat.
     */
    private boolean  loaded = false;

    public AdManagerFullScreenBanner(Context context, final SdMobHelper.SdMobUnit unit)
    {
        super(unit);
        adManagerOpened = false;
        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        // Loading starts inside the constructor, so these callbacks may fire before any listener
        // is attached. In that case the listener calls are skipped and only the stored fields
        // record the result.
        AdManagerInterstitialAd.load(context,unit.id, adRequest,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                        // The mPublisherInterstitialAd reference will be null until
                        // an ad is loaded.
                        Log.d("AdService", unit.name + " Ad Manager Loaded (new sdk)");
                        loaded = true;
                        mPublisherInterstitialAd = interstitialAd;
                        // The full-screen callback has to be on the ad before it is shown; without
                        // it, dismissal and show failure would never reach the listener or reset
                        // adManagerOpened.
                        setAdListener();
                        if(listener != null)
                        {
                            listener.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        Log.d("AdService", unit.id + " Failed To Load: " + loadAdError.getMessage());
                        if(listener != null)
                        {
                            listener.onAdFailed(loadAdError.getMessage());
                        }
                        mPublisherInterstitialAd = null;
                    }
                });

    }

    private void setAdListener()
    {
        mPublisherInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d("AdService", "Ad Manager (new sdk) -> The ad was dismissed.");
                adManagerOpened = false;
                if(listener != null){
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                Log.d("AdService", "Ad Manager (new sdk) -> The ad failed to show.");
                mPublisherInterstitialAd = null;
                adManagerOpened = false;
                if(listener != null){
                    listener.onAdFailed(adError.getMessage());
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mPublisherInterstitialAd = null;
                adManagerOpened = true;
                Log.d("AdService", "Ad Manager (new sdk) -> The ad was shown.");
            }
        });
    }

    public Boolean presentViewIfReady(Context context)
    {
        if(super.presentViewIfReady(context))
        {
            // The context must be an Activity, since the cast throws ClassCastException otherwise.
            // A second call after a show returns false because the shown callback has already
            // cleared the reference.
            if(mPublisherInterstitialAd != null && loaded)
            {
                mPublisherInterstitialAd.show((Activity)context);
                Log.d("AdService", "Show Ad Manager Intersitial (new sdk)");
                return true;
            }
        }
        return false;
    }

    @Override
    public void requestBanner()
    {
        super.requestBanner();
    }

    @Override
    public void abortShowing()
    {
        // Drops the loaded ad so later presentViewIfReady calls return false. adManagerOpened is
        // left unchanged.
        mPublisherInterstitialAd = null;
    }

    @Override
    public boolean isAdManagerShowing()
    {
        return adManagerOpened;
    }
    @Override
    public void dismissAdManager(){
        Log.d("AdService", "Ad Manager (new sdk) -> The ad was dismissed from method dismissAdManager.");
        if(listener != null){
            listener.onAdClosed();
        }
    }

}
