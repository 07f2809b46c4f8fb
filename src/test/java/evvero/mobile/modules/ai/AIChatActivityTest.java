/*
 * Opens AIChatActivity with the extras the intro screen sends and drives it as a user would. Each
 * prompt is typed and submitted, then the main looper runs until the progress layout is hidden and
 * the prompt is enabled again. Answers are added as views inside R.id.linearLayout. The helpers
 * read their texts in tree order, find views by leading text, and pick items in the newest
 * Spinner. Clicking a card starts an activity, and the tests read its class and extras from the
 * shadow activity. The data server comes from ServerTest, and the static daily limit is set back
 * to 0 after each test.
 */
package evvero.mobile.modules.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import evvero.mobile.R;
import evvero.mobile.ServerTest;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.direction.DirectionActivity;
import evvero.mobile.modules.locationdetail.bus.BusArrivalActivityV2;
import evvero.mobile.modules.map.MapActivity;

/** The chat screen, started as the intro screen starts it, answering typed and spoken prompts. */
public class AIChatActivityTest extends ServerTest {

    @After
    public void noLimit() {
        // The other tests run with a limit of 0; leaving the limit test's 100 in place would give
        // later prompts the limit reply.
        AIActivity.max_daily_ai_request_chars = 0;
    }

    @Test
    public void restaurantSearchShowsPlaceCardsThatOpenOnTheMap() {
        AIChatActivity chat = open();
        ask(chat, "Find Chinese restaurants at Orchard");
        // Index 0 is the prompt itself and index 1 the reply, because texts reads the chat's views
        // in order.
        assertTrue(texts(chat).get(1).startsWith("I found 4 places, including Imperial Dragon"));
        // One View on Map button for each of the 4 places the reply counts.
        assertEquals(4, withText(chat, "View on Map").size());

        // Imperial Dragon is not in the map's own data, so the map opens at the card's point
        withText(chat, "View on Map").get(0).performClick();
        Intent map = started(chat);
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Imperial Dragon", map.getStringExtra("pinTitle"));
        // Compared with a 1e-9 tolerance because the extra is a double.
        assertEquals(1.30405, map.getDoubleExtra("pinLatitude", 0), 1e-9);

        // the pin's title opens a chat that searches in the map's country, so a place of the
        // map's own data opens on the map
        MapActivity pinned = Robolectric.buildActivity(MapActivity.class, map).setup().get();
        pinned.findViewById(R.id.pin_title).performClick();
        // The chat the pin title asks for is built from that intent, and open waits until it takes
        // input.
        AIChatActivity again = open(shadowOf(pinned).getNextStartedActivity());
        ask(again, "Find cafes near Suntec City");
        List<TextView> views = withText(again, "View on Map"); // after the replayed cards
        // Counting from the end skips the replayed cards of the earlier search; size - 2 is the
        // Brew Lab Cafe card of this answer.
        views.get(views.size() - 2).performClick();
        // A place from the map's own data is handed over whole, as the parcelable data extra, not
        // as a pin title and point.
        assertEquals("Brew Lab Cafe", ((LocationBusinessServiceOutput) started(again).getParcelableExtra("data")).venue);
    }

    @Test
    public void placesThenDirectionsCardsOpenTheRouteToThePlace() {
        AIChatActivity chat = open();
        ask(chat, "Find Chinese restaurants at Orchard, and then find the directions by car");
        // The first directions card belongs to the first place found, Imperial Dragon.
        withText(chat, "View Directions").get(0).performClick();
        Intent route = started(chat);
        assertEquals(DirectionActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("Suntec City", ((LocationBusinessServiceOutput) route.getParcelableExtra("startData")).venue);
        // not in the map's own data: the route ends at the card's own name and point
        LocationBusinessServiceOutput end = route.getParcelableExtra("endData");
        assertEquals("Imperial Dragon", end.venue);
        assertEquals(1.30405, end.latitude, 1e-9);
    }

    @Test
    public void placeCardDialsThePhoneAndOpensTheWebsite() {
        AIChatActivity chat = open();
        ask(chat, "Find Italian restaurants at Orchard");
        // Cards are matched by their leading label. The dial and web intents are read from the
        // shadow straight away, without waiting.
        withText(chat, "Phone:").get(0).performClick();
        Intent dial = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+6567333333", dial.getDataString());
        withText(chat, "Website:").get(0).performClick();
        Intent site = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://trattoria.example", site.getDataString());
    }

    @Test
    public void nearbySearchListsPlacesByDistance() {
        AIChatActivity chat = open();
        ask(chat, "Find MRT stations near Suntec City");
        assertTrue(texts(chat).contains("Dhoby Ghaut MRT Station (NS24)"));
        // The distance is a separate text view, in whole meters.
        assertTrue(texts(chat).contains("Distance 1354 meter"));
        // bus stops come from the app's own list; two of its results lie at one distance
        ask(chat, "Find bus stops near Suntec City");
        List<String> texts = texts(chat);
        // The index of the stop's name plus one reads the distance view that follows it.
        assertEquals("Distance 85 meter", texts.get(texts.indexOf("Bus Stop 02151 (Suntec Twr Two)") + 1));

        // Cards of both searches remain, so index 0 is the first MRT answer.
        withText(chat, "View on Map").get(0).performClick();
        LocationBusinessServiceOutput data = started(chat).getParcelableExtra("data");
        assertEquals("Dhoby Ghaut MRT Station (NS24)", data.venue);
    }

    @Test
    public void placeNamedBySeveralVenuesIsChosenFromAList() {
        AIChatActivity chat = open();
        ask(chat, "Find MRT stations near Masjid");
        // More than one venue matches the keyword, so the chat lists them in a Spinner and waits
        // for a choice before searching.
        assertTrue(texts(chat).get(1).startsWith("I found 2 places or locations with the keyword \"Masjid\""));
        choose(chat, "Masjid Sultan");
        assertTrue(texts(chat).contains("Dhoby Ghaut MRT Station (NS24)"));
    }

    @Test
    public void directionsBetweenTwoPlacesOpenTheRouteByCar() {
        AIChatActivity chat = open();
        ask(chat, "Find directions from Suntec City to Masjid Sultan");
        assertTrue(texts(chat).contains("Tap the button below to view directions from Suntec City to Masjid Sultan by car"));
        withText(chat, "View Direction by Car").get(0).performClick();
        Intent route = started(chat);
        assertEquals(DirectionActivity.class.getName(), route.getComponent().getClassName());
        assertEquals("Suntec City", ((LocationBusinessServiceOutput) route.getParcelableExtra("startData")).venue);
        assertEquals("Masjid Sultan", ((LocationBusinessServiceOutput) route.getParcelableExtra("endData")).venue);
        // The country code is passed on in the lower case the chat was opened with.
        assertEquals("sg", route.getStringExtra("countryCode"));
        assertEquals("car", route.getStringExtra("vehicle"));
    }

    @Test
    public void busTimingCardOpensTheStopsArrivals() {
        AIChatActivity chat = open();
        ask(chat, "Bus arrival time at Orchard Stn bus stop");
        assertTrue(texts(chat).contains("Bus Stop 09022 (Orchard Stn/Tang Plaza)"));
        // the nearest stops are listed afresh, without the stop found before
        String nearest = "When will bus 7 arrive at the nearest bus stop?";
        ask(chat, nearest);
        List<String> texts = texts(chat);
        // The nearest stop is two texts after the prompt, with the reply text between them.
        assertEquals("Bus Stop 02151 (Suntec Twr Two)", texts.get(texts.indexOf(nearest) + 2));
        // The first View Bus Timing button is the one from the first question, the Orchard stop.
        withText(chat, "View Bus Timing").get(0).performClick();
        Intent arrivals = started(chat);
        assertEquals(BusArrivalActivityV2.class.getName(), arrivals.getComponent().getClassName());
        assertTrue(arrivals.getBooleanExtra("from_sd_ai", false));
        assertEquals("Orchard Stn/Tang Plaza", ((LocationBusinessServiceOutput) arrivals.getParcelableExtra("data")).venue);
        // Opening the arrivals screen also finishes the chat.
        assertTrue(chat.isFinishing());
    }

    @Test
    public void trafficCameraImageIsShownAfterChoosingAmongSeveral() {
        AIChatActivity chat = open();
        ask(chat, "How's the traffic at Woodlands Causeway?");
        assertTrue(texts(chat).contains("Here's the traffic camera image at Woodlands Causeway Towards Johor"));
        ask(chat, "How's the traffic at CTE?");
        // The reply writes the keyword as Cte, and the chosen camera's title likewise.
        assertTrue(texts(chat).contains("I found 3 locations of traffic camera with the keyword \"Cte\". Please select one from the list below."));
        choose(chat, "CTE Bukit Timah Road");
        assertTrue(texts(chat).contains("Here's the traffic camera image at Cte Bukit Timah Road"));
    }

    @Test
    public void plainQuestionsGetTextAnswers() {
        AIChatActivity chat = open();
        ask(chat, "What is the tallest building in the world?");
        // A question outside the chat's topics gets a reply listing what it can help with.
        assertTrue(texts(chat).get(1).startsWith("I can help you find restaurants, businesses"));
        ask(chat, "Who are you?");
        assertTrue(texts(chat).contains("I am Evvero AI, an AI assistant trained by Evvero."));
    }

    @Test
    public void otherLanguagesAndRandomLettersAreDeclined() {
        AIChatActivity chat = open();
        // A blank prompt adds no views; ask still returns because the prompt becomes enabled
        // again.
        ask(chat, "   "); // a blank prompt is not sent, and the chat takes input again
        assertTrue(texts(chat).isEmpty());
        ask(chat, "Di mana stesen bas terdekat?");
        assertTrue(texts(chat).get(1).startsWith("Currently I can only accept English language"));
        ask(chat, "xkcd qwrtz");
        // Index 3 because the earlier prompt and its reply take indices 0 and 1, and this prompt
        // takes 2.
        assertTrue(texts(chat).get(3).startsWith("It seems like that might be a typo or some random characters."));
    }

    @Test
    public void overTheDailyLimitTheChatDeclinesAndLeadsBackToTheMap() {
        AIActivity.max_daily_ai_request_chars = 100; // as the intro screen reads it from Remote Config
        // 150 characters stored under today's date are over the limit of 100 set above.
        RuntimeEnvironment.getApplication().getSharedPreferences("SDAIRequestRecorder", 0).edit()
                .putString("date", new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date()))
                .putLong("chars", 150).commit();
        AIChatActivity chat = open();
        ask(chat, "Find Chinese restaurants at Orchard");
        assertTrue(texts(chat).get(1).startsWith("Currently, my version has a daily request limit"));
        // Waits until the app has told the data server about the limit, seen as a hit containing
        // act=evvero_ai_limit.
        await(() -> server.hits().stream().anyMatch(hit -> hit.contains("act=evvero_ai_limit")));

        // The limit reply itself is clickable and leads back to the map, marked as coming from the
        // splash screen.
        withText(chat, "Currently, my version").get(0).performClick();
        Intent map = shadowOf(chat).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("from_splash_screen", false));
    }

    @Test
    public void aTimedOutPromptOffersAReload() {
        AIChatActivity chat = open();
        ((EditText) chat.findViewById(R.id.prompt)).setText("Find Chinese restaurants at Orchard");
        chat.findViewById(R.id.submit).performClick();
        // This first idle runs what the click posted, so the request is under way before the clock
        // jumps 31 s.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // before the model answers
        until(() -> chat.findViewById(R.id.prompt).isEnabled());
        // The timeout message itself is the reload control.
        TextView reload = withText(chat, "I am unable to process your request or my system is too busy").get(0);

        reload.performClick();
        // Reload starts a fresh chat with the same coordinates, in type mode.
        Intent again = shadowOf(chat).getNextStartedActivity();
        assertEquals(AIChatActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("1.2953", again.getStringExtra("latitude"));
        assertEquals("103.8572", again.getStringExtra("longitude"));
        assertEquals("type", again.getStringExtra("mode"));
    }

    @Test
    public void emptyPromptOpensTalkModeAndTheSpokenPromptIsAnswered() throws Exception {
        // A service answering the RecognitionService interface is registered so the chat finds a
        // speech recognizer available.
        ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addServiceIfNotPresent(recognizer);
        packages.addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        AIChatActivity chat = open();
        // Submitting while the prompt is empty switches to talk mode, which asks for the
        // microphone.
        chat.findViewById(R.id.submit).performClick();
        until(() -> shadowOf(chat).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(chat).getLastRequestedPermission();
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(chat).clearNextStartedActivities(); // the permission request
        // Once the grant arrives, the listening layout shows.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.listening_layout).getVisibility());

        // The chat's recognizer is the latest one created; its shadow fires the listener callbacks
        // a real service would.
        ShadowSpeechRecognizer speech = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        speech.triggerOnReadyForSpeech(new Bundle());
        assertEquals("Listening...", ((TextView) chat.findViewById(R.id.listeningStatus)).getText().toString());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("find cafes near suntec city")));
        // The one recognised phrase, in lower case, becomes the prompt. The results hide the
        // listening layout at once, and the answer follows on the looper.
        speech.triggerOnResults(results);
        assertEquals(View.GONE, chat.findViewById(R.id.listening_layout).getVisibility());
        until(() -> chat.findViewById(R.id.prompt).isEnabled());
        assertTrue(texts(chat).containsAll(List.of("Brew Lab Cafe", "Kopi Corner")));

        // Brew Lab Cafe is in the map's own data, so the map opens on that place
        withText(chat, "View on Map").get(0).performClick();
        assertEquals("Brew Lab Cafe", ((LocationBusinessServiceOutput) started(chat).getParcelableExtra("data")).venue);
    }

    @Test
    public void afterTheMicrophoneWasDeniedTheChatStillTakesTypedPrompts() {
        // With a rationale pending for RECORD_AUDIO, the empty submit leads to no grant here, yet
        // within three seconds the prompt must be enabled again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        AIChatActivity chat = open();
        chat.findViewById(R.id.submit).performClick(); // empty prompt: talk mode
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(chat.findViewById(R.id.prompt).isEnabled());
        ask(chat, "Find cafes near Suntec City");
        assertTrue(texts(chat).contains("Brew Lab Cafe"));
    }

    @Test
    public void theChatGetsReadyWhenTheCategoryMenuCannotBeLoaded() {
        // Makes the server fail requests to the category menu path; the chat must still become
        // ready and answer from its search.
        server.fail("/api/mobile_category/yellow_menu", 1);
        AIChatActivity chat = open();
        ask(chat, "Find Chinese restaurants at Orchard");
        assertTrue(texts(chat).contains("Imperial Dragon"));
    }

    @Test
    public void savedPlacesStayInTheHistoryOverSeveralResumes() {
        // Built through a controller so the same activity can be paused and resumed.
        ActivityController<AIChatActivity> controller = Robolectric.buildActivity(AIChatActivity.class,
                new Intent().putExtra("latitude", "1.2953").putExtra("longitude", "103.8572")
                        .putExtra("countryCode", "sg").putExtra("mode", "type")).setup();
        AIChatActivity chat = controller.get();
        until(() -> chat.findViewById(R.id.progressBarLayout).getVisibility() == View.GONE
                && chat.findViewById(R.id.prompt).isEnabled());
        ask(chat, "Find Chinese restaurants at Orchard");
        // Two pause and resume rounds, each followed by a wait for the prompt, check that the
        // found places are still shown.
        for (int i = 0; i < 2; i++) {
            controller.pause().resume();
            until(() -> chat.findViewById(R.id.prompt).isEnabled());
        }
        assertTrue(texts(chat).contains("Imperial Dragon"));
    }

    @Test
    public void historyIsReplayedUntilTheResetCodeClearsIt() {
        // A second chat opened after the first replays its saved prompt and cards.
        ask(open(), "Find Chinese restaurants at Orchard");
        AIChatActivity again = open();
        assertTrue(texts(again).containsAll(List.of("Find Chinese restaurants at Orchard", "Imperial Dragon", "Chinatown Roast Duck House")));

        // Entered as a prompt, this code clears the history: the view list empties, and a chat
        // opened afterwards starts blank.
        ask(again, "*97345#");
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.linearLayout)).getChildCount());
        assertTrue(texts(open()).isEmpty());
    }

    static AIChatActivity open() {
        // Extras as the intro screen sends them: coordinates as strings, lower-case sg, type mode.
        return open(new Intent().putExtra("latitude", "1.2953").putExtra("longitude", "103.8572")
                .putExtra("countryCode", "sg").putExtra("mode", "type"));
    }

    static AIChatActivity open(Intent intent) {
        AIChatActivity chat = Robolectric.buildActivity(AIChatActivity.class, intent).setup().get();
        // Waits until the chat is ready, meaning the progress layout is hidden and the prompt is
        // enabled.
        until(() -> chat.findViewById(R.id.progressBarLayout).getVisibility() == View.GONE
                && chat.findViewById(R.id.prompt).isEnabled());
        return chat;
    }

    /** Types the prompt, submits it and waits until the chat takes input again. */
    static void ask(AIChatActivity chat, String prompt) {
        ((EditText) chat.findViewById(R.id.prompt)).setText(prompt);
        chat.findViewById(R.id.submit).performClick();
        until(() -> chat.findViewById(R.id.progressBarLayout).getVisibility() == View.GONE
                && chat.findViewById(R.id.prompt).isEnabled());
    }

    /** Picks the item in the last list the chat offered, and waits for the answer. */
    static void choose(AIChatActivity chat, String item) {
        // Every Spinner in tree order; the last one is the newest list offered.
        List<View> spinners = views(chat.findViewById(R.id.linearLayout), Spinner.class, new ArrayList<>());
        Spinner spinner = (Spinner) spinners.get(spinners.size() - 1);
        for (int i = 0; i < spinner.getCount(); i++)
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        // Waiting first for the progress layout to show keeps the next wait from passing on the
        // ready state from before the choice.
        until(() -> chat.findViewById(R.id.progressBarLayout).getVisibility() == View.VISIBLE);
        until(() -> chat.findViewById(R.id.progressBarLayout).getVisibility() == View.GONE
                && chat.findViewById(R.id.prompt).isEnabled());
    }

    /** The screen the chat starts, once its look-up is done. */
    static Intent started(AIChatActivity chat) {
        // Peeks first, so the intent is consumed only once it exists.
        until(() -> shadowOf(chat).peekNextStartedActivity() != null);
        return shadowOf(chat).getNextStartedActivity();
    }

    /** Runs the main looper, moving its clock on, until the condition holds. */
    static void until(BooleanSupplier condition) {
        // Each pass moves the looper clock 100 ms before testing, so delayed posts come due. await
        // adds its own idle and a 20 ms real sleep between passes, and fails after twenty seconds.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    static List<String> texts(AIChatActivity chat) {
        List<String> texts = new ArrayList<>();
        // Every TextView under the chat list, in tree order, including empty ones.
        for (View view : views(chat.findViewById(R.id.linearLayout), TextView.class, new ArrayList<>()))
            texts.add(((TextView) view).getText().toString());
        return texts;
    }

    static List<TextView> withText(AIChatActivity chat, String start) {
        List<TextView> found = new ArrayList<>();
        for (View view : views(chat.findViewById(R.id.linearLayout), TextView.class, new ArrayList<>()))
            if (((TextView) view).getText().toString().startsWith(start)) found.add((TextView) view);
        return found;
    }

    static List<View> views(View view, Class<?> type, List<View> found) {
        // Depth-first, parent before children, appending to the given list and returning it.
        if (type.isInstance(view)) found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views(((ViewGroup) view).getChildAt(i), type, found);
        return found;
    }
}
