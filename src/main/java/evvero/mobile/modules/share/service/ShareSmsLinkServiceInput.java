package evvero.mobile.modules.share.service;

import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

/**
 * Request input for a short link to share: the outlet code says what is shared and ids name it
 * (place and address ids, company and location ids, bus numbers, a point, or a direction's two
 * ends). Coordinates and directory type are only sent when set.
 */
public class ShareSmsLinkServiceInput extends SDHttpServiceInput {

    public int type;
    public String outlet;
    public String[] ids;
    public String longitude;
    public String latitude;
    public String directoryType;

    public ShareSmsLinkServiceInput(String countryCode, int type, String outlet, String... ids) {
        super(countryCode);
        this.type = type;
        this.outlet = outlet;
        this.ids = ids;
    }

    /**
     * A direction from one place to another: each end is sent as its place and address ids.
     */
    public ShareSmsLinkServiceInput(String countryCode, String outlet, LocationBusinessServiceOutput from, LocationBusinessServiceOutput to) {
        this(countryCode, 0, outlet, String.valueOf(from.placeID), String.valueOf(from.addressID),
                String.valueOf(to.placeID), String.valueOf(to.addressID));
    }

    @Override
    public String getURL() {
        return URLFactory.createURLShareSmsLink(countryCode, type, outlet, ids, longitude, latitude, directoryType);
    }
}
