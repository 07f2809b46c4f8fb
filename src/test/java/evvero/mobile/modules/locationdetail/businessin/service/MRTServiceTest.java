package evvero.mobile.modules.locationdetail.businessin.service;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import evvero.mobile.service.SDHttpServiceOutput;
import evvero.mobile.service.URLFactory;
import standin.server.DataServer;

/** The app's MRT service asks the stand-in data server for one station's exits. */
@RunWith(RobolectricTestRunner.class)
public class MRTServiceTest {
    private DataServer server;

    @Before
    public void startServer() {
        server = DataServer.start(0);
        URLFactory.setServer("http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void listsTheExitsOfTheAskedStationInOrder() {
        SDHttpServiceOutput<MRTServiceOutput> output = new MRTService(new MRTServiceInput("sg", 5011, 6011)).execute();
        List<String> exits = new ArrayList<>();
        for (MRTServiceOutput exit : output.childs) exits.add(exit.place_name);
        assertEquals(List.of("Exit A - Plaza Singapura", "Exit B - Penang Lane"), exits);
    }
}
