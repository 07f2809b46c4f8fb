/*
 * Runs TaxiStandService against a local HTTP server that answers every request under /api/ with
 * the XML in body. Before each test a server is started on a free loopback port and its base URL
 * is handed to URLFactory, and after each test it is stopped. A test sets body before calling
 * execute(), and the handler records the raw query so the parameters the service sent can be
 * checked.
 */
package evvero.mobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import evvero.mobile.modules.locationdetail.businessin.service.TaxiStandService;
import evvero.mobile.modules.locationdetail.businessin.service.TaxiStandServiceInput;
import evvero.mobile.modules.locationdetail.businessin.service.TaxiStandServiceOutput;

/** Drives an SDHttpService subclass against an XML server on localhost. */
@RunWith(RobolectricTestRunner.class)
public class SDHttpServiceTest {
    private HttpServer server;
    /**
     * Volatile because the server's handler thread writes query and reads body, while the test
     * thread does the reverse.
     */
    private volatile String query;
    private volatile String body;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", exchange -> {
            query = exchange.getRequestURI().getRawQuery();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Passing the known length makes the response fixed-length rather than chunked.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        URLFactory.setServer("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void taxiStandServiceParsesRecords() {
        body = "<dataset total=\"1\"><data><country>sg</country><ts_count>3</ts_count>"
                + "<tn_count>7</tn_count><taxi_range>50,200</taxi_range></data></dataset>";
        SDHttpServiceOutput<TaxiStandServiceOutput> output =
                new TaxiStandService(new TaxiStandServiceInput("sg", 11, 22, 33)).execute();

        // The query is the failure message, so a failed check shows what was actually sent.
        assertTrue(query, query.contains("act=taxi_stand") && query.contains("place_id=11")
                && query.contains("address_id=22") && query.contains("category_id=33"));
        assertEquals(1, output.childs.size());
        TaxiStandServiceOutput row = output.childs.get(0);
        assertEquals("3", row.taxi_available);
        assertEquals("7", row.taxi_nearby);
        assertEquals("sg", row.countryCode);
        // Called before the check on taxi_range_nearby, which expects the second value of
        // taxi_range "50,200".
        row.getTaxiAvailable();
        assertEquals("200", row.taxi_range_nearby);
    }

    @Test
    public void errorElementFailsTheService() {
        body = "<dataset><error>no such place</error></dataset>";
        assertNull(new TaxiStandService(new TaxiStandServiceInput("sg", 1, 2, 3)).execute());
    }
}
