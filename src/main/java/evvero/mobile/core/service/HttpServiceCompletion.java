package evvero.mobile.core.service;

/**
 * Called once a request has finished. The output is null when the request failed, and the listener
 * may be null when the result comes from a cache rather than a request.
 */
public interface HttpServiceCompletion<R> {
    void onCompletion(HttpServiceListener<R> listener, R output);
}
