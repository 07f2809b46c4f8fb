/*
 * Downloads a country's nearby-category list and keeps, per country, the category version last
 * fetched. updateInBackground compares that stored version with the global category version in
 * preferences. When the stored one is lower, or the cached file is missing, it starts an
 * asynchronous forced download, and the success callback stores the global version so later calls
 * skip the fetch.
 */
package evvero.mobile.modules.nearby.category.service;

import evvero.mobile.core.SDPreferences;
import evvero.mobile.service.SDHttpService;
import evvero.mobile.service.SDHttpServiceOutput;

public class NearbyCategoryService extends SDHttpService<NearbyCategoryServiceOutput> {
    public NearbyCategoryService(String countryCode) {
        super(new NearbyCategoryServiceInput(countryCode), NearbyCategoryServiceOutput.class);
    }


    public NearbyCategoryService(NearbyCategoryServiceInput input) {
        super(input, NearbyCategoryServiceOutput.class);
    }


    /**
     * Returns true if a download was started. For example, with global version 5 and stored
     * version 3 it fetches and returns true; with stored version 5 and the file present it returns
     * false.
     */
    public static boolean updateInBackground(final String countryCode) {
        final int categoryVersion = SDPreferences.getInstance().getCategoryVersion();
        final int version = getVersion(countryCode);
        final NearbyCategoryServiceInput input = new NearbyCategoryServiceInput(countryCode, categoryVersion);

        if (version < categoryVersion || !input.getSaveFile().exists()) {
            input.forceUpdate = true;
            NearbyCategoryService service = new NearbyCategoryService(input) {
                @Override
                public void onSuccess(SDHttpServiceOutput<NearbyCategoryServiceOutput> output) {
                    // The version is written only on success, so a failed download keeps the old
                    // number and the next call retries.
                    setVersion(countryCode, categoryVersion);
                }
            };
            service.executeAsync();
            return true;
        }
        return false;
    }

    public static int getVersion(String countryCode) {
        final String keyName = countryCode + "_nearbyCategoryVersion";
        // An unset key reads as 0, which is below any positive global version, so a country never
        // fetched is always out of date.
        int version = SDPreferences.getInstance().getIntForKey(keyName, 0);
        return version;
    }

    public static void setVersion(String countryCode, int version) {
        final String keyName = countryCode + "_nearbyCategoryVersion";
        SDPreferences.getInstance().setValueForKey(keyName, version);
    }
}
