/*
 * Wraps one AdMob interstitial for a unit. The constructor begins loading, and the load callback
 * stores the ad, attaches full-screen callbacks and notifies the inherited listener.
 * presentViewIfReady shows the ad in immersive mode once the parent check passes. The stored ad is
 * cleared on load or show failure, after it appears, and by abortShowing, so each loaded ad is
 * shown at most once. adOpened records whether the ad is on screen; the callbacks set it, and
 * because it is public and also settable through setAdOpened, outside code can change it too.
 */
package evvero.mobile.modules.sdmob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdMobFullScreenBanner extends FullScreenBanner
{
    private InterstitialAd mInterstitialAd;
    /**
     * True between the shown and dismissed callbacks; isShowing returns it.
     */
    public boolean adOpened;

    /**
     * Set once a load succeeds and never cleared afterwards.
     */
    private boolean  loaded = false;


    public AdMobFullScreenBanner(Context context, final SdMobHelper.SdMobUnit unit)
    {
        super(unit);
        adOpened = false;
        AdRequest adRequest = new AdRequest.Builder().build();
        // Results can arrive before a listener is set; then only the stored fields record them.
        InterstitialAd.load(context, unit.id, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        loaded = true;
                        mInterstitialAd = interstitialAd;
                        // Attached before any show, so dismissal and show failure reach the
                        // listener and reset adOpened.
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
                        mInterstitialAd = null;
                    }
                });

    }

    private void setAdListener()
    {
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d("AdService", "Interstitial Ads (new sdk) -> The ad was dismissed.");
                adOpened = false;
                if(listener != null){
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                Log.d("AdService", "Interstitial Ads (new sdk) -> The ad failed to show.");
                mInterstitialAd = null;
                adOpened = false;
                if(listener != null){
                    listener.onAdFailed(adError.getMessage());
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                mInterstitialAd = null;
                adOpened = true;
                Log.d("AdService", "Interstitial Ads (new sdk) -> The ad was shown.");
            }
        });
    }

    public Boolean presentViewIfReady(Context context)
    {
        if(super.presentViewIfReady(context))
        {
            // Needs an Activity context because of the cast. It returns false after a show, since
            // the shown callback has cleared mInterstitialAd.
            if(mInterstitialAd != null && loaded)
            {
                mInterstitialAd.setImmersiveMode(true);
                mInterstitialAd.show((Activity)context);
                Log.d("AdService", "Show Intersitial Ads (new sdk)");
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
        // Discards the loaded ad so it cannot be shown; adOpened is left as it is.
        mInterstitialAd = null;
    }

    @Override
    public void setAdOpened(boolean value) {
        // Lets callers overwrite the on-screen flag that the callbacks otherwise maintain.
        adOpened = value;
    }
    @Override
    public boolean isShowing() {
        return adOpened;
    }
    @Override
    public void dismissAdMob(){
        Log.d("AdService", "Admob was dismissed from method dismissAdMob.");
        if(listener != null){
            listener.onAdClosed();
        }
    }
}
