/*
 * Holds a paged query for suggested friends: the user id, search text, a start offset and a limit.
 * Unlike FriendListServiceInput it has no random flag. getURL passes these, with the inherited
 * countryCode and apiVersion, to URLFactory.
 */
package evvero.mobile.modules.friend.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class SuggestedFriendListServiceInput extends SDHttpServiceInput {
    public String uid;
    public String search;
    public int start;
    public int limit;

    public SuggestedFriendListServiceInput() {
        super();
    }

    public SuggestedFriendListServiceInput(String country_code, String uid, String search, int start, int limit) {
        super(country_code);
        this.uid = uid;
        this.search = search;
        this.start = start;
        this.limit = limit;
    }

    @Override
    public String getURL() {
        return URLFactory.createURLFriendSuggestedList(uid, countryCode, search, start, limit, apiVersion);
    }
}
