/*
 * Checks that BusinessKlookList answers its Klook and Chope lookups from two per-day files in the
 * app's private storage. PreList, or a first GetList made while those files are missing, writes a
 * klooklist file and a chopelist file, and later calls read from them. Before each test the
 * class's static lists and updating flag are reset.
 */
package evvero.mobile.modules.businessdetail;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import evvero.mobile.ServerTest;
import evvero.mobile.service.URLFactory;

/** The Klook and Chope tables, downloaded once a day into private files and answered from them. */
public class BusinessKlookListTest extends ServerTest {

    private Application app;

    @Before
    public void noListYet() {
        app = RuntimeEnvironment.getApplication();
        // The lists are static fields, so a list loaded by an earlier test would answer instead of
        // the files unless it is cleared. Calling this method again partway through a test mimics
        // a new process.
        BusinessKlookList.KlookList = new ArrayList<>();
        BusinessKlookList.ChopeList = new ArrayList<>();
        BusinessKlookList.updating = false;
    }

    /**
     * True only once both file names, each ending in the getFilename() suffix, exist. Tests wait
     * on this because the downloads finish in the background.
     */
    private boolean todaysFiles() {
        return app.getFileStreamPath("klooklist" + BusinessKlookList.getFilename()).exists()
                && app.getFileStreamPath("chopelist" + BusinessKlookList.getFilename()).exists();
    }

    @Test
    public void splashDownloadsTheListsAndTheDayAnswersFromTheirFiles() {
        BusinessKlookList.PreList(app, 1); // as SplashActivity does
        BusinessKlookList.PreList(app, 2);
        await(this::todaysFiles);

        // a new process, with no server to ask
        noListYet();
        // With URLFactory pointed away from the test server, the answers below can only come from
        // the saved files.
        URLFactory.setServer("http://127.0.0.1:9");
        assertEquals(1, BusinessKlookList.GetList(app, 9001)); // Klook
        assertEquals(2, BusinessKlookList.GetList(app, 9005)); // Chope
        assertEquals(0, BusinessKlookList.GetList(app, 9002));
        // The three-argument form returns its second number when that pair is listed, giving 7007
        // here. It returns 0 when the pair is not listed, as 7008 shows.
        assertEquals(7007, BusinessKlookList.GetList(app, 9005, 7007));
        assertEquals(0, BusinessKlookList.GetList(app, 9005, 7008));
        // The expected link carries the test server's port even though URLFactory now points
        // elsewhere. So the link is not built from the current server setting.
        assertEquals("http://127.0.0.1:" + server.port() + "/pages/reserve.html", BusinessKlookList.GetURLChope(app, 9005, 7007));
    }

    @Test
    public void withoutTodaysFilesTheFirstAskAnswersNoneAndFetchesThem() {
        // With no files yet, the first ask returns 0 at once and starts the download. The same ask
        // answers 1 once the files exist.
        assertEquals(0, BusinessKlookList.GetList(app, 9001));
        await(this::todaysFiles);

        assertEquals(1, BusinessKlookList.GetList(app, 9001));
    }
}
