package evvero.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import evvero.mobile.core.ui.sidemenu.SDSideMenuBasicItem;
import evvero.mobile.modules.offlinemap.OfflineMapStorage;

/**
 * Starts the app under Robolectric as the launcher does and follows the screens it opens. Used by
 * StartAppRun (the README's start command) and by tests. Call from a Robolectric test, with
 * URLFactory pointed at the stand-in data server.
 */
public class StartApp {
    /** The bus-stop file that SplashActivity unpacks from the server's zip. */
    public static final String BUS_STOP_CSV = "offline_map/bus_stop/sbs_stop.csv";

    private static final Duration STEP = Duration.ofMillis(100);
    private static final long QUIET_MS = 5000;
    private static final long LIMIT_MS = 60000;
    /** How long a full screen ad stays before launch closes it. */
    private static final long AD_VIEW_MS = 5000;

    /** What launch did, in order: the screens started and the ads closed. */
    public static final List<String> steps = new ArrayList<String>();

    /**
     * Starts the launcher activity from the launcher intent, then runs the main looper (and gives
     * the app's worker threads time) until no new screen has been started for 5 s of looper time,
     * starting every screen the app asks for and ending the ones it finishes. A full screen ad
     * that shows is closed with its "Close ad" button after 5 s, as a user would. Returns the
     * controller of the screen showing at the end.
     */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** As launch(), from another intent that starts the app (a push's, a link's). */
    public static ActivityController<? extends Activity> launch(Intent first) throws Exception {
        steps.clear();
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<? extends Activity> current = start(first);

        long quiet = 0;
        long adShown = -1;
        for (long elapsed = 0; elapsed < LIMIT_MS && quiet < QUIET_MS; elapsed += STEP.toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            Thread.sleep(10);
            View closeAd = adCloseButton();
            if (closeAd == null) {
                adShown = -1;
            } else if (adShown < 0) {
                adShown = elapsed;
            } else if (elapsed - adShown >= AD_VIEW_MS) {
                closeAd.performClick();
                steps.add("closed a full screen ad over " + current.get().getClass().getSimpleName());
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                steps.add("asked another app for " + next.getAction() + " " + next.getDataString());
                quiet = 0;
            } else if (next != null) {
                if (current.get().isFinishing())
                    current.pause().stop().destroy();
                current = start(next);
                quiet = 0;
            } else if (closeAd != null) {
                quiet = 0;
            } else {
                quiet += STEP.toMillis();
            }
        }
        return current;
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        steps.add("started " + screen.getSimpleName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The close button of the full screen ad showing, or null. */
    private static View adCloseButton() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing())
            return null;
        return withDescription(dialog.getWindow().getDecorView(), "Close ad");
    }

    private static View withDescription(View view, String description) {
        if (description.contentEquals(String.valueOf(view.getContentDescription())))
            return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withDescription(group.getChildAt(i), description);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * The texts on screen, in layout order: each shown TextView's text (an empty EditText gives
     * its hint in brackets).
     */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            String text = textView.getText().toString().trim();
            if (text.isEmpty() && view instanceof EditText && textView.getHint() != null)
                text = "[" + textView.getHint() + "]";
            if (!text.isEmpty())
                texts.add(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                collect(group.getChildAt(i), texts);
        }
    }

    /**
     * The titles of the side menu's rows (R.id.MenuListView), shown or not; empty without one.
     */
    public static List<String> sideMenuItems(Activity activity) {
        List<String> titles = new ArrayList<String>();
        ListView menu = activity.findViewById(R.id.MenuListView);
        ListAdapter adapter = menu == null ? null : menu.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            titles.add(((SDSideMenuBasicItem) adapter.getItem(i)).title);
        return titles;
    }

    /** Data rows of the unpacked bus-stop file, or -1 when there is none. */
    public static int busStopCount() throws IOException {
        File csv = OfflineMapStorage.getStorageFile(BUS_STOP_CSV);
        if (!csv.exists())
            return -1;
        int lines = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(csv))) {
            while (reader.readLine() != null)
                lines++;
        }
        return Math.max(0, lines - 1);
    }

    public static void print(Activity activity, PrintStream out) throws IOException {
        out.println("Start: " + String.join(", ", steps));
        out.println("Screen: " + activity.getClass().getName());
        out.println("Visible texts:");
        for (String text : visibleTexts(activity))
            out.println("  " + text);
        List<String> menu = sideMenuItems(activity);
        if (!menu.isEmpty())
            out.println("Side menu (" + (activity.findViewById(R.id.side_menu).isShown() ? "open" : "closed") + "): "
                    + String.join(", ", menu));
        int stops = busStopCount();
        out.println("Bus stops (" + BUS_STOP_CSV + "): " + (stops < 0 ? "none" : stops + " stops"));
    }
}
