/*
 * Builds a banner ad for a given unit, attaches its view to a host ViewGroup, and on failure
 * retries or switches to a fallback unit. getBannerFromSdMobUnit maps a unit's type to a concrete
 * subclass. createBanner and createAdManagerBanner install a listener on the new banner: success
 * sets adLoadSuccessfully, and a failure either builds another banner for the same unit with a
 * higher count or builds a banner for an Ad Manager unit. Each create call clears the host
 * container before adding its view, so a retry or fallback replaces the banner shown before it.
 * Only the banner from the outermost call is returned to the caller; banners built by later
 * retries and fallbacks are not.
 */
package evvero.mobile.modules.sdmob;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.admanager.AdManagerAdView;

import evvero.mobile.core.InternetManager;
import evvero.mobile.core.SDPreferences;
import evvero.mobile.sd.SdMob;

/**
 * Base type whose lifecycle methods only log or return fixed defaults; the subclasses chosen by
 * getBannerFromSdMobUnit can override them.
 */
public class SmallBanner extends SDBanner{
    public AdManagerAdView admanagerView;
    /**
     * Set to true by the success callback of either create method; nothing in this class sets it
     * back to false.
     */
    public boolean adLoadSuccessfully = false;
    /**
     * Changed only through setStopReload, which also calls pause().
     */
    public boolean stopReload = false;
    public boolean nextSteps = false;
    public int adAltCount;
    public View bannerView;
    private InternetManager internetManager;
    /**
     * Installed by the create methods only after the subclass constructor has returned, so it is
     * null while a banner is being constructed.
     */
    public AdMobSmallBannerListener listener;

    public SmallBanner(SdMobHelper.SdMobUnit sdMobUnit) {
        super(sdMobUnit);
    }

    /**
     * Resets adAltCount to 0 on every call, then returns bannerView, which can be null;
     * createBanner checks for null before attaching it.
     */
    public View getView(Context context) {
        adAltCount = 0;
        return bannerView;
    }

    public AdManagerAdView getAdManagerView(Context context) {
        return admanagerView;
    }

    public void setadLoadSuccessfully(boolean ad_status){ this.adLoadSuccessfully = ad_status;}

    public boolean getadLoadSuccessfully(){ return this.adLoadSuccessfully;}

    /**
     * Storing the flag always calls pause(), including when b_status is false; in this base class
     * pause only writes a log line.
     */
    public void setStopReload(boolean b_status){
        this.stopReload = b_status;
        pause();
    }

    public boolean getStopReload() { return this.stopReload;}

    public int getResult() {
        return 0;
    }

    public void pause() {
        Log.d("SingaporemapAds", "banner pause");
    }

    public void resume() {
        Log.d("SingaporemapAds", "banner resume");
    }

    public void destroy() {
    }

    /**
     * The Ad Manager branch ignores adCounter and passes 0, while the AdMob branch and any
     * unrecognised type forward it; for example, type 5 with adCounter 1 builds an
     * AdMobSmallBanner with count 1. inContext plays no part in the choice.
     */
    public static SmallBanner getBannerFromSdMobUnit(Context inContext, SdMobHelper.SdMobUnit sdMobUnit, int adCounter){

        // 1 = AdMob, 2 = Facebook, 3 = Ad Manager
        switch (sdMobUnit.type) {
            case 1:
                return new AdMobSmallBanner(sdMobUnit, adCounter);
            case 2:
                return new FacebookSmallBanner(sdMobUnit);
            case 3:
                return new AdManagerSmallBanner(sdMobUnit, 0);
            default:
                return new AdMobSmallBanner(sdMobUnit, adCounter);
        }

    }

    /**
     * Last step of the chain: builds a banner for an Ad Manager unit with count 0, and its
     * listener never retries. Both callbacks write a status string to SDPreferences only for
     * ad_manager_map_bottom; success also sets adLoadSuccessfully on this banner.
     */
    public static SmallBanner createAdManagerBanner(final Context context, final ViewGroup vg, final SdMobHelper.SdMobUnit defaultUnit) {
        final SmallBanner mCurrentSmallBanner;
        mCurrentSmallBanner = getBannerFromSdMobUnit(context, defaultUnit, 0);
        mCurrentSmallBanner.setAdMobSmallBannerListener(new AdMobSmallBannerListener() {
            @Override
            public void onSuccess() {
                Log.d("SingaporeMapAds","ADX listener ON SUCCESS");
                if(defaultUnit.id.equals(SdMob.ad_manager_map_bottom.id)){
                    SDPreferences.getInstance().setBBAdStatus("BB adx success");
                }

                mCurrentSmallBanner.setadLoadSuccessfully(true);
            }

            @Override
            public void onFailed(int counter) {
                Log.d("SingaporeMapAds","ADX listener ON FAILED, counter:"+counter);
                if(defaultUnit.id.equals(SdMob.ad_manager_map_bottom.id)){
                    SDPreferences.getInstance().setBBAdStatus("BB adx failed");
                }
            }

        });

        // With a null context the banner is still created and returned but nothing is placed in
        // vg. Unlike createBanner, the view from getAdManagerView is added without a null check.
        if (context != null) {
            AdManagerAdView mView = mCurrentSmallBanner.getAdManagerView(context);
            vg.removeAllViews();
            vg.addView(mView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }
        return mCurrentSmallBanner;
    }

    /**
     * Starts the retry chain at count 0.
     */
    public static SmallBanner createBanner(final Context context, final ViewGroup vg, final SdMobHelper.SdMobUnit defaultUnit) {
        return createBanner(context, vg, defaultUnit, 0);
    }

    /**
     * The listener captures context, vg and defaultUnit, so every retry and fallback it triggers
     * writes into the same container as this call.
     */
    public static SmallBanner createBanner(final Context context, final ViewGroup vg, final SdMobHelper.SdMobUnit defaultUnit, final int adRequestRetryCount) {
        final SmallBanner mCurrentSmallBanner;
        mCurrentSmallBanner = getBannerFromSdMobUnit(context, defaultUnit, adRequestRetryCount);

        mCurrentSmallBanner.setAdMobSmallBannerListener(new AdMobSmallBannerListener() {
            @Override
            public void onSuccess() {
                Log.d("SingaporeMapAds","ADMOB listener ON SUCCESS");
                if(defaultUnit.id.equals(SdMob.ad_bnr_main_map.id)){
                    SDPreferences.getInstance().setBBAdStatus("BB admob success");
                }
                mCurrentSmallBanner.setadLoadSuccessfully(true);

            }

            @Override
            public void onFailed(int counter) {

                Log.d("SingaporeMapAds","ADMOB listener ON FAILED, adRequestRetryCount:"+counter);

                // Retry branch. A failure reporting counter 0 builds a new banner for the same
                // unit with count 1, and one reporting 1 builds it with count 2; a report of 2 or
                // more goes to the else branch. The bus timing unit skips retries and goes
                // straight to its Ad Manager unit.
                if(counter < 2){

                    if(defaultUnit.id.equals(SdMob.ad_bnr_bus_timing.id)) {
                        Log.d("SingaporeMapAds", "load ad_manager_bus_timing_1");
                        createAdManagerBanner(context, vg, SdMob.ad_manager_bus_timing_1);
                    }else {
                        createBanner(context, vg, defaultUnit, counter + 1);
                    }

                } else {
                    // Fallback branch: only the main map, bus timing and direction units have an
                    // Ad Manager replacement. For any other unit the chain ends here, nothing new
                    // is loaded, and the failed banner's view stays in vg.
                    Log.d("SingaporeMapAds", "populateBanner steps 2");
                    if(defaultUnit.id.equals(SdMob.ad_bnr_main_map.id)) {
                        Log.d("SingaporeMapAds", "load ad_manager_map_bottom");
                        createAdManagerBanner(context, vg, SdMob.ad_manager_map_bottom);
                    }else{

                        if(defaultUnit.id.equals(SdMob.ad_bnr_bus_timing.id)) {
                            Log.d("SingaporeMapAds", "load ad_manager_bus_timing_1");
                            createAdManagerBanner(context, vg, SdMob.ad_manager_bus_timing_1);
                        }else{
                            if(defaultUnit.id.equals(SdMob.ad_bnr_direction.id)) {
                                Log.d("SingaporeMapAds", "load ad_manager_direction");
                                createAdManagerBanner(context, vg, SdMob.ad_manager_direction);
                            }
                        }

                    }
                }
            }

        });

        // A null view from getView leaves vg's current contents untouched, so an earlier banner
        // stays visible.
        if (context != null) {
            View mView = mCurrentSmallBanner.getView(context);
            if (mView != null) {
                vg.removeAllViews();
                vg.addView(mView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
        }

        return mCurrentSmallBanner;
    }

    private void setBannerStatus(String status){
        SDPreferences.getInstance().setInterstitialAdStatus(status);
    }

    public void setAdMobSmallBannerListener(AdMobSmallBannerListener listener) {
        this.listener = listener;
    }

    public String getUnitName() {
        return null;
    }

    /**
     * onFailed receives a count from the banner, and createBanner compares that count with 2 to
     * choose between another attempt and a fallback unit.
     */
    public interface AdMobSmallBannerListener{

        void onSuccess();
        void onFailed(int counter);
    }

}
