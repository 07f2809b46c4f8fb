/*
 * Full-screen banner built for unit type 2; it stores the context and keeps all the base class
 * behaviour.
 */
package evvero.mobile.modules.sdmob;

import android.content.Context;

public class FacebookFullScreenBanner extends FullScreenBanner {
    
    private Context mContext;
    
    public FacebookFullScreenBanner(Context context, SdMobHelper.SdMobUnit sdMobUnit){
        super(sdMobUnit);
        mContext = context;
    }
}
