package evvero.mobile.core.storage;

import java.io.File;
import java.io.IOException;

public class StorageUtil {

    /**
     * Deletes a file, or a directory with everything in it. Returns true when nothing is left.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists())
            return true;

        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children)
                    delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Creates dirPath if needed and an empty ".nomedia" file in it, so media scanners skip it.
     */
    public static boolean createNoMediaFile(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs())
            return false;

        File noMedia = new File(dir, ".nomedia");
        try {
            return noMedia.exists() || noMedia.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    static File fileIn(File directory, String relativePath) {
        File file = new File(directory, relativePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();
        return file;
    }
}
