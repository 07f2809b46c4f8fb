package evvero.mobile.core.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import evvero.mobile.SDApplication;

/**
 * Screen size and density helpers and simple dialogs.
 */
public class UIHelper {

    private static DisplayMetrics displayMetrics() {
        Context context = SDApplication.getContext();
        Resources resources = context != null ? context.getResources() : Resources.getSystem();
        return resources.getDisplayMetrics();
    }

    /**
     * Converts a size in dp to pixels for this screen.
     */
    public static float toPixel(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics());
    }

    public static DisplayMetrics getScreenDimension() {
        return displayMetrics();
    }

    /**
     * Shows a dialog with a positive and a negative button; each listener runs on its button.
     */
    public static void showDialog(Context context, String title, String message,
                                         String positiveButton, String negativeButton,
                                         DialogInterface.OnClickListener positiveListener,
                                         DialogInterface.OnClickListener negativeListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveButton, positiveListener)
                .setNegativeButton(negativeButton, negativeListener)
                .show();
    }

    /**
     * Shows a message with a single OK button that closes it.
     */
    public static void showAlertDialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
