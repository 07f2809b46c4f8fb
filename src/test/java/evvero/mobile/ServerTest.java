package evvero.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import evvero.mobile.modules.favorite.FavoriteDB;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.service.URLFactory;
import standin.server.DataServer;

/**
 * Base of the tests that run the app against the stand-in data server: starts it on a free port,
 * points URLFactory's server and Google Maps base at it, and waits for the app's background requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected DataServer server;

    @Before
    public void startServer() throws Exception {
        // The favourites live in static caches that would outlast the test's application.
        SDBlackboard.favoriteHash.clear();
        resetStatic(FavoriteDB.class, "staticInstance");
        resetStatic(FavoriteDB.FavoriteDBHelper.class, "instance");
        server = DataServer.start(0);
        URLFactory.setServer("http://127.0.0.1:" + server.port());
        URLFactory.setGoogleMaps("http://127.0.0.1:" + server.port());
        SDBlackboard.currentCountryCode = "sg";
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper until the condition holds and no SDHttpService request is running any
     * more, then runs the callbacks that the requests posted last; fails after twenty seconds.
     */
    public static void awaitRequests(BooleanSupplier condition) {
        await(() -> condition.getAsBoolean() && !requestRunning());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether an SDHttpService request still runs on its worker thread. */
    public static boolean requestRunning() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("SDHttpService"));
    }

    /**
     * Waits until the AsyncTasks queued on AsyncTask's serial executor so far are done; each has
     * posted its onPostExecute to the main looper by then.
     */
    public static void awaitAsyncTasks() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        await(done::get);
    }

    /** Runs the main looper until the condition holds; fails after twenty seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
