package evvero.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import evvero.mobile.core.SDLogger;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.map.WebViewActivity;
import evvero.mobile.sd.SDBlackboard;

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
