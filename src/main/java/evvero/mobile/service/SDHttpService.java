package evvero.mobile.service;

import android.os.Handler;
import android.os.Looper;

import org.xml.sax.InputSource;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import evvero.mobile.core.service.HttpConnectionAbortException;
import evvero.mobile.core.service.HttpServiceCompletion;
import evvero.mobile.core.service.HttpServiceListener;
import evvero.mobile.core.service.SAXParserAbortException;

/**
 * Fetches input.getURL() and parses the XML response with _parser into T records. Records,
 * totals and the outcome go through the parser's callbacks; the default parser passes them to
 * this service's onReceiveTotal/onReceiveData and to the parser's listener (this service unless
 * setListener was called), posted to _currentThread when it is set. The listener is kept on the
 * parser, not here, so an anonymous subclass still sees a "listener" of its enclosing class. The
 * base onSuccess and onFailed call the completion listener, onFailed with a null output.
 */
public class SDHttpService<T extends SDOutput> implements HttpServiceListener<SDHttpServiceOutput<T>> {
    protected SDXMLParserHandler<T> _parser;
    protected Handler _currentThread;

    private final SDHttpServiceInput input;
    private final Class<T> outputClass;
    private HttpServiceListener<SDHttpServiceOutput<T>> listener = this;
    private HttpServiceCompletion<SDHttpServiceOutput<T>> completion;
    private volatile HttpURLConnection connection;
    private volatile boolean aborted;

    public SDHttpService(SDHttpServiceInput input, Class<T> outputClass) {
        this.input = input;
        this.outputClass = outputClass;
        _parser = new SDXMLParserHandler<T>() {
            @Override
            public void onReceiveTotal(final long total) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!aborted) SDHttpService.this.onReceiveTotal(total);
                    }
                });
            }

            @Override
            public void onReceiveData(final T data) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (!aborted) SDHttpService.this.onReceiveData(data);
                    }
                });
            }

            @Override
            public void onReceiveError(final SDErrorOutput error) {
                onFailed(new SDDatasetErrorFoundException(error));
            }

            @Override
            public void onSuccess(final SDHttpServiceOutput<T> output) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && aborted) listener.onAborted(new HttpConnectionAbortException());
                        else if (listener != null) listener.onSuccess(output);
                    }
                });
            }

            @Override
            public void onFailed(final Exception exception) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) return;
                        if (aborted || exception instanceof HttpConnectionAbortException || exception instanceof SAXParserAbortException)
                            listener.onAborted(exception);
                        else
                            listener.onFailed(exception);
                    }
                });
            }
        };
    }

    /**
     * requestKey and requestTag name the request for a request queue; requests here go straight
     * to the connection, so they change nothing.
     */
    public SDHttpService(SDHttpServiceInput input, String requestKey, String requestTag, Class<T> outputClass) {
        this(input, outputClass);
    }

    private void post(Runnable runnable) {
        Handler handler = _currentThread;
        if (handler != null) handler.post(runnable);
        else runnable.run();
    }

    public void setListener(HttpServiceListener<SDHttpServiceOutput<T>> listener) {
        this.listener = listener;
        _parser.listener = listener;
    }

    @Override
    public void setCompletionListener(HttpServiceCompletion<SDHttpServiceOutput<T>> completion) {
        this.completion = completion;
    }

    @Override
    public void onSuccess(SDHttpServiceOutput<T> output) {
        if (completion != null) completion.onCompletion(this, output);
    }

    @Override
    public void onFailed(Exception exception) {
        if (completion != null) completion.onCompletion(this, null);
    }

    @Override
    public void onAborted(Exception exception) {
    }

    @Override
    public void onProgress(int percentage) {
    }

    public void onReceiveData(T data) {
    }

    public void onReceiveTotal(long total) {
    }

    /**
     * Runs the request on a worker thread. Callbacks come back on the calling thread when it has a
     * Looper, otherwise on the worker.
     */
    public void executeAsync() {
        Looper looper = Looper.myLooper();
        _currentThread = looper != null ? new Handler(looper) : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                process();
            }
        }, "SDHttpService").start();
    }

    public void executeAsync(HttpServiceCompletion<SDHttpServiceOutput<T>> completion) {
        setCompletionListener(completion);
        executeAsync();
    }

    public void executeAsyncEx() {
        executeAsync();
    }

    /**
     * Runs the request on this thread and returns its output, or null when it failed.
     */
    public SDHttpServiceOutput<T> execute() {
        return process();
    }

    /**
     * Stops the request; onAborted follows instead of onSuccess or onFailed, and results already
     * posted are dropped.
     */
    public void abort() {
        aborted = true;
        _parser.abort();
        closeConnection();
    }

    public void closeConnection() {
        HttpURLConnection c = connection;
        if (c != null) c.disconnect();
    }

    private SDHttpServiceOutput<T> process() {
        SDXMLParserHandler<T> parser = _parser;
        parser.begin(outputClass, listener);
        boolean parsing = false;
        try {
            if (aborted) throw new HttpConnectionAbortException();
            File saveFile = input.getSaveFile();
            byte[] downloaded = null;
            InputStream in;
            if (saveFile != null && !input.forceUpdate && saveFile.exists()) {
                in = new FileInputStream(saveFile);
            } else {
                in = open(input.getURL());
                if (saveFile != null) {
                    downloaded = readAll(in);
                    in = new ByteArrayInputStream(downloaded);
                }
            }
            parsing = true;
            try {
                SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(in), parser);
            } finally {
                in.close();
            }
            if (parser.errorFound) return null;
            if (downloaded != null) save(saveFile, downloaded);
            return parser.output;
        } catch (Exception e) {
            if (aborted && !(e instanceof HttpConnectionAbortException) && !(e instanceof SAXParserAbortException))
                e = parsing ? new SAXParserAbortException() : new HttpConnectionAbortException();
            parser.onFailed(e);
            return null;
        } finally {
            closeConnection();
            connection = null;
        }
    }

    private InputStream open(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        connection = c;
        c.setConnectTimeout(15000);
        c.setReadTimeout(30000);
        int code = c.getResponseCode();
        if (code >= 400) throw new IOException("HTTP " + code + ": " + url);
        return new BufferedInputStream(c.getInputStream());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** Keeps the response for later requests; a file that cannot be written only loses the cache. */
    private static void save(File file, byte[] data) {
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            file.delete();
        }
    }
}
