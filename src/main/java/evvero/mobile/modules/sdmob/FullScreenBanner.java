/*
 * Base for full-screen ads whose hooks are no-ops by default; presentViewIfReady returns true
 * unless a subclass overrides it. getBannerFromSdMobUnit picks the subclass from the unit type.
 * showFullScreenBannerWhenReady attaches a listener, requests the banner and races it against a
 * timer, reporting one status string through FullScreenBannerCompletion. An empty status means the
 * ad was closed.
 */
package evvero.mobile.modules.sdmob;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class FullScreenBanner extends SDBanner {

    public interface FullScreenBannerListener {
        public void onAdClicked();
        public void onAdClosed();
        public void onAdFailed(String message);
        public void onAdLeftApplication();
        public void onAdLoaded();
    }

    public FullScreenBannerListener listener;

    public FullScreenBanner(SdMobHelper.SdMobUnit sdMobUnit) {
        super(sdMobUnit);
    }
        
    public void requestBanner(){};

    public boolean isShowing(){
        return false;
    }

    public void dismissAdManager(){}
    
    public void dismissAdMob(){}
    
    public boolean isAdManagerShowing(){
        return false;
    }

    public void abortShowing(){}

    public void setAdOpened(boolean adOpened) {}

    public Boolean presentViewIfReady(Context context){
        return true;
    }

    /**
     * Type 2 gives FacebookFullScreenBanner and type 3 gives AdManagerFullScreenBanner; any other
     * value, including 0 or 1, gives AdMobFullScreenBanner.
     */
    public static FullScreenBanner getBannerFromSdMobUnit(Context context, SdMobHelper.SdMobUnit sdMobUnit){
        switch (sdMobUnit.type){
            case 2:
                return new FacebookFullScreenBanner(context, sdMobUnit);
            case 3:
                return new AdManagerFullScreenBanner(context,sdMobUnit);
            default:
                return new AdMobFullScreenBanner(context,sdMobUnit);
        }
    }
    
    /**
     * The context must be an Activity, since it is cast and used for runOnUiThread. timeout is in
     * milliseconds, as Timer.schedule expects.
     */
    public static void showFullScreenBannerWhenReady(final Context context, final int timeout, final SdMobHelper.SdMobUnit sdMobUnit, final FullScreenBanner banner, final FullScreenBannerCompletion completion) {
        final Activity activity = (Activity)context;
        // Single-element arrays let the anonymous listener and timer task change these flags,
        // which must be effectively final to be captured.
        final Boolean[] timeoutCompleted = {false};
        final Boolean[] adLoaded = {false};
        final Boolean[] adFailed = {false};

        banner.listener = new FullScreenBannerListener() {
            @Override
            public void onAdLoaded() {
                adLoaded[0] = true;

                // A load that arrives after the timer has fired reports "Interstitial Timeout" and
                // is not shown.
                if( timeoutCompleted[0] ) {
                    completion.onFinish("Interstitial Timeout");
                    return;
                }
                if( !banner.presentViewIfReady(activity) ) {
                    completion.onFinish("Interstitial Not Show");
                }else{
                    Log.d("AdService","ads showing");
                    banner.setAdOpened(true);
                    Log.d("AdService","set adOpened = true");
                }
            }
            @Override
            public void onAdFailed(String message) {
                Log.d("AdService","onAdFailed");
                adFailed[0] = true;
                completion.onFinish(message);
            }
            @Override
            public void onAdClicked() {
                Log.d("AdService","onAdClicked");
                completion.onFinish("onAdClicked");
            }
            @Override
            public void onAdClosed() {
                Log.d("AdService","onAdClosed");
                completion.onFinish("");
            }
            @Override
            public void onAdLeftApplication() {
                Log.d("AdService","onAdLeftApplication");
            }
        };
        // The listener is set before the request so that no load or failure callback is missed.
        banner.requestBanner();

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            public void run() {
                // Cancelling inside the one-shot task ends the timer's background thread.
                timer.cancel();
                ( activity ).runOnUiThread(new Runnable() {

                    public void run() {

                        timeoutCompleted[0] = true;

                        // If the banner has already loaded or failed, that path owns the
                        // completion and nothing is reported here. Otherwise the listener is
                        // cleared and the timeout is reported.
                        if (!adLoaded[0] && !adFailed[0]) {
                            banner.listener = null;
                            completion.onFinish("Interstitial Timeout");
                        }
                        
                    }
                });

            }
        }, timeout);
    }
    
    public interface FullScreenBannerCompletion {
        public void onFinish(String status);
    }
}
