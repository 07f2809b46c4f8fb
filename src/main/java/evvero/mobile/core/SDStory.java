/*
 * Analytics hits are queued on one background thread, which sends them one at a time in the order
 * they were posted. post copies the caller's parameters before queuing them. send opens the
 * connection with fixed timeouts and writes a form-encoded body when there are parameters. It then
 * reads and discards the response and disconnects, logging the status code or the failure.
 */
package evvero.mobile.core;

import android.os.Build;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import evvero.mobile.sd.SDBlackboard;

/**
 * Sends analytics hits ("Gant" URLs) in the background. Failures are only logged.
 */
public class SDStory {

    /**
     * A single thread keeps hits in submission order and never sends two at once. The thread is
     * reused for every hit in the process.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private static final int TIMEOUT_MS = 15000;

    /**
     * Parameters sent with every hit; callers add their own before posting.
     */
    public static HashMap<String, String> createDefaultParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", SDStoryStats.SDuId);
        params.put("country", SDBlackboard.currentCountryCode);
        params.put("os", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("ts", Long.toString(System.currentTimeMillis()));
        return params;
    }

    /**
     * POSTs params form-encoded to url on a background thread (a plain GET when params is empty).
     */
    public static void post(final String url, final HashMap<String, String> params) {
        if (url == null || url.length() == 0)
            return;

        // The copy lets the caller keep changing its map after post returns without racing the
        // worker thread that reads it.
        final HashMap<String, String> copy = params != null ? new HashMap<>(params) : new HashMap<String, String>();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                send(url, copy);
            }
        });
    }

    private static void send(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);

            // With no parameters nothing is written, so HttpURLConnection keeps its default GET
            // method.
            if (!params.isEmpty()) {
                byte[] body = encode(params).getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Declaring the exact length lets the body be streamed with a Content-Length
                // header instead of being buffered.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }

            int code = connection.getResponseCode();
            // getInputStream throws for status 400 and above, so the error stream is read instead.
            // That stream may be null when the server sends no body.
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (in != null) {
                byte[] buffer = new byte[1024];
                while (in.read(buffer) != -1) {
                    // drain, so the connection can be reused
                }
                in.close();
            }
            SDLogger.debug("SDStory " + code + " " + url);
        } catch (Exception e) {
            SDLogger.debug("SDStory failed " + url + ": " + e);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A HashMap may hold one null key. That entry is left out of the body.
            if (entry.getKey() == null)
                continue;
            if (builder.length() > 0)
                builder.append('&');
            // Example: {"a": "x y", "b": null} encodes as "a=x+y&b=". URLEncoder turns the space
            // into "+" and a null value becomes empty. The order of the pairs follows HashMap
            // iteration.
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue() != null ? entry.getValue() : "", "UTF-8"));
        }
        return builder.toString();
    }
}
