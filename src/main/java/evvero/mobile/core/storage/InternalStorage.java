package evvero.mobile.core.storage;

import java.io.File;

import evvero.mobile.SDApplication;

/**
 * The app's private files directory (bundled "internal" assets are copied here).
 */
public class InternalStorage {

    public static File getStorageDirectory() {
        return SDApplication.getContext().getFilesDir();
    }

    /**
     * A file under the directory; its parent directories are created.
     */
    public static File getStorageFile(String relativePath) {
        return StorageUtil.fileIn(getStorageDirectory(), relativePath);
    }
}
