/*
 * Checks and requests Android runtime permissions and reacts to the user's answers with follow-up
 * dialogs. Requests from isAllowed, locationRequestPermission and the rationale dialog all use
 * PERMISSION_REQUEST. The hosting Activity is expected to pass its permission results to
 * onRequestPermissionsResult. That method runs the caller's action for each granted entry and, for
 * each denied one, opens a rationale dialog or a settings dialog. The settings dialog sends the
 * user to the app's system details screen to grant the permission by hand.
 */
package evvero.mobile.core.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import evvero.mobile.core.Action;
import evvero.mobile.core.ui.UIHelper;

public class PermissionManager {

    /**
     * Shared request code: onRequestPermissionsResult handles only results carrying it, and the
     * settings screen is launched with it too.
     */
    public final static int PERMISSION_REQUEST = 127;

    /**
     * Returns true only if already granted; otherwise it starts an asynchronous request and
     * returns false at once, so the real outcome arrives later in onRequestPermissionsResult. The
     * context must be an Activity, or the cast throws ClassCastException.
     */
    public static boolean isAllowed(Context context, String permission){
        boolean ret = true;
        if(ContextCompat.checkSelfPermission(context,
                permission) != PackageManager.PERMISSION_GRANTED) {
            ret = false;
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{permission},
                    PERMISSION_REQUEST);
        }

        return ret;
    }

    /**
     * Asks for coarse and fine location in one request and returns true whatever the user answers.
     */
    public static boolean locationRequestPermission (Context context){
        ActivityCompat.requestPermissions(((Activity) context),
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                PERMISSION_REQUEST);
        return true;
    }


    public static void onRequestPermissionsResult(final Activity activity, int requestCode,
                                                  String permissions[], int[] grantResults,
                                                  boolean showRationale, Action action,
                                                  final Action fallback){
        // Results with any other request code are ignored.
        switch (requestCode) {
            case PERMISSION_REQUEST: {
                int sz = permissions.length;
                // Walks permissions and grantResults in parallel by index, so action runs once per
                // granted entry: granting both coarse and fine location runs it twice. Each denied
                // entry opens its own dialog.
                for( int i=0; i<sz; i++){
                    String perm = permissions[i];
                    if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        if (action != null){
                            action.execute();
                        }
                    }
                    else{
                        // The caller's flag picks the dialog: only the rationale dialog receives
                        // fallback.
                        if(showRationale){
                            showPermissionsRationaleDialog(activity, perm, action, fallback);
                        }
                        else {
                            showPermissionDialog(activity, perm, action);
                        }
                    }
                }
            }
            break;
        }
    }

    public static void showPermissionDialog(final Activity activity, String perm, Action onFinish){
        String message = "Singapore Map needs access to this feature. Tap Open Setting then allow the permission";
        String title = "Permission required";
        // Storage and location get their own text; any other permission keeps the general message.
        if(perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            message = "Singapore Map needs access to your device's storage to store cache map, search, and favorite data. Tap Open Setting then allow the permission";
        }
        else if(perm.equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                perm.equals(Manifest.permission.ACCESS_COARSE_LOCATION)){
            message = "To turn on your device location, Tap \"Open Setting\" below and Tap on \"Permissions\". Then turn on Location.";
            title = "Permission Required to Show Your Current Location";
        }

        UIHelper.showDialog(activity, title, message, "Open Setting", "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                // The settings screen is started for a result with PERMISSION_REQUEST, so the
                // activity's onActivityResult sees that code when the user comes back.
                activity.startActivityForResult(intent, PermissionManager.PERMISSION_REQUEST);
                dialog.cancel();
            }
        },
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }
    public static void showPermissionsRationaleDialog(final Activity activity, String perm,
                                                      Action onFinish, final Action fallback){
        /*--- show rationale ---*/
        final boolean isRationaled = ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        String message = "Singapore Map needs access to this feature ";
        if(perm.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            message = "Singapore Map needs access to your device's storage to store cache map, search, and favorite data, you must allow the permission";
        }
        else if(perm.equals(Manifest.permission.ACCESS_FINE_LOCATION) ||
                perm.equals(Manifest.permission.ACCESS_COARSE_LOCATION)){
            message = "Singapore Map needs access to your device's location, you must allow the permission to know your current location";
        }

        UIHelper.showDialog(activity, "Permission required", message, "Allow", "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If the system can still prompt, ask again; otherwise only the settings screen
                // can grant it, so open that and run fallback right away without waiting for the
                // user to return.
                if( isRationaled ) {
                    ActivityCompat.requestPermissions(activity, new String[]{perm}, PermissionManager.PERMISSION_REQUEST);
                }
                else{
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivityForResult(intent, PermissionManager.PERMISSION_REQUEST);
                    if(fallback != null) {
                        fallback.execute();
                    }
                }
            }
        },
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel here runs fallback, unlike the settings dialog whose Cancel only closes
                // it.
                if(fallback != null){
                    fallback.execute();
                }
            }
        });
    }
}
