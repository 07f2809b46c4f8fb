/*
 * Holds the fields of a feedback request and turns them into the request URL.
 */
package evvero.mobile.modules.settings.sendfeedback.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class SendFeedbackServiceInput extends SDHttpServiceInput {
    public String message;
    public String note;
    public String uid;
    public String email;

    public SendFeedbackServiceInput() {
        super();
    }

    public SendFeedbackServiceInput(String countryCode, String message, String note, String uid, String email) {
        super(countryCode);
        this.message = message;
        this.note = note;
        this.uid = uid;
        this.email = email;
    }

    @Override
    public String getURL() {
        // The URL is rebuilt from the current field values on every call, so fields set after
        // construction are included; countryCode comes from the superclass.
        return URLFactory.createURLYourFeedback(countryCode, message, note, uid, email);
    }
}
