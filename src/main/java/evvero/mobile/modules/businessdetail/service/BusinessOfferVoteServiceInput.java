/*
 * Builds the URL that sends a vote on a company offer, passing the stored fields to URLFactory
 * without checking them.
 */
package evvero.mobile.modules.businessdetail.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class BusinessOfferVoteServiceInput extends SDHttpServiceInput {

    public int companyID;
    public String promoId;
    public String sdUid;
    public int vote;

    public BusinessOfferVoteServiceInput() {
        super();
    }

    public BusinessOfferVoteServiceInput(String countryCode, int companyID,
                                         String promoId, String sdUid, int vote) {
        super(countryCode);
        this.companyID = companyID;
        this.sdUid = sdUid;
        this.promoId = promoId;
        this.vote = vote;
    }

    @Override
    public String getURL() {

        // The argument order is promoId before sdUid, which differs from the order the constructor
        // takes them. The no-argument constructor leaves vote at 0 and the strings null.
        return URLFactory.createURLOfferVote
                (countryCode, companyID, promoId, sdUid, vote);


    }
}
