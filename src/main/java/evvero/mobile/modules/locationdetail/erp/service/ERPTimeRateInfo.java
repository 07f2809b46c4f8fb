package evvero.mobile.modules.locationdetail.erp.service;

import java.io.Serializable;

/**
 * One time band of a gantry's rates: "07:30", "08:00", "1.00".
 */
public class ERPTimeRateInfo implements Serializable {
    private static final long serialVersionUID = -4417250470862125023L;

    public String startTime;
    public String endTime;
    public String amount;
    /**
     * True for the band in force when the rates were fetched.
     */
    public boolean isNow;
}
