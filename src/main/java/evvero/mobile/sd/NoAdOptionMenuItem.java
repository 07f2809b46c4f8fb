/*
 * Side-menu entry that opens the reward ad screen. From the feedback screen it only closes the
 * menu.
 */
package evvero.mobile.sd;

import android.content.Context;
import android.content.Intent;

import evvero.mobile.R;
import evvero.mobile.core.ui.sidemenu.SDSideMenuBasicItem;
import evvero.mobile.core.ui.sidemenu.SideMenuLayout;
import evvero.mobile.modules.map.RewardAdActivity;
import evvero.mobile.modules.settings.sendfeedback.SendFeedbackActivity;

public class NoAdOptionMenuItem extends SDSideMenuBasicItem
{
    public NoAdOptionMenuItem()
    {
        super("Popup Ads Removal", R.drawable.menu_noads_black, R.drawable.menu_noads);
    }

    @Override
    public void execute(Context C, SideMenuLayout layout)
    {
        // From SendFeedbackActivity nothing is started, and the method returns right after closing
        // the menu.
        if (C instanceof SendFeedbackActivity) {
            layout.slideClose();
            return;
        }

        // go to reward ads page
        Intent i = new Intent(C, RewardAdActivity.class);
        // In this branch the menu is left open and the current activity is not finished.
        C.startActivity(i);
    }
}
