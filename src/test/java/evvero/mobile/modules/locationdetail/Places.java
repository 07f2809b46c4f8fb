package evvero.mobile.modules.locationdetail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.core.SDPreferences;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.favorite.FavoriteHelper;

/** What the location detail tests share: the places as the place card passes them, and the app state it starts from. */
public class Places {

    /** A place as the place card passes it ("data"): its record's keys from the stand-in data server (places.csv). */
    public static LocationBusinessServiceOutput place(String pid, String aid, String cat, String venue, String address,
                                                      String x, String y, String... more) {
        HashMap<String, String> record = new HashMap<>();
        record.put("t", "1"); record.put("pid", pid); record.put("aid", aid); record.put("cat", cat); record.put("v", venue); record.put("a", address);
        record.put("x", x); record.put("y", y); record.put("country", "sg");
        for (int i = 0; i + 1 < more.length; i += 2) record.put(more[i], more[i + 1]);
        LocationBusinessServiceOutput data = new LocationBusinessServiceOutput(record);
        data.populateData();
        return data;
    }

    public static LocationBusinessServiceOutput dhobyGhautBusStop() {
        return place("5021", "6021", "93", "Dhoby Ghaut Stn", "Orchard Road", "103.84490", "1.29970", "bus_stop_id", "B08057");
    }

    public static LocationBusinessServiceOutput ionOrchard() {
        return place("5001", "6001", "1", "ION Orchard", "2 Orchard Turn Singapore 238801", "103.83200", "1.30400",
                "tel", "6238 8228", "zn", "Orchard", "img", "img/photo1.png");
    }

    public static LocationBusinessServiceOutput erp12() {
        return place("5070", "6070", "28", "ERP 12 Orchard Road", "Orchard Road", "103.82900", "1.30500");
    }

    /**
     * The app state the map leaves before a place card opens a detail screen: the country's
     * favourites loaded, WorkManager set up (its startup provider; here running its work in line
     * on an in-memory database), and the preferences of this test's application (SDPreferences
     * keeps its first instance, bound to an earlier test's application).
     */
    public static void appState() throws Exception {
        Field instance = SDPreferences.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        FavoriteHelper.loadFavorites(RuntimeEnvironment.getApplication(), "sg");
        Configuration config = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), config,
                new WorkManagerTaskExecutor(config.getTaskExecutor()), true));
    }

    public static void closeWorkManager() {
        WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication()).getWorkDatabase().close();
    }

    /** The image URL of the slider's first page once it shows its image or the no-image notice ("" for the notice). */
    public static String firstSlide(FragmentActivity activity) {
        ServerTest.await(() -> {
            Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f0"); // as ViewPager2 adds page 0
            return page != null && page.getView() != null && (((ImageView) page.getView().findViewById(R.id.sliderImage2)).getDrawable() != null
                    || page.getView().findViewById(R.id.sliderNoImage).getVisibility() == View.VISIBLE);
        });
        return activity.getSupportFragmentManager().findFragmentByTag("f0").getArguments().getString("ImageSliderImageURL");
    }

    /** The texts shown under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }
}
