package evvero.mobile.modules.settings.sendfeedback.service;

import evvero.mobile.service.SDHttpService;

/**
 * An HTTP request whose response is parsed into SendFeedbackServiceOutput.
 */
public class SendFeedbackService extends SDHttpService<SendFeedbackServiceOutput> {
    public SendFeedbackService(SendFeedbackServiceInput input) {
        super(input, SendFeedbackServiceOutput.class);
    }
}
