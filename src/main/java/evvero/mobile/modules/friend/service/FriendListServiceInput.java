/*
 * Holds a paged query for a friend list: the user id, search text, a random flag, a start offset
 * and a limit. getURL passes all of them, with the inherited countryCode and apiVersion, to
 * URLFactory.
 */
package evvero.mobile.modules.friend.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class FriendListServiceInput extends SDHttpServiceInput {
    public String uid;
    public String search;
    public int start;
    public int limit;
    public boolean isRandom;

    /**
     * The fields keep Java defaults (null, 0 and false) until they are assigned.
     */
    public FriendListServiceInput() {
        super();
    }

    /**
     * The parameter order differs from the field order: isRandom comes before start and limit.
     */
    public FriendListServiceInput(String country_code, String uid, String search, boolean isRandom, int start, int limit) {
        super(country_code);
        this.uid = uid;
        this.search = search;
        this.isRandom = isRandom;
        this.start = start;
        this.limit = limit;
    }

    @Override
    public String getURL() {
        return URLFactory.createURLFriendList(uid, countryCode, search, isRandom, start, limit, apiVersion);
    }
}
