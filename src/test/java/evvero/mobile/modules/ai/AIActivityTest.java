/*
 * Opens AIActivity with the latitude, longitude and country extras the map sends, and checks where
 * each choice leads. With country SG, the type and talk buttons start AIChatActivity with the
 * coordinates passed on as strings and the chosen mode; talk mode first requests RECORD_AUDIO. A
 * country other than SG, a remote daily limit of -1, or characters already used over the limit
 * each show a notice dialog, and no chat is started. The remote limit comes from a properties file
 * named by the firebase.remoteconfig system property. Both that property and the static limit are
 * reset after each test, and the data server comes from ServerTest.
 */
package evvero.mobile.modules.ai;

import static evvero.mobile.modules.ai.AIChatActivityTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.modules.map.MapActivity;

/** The assistant's intro screen, started with the extras the map sends. */
public class AIActivityTest extends ServerTest {

    @After
    public void defaultRemoteConfig() {
        // Both are global, so they must be reset: the property outlives the test and the limit is
        // a static field, so a later test would otherwise inherit this test's limit.
        System.clearProperty("firebase.remoteconfig");
        AIActivity.max_daily_ai_request_chars = 0;
    }

    @Test
    public void typeModeOpensTheChatWithThePlaceAsText() {
        AIActivity intro = open("SG");
        intro.findViewById(R.id.type_mode).performClick();
        // The progress layout shows as soon as type mode is chosen; the chat is started later on
        // the looper, hence the wait.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.progressBarLayout).getVisibility());
        until(() -> shadowOf(intro).peekNextStartedActivity() != null);
        Intent chat = shadowOf(intro).getNextStartedActivity();
        assertEquals(AIChatActivity.class.getName(), chat.getComponent().getClassName());
        // The coordinates arrive as doubles and are passed on as strings, e.g. 1.2953 becomes
        // "1.2953".
        assertEquals("1.2953", chat.getStringExtra("latitude"));
        assertEquals("103.8572", chat.getStringExtra("longitude"));
        assertEquals("SG", chat.getStringExtra("countryCode"));
        assertEquals("type", chat.getStringExtra("mode"));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void talkModeAsksForTheMicrophoneThenOpensTheChatToListen() {
        AIActivity intro = open("SG");
        intro.findViewById(R.id.talk_mode).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // Drops the started activities the permission request left behind, so the next one read is
        // the chat.
        shadowOf(intro).clearNextStartedActivities();

        shadowOf(intro.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The grant is recorded on the application first, so any permission check made while the
        // result is handled also passes.
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        until(() -> shadowOf(intro).peekNextStartedActivity() != null);
        Intent chat = shadowOf(intro).getNextStartedActivity();
        assertEquals(AIChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("talk", chat.getStringExtra("mode"));
    }

    @Test
    public void outsideSingaporeTheChatIsNotOpened() {
        AIActivity intro = open("MY");
        intro.findViewById(R.id.type_mode).performClick();
        // The latest dialog is the notice; its first visible text is the title.
        assertEquals("Availability Notice", dialogTexts().get(0));
        // Two more seconds of looper time prove no chat is started late either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void remoteConfigLimitsShowNotices() throws Exception {
        // A daily limit of -1 shows the maintenance notice as soon as the screen opens, before any
        // button is pressed.
        remoteConfig(-1);
        open("SG");
        assertEquals("Maintenance Notice", dialogTexts().get(0));

        remoteConfig(100);
        // Records 150 characters already used, under today's date in the yyyy.MM.dd form. That is
        // above the limit of 100, so the intro opens with the maximum request notice.
        RuntimeEnvironment.getApplication().getSharedPreferences("SDAIRequestRecorder", 0).edit()
                .putString("date", new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date()))
                .putLong("chars", 150).commit();
        AIActivity intro = open("SG");
        assertEquals("Maximum Request Notice", dialogTexts().get(0));
        intro.findViewById(R.id.type_mode).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(intro).getNextStartedActivity());
        // Over the limit the progress layout stays hidden, whereas the allowed case shows it right
        // after the click.
        assertEquals(View.GONE, intro.findViewById(R.id.progressBarLayout).getVisibility());

        // Nor does talk mode, once the microphone is granted.
        intro.findViewById(R.id.talk_mode).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        shadowOf(intro).clearNextStartedActivities();
        shadowOf(intro.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Three seconds of looper time after the grant still start no chat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void backGoesToTheMap() {
        AIActivity intro = open("SG");
        intro.onBackPressed();
        Intent map = shadowOf(intro).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("from_splash_screen", false));
        assertTrue(intro.isFinishing());
    }

    private static AIActivity open(String country) {
        // The coordinates are put as doubles, the form the map sends. The idle after setup runs
        // what the screen posted while starting, such as a notice dialog, before the caller
        // inspects it.
        Intent intent = new Intent().putExtra("latitude", 1.2953).putExtra("longitude", 103.8572).putExtra("countryCode", country);
        AIActivity intro = Robolectric.buildActivity(AIActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return intro;
    }

    private static void remoteConfig(long maxDailyChars) throws Exception {
        // Writes one max_daily_ai_request_chars line to a temporary file, removed when the JVM
        // exits, and names it in firebase.remoteconfig. Call this before open, because the tests
        // expect the limit to take effect when the intro starts.
        File file = File.createTempFile("remote_config", ".properties");
        file.deleteOnExit();
        Files.writeString(file.toPath(), "max_daily_ai_request_chars=" + maxDailyChars + "\n");
        System.setProperty("firebase.remoteconfig", file.getPath());
    }

    /** The texts of the dialog shown last, its title first. */
    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<String> texts = new ArrayList<>();
        // Walks the dialog's decor view in tree order and keeps only TextViews that are VISIBLE
        // and not empty.
        for (View view : AIChatActivityTest.views(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<>()))
            if (view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0)
                texts.add(((TextView) view).getText().toString());
        return texts;
    }
}
