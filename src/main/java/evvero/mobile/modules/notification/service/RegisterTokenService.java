/*
 * HTTP service for token registration: it hands its input and RegisterTokenServiceOutput to
 * SDHttpService, which parses the response into that class.
 */
package evvero.mobile.modules.notification.service;

import evvero.mobile.service.SDHttpService;
import evvero.mobile.service.SDHttpServiceInput;

public class RegisterTokenService extends SDHttpService<RegisterTokenServiceOutput> {
    public RegisterTokenService(SDHttpServiceInput input) {
        super(input, RegisterTokenServiceOutput.class);
    }

}
