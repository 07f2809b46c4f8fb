/*
 * Holds the single link returned by the share-link service.
 */
package evvero.mobile.modules.share.service;

import evvero.mobile.service.SDDataOutput;

public class ShareSmsLinkServiceOutput extends SDDataOutput {

    private static final long serialVersionUID = 3160407186019977852L;

    public String url;

    @Override
    public void populateData() {
        super.populateData();

        // Reads the url entry from hashData after super.populateData has run.
        url = this.hashData.get("url");
    }
}
