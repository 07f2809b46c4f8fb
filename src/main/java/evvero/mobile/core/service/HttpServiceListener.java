package evvero.mobile.core.service;

/**
 * Receives the outcome of an HTTP service. R is the response type.
 */
public interface HttpServiceListener<R> {
    void setCompletionListener(HttpServiceCompletion<R> completion);

    void onSuccess(R response);

    void onFailed(Exception error);

    void onAborted(Exception error);

    void onProgress(int percentage);
}
