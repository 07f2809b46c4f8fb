/*
 * Drives the feedback screen from the moment a building's feedback cell opens it, through typing
 * and sending, to what the data server records. ServerTest supplies the server field and the await
 * helper. openFromCell builds the screen from the intent the cell's click starts, and send fills
 * both fields and presses the send button. The tests cover a successful send, a blank message
 * rejected on the device, and a send that the server fails once.
 */
package evvero.mobile.modules.settings.sendfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.modules.locationdetail.businessin.SendFeedbackCellSmall;

/** The feedback screen as a building's feedback cell opens it, sending to the data server. */
public class SendFeedbackActivityTest extends ServerTest {

    private static SendFeedbackActivity openFromCell(String feedbackFor) {
        Activity building = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener is called directly with a null view, so the cell never needs a layout; the
        // feedbackFor text is what later arrives in the record's note field.
        new SendFeedbackCellSmall(building, "Tell us", feedbackFor).onClickListener.onClick(null);
        Intent intent = shadowOf(building).getNextStartedActivity();
        return Robolectric.buildActivity(SendFeedbackActivity.class, intent).setup().get();
    }

    private static void send(SendFeedbackActivity screen, String message, String email) {
        ((EditText) screen.findViewById(R.id.edit_text_feedback_message)).setText(message);
        ((EditText) screen.findViewById(R.id.edit_text_feedback_email)).setText(email);
        screen.findViewById(R.id.button_send_feedback).performClick();
    }

    @Test
    public void feedbackIsSentWithItsSubjectAndTheScreenCloses() {
        SendFeedbackActivity screen = openFromCell("provide car park rates at Plaza");
        assertEquals(View.GONE, screen.findViewById(R.id.MenuButton).getVisibility());
        send(screen, "Rates are $2/h", "a@b.c");
        // The send completes after the click returns, so the test polls until the screen is
        // finishing instead of checking at once.
        await(screen::isFinishing);
        // Reads the first stored feedback record: message, note and email carry the message field,
        // the cell's feedbackFor text and the email field.
        Map<String, String> record = server.records("feedback").get(0);
        assertEquals("Rates are $2/h", record.get("message"));
        assertEquals("provide car park rates at Plaza", record.get("note"));
        assertEquals("a@b.c", record.get("email"));
        assertEquals(screen.getString(R.string.send_feedback_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyMessageIsNotSent() {
        SendFeedbackActivity screen = openFromCell("x");
        // Three spaces count as an empty message, so the check looks past whitespace, not just
        // length; no await is used, so the rejection toast must appear during the click itself.
        send(screen, "   ", "");
        assertEquals(screen.getString(R.string.send_feedback_empty), ShadowToast.getTextOfLatestToast());
        // The button stays enabled after a rejected send so the message can be corrected and sent
        // again.
        assertTrue(screen.findViewById(R.id.button_send_feedback).isEnabled());
    }

    @Test
    public void failedSendKeepsTheScreenToTryAgain() {
        SendFeedbackActivity screen = openFromCell("x");
        // One failure on paths under /api/ makes the send fail; the screen must then show the
        // failed toast, keep the button enabled and stay open.
        server.fail("/api/", 1);
        send(screen, "Hello", "");
        String failed = screen.getString(R.string.send_feedback_failed);
        // The failed toast only follows the server's failed reply, so the test polls for its text.
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.findViewById(R.id.button_send_feedback).isEnabled());
        assertFalse(screen.isFinishing());
    }
}
