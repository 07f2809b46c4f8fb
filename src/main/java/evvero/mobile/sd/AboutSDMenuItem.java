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
        // The settings screen only closes the menu and opens nothing new.
        if (C instanceof SettingsActivity) {
            layout.slideClose();
            return;
        }

        // The listing is built from fixed values rather than a lookup, and every value is a
        // string, including the numbers and coordinates.
        LocationBusinessServiceOutput obj = new LocationBusinessServiceOutput();
        obj.hashData = new HashMap<String, String>();
        obj.hashData.put("id", "335173");
        obj.hashData.put("v", "Cityatlas Pte Ltd");
        obj.hashData.put("a", "1 Sample Road. (S)000000");
        obj.hashData.put("t", "2");
        obj.hashData.put("pid", "56910");
        obj.hashData.put("aid", "401346");
        obj.hashData.put("lid", "301219");
        obj.hashData.put("cat", "2790");
        obj.hashData.put("cid", "109845");
        obj.hashData.put("b", "20");
        obj.hashData.put("tel", "");
        obj.hashData.put("x", "103.89245");
        obj.hashData.put("y", "1.3188390");
        obj.hashData.put("bld", "0");
        obj.hashData.put("ad", "1");
        obj.hashData.put("pcn", "Sample Square");
        obj.hashData.put("img", "https://www.cityatlas.example/stock_images/travel/simg.php?r=13298787200345");
        obj.hashData.put("cg", "Advertising Agency, Brand Marketing Strategy, Branding Agency, Electronic Publisher, Mapping Service, Maps, Maps and Globes, Marketing Communication, Marketing Consultant, Marketing Service, Mobile Marketing, Outdoor Advertising, Publishers");
        obj.hashData.put("hsp", "1");
        obj.hashData.put("adc", "1");

        // This must run after every key is set and before the object is parceled, so the detail
        // screen receives the populated fields.
        obj.populateData();

        Intent i = new Intent(C, BusinessDetailActivityV3.class);
        i.putExtra("data", (Parcelable)obj);
        C.startActivity(i);
        layout.slideClose();
    }
}
