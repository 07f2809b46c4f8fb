/*
 * Collects a message and an optional email, then sends them with the current country code, user id
 * and optional subject through SendFeedbackService. While the request runs, the send button is
 * disabled and a progress bar is shown. A success closes the screen. An empty answer, a failing
 * status or a failed request restores the controls through onNotSent, so the user can try again.
 * Destroying the activity aborts a request still running.
 */
package evvero.mobile.modules.settings.sendfeedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import evvero.mobile.R;
import evvero.mobile.core.SDStoryStats;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.settings.sendfeedback.service.SendFeedbackService;
import evvero.mobile.modules.settings.sendfeedback.service.SendFeedbackServiceInput;
import evvero.mobile.modules.settings.sendfeedback.service.SendFeedbackServiceOutput;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.sd.SDMapSideMenuLayout;
import evvero.mobile.service.SDHttpServiceOutput;

/**
 * The user writes a feedback (and may leave an email) and sends it to the server. Extras:
 * "showMenuButton" (default true) shows the side menu's button, "feedbackFor" (optional) names
 * what the feedback is about; it is shown and sent as the feedback's note.
 */
public class SendFeedbackActivity extends SDActivity {

    private SDMapSideMenuLayout mSideMenu;
    private View mSideMenuBlocker;
    private EditText mEditTextMessage;
    private EditText mEditTextEmail;
    private Button mButtonSend;
    private ProgressBar mProgressBar;

    /**
     * Null when the extra is absent; in that case the request is sent with a null note.
     */
    private String mFeedbackFor;
    /**
     * Kept so onDestroy can abort the request. Its value stays set after the request finishes.
     */
    private SendFeedbackService mSendFeedbackService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_feedback);

        Intent intent = getIntent();
        mFeedbackFor = intent.getStringExtra("feedbackFor");

        ((TextView) findViewById(R.id.TitleBar)).setText(R.string.send_feedback_title);
        ImageButton menuButton = findViewById(R.id.MenuButton);
        // The button is visible unless the caller passes false.
        menuButton.setVisibility(intent.getBooleanExtra("showMenuButton", true) ? View.VISIBLE : View.GONE);
        mSideMenu = findViewById(R.id.side_menu);
        mSideMenuBlocker = findViewById(R.id.side_menu_blocker);
        mEditTextMessage = findViewById(R.id.edit_text_feedback_message);
        mEditTextEmail = findViewById(R.id.edit_text_feedback_email);
        mButtonSend = findViewById(R.id.button_send_feedback);
        mProgressBar = findViewById(R.id.progress_bar_send_feedback);

        // An empty subject is treated like a missing one: the label stays hidden.
        if (mFeedbackFor != null && !mFeedbackFor.isEmpty()) {
            TextView textViewFeedbackFor = findViewById(R.id.text_view_feedback_for);
            textViewFeedbackFor.setText(getString(R.string.send_feedback_for, mFeedbackFor));
            textViewFeedbackFor.setVisibility(View.VISIBLE);
        }

        mSideMenu.bindMenuButton(menuButton, mSideMenuBlocker);
        mButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    private void sendFeedback() {
        String message = mEditTextMessage.getText().toString().trim();
        // A message of only spaces trims to empty and is rejected without a request.
        if (message.isEmpty()) {
            Toast.makeText(this, R.string.send_feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // The email is optional and may be sent as an empty string.
        String email = mEditTextEmail.getText().toString().trim();

        // Disabling the button before the request starts keeps a second tap from sending the
        // feedback twice.
        mButtonSend.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        // The email is passed last, after the feedback subject and user id.
        SendFeedbackServiceInput input = new SendFeedbackServiceInput(SDBlackboard.currentCountryCode, message,
                mFeedbackFor, SDStoryStats.SDuId, email);
        mSendFeedbackService = new SendFeedbackService(input) {
            @Override
            public void onSuccess(SDHttpServiceOutput<SendFeedbackServiceOutput> output) {
                super.onSuccess(output);
                // Only the first record is checked. No records, or a status other than "1", counts
                // as not sent.
                if (output.childs.size() > 0 && output.childs.get(0).isSuccess) {
                    Toast.makeText(SendFeedbackActivity.this, R.string.send_feedback_sent, Toast.LENGTH_SHORT).show();
                    // Closes the screen after the confirmation toast. The progress bar is not
                    // reset because the activity is leaving.
                    finish();
                } else {
                    onNotSent();
                }
            }

            @Override
            public void onFailed(Exception exception) {
                super.onFailed(exception);
                onNotSent();
            }
        };
        mSendFeedbackService.executeAsync();
    }

    /**
     * Shared by both failure paths: it hides the progress bar and re-enables the button so the
     * same text can be sent again.
     */
    private void onNotSent() {
        mProgressBar.setVisibility(View.GONE);
        mButtonSend.setEnabled(true);
        Toast.makeText(this, R.string.send_feedback_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        if (mSendFeedbackService != null)
            mSendFeedbackService.abort();
        super.onDestroy();
    }
}
