/*
 * Describes one page of a tips list by type, dataID, start and limit, and builds its URL through
 * URLFactory from these plus the inherited countryCode and apiVersion.
 */
package evvero.mobile.modules.tips.service;

import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class TipsServiceInput extends SDHttpServiceInput {

    public int type;
    public String dataID;
    public int start, limit;

    /**
     * Fields keep their defaults, zero numbers and a null dataID, until assigned.
     */
    public TipsServiceInput() {
        super();
    }

    public TipsServiceInput(String countryCode, int type, String dataID, int start, int limit) {
        super(countryCode);
        this.type = type;
        this.dataID = dataID;
        this.start = start;
        this.limit = limit;
    } /* constructor */

    public String getURL() {
        return URLFactory.createURLLocationBusinessTipsList(
                this.countryCode,
                this.type,
                this.dataID,
                this.start,
                this.limit,
                this.apiVersion
        );
    }
}
