/*
 * Describes a status lookup between personalUid and friendUID. getURL combines the two ids with
 * the inherited countryCode and apiVersion through URLFactory.
 */
package evvero.mobile.modules.friend.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class FriendStatusServiceInput extends SDHttpServiceInput {
    public String personalUid;
    public String friendUID;

    /**
     * Leaves both ids null until they are assigned.
     */
    public FriendStatusServiceInput() {
        super();
    }

    public FriendStatusServiceInput(String country_code, String personalUid, String friendUID) {
        super(country_code);
        this.personalUid = personalUid;
        this.friendUID = friendUID;
    }

    @Override
    public String getURL() {
        return URLFactory.createURLFriendStatus(personalUid, friendUID, countryCode, apiVersion);
    }
}
