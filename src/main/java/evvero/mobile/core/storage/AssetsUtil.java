package evvero.mobile.core.storage;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import evvero.mobile.SDApplication;

/**
 * Copies bundled assets to storage.
 */
public class AssetsUtil {

    /**
     * Copies the asset directory (or single asset file) assetPath into dest, recursively. With
     * overwrite false, files already present in dest are kept. Returns false if any copy failed.
     */
    public static boolean copy(String assetPath, File dest, boolean overwrite) {
        AssetManager assets = SDApplication.getContext().getAssets();
        try {
            return copy(assets, assetPath, dest, overwrite);
        } catch (IOException e) {
            return false;
        }
    }

    private static boolean copy(AssetManager assets, String assetPath, File dest, boolean overwrite)
            throws IOException {
        String[] children = assets.list(assetPath);

        if (children == null || children.length == 0) {
            // No children: either a file or an empty or missing directory.
            InputStream in;
            try {
                in = assets.open(assetPath);
            } catch (IOException notAFile) {
                return true;
            }
            try {
                return copyFile(in, dest, overwrite);
            } finally {
                in.close();
            }
        }

        if (!dest.exists() && !dest.mkdirs())
            return false;

        boolean success = true;
        for (String child : children) {
            success &= copy(assets, assetPath + "/" + child, new File(dest, child), overwrite);
        }
        return success;
    }

    private static boolean copyFile(InputStream in, File dest, boolean overwrite) throws IOException {
        if (dest.exists() && !overwrite)
            return true;

        File parent = dest.getParentFile();
        if (parent != null && !parent.exists())
            parent.mkdirs();

        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
        } finally {
            out.close();
        }
        return true;
    }
}
