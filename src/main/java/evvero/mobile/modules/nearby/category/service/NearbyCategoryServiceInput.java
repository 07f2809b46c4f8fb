/*
 * Describes the nearby-category request: the URL carries the country code and category version,
 * and the response is cached in a per-country XML file whose existence NearbyCategoryService
 * checks.
 */
package evvero.mobile.modules.nearby.category.service;

import java.io.File;

import evvero.mobile.core.SDPreferences;
import evvero.mobile.core.storage.CacheStorage;
import evvero.mobile.service.SDHttpServiceInput;
import evvero.mobile.service.URLFactory;

public class NearbyCategoryServiceInput extends SDHttpServiceInput {
    /**
     * getURL reads this on every call, so changing it after construction changes the request.
     */
    public int categoryVersion;

    public NearbyCategoryServiceInput(String countryCode) {
        // Uses the global category version from preferences.
        this(countryCode, SDPreferences.getInstance().getCategoryVersion());
    }

    public NearbyCategoryServiceInput(String countryCode, int categoryVersion) {
        super(countryCode);
        this.categoryVersion = categoryVersion;


    }

    @Override
    public String getURL() {
        return URLFactory.createURLNearbyCategoryList(countryCode, categoryVersion);
    }

    @Override
    public File getSaveFile() {
        File dir;
        dir = CacheStorage.getStorageFile("xml/nearby/category_" + countryCode + ".xml");
        return dir;
    }
}
