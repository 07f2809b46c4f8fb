/*
 * RelativeLayout that inflates R.layout.layout_sdmob_admob into itself and keeps a public
 * placementId string.
 */
package evvero.mobile.modules.sdmob;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import evvero.mobile.R;
import evvero.mobile.core.StringTools;

public class FacebookSmallBannerView extends RelativeLayout{

    /**
     * Each of the three constructors calls init, so the layout is inflated however the view is
     * created.
     */
    public FacebookSmallBannerView(Context context) {
        super(context);
        init();
    }

    public FacebookSmallBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FacebookSmallBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public String placementId;

    public void init() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.layout_sdmob_admob, this);
    }

    /**
     * Returns early when placementId is null or empty.
     */
    public void setupAdView() {

        if(StringTools.isStringEmpty(placementId)) {
            return;
        }
    }
}
