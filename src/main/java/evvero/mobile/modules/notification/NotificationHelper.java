/*
 * Connects the app to Firebase Cloud Messaging and turns incoming push payloads into navigation.
 * checkDeviceTokenStatus fetches the device token asynchronously, caches it in preferences and
 * passes it to registerToken. registerToken posts the token to the server; on a reply it
 * subscribes to four topics and saves the registration time and server id. handlePushNotification
 * reads the numeric "nt" field of a payload and either stores an alert and reopens the map, or
 * builds a LocationBusinessServiceOutput from selected payload keys and opens a detail screen,
 * mostly above a MapActivity. Test payloads are re-dispatched by their "test_nt" field through
 * test_notification.
 */
package evvero.mobile.modules.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import evvero.mobile.core.SDPreferences;
import evvero.mobile.core.StringTools;
import evvero.mobile.modules.businessdetail.BusinessDetailActivityV3;
import evvero.mobile.modules.businessdirectory.BusinessInfoDirectoryActivity;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.locationdetail.businessin.BusinessInActivityV2;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.modules.notification.service.RegisterTokenService;
import evvero.mobile.modules.notification.service.RegisterTokenServiceInput;
import evvero.mobile.modules.notification.service.RegisterTokenServiceOutput;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.service.SDHttpServiceOutput;

public class NotificationHelper {
    /**
     * These are the topic names subscribed after each server reply to a token registration.
     */
    public static final String TOPIC_ALERT = "alert";
    public static final String TOPIC_HTML = "html";
    public static final String TOPIC_BUSINESS = "business";
    public static final String TOPIC_TEST = "testagain";

    /**
     * These are the values of the payload's "nt" field that handlePushNotification switches on.
     * TYPE_TEST payloads carry a second type in "test_nt", and test_notification acts only on
     * TYPE_HTML, TYPE_ALERT and TYPE_BUSINESS there.
     */
    public static final int TYPE_INBOX = 1;
    public static final int TYPE_HTML = 2;
    public static final int TYPE_FAVORITE = 3;
    public static final int TYPE_ALERT = 4;
    public static final int TYPE_BUSINESS = 5;
    public static final int TYPE_OFFER = 6;
    public static final int TYPE_TEST = 7;
    public static final int TYPE_BUILDING = 8;
    public static final int TYPE_BIZ_DIRECTORY = 9;


    public static void registerToken(String token) {
        // Sends the server id saved by an earlier successful registration, so the server can
        // relate this token to that earlier record.
        RegisterTokenServiceInput serviceInput = new RegisterTokenServiceInput(SDBlackboard.currentCountryCode,
                token, SDPreferences.getInstance().getPushNotificationServerId());
        RegisterTokenService registerService = new RegisterTokenService(serviceInput) {
            @Override
            public void onSuccess(SDHttpServiceOutput<RegisterTokenServiceOutput> output) {
                super.onSuccess(output);
                // Only the first child is read. Topics are subscribed whenever a child is present,
                // even if isSuccess is false. The time and server id are saved only on success, so
                // the next registration sends the new server id.
                if (output.childs.size() > 0) {
                    RegisterTokenServiceOutput serviceOutput = output.childs.get(0);
                    subscribeToDefaultTopics();

                    if (serviceOutput.isSuccess) {
                        // Milliseconds since the epoch.
                        SDPreferences.getInstance().setPushNotificationRegisteredTime(new Date().getTime());
                        SDPreferences.getInstance().setPushNotificationServerId(serviceOutput.serverId);
                    }
                }
            }

            // Nothing is saved on failure, so the stored server id and time stay as they were.
            @Override
            public void onFailed(Exception e) {
                super.onFailed(e);
            }
        };
        // Returns at once; the callbacks above run when the request completes.
        registerService.executeAsync();
    }

    private static void subscribeToDefaultTopics() {
        // Each call returns a Task that is not awaited, so a failed subscription goes unnoticed
        // here.
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_ALERT);
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_HTML);
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_BUSINESS);
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_TEST);
    }


    /**
     * Returns the token cached by an earlier run, not the one being fetched. The fetch completes
     * later, and its listener then updates the cache and registers the new token, so the value
     * returned lags one fetch behind.
     */
    public static String checkDeviceTokenStatus(Activity activity) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A failed fetch stores nothing and registers nothing, and there is no retry here.
                if (!task.isSuccessful()) {
                    return;
                }

                String token = task.getResult();
                SDPreferences.getInstance().setFirebaseToken(token);
                // Every successful fetch registers again, even when the token is unchanged.
                registerToken(token);
            }
        });

        return SDPreferences.getInstance().getFirebaseToken();
    }

    // HMS support is disabled; only records that state
    public static void getHMSToken(Activity activity) {
        SDPreferences.getInstance().setHMSDevice(false);
        SDPreferences.getInstance().HMSDeviceChecking(false);
        SDPreferences.getInstance().setHMSDebug("HMS has been disabled");
    }


    private static boolean isValidData(Map<String, String> data) {
        boolean isValid = true;
        // False if any of the three keys is absent. Only presence is checked, so a key mapped to
        // null still passes.
        if (!data.containsKey("nid") || !data.containsKey("data") || !data.containsKey("nt")) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Repeats the handling of three live types for a test payload. Any other test_nt value,
     * including the 0 fallback, does nothing.
     */
    private static void test_notification(Map<String, String> data, Context context, int test_nt) {
        switch (test_nt) {
            case TYPE_HTML:
                // html type
                String title_html = data.get("title");
                String message_html = data.get("message");
                String url_html = data.get("url");
                Log.d("SingaporeMap", "alert title:" + title_html);
                Log.d("SingaporeMap", "alert message:" + message_html);
                Log.d("SingaporeMap", "alert url:" + url_html);
                // The alert is stored before the context check, so it is kept even when no screen
                // is opened. The first argument chooses between the HTML and text alert keys.
                SDPreferences.getInstance().setAlertPushNotification("html_alert_push_notification", title_html, message_html, url_html);
                if (context != null) {
                    // Context must be an Activity for the casts below. Setting the transition to
                    // (0,0) on both sides of startActivity suppresses the animations. finish()
                    // removes the calling screen, so Back does not return to it.
                    Intent intent = new Intent(context, MapActivity.class);
                    intent.putExtra("from_splash_screen", true);
                    ((Activity) context).overridePendingTransition(0,0);
                    ((Activity) context).startActivity(intent);
                    ((Activity) context).overridePendingTransition(0,0);
                    ((Activity) context).finish();
                }
                break;

            case TYPE_ALERT:
                // alert type
                String title_alert = data.get("title");
                String message_alert = data.get("message");
                Log.d("SingaporeMap", "alert title:" + title_alert);
                Log.d("SingaporeMap", "alert message:" + message_alert);
                SDPreferences.getInstance().setAlertPushNotification("txt_alert_push_notification", title_alert, message_alert, "");
                if (context != null) {
                    Intent intent = new Intent(context, MapActivity.class);
                    intent.putExtra("from_splash_screen", true);
                    ((Activity) context).overridePendingTransition(0,0);
                    ((Activity) context).startActivity(intent);
                    ((Activity) context).overridePendingTransition(0,0);
                    ((Activity) context).finish();
                }
                break;

            case TYPE_BUSINESS:
                // business notification
                if (context != null) {
                    Log.d("SingaporeMap", "test business notification");
                    // Only these five keys reach LocationBusinessServiceOutput, and a key missing
                    // from the payload is put with a null value.
                    HashMap<String, String> temp_map_business = new HashMap<>();
                    temp_map_business.put("cid", data.get("cid"));
                    temp_map_business.put("lid", data.get("lid"));
                    temp_map_business.put("pid", data.get("pid"));
                    temp_map_business.put("aid", data.get("aid"));
                    temp_map_business.put("country", data.get("country"));

                    LocationBusinessServiceOutput location_output_business = new LocationBusinessServiceOutput(temp_map_business);
                    Intent businessIntent_background = new Intent(context, MapActivity.class);

                    Intent businessIntent = new Intent(context, BusinessDetailActivityV3.class);
                    businessIntent.putExtra("data", (Parcelable) location_output_business);
                    businessIntent.putExtra(BusinessDetailActivityV3.EXTRA_LAYOUT, BusinessDetailActivityV3.Layout.business);

                    // MapActivity sits beneath the detail screen, so Back from the detail lands on
                    // the map instead of leaving the app.
                    TaskStackBuilder stackBuilder_business = TaskStackBuilder.create(context);
                    stackBuilder_business.addNextIntent(businessIntent_background);
                    stackBuilder_business.addNextIntent(businessIntent);
                    stackBuilder_business.startActivities();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Context may be null. The alert types still store their alert, but every branch opens a
     * screen only when context is non-null. The HTML, alert and default branches cast context to
     * Activity.
     */
    public static void handlePushNotification(Map<String, String> data, Context context) {
        // An absent or non-numeric "nt" reads as 0, which no type has, so it takes the default case.
        int push_notification_type = StringTools.tryParseInt(data.get("nt"), 0);
        Log.d("SingaporeMap", "handlePushNotification -> nt:" + push_notification_type);
        switch (push_notification_type) {
            // Inbox and favorite payloads are accepted and do nothing: no alert is stored and no
            // screen opens, unlike unknown types, which reach the default branch and open the map.
            case TYPE_INBOX:
                break;

            case TYPE_HTML:
                // html type
                String title_html = data.get("title");
                String message_html = data.get("message");
                String url_html = data.get("url");
                Log.d("SingaporeMap", "alert title:" + title_html);
                Log.d("SingaporeMap", "alert message:" + message_html);
                Log.d("SingaporeMap", "alert url:" + url_html);
                // For example, a payload with nt "2" stores title, message and url under the HTML
                // key; nt "4" below stores title and message with an empty url under the text key.
                SDPreferences.getInstance().setAlertPushNotification("html_alert_push_notification", title_html, message_html, url_html);
                if (context != null) {
                    Intent intent = new Intent(context, MapActivity.class);
                    intent.putExtra("from_splash_screen", true);
                    ((Activity) context).overridePendingTransition(0,0);
                    ((Activity) context).startActivity(intent);
                    ((Activity) context).overridePendingTransition(0,0);
                    ((Activity) context).finish();
                }
                break;

            case TYPE_FAVORITE:
                break;

            case TYPE_ALERT:
                // alert type
                String title_alert = data.get("title");
                String message_alert = data.get("message");
                Log.d("SingaporeMap", "alert title:" + title_alert);
                Log.d("SingaporeMap", "alert message:" + message_alert);
                SDPreferences.getInstance().setAlertPushNotification("txt_alert_push_notification", title_alert, message_alert, "");
                if (context != null) {
                    Intent intent = new Intent(context, MapActivity.class);
                    intent.putExtra("from_splash_screen", true);
                    ((Activity) context).overridePendingTransition(0,0);
                    ((Activity) context).startActivity(intent);
                    ((Activity) context).overridePendingTransition(0,0);
                    ((Activity) context).finish();
                }
                break;

            case TYPE_BUSINESS:
                // business notification
                if (context != null) {
                    // Same navigation as the business test case: the same five keys, the business
                    // layout, and the map underneath.
                    Log.d("SingaporeMap", "business notification");
                    HashMap<String, String> temp_map_business = new HashMap<>();
                    temp_map_business.put("cid", data.get("cid"));
                    temp_map_business.put("lid", data.get("lid"));
                    temp_map_business.put("pid", data.get("pid"));
                    temp_map_business.put("aid", data.get("aid"));
                    temp_map_business.put("country", data.get("country"));


                    LocationBusinessServiceOutput location_output_business = new LocationBusinessServiceOutput(temp_map_business);
                    Intent businessIntent_background = new Intent(context, MapActivity.class);
                    Intent businessIntent = new Intent(context, BusinessDetailActivityV3.class);
                    businessIntent.putExtra("data", (Parcelable) location_output_business);
                    businessIntent.putExtra(BusinessDetailActivityV3.EXTRA_LAYOUT, BusinessDetailActivityV3.Layout.business);

                    TaskStackBuilder stackBuilder_business = TaskStackBuilder.create(context);
                    stackBuilder_business.addNextIntent(businessIntent_background);
                    stackBuilder_business.addNextIntent(businessIntent);
                    stackBuilder_business.startActivities();
                }
                break;
            case TYPE_BIZ_DIRECTORY:
                // business directory notification
                if (context != null) {
                    Log.d("SingaporeMap", "business directory notification");
                    // The payload key "dtype" is stored as "directory_type", and the title travels
                    // as its own extra, not inside the item.
                    HashMap<String, String> temp_biz_directory_map = new HashMap<>();
                    temp_biz_directory_map.put("t", data.get("t"));
                    temp_biz_directory_map.put("v", data.get("v"));
                    temp_biz_directory_map.put("cat", data.get("cat"));
                    temp_biz_directory_map.put("directory_type", data.get("dtype"));
                    temp_biz_directory_map.put("country", data.get("country"));
                    LocationBusinessServiceOutput location_output_biz_directory = new LocationBusinessServiceOutput(temp_biz_directory_map);

                    Intent directoryIntent_background = new Intent(context, MapActivity.class);
                    Intent directoryIntent = new Intent(context, BusinessInfoDirectoryActivity.class);
                    directoryIntent.putExtra("item", (Parcelable) location_output_biz_directory);
                    directoryIntent.putExtra("title", data.get("title"));

                    // The country and coordinates come from SDBlackboard at handling time, not
                    // from the payload.
                    directoryIntent.putExtra("countryCode", SDBlackboard.currentCountryCode);
                    directoryIntent.putExtra("longitude", SDBlackboard.currentLongitude);
                    directoryIntent.putExtra("latitude", SDBlackboard.currentLatitude);

                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                    stackBuilder.addNextIntent(directoryIntent_background);
                    stackBuilder.addNextIntent(directoryIntent);
                    stackBuilder.startActivities();
                }
                break;

            // The offer screen is started directly. No MapActivity is placed beneath it and the
            // calling screen is not finished, unlike the business case.
            case TYPE_OFFER:
                // offer notification
                if (context != null) {
                    HashMap<String, String> temp_map_offer = new HashMap<>();
                    temp_map_offer.put("cid", data.get("cid"));
                    temp_map_offer.put("lid", data.get("lid"));
                    temp_map_offer.put("pid", data.get("pid"));
                    temp_map_offer.put("aid", data.get("aid"));
                    temp_map_offer.put("country", data.get("country"));

                    LocationBusinessServiceOutput location_output_offer = new LocationBusinessServiceOutput(temp_map_offer);
                    Intent offerIntent = new Intent(context, BusinessDetailActivityV3.class);
                    offerIntent.putExtra("data", (Parcelable) location_output_offer);
                    // Same detail activity as TYPE_BUSINESS; only the layout extra differs.
                    offerIntent.putExtra(BusinessDetailActivityV3.EXTRA_LAYOUT, BusinessDetailActivityV3.Layout.offer);
                    context.startActivity(offerIntent);
                }
                break;

            // For example, nt "7" with test_nt "4" stores a text alert and reopens the map,
            // exactly as nt "4" would.
            case TYPE_TEST:
                Log.d("SingaporeMap", "test notification");
                // An absent or non-numeric "test_nt" reads as 0, which test_notification ignores.
                int test_nt = StringTools.tryParseInt(data.get("test_nt"), 0);
                Log.d("SingaporeMap", "test type:" + test_nt);

                test_notification(data, context, test_nt);
                break;

            case TYPE_BUILDING:
                // building info notification
                if (context != null) {
                    Log.d("SingaporeMap", "building info notification");
                    // Copies eight payload keys, then shows BusinessInActivityV2 above a
                    // MapActivity, as in the business case.
                    HashMap<String, String> temp_map_offer = new HashMap<>();
                    temp_map_offer.put("cat", data.get("cat"));
                    temp_map_offer.put("pid", data.get("pid"));
                    temp_map_offer.put("aid", data.get("aid"));
                    temp_map_offer.put("v", data.get("v"));
                    temp_map_offer.put("a", data.get("a"));

                    temp_map_offer.put("x", data.get("x"));
                    temp_map_offer.put("y", data.get("y"));
                    temp_map_offer.put("country", data.get("country"));

                    LocationBusinessServiceOutput location_output_offer = new LocationBusinessServiceOutput(temp_map_offer);
                    Intent buildingIntent_background = new Intent(context, MapActivity.class);
                    Intent buildingIntent = new Intent(context, BusinessInActivityV2.class);
                    buildingIntent.putExtra("data", (Parcelable) location_output_offer);

                    TaskStackBuilder stackBuilder_building = TaskStackBuilder.create(context);
                    stackBuilder_building.addNextIntent(buildingIntent_background);
                    stackBuilder_building.addNextIntent(buildingIntent);
                    stackBuilder_building.startActivities();
                }
                break;

            // Reached for unknown types, and for an absent or non-numeric "nt". It reopens the map
            // as if coming from the splash screen and finishes the calling screen.
            default:
                if (context != null) {
                    Intent intent = new Intent(context, MapActivity.class);
                    intent.putExtra("from_splash_screen", true);
                    ((Activity) context).overridePendingTransition(0,0);
                    ((Activity) context).startActivity(intent);
                    ((Activity) context).overridePendingTransition(0,0);
                    ((Activity) context).finish();
                }
                break;
        }
    }
}
