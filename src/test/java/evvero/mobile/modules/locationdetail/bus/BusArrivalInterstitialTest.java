/*
 * Opens the bus arrival screen for a bus stop with the interstitial flag set and zero reward
 * points, then checks the cover layout that hides the screen until the ad is done. One test
 * dismisses the ad dialog that shows. The other makes every ad unit fail through MobileAds'
 * failure setting and expects no dialog. In both, the cover is gone once looper time has passed
 * and the screen stays open. The failure setting and WorkManager's database are reset after each
 * test, so the next test starts without them.
 */
package evvero.mobile.modules.locationdetail.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.core.SDPreferences;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.favorite.FavoriteHelper;

/**
 * The interstitial the bus arrivals screen shows when it resumes with showInterstitialAfterPause
 * set: AdMob first, then Ad Manager, behind a cover that is removed once the ad is done.
 */
public class BusArrivalInterstitialTest extends ServerTest {

    @Before
    public void interstitialDue() {
        // Favourites for the country are loaded, as the map does before the screen opens.
        FavoriteHelper.loadFavorites(RuntimeEnvironment.getApplication(), "sg");
        // WorkManager as the app's startup provider sets it up, on an in-memory database.
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
        SDPreferences.getInstance().setRewardCollection(RuntimeEnvironment.getApplication(), 0);
        // Zero reward points and the pause flag are both set before the screen is built, so they
        // are in place when it first resumes.
        SDPreferences.getInstance().setShowInterstitialAfterPause(true);
    }

    @After
    public void resetFailureAndWork() {
        MobileAds.setStandInFailure(null);
        WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication()).getWorkDatabase().close();
    }

    /**
     * Builds the same Dhoby Ghaut place as Places.dhobyGhautBusStop and opens the screen through
     * create, start and resume; idling afterwards lets queued ad work run before the tests look.
     */
    private static Activity busStopScreen() {
        HashMap<String, String> row = new HashMap<>();
        row.put("t", "1"); row.put("pid", "5021"); row.put("aid", "6021"); row.put("cat", "93");
        row.put("v", "Dhoby Ghaut Stn"); row.put("a", "Orchard Road"); row.put("x", "103.84490"); row.put("y", "1.29970");
        row.put("bus_stop_id", "B08057"); row.put("country", "sg");
        LocationBusinessServiceOutput data = new LocationBusinessServiceOutput(row);
        data.populateData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusArrivalActivityV2.class);
        intent.putExtra("data", (Parcelable) data);
        Activity screen = Robolectric.buildActivity(BusArrivalActivityV2.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void interstitialShowsAndTheCoverGoesAfterItCloses() {
        Activity screen = busStopScreen();
        View cover = screen.findViewById(R.id.layout_before_interstitial);

        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals(View.VISIBLE, cover.getVisibility());
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The first idle runs the dismissal's callbacks; one more second lets the delayed removal
        // of the cover run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, cover.getVisibility());
        assertFalse(screen.isFinishing());
        // Showing the ad clears the flag, so the next resume does not show another one.
        assertFalse(SDPreferences.getInstance().getShowInterstitialAfterPause());
    }

    @Test
    public void whenBothUnitsFailTheCoverGoesWithoutAnAd() {
        // The "*" value makes each ad unit fail, so AdMob and then Ad Manager are both tried and
        // both fail.
        MobileAds.setStandInFailure("*");
        Activity screen = busStopScreen();
        View cover = screen.findViewById(R.id.layout_before_interstitial);
        assertEquals(View.VISIBLE, cover.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No dialog was shown, yet the cover still goes after a second, so in this test a failed
        // load does not leave the screen hidden.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, cover.getVisibility());
        assertFalse(screen.isFinishing());
    }
}
