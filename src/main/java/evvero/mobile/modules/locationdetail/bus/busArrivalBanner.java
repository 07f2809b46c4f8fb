/*
 * Recycler row that shows a banner ad through an AdService, which is given both ad containers from
 * the row layout. The constructor fixes a display mode. Each bind replaces the AdService with a
 * new one configured for that mode and starts loading. The pause, resume and load methods let the
 * owning screen drive whichever service the latest bind created.
 */
package evvero.mobile.modules.locationdetail.bus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;

import org.json.JSONArray;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.sdmob.AdService;
import evvero.mobile.sd.SdMob;

public class busArrivalBanner extends SdRecyclerViewItem<busArrivalBanner.ViewHolder> {

    private final Context mContext;
    private AdService adService;
    /**
     * Display mode, set once in the constructor, where 3 is stored as 1; it picks the ad setup on
     * every bind.
     */
    private Long Which;
    private RelativeLayout sdMobContainer;
    private RelativeLayout adxContainer;
    /**
     * Status flags kept for the owner through the accessors below; nothing else in this class
     * reads or changes them.
     */
    public boolean bannerLoading = false;
    public boolean bannerRefreshing = true;

    public busArrivalBanner(Context mContext, Long which, JSONArray jsonBanners) {
        this.mContext = mContext;

        Which = which;

        // Comparing the boxed which with 3 unboxes it, so a null which throws here.
        if( which == 3){
            Which = 1L;
        }

    }

    public void setBannerLoading(boolean mbannerLoading){
        bannerLoading = mbannerLoading;
    }
    public void setBannerRefreshing(boolean mbannerRefreshing){
        bannerRefreshing = mbannerRefreshing;
    }
    public boolean getBannerLoading(){
        return bannerLoading;
    }
    public boolean getBannerRefreshing(){
        return bannerRefreshing;
    }
    /**
     * These forward to the service from the latest bind and do nothing before the first bind.
     */
    public void pause(int postiton){
        if(adService != null)adService.pause();
    }
    public void resume(){
        if(adService != null)adService.resume();
    }
    public void load(){
        if(adService != null)adService.loadAds();
    }
    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(this.getViewId(), parent, false));
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_bus_arrival_banner;

    }

    @Override
    protected void onPopulateViewHolder(final ViewHolder holder) {

        // The containers are re-read on each bind because the holder passed in may differ from the
        // previous one.
        sdMobContainer= holder.mSdMobView;
        adxContainer= holder.mADXView;


        if(Which == 3){

        }
        else if(Which == 1){
            // Mode 1 builds the service with the bus timing manager unit at medium rectangle size
            // and order arguments beginning with admob_order. Any earlier service is paused first
            // so it stops before being replaced.
            if(adService != null){
                adService.pause();
                adService = new AdService(mContext, true,
                        SdMob.ad_bnr_bus_timing.id, AdSize.MEDIUM_RECTANGLE, sdMobContainer,
                        SdMob.ad_manager_bus_timing_1.id, AdSize.MEDIUM_RECTANGLE, adxContainer,
                        AdService.admob_order, AdService.adx_order,
                        AdService.admob_order);
                adService.loadAds();

            }else {
                adService = new AdService(mContext, true,
                        SdMob.ad_bnr_bus_timing.id, AdSize.MEDIUM_RECTANGLE, sdMobContainer,
                        SdMob.ad_manager_bus_timing_1.id, AdSize.MEDIUM_RECTANGLE, adxContainer,
                        AdService.admob_order, AdService.adx_order,
                        AdService.admob_order);
                adService.loadAds();

            }


        }else {
            // Every other mode uses the alternate manager unit at 400 by 350 and order arguments
            // beginning with adx_order. Again any previous service is paused, and each bind
            // triggers a fresh load.
            if(adService != null){
                adService.pause();
                adService = new AdService(mContext, true,
                        SdMob.ad_bnr_bus_timing.id, AdSize.MEDIUM_RECTANGLE, sdMobContainer,
                        SdMob.ad_manager_bus_timing_or.id, new AdSize(400, 350), adxContainer,
                        AdService.adx_order, AdService.admob_order,
                        AdService.adx_order);
                adService.loadAds();
            } else {
                adService = new AdService(mContext, true,
                        SdMob.ad_bnr_bus_timing.id, AdSize.MEDIUM_RECTANGLE, sdMobContainer,
                        SdMob.ad_manager_bus_timing_or.id, new AdSize(400, 350), adxContainer,
                        AdService.adx_order, AdService.admob_order,
                        AdService.adx_order);
                adService.loadAds();
            }

        }
    }

    public void destroy() {
    }

    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

        private RelativeLayout mSdMobView, mADXView;
        private RelativeLayout view_pager_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            // Both containers come from the shared banner layout, which the 300250 banner row also
            // inflates.
            this.mSdMobView = itemView.findViewById(R.id.view_sdmob_250);
            this.mADXView = itemView.findViewById(R.id.view_adx_250);
            this.view_pager_layout = itemView.findViewById(R.id.view_pager_layout);
        }
    }

}
