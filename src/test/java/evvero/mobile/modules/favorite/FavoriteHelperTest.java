/*
 * Tests favourites by driving the business detail screen's star and its naming dialog, then
 * checking both FavoriteHelper's in-memory cache and the rows FavoriteDB stores. Before and after
 * each test, the database singletons are cleared through reflection and SDBlackboard.favoriteHash
 * is emptied, so each test and each simulated restart begins like a new process; restart then
 * reloads "sg". Saves finish asynchronously, so the tests wait on isFavorite before reading the
 * database. Other test classes reuse restart, forget, save and business.
 */
package evvero.mobile.modules.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.modules.businessdetail.BusinessDetailActivityV3Test;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.favorite.service.FavoriteListServiceOutput;
import evvero.mobile.sd.SDBlackboard;

/** Saving, listing, reordering and deleting favourites from the business detail screen, kept in SQLite across restarts. */
public class FavoriteHelperTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startTheAppWithItsFavorites() throws Exception {
        restart();
    }

    @After
    public void closeTheDatabase() throws Exception {
        forget();
    }

    /** What a new process starts from: no open database, no cached favourites, then SearchFragment's load. */
    static void restart() throws Exception {
        // Forgetting first makes the load read from the database instead of finding the cache
        // still filled.
        forget();
        FavoriteHelper.loadFavorites(RuntimeEnvironment.getApplication(), "sg");
    }

    /** Closes the database and drops the cached favourites, so that no other test sees them. */
    static void forget() throws Exception {
        // The old instance is closed before being dropped so that its SQLite connection is
        // released. The helper singleton is cleared as well, so the next getInstance opens fresh
        // ones.
        FavoriteDB open = (FavoriteDB) clearStatic(FavoriteDB.class, "staticInstance");
        // The field is null when nothing has opened the database yet.
        if (open != null) open.close();
        clearStatic(FavoriteDB.FavoriteDBHelper.class, "instance");
        SDBlackboard.favoriteHash.clear();
    }

    /** Empties a singleton field and returns what it held. */
    private static Object clearStatic(Class<?> type, String name) throws Exception {
        // getDeclaredField throws if the field has been renamed, which fails the test instead of
        // leaving state behind; setAccessible is needed to reach a field that is not public.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object held = field.get(null);
        // A null target works here only because the field is static.
        field.set(null, null);
        return held;
    }

    /** Taps the star of the business's detail screen and saves under the name. */
    static Activity save(int cid, int lid, String venue, String name) {
        Activity activity = BusinessDetailActivityV3Test.open(BusinessDetailActivityV3Test.detailIntent(cid, lid, venue));
        activity.findViewById(R.id.button_save).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText field = find(dialog.getWindow().getDecorView());
        // The dialog's field comes prefilled with the venue's name.
        assertEquals(venue, field.getText().toString());
        field.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return activity;
    }

    private static EditText find(View view) {
        // A depth-first search that returns the first EditText in view-tree order, or null if
        // there is none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = find(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    static LocationBusinessServiceOutput business(int cid) {
        LocationBusinessServiceOutput data = new LocationBusinessServiceOutput();
        // Only the type and the company id are set; the tests use such objects only to ask
        // isFavorite and getFavorite about that cid.
        data.hashData.put("t", "2");
        data.hashData.put("cid", String.valueOf(cid));
        data.populateData();
        return data;
    }

    private static List<String> savedNames() {
        List<String> names = new ArrayList<>();
        // Reads the cached list in its current order, which syncFavorites writes back to the
        // database.
        for (FavoriteHelper.FavoriteData f : FavoriteHelper.getFavorites("sg")) names.add(f.data.saveName);
        return names;
    }

    private static int star(Activity activity) {
        // getCreatedFromResId reports which drawable the star was last given, and that shows
        // whether the screen counts the business as saved.
        return shadowOf(((ImageButton) activity.findViewById(R.id.button_save)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void starSavesTheBusinessUnderTheGivenName() {
        Activity activity = save(9001, 7001, "Kopi Corner", "Morning coffee");
        await(() -> FavoriteHelper.isFavorite("sg", business(9001)));

        // Reads straight from the database rather than the cache, which proves that the save was
        // stored.
        List<FavoriteListServiceOutput> rows = FavoriteDB.getInstance(app).getFavorites("sg", 2, 0, 200);
        assertEquals(1, rows.size());
        assertEquals("Morning coffee", rows.get(0).saveName);
        assertEquals(9001, rows.get(0).companyID);
        assertEquals(R.drawable.ic_star_yellow, star(activity));
    }

    @Test
    public void aSaveWithoutCallbackIsCachedAsFavorite() {
        LocationBusinessServiceOutput data = business(9001);
        data.countryCode = "sg";
        // A null callback must still leave the favourite cached.
        FavoriteHelper.saveFavoriteOffline(app, "Coffee", data, null);
        await(() -> FavoriteHelper.isFavorite("sg", business(9001)));

        assertEquals(List.of("Coffee"), savedNames());
    }

    @Test
    public void starOnASavedBusinessDeletesIt() {
        Activity activity = save(9001, 7001, "Kopi Corner", "Morning coffee");
        await(() -> FavoriteHelper.isFavorite("sg", business(9001)));

        // A second tap on a saved star deletes it without any dialog, and the checks run straight
        // after with no wait.
        activity.findViewById(R.id.button_save).performClick();
        assertFalse(FavoriteHelper.isFavorite("sg", business(9001)));
        assertEquals(0, FavoriteDB.getInstance(app).getFavorites("sg", 2, 0, 200).size());
        assertEquals(R.drawable.ic_star_white, star(activity));
    }

    @Test
    public void anEmptyNameSavesNothing() {
        // An empty name gives nothing to wait on, so the second save acts as the point to wait
        // for; by then the empty one would have shown up if it had been stored.
        save(9001, 7001, "Kopi Corner", "");
        save(9005, 7007, "Laksa House", "Lunch");
        await(() -> FavoriteHelper.isFavorite("sg", business(9005)));

        assertFalse(FavoriteHelper.isFavorite("sg", business(9001)));
        assertEquals(List.of("Lunch"), savedNames());
        assertEquals(1, FavoriteDB.getInstance(app).getFavorites("sg", 2, 0, 200).size());
    }

    @Test
    public void reorderedFavoritesKeepTheirOrderAndDeletionsAcrossARestart() throws Exception {
        save(9001, 7001, "Kopi Corner", "Coffee");
        await(() -> FavoriteHelper.isFavorite("sg", business(9001)));
        save(9005, 7007, "Laksa House", "Lunch");
        await(() -> FavoriteHelper.isFavorite("sg", business(9005)));
        assertEquals(List.of("Lunch", "Coffee"), savedNames()); // newest first

        // SearchFragment's drag swaps the cached entries, then writes the order
        Collections.swap(FavoriteHelper.getFavorites("sg"), 0, 1);
        // The restart drops the cache, so the order read afterwards must come from what
        // syncFavorites wrote.
        FavoriteHelper.syncFavorites(app, "sg");
        restart();
        assertEquals(List.of("Coffee", "Lunch"), savedNames());

        // The deletion is made by favID, and the restart proves it reached the database.
        FavoriteHelper.deleteFavorite(app, "sg", FavoriteHelper.getFavorite("sg", business(9001)).data.favID);
        restart();
        assertEquals(List.of("Lunch"), savedNames());
    }
}
