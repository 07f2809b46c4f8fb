/*
 * Sends an offer for a company location to a contact by SMS or by email. The final constructor
 * arguments are captured by an anonymous input that picks the URL.
 */
package evvero.mobile.modules.businessdetail.service;

import evvero.mobile.service.SDHttpService;
import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class ClaimOfferService extends SDHttpService<ClaimOfferServiceOutput> {

    public ClaimOfferService(final int companyID, final int locationID, final String offerId, final String contactInfo, final boolean isSubmitMethodSms) {
        super(new SDHttpServiceInput() {

            @Override
            public String getURL() {
                // The branch runs each time getURL is called. countryCode is the inherited field,
                // holding whatever the no-argument parent constructor sets, because this
                // constructor takes no country.
                if (isSubmitMethodSms) {
                    return URLFactory.createURLSendSmsOffer(countryCode, companyID, locationID, offerId, contactInfo);
                } else {
                    return URLFactory.createURLSendEmailOffer(countryCode, companyID, locationID, offerId, contactInfo);
                }

            }
        }, ClaimOfferServiceOutput.class);

    }
}
