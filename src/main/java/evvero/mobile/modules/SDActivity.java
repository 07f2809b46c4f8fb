package evvero.mobile.modules;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import evvero.mobile.SDApplication;
import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.sd.SDBlackboard;

/**
 * Base of the app's screens.
 */
public class SDActivity extends AppCompatActivity {

    /** Set from SDPreferences on resume when an interstitial should follow a pause. */
    protected boolean show_interstitial_after_pause = false;

    /** Set when the screen must stay open, e.g. after the user clicked an interstitial ad. */
    protected boolean dontFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The static preference and storage helpers need the application context, also when
        // the app runs with another Application class (e.g. in tests).
        if (SDApplication.getContext() == null)
            SDApplication.setContext(getApplicationContext());
        super.onCreate(savedInstanceState);
        // Screens look up the country's favourites (FavoriteHelper.getFavorite expects them loaded),
        // also when a push or a link opens one before the map.
        if (SDBlackboard.favoriteHash.get(SDBlackboard.currentCountryCode) == null)
            FavoriteHelper.loadFavorites(this, SDBlackboard.currentCountryCode);
    }

    /** Stops the screen's running requests; screens with requests override it. */
    public void abortAllProcess() {
    }
}
