/*
 * Recycler row that holds one ad manager banner whose slot depends on a size code fixed at
 * construction. The holder makes the matching container visible, and the first bind creates the
 * banner once. A check one second later sets a refresh flag when the banner reports a failed load,
 * and the owner can read and clear that flag through the refresh accessors.
 */
package evvero.mobile.modules.locationdetail.bus;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import evvero.mobile.R;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItem;
import evvero.mobile.modules.sdmob.SmallBanner;
import evvero.mobile.sd.SdMob;

public class busArrivalBanner300250 extends SdRecyclerViewItem<busArrivalBanner300250.ViewHolder> {
    private final Context mContext;
    private SmallBanner smallBanner;
    private boolean refresh;
    /**
     * Size code: 1 uses the 250 container and 4 the 100 container; the holder also shows the 100
     * container for 2 and the 480 container for 3.
     */
    public int size;

    public busArrivalBanner300250(Context mContext, int size) {

        this.mContext = mContext;
        this.smallBanner = null;
        this.refresh=false;
        this.size = size;
    }

    /**
     * Does nothing until a bind has created the banner.
     */
    public void setPause(){
        if(smallBanner != null)
            smallBanner.pause();

    }

    public int getSize(){
        return size;
    }

    public boolean refreshBanner() {
        return refresh;
    }

    public void setRefreshBanner(boolean refresh) {

        this.refresh = refresh;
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
        // The banner is created on the first bind only; later binds keep the same instance, even
        // after the refresh flag is set.
        if (smallBanner == null) {
            if (getSize() == 1) {
                smallBanner = SmallBanner.createAdManagerBanner(mContext, holder.view_sdmob_250, SdMob.ad_manager_bus_timing_1);

            } else if (getSize() == 2) {

            }else if (getSize() == 3){

            }else if(getSize() == 4){
                smallBanner = SmallBanner.createAdManagerBanner(mContext, holder.view_sdmob_100, SdMob.ad_manager_lastsquarebanner);
            }

            setHolderBanner(smallBanner, holder);

        }


    }

    private void setHolderBanner(final SmallBanner smallBanner, final ViewHolder holder){
        // The no-argument Handler uses the calling thread's looper, so this must run on a looper
        // thread such as the one that binds rows.
        Handler handler = new Handler();

        // After a second, flag the banner for refresh if it failed to load
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The parameter captures the banner at call time. A unit name of at most one
                // character skips the check, and only a negative result counts as a failure.
                if (smallBanner.getUnitName() != null && smallBanner.getUnitName().length() > 1){
                    if(smallBanner.getResult() < 0){
                        setRefreshBanner(true);
                        Log.d("SingaporeMap", smallBanner.getUnitName() + " failed to load");
                    }
                }

            }
        }, 1000);
    }
    public class ViewHolder extends SdRecyclerViewAdapter.ViewHolder {

        public LinearLayout mainLayout, layout_banner_container;
        public RelativeLayout view_sdmob_250, view_sdmob_480, view_sdmob_100;
        public ViewHolder(View itemView) {
            super(itemView);

            this.mainLayout = itemView.findViewById(R.id.layout_bus_arrival_container);
            this.layout_banner_container = itemView.findViewById(R.id.layout_banner_container);
            this.view_sdmob_250 = itemView.findViewById(R.id.view_sdmob_250);
            this.view_sdmob_480 = itemView.findViewById(R.id.view_sdmob_480);
            this.view_sdmob_100 = itemView.findViewById(R.id.view_sdmob_100);


            // ViewHolder is an inner class, so getSize reads the enclosing row's size code.
            // Containers are only made visible here and never hidden, so the others keep whatever
            // visibility the layout gives them.
            if (getSize() == 1) {
                this.view_sdmob_250.setVisibility(View.VISIBLE);
            } else if (getSize() == 2) {
                this.view_sdmob_100.setVisibility(View.VISIBLE);
            }else if (getSize() == 3){
                this.view_sdmob_480.setVisibility(View.VISIBLE);
            }else if(getSize() == 4){
                this.view_sdmob_100.setVisibility(View.VISIBLE);
            }

        }
    }

}
