package evvero.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import evvero.mobile.core.SDLogger;
import evvero.mobile.modules.businessdetail.BusinessBranchListActivity;
import evvero.mobile.modules.businessdetail.BusinessDetailActivityV3;
import evvero.mobile.modules.businessdetail.service.DealingWithServiceOutput;
import evvero.mobile.modules.businessdirectory.BusinessInfoDirectoryActivity;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.direction.DirectionActivity;
import evvero.mobile.modules.imagepreview.ViewAllPhotoActivity;
import evvero.mobile.modules.locationdetail.bus.BusRouteActivity;
import evvero.mobile.modules.locationdetail.bus.service.BusArrivalServiceOutputV2;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.modules.map.WebViewActivity;
import evvero.mobile.modules.tips.TipsActivity;
import evvero.mobile.modules.trafficcamera.TrafficCameraActivityV2;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.service.URLFactory;

/**
 * Opens the app's screens (and the dialer / WhatsApp) with the extras each screen reads.
 */
public class SDActivityHelper {

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }



    /**
     * Opens the route of a bus service. busStopId ("B" and the stop code, or null) marks the stop
     * the route was opened from.
     */
    public static void startActivityBusRoute(Context context, BusArrivalServiceOutputV2 data, String busStopId) {
        Intent intent = new Intent(context, BusRouteActivity.class);
        intent.putExtra("bus_number", data.busNumber);
        intent.putExtra("bus_stop_id", busStopId);
        intent.putExtra("countryCode", data.countryCode != null ? data.countryCode : SDBlackboard.currentCountryCode);
        start(context, intent);
    }

    /**
     * Opens the direction planner from start (null: the device position is looked up) to end.
     * fromDetail is set by the place and business screens: the planner then only offers a back
     * button and no menu.
     */
    public static void startActivityDirection(Context context, LocationBusinessServiceOutput start, LocationBusinessServiceOutput end, boolean fromDetail) {
        Intent intent = new Intent(context, DirectionActivity.class);
        intent.putExtra("startData", (Parcelable) start);
        intent.putExtra("endData", (Parcelable) end);
        intent.putExtra("countryCode", SDBlackboard.currentCountryCode);
        intent.putExtra("only_backbutton", fromDetail);
        intent.putExtra("menu_visible", !fromDetail);
        start(context, intent);
    }

    /**
     * Business detail screen for the business in data (subclasses such as favorites and tips
     * outputs included).
     */
    public static void startBusinessDetailActivity(Context context, LocationBusinessServiceOutput data) {
        Intent intent = new Intent(context, BusinessDetailActivityV3.class);
        intent.putExtra("data", (Parcelable) data);
        intent.putExtra(BusinessDetailActivityV3.EXTRA_LAYOUT, BusinessDetailActivityV3.Layout.business);
        start(context, intent);
    }

    /**
     * Traffic camera screen for the current country, opened at area index.
     */
    public static void startActivityTrafficCamera(Context context, int index) {
        Intent intent = new Intent(context, TrafficCameraActivityV2.class);
        intent.putExtra("countryCode", SDBlackboard.currentCountryCode);
        intent.putExtra("index", index);
        start(context, intent);
    }

    /**
     * The outlets of data's company (data may be the business or one of its outlets).
     */
    public static void startActivityBranchList(Context context, LocationBusinessServiceOutput data) {
        Intent intent = new Intent(context, BusinessBranchListActivity.class);
        intent.putExtra("data", (Parcelable) data);
        start(context, intent);
    }

    /**
     * The directory listing of a category a business deals with, as the directory screen opens
     * its entries.
     */
    public static void startActivityDealingWith(Context context, DealingWithServiceOutput data) {
        LocationBusinessServiceOutput item = new LocationBusinessServiceOutput();
        item.hashData.put("t", "11");
        item.hashData.put("directory_type", "all");
        item.hashData.put("cat", String.valueOf(data.categoryID));
        item.hashData.put("v", data.name);
        if (data.countryCode != null)
            item.hashData.put("country", data.countryCode);
        item.populateData();
        startActivityBusinessListing(context, item);
    }

    /**
     * The directory listing (nearby and listing tabs) of a directory entry, such as a saved one.
     */
    public static void startActivityBusinessListing(Context context, LocationBusinessServiceOutput data) {
        Intent intent = new Intent(context, BusinessInfoDirectoryActivity.class);
        intent.putExtra("item", (Parcelable) data);
        intent.putExtra("title", data.venue);
        intent.putExtra("countryCode", data.countryCode != null ? data.countryCode : SDBlackboard.currentCountryCode);
        intent.putExtra("longitude", SDBlackboard.currentLongitude);
        intent.putExtra("latitude", SDBlackboard.currentLatitude);
        start(context, intent);
    }

    /**
     * The tips (reviews) of a place or business.
     */
    public static void startActivityTips(Context context, LocationBusinessServiceOutput data) {
        Intent intent = new Intent(context, TipsActivity.class);
        intent.putExtra("data", (Parcelable) data);
        start(context, intent);
    }

    /**
     * All photos of a business (type 2) or place. The photos are listed from the first, so
     * position, the photo tapped, does not change the screen.
     */
    public static void startActivityPhotoPreview(Context context, LocationBusinessServiceOutput data, int position) {
        Intent intent = new Intent(context, ViewAllPhotoActivity.class);
        intent.putExtra("data", (Parcelable) data);
        intent.putExtra("business", data.type == 2);
        start(context, intent);
    }

    /**
     * The map with the place card of data, as a larger view of the map thumbnail of the detail
     * screens.
     */
    public static void startActivityMapPreview(Context context, LocationBusinessServiceOutput data) {
        Intent intent = new Intent(context, MapActivity.class);
        intent.putExtra("data", (Parcelable) data);
        start(context, intent);
    }

    /**
     * Opens the Klook ticket page of a business in the app's web view; tag names the screen it was
     * opened from.
     */
    public static void startActivityWebView(Context context, LocationBusinessServiceOutput data, String tag, int companyID) {
        String country = data.countryCode != null ? data.countryCode : SDBlackboard.currentCountryCode;
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", data.venue);
        intent.putExtra("url", URLFactory.createURLKlookPage(country, companyID, tag));
        start(context, intent);
    }

    /**
     * Opens a Chope reservation page in the app's web view.
     */
    public static void startActivityWebViewChope(Context context, String url, String tag, int companyID) {
        SDLogger.debug("open " + tag + " page of company " + companyID + ": " + url);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", "Chope");
        intent.putExtra("url", url);
        start(context, intent);
    }

    /**
     * Opens a Klook ticket page (affiliate redirect) in the app's web view.
     */
    public static void startActivityWebViewURL(Context context, String url, String actids) {
        SDLogger.debug("open Klook page, activities " + actids + ": " + url);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", "Klook");
        intent.putExtra("url", url);
        start(context, intent);
    }

    /**
     * Opens the dialer with the business's phone number filled in.
     */
    public static void startActivityDialPhone(Context context, LocationBusinessServiceOutput data) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data.phoneNumber));
        start(context, intent);
    }

    /**
     * Opens a WhatsApp chat with the business. Its whatsapp value is either a link or a phone
     * number.
     */
    public static void startActivityWhatsapp(Context context, LocationBusinessServiceOutput data) {
        String whatsapp = data.whatsapp;
        if (whatsapp == null || whatsapp.trim().length() == 0)
            return;

        String url;
        if (whatsapp.startsWith("http:") || whatsapp.startsWith("https:")) {
            url = whatsapp.trim();
        } else {
            url = "https://api.whatsapp.com/send?phone=" + whatsapp.replaceAll("[^0-9]", "");
        }
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
