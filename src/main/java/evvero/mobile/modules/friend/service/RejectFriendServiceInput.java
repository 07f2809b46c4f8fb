/*
 * Carries the user id and friend id for a request that rejects a friend. getURL passes them, with
 * the inherited countryCode and apiVersion, to URLFactory to build the request address.
 */
package evvero.mobile.modules.friend.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class RejectFriendServiceInput extends SDHttpServiceInput {
    public String uid;
    public String friendUID;

    /**
     * Leaves uid and friendUID null until they are assigned.
     */
    public RejectFriendServiceInput() {
        super();
    }

    public RejectFriendServiceInput(String country_code, String uid, String friendUID) {
        super(country_code);
        this.uid = uid;
        this.friendUID = friendUID;
    }

    @Override
    public String getURL() {
        return URLFactory.createURLFriendReject(uid, friendUID, countryCode, apiVersion);
    }
}
