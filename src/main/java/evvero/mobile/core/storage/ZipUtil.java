/*
 * Unpacks a zip file entry by entry into a destination directory, streaming through one 8 KiB
 * buffer and reporting to an optional listener. Results are returned, not thrown: null on success,
 * the shared ABORT_EXCEPTION once isAborted() is true, or the caught exception. On success the
 * calls run onStarted, then onFileStarted, onProgress and onFileFinished for each file entry, then
 * onFinished. onFinished is skipped on abort or error.
 */
package evvero.mobile.core.storage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

    /** Returned by extract when the listener reports isAborted(). */
    public static final Exception ABORT_EXCEPTION = new Exception("Extraction aborted");

    public interface OnProgressExtract {
        void onStarted();

        void onFileStarted(String path);

        void onFileFinished(String path, long size);

        /** Bytes of the current file written so far. */
        void onProgress(String path, long written);

        boolean isAborted();

        /** Number of files extracted. */
        void onFinished(int fileCount);
    }

    /**
     * Extracts every entry of zip into destDir, keeping the entries' relative paths. Returns null
     * on success, ABORT_EXCEPTION when the listener aborted, or the error that stopped it (for
     * example FileNotFoundException for a missing zip).
     */
    public static Exception extract(File zip, File destDir, OnProgressExtract listener) {
        if (listener != null)
            listener.onStarted();

        int fileCount = 0;
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));
            byte[] buffer = new byte[8192];
            ZipEntry entry;

            while ((entry = in.getNextEntry()) != null) {
                // Abort is checked before each entry and again before each buffer write.
                if (listener != null && listener.isAborted())
                    return ABORT_EXCEPTION;

                File target = new File(destDir, entry.getName());
                // Canonical paths resolve ".." and symbolic links. An entry such as "../x"
                // resolves outside destDir and stops extraction with an IOException. Files written
                // before it remain.
                String destCanonical = destDir.getCanonicalPath();
                String targetCanonical = target.getCanonicalPath();
                if (!targetCanonical.equals(destCanonical)
                        && !targetCanonical.startsWith(destCanonical + File.separator))
                    return new IOException("Entry outside destination: " + entry.getName());
                // Directory entries only create folders and are not counted in fileCount.
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }

                // Parent folders are created here because a zip may list a file without its
                // directory entries.
                File parent = target.getParentFile();
                if (parent != null && !parent.exists())
                    parent.mkdirs();

                String path = target.getAbsolutePath();
                if (listener != null)
                    listener.onFileStarted(path);

                long written = 0;
                OutputStream out = new FileOutputStream(target);
                try {
                    int read;
                    // Reading stays within the current entry and returns -1 at its end.
                    while ((read = in.read(buffer)) != -1) {
                        if (listener != null && listener.isAborted())
                            return ABORT_EXCEPTION;
                        out.write(buffer, 0, read);
                        written += read;
                        if (listener != null)
                            listener.onProgress(path, written);
                    }
                } finally {
                    // Also runs when an abort returns mid-file, so the output stream is closed.
                    // The partly written file is kept.
                    out.close();
                }

                fileCount++;
                if (listener != null)
                    listener.onFileFinished(path, written);
            }
        } catch (Exception e) {
            // Catches listener runtime exceptions too, returning them as the result.
            return e;
        } finally {
            if (in != null) {
                try {
                    // Close errors are ignored so they cannot replace the result already chosen.
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

        if (listener != null)
            listener.onFinished(fileCount);
        return null;
    }
}
