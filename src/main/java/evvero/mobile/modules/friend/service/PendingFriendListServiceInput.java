/*
 * Holds a single user id for a request for the pending friend list. getURL passes it, with the
 * inherited countryCode and apiVersion, to URLFactory to build the request address.
 */
package evvero.mobile.modules.friend.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class PendingFriendListServiceInput extends SDHttpServiceInput {
    public String uid;

    public PendingFriendListServiceInput() {
        super();
    }

    public PendingFriendListServiceInput(String country_code, String uid) {
        super(country_code);
        this.uid = uid;
    }

    @Override
    public String getURL() {
        return URLFactory.createURLFriendPendingList(uid, countryCode, apiVersion);
    }
}
