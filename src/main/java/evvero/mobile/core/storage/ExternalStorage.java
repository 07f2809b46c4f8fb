package evvero.mobile.core.storage;

import java.io.File;

import evvero.mobile.SDApplication;

/**
 * The app's external files directory, or null when shared storage is not available.
 */
public class ExternalStorage {

    public static File getStorageDirectory() {
        return SDApplication.getContext().getExternalFilesDir(null);
    }
}
