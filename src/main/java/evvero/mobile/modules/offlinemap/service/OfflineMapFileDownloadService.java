/*
 * Copies the body of one URL into one file on a background thread, then reports the outcome once
 * through onSuccess or onFailed, which callers override. executeAsync starts the thread and calls
 * download, which makes the HTTP request and copies the body. If download throws, the file is
 * deleted before the failure is reported. The callback runs on the given Handler's thread, or on
 * the download thread itself when no handler is given, so the thread the overrides run on is up to
 * the caller.
 */
package evvero.mobile.modules.offlinemap.service;

import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file. Subclasses override onSuccess and onFailed; after a failure
 * the file is removed, so no partial download stays behind.
 */
public class OfflineMapFileDownloadService {

    /**
     * Fixed for each instance; if executeAsync is called again, the new run writes to the same
     * file.
     */
    private final String url;
    private final File file;

    public OfflineMapFileDownloadService(String url, File file) {
        this.url = url;
        this.file = file;
    }

    /**
     * Empty hook that runs after the file has been written and closed.
     */
    public void onSuccess() {
    }

    public void onFailed(Exception exception) {
    }

    /**
     * Downloads on a worker thread. The callback is posted to handler, or runs on the worker
     * when handler is null.
     */
    public void executeAsync(final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    download();
                } catch (Exception e) {
                    // This runs for any exception, including one thrown before the file was
                    // opened; in that case there is nothing to delete.
                    file.delete();
                    error = e;
                }
                // The result is copied into a final local so the inner Runnable can capture it.
                final Exception result = error;
                Runnable callback = new Runnable() {
                    @Override
                    public void run() {
                        if (result == null)
                            onSuccess();
                        else
                            onFailed(result);
                    }
                };
                if (handler != null)
                    handler.post(callback);
                else
                    callback.run();
            }
        }, "OfflineMapFileDownload").start();
    }

    private void download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Allows 15 s to connect and 30 s of silence between reads, so a stalled transfer ends in
        // an exception instead of blocking the thread.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            // Any 4xx or 5xx status fails before a file is opened; for example, a 404 throws with
            // "HTTP 404: " followed by the URL.
            if (code >= 400)
                throw new IOException("HTTP " + code + ": " + url);

            File parent = file.getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();

            InputStream in = new BufferedInputStream(connection.getInputStream());
            try {
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    // Copies 8 KB at a time until read returns -1 at the end of the body.
                    for (int n; (n = in.read(buffer)) > 0; )
                        out.write(buffer, 0, n);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } finally {
            // The nested finally blocks close the output, then the input, then disconnect, whether
            // or not the copy threw.
            connection.disconnect();
        }
    }
}
