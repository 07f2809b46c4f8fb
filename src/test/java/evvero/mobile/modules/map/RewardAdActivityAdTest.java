/*
 * Drives RewardAdActivity's rewarded-video button through Robolectric. One test lets the video
 * play and be dismissed, earning a point. The other has MobileAds fail to load the rewarded unit,
 * shows the error alert, and then retries. Each test starts with zero points and a "0" daily
 * counter, and the forced failure is cleared after each test so that later tests load normally.
 */
package evvero.mobile.modules.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.core.SDPreferences;
import evvero.mobile.sd.SdMob;

/** The rewarded video of RewardAdActivity (opened from the side menu's Popup Ads Removal). */
public class RewardAdActivityAdTest extends ServerTest {

    @Before
    public void noPointsYet() {
        // Zero points and a "0" daily counter mean every test begins below any daily cap.
        SDPreferences.getInstance().setRewardCollection(RuntimeEnvironment.getApplication(), 0);
        SDPreferences.getInstance().setDailyWatchVideoAds("0");
    }

    @After
    public void resetFailure() {
        // The failure setting is static in MobileAds, so it is cleared after each test to keep it
        // from leaking into other tests.
        MobileAds.setStandInFailure(null);
    }

    private static Activity screen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardAdActivity.class);
        return Robolectric.buildActivity(RewardAdActivity.class, intent).setup().get();
    }

    private static Button tapWatchVideo(Activity screen) {
        Button button = screen.findViewById(R.id.buttonRewardAd);
        button.performClick();
        // Runs the work posted to the main looper by the click, such as the ad load's callbacks,
        // before the button is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return button;
    }

    @Test
    public void watchedVideoEarnsAPoint() {
        Activity screen = screen();
        tapWatchVideo(screen);

        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Advances the main looper's clock by six seconds so the video reaches its end before it
        // is closed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        ad.dismiss();
        // Dismissal callbacks run only when the looper is idled. This is the point where the
        // reward is credited.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, SDPreferences.getInstance().getRewardCollection(screen));
        // The big counter shows the number padded with one space on each side.
        assertEquals(" 1 ", ((TextView) screen.findViewById(R.id.textRewardPointBig)).getText().toString());
        assertEquals("Tap to Watch a Video", ((Button) screen.findViewById(R.id.buttonRewardAd)).getText().toString());
    }

    @Test
    public void failedLoadTellsTheUserAndLetsThemTryAgain() {
        // The failure is set before the screen is built, so the first load for the rewarded unit
        // fails.
        MobileAds.setStandInFailure(SdMob.rewarded.id);
        Activity screen = screen();
        Button button = tapWatchVideo(screen);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Unable to load a video right now! Please try again later",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // After the failure the button is back to its idle label, ready for another try.
        assertEquals("Tap to Watch a Video", button.getText().toString());
        assertEquals(0, SDPreferences.getInstance().getRewardCollection(screen));

        alert.dismiss();
        // Cleared on the same screen, so the retry must show a fresh ad dialog rather than reuse
        // the alert.
        MobileAds.setStandInFailure(null);
        tapWatchVideo(screen);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertNotSame(alert, ad);
        assertTrue(ad.isShowing());
    }
}
