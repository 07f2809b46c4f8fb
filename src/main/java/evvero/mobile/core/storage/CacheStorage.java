package evvero.mobile.core.storage;

import android.content.Context;

import java.io.File;

import evvero.mobile.SDApplication;

/**
 * Private directory for downloaded or bundled service data (xml, data). It is kept apart from
 * the system cache dir, which SplashActivity may wipe.
 */
public class CacheStorage {

    public static File getStorageDirectory() {
        return SDApplication.getContext().getDir("cache", Context.MODE_PRIVATE);
    }

    /**
     * A file under the directory; its parent directories are created.
     */
    public static File getStorageFile(String relativePath) {
        return StorageUtil.fileIn(getStorageDirectory(), relativePath);
    }
}
