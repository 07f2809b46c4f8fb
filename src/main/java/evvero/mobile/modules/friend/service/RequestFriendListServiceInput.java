/*
 * Holds a single user id for a request for the friend-request list. getURL passes it, with the
 * inherited countryCode and apiVersion, to URLFactory to build the request address.
 */
package evvero.mobile.modules.friend.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class RequestFriendListServiceInput extends SDHttpServiceInput {
    public String uid;

    public RequestFriendListServiceInput() {
        super();
    }

    public RequestFriendListServiceInput(String country_code, String uid) {
        super(country_code);
        this.uid = uid;
    }

    @Override
    public String getURL() {
        return URLFactory.createURLFriendRequestList(uid, countryCode, apiVersion);
    }
}
