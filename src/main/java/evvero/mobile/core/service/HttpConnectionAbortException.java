package evvero.mobile.core.service;

import java.io.IOException;

/**
 * Raised when a request is aborted before or while its connection is read.
 */
public class HttpConnectionAbortException extends IOException {
    private static final long serialVersionUID = 2194736578241907318L;

    public HttpConnectionAbortException() {
        super("Connection aborted");
    }
}
