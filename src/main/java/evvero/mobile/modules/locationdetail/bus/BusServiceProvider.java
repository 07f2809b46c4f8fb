/*
 * Runs the two bus service requests asynchronously and stores each response in a static map keyed
 * by country code before passing it to the caller's completion. Both maps are static HashMaps, so
 * every caller shares the same entries and they last for the whole process.
 */
package evvero.mobile.modules.locationdetail.bus;

import java.util.HashMap;

import evvero.mobile.core.service.HttpServiceCompletion;
import evvero.mobile.core.service.HttpServiceListener;
import evvero.mobile.modules.locationdetail.bus.service.BusServicesService;
import evvero.mobile.modules.locationdetail.bus.service.BusServicesServiceBusID;
import evvero.mobile.service.SDHttpServiceOutput;

public class BusServiceProvider {
    public static HashMap<String, SDHttpServiceOutput<BusServicesService.Output>> hash = new HashMap<>();
    public static HashMap<String, SDHttpServiceOutput<BusServicesServiceBusID.Output>> hashBusID = new HashMap<>();

    public static void getBusServices(final String countryCode, String code, final HttpServiceCompletion<SDHttpServiceOutput<BusServicesService.Output>> completion) {
        if (hash != null)
            hash.clear();

        SDHttpServiceOutput<BusServicesService.Output> hashOutput = hash.get(countryCode);

        if (hashOutput == null) {
            BusServicesService service = new BusServicesService(countryCode, code);
            // On completion the output replaces any entry for that country before the caller is
            // told. A null completion is allowed and only fills the map.
            service.setCompletionListener(new HttpServiceCompletion<SDHttpServiceOutput<BusServicesService.Output>>() {
                @Override
                public void onCompletion(HttpServiceListener<SDHttpServiceOutput<BusServicesService.Output>> listener, SDHttpServiceOutput<BusServicesService.Output> output) {
                    hash.put(countryCode, output);
                    if (completion != null) completion.onCompletion(listener, output);
                }
            });
            service.executeAsync();
        } else {
            // This branch passes null as the listener, so completions must not rely on receiving
            // one.
            if (completion != null)
                completion.onCompletion(null, hashOutput);
        }
    }


    public static void getBusServicesSpecific(final String countryCode, String code, String busCode, final HttpServiceCompletion<SDHttpServiceOutput<BusServicesServiceBusID.Output>> completion) {
        if (hash != null)
            hash.clear();

        SDHttpServiceOutput<BusServicesServiceBusID.Output> hashOutput = hashBusID.get(countryCode);
        // A new request is sent on every call. The result is stored under the country code alone,
        // so a reply for one bus code overwrites the stored reply for another bus code in the same
        // country.
        BusServicesServiceBusID service = new BusServicesServiceBusID(countryCode, code, busCode);
        service.setCompletionListener(new HttpServiceCompletion<SDHttpServiceOutput<BusServicesServiceBusID.Output>>() {
            @Override
            public void onCompletion(HttpServiceListener<SDHttpServiceOutput<BusServicesServiceBusID.Output>> listener, SDHttpServiceOutput<BusServicesServiceBusID.Output> output) {
                hashBusID.put(countryCode, output);
                if (completion != null) completion.onCompletion(listener, output);
            }
        });
        service.executeAsync();
    }
}
