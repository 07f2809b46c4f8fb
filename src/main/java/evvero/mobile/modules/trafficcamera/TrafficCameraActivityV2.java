/*
 * Shows traffic camera images grouped into area tabs, with a banner ad and a bottom navigation
 * bar. On creation it downloads a plain-text camera listing, retrying after a delay and falling
 * back to the map screen if the listing cannot be loaded. When the listing parses, it becomes one
 * button per area plus a flat list of cameras. Clicking a button filters that list into the
 * RecyclerView. The area index from the launching intent is clicked first, and the refresh button
 * re-clicks whichever area is active.
 */
package evvero.mobile.modules.trafficcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import evvero.mobile.R;
import evvero.mobile.core.SDStory;
import evvero.mobile.core.ui.SdRecyclerViewAdapter;
import evvero.mobile.core.ui.SdRecyclerViewItemInterface;
import evvero.mobile.core.ui.UIHelper;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.businessdirectory.BusinessDirectoryActivity;
import evvero.mobile.modules.direction.DirectionActivity;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.modules.nearby.NearbyActivityThree;
import evvero.mobile.modules.sdmob.AdService;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.sd.SdMob;
import evvero.mobile.service.URLFactory;

public class TrafficCameraActivityV2 extends SDActivity {

    private Context mContext;
    private ScrollView view_buttons;
    private Button RefreshButton;
    private LinearLayout area_buttons;
    private LinearLayout layout_spinner;
    private RecyclerView recyclerTrafficCamera;
    private SdRecyclerViewAdapter adapterTrafficCamera;
    /**
     * Backing list owned by adapterTrafficCamera; it is cleared and refilled in place, so the
     * adapter sees every change after notifyDataSetChanged.
     */
    private List<SdRecyclerViewItemInterface<? extends SdRecyclerViewAdapter.ViewHolder>> trafficCameraList = new ArrayList<>();

    private String mCountryCode;
    /**
     * Index into both buttonText and buttons, which are filled in the same order; it is first
     * taken from the intent and then updated on each area click.
     */
    private int mActiveIndex;
    private ArrayList<String> buttonText = new ArrayList<>();
    private ArrayList<Button> buttons = new ArrayList<>();
    /**
     * Every camera line from the last parse, across all areas; getTrafficCameraImage filters it by
     * area on each click.
     */
    private ArrayList<TrafficCamera> trafficCameras = new ArrayList<>();

    private RelativeLayout mSdMobView;
    private RelativeLayout mADXView;
    private AdService adService;

    /**
     * Counts delayed retries since initData; it reaches 10 only after ten download attempts, the
     * first plus nine retries, have failed.
     */
    private int reDownloadStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme style is applied before super.onCreate and setContentView, so it is in effect
        // when the layout is inflated.
        getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_traffic_camera_v2);

        SDStory.post(URLFactory.createGantTrafficMain(), SDStory.createDefaultParams());

        // Must be set before initLayout, because setSelectedItemId there runs the navigation
        // listener, which returns false while mContext is null.
        this.mContext = this;
        this.mActiveIndex = 0;

        this.initLayout();
        this.initData();
    }

    @Override
    protected void onPause() {
        // adService is created in onResume, so it can still be null here.
        if (adService != null) {
            adService.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The ad service is built on the first resume only, after initLayout has found both ad
        // containers; later resumes just resume it.
        if (adService != null) {
            adService.resume();
        } else {
            adService = new AdService(this,
                    true,
                    null, AdSize.BANNER, mSdMobView,
                    SdMob.ad_manager_traffic_camera.id, AdSize.BANNER, mADXView,
                    AdService.adx_order, AdService.admob_order, AdService.adx_order
            );
            adService.loadAds();
        }
    }

    private void initLayout() {
        this.RefreshButton = (Button) findViewById(R.id.RefreshButton);
        this.view_buttons = (ScrollView) findViewById(R.id.view_buttons);
        this.area_buttons = (LinearLayout) findViewById(R.id.area_buttons);
        this.recyclerTrafficCamera = (RecyclerView) findViewById(R.id.recyclerTrafficCamera);
        recyclerTrafficCamera.setHasFixedSize(true);
        this.adapterTrafficCamera = new SdRecyclerViewAdapter(trafficCameraList);
        this.recyclerTrafficCamera.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerTrafficCamera.setAdapter(adapterTrafficCamera);

        this.layout_spinner = (LinearLayout) findViewById(R.id.layout_spinner);
        // The spinner stays visible until an area is first shown, which only happens after the
        // listing has downloaded and parsed.
        this.layout_spinner.setVisibility(View.VISIBLE);

        /* AD */
        this.mSdMobView = (RelativeLayout) findViewById(R.id.view_sdmob);
        this.mADXView = (RelativeLayout) findViewById(R.id.view_adx);

        /* Bottom Navigation */
        this.bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottomNavigationDefaultTraffic);
        this.bottomNavigationView.setItemIconTintList(null);
        this.bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Selecting the traffic item fires the listener, whose traffic case returns true without
        // navigating, so the bar shows this screen as current.
        this.bottomNavigationView.setSelectedItemId(R.id.bottom_nav_def_traffic);

    }

    private void initData() {
        Intent intent = getIntent();
        // mActiveIndex defaults to 0 when the extra is absent; it must be below the number of
        // areas parsed, because setupButtons clicks that button.
        this.mCountryCode = intent.getStringExtra("countryCode");
        this.mActiveIndex = intent.getIntExtra("index", 0);

        this.reDownloadStep = 0;
        downloadTrafficCameraData();
    }

    /**
     * Builds the listing URL with print_cam=1 and sends it asynchronously on a new OkHttpClient.
     * OkHttp callbacks run off the main thread, so work that touches views is posted with
     * runOnUiThread. A network failure or a non-success status leads to
     * reDownloadTrafficCameraData.
     */
    private void downloadTrafficCameraData() {
        String url = URLFactory.createURLTrafficCameraData();
        OkHttpClient client = new OkHttpClient();
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        urlBuilder.addQueryParameter("print_cam", "1");
        String requestURL = urlBuilder.build().toString();

        Request request = new Request.Builder()
                .url(requestURL)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reDownloadTrafficCameraData();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read to a string on the callback thread, so only the finished
                    // text is handed to the UI thread.
                    final String data = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            parseTrafficCameraData(data);
                        }
                    });
                } else {
                    // Closing the unread body releases the connection before a retry is scheduled.
                    response.body().close();
                    reDownloadTrafficCameraData();
                }
            }
        });
    }

    private void reDownloadTrafficCameraData() {
        final Timer timer = new Timer();
        // The task cancels itself and its timer on its first run, so the fixed rate gives a single
        // run after 1000 ms.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // one retry per failure; a further failure schedules its own retry
                cancel();
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With 10 as the limit, failures 1 to 9 each trigger another download, and
                        // the tenth failure leaves for the map screen.
                        reDownloadStep++;
                        if (reDownloadStep < 10) {
                            downloadTrafficCameraData();
                            return;
                        }

                        backToMap();
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Parses the listing into buttonText and trafficCameras. For example, the lines "CW", "North",
     * "1;a;b;c;d;e;f", "", "AB" give the areas CW and AB, and one camera under CW with sub area
     * North. The position counter restarts after each blank line, so the next non-blank line is
     * taken as an area. Both lists are cleared first, so a repeat parse replaces earlier data.
     */
    private void parseTrafficCameraData(String data) {
        String lines[] = data.split("\\r?\\n");
        int position = 0;
        String area = "";
        // subArea is not reset between blocks, so a camera line that comes before any sub-area
        // line in a block keeps the previous block's sub area.
        String subArea = "";
        buttonText.clear();
        trafficCameras.clear();

        // Blocks separated by blank lines: first line is the area, lines without ';' are sub areas, the rest are cameras
        for (String line : lines) {
            position++;

            if (position == 1) {
                buttonText.add(line);
                area = line;
                continue;
            }

            // Blank lines end a block and are not treated as sub areas or cameras.
            if (line.length() < 1) {
                position = 0;
                continue;
            }

            if (!line.contains(";")) {
                subArea = line;
                continue;
            }

            TrafficCamera item = new TrafficCamera(area, subArea, line);
            trafficCameras.add(item);
        }

        // An empty or unparseable listing yields no areas, which goes back to the map instead of
        // showing an empty screen.
        if (buttonText.size() > 0) {
            setupButtons();
        } else {
            backToMap();
        }
    }

    /**
     * Adds one button per area to area_buttons in buttonText order, so button i matches buttonText
     * index i. Each button is 45 by 40 in UIHelper.toPixel units with text size 8. Every button
     * except the last gets a right margin of -7, so neighbours overlap slightly. Listeners must be
     * attached before the performClick, which selects the starting area.
     */
    private void setupButtons() {
        this.buttons.clear();

        for (int i = 0; i < buttonText.size(); i++) {
            Button button = new Button(this);
            button.setText(buttonText.get(i));
            button.setTextSize(8);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) UIHelper.toPixel(45), (int) UIHelper.toPixel(40));
            if (i < buttonText.size() - 1) {
                params.rightMargin = (int) UIHelper.toPixel(-7);
            }
            this.area_buttons.addView(button, params);
            this.area_buttons.invalidate();
            this.buttons.add(button);
        }
        view_buttons.setHorizontalScrollBarEnabled(true);
        view_buttons.invalidate();
        initEvent();

        this.buttons.get(this.mActiveIndex).performClick();
    }

    /**
     * Puts every button into the unselected look, black text on a light grey tint. selectedButton
     * then tints only the chosen one, so the reset has to run first.
     */
    private void resetButton() {
        for (int i = 0; i < buttons.size(); i++) {
            Button button = buttons.get(i);
            button.setTextColor(Color.BLACK);
            Drawable unwrappedDrawable = button.getBackground();
            Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(this, R.color.light_grey));
        }
    }

    private void selectedButton(Button button) {
        button.setTextColor(Color.WHITE);
        Drawable unwrappedDrawable = button.getBackground();
        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(this, R.color.primary));
    }

    private void initEvent() {
        for (int i = 0; i < buttons.size(); i++) {
            final int index = i;
            final Button button = buttons.get(i);
            // Each listener captures its own index and button through the final locals, so button
            // 2 always shows area 2.
            buttons.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetButton();
                    selectedButton(button);
                    mActiveIndex = index;
                    getTrafficCameraImage(index);
                }
            });
            buttons.get(i).invalidate();
        }

        this.RefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refresh button re-runs the active area's click, which clears the list and
                // rebuilds it with a freshly computed time in the title.
                buttons.get(mActiveIndex).performClick();
            }
        });
    }

    /**
     * Rebuilds the list for one area by scanning every stored camera and keeping those whose area
     * matches. The first match carries the title and its sub area. Later cameras in the same sub
     * area get no header, and a change of sub area repeats only the sub area. Each camera line
     * must have at least seven semicolon-separated fields, with field 0 parseable as an int. Field
     * 6 and that int are passed to TrafficCameraItem.
     */
    private void getTrafficCameraImage(int index) {
        this.layout_spinner.setVisibility(View.VISIBLE);
        this.trafficCameraList.clear();
        this.adapterTrafficCamera.notifyDataSetChanged();

        String area = buttonText.get(index);
        String subArea = "";
        for (int i = 0; i < trafficCameras.size(); i++) {
            TrafficCamera item = trafficCameras.get(i);
            if (!item.area.equals(area)) {
                continue;
            }
            // "CW" is shown as "Causeway"; any other area code is shown as it stands.
            String areaName = area.equals("CW") ? "Causeway" : area;
            String hourNow = getHourNow();
            // For area CW at 14:37 in GMT+8, the title becomes "Causeway at 02:35pm".
            String title = areaName + " at " + hourNow;
            String[] elements = item.data.split(";");
            if (subArea.length() < 1) {
                subArea = item.subArea;
                this.trafficCameraList.add(new TrafficCameraItem(this, title, subArea, elements[6], Integer.parseInt(elements[0])));
            } else if (subArea.equals(item.subArea)) {
                this.trafficCameraList.add(new TrafficCameraItem(this, "", "", elements[6], Integer.parseInt(elements[0])));
            } else {
                subArea = item.subArea;
                this.trafficCameraList.add(new TrafficCameraItem(this, "", subArea, elements[6], Integer.parseInt(elements[0])));
            }
            this.adapterTrafficCamera.notifyDataSetChanged();
        }
        this.layout_spinner.setVisibility(View.GONE);
    }

    /**
     * Reads the current time in the fixed GMT+08:00 zone rather than the device zone. It uses
     * Calendar.HOUR, which runs from 0 to 11, plus an am/pm suffix. For example, 14:37 gives hour
     * 2 and minute 35, formatted as "02:35pm".
     */
    private String getHourNow() {
        String return_string = "";
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        int minute = c.get(Calendar.MINUTE);
        // round down to the last 5 minutes
        minute = minute - (minute % 5);
        return_string = String.format("%02d", c.get(Calendar.HOUR)) + ":" + String.format("%02d", minute) + "" + (c.get(Calendar.AM_PM) == 0 ? "am" : "pm");
        return_string = return_string.toLowerCase();
        return return_string;
    }

    /**
     * Holds one raw camera line together with the area and sub area that were current when it was
     * parsed; the line is split only when the area is shown.
     */
    private class TrafficCamera {

        String area;
        String subArea;
        String data;

        TrafficCamera(String area, String subArea, String data) {
            this.area = area;
            this.subArea = subArea;
            this.data = data;
        }

    }

    /**
     * Finishes this screen and opens the map with the current location, with transition animations
     * turned off on both sides of the switch.
     */
    private void backToMap() {
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra("from_splash_screen", false);
        intent.putExtra("from_another_bottomnavigation", true);
        intent.putExtra("defaultLongitude", SDBlackboard.currentLongitude);
        intent.putExtra("defaultLatitude", SDBlackboard.currentLatitude);

        finish();
        overridePendingTransition(0, 0);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private BottomNavigationView bottomNavigationView;
    /**
     * Every tab other than traffic finishes this activity, then starts its target with the current
     * location from SDBlackboard and no transition animation. It returns true so the bar marks the
     * tapped item as selected. Unknown item ids return false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            if (mContext == null) {
                return false;
            }

            switch (item.getItemId()) {
                case R.id.bottom_nav_def_home:
                    // The same extras as in backToMap, so the map opens at the current location.
                    Intent intent = new Intent(mContext, MapActivity.class);
                    intent.putExtra("from_splash_screen", false);
                    intent.putExtra("from_another_bottomnavigation", true);
                    intent.putExtra("defaultLongitude", SDBlackboard.currentLongitude);
                    intent.putExtra("defaultLatitude", SDBlackboard.currentLatitude);

                    ((Activity) mContext).finish();
                    overridePendingTransition(0, 0);
                    mContext.startActivity(intent);
                    overridePendingTransition(0, 0);

                    return true;

                case R.id.bottom_nav_def_directory:
                    // Directory, nearby and directions each receive the longitude, latitude and
                    // country code from SDBlackboard.
                    intent = new Intent(mContext, BusinessDirectoryActivity.class);
                    intent.putExtra("longitude", SDBlackboard.currentLongitude);
                    intent.putExtra("latitude", SDBlackboard.currentLatitude);
                    intent.putExtra("countryCode", SDBlackboard.currentCountryCode);

                    ((Activity) mContext).finish();
                    overridePendingTransition(0, 0);
                    mContext.startActivity(intent);
                    overridePendingTransition(0, 0);

                    return true;

                case R.id.bottom_nav_def_nearby:
                    intent = new Intent(mContext, NearbyActivityThree.class);
                    intent.putExtra("longitude", SDBlackboard.currentLongitude);
                    intent.putExtra("latitude", SDBlackboard.currentLatitude);
                    intent.putExtra("countryCode", SDBlackboard.currentCountryCode);

                    ((Activity) mContext).finish();
                    overridePendingTransition(0, 0);
                    mContext.startActivity(intent);
                    overridePendingTransition(0, 0);

                    return true;

                case R.id.bottom_nav_def_traffic:
                    // The traffic tab is this screen, so selecting it, including the
                    // setSelectedItemId call in initLayout, does nothing but accept the selection.
                    return true;

                case R.id.bottom_nav_def_directions:
                    intent = new Intent(mContext, DirectionActivity.class);
                    intent.putExtra("longitude", SDBlackboard.currentLongitude);
                    intent.putExtra("latitude", SDBlackboard.currentLatitude);
                    intent.putExtra("countryCode", SDBlackboard.currentCountryCode);

                    ((Activity) mContext).finish();
                    overridePendingTransition(0, 0);
                    mContext.startActivity(intent);
                    overridePendingTransition(0, 0);

                    return true;

            }

            return false;
        }
    };
}
