/*
 * Side-menu entry that shows an about page by reusing the business detail screen. It builds a
 * LocationBusinessServiceOutput from a fixed set of key/value strings, calls populateData on it
 * and passes it as a parcelable extra. From the settings screen it only closes the menu.
 */
package evvero.mobile.sd;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.util.HashMap;

import evvero.mobile.R;
import evvero.mobile.core.ui.sidemenu.SDSideMenuBasicItem;
import evvero.mobile.core.ui.sidemenu.SideMenuLayout;
import evvero.mobile.modules.businessdetail.BusinessDetailActivityV3;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.settings.SettingsActivity;

public class AboutSDMenuItem extends SDSideMenuBasicItem
{
    public AboutSDMenuItem()
    {
        super("About Cityatlas", R.drawable.menu_sdlogo_black, R.drawable.menu_sdlogo);
    }

    @Override
    public void execute(Context C, SideMenuLayout layout)
    {
        // Opened from the settings screen, the item starts nothing: the menu is closed and the
        // method returns early.
        if (C instanceof SettingsActivity) {
            layout.slideClose();
            return;
        }

        // hashData is created here and filled with fixed strings under short keys. Every value is
        // stored as a String, including the coordinates and numeric ids.
        LocationBusinessServiceOutput listing = new LocationBusinessServiceOutput();
        listing.hashData = new HashMap<String, String>();
        listing.hashData.put("id", "335173");
        listing.hashData.put("v", "Cityatlas Pte Ltd");
        listing.hashData.put("a", "1 Sample Road. (S)000000");
        listing.hashData.put("t", "2");
        listing.hashData.put("pid", "56910");
        listing.hashData.put("aid", "401346");
        listing.hashData.put("lid", "301219");
        listing.hashData.put("cat", "2790");
        listing.hashData.put("cid", "109845");
        listing.hashData.put("b", "20");
        listing.hashData.put("tel", "");
        listing.hashData.put("x", "103.89245");
        listing.hashData.put("y", "1.3188390");
        listing.hashData.put("bld", "0");
        listing.hashData.put("ad", "1");
        listing.hashData.put("pcn", "Sample Square");
        listing.hashData.put("img", "https://www.cityatlas.example/stock_images/travel/simg.php?r=13298787200345");
        listing.hashData.put("cg", "Advertising Agency, Brand Marketing Strategy, Branding Agency, Electronic Publisher, Mapping Service, Maps, Maps and Globes, Marketing Communication, Marketing Consultant, Marketing Service, Mobile Marketing, Outdoor Advertising, Publishers");
        listing.hashData.put("hsp", "1");
        listing.hashData.put("adc", "1");

        // populateData is called only after every key has been put into hashData.
        listing.populateData();

        Intent i = new Intent(C, BusinessDetailActivityV3.class);
        // The cast selects the Parcelable overload of putExtra under the key "data". It throws
        // ClassCastException at runtime if the listing type does not implement Parcelable.
        i.putExtra("data", (Parcelable)listing);
        C.startActivity(i);
        // The menu is closed after the detail screen is started, and the current screen is left in
        // place underneath it.
        layout.slideClose();
    }
}
