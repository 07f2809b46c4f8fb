/*
 * Asks the server whether a point in a country should raise a notification, and reports the answer
 * through the onResult listener. detect builds a DetectorServiceInput and wraps it in an anonymous
 * DetectorService. That service's callbacks reduce every outcome to one listener.output call, and
 * executeAsyncEx then starts it. The listener gets the first returned child only when its
 * notif_type is above zero. It gets null for an empty result, a null first child, a type of zero
 * or less, a thrown exception or a failed request.
 */
package evvero.mobile.modules.geofencing;

import evvero.mobile.modules.geofencing.service.DetectorService;
import evvero.mobile.modules.geofencing.service.DetectorServiceInput;
import evvero.mobile.modules.geofencing.service.DetectorServiceOutput;
import evvero.mobile.service.SDHttpServiceOutput;

public class Detector {
    /**
     * The callbacks read this field when the response arrives, so a value assigned after detect is
     * the one that gets called.
     */
    public onResult listener;

    public interface onResult {
        void output(DetectorServiceOutput data);
    }

    public Detector(onResult listener) {
        this.listener = listener;
    }

    public void detect(String countryCode, double longitude, double latitude, boolean debug) {
        DetectorService service;
        // The debug branch uses the constructor that takes a key and a tag, passing empty strings,
        // and hands the input debug as true. The other branch uses the plain constructor and a
        // literal false.
        if (debug) {
            service = new DetectorService(new DetectorServiceInput(countryCode, longitude, latitude, debug), "", "") {
                @Override
                public void onSuccess(SDHttpServiceOutput<DetectorServiceOutput> output) {
                    try {
                        if (output.childs.size() > 0 && output.childs.get(0) != null) {
                            // Example: a notif_type of 0, which is also the parse fallback, or of
                            // -1 gives null; a notif_type of 2 delivers the child.
                            if (output.childs.get(0).notif_type <= 0)
                                listener.output(null);
                            else
                                listener.output(output.childs.get(0));
                        } else
                            listener.output(null);
                    } catch (Exception ex) {
                        // Any exception while the output is read also becomes a null result.
                        listener.output(null);
                    }
                }

                @Override
                public void onFailed(Exception error) {
                    listener.output(null);
                }
            };
        } else {
            service = new DetectorService(new DetectorServiceInput(countryCode, longitude, latitude, false)) {
                @Override
                public void onSuccess(SDHttpServiceOutput<DetectorServiceOutput> output) {
                    try {
                        if (output.childs.size() > 0 && output.childs.get(0) != null) {
                            if (output.childs.get(0).notif_type <= 0)
                                listener.output(null);
                            else
                                listener.output(output.childs.get(0));
                        } else
                            listener.output(null);
                    } catch (Exception ex) {
                        listener.output(null);
                    }
                }

                @Override
                public void onFailed(Exception error) {
                    listener.output(null);
                }
            };
        }
        service.executeAsyncEx();
    }
}
