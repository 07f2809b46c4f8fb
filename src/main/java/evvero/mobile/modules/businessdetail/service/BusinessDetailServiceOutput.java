/*
 * Business detail output type that adds nothing to LocationBusinessServiceOutput beyond its
 * constructors, serial id and CREATOR.
 */
package evvero.mobile.modules.businessdetail.service;

import java.util.HashMap;

import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.service.SDOutput;

public class BusinessDetailServiceOutput extends LocationBusinessServiceOutput {

    private static final long serialVersionUID = -8439670941497587073L;

    /**
     * The Creator is given this class, so it is tied to BusinessDetailServiceOutput rather than to
     * the parent type.
     */
    public final static SDOutput.Creator<BusinessDetailServiceOutput> CREATOR =
            new SDOutput.Creator<BusinessDetailServiceOutput>(BusinessDetailServiceOutput.class);

    public BusinessDetailServiceOutput(HashMap<String, String> hashData) {
        super(hashData);
    }

    public BusinessDetailServiceOutput() {
        super();
    }

}
