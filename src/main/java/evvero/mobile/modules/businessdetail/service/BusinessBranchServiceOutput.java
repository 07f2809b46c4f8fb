package evvero.mobile.modules.businessdetail.service;

import java.util.HashMap;

import evvero.mobile.modules.core.LocationBusinessServiceOutput;

/**
 * One branch (a business location) of a company. isOfferAvailable is the "offer_available" flag,
 * sent when the request named a promo id.
 */
public class BusinessBranchServiceOutput extends LocationBusinessServiceOutput {
    private static final long serialVersionUID = -4470915127312356734L;

    public static final Creator<BusinessBranchServiceOutput> CREATOR =
            new Creator<>(BusinessBranchServiceOutput.class);

    public boolean isOfferAvailable;

    public BusinessBranchServiceOutput() {
    }

    public BusinessBranchServiceOutput(HashMap<String, String> hashData) {
        super(hashData);
    }

    @Override
    public void populateData() {
        super.populateData();
        isOfferAvailable = isSet(hashData.get("offer_available"));
    }
}
