package evvero.mobile.modules.businessdetail.service;

import evvero.mobile.service.SDDataOutput;

/**
 * Answer to an offer claim: "result" is "1" (sent), "0" (failed), "phone_exist" or "email_exist".
 */
public class ClaimOfferServiceOutput extends SDDataOutput {
    private static final long serialVersionUID = -2969360813262117409L;

    public String result;

    @Override
    public void populateData() {
        super.populateData();
        result = hashData.get("result");
    }
}
