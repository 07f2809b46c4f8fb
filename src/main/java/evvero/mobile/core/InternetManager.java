/*
 * Checks connectivity through the system ConnectivityManager and stores each result in
 * SDPreferences under "hasInternetConnection", so getPreviousInternetStatus can later return the
 * last recorded value.
 */
package evvero.mobile.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetManager {

    private Context mContext;

    public InternetManager(Context mContext) {
        this.mContext = mContext;
    }

    public boolean isNetworkAvailable() {
        // Stays true when there is no context or no ConnectivityManager, so an unchecked state
        // reports connected.
        boolean hasInternetConnection = true;

        if (mContext != null) {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (cm != null) {
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                hasInternetConnection = (activeNetwork != null && activeNetwork.isConnected());
            }
        }

        SharedPreferences.Editor editor = SDPreferences.getInstance().createEditor();
        editor.putBoolean("hasInternetConnection", hasInternetConnection);
        // commit writes synchronously, so the stored status is readable as soon as this returns.
        editor.commit();

        return hasInternetConnection;
    }

    public boolean getPreviousInternetStatus() {
        // Returns false if no check has ever been recorded.
        return SDPreferences.getInstance().getBooleanForKey("hasInternetConnection", false);
    }

}
