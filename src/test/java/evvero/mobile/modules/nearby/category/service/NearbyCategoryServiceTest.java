/*
 * Checks that NearbyCategoryService.updateInBackground downloads the category XML for a country
 * into its cache file and records the current category version. It also checks that a second call
 * for the same version starts nothing. The file must not exist beforehand, and the version is read
 * from SDPreferences before the update.
 */
package evvero.mobile.modules.nearby.category.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import evvero.mobile.ServerTest;
import evvero.mobile.core.SDPreferences;
import evvero.mobile.core.storage.CacheStorage;

/** The nearby category list is downloaded into its cache file once per category version. */
public class NearbyCategoryServiceTest extends ServerTest {

    @Test
    public void updateDownloadsTheListOnceForTheCurrentVersion() throws Exception {
        int categoryVersion = SDPreferences.getInstance().getCategoryVersion();
        File saved = CacheStorage.getStorageFile("xml/nearby/category_sg.xml");
        // No cache file at the start, so the first call has to download.
        assertFalse(saved.exists());

        // true means a download was started for "sg".
        assertTrue(NearbyCategoryService.updateInBackground("sg"));
        awaitRequests(() -> NearbyCategoryService.getVersion("sg") == categoryVersion); // saved after parsing
        String xml = Files.readString(saved.toPath());
        // split with a limit of -1 keeps trailing empty pieces, so n tags give n + 1 pieces. Five
        // data entries give six pieces, and 6 - 1 = 5.
        assertEquals(5, xml.split("<data>", -1).length - 1);
        assertTrue(xml.contains("<cn>Mosques</cn>"));
        // The stored version now equals the current one, so no second download starts.
        assertFalse(NearbyCategoryService.updateInBackground("sg"));
    }
}
