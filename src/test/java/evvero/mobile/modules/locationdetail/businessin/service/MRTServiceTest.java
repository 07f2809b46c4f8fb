/*
 * Runs the MRT service synchronously for a country code and two ids, collects place_name from each
 * child of the output in order, and expects the station's two exits in the order the server
 * returns them.
 */
package evvero.mobile.modules.locationdetail.businessin.service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import evvero.mobile.ServerTest;
import evvero.mobile.service.SDHttpServiceOutput;

/** The app's MRT service asks the stand-in data server for one station's exits. */
public class MRTServiceTest extends ServerTest {

    @Test
    public void listsTheExitsOfTheAskedStationInOrder() {
        SDHttpServiceOutput<MRTServiceOutput> output = new MRTService(new MRTServiceInput("sg", 5011, 6011)).execute();
        List<String> exits = new ArrayList<>();
        for (MRTServiceOutput exit : output.childs) exits.add(exit.place_name);
        assertEquals(List.of("Exit A - Plaza Singapura", "Exit B - Penang Lane"), exits);
    }
}
