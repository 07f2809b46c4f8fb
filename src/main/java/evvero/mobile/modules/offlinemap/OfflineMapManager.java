package evvero.mobile.modules.offlinemap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import evvero.mobile.core.SDLogger;
import evvero.mobile.core.storage.ExternalStorage;
import evvero.mobile.core.storage.StorageUtil;

/**
 * Offline map data used to be kept in the external "offline_map" folder; it now lives in
 * OfflineMapStorage.
 */
public class OfflineMapManager {

    private static final String MAP_FOLDER = "offline_map";

    /**
     * Moves what is left in the external "offline_map" folder into OfflineMapStorage. Entries
     * already present there are kept and the external copy is dropped. Runs off the main thread
     * (SplashActivity's setup task).
     */
    public static void moveMapData() {
        File external = ExternalStorage.getStorageDirectory();
        if (external == null)
            return;

        File[] children = new File(external, MAP_FOLDER).listFiles();
        if (children == null)
            return;

        File target = OfflineMapStorage.getStorageFile(MAP_FOLDER);
        for (File child : children) {
            if (child.getName().equals(".nomedia"))
                continue;
            try {
                move(child, new File(target, child.getName()));
            } catch (IOException e) {
                SDLogger.debug("OfflineMapManager: cannot move " + child + ": " + e);
            }
        }
    }

    private static void move(File from, File to) throws IOException {
        if (!to.exists() && !from.renameTo(to)) {
            // Internal and external storage are different file systems, where renaming fails.
            try {
                copy(from, to);
            } catch (IOException e) {
                StorageUtil.delete(to);
                throw e;
            }
        }
        StorageUtil.delete(from);
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children)
                    copy(child, new File(to, child.getName()));
            }
            return;
        }
        File parent = to.getParentFile();
        if (parent != null)
            parent.mkdirs();
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; )
                    out.write(buffer, 0, n);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
