/*
 * Static helpers that each build one platform object, passing their arguments unchanged to its
 * constructor and returning the new instance; two no-argument methods have empty bodies.
 */
package androidx.transition;

import android.adservices.topics.GetTopicsRequest;
import android.app.job.JobInfo;
import android.net.Uri;
import android.webkit.TracingConfig;
import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

public final class CanvasUtils$$ExternalSyntheticApiModelOutline0 {
    /**
     * Has an empty body, so calling it only makes sure this class is loaded.
     */
    public static void ensureLoaded() {
    }

    public static TracingConfig.Builder newTracingConfigBuilder() {
        return new TracingConfig.Builder();
    }

    /**
     * The flags value is passed through as-is and is not checked here.
     */
    public static JobInfo.TriggerContentUri newTriggerContentUri(Uri uri, int flags) {
        return new JobInfo.TriggerContentUri(uri, flags);
    }

    public static WebMessage newWebMessage(String data, WebMessagePort[] ports) {
        return new WebMessage(data, ports);
    }

    public static void ensureLoadedAlt() {
    }

    public static GetTopicsRequest.Builder newGetTopicsRequestBuilder() {
        return new GetTopicsRequest.Builder();
    }
}
