/*
 * Carries the country code, device token and server id for a token registration, and builds the
 * request URL from them through URLFactory.
 */
package evvero.mobile.modules.notification.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class RegisterTokenServiceInput extends SDHttpServiceInput {
    public String deviceToken;
    public String countryCode;
    public String serverId;

    public RegisterTokenServiceInput(String countryCode, String deviceToken, String serverId) {
        this.countryCode = countryCode;
        this.deviceToken = deviceToken;
        this.serverId = serverId;
    }

    @Override
    public String getURL() {
        // The fields are read on each call, so changes made after construction still reach the
        // URL.
        String url = URLFactory.createURLRegisterToken(countryCode, deviceToken, serverId);
        return url;
    }
}
