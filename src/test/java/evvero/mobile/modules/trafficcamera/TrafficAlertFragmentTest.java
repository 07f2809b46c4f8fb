/*
 * Checks that TrafficAlertFragment calls its host's layout-ready callback once for each attach.
 * Host implements the listener, and its onAttachTrafficAlertFragment hands back a callback that
 * increments ready. The test adds the fragment, pauses and resumes the activity, then removes and
 * re-adds the same fragment instance, checking the count after each step.
 */
package evvero.mobile.modules.trafficcamera;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The traffic alerts panel tells its host once per attach that its layout is ready. */
@RunWith(RobolectricTestRunner.class)
public class TrafficAlertFragmentTest {

    /** A host as the interface asks for: it counts the ready calls. */
    public static class Host extends FragmentActivity implements TrafficAlertFragment.OnTrafficAlertFragmentInteractionListener {
        /**
         * Number of callback calls; it is 0 before any fragment is added.
         */
        int ready;

        @Override
        public TrafficAlertFragment.TrafficAlertFragmentCallback onAttachTrafficAlertFragment() {
            // A new lambda is returned for each attach, but every one increments the same ready
            // field, so the count adds up across attaches.
            return () -> ready++;
        }
    }

    @Test
    public void layoutReadyIsToldOncePerAttach() {
        ActivityController<Host> screen = Robolectric.buildActivity(Host.class).setup();
        Host host = screen.get();
        TrafficAlertFragment alerts = new TrafficAlertFragment();
        // commitNow runs the transaction at once, so the count can be checked straight after.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, alerts).commitNow();
        assertEquals(1, host.ready);

        // A pause and resume must not count as another ready, so ready stays at 1.
        screen.pause().resume();
        assertEquals(1, host.ready);

        host.getSupportFragmentManager().beginTransaction().remove(alerts).commitNow();
        // Re-adding the same instance after its removal is a new attach, so the count reaches 2.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, alerts).commitNow();
        assertEquals(2, host.ready);
    }
}
