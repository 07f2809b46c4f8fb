package evvero.mobile.modules.offlinemap;

import java.io.File;

import evvero.mobile.core.storage.InternalStorage;

/**
 * Where offline map data is kept: the app's private files, under paths such as
 * "offline_map/bus_stop/sbs_stop.csv".
 */
public class OfflineMapStorage {

    public static File getStorageDirectory() {
        return InternalStorage.getStorageDirectory();
    }

    /**
     * A file under the directory; its parent directories are created.
     */
    public static File getStorageFile(String relativePath) {
        return InternalStorage.getStorageFile(relativePath);
    }
}
