/*
 * Creates and loads an AdMob banner view for one unit and reports the load result to the inherited
 * listener. getView builds a fresh AdView on each call, sizes it from the unit id and starts the
 * load. It keeps the view so pause and resume can stop or restart it and also hide or show it. A
 * load failure passes along the retry count given at construction, which this class never changes.
 */
package evvero.mobile.modules.sdmob;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import evvero.mobile.sd.SdMob;

public class AdMobSmallBanner extends SmallBanner
{
    private AdView smallAdView;
    /**
     * Passed unchanged to the listener's onFailed on every load failure.
     */
    public  int adRequestRetryCount;
    public AdMobSmallBanner(SdMobHelper.SdMobUnit unit, int adRequestRetryCount)
    {
        super(unit);
        this.adRequestRetryCount = adRequestRetryCount;
    }

    public void pause()
    {
        super.pause();
        if(smallAdView != null)
        {
            smallAdView.pause();
            // GONE also removes the banner from layout, so it takes no space while paused.
            smallAdView.setVisibility(View.GONE);
        }
    }

    public void resume()
    {
        super.resume();
        if(smallAdView != null)
        {
            smallAdView.resume();
            smallAdView.setVisibility(View.VISIBLE);
        }
    }

    public void destroy()
    {
        super.destroy();
    }

    public View getView(final Context context)
    {
        // A null context yields no view and sends no load request.
        if(context == null)
        {
            return null;
        }
        smallAdView = new AdView(context);
        // Three units get MEDIUM_RECTANGLE; any other unit id uses BANNER.
        if(unit.id.equals(SdMob.ad_bnr_bus_timing.id))
            smallAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        else if(unit.id.equals(SdMob.ad_bnr_more_info_page.id))
            smallAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        else if(unit.id.equals(SdMob.ad_bnr_nearby.id))
            smallAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        else
            smallAdView.setAdSize(AdSize.BANNER);
        smallAdView.setAdUnitId(unit.id);
        smallAdView.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
                Log.d("SingaporeMapAds",  "LOADED ad unit ID : " + unit.id);
                if(listener != null)
                    listener.onSuccess();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError)
            {
                super.onAdFailedToLoad(adError);
                Log.d("SingaporeMapAds", "ERROR LOADED ad unit ID : " + unit.id);
                if(listener != null)
                    listener.onFailed(adRequestRetryCount);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load starts before the caller attaches the returned view, so callbacks may arrive
        // before it is on screen.
        smallAdView.loadAd(adRequest);
        return smallAdView;
    }
}
