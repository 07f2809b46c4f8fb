package evvero.mobile.modules.settings.sendfeedback.service;

import evvero.mobile.service.SDDataOutput;

/**
 * The server's answer to a feedback: status "1" when it was received.
 */
public class SendFeedbackServiceOutput extends SDDataOutput {

    private static final long serialVersionUID = 5772365519093810251L;

    public boolean isSuccess;

    @Override
    public void populateData() {
        super.populateData();
        isSuccess = "1".equals(hashData.get("status"));
    }
}
