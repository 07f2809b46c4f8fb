/*
 * Shows a banner ad inside a list cell. The first bind creates an AdService over the cell's two
 * containers and loads ads. Later binds to the same holder reuse that service, and a bind to a
 * different holder replaces it. pause and resume forward to the service once it exists and do
 * nothing before the first bind.
 */
package evvero.mobile.modules.businessdirectory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.sdmob.AdService;
import evvero.mobile.sd.SdMob;

/**
 * List cell that hosts a banner ad. Each item has one AdService, created on the first bind and
 * reused while the item stays bound to the same view holder.
 */
public class BusinessDirectoryBanner extends SdRecyclerViewItem<BusinessDirectoryBanner.ViewHolder> {
    private final Context mContext;

    /**
     * These start as false and true. The shown code only stores and returns them through the
     * setters and getters.
     */
    public boolean bannerLoading;
    public boolean bannerRefreshing;
    /**
     * Null until the first bind, and null again whenever the item is bound to a holder with
     * different containers.
     */
    private AdService adService;

    /**
     * Containers of the holder bound last. They are compared by reference to detect a move to
     * another holder.
     */
    private ViewGroup sdMobContainer;
    private ViewGroup adxContainer;

    public BusinessDirectoryBanner(Context context) {
        bannerLoading = false;
        bannerRefreshing = true;
        mContext = context;
    }

    public void setBannerLoading(boolean bannerLoading) {
        this.bannerLoading = bannerLoading;
    }

    public void setBannerRefreshing(boolean bannerRefreshing) {
        this.bannerRefreshing = bannerRefreshing;
    }

    public boolean getBannerLoading() {
        return bannerLoading;
    }

    public boolean getBannerRefreshing() {
        return bannerRefreshing;
    }

    /**
     * Before the first bind there is no service, so the call is ignored.
     */
    public void pause() {
        if (this.adService != null) {
            this.adService.pause();
        }
    }

    public void resume() {
        if (this.adService != null) {
            this.adService.resume();
        }
    }

    @Override
    public ViewHolder createViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(getViewId(), parent, false));
    }

    @Override
    protected void onPopulateViewHolder(ViewHolder viewHolder) {
        // Both containers follow the holder being bound; a different holder gets a new ad service.
        if (sdMobContainer != viewHolder.mSdMobView) {
            sdMobContainer = viewHolder.mSdMobView;
            adService = null;
        }

        if (adxContainer != viewHolder.mADXView) {
            adxContainer = viewHolder.mADXView;
            adService = null;
        }

        // Later binds to the same holder return here, so ads load only once per holder.
        if (adService != null) {
            return;
        }
        // Both containers get a banner size. The ad unit id comes from
        // SdMob.ad_manager_biz_directory, and the three order constants are passed as given.
        adService = new AdService(mContext,
                true,
                null,
                AdSize.BANNER,
                sdMobContainer,
                SdMob.ad_manager_biz_directory.id,
                AdSize.BANNER,
                adxContainer,
                AdService.adx_order,
                AdService.admob_order,
                AdService.adx_order
        );

        adService.loadAds();
    }

    @Override
    protected int getViewId() {
        return R.layout.cell_business_directory_banner;
    }

    /**
     * Inner class holding the two ad containers found in cell_business_directory_banner.
     */
    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {
        private RelativeLayout mSdMobView;
        private RelativeLayout mADXView;

        public ViewHolder(View itemView) {
            super(itemView);
            mSdMobView = itemView.findViewById(R.id.view_sdmob);
            mADXView = itemView.findViewById(R.id.view_adx);
        }
    }
}
