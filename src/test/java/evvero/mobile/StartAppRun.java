package evvero.mobile;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import evvero.mobile.service.URLFactory;
import standin.server.DataServer;

/**
 * The start command (not part of the test suite, whose names end in "Test"):
 *
 *     mvn -q test -Dtest=StartAppRun
 *
 * starts the stand-in data server, runs the app from the launcher intent until it settles and
 * prints the screen showing, its visible texts, the side menu and the bus-stop file.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppRun {

    @Test
    public void startApp() throws Exception {
        DataServer server = DataServer.start(0);
        try {
            URLFactory.setServer("http://127.0.0.1:" + server.port());
            URLFactory.setGoogleMaps("http://127.0.0.1:" + server.port());
            Activity screen = StartApp.launch().get();
            StartApp.print(screen, System.out);
        } finally {
            server.stop();
        }
    }
}
