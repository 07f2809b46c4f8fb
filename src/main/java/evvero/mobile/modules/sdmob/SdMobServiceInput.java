/*
 * Builds the request URL for the sdmob detail service, adding a country filter when a country code
 * is given.
 */
package evvero.mobile.modules.sdmob;

import evvero.mobile.core.SDLogger;
import evvero.mobile.service.SDHttpServiceInput;

public class SdMobServiceInput extends SDHttpServiceInput{

    public SdMobServiceInput(String countryCode) {
        super();
        this.countryCode = countryCode;
    }

    @Override
    public String getURL() {

        String url = null;

        // A null or empty code gives the URL without the country parameter; any other value, such
        // as "DE", is appended unencoded.
        if( countryCode != null && countryCode.length() > 0 )
            url = "https://www.mapguide.example/api/?mode=sdmob&act=detail&output=xml&country=" + countryCode + "&no_cache=1";
        else
            url = "https://www.mapguide.example/api/?mode=sdmob&act=detail&output=xml&no_cache=1";

        SDLogger.debug(url);

        return url;
    }
}
