/*
 * Intro screen that controls entry to the AI chat screen. onCreate reads the location and country
 * extras, sets up Remote Config and wires the back, talk and type buttons. Each onResume clears
 * the two entry flags and fetches the daily character limit; the fetch callback sets permitChecked
 * and, if usage allows, enterPermit. A mode button shows a progress overlay and polls those flags
 * once a second through checkEnterPermission. That method opens AIChatActivity with the location,
 * country and mode when entry is allowed, or hides the overlay when it is refused. Talk mode first
 * needs the microphone permission, and both modes require the country code SG.
 */
package evvero.mobile.modules.ai;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import evvero.mobile.R;
import evvero.mobile.core.Action;
import evvero.mobile.core.permission.PermissionManager;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.sd.SDBlackboard;

public class AIActivity extends SDActivity {

    private ImageButton BackButtonWhite;
    private RelativeLayout MenuBar, progressBarLayout;
    private TextView TitleBar, introduction;
    private ImageButton talk_mode, type_mode;
    private RequestRecorder requestRecorder;
    public static long max_daily_ai_request_chars;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private FirebaseRemoteConfigSettings configSettings;
    private static final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO = PermissionManager.PERMISSION_REQUEST;
    private String latitude, longitude, country;
    private boolean enterPermit, permitChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_intro);


        Intent intent = getIntent();
        // Missing coordinate extras fall back to the shared last-known position. Both are kept as
        // strings because openChatActivity forwards them that way.
        latitude = String.valueOf(intent.getDoubleExtra("latitude", SDBlackboard.currentLatitude));
        longitude = String.valueOf(intent.getDoubleExtra("longitude", SDBlackboard.currentLongitude));
        country = intent.getStringExtra("countryCode");

        Log.d("SingaporeMapAI", "AIActivity, onCreate, intent data -> latitude: " + latitude + ", longitude: " + longitude + ", country: " + country);

        // Remote Config
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // 12 * 60 * 60 = 43200 seconds, so fetchAndActivate in onResume serves cached values for
        // up to 12 hours before asking the backend again.
        configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(12 * 60 * 60).build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        // Initialize UI components
        MenuBar = findViewById(R.id.MenuBar);
        BackButtonWhite = findViewById(R.id.BackButtonWhite);
        TitleBar = findViewById(R.id.TitleBar);
        introduction = findViewById(R.id.introduction);
        talk_mode = findViewById(R.id.talk_mode);
        type_mode = findViewById(R.id.type_mode);
        progressBarLayout = findViewById(R.id.progressBarLayout);

        // Back button listener
        BackButtonWhite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(AIActivity.this, MapActivity.class);
                myIntent.putExtra("from_splash_screen", true);
                // finish() only marks this activity to close, so the following startActivity still
                // runs and the map replaces this screen.
                finish();
                startActivity(myIntent);
            }
        });

        // Talk Mode button listener
        talk_mode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Without the permission, the result arrives in onRequestPermissionsResult, which
                // continues the talk path there. With the permission, the tap goes straight to
                // waiting for the permit.
                if (ContextCompat.checkSelfPermission(AIActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(AIActivity.this, Manifest.permission.RECORD_AUDIO)) {
                        // rationale case: nothing is requested
                    } else {
                        ActivityCompat.requestPermissions(AIActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
                    }
                } else {
                    checkEnterPermission("talk");
                }
            }
        });

        // Type Mode button listener
        type_mode.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Type mode rejects other countries before showing the overlay; talk mode only
                // meets this check in openChatActivity.
                if (!checkAvailableCountry())
                    return;
                checkEnterPermission("type");
            }
        });

        // Display introduction
        String htmlText = "<h2>Welcome to Evvero AI</h2><br><p>We're thrilled to introduce you to our new AI assistant (beta), designed to make navigating Singapore easier than ever.</p><p>Discover specific locations, explore nearby points of interest, see traffic and get route directions with ease.</p><br><p><b>Features:</b></p><ul><li><b>Find Businesses, Locations and Transportations</b>, for examples:<br><b>Restaurants:</b> <i>\"Find me a good Italian restaurant near Orchard Road.\"</i><br><b>Food:</b> <i>\"What are some popular hawker food options in Chinatown?\"</i><br><b>Cuisines:</b> <i>\"Where can I find delicious Thai food in Singapore?\"</i><br><b>Other Categories:</b> <i>\"What are the best spa and massages in Marina Bay?\"</i><br><b>Locations:</b> <i>\"I need to refuel my car, help me find the nearest one!\"</i><br><b>Public Transportation:</b> <i>\"Where is the nearest bus stop or MRT station to my current location?\"</i></li><br><li><b>Suggest Directions</b> whether you're driving, taking a taxi, bus, or MRT. For examples:<br><i>\"How to go to Changi Airport by MRT or bus?\"</i><br><i>\"Find directions to the nearest hospitals.\"</i></li><br><li><b>Traffic Camera</b>, for examples:<br><i>\"How's the traffic at Tuas Checkpoint?\"</i><br><i>\"Show me the traffic nearby.\"</i></li><br><li><b>Find Places and then Suggest Directions</b>, for examples:<br><i>\"Find the nearest bus stop or MRT station, and then go to Clarke Quay.\"</i><br><i>\"Find some petrol stations and go to the nearest one.\"</i><br><i>\"Suggest some Chinese restaurants in Chinatown, and then find the directions by car.\"</i></li></ul>";
        Spanned htmlAsSpanned;
        // The flags overload of fromHtml exists from API 24. COMPACT mode separates block elements
        // such as paragraphs and list items with single line breaks.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            htmlAsSpanned = Html.fromHtml(htmlText, Html.FROM_HTML_MODE_COMPACT);
        } else {
            htmlAsSpanned = Html.fromHtml(htmlText);
        }
        introduction.setText(htmlAsSpanned);
        // Lets the long introduction scroll inside its TextView.
        introduction.setMovementMethod(new ScrollingMovementMethod());

        // Initialize RequestRecorder
        requestRecorder = new RequestRecorder(this);
    }

    @Override
    public void onBackPressed() {
        // System back takes the same path as the back button, so it also reopens MapActivity
        // instead of only closing this screen.
        BackButtonWhite.performClick();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared on every resume so a decision from an earlier visit cannot let a tap through
        // before this visit's fetch completes.
        enterPermit = false;
        permitChecked = false;

        // Normally set in onCreate; this only rebuilds it, with the same 12-hour setting, if it is
        // missing.
        if (mFirebaseRemoteConfig == null) {
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(12 * 60 * 60).build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        }

        // Passing the activity scopes the listener to it, so Play services removes the listener
        // when the activity stops.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // If the fetch fails, enterPermit stays false and any pending checkEnterPermission
                // stops polling.
                permitChecked = true;
                if (task.isSuccessful()) {
                    // Stored in a static field, so the last fetched limit stays visible to other
                    // classes until the next fetch.
                    max_daily_ai_request_chars = mFirebaseRemoteConfig.getLong("max_daily_ai_request_chars");
                    Log.d("SingaporeMapAI", "AIActivity, FirebaseRemoteConfig, max_daily_ai_request_chars:" + max_daily_ai_request_chars);
                    // Worked example for the checks below: a limit of -1 shows the maintenance
                    // alert and leaves entry refused, and 0 means no limit and allows entry. With
                    // a limit of 5000, a counter of 3200 allows entry, while 5000 or more shows
                    // the limit alert.
                    if ( max_daily_ai_request_chars < 0) {
                        showAlertUnderMaintenance();
                        return;
                    }
                    if ( max_daily_ai_request_chars == 0) {
                        enterPermit = true;
                        return;
                    }
                    if (requestRecorder.BillableCharsCounter < max_daily_ai_request_chars)
                        enterPermit = true;
                    else
                        showAlertLimit();
                }
            }
        });
    }

    /**
     * Shows the progress overlay, then re-checks enterPermit every second on the main thread. It
     * keeps rescheduling until the fetch has decided, and hides the overlay when entry is refused
     * or the screen is finishing.
     */
    private void checkEnterPermission(final String mode) {

        // Each recursive call shows the overlay again and posts on a new main-thread Handler. A
        // fetch that finishes at 2.5 s is therefore noticed by the check at 3 s.
        progressBarLayout.setVisibility(View.VISIBLE);

        // Wait until permit ready
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                if (enterPermit) {
                    openChatActivity(mode);
                } else if (permitChecked || isFinishing()) {
                    progressBarLayout.setVisibility(View.GONE);
                } else {
                    checkEnterPermission(mode);
                }
            }
        }, 1000); // Check every 1000 milliseconds (1 second)
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When the action runs, it waits for enterPermit like a tap on talk mode.
        PermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults, false, new Action() {
            @Override
            public void execute() {
                checkEnterPermission("talk");
            }
        }, null);
    }

    private void openChatActivity(String mode) {
        // Talk mode reaches this point without an earlier country check, so this is where the
        // check applies to both modes.
        if (!checkAvailableCountry())
            return;

        Intent intent = new Intent(AIActivity.this, AIChatActivity.class);
        // Latitude and longitude go out as the strings built in onCreate, not as doubles. Mode is
        // "talk" or "type".
        intent.putExtra("longitude", longitude);
        intent.putExtra("latitude", latitude);
        intent.putExtra("countryCode", country);
        intent.putExtra("mode", mode);
        finish();
        startActivity(intent);
    }

    private boolean checkAvailableCountry()
    {
        // Surrounding spaces and letter case are ignored, so " sg" passes. Any other code shows
        // the availability notice and returns false.
        if (!country.trim().equalsIgnoreCase("SG")) {
            showAlert();
            return false;
        }
        return true;
    }

    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Availability Notice");
        builder.setMessage("The current version of our AI assistant is only available in Singapore. We are working hard to expand to other countries soon. Thank you for your understanding!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shown from the fetch callback when the counter has reached the limit. Entry stays refused
     * until a later resume fetches again and finds usage below the limit.
     */
    private void showAlertLimit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Maximum Request Notice");
        builder.setMessage("The current beta version of our AI assistant has a daily request limit. You have reached this limit and may continue using this service tomorrow. Thank you for your understanding!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Shown when the remote limit is negative. The pending poll then hides the overlay, because
     * permitChecked is set while enterPermit stays false.
     */
    private void showAlertUnderMaintenance() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Maintenance Notice");
        builder.setMessage("Our AI assistant is currently under maintenance. We apologize for any inconvenience caused.");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
