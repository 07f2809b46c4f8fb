/*
 * A LinearLayout that holds a single AdMob banner and passes its load result to an optional
 * listener. Callers set adMobId and, if wanted, the listener, then call setupAdView. That method
 * inflates the module layout into this view, creates a SMART_BANNER AdView, adds it filling the
 * parent and starts the load. pause, resume and destroy act on that AdView and do nothing before
 * setupAdView has created it.
 */
package evvero.mobile.modules.sdmob;

import android.content.Context;
import android.location.Location;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import evvero.mobile.R;
import evvero.mobile.sd.SDBlackboard;

public class AdMobSmallBannerView extends LinearLayout
{
    private Context mContext;
    private AdMobSmallBannerListener mListener;
    /**
     * Must be set before setupAdView, which reads it once when building the AdView.
     */
    public String adMobId;
    public AdView mAdView;

    public AdMobSmallBannerView(Context context) {
        super(context);
        mContext = context;
    }

    public AdMobSmallBannerView(Context context, AttributeSet att){
        super(context, att);
        mContext = context;
    }

    public AdMobSmallBannerView(Context context, AttributeSet att, int style){
        super(context, att, style);
        mContext = context;
    }

    public void pause(){
        if(mAdView != null){
            mAdView.pause();
            mAdView.setVisibility(View.GONE);
        }
    }

    public void resume(){
        if(mAdView != null){
            mAdView.resume();
            mAdView.setVisibility(View.VISIBLE);
        }
    }

    public void setupAdView(){
        inflate(mContext, R.layout.layout_sdmob_admob, this);
        mAdView = new AdView(mContext);
        mAdView.setAdSize(AdSize.SMART_BANNER);
        mAdView.setAdUnitId(adMobId);
        // When getAdUnitId returns null, the banner is neither added nor loaded, yet mAdView still
        // refers to it, so pause, resume and destroy act on it.
        if(mAdView.getAdUnitId() != null) {
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The listener is read when the callback fires, so one set after setupAdView
                    // still receives the result.
                    if (mListener != null) {
                        mListener.onSuccess();
                    }
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    if (mListener != null) {
                        mListener.onFailed();
                    }
                }
            });
            Location loc = new Location("sd-map");
            loc.setLongitude(SDBlackboard.currentLongitude);
            loc.setLatitude(SDBlackboard.currentLatitude);
            AdRequest adRequest = new AdRequest.Builder().build();
            addView(mAdView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mAdView.loadAd(adRequest);
        }
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    public void setAdMobSmallBannerListener(AdMobSmallBannerListener listener){
        mListener = listener;
    }

    public void destroy(){
        if(mAdView != null){
            mAdView.destroy();
        }
    }

    /**
     * Contract for load results; onFailed carries no error detail.
     */
    public interface AdMobSmallBannerListener{
        void onSuccess();
        void onFailed();
    }
}
