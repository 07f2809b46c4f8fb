package evvero.mobile.sd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.service.countrylist.CountryListServiceOutput;

/**
 * Process-wide state shared by the screens: the selected country, the current map position,
 * the cached favorites and the country list.
 */
public class SDBlackboard {

    public static String currentCountryCode = "sg";

    // Centre of Singapore until a screen sets a position.
    public static double currentLongitude = 103.8198;
    public static double currentLatitude = 1.3521;

    /** Favorites per country code. */
    public static HashMap<String, ArrayList<FavoriteHelper.FavoriteData>> favoriteHash = new HashMap<>();

    public static List<CountryListServiceOutput> countryList = new ArrayList<>();

    /** Features that only some countries have, with the country codes that have them. */
    private static final HashMap<String, String[]> COUNTRY_FEATURES = new HashMap<>();

    static {
        // Bus arrival data (bus stops, next bus) exists for Singapore only.
        COUNTRY_FEATURES.put("NextBus", new String[]{"sg"});
    }

    /**
     * Whether the feature is offered for currentCountryCode. Features not listed above are
     * available everywhere.
     */
    public static boolean isFeatureAvailable(String feature) {
        String[] countries = COUNTRY_FEATURES.get(feature);
        if (countries == null)
            return true;
        for (String country : countries) {
            if (country.equalsIgnoreCase(currentCountryCode))
                return true;
        }
        return false;
    }
}
