package evvero.mobile.modules.tips.service;

import evvero.mobile.service.SDDataOutput;

/**
 * One tip: who wrote it ("un"), what ("msg") and when ("dt").
 */
public class TipsServiceOutput extends SDDataOutput {
    private static final long serialVersionUID = 3418876112549380733L;

    public String userName;
    public String message;
    public String dateTime;

    @Override
    public void populateData() {
        super.populateData();
        userName = hashData.get("un");
        message = hashData.get("msg");
        dateTime = hashData.get("dt");
    }
}
