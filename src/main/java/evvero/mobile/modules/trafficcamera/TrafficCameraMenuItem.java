/*
 * Side-menu entry for traffic cameras. On the map screen it switches that screen to its traffic
 * view and closes the menu. Anywhere else it starts the traffic camera screen at the last known
 * position from SDBlackboard and finishes the current screen.
 */
package evvero.mobile.modules.trafficcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import evvero.mobile.R;
import evvero.mobile.core.ui.sidemenu.SDSideMenuBasicItem;
import evvero.mobile.core.ui.sidemenu.SideMenuLayout;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.sd.SDBlackboard;

public class TrafficCameraMenuItem extends SDSideMenuBasicItem
{
    public TrafficCameraMenuItem()
    {
        super("Traffic", R.drawable.menu_cam_black, R.drawable.menu_cam);
    }

    @Override
    public void execute(Context C, SideMenuLayout layout)
    {
        // On the map screen no new activity is started, and the menu slides shut after the map
        // changes view.
        if (C instanceof MapActivity) {
            ((MapActivity)C).openTraffic();
            layout.slideClose();

        } else {
            // The extras carry the blackboard's current longitude, latitude and country code so
            // the new screen opens at that position.
            Intent i = new Intent(C, TrafficCameraActivityV2.class);
            i.putExtra("longitude", SDBlackboard.currentLongitude);
            i.putExtra("latitude", SDBlackboard.currentLatitude);
            i.putExtra("countryCode", SDBlackboard.currentCountryCode);
            i.putExtra("showMenuButton", true);
            // The current screen is finished after the start call, so C must be an Activity here
            // or the cast throws ClassCastException.
            C.startActivity(i);
            ((Activity)C).finish();
        }
    }
}
