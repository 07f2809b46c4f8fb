package evvero.mobile.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread, then hands its result to onPostExecute on the main
 * looper.
 *
 * @param <P> parameter type of doInBackground
 * @param <Q> progress type (kept for the AsyncTask shape; no progress is published)
 * @param <R> result type
 */
public abstract class SDAsyncTask<P, Q, R> {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private static Handler sMainHandler;

    protected abstract R doInBackground(P... params);

    protected void onPostExecute(R result) {
    }

    /**
     * The parameters go to doInBackground. Callers that give none still pass an array of P (the
     * compiler builds it where P is known), which a subclass's doInBackground(Void...) needs; an
     * Object[] built here would fail its cast.
     */
    @SafeVarargs
    public final void executeTask(final P... params) {
        final Handler mainHandler = getMainHandler();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final R result = doInBackground(params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }

    private static synchronized Handler getMainHandler() {
        if (sMainHandler == null)
            sMainHandler = new Handler(Looper.getMainLooper());
        return sMainHandler;
    }
}
