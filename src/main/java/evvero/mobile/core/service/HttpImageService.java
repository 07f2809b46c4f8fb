/*
 * Fetches an image URL on a new thread per executeAsync call, following redirects by hand up to
 * input.maxRedirections. It reads the whole body into memory, then decodes and optionally scales
 * it to the input's width, height and screenSize. The worker thread and abort() share the aborted
 * flag and the current connection, which is why both are volatile. abort() disconnects the live
 * connection so a blocked read ends. The worker then posts the outcome to the main looper, where
 * subclasses override the empty onSuccess, onFailed and onAborted hooks.
 */
package evvero.mobile.core.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one image on a worker thread and decodes it into a Bitmap. onSuccess, onFailed and
 * onAborted are always called on the main thread.
 */
public class HttpImageService {
    /** Free for the caller, e.g. to tell running downloads apart. */
    public Object tag;

    private final HttpImageConnectionInput input;
    /**
     * Never cleared, so a later executeAsync on an aborted instance also ends in onAborted.
     */
    private volatile boolean aborted;
    private volatile HttpURLConnection connection;

    public HttpImageService(HttpImageConnectionInput input) {
        this.input = input;
    }

    public void executeAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }, "HttpImageService").start();
    }

    /**
     * Stops the download; onAborted follows on the main thread.
     */
    public void abort() {
        aborted = true;
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
    }

    public void onSuccess(Bitmap bitmap) {
    }

    public void onFailed(Exception error) {
    }

    public void onAborted(Exception error) {
    }

    private void download() {
        Bitmap bitmap = null;
        Exception error = null;
        try {
            bitmap = decode(read(input.getURL()));
        } catch (Exception e) {
            error = e;
        }
        final Bitmap result = bitmap;
        // An abort takes priority over every other outcome: a finished download, or a failure
        // caused by abort's disconnect, is reported through onAborted, not onFailed.
        final Exception failure = aborted ? new HttpConnectionAbortException() : error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure instanceof HttpConnectionAbortException) onAborted(failure);
                else if (failure != null) onFailed(failure);
                else onSuccess(result);
            }
        });
    }

    private byte[] read(String url) throws IOException {
        int redirections = 0;
        while (true) {
            if (aborted) throw new HttpConnectionAbortException();
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Published so abort() on another thread can disconnect it. The finally block clears
            // it again.
            connection = c;
            try {
                // Redirects are handled here so each one counts against maxRedirections and a
                // relative Location can be resolved.
                c.setInstanceFollowRedirects(false);
                c.setConnectTimeout(15000);
                c.setReadTimeout(30000);
                int code = c.getResponseCode();
                String location = c.getHeaderField("Location");
                // A 3xx response without a Location header falls through to the HTTP_OK check and
                // fails.
                if (code >= 300 && code < 400 && location != null) {
                    // With maxRedirections 1, one redirect is followed and a second 3xx makes
                    // redirections 2 > 1. With 0, any redirect fails.
                    if (++redirections > input.maxRedirections)
                        throw new IOException("Too many redirections: " + url);
                    url = new URL(new URL(url), location).toString();
                    // The finally block runs first and disconnects this response. The next pass
                    // then re-checks aborted before opening a new connection.
                    continue;
                }
                if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code + ": " + url);
                InputStream in = c.getInputStream();
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    return out.toByteArray();
                } finally {
                    in.close();
                }
            } finally {
                c.disconnect();
                connection = null;
            }
        }
    }

    private Bitmap decode(byte[] data) throws IOException {
        int width = input.width, height = input.height;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            // Decode at the smallest power-of-two reduction that still covers the requested size.
            options.inJustDecodeBounds = true;
            // A bounds-only decode fills outWidth and outHeight without allocating pixels.
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = 1;
            // Example: a 1600x1200 source and a 300x200 request. 800x600 fits, so the sample size
            // is 2. 400x300 fits, so it is 4. 200 < 300 stops the loop, so the image decodes at
            // 400x300.
            while (options.outWidth / (options.inSampleSize * 2) >= width
                    && options.outHeight / (options.inSampleSize * 2) >= height) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // decodeByteArray returns null for data it cannot decode.
        if (bitmap == null) throw new IOException("Not an image: " + input.getURL());
        if (width <= 0 || height <= 0) return bitmap;

        // Stretches to exactly width by height, without keeping the aspect ratio.
        if (input.screenSize != 0) {
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        // Example: 400x300 into 300x200. The scale is min(0.75, 0.667) = 0.667, giving 267x200
        // with the aspect ratio kept. Smaller images are returned unscaled, and Math.max keeps
        // each side at least 1 px.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1f) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
