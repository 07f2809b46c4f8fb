/*
 * Covers RewardAdActivity's earning and refusal rules, with shared preferences wiped before each
 * test. One test watches a video to its end and checks the stored point count, the JSON daily
 * counter, the displayed number and a request sent to the server. The other tests change a single
 * preference before opening the screen, setting the daily cap to one or switching removal off, and
 * check the dialog that results.
 */
package evvero.mobile.modules.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.core.SDPreferences;

/** Watching rewarded videos for ad-free starts, within the daily cap. */
public class RewardAdActivityTest extends ServerTest {

    @Before
    public void noRewardsYet() {
        // Clears every key, so both the cap and the on/off switch fall back to whatever defaults
        // the screen uses.
        SDPreferences.getInstance().createEditor().clear().commit();
    }

    private static RewardAdActivity open() {
        return Robolectric.buildActivity(RewardAdActivity.class).setup().get();
    }

    /** Taps the button and watches the video to its end, then closes it. */
    private static void watch(RewardAdActivity screen) {
        screen.findViewById(R.id.buttonRewardAd).performClick();
        // Advances the main looper by six seconds so the video plays out. The ad dialog is left
        // open for the caller to dismiss.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
    }

    private static String message(Dialog dialog) {
        // Reads the body text of a platform or AppCompat alert through the standard message id.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void videoWatchedToItsEndEarnsAPoint() throws Exception {
        RewardAdActivity screen = open();
        watch(screen);
        // Dismissing the finished ad is what credits the point.
        ShadowDialog.getLatestDialog().dismiss();

        assertEquals(1, SDPreferences.getInstance().getRewardCollection(screen));
        // The daily count is stored as a JSON object whose "w" field holds the videos watched.
        assertEquals(1, new JSONObject(SDPreferences.getInstance().getDailyWatchVideoAds()).getInt("w"));
        assertEquals("1", ((TextView) screen.findViewById(R.id.textRewardPointBig)).getText().toString().trim());
        // The reward is also reported to the server. The condition looks for the act=rewarded_ads
        // query in any recorded hit.
        await(() -> server.hits().stream().anyMatch(h -> h.contains("act=rewarded_ads")));
    }

    @Test
    public void dailyCapRefusesAnotherVideo() {
        // Written before the screen opens so the screen reads a cap of one. The first video uses
        // up the day's allowance.
        SDPreferences.getInstance().createEditor().putLong("maxWatchVideoAds", 1L).commit();
        RewardAdActivity screen = open();
        watch(screen);
        ShadowDialog.getLatestDialog().dismiss();

        // A second tap must show the limit alert instead of another video.
        screen.findViewById(R.id.buttonRewardAd).performClick();
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit instanceof AlertDialog);
        assertTrue(message(limit).startsWith("You have reached your maximum video viewing limit today!"));
        // The refused tap adds nothing, so the count stays at the one earned earlier.
        assertEquals(1, SDPreferences.getInstance().getRewardCollection(screen));
    }

    @Test
    public void switchedOffRemovalSaysItIsNotAvailable() {
        // A value of 0 switches removal off. The screen shows its alert as soon as it opens,
        // before any tap.
        SDPreferences.getInstance().createEditor().putLong("showRewardAd", 0L).commit();
        RewardAdActivity screen = open();
        Dialog notAvailable = ShadowDialog.getLatestDialog();
        assertTrue(message(notAvailable).startsWith("The Popup Ads Removal is currently not available!"));
        ((AlertDialog) notAvailable).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click handler posted by the dialog button so the screen can finish.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }
}
