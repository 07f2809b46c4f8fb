/*
 * Builds and loads Ad Manager banner views for one unit and retries failed loads on a timer,
 * counting failures in counter. getAdManagerView picks the ad size from the unit name, creates and
 * loads a fresh view and keeps it in adViewBanner. The failure callback increments counter and,
 * while it stays below 5, schedules reloadAdManager, which calls getAdManagerView again after a
 * delay. Reloads run only while stopReload is false, and the constructor starts it as true, so the
 * failure that brings counter to 1 is what enables retrying. From counter 4 most units switch to
 * the last small banner unit; at 5 retrying stops and the listener gets onFailed.
 */
package evvero.mobile.modules.sdmob;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import evvero.mobile.sd.SdMob;

public class AdManagerSmallBanner extends SmallBanner
{
    private Context mContext;
    /**
     * Failed loads so far, seeded by the caller. It picks the unit when a view is built and the
     * retry step when a load fails.
     */
    private  int counter;
    /**
     * True until the first load result arrives; while it is true, getUnitName returns null.
     */
    private boolean stillLoading;
    private AdManagerAdView adViewBanner;
    private int result; // result 0 = unknown, 1 = loaded, -2 = network error, -1 = other load failure
    /**
     * Gate read by reloadAdManager. Setting it through setStopReload also pauses the current view.
     */
    private boolean stopReload;


    public AdManagerSmallBanner(final SdMobHelper.SdMobUnit unit, int Counter)
    {
        super(unit);
        this.counter = Counter;
        this.stillLoading = true;
        setStopReload(true);

        this.result = 0;
    }

    public String getUnitName()
    {
        if (stillLoading) return null;
        return this.unit.name;
    }
    public int getResult() {
        return result;
    }

    /**
     * Both enabling and disabling reloads pause adViewBanner, if one exists.
     */
    public void setStopReload(boolean stopReload) {
        this.stopReload = stopReload;
        this.pause();
    }

    public boolean getStopReload() {
        return stopReload;
    }

    @Override
    public void pause() {
        if (adViewBanner != null) {
            adViewBanner.pause();
        }
    }



    private void reloadAdManager(int time)
    {
        // The no-argument Handler binds to the calling thread's Looper, so the delayed rebuild
        // runs on that thread. It uses the context saved by the last getAdManagerView call.
        if(getStopReload() == false)
        {
            final Context context = mContext;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Builds and loads a new view, which getAdManagerView stores in adViewBanner
                    // in place of the failed one.
                    getAdManagerView(context);
                }
            }, time);
        }
    }


    public AdManagerAdView getAdManagerView(final Context context)
    {
        mContext  = context;
        final AdManagerAdView adview = new AdManagerAdView(context);
        // Size follows the unit name: MEDIUM_RECTANGLE for the first bus timing unit, LARGE_BANNER
        // for the second and for the last square banner, 320 by 480 for the third, and BANNER for
        // the rest.
        if(this.unit.name.equals("SDApp_Adr_Bus_Timing_1"))
            adview.setAdSizes(AdSize.MEDIUM_RECTANGLE);
        else if(unit.name.equals("SDApp_Adr_Bus_Timing_2") || unit.name.equals("ad_manager_lastsquarebanner"))
            adview.setAdSizes(AdSize.LARGE_BANNER);
        else if(this.unit.name.equals("SDApp_Adr_Bus_Timing_3"))
            adview.setAdSizes(new AdSize(320,480));
        else
            adview.setAdSizes(AdSize.BANNER);

        // Example: with counter 4 and a unit other than the third bus timing unit or the last
        // square banner, the view is reset to BANNER. The unit field itself becomes
        // SdMob.ad_manager_lastsmallbanner, so later logs and getUnitName report that unit.
        if (counter < 4)
        {
            adview.setAdUnitId(unit.id);
        }
        else
        {
            // after too many failures fall back to the last small banner unit
            if (!unit.name.equals("SDApp_Adr_Bus_Timing_3") && !unit.name.equals("ad_manager_lastsquarebanner"))
            {
                adview.setAdSizes(AdSize.BANNER);
                this.unit = SdMob.ad_manager_lastsmallbanner;
                adview.setAdUnitId(unit.id);
            }
        }

        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        adview.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                stillLoading = false;
                result =1;
                Log.d("SingaporeMapAds", unit.name + " Ad Manager Loaded");
                if(listener != null){
                    listener.onSuccess();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                int error = adError.getCode();
                String message = "";
                // Codes outside these four leave the message empty; only the log line uses it.
                switch(error){
                    case AdManagerAdRequest.ERROR_CODE_INTERNAL_ERROR:
                        message = "internal error (invalid response from ad server)";
                        break;

                    case AdManagerAdRequest.ERROR_CODE_INVALID_REQUEST:
                        message = "invalid ad request (ad unit id was incorrect)";
                        break;

                    case AdManagerAdRequest.ERROR_CODE_NETWORK_ERROR:
                        message = "network error (no internet connection)";
                        break;

                    case AdManagerAdRequest.ERROR_CODE_NO_FILL:
                        message = "ad request successful but no ads was returned due to lack of ad inventory";
                        break;
                }
                Log.d("SingaporeMapAds", unit.name + " Ad Manager Failed To Load:" + message);
                adview.pause();
                // Trace from counter 0: failures take counter to 1, 2, 3 and 4, each storing
                // result and retrying after 1000 ms. The rebuild at counter 4 switches unit, and a
                // fifth failure reaches 5, stops reloads and reports onFailed(5).
                counter ++;
                if(counter < 5){
                    switch(counter){
                        case 1:
                            // Only this case clears stopReload. A banner whose counter starts at 1
                            // or more therefore never schedules a reload, because reloadAdManager
                            // checks the flag.
                            setStopReload(false);
                            stillLoading = false;
                            if(error == AdManagerAdRequest.ERROR_CODE_NETWORK_ERROR)
                                result = -2;
                            else
                                result = -1;
                            // Each step skips the retry for the unit named here, but still updates
                            // stillLoading and result.
                            if(!unit.name.equals("SDApp_Adr_Bus_Timing_1"))
                                reloadAdManager(1000);
                            break;

                        case 2:
                            stillLoading = false;
                            if(error == AdManagerAdRequest.ERROR_CODE_NETWORK_ERROR)
                                result = -2;
                            else
                                result = -1;
                            if(!unit.name.equals("SDApp_Adr_Bus_Timing_2"))
                                reloadAdManager(1000);
                            break;

                        case 3:
                            stillLoading = false;
                            if(error == AdManagerAdRequest.ERROR_CODE_NETWORK_ERROR)
                                result = -2;
                            else
                                result = -1;
                            if(!unit.name.equals("SDApp_Adr_Bus_Timing_3") && !unit.name.equals("ad_manager_lastsquarebanner"))
                                reloadAdManager(1000);
                            break;
                        case 4:
                            stillLoading = false;
                            if(error == AdManagerAdRequest.ERROR_CODE_NETWORK_ERROR)
                                result = -2;
                            else
                                result = -1;
                            if(!unit.name.equals("ad_manager_lastsquarebanner"))
                                reloadAdManager(1000);
                            break;
                        // Reached only when counter was negative before the increment, since 1 to
                        // 4 have their own cases.
                        default:
                            reloadAdManager(1000);
                            break;
                    }
                }else{
                    // Stopping reloads also pauses the view, and the listener receives the final
                    // failure count.
                    setStopReload(true);
                    if(listener != null){
                        listener.onFailed(counter);
                    }
                }
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }
        });

        adview.loadAd(adRequest);
        adViewBanner = adview;
        return adview;
    }
}
