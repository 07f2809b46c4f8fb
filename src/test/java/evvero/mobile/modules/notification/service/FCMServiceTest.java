/*
 * Drives the app's messaging service through MessagingHost the way the platform would, then checks
 * the results in SDPreferences and in the records of the ServerTest server. Registration reaches
 * the server asynchronously, so the tests poll with await before asserting. The HTML-push test
 * first empties the push server id, then waits for it to become non-empty, so it knows
 * registration has finished before it delivers a message.
 */
package evvero.mobile.modules.notification.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.firebase.messaging.MessagingHost;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import evvero.mobile.ServerTest;
import evvero.mobile.core.SDPreferences;

/** The platform's calls into the manifest's messaging service, made by the host example. */
public class FCMServiceTest extends ServerTest {

    /**
     * The Robolectric application, passed to every MessagingHost call as the context the service
     * runs in.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void newTokenIsSavedAndRegisteredWithTheServer() {
        String token = MessagingHost.deliverNewToken(context);
        // The server sees the token only after a background call, so the test polls its "token"
        // records for one carrying this exact token before it checks the locally stored copy.
        await(() -> server.records("token").stream().anyMatch(r -> token.equals(r.get("token"))));
        assertEquals(token, SDPreferences.getInstance().getFirebaseToken());
    }

    @Test
    public void htmlPushOnTheSubscribedTopicIsKeptForTheMap() {
        // An empty id stands for "not yet registered", so the await below can tell when
        // registering has finished.
        SDPreferences.getInstance().setPushNotificationServerId("");
        MessagingHost.deliverNewToken(context);
        // Registering subscribes the app to its topics.
        await(() -> !SDPreferences.getInstance().getPushNotificationServerId().isEmpty());
        Map<String, String> data = new HashMap<>();
        data.put("nid", "5");
        data.put("nt", "2");
        data.put("title", "Road closure");
        data.put("message", "M");
        data.put("url", "http://u");
        // The message is sent on the html topic with a nid, and the test requires deliverMessage
        // to report true for it.
        assertTrue(MessagingHost.deliverMessage(context, "/topics/html", data));
        // The title appearing in the stored html_alert_push_notification string shows that the
        // message was kept, not just received.
        assertTrue(SDPreferences.getInstance().getStringForKey("html_alert_push_notification", "").contains("Road closure"));
    }

    @Test
    public void dataWithoutNidIsNotHandled() {
        Map<String, String> data = new HashMap<>();
        data.put("nt", "2");
        data.put("title", "No id");
        // The message is sent to a plain sender id with no nid; the assertion checks that its
        // title never reaches the stored HTML alert.
        MessagingHost.deliverMessage(context, "1234567890", data);
        assertFalse(SDPreferences.getInstance().getStringForKey("html_alert_push_notification", "").contains("No id"));
    }
}
