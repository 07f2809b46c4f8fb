/*
 * Shows live arrival times for the services at one bus stop, lets the user drag rows into a saved
 * order and pin up to MAXNOTIF of them as arrival notifications, and mixes in banner, interstitial
 * and rewarded video ads. initData derives the stop id, then a Remote Config fetch calls execute,
 * which reads the saved order and downloads the service list. downloadBusList builds the rows, and
 * downloadArrival fills in times and starts a one-second timer. All of these steps share
 * busArrivals, whose indices match adapter positions, with a banner placeholder at index 4 or at
 * the end. Reward points from watched videos decide in onResume whether an interstitial shows.
 */
package evvero.mobile.modules.locationdetail.bus;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.ArrowPositionRules;
import com.skydoves.balloon.Balloon;
import com.skydoves.balloon.BalloonAnimation;
import com.skydoves.balloon.OnBalloonDismissListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.core.SDPreferences;
import evvero.mobile.core.SDStory;
import evvero.mobile.core.ui.SdRecyclerViewItemDivider;
import evvero.mobile.core.ui.UIHelper;
import evvero.mobile.modules.common.WebViewCell;
import evvero.mobile.modules.locationdetail.LocationDetailActivity;
import evvero.mobile.modules.locationdetail.PlaceInfoFragment;
import evvero.mobile.modules.locationdetail.bus.service.BusArrivalServiceOutputV2;
import evvero.mobile.modules.locationdetail.bus.service.BusArrivalSingleService;
import evvero.mobile.modules.locationdetail.bus.service.BusArrivalSingleServiceInput;
import evvero.mobile.modules.locationdetail.bus.service.BusListService;
import evvero.mobile.modules.locationdetail.bus.service.BusListServiceInput;
import evvero.mobile.modules.locationdetail.bus.service.BusListServiceOutput;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.modules.sdmob.FullScreenBanner;
import evvero.mobile.modules.sdmob.SdMobHelper;
import evvero.mobile.sd.SDBlackboard;
import evvero.mobile.sd.SdMob;
import evvero.mobile.service.SDHttpServiceOutput;
import evvero.mobile.service.URLFactory;

/**
 * Builds on LocationDetailActivity, overriding its initLayout, initData and initEvents hooks, and
 * answers the swipe-to-refresh gesture itself. The inherited recycler adapter holds, in order, one
 * BusArrivalItem per bus, the busArrivalBanner cell kept in BAB, and a WebViewCell with the
 * description page at the end. Two private files back the screen: one per stop with the row order
 * and flags, and one shared by all stops with the active notifications.
 */
public class BusArrivalActivityV2 extends LocationDetailActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Delay and period, in milliseconds, of the timer that calls refresh; each tick only checks
     * the clock, and the download itself happens at most once per refreshSecond gap.
     */
    public static final long INTERVAL = 1000; //1 second
    /**
     * Minimum gap between timed arrival downloads. refresh divides the elapsed milliseconds by
     * 1000 and compares with a strict greater-than, so with 10 the next download fires only once
     * at least 11000 ms have passed, which at one tick per second is about the eleventh tick.
     */
    public static final int refreshSecond = 10; //set refresh every 10s

    private ImageButton BackButtonWhite;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout mLayoutBeforeInterstitial;
    private LinearLayout mLayoutWhiteBackground;
    private LinearLayout layout_balloon_container;
    private LinearLayout layout_wv_button_container;

    private RelativeLayout layout_before_interstitial_splash;
    private RelativeLayout button_business_share_save_layout;

    /**
     * Rows in display order: one entry per bus plus a placeholder whose busNumber is "banner". Its
     * indices equal adapter positions, and the drag handler, the swap in showAlert and the partial
     * notify ranges in downloadArrival all depend on that; the adapter's trailing WebViewCell has
     * no entry here.
     */
    private ArrayList<BusArrivalServiceOutputV2> busArrivals = new ArrayList<>();
    /**
     * Order read from the stop's file, or null when there is no file or it could not be read; null
     * tells downloadBusList to build the list in service order instead of merging.
     */
    private ArrayList<BusArrivalServiceOutputV2> busArrivalsSaved = new ArrayList<>();
    /**
     * Scratch list used only while merging newly listed buses into the saved order in
     * downloadBusList; it is cleared before each merge.
     */
    private ArrayList<BusArrivalServiceOutputV2> busArrivalsUpdate = new ArrayList<>();
    /**
     * Buses that currently have notifications, across all stops, as read from and written to the
     * shared busArrivalNotificationData file; it becomes null after a missing or failed read, so
     * every reader checks for null first.
     */
    private ArrayList<BusArrivalNotificationData> busArrivalNotificationData = new ArrayList<BusArrivalNotificationData>();

    /**
     * Created once by startTimer and cancelled in onDestroy; later calls to startTimer run the
     * task directly instead of scheduling it again.
     */
    private Timer timer;
    /**
     * Made in initLayout, and startTimer only builds a new one when this is null. A TimerTask can
     * be scheduled only once, so the existing timer is reused rather than given this task a second
     * time.
     */
    private TimerTask timerTask;
    /**
     * Last row built by downloadBusList; each row goes straight into the adapter, so this only
     * ever holds the most recent one.
     */
    private BusArrivalItem busArrivalItem;
    /**
     * Tooltip pointing at the notification bell; built in checkRemoteConfig only when
     * notifications are available, and polled for by showBalloon until it exists.
     */
    private Balloon balloon;
    private ImageView balloon_anchor;
    /**
     * Set to this activity in onResume; the notification confirmation and the interstitial
     * completion finish the screen through it.
     */
    private Activity mActivity;

    private Handler handler;
    private Button buttonRewardAd;
    /**
     * Ad returned by the last successful load; cleared on load failure, dismissal, show failure
     * and by the 15-second fallback. onUserEarnedReward grants points only while it is still
     * non-null.
     */
    private RewardedAd rewardedAd;

    private busArrivalBanner BAB;
    private ItemTouchHelper itemTouchHelper;

    /**
     * True from the start of a drag until the next arrival download completes or fails; while set,
     * swipe refresh and timed downloads are skipped so rows are not rebound in the middle of a
     * move.
     */
    private boolean onListMoved = false;
    /**
     * Bus rows added so far in a fresh build; when it reaches 4 the banner placeholder is
     * inserted, which puts the banner at adapter position 4.
     */
    private int counter;
    /**
     * Empty when initData could derive no id, in which case the row file name becomes just V2.
     */
    private String busStopIdString;      //key for busArrival list in memory
    /**
     * Venue text with the "Bus stop at" prefix removed, copied into each row and each notification
     * entry.
     */
    private String busStopVenueString;
    /**
     * Limit on entries in the shared notification file, checked in the bell handler of saved-order
     * rows and again in showAlert after the file is reread.
     */
    private static final int MAXNOTIF = 5;
    private int busNotifCounter = 0;
    /**
     * Cleared when Remote Config sets bus_arrival_notification to 2; showAlert then shows a
     * maintenance message instead of enabling notifications, and no tooltip balloon is built.
     */
    private boolean isAvailable = true;
    /**
     * Makes the maintenance dialog for rows that already have notifications appear only once per
     * activity instance, however many reloads happen.
     */
    private boolean showAlert = false;
    private boolean activeNotification = false;
    /**
     * Daily cap on rewarded videos, read from SDPreferences; while it is 0 the watch-video button
     * stays hidden and no daily count is saved after a reward.
     */
    private Long max_daily_watch_video_ads = 0L;
    /**
     * Points needed for one removal of pop-up ads; defaults to 2 unless both the watch-video
     * shortcut and reward ads are enabled, in which case initLayout reads it from SDPreferences.
     */
    private Long min_reward_req = 2L;
    /**
     * Suffixes rebuilt by setRewardCollectionText for singular or plural wording; their starting
     * values are overwritten before they are used.
     */
    private String Reward = " Reward ";
    private String Time = " time ";
    private String currentDate;

    /**
     * The stored daily counter as JSON text with keys dt (the date as dd-MM-yyyy) and w (videos
     * watched that day), and the date the in-memory count belongs to.
     */
    private String getDailyWatchVideoAds, datetime;
    /**
     * Videos watched on the date in datetime, and the user's total reward points; each earned
     * reward raises both by one.
     */
    private int today_watch_video_ads = 0;
    private int user_reward_collection = 0;
    /**
     * True from a load request until the loaded ad is shown; the 15-second fallback in
     * loadRewardedAds resets the button only while this and execAds are both still set.
     */
    private boolean RewardedAdLoaded = false;
    /**
     * Guard against starting a second ad request while one is loading or showing; set by the
     * button or the back dialog, cleared when the ad fails, is dismissed, grants a reward, or
     * times out.
     */
    private boolean execAds = false;

    boolean afterTapNotification=false;
    boolean reloadAllOnce=false;

    /**
     * Button captions; initLayout picks one at random, and every ad attempt restores that same
     * caption when it ends.
     */
    private final String[] rewardAdsButton = new String[]{
            "Tap to watch a video now and earn 1 point! Use your point to disable pop‑up ads the next time you open the app.",
            "Enjoy an ad‑free experience! Tap to watch a video now to earn 1 point, then use it to block pop‑up ads on your next session.",
            "Watch a video now to earn 1 point and no pop‑up ads next time! Tap this button to watch it now.",
            "Want to skip pop‑up ads later? Tap to watch a video now and collect 1 point to turn them off on your next app launch!",
            "Level up your experience! Tap to watch a video now, get 1 point, and enjoy the app with no pop‑up ads next time!"
    };
    private int randomIndex = 0;
    /**
     * Set when the user chose Watch it! on the leave prompt. Whichever of the dismissal callback,
     * the no-reward path or the alert's OK button sees it first clears it and leaves the screen,
     * so the exit happens once.
     */
    private  boolean finishAfterWatch = false;
    /**
     * Index a row is moved to when its notification is turned on. downloadBusList counts active
     * rows in saved order and skips 4, the banner slot: with 2 active rows it is 2, and with 4 it
     * becomes 5.
     */
    private int lastActivePos = 0;
    /**
     * Value of the which_ads_to_show_first key, with 3 mapped to 1 when it is read; passed to each
     * new busArrivalBanner and checked before pausing or resuming it.
     */
    private Long whichAds = 1L;
    private String newPosText = "";
    private String newPosMessage = "";

    /**
     * Time in milliseconds of the last timed download; it stays 0 until the first tick, which only
     * records the time without downloading. resetLastRefresh moves it forward after a drag.
     */
    long lastRefresh = 0;
    long lastBannerRefresh = 0;
    private boolean showInterstitialAd = true;
    private boolean dont_show_interstitial_after_back = false;
    /**
     * Chooses the splash ad units in loadInterstitial and, while true, keeps the activity open
     * after the interstitial; onResume sets it before loading.
     */
    private boolean show_int_splash = false;
    /**
     * Passed to FullScreenBanner.showFullScreenBannerWhenReady, and the delay after which
     * loadInterstitial aborts the ad and hides the cover; onResume raises them from 2 and 5
     * seconds to 5 and 10 seconds before loading.
     */
    private int interstitial_timer = 2000;
    private int interstitial_timout = 5000;


    /**
     * Runs the base layout setup first so the inherited views such as recyclerViewContent,
     * mBackButton and mTitleBar exist. It then swaps in this screen's white back button, shows the
     * watch-video shortcut when its daily rules allow, and prepares the timer task and the swipe
     * colours.
     */
    @Override
    protected void initLayout() {
        super.initLayout();
        is_bus_arrival = true;

        onListMoved = false;
        recyclerViewContent.addItemDecoration(new SdRecyclerViewItemDivider(this));

        button_business_share_save_layout = (RelativeLayout) findViewById(R.id.button_business_share_save_layout);
        BackButtonWhite = (ImageButton) findViewById(R.id.BackButtonWhite);
        mLayoutBeforeInterstitial = (LinearLayout) findViewById(R.id.layout_before_interstitial);
        layout_before_interstitial_splash = (RelativeLayout) findViewById(R.id.layout_before_interstitial_splash);

        mLayoutWhiteBackground = (LinearLayout) findViewById(R.id.layout_white_background);
        layout_balloon_container = (LinearLayout) findViewById(R.id.layout_balloon_container);
        balloon_anchor = (ImageView) findViewById(R.id.balloon_anchor);

        layout_wv_button_container = (LinearLayout) findViewById(R.id.layout_wv_button_container);
        // Hidden by default; only the reward checks below make the watch-video container visible.
        layout_wv_button_container.setVisibility(View.GONE);

        buttonRewardAd = (Button) findViewById(R.id.buttonRewardAd);
        // The random caption index is kept so the same caption can be restored after each ad
        // attempt.
        randomIndex = new Random().nextInt(rewardAdsButton.length);
        buttonRewardAd.setText(rewardAdsButton[randomIndex]);

        // The shortcut needs the shortcut setting, reward ads enabled and a positive daily cap
        // before any counter is read.
        if (SDPreferences.getInstance().getWatchVideoShortcut()) {
            if (SDPreferences.getInstance().getShowRewardAd() > 0) {
                user_reward_collection = SDPreferences.getInstance().getRewardCollection(BusArrivalActivityV2.this);
                max_daily_watch_video_ads = SDPreferences.getInstance().getMaxWatchVideoAds();
                min_reward_req = SDPreferences.getInstance().getMinRewardReq();

                if (max_daily_watch_video_ads > 0) {
                    getDailyWatchVideoAds = SDPreferences.getInstance().getDailyWatchVideoAds();
                    if (getDailyWatchVideoAds.length() > 1) {    //the first time the length of the string is 1
                        //this is not the first time
                        try {
                            // On the same day the button shows while the saved count is at most
                            // the cap, so with a cap of 3 it is still offered after 3 views. Any
                            // other date counts as a new day and the button shows. A parse failure
                            // leaves the button hidden.
                            JSONObject dwv = new JSONObject(getDailyWatchVideoAds);
                            datetime = dwv.getString("dt");
                            today_watch_video_ads = dwv.getInt("w");

                            // Dates are compared as dd-MM-yyyy text in the device's default time
                            // zone and locale, so the day rolls over at local midnight.
                            currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());

                            if (datetime.equals(currentDate)) {
                                //same day
                                if (today_watch_video_ads <= max_daily_watch_video_ads) {
                                    layout_wv_button_container.setVisibility(View.VISIBLE);
                                    showRewardBalloonTips();
                                }
                            } else {
                                //new day, ignore the saved date
                                datetime = currentDate;
                                layout_wv_button_container.setVisibility(View.VISIBLE);
                                showRewardBalloonTips();
                            }

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    } else {
                        //first time, start from today
                        currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
                        datetime = currentDate;

                        layout_wv_button_container.setVisibility(View.VISIBLE);
                        showRewardBalloonTips();
                    }
                }
            }
        }

        // execAds makes repeated taps do nothing until the current attempt ends; the caption
        // changes at once as feedback.
        buttonRewardAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!execAds) {
                    execAds = true;
                    buttonRewardAd.setText("Loading... Please Wait!");
                    reCheckMaxWatchVideoAds();
                }
            }
        });

        // The inherited share and save row and back button are hidden in favour of
        // BackButtonWhite, whose handler adds the reward prompt.
        button_business_share_save_layout.setVisibility(View.GONE);
        mBackButton.setVisibility(View.GONE);


        BackButtonWhite.setVisibility(View.VISIBLE);
        layout_cell_line.setVisibility(View.VISIBLE);

        mTitleBar.setText("Bus Timing");

        // Each tick posts refresh(false) to the UI thread, since a TimerTask runs on the timer's
        // own thread and refresh touches views.
        timerTask = new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        refresh(false);
                    }
                });
            }
        };

        // This activity is the refresh listener, and onRefresh ignores the gesture while a drag is
        // in progress.
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.primary_red_dark,
                R.color.primary_red,
                R.color.primary_brown,
                R.color.primary_yellow);
    }
    /**
     * Shows a one-time dialog about the watch-video button, queued through the container so it
     * runs on the UI thread once the view is attached. Nothing happens once the reminder
     * preference is off.
     */
    private void showRewardBalloonTips() {
        if (SDPreferences.getInstance().getBalloonWatchVideoShortcutReminder()) {
            layout_wv_button_container.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BusArrivalActivityV2.this);
                    builder.setMessage("We have added the Watch Video button for you to earn CityMaps Rewards while you wait for the bus.");

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
            // Cleared outside the posted runnable, so the preference is already off even if the
            // dialog never appears.
            SDPreferences.getInstance().setBalloonWatchVideoShortcutReminder(false);
        }
    }
    /**
     * Rechecks the daily cap at tap time, because the date may have changed since the screen
     * opened. On the same day the count must be at most max_daily_watch_video_ads, otherwise the
     * caption is reset and a limit dialog appears; a different day always loads.
     */
    private void reCheckMaxWatchVideoAds() {
        // datetime holds today's date as set in initLayout or by the last earned reward.
        String saved_datetime = datetime;
        currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        if (saved_datetime.equals(currentDate)) {
            if (today_watch_video_ads <= max_daily_watch_video_ads) {
                loadRewardedAds();
            } else {
                layout_wv_button_container.post(new Runnable() {
                    @Override
                    public void run() {
                        execAds = false;
                        buttonRewardAd.setText(rewardAdsButton[randomIndex]);
                        AlertDialog.Builder builder = new AlertDialog.Builder(BusArrivalActivityV2.this);
                        builder.setMessage("You have reached your maximum video viewing limit today! Please try again tomorrow.");

                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
            }
        } else {
            //new day, run loadRewardedAds
            loadRewardedAds();
        }
    }

    /**
     * Requests a rewarded ad for the unit SdMobHelper gives for SdMob.rewarded. A successful load
     * goes straight to showRewardedAds; a failure clears the ad and execAds and shows a message.
     */
    private void loadRewardedAds() {
        RewardedAdLoaded = true;
        SdMobHelper.SdMobUnit sdMobUnit = SdMobHelper.getInstance(BusArrivalActivityV2.this).getSdMobUnit(SdMob.rewarded);
        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedAd.load(BusArrivalActivityV2.this, sdMobUnit.id, adRequest, new RewardedAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error.
                rewardedAd = null;
                execAds = false;
                showRewardAdAlert("Unable to load a video right now! Please try again later");
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                rewardedAd = ad;
                showRewardedAds();
            }
        });
        //put this for failsafe when onAdLoaded / onAdFailedToLoad is not called within this activity
        buttonRewardAd.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only acts if neither a show nor a failure callback has run: showRewardedAds
                // clears RewardedAdLoaded and a failure clears execAds, and either makes this
                // check false.
                if(RewardedAdLoaded && execAds){
                    rewardedAd = null;
                    execAds = false;
                    buttonRewardAd.setText(rewardAdsButton[randomIndex]);
                }
            }
        }, 15000); // 15 seconds

    }
    /**
     * Attaches full-screen callbacks and shows the loaded ad, doing nothing when rewardedAd is
     * null. The dismissal and show-failure callbacks both drop the ad reference so it cannot be
     * shown twice, and the reward listener does the point bookkeeping.
     */
    private void showRewardedAds() {
        if(rewardedAd!=null) {
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Log.d("AdService", "Ad was clicked.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    // Set the ad reference to null so you don't show the ad a second time.
                    Log.d("AdService", "Ad dismissed fullscreen content.");
                    // Clearing rewardedAd here means a reward callback that arrives after
                    // dismissal finds it null and grants no points.
                    execAds = false;
                    rewardedAd = null;

                    buttonRewardAd.post(new Runnable() {
                        @Override
                        public void run() {
                            buttonRewardAd.setText(rewardAdsButton[randomIndex]);
                            if(finishAfterWatch){
                                finishAfterWatch = false;
                                BackButtonWhite.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With from_sd_ai the screen opens MapActivity flagged
                                        // with from_splash_screen before closing; otherwise it
                                        // just finishes. Every finishAfterWatch path and the back
                                        // button use this same exit.
                                        if(from_sd_ai){
                                            final Intent intent = new Intent(BusArrivalActivityV2.this, MapActivity.class);
                                            intent.putExtra("from_splash_screen", true);
                                            finish();
                                            startActivity(intent);
                                        }else {
                                            finish();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    Log.d("AdService", "Ad failed to show fullscreen content.");
                    execAds = false;
                    rewardedAd = null;
                    showRewardAdAlert("Unable to load a video right now! Please try again later");
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log.d("AdService", "Ad recorded an impression.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d("AdService", "Ad showed fullscreen content.");
                }
            });
        }
        if (rewardedAd != null) {
            // Cleared before showing, so the 15-second fallback in loadRewardedAds no longer
            // resets the button while the video plays.
            RewardedAdLoaded = false;
            Activity activityContext = BusArrivalActivityV2.this;
            rewardedAd.setImmersiveMode(true);
            rewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    // Handle the reward.
                    if(rewardedAd!=null) {
                        String rewardMessage = "(BusArrivalActivity) Earned the reward = " + rewardItem.getAmount() + " " + rewardItem.getType();
                        Log.d("AdService", rewardMessage);

                        // Worked example: with 2 points and 1 video today this makes 3 points and
                        // 2 videos; the point total is saved at once, and the daily count only
                        // when a cap is set.
                        today_watch_video_ads++;
                        user_reward_collection++;
                        SDPreferences.getInstance().setRewardCollection(BusArrivalActivityV2.this, user_reward_collection);

                        // The stored counter is always stamped with today's date.
                        currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
                        datetime = currentDate;
                        if (max_daily_watch_video_ads > 0) {
                            String setDailyWatchVideoAds = "";
                            try {
                                JSONObject watch_video_dates = new JSONObject();
                                watch_video_dates.put("dt", currentDate);
                                watch_video_dates.put("w", today_watch_video_ads);
                                setDailyWatchVideoAds = watch_video_dates.toString();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            Log.d("AdService", "(BusArrivalActivity) setDailyWatchVideoAds = " + setDailyWatchVideoAds);
                            SDPreferences.getInstance().setDailyWatchVideoAds(setDailyWatchVideoAds);
                        }

                        execAds = false;
                        // Posts an event whose URL URLFactory.createGantRewardedAdsWatchShortcut
                        // builds from today's date as yyyy.MM.dd.
                        Date gant_Date = new Date();
                        SimpleDateFormat gant_sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
                        String gant_string_date = gant_sdf.format(gant_Date);
                        SDStory.post(URLFactory.createGantRewardedAdsWatchShortcut(gant_string_date), SDStory.createDefaultParams());

                        showRewardAdAlert(setRewardCollectionText());
                    }else{
                        // No points here: only execAds and the caption are reset, and a pending
                        // finishAfterWatch exit still runs.
                        execAds=false;
                        buttonRewardAd.post(new Runnable() {
                            @Override
                            public void run() {
                                buttonRewardAd.setText(rewardAdsButton[randomIndex]);
                                if(finishAfterWatch){
                                    finishAfterWatch = false;
                                    BackButtonWhite.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(from_sd_ai){
                                                final Intent intent = new Intent(BusArrivalActivityV2.this, MapActivity.class);
                                                intent.putExtra("from_splash_screen", true);
                                                finish();
                                                startActivity(intent);
                                            }else {
                                                finish();
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
        }
    }
    /**
     * Builds the message shown after a reward from user_reward_collection, min_reward_req and
     * max_daily_watch_video_ads. Below one point or below the minimum it says how far off the user
     * is. At or above the minimum it also sets the reward-reminder and no-reward-left preferences
     * and reports how many removals the points buy.
     */
    private String setRewardCollectionText(){
        int delta;
        int NoAd;
        String get_no_ad_message = "";
        if (user_reward_collection < 1) {
            get_no_ad_message = "You have 0 Reward Point. You will see popup ads when you start the app, add one point to have one time removal.";
        } else if (user_reward_collection < min_reward_req) {  //less than minimum
            // Example: 1 point with a minimum of 3 gives delta 2 and the add more wording; with a
            // minimum of 2, delta 1 gives add one more.
            delta = min_reward_req.intValue() - user_reward_collection;
            Log.d("AdService", "(BusArrivalActivity) delta = " + delta + " (" + min_reward_req + " - " + user_reward_collection + ")");
            if (delta < 2) {
                get_no_ad_message = "You've collected " + user_reward_collection + " Reward Point, add one more to have one time popup ads removal.";
            } else {
                get_no_ad_message = "You've collected " + user_reward_collection + " Reward Point, add more to have one time popup ads removal.";
            }
        } else {
            SDPreferences.getInstance().setBalloonRewardAdReminder(true);
            SDPreferences.getInstance().setNoRewardLeftOnBusTiming(true);
            if (user_reward_collection > 1) {
                Reward = " Reward Points";
            } else {
                Reward = " Reward Point";
            }
            // Dividing the int by the Long is whole-number long division, so the floor changes
            // nothing further: 5 points with a minimum of 2 give 2 removals and the word times.
            NoAd = (int) Math.floor(user_reward_collection / min_reward_req);
            Log.d("AdService", "(BusArrivalActivity) NoAd = " + NoAd + " (" + user_reward_collection + " : " + min_reward_req + ")");

            if (NoAd < 2) {
                Time = " time";
            } else {
                Time = " times";
            }

            String add_point_text = "";
            // The hint about the next removal is added only while the total is below the daily
            // cap.
            if (user_reward_collection < max_daily_watch_video_ads) {
                int Ad;
                if (min_reward_req < 2) {  //1 reward point: removal of pop ads
                    // With a minimum of 1 each point is one removal, so one more point gives
                    // user_reward_collection + 1 removals: 3 points give 4 times.
                    Ad = (int) Math.floor((user_reward_collection + 1) / min_reward_req); //removal of pop ads

                    if (Ad > 1) {
                        add_point_text = " Add one more point to have " + Ad + " times removal.";
                    } else if (Ad == 1) {
                        add_point_text = " Add one more point to have one time removal.";
                    }

                } else { //2 or more reward point : removal of pop ads

                    // Rounds up to the next removal count that one more point can reach, then
                    // computes the points still missing: 3 points with a minimum of 2 give Ad 2
                    // and delta 1, and 4 points with a minimum of 3 give Ad 2 and delta 2.
                    Ad = (int) Math.ceil((user_reward_collection + 1) / min_reward_req.doubleValue());
                    delta = (Ad * min_reward_req.intValue()) - user_reward_collection;
                    if (delta > 1) {
                        add_point_text = ". Add " + delta + " more points to have " + Ad + " times removal.";
                    } else if (delta == 1) {
                        add_point_text = ". Add one more point to have " + Ad + " times removal.";
                    }
                }
            }

            if (NoAd > 0) {
                get_no_ad_message = "You've collected " + user_reward_collection + Reward + " and have " + NoAd + Time + " popup ads removal." + add_point_text;
            } else {
                get_no_ad_message = "You've collected " + user_reward_collection + Reward + "." + add_point_text;
            }
        }

        return get_no_ad_message;
    }

    /**
     * Restores the button caption and shows the message in a dialog; pressing OK carries out a
     * pending finishAfterWatch exit. Used for load and show failures as well as for the reward
     * summary.
     */
    private void showRewardAdAlert(String message){
        layout_wv_button_container.post(new Runnable() {
            @Override
            public void run() {
                buttonRewardAd.setText(rewardAdsButton[randomIndex]);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(BusArrivalActivityV2.this);
                alertBuilder.setMessage(message);
                alertBuilder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if(finishAfterWatch){
                                    finishAfterWatch = false;
                                    BackButtonWhite.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(from_sd_ai){
                                                final Intent intent = new Intent(BusArrivalActivityV2.this, MapActivity.class);
                                                intent.putExtra("from_splash_screen", true);
                                                finish();
                                                startActivity(intent);
                                            }else {
                                                finish();
                                            }

                                        }
                                    });
                                }
                            }
                        });
                AlertDialog showAlertDialog = alertBuilder.create();
                showAlertDialog.show();
            }
        });
    }

    /**
     * Derives the stop id that names the saved files and the arrival requests and stores it in the
     * field. It then starts the Remote Config fetch that leads to the first download and schedules
     * the periodic notification worker.
     */
    @Override
    protected void initData() {
        super.initData();

        // A local id is built first and copied into the field at the end, so every branch below
        // edits the same string.
        String busStopIdString = "";

        if (mData != null) {

            // busStopId always loses its first character, and a uniqueID only does when it starts
            // with B, so "B12345" becomes "12345".
            if (mData.busStopId != null) {
                busStopIdString = mData.busStopId.substring(1);
            } else {

                if (mData.uniqueID != null && mData.uniqueID.startsWith("B")) {
                    busStopIdString = mData.uniqueID.substring(1);
                } else {
                    // Otherwise the id is cut from an address or venue longer than five
                    // characters. The address takes priority unless it reads No Address, and a
                    // venue must contain "(B". If neither qualifies the id stays empty and the
                    // cutting below changes nothing.
                    if (mData.address != null && mData.address.length() > 5 && !mData.address.equalsIgnoreCase("No Address")) {
                        busStopIdString = mData.address;
                    } else if (mData.venue != null && mData.venue.length() > 5 && mData.venue.contains("(B")) {
                        busStopIdString = mData.venue;
                    }
                    // The id runs from after "(B", or after the first B when there is no "(B", up
                    // to the first ")" if that lies past the start, otherwise to the end. For "Stn
                    // (B123)" the marks are at 4 and 9, giving "123"; for "Stop B123" there is no
                    // ")", also giving "123".
                    int second_bracket = busStopIdString.indexOf(")");
                    int first_bracket = busStopIdString.indexOf("(B");
                    if (first_bracket < 0) {
                        first_bracket = busStopIdString.indexOf("B");
                        if (first_bracket >= 0) {
                            if (second_bracket > first_bracket + 1) {
                                busStopIdString = busStopIdString.substring(first_bracket + 1, second_bracket);
                            } else {    //can't find the closing brackets
                                int address_len = busStopIdString.length();
                                if (address_len > first_bracket + 1) {
                                    busStopIdString = busStopIdString.substring(first_bracket + 1, address_len);
                                }
                            }
                        }
                    } else { //first bracket is found
                        if (second_bracket > first_bracket + 2) {
                            busStopIdString = busStopIdString.substring(first_bracket + 2, second_bracket);
                        } else {    //can't find the closing brackets
                            int address_len = busStopIdString.length();
                            if (address_len > first_bracket + 2) {
                                busStopIdString = busStopIdString.substring(first_bracket + 2, address_len);
                            }
                        }
                    }
                }
            }

            // Runs only when mData exists, since it reads its coordinates.
            generateMapImageURL();

        }

        // Posts with the id even when mData was null and the id is empty.
        SDStory.post(URLFactory.createGantPlaceBusStop(busStopIdString), SDStory.createDefaultParams());
        // Set before checkRemoteConfig because execute, reached from its completion, reads the
        // field for file names and requests.
        this.busStopIdString = busStopIdString;
        // Example: "Bus stop at Main Rd" becomes "Main Rd".
        busStopVenueString = (mData != null && mData.venue != null) ? mData.venue.replace("Bus stop at", "").trim() : "";
        checkRemoteConfig();


        // Scheduled on every visit, but the KEEP policy leaves an already queued job in place.
        startServiceViaWorker();

    }

    /**
     * Builds a static map image URL from mData's coordinates and, when one is returned, resizes
     * the photo button to 128 by 90 through UIHelper.toPixel and passes the URL to the place info
     * fragment.
     */
    private void generateMapImageURL() {
        String URLMapImage = URLFactory.createURLMapImage(true, mData.longitude,
                mData.latitude, 296, 180, 13);

        if (URLMapImage != null) {
            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams((int) UIHelper.toPixel(128), (int) UIHelper.toPixel(90));

            button_business_photo_layout.setLayoutParams(layoutParam);

            placeInfoFragment.setImageURI(URLMapImage);
        }
    }



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * BAB is paused with 0 before the base pause, while bell taps pause it with -1 instead.
     */
    @Override
    public void onPause() {
        if(BAB!=null)
            BAB.pause(0);

        super.onPause();

    }

    /**
     * Runs once Remote Config has answered or failed. It shows the bell tooltip when notifications
     * are available and the preference still asks for it, creates the banner cell, then loads the
     * saved order and downloads the bus list with the timer to start afterwards.
     */
    private void execute() {
        if (isAvailable) {
            if (SDPreferences.getInstance().getBusNotifTooltip()) {
                showBalloon();
            }
        }
        if (whichAds == 3L) {
            return;
        }
        // A new banner object on each run; the rows built later all share this one.
        BAB = new busArrivalBanner(this, whichAds, new JSONArray());

        readBusArrivalsFromMemory();

        downloadBusList(true);
    }

    /**
     * Checks once a second, through the swipe layout's queue, whether checkRemoteConfig has built
     * the balloon, and shows it above balloon_anchor with its container revealed as soon as it
     * exists; it keeps reposting itself while balloon is null.
     */
    private void showBalloon() {
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            public void run() {
                if (balloon != null) {
                    layout_balloon_container.setVisibility(View.VISIBLE);
                    balloon.showAlignTop(balloon_anchor);
                } else {
                    showBalloon();
                }
            }
        }, 1000); //retry until the balloon has been built
    }

    /**
     * Rebuilds the list from the file just written: rereads the saved order and downloads the bus
     * list again, which also restarts arrival downloads and runs an extra timer tick.
     */
    private void reexecute(int mode) {
        if(BAB==null && whichAds==3L) {
            BAB = new busArrivalBanner(BusArrivalActivityV2.this, whichAds,new JSONArray());
        }
        readBusArrivalsFromMemory();
        downloadBusList(true);
    }

    /**
     * Loads the saved row order, banner placeholder included, through Java serialization; any
     * missing file or read failure leaves busArrivalsSaved null so the list is rebuilt in service
     * order.
     */
    private void readBusArrivalsFromMemory() {
        // The file name is the stop id and "V2", with everything but letters and digits removed:
        // the name the list is written under.
        String ID = (busStopIdString + "V2").replaceAll("[^a-zA-Z0-9]", "");
        try {
            File file1 = getFileStreamPath(ID);
            if (file1!=null && file1.exists()) {
                busArrivalsSaved = new ArrayList<>();
                try (FileInputStream fis1 = openFileInput(ID);
                     ObjectInputStream ois1 = new ObjectInputStream(fis1)) {
                    busArrivalsSaved = (ArrayList<BusArrivalServiceOutputV2>) ois1.readObject();
                }
            } else {
                busArrivalsSaved = null;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            busArrivalsSaved = null;
        } catch (IOException e) {
            e.printStackTrace();
            busArrivalsSaved = null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            busArrivalsSaved = null;
        }
    }

    /**
     * Empties the adapter, then fetches the services at this stop. On success it rebuilds
     * busArrivals and the adapter either in service order, when no saved order exists, or in the
     * saved order merged with any new services. It then appends the description cell, restores the
     * scroll position and calls downloadArrival. On failure nothing is added back, so the list
     * stays empty.
     */
    private void downloadBusList(final boolean startTimer) {

        recyclerViewContentAdapter.clear();
        recyclerViewContentAdapter.notifyDataSetChanged();
        Handler handler = new Handler();
        layoutProgressBar.setVisibility(View.GONE);
        counter = 0;
        // If encoding fails the raw id is sent.
        String busStopIdStringUTF8 = busStopIdString;
        try {
            busStopIdStringUTF8 = URLEncoder.encode(busStopIdString, "utf-8");
        } catch (Exception e) {

        }

        BusListService mService = new BusListService(new BusListServiceInput(busStopIdStringUTF8)) {
            boolean busExists = false;
            @Override
            public void onSuccess(SDHttpServiceOutput<BusListServiceOutput> mOutput) {


                // First visit to this stop: rows follow the service order and every notification
                // starts off.
                if (busArrivalsSaved == null) { //just use normal one
                    busArrivals = new ArrayList<>();

                    int no = 0;
                    for (BusListServiceOutput busList : mOutput.childs) {
                        no++;

                        BusArrivalServiceOutputV2 ba = new BusArrivalServiceOutputV2();
                        ba.busNumber = busList.busNumber;
                        ba.busStopId = busStopIdString;
                        ba.busType = busList.busType;
                        ba.notification = false;
                        ba.busStopVenue= busStopVenueString;
                        busArrivals.add(ba);

                        // no is a 1-based count of bus rows only, passed to each BusArrivalItem.
                        busArrivalItem = new BusArrivalItem(BusArrivalActivityV2.this, ba,busStopIdString,
                                no, new BusArrivalItem.OnTapNotification() {
                            @Override
                            public void onTap(String busNumber, String busStopId, int position, boolean isChecked, int no, String blockMessage) {
                                // Turning a bell on goes through showAlert's confirmation. Turning
                                // it off clears the row's flag and, unless BusArrivalItem supplied
                                // a block message longer than one character, saves the change
                                // through UpdateBusArrivalsData.
                                if (whichAds==3L && BAB!=null) {
                                    afterTapNotification=true;
                                    BAB.pause(-1);
                                    Log.d("AdService","ApVideo pause after tap notification "+afterTapNotification);
                                }

                                if (isChecked) {
                                    showAlert(busNumber, busStopId, position, ba);
                                } else {
                                    ba.notification = false;
                                    ba.busStopVenue= busStopVenueString;
                                    if (blockMessage.length()>1){
                                        Toast.makeText(getApplicationContext(), blockMessage, Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                        Toast.makeText(getApplicationContext(), "Bus " + busNumber + " arrival notification off", Toast.LENGTH_SHORT).show();
                                        UpdateBusArrivalsData(busNumber, busStopId, ba.notification);
                                    }
                                }
                            }

                            @Override
                            public void onQueue() {
                                Toast.makeText(getApplicationContext(), "In queueing, please wait and try again in few seconds", Toast.LENGTH_SHORT).show();
                           }
                        });
                        recyclerViewContentAdapter.add(busArrivalItem);
                        counter++;

                        // After the fourth bus a placeholder and the shared banner cell go in, so
                        // the banner sits at adapter position 4 and index 4 of busArrivals.
                        if (counter == 4) {

                            BusArrivalServiceOutputV2 b = new BusArrivalServiceOutputV2();
                            b.busType = "banner";
                            b.busNumber = "banner";
                            b.serviceNumber = "banner";
                            b.sId = "banner";
                            busArrivals.add(b);
                            BAB.setBannerLoading(true);
                            recyclerViewContentAdapter.add(BAB);
                        }

                    }
                    // With fewer than four buses the counter never reaches 4, so the banner is
                    // appended after the last bus instead; with no buses it is the only row.
                    if(mOutput.childs.size()<4) {

                        BusArrivalServiceOutputV2 b = new BusArrivalServiceOutputV2();
                        b.busType = "banner";
                        b.busNumber = "banner";
                        b.serviceNumber = "banner";
                        b.sId = "banner";
                        busArrivals.add(b);
                        BAB.setBannerLoading(true);
                        recyclerViewContentAdapter.add(BAB);
                    }

                } else {
                    // The saved list holds the buses plus one banner placeholder, so a size other
                    // than services + 1 means the service list changed. For example, 6 saved rows
                    // with 5 services skip the merge, and 6 saved with 6 services run it. Equal
                    // sizes skip it even when the set of services differs.
                    if (busArrivalsSaved.size() != mOutput.childs.size() + 1) {
                        //do update here
                        busArrivalsUpdate.clear();
                        // Copies keep the saved fields, notification flags included; services
                        // missing from the saved list are appended after them with notifications
                        // off.
                        for (BusArrivalServiceOutputV2 baSaved : busArrivalsSaved) {
                            BusArrivalServiceOutputV2 baNew = new BusArrivalServiceOutputV2();
                            baNew.busNumber = baSaved.busNumber;
                            baNew.busStopId = baSaved.busStopId;
                            baNew.busType = baSaved.busType;
                            baNew.notification = baSaved.notification;
                            baNew.busStopVenue = baSaved.busStopVenue;
                            busArrivalsUpdate.add(baNew);
                        }
                        for (BusListServiceOutput busList2 : mOutput.childs) {
                            busExists = false;
                            // busExists ends true if any saved row matches the number ignoring
                            // case, or if the service itself is named banner.
                            for (BusArrivalServiceOutputV2 ba2 : busArrivalsSaved) {
                                if (busList2.busNumber.equalsIgnoreCase(ba2.busNumber)) {
                                    busExists = true;
                                    continue;
                                }else if (busList2.busNumber.equals("banner")){
                                    busExists = true;
                                }
                            }
                            if (!busExists) {
                                BusArrivalServiceOutputV2 ba3 = new BusArrivalServiceOutputV2();
                                ba3.busNumber = busList2.busNumber;
                                ba3.busStopId = busStopIdString;
                                ba3.busType = busList2.busType;
                                ba3.notification = false;
                                ba3.busStopVenue = busStopVenueString;
                                busArrivalsUpdate.add(ba3);
                            }
                        }
                        // busArrivalsSaved is replaced with fresh copies of the merged list; the
                        // file is only updated later, when downloadArrival writes busArrivals.
                        busArrivalsSaved = new ArrayList<>();
                        for (BusArrivalServiceOutputV2 baU : busArrivalsUpdate) {
                            BusArrivalServiceOutputV2 baV = new BusArrivalServiceOutputV2();
                            baV.busNumber = baU.busNumber;
                            baV.busStopId = baU.busStopId;
                            baV.busType = baU.busType;
                            baV.notification = baU.notification;
                            baV.busStopVenue = baU.busStopVenue;
                            busArrivalsSaved.add(baV);
                        }
                    }


                    // Rows follow the saved order, but only buses the service still lists get a
                    // row, and a saved bus the service dropped is skipped.
                    busArrivals = new ArrayList<>();

                    int no = 0;
                    lastActivePos = 0;
                    for (BusArrivalServiceOutputV2 baSaved : busArrivalsSaved) {
                        for (BusListServiceOutput busList2 : mOutput.childs) {
                            if (baSaved.busNumber.equalsIgnoreCase(busList2.busNumber)) {
                                BusArrivalServiceOutputV2 ba5 = new BusArrivalServiceOutputV2();
                                ba5.busNumber = baSaved.busNumber;
                                ba5.busStopId = baSaved.busStopId;
                                ba5.busType = baSaved.busType;
                                ba5.notification = baSaved.notification;
                                ba5.busStopVenue = baSaved.busStopVenue;

                                // Counts notified rows in saved order; lastActivePos jumps from 4
                                // to 5 so the banner slot is never the target.
                                if (ba5.notification) {
                                    lastActivePos++;
                                }
                                if (lastActivePos == 4){
                                    lastActivePos = lastActivePos + 1;
                                }
                                // A saved row with its notification on, while notifications are
                                // under maintenance, triggers the maintenance dialog once per
                                // activity.
                                if (ba5.notification && (!isAvailable) && (!showAlert)) {
                                    showAlert = true;
                                    BusArrivalActivityV2.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialog alertDialog = new AlertDialog.Builder(BusArrivalActivityV2.this).setTitle("Info")
                                                    .setMessage("Bus timing notification is under maintenance.\nYou can still monitor the bus arrival times on this page as usual.")
                                                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create();
                                            alertDialog.setCancelable(false);
                                            alertDialog.setCanceledOnTouchOutside(false);
                                            alertDialog.show();
                                        }
                                    });
                                }

                                busArrivals.add(ba5);
                                no++;

                                busArrivalItem = new BusArrivalItem(BusArrivalActivityV2.this, ba5,busStopIdString,
                                        no, new BusArrivalItem.OnTapNotification() {
                                    @Override
                                    public void onTap(String busNumber, String busStopId, int position, boolean isChecked, int no, String blockMessage) {

                                        if (whichAds==3L && BAB!=null) {
                                            afterTapNotification = true;
                                            BAB.pause(-1);
                                            Log.d("AdService","ApVideo pause after tap notification "+afterTapNotification);
                                        }

                                        // Here the bell checks the count already in memory against
                                        // MAXNOTIF before asking, and showAlert rereads the file
                                        // and checks again.
                                        if (isChecked) {
                                            busNotifCounter = 0;
                                            if (busArrivalNotificationData != null) {
                                                busNotifCounter = busArrivalNotificationData.size();
                                            }

                                            if (busNotifCounter >= MAXNOTIF) {
                                                showAlertTurnOff();
                                            } else {
                                                showAlert(busNumber, busStopId, position, ba5);
                                            }
                                        } else {
                                            ba5.notification = false;
                                            ba5.busStopVenue= busStopVenueString;
                                            if (blockMessage.length()>1){
                                                Toast.makeText(getApplicationContext(), blockMessage, Toast.LENGTH_SHORT).show();
                                            }
                                            else {
                                                Toast.makeText(getApplicationContext(), "Bus " + busNumber + " arrival notification off", Toast.LENGTH_SHORT).show();
                                                UpdateBusArrivalsData(busNumber, busStopId, ba5.notification);
                                            }
                                        }


                                    }
                                    @Override
                                    public void onQueue() {
                                        Toast.makeText(getApplicationContext(), "In queueing, please wait and try again in few seconds", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                recyclerViewContentAdapter.add(busArrivalItem);
                                break;

                            }
                            // The banner check runs against the first service compared and then
                            // breaks, so a saved placeholder is re-added where it was saved as
                            // long as the service list is not empty.
                            if(baSaved.busNumber.equals("banner")){
                                BusArrivalServiceOutputV2 b = new BusArrivalServiceOutputV2();
                                b.busType = "banner";
                                b.busNumber = "banner";
                                b.serviceNumber = "banner";
                                b.sId = "banner";
                                busArrivals.add(b);
                                BAB.setBannerLoading(true);
                                recyclerViewContentAdapter.add(BAB);
                                break;
                            }
                        }
                    }
                }
                // The description page goes last, after every row in busArrivals, so positions at
                // or beyond busArrivals.size() belong to it.
                String url = URLFactory.getServer() + "/api/?mode=bus&act=description&output=html&no_cache=1&country="+ SDBlackboard.currentCountryCode;

                recyclerViewContentAdapter.add(new WebViewCell(BusArrivalActivityV2.this,url));
                recyclerViewContentAdapter.notifyDataSetChanged();

                // reload resets lastFirstVisiblePosition to 0, so rebuilds after a drag or a
                // notification change return to the top. Scroll failures are ignored.
                if (lastFirstVisiblePosition >= 0) {
                    try {
                        recyclerViewContent.getLayoutManager().scrollToPosition(lastFirstVisiblePosition);
                    } catch (Exception ex) {}
                }

                // startTimer arrives as true from both execute and reexecute; isBannerRefresh true
                // rebinds every row, the banner included.
                downloadArrival(startTimer,true);

            }

            @Override
            public void onFailed(Exception onFailed) {
                super.onFailed(onFailed);
            }

        };
        mService.executeAsync();

    }

    /**
     * Blocking dialog telling the user MAXNOTIF notifications are already saved; back and outside
     * taps cannot close it, only OK.
     */
    private void showAlertTurnOff() {
        AlertDialog alertDialog = new AlertDialog.Builder(BusArrivalActivityV2.this)
                .setMessage("You have reached maximum of " + MAXNOTIF + " active notifications!")
                .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (whichAds == 3L && BAB!=null) {
                            afterTapNotification = false;
                            Log.d("AdService","ApVideo resume after tap notification "+afterTapNotification);
                        }
                        dialog.dismiss();
                    }
                }).create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Fetches and activates Remote Config at most once every 43200 seconds, which is 12 hours,
     * using cached values in between. On success it reads bus_arrival_notification and
     * which_ads_to_show_first and builds the tooltip balloon. execute runs on completion whether
     * or not the fetch succeeded, so a failure keeps the defaults: notifications available and
     * whichAds 1.
     */
    private void checkRemoteConfig() {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(43200)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(firebaseRemoteConfigSettings);
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(BusArrivalActivityV2.this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            Long bus_arrival_notification = mFirebaseRemoteConfig.getLong("bus_arrival_notification");
                            Log.d("WorkManager", "mFirebaseRemoteConfig bus_arrival_notification: " + bus_arrival_notification);
                            whichAds = mFirebaseRemoteConfig.getLong("which_ads_to_show_first");
                            if (whichAds == 3L) {
                                whichAds = 1L;
                            } //3 is not used here, fall back to 1
                            Log.d("WorkManager", "Which ads to show first: " + whichAds);

                            // 1 leaves notifications available, and 2 turns them off and switches
                            // the bell tooltip preference back on; any other value changes
                            // nothing.
                            switch (bus_arrival_notification.intValue()) {
                                case 1:
                                    break;
                                case 2:
                                    isAvailable = false;
                                    SDPreferences.getInstance().setBusNotifTooltip(true);
                                    break;
                            }

                            if (isAvailable) {
                                // Built only once; its dismiss listener hides the container, and
                                // showBalloon waits for this object.
                                if (balloon == null) {
                                    balloon = new Balloon.Builder(BusArrivalActivityV2.this)
                                            .setArrowSize(10)
                                            .setArrowOrientation(ArrowOrientation.BOTTOM)
                                            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                                            .setArrowPosition(0.5f)
                                            .setWidth(Integer.MIN_VALUE)
                                            .setHeight(65)
                                            .setTextSize(12f)
                                            .setCornerRadius(4f)
                                            .setAlpha(0.9f)
                                            .setText("&nbsp;&nbsp;&nbsp;Tap on &#128276; icon to get the bus timing&nbsp;&nbsp;&nbsp;<br>" +
                                                    "notification at your home screen</div>")
                                            .setTextColor(ContextCompat.getColor(BusArrivalActivityV2.this, R.color.white))
                                            .setTextIsHtml(true)
                                            .setBackgroundColor(ContextCompat.getColor(BusArrivalActivityV2.this, R.color.primary))
                                            .setBalloonAnimation(BalloonAnimation.FADE)
                                            .setDismissWhenTouchOutside(false)
                                            .setDismissWhenClicked(false)
                                            .build();
                                    balloon.setOnBalloonDismissListener(new OnBalloonDismissListener() {
                                        @Override
                                        public void onBalloonDismiss() {
                                            layout_balloon_container.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        }
                        execute();
                    }
                });
    }

    /**
     * Confirms turning on a bus's notification. When notifications are available it rereads the
     * shared file, refuses at MAXNOTIF entries, and shows an OK or Cancel dialog that also says
     * where the row will move. OK dismisses the tooltip, saves the flag through
     * UpdateBusArrivalsData, starts the service, moves the row to lastActivePos and saves the new
     * order. Under maintenance only an info dialog appears.
     */
    private void showAlert(String busNumber, String busStopId, int pos, BusArrivalServiceOutputV2 baData) {
        if (isAvailable) {
            readBusNotifDataFromMem();
            if (busArrivalNotificationData == null) {
                busArrivalNotificationData = new ArrayList<BusArrivalNotificationData>();
            } else {
                if(busArrivalNotificationData.size()>=MAXNOTIF){
                    showAlertTurnOff();
                    return;
                }
            }
            // When the row is not already at the next active slot, the dialog also tells the user
            // where it will be moved. Slots 0 to 3 map to "top" through "4th", and slots 4 and 5 to "5th".
            newPosMessage = "";
            if(pos!=lastActivePos){ //item is not at its new position yet
                switch(lastActivePos){
                    case 0: newPosText = "top position";
                        break;
                    case 1: newPosText = "2nd position";
                        break;
                    case 2: newPosText = "3rd position";
                        break;
                    case 3: newPosText = "4th position";
                        break;
                    case 4: newPosText = "5th position";
                        break;
                    case 5: newPosText = "5th position";
                        break;
                }
                newPosMessage=" Bus " + busNumber + " will be moved to the " +  newPosText + " of the list.";
            }

            AlertDialog alertDialog = new AlertDialog.Builder(BusArrivalActivityV2.this).setTitle("Info")
                    .setMessage(
                            Html.fromHtml("<ol><li> Click OK to show Bus " + busNumber + " Arrival Times at " +
                                    "your phone notification bar.</li><li>" +  newPosMessage + "</li><li> You can set up to " +
                                    MAXNOTIF + " active notifications.</li><li> To remove the notification, uncheck the " +
                                    "&#128276; icon on this bus timing page.</li></ol>"))
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (whichAds == 3L && BAB!=null) {
                                afterTapNotification=false;
                                Log.d("AdService","ApVideo resume after tap notification "+afterTapNotification);
                            }
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (balloon != null) {
                                balloon.dismiss();
                                SDPreferences.getInstance().setBusNotifTooltip(false);
                            }
                            {
                                if (busNumber != null && busStopId != null) {

                                    // The flag is set before saving and reverted if no row in
                                    // busArrivals matched the bus and stop, and nothing further
                                    // happens.
                                    baData.notification = true;
                                    baData.busStopVenue= busStopVenueString;
                                    boolean success = UpdateBusArrivalsData(busNumber, busStopId, baData.notification);
                                    if (!success) {
                                        baData.notification= false;
                                        return;
                                    }

                                    // Both branches call startService, which starts the service
                                    // only from the foreground and only when it is not already
                                    // running.
                                    if (busArrivalNotificationData.size() > 0) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                            startService();
                                        } else {
                                            startService();
                                        }
                                    }
                                    // A swap, not a shift: the row at lastActivePos takes the
                                    // tapped row's old place. With two active rows, turning on the
                                    // bus at 6 swaps it with the bus at 2. setupApplyChanges then
                                    // writes the order and reloads.
                                    if (pos != lastActivePos) {
                                        Log.d("WorkManager","Move from pos "+pos +" to "+lastActivePos);
                                        Collections.swap(busArrivals, pos, lastActivePos);
                                        setupApplyChanges();
                                    }
                                    // mActivity is this activity, set in onResume, so confirming a
                                    // bell closes the screen after the saves and reloads have been
                                    // started.
                                    mActivity.finish();
                                }
                            }
                        }
                    }).create();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        } else {
            AlertDialog alertDialog = new AlertDialog.Builder(BusArrivalActivityV2.this).setTitle("Info")
                    .setMessage("Bus timing notification is under maintenance.\nYou can still monitor the bus arrival times on this page as usual.")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (whichAds == 3L && BAB!=null) {
                                afterTapNotification=false;
                                Log.d("AdService","ApVideo resume after tap notification "+afterTapNotification);
                            }
                            dialog.dismiss();
                        }
                    }).create();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * Reads this process's importance through ActivityManager; anything other than
     * IMPORTANCE_FOREGROUND counts as background.
     */
    private boolean isInBackground()
    {
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        boolean bg = true;
        if (myProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        {
            bg = false;
        }

        Log.d("WorkManager","isInBackground "+myProcess.processName+" "+myProcess.importance+" : "+bg);
        return bg;
    }

    /**
     * Queues BusArrivalNotificationWorker every 16 minutes, above WorkManager's 15-minute minimum
     * period, under the unique name NotificationWorker.
     */
    public void startServiceViaWorker() {
        Log.d("WorkManager", "startServiceViaWorker called");
        WorkManager workManager = WorkManager.getInstance(this);
        PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(BusArrivalNotificationWorker.class,16, TimeUnit.MINUTES).build();
        workManager.enqueueUniquePeriodicWork("NotificationWorker", ExistingPeriodicWorkPolicy.KEEP,workRequest);
    }

    /**
     * Starts BusArrivalNotificationService as a foreground service only when its isServiceRunning
     * flag is false and the app is in the foreground; Android restricts starting foreground
     * services from the background on newer versions.
     */
    public void startService() {
        Log.d("WorkManager", "startService called");
        if (!BusArrivalNotificationService.isServiceRunning) {
            if (!isInBackground()) {
                Intent startServiceIntent = new Intent(this, BusArrivalNotificationService.class);
                ContextCompat.startForegroundService(this, startServiceIntent);
            }
        }
    }

    /**
     * Records a notification change for one bus at one stop. It sets the flag on every matching
     * row of busArrivals and returns false if none matched; otherwise it saves the rows and mData,
     * adds or removes the entry in the shared notification file, and reloads the list. Row
     * matching is exact and case-sensitive, while removal matching ignores case.
     */
    private boolean UpdateBusArrivalsData(String busNumber, String busStopId, boolean notif) {
        int i = 0;
        int j = 0;
        for (BusArrivalServiceOutputV2 ba : busArrivals) {

            if (ba != null && ba.busNumber != null && ba.busStopId != null) {
                if (ba.busNumber.equals(busNumber) && ba.busStopId.equals(busStopId)) {

                    busArrivals.get(i).notification = notif;
                    j++;
                }
            }
            i++;
        }
        if (j == 0) {
            return false; //failed
        }

        // The rows are written without a reload here; the single reload comes at the end.
        writeBusArrivalsToMemory2();
        writemDataToMem(busStopId);

        readBusNotifDataFromMem();
        if (busArrivalNotificationData == null) {
            busArrivalNotificationData = new ArrayList<BusArrivalNotificationData>();
        }

        if (notif) { //add it to busArrivalNotificationData
            // On API 33 and above the notification permission is requested with code 777 when
            // missing, and the entry is added whatever the answer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 777);
                }
            }

            // Nothing checks for an existing entry, so turning the same bus on twice adds two
            // entries.
            BusArrivalNotificationData ba = new BusArrivalNotificationData();
            ba.busNumber = busNumber;
            ba.busStopId = busStopId;
            ba.busStopVenue= busStopVenueString;
            busArrivalNotificationData.add(ba);
            Log.d("WorkManager", "Added " + busNumber + " at " + busStopId + " to busArrivalNotificationData, new size:" + busArrivalNotificationData.size());
        } else { //remove it from busArrivalNotificationData if exist
            int k = 0;
            int matchIndex = -1;
            if (busArrivalNotificationData.size() > 0) {
                // matchIndex ends at the last matching entry, so only that one is removed.
                for (BusArrivalNotificationData notifData : busArrivalNotificationData) {
                    if (notifData.busNumber.equalsIgnoreCase(busNumber) && notifData.busStopId.equalsIgnoreCase(busStopId)) {
                        matchIndex = k;
                    }
                    k++;
                }
                if(matchIndex>=0){
                    busArrivalNotificationData.remove(matchIndex);
                }
                Log.d("WorkManager", "Removed " + busNumber + " at " + busStopId + " from busArrivalNotificationData, new size:" + busArrivalNotificationData.size());
            }

        }

        writeBusNotifDataToMem();

        reload(1);
        return true;
    }
    /**
     * Fetches arrival times for the stop and copies them onto rows whose busNumber equals a
     * returned serviceNumber, ignoring case. It then rebinds rows, saves busArrivals without
     * reloading, optionally starts the timer, and clears the spinner, onListMoved and the banner's
     * loading state. Failure only clears the spinner and onListMoved, so a first load that fails
     * never starts the timer.
     */
    private BusArrivalSingleService downloadArrival(final boolean startTimer, boolean isBannerRefresh){
        if (!mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        if (BAB != null) {
            BAB.setBannerRefreshing(isBannerRefresh);
        }


        // The request uses the raw stop id, whereas downloadBusList URL-encodes it.
        BusArrivalSingleService mService = new BusArrivalSingleService(new BusArrivalSingleServiceInput(busStopIdString)) {
            @Override
            public void onSuccess(SDHttpServiceOutput<BusArrivalServiceOutputV2> singleService) {
                super.onSuccess(singleService);

                for (BusArrivalServiceOutputV2 ba : busArrivals) {
                    if(!ba.busNumber.equals("banner")) {
                        // Only null or Loading... values become "-", and the banner row is
                        // skipped; a value from an earlier download stays until a response
                        // replaces it.
                        if (ba.subsequentBus == null || ba.subsequentBus.equalsIgnoreCase("Loading...")) {
                            ba.subsequentBus = "-";
                        }
                        if (ba.nextBus == null || ba.nextBus.equalsIgnoreCase("Loading...")) {
                            ba.nextBus = "-";
                        }
                    }
                }

                int i;
                for (BusArrivalServiceOutputV2 ba2 : singleService.childs) {
                    i = 0;
                    for (BusArrivalServiceOutputV2 ba : busArrivals) {

                        // Every row with a matching number is updated, not just the first.
                        if (ba2.serviceNumber.equalsIgnoreCase(ba.busNumber)) {
                            if (i < busArrivals.size()) {
                                busArrivals.get(i).subsequentBus = ba2.subsequentBus;
                                busArrivals.get(i).nextBus = ba2.nextBus;
                                busArrivals.get(i).nextBusLoad = ba2.nextBusLoad;
                                busArrivals.get(i).busTypeNew = ba2.busTypeNew;
                            }
                        }
                        i++;
                    }
                }
                // A banner refresh (first load or reload) rebinds every row, banner included. A
                // plain timed refresh rebinds the bus rows only.
                if (isBannerRefresh) {
                    reloadAllOnce = true;
                    Log.d("AdService", "downloadArrival with refreshBanner");
                    recyclerViewContentAdapter.notifyItemRangeChanged(0, busArrivals.size());
                } else {
                    reloadAllOnce = false;
                    Log.d("AdService", "downloadArrival without refreshBanner");
                    // Timed refreshes skip the banner so it is not rebound every ten seconds. With
                    // up to five rows the banner is last, so the first size - 1 rows are notified;
                    // with more, positions 0 to 3 and 5 onward are, so 7 rows notify 0 to 3 and 5
                    // to 6.
                    if (busArrivals.size() <= 5 && busArrivals.size() > 0) {
                        recyclerViewContentAdapter.notifyItemRangeChanged(0, busArrivals.size() - 1);
                        Log.d("AdService", "notifyItemRangeChanged from pos 0, total " + (busArrivals.size() - 1));
                    } else {
                        if (busArrivals.size() > 4) {
                            recyclerViewContentAdapter.notifyItemRangeChanged(0, 4);
                            Log.d("AdService", "notifyItemRangeChanged from pos 0, total 4");
                        }
                        if (busArrivals.size() > 5) {
                            recyclerViewContentAdapter.notifyItemRangeChanged(5, busArrivals.size() - 5);
                            Log.d("AdService", "notifyItemRangeChanged from pos 5, total " + (busArrivals.size() - 5));
                        }
                    }
                }
                // Saving after each download keeps the file's order and flags current, and the
                // arrival fields are stored with them.
                writeBusArrivalsToMemory2();
                if (startTimer) {
                    startTimer();
                }
                mSwipeRefreshLayout.setRefreshing(false);
                onListMoved = false;
                if (BAB != null) {
                    BAB.setBannerLoading(false);
                }
            }

            @Override
            public void onFailed(Exception onFailed) {
                super.onFailed(onFailed);
                mSwipeRefreshLayout.setRefreshing(false);
                onListMoved = false;
            }

        };
        mService.executeAsync();
        return mService;
    }

    /**
     * The first call creates the timer with a one-second delay and period; later calls run the
     * task once now, which posts an extra refresh tick. Any exception closes the activity.
     */
    private void startTimer() {
        try {
            if (timerTask == null) {
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refresh(false);
                            }
                        });
                    }
                };
            }
            if (timer == null) {
                timer = new Timer();
                timer.scheduleAtFixedRate(timerTask, INTERVAL, INTERVAL);
            } else {
                timerTask.run();
            }
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Adds the back button handler with its reward prompt and attaches drag-to-reorder to the
     * list.
     */
    @Override
    protected void initEvents() {
        super.initEvents();

        BackButtonWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no reward points, leaving asks whether to watch a video first. Watch it!
                // calls loadRewardedAds directly, without the daily cap check in
                // reCheckMaxWatchVideoAds, and marks the screen to close after the ad.
                if(user_reward_collection<1){
                    AlertDialog alertDialog = new AlertDialog.Builder(BusArrivalActivityV2.this).setTitle("Earn Points, Skip Ads!")
                            .setMessage("Watch a video now; Earn 1 point; No pop‑up ads next time!")
                            .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BackButtonWhite.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(from_sd_ai){
                                                final Intent intent = new Intent(BusArrivalActivityV2.this, MapActivity.class);
                                                intent.putExtra("from_splash_screen", true);
                                                finish();
                                                startActivity(intent);
                                            }else {
                                                finish();
                                            }

                                        }
                                    });
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("Watch it!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishAfterWatch = true;
                                    BackButtonWhite.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!execAds) {
                                                execAds = true;
                                                buttonRewardAd.setText("Loading... Please Wait!");
                                                loadRewardedAds();
                                            }
                                        }
                                    });
                                    dialog.dismiss();
                                }
                            })
                            .create();
                    alertDialog.setCancelable(false);
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }else{
                    if(from_sd_ai){
                        final Intent intent = new Intent(BusArrivalActivityV2.this, MapActivity.class);
                        intent.putExtra("from_splash_screen", true);
                        finish();
                        startActivity(intent);
                    }else {
                        finish();
                    }
                }

            }
        });
        // Vertical drags only, with no swipe. Moves are refused while refreshing, from or to
        // position 4 where the banner sits, and at positions beyond busArrivals where the
        // description cell is. Each accepted step swaps neighbours in busArrivals and in the
        // adapter together.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            int from = -1;
            int to = -1;

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                if (mSwipeRefreshLayout.isRefreshing()) {
                    return false;
                }
                // Set before the position checks, so even a refused drag holds off refreshes until
                // the reload after clearView finishes downloading.
                onListMoved = true;
                int fromPos = viewHolder.getAdapterPosition();
                if (fromPos == 4) {
                    return false; //cannot move item out from position 5
                }
                if (fromPos >= busArrivals.size()) {
                    return false;
                }
                int toPos = target.getAdapterPosition();
                if (toPos == 4) {
                    return false;  //cannot move item out from position 5
                }
                if (toPos >= busArrivals.size()) {
                    return false;
                }

                if (from == -1) from = fromPos;
                to = toPos;
                Collections.swap(busArrivals, fromPos, toPos);
                recyclerViewContentAdapter.notifyItemMoved(fromPos, toPos);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {


            }

            @Override
            public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
                super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);

                onListMoved = true;

            }

            // Runs when the drag ends, even one that moved nothing; setupApplyChanges writes the
            // current order and reloads from it.
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

                setupApplyChanges();
            }

        });
        itemTouchHelper.attachToRecyclerView(recyclerViewContent);

    }
    /**
     * A swipe during a drag is ignored; otherwise refresh(true) downloads if the gap has passed
     * and otherwise just shows the spinner briefly.
     */
    @Override
    public void onRefresh() {
        if (!onListMoved) {
            refresh(true);
        }
    }

    /**
     * Pushes the next timed download a full gap away, then writes busArrivals and reloads.
     */
    private void setupApplyChanges() {
        resetLastRefresh();
        writeBusArrivalsToMemory();
    }

    /**
     * The scroll target is reset to the top before rebuilding.
     */
    private void reload(int mode) {
        lastFirstVisiblePosition = 0;
        reexecute(mode);
    }
    /**
     * One file holds every stop's entries, so MAXNOTIF counts notifications across stops. A
     * missing or unreadable file leaves the field null.
     */
    private void readBusNotifDataFromMem() {
        try {
            File file1 = getFileStreamPath("busArrivalNotificationData");
            if (file1!=null && file1.exists()) {
                busArrivalNotificationData = new ArrayList<BusArrivalNotificationData>();
                try (FileInputStream fis1 = openFileInput("busArrivalNotificationData");
                     ObjectInputStream ois1 = new ObjectInputStream(fis1)) {
                    busArrivalNotificationData = (ArrayList<BusArrivalNotificationData>) ois1.readObject();
                }
            } else {
                busArrivalNotificationData = null;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            busArrivalNotificationData = null;
        } catch (IOException e) {
            e.printStackTrace();
            busArrivalNotificationData = null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            busArrivalNotificationData = null;
        }
    }

    /**
     * Replaces the file with the current list; errors are only printed, so after a failed write
     * the file and the in-memory list can differ.
     */
    private void writeBusNotifDataToMem() {
        try {
            FileOutputStream fos2 = openFileOutput("busArrivalNotificationData", Context.MODE_PRIVATE);
            ObjectOutputStream oos2 = new ObjectOutputStream(fos2);
            oos2.writeObject(busArrivalNotificationData);
            oos2.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes the inherited mData under mData plus the stop id; unlike the row file, this name
     * is not stripped of other characters.
     */
    private void writemDataToMem(String busStopId) {
        String stopID = "mData" + busStopId;
        try {
            FileOutputStream fos2 = openFileOutput(stopID, Context.MODE_PRIVATE);
            ObjectOutputStream oos2 = new ObjectOutputStream(fos2);
            oos2.writeObject(mData);
            oos2.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the rows without triggering a reload; used after arrival downloads and inside
     * UpdateBusArrivalsData, which reloads on its own.
     */
    private void writeBusArrivalsToMemory2(){
        String ID = (busStopIdString+"V2").replaceAll("[^a-zA-Z0-9]","");
        try {
            FileOutputStream fos1 = openFileOutput(ID, Context.MODE_PRIVATE);
            ObjectOutputStream oos1 = new ObjectOutputStream(fos1);
            oos1.writeObject(busArrivals);
            oos1.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Same file as writeBusArrivalsToMemory2, but it reloads afterwards even when writing failed,
     * so the screen rebuilds from whatever the file holds.
     */
    private void writeBusArrivalsToMemory() {
        String ID = (busStopIdString+"V2").replaceAll("[^a-zA-Z0-9]","");
        try {
            FileOutputStream fos1 = openFileOutput(ID, Context.MODE_PRIVATE);
            ObjectOutputStream oos1 = new ObjectOutputStream(fos1);
            oos1.writeObject(busArrivals);
            oos1.close();
            reload(1);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            reload(1);
        } catch (IOException e) {
            e.printStackTrace();
            reload(1);
        }
    }

    private void resetLastRefresh() {
        lastRefresh = new Date().getTime();
    }

    /**
     * Called every second by the timer and on swipe. When more than refreshSecond whole seconds
     * have passed it downloads arrivals without rebinding the banner, except on the first tick
     * while lastRefresh is 0 or during a drag, and records the time either way. Inside the gap a
     * swipe only shows the spinner through fRefresh, and a timer tick clears RVIdle.
     */
    private void refresh(boolean fromSwipe) {
        long now = new Date().getTime();
        if ((now - lastRefresh) / 1000 > refreshSecond) { //set refresh every 10s
            if (lastRefresh != 0) {
                lastRefresh = now;
                if (!onListMoved) {
                    refreshBanner(now);
                }
            }
            lastRefresh = now;
        } else {
            if (fromSwipe) {
                fRefresh();
            } else if (RVIdle) {
                RVIdle = false;
            }
        }
    }

    private void refreshBanner(long now) {
        downloadArrival(false,false);
    }

    /**
     * Shows the spinner for 1.5 seconds using a one-shot timer that cancels itself and hides the
     * spinner back on the UI thread.
     */
    private void fRefresh() {
        mSwipeRefreshLayout.setRefreshing(true);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        }, 1500);
    }
    /**
     * Resumes the banner, then handles the one-time interstitial flag kept in preferences. With
     * reward ads and the shortcut on, the interstitial is skipped only when the points reach
     * min_reward_req; without the shortcut SDPreferences decides. A skipped interstitial costs
     * points instead.
     */
    @Override
    public void onResume() {

        super.onResume();
        mActivity = this;
        if(whichAds<3L) {
            if(BAB!=null)
                BAB.resume();
        }
        show_interstitial_after_pause = SDPreferences.getInstance().getShowInterstitialAfterPause();
        if (show_interstitial_after_pause) {
            show_interstitial_after_pause = false;
            SDPreferences.getInstance().setShowInterstitialAfterPause(false);
            dont_show_interstitial_after_back = true;
            show_int_splash = true;
            showInterstitialAd = true;
            // When reward ads are off, showInterstitialAd stays true.
            if (SDPreferences.getInstance().getShowRewardAd() > 0) {
                if (SDPreferences.getInstance().getWatchVideoShortcut()) {
                    if (user_reward_collection < 1) {
                        showInterstitialAd = true;
                    } else {
                        if (user_reward_collection < min_reward_req) {
                            showInterstitialAd = true;
                        } else {
                            showInterstitialAd = false;
                        }
                    }
                } else {
                    showInterstitialAd = SDPreferences.getInstance().showInterstitialAd(BusArrivalActivityV2.this);
                    if (showInterstitialAd) {
                        if (SDPreferences.getInstance().getBalloonRewardAdReminder()) {
                            SDPreferences.getInstance().setNoRewardLeft(true);
                        }
                    }
                }
            }
            if (showInterstitialAd) {
                mLayoutBeforeInterstitial.setVisibility(View.VISIBLE);
                layout_before_interstitial_splash.setVisibility(View.VISIBLE);
                interstitial_timer = 5000;
                interstitial_timout = 10000;
                loadInterstitial(1);
            } else {
                //decrease the user credit
                SDPreferences.getInstance().subtractRewardCollection(BusArrivalActivityV2.this);
                if (SDPreferences.getInstance().getWatchVideoShortcut()) {
                    // Example: 5 points with a minimum of 2 leave 3, and the local total never
                    // drops below 0.
                    user_reward_collection = user_reward_collection - min_reward_req.intValue();
                    if (user_reward_collection < 0) {
                        user_reward_collection = 0;
                    }
                }
                Log.d("AdService", "interstitial not show because user has ad credit");
            }
        }
    }
    /**
     * Shows a full-screen ad in up to two steps. Step 1 uses the first unit of the splash or bus
     * timing pair, and an error longer than one character moves to step 2 with the other unit.
     * After step 2 fails or any step shows, the cover is removed a second later. Each call also
     * schedules its own hard timeout of interstitial_timout.
     */
    private void loadInterstitial(int step) {
        SdMobHelper.SdMobUnit sdMobUnit = null;
        if (show_int_splash) {
            if (step == 1) {
                sdMobUnit = SdMobHelper.getInstance(BusArrivalActivityV2.this).getSdMobUnit(SdMob.ad_int_splash);
            } else {
                sdMobUnit = SdMobHelper.getInstance(BusArrivalActivityV2.this).getSdMobUnit(SdMob.ad_manager_int_splash);
            }
        } else {
            if (step == 1) {
                sdMobUnit = SdMobHelper.getInstance(BusArrivalActivityV2.this).getSdMobUnit(SdMob.ad_manager_int_bustiming);
            } else {
                sdMobUnit = SdMobHelper.getInstance(BusArrivalActivityV2.this).getSdMobUnit(SdMob.ad_int_bustiming);
            }
        }
        final FullScreenBanner banner = FullScreenBanner.getBannerFromSdMobUnit(getApplicationContext(), sdMobUnit);
        FullScreenBanner.showFullScreenBannerWhenReady(BusArrivalActivityV2.this, interstitial_timer, sdMobUnit, banner,
                new FullScreenBanner.FullScreenBannerCompletion() {
                    // Only the first onFinish per call is acted on.
                    private boolean isLoaded = false;

                    @Override
                    public void onFinish(String error) {
                        if (!isLoaded) {
                            Log.d("AdService", "BusArrivalActivityV2 banner.showFullScreenBannerWhenReady onFinish:" + error);
                            isLoaded = true;

                            if (error.length() > 1) {
                                if (step == 1) {
                                    Log.d("AdService", "step 1 failed -> go to step 2");
                                    loadInterstitial(2);
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            banner.abortShowing();
                                            mLayoutBeforeInterstitial.setVisibility(View.GONE);
                                            if (!show_int_splash) {
                                                mActivity.finish();
                                            }
                                        }
                                    }, 1000);
                                }
                            } else { //ad shown
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        banner.abortShowing();
                                        mLayoutBeforeInterstitial.setVisibility(View.GONE);
                                        if (!show_int_splash) {
                                            mActivity.finish();
                                        }
                                    }
                                }, 1000);
                            }
                        }
                    }
                });
        // Timeout path: aborts whatever is pending and hides the cover. With splash ads it may
        // also tell the user once that the popup appeared because no reward points were left, as
        // long as the watch-video button is visible.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                banner.abortShowing();
                mLayoutBeforeInterstitial.setVisibility(View.GONE);
                if (!show_int_splash) {
                    mActivity.finish();
                } else {
                    if (SDPreferences.getInstance().getWatchVideoShortcut() && SDPreferences.getInstance().getShowRewardAd() > 0) {
                        //tell the user that the startup popup was shown because no reward point is left
                        if (showInterstitialAd) {
                            if (SDPreferences.getInstance().getNoRewardLeftOnBusTiming()) {
                                if (layout_wv_button_container.getVisibility() == View.VISIBLE) {
                                    layout_wv_button_container.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            SDPreferences.getInstance().setNoRewardLeftOnBusTiming(false);
                                            AlertDialog.Builder builder = new AlertDialog.Builder(BusArrivalActivityV2.this);

                                            builder.setMessage("You saw startup popup ads because you have no reward left! Tap \"Watch Video\" button to reload.");

                                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    // User clicked OK button

                                                }
                                            });

                                            AlertDialog alert = builder.create();
                                            alert.show();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        }, interstitial_timout);
    }

    /**
     * Stops the tick timer and destroys the banner, then stops the notification service only when
     * the shared file holds no entries.
     */
    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        if(BAB!=null)
            BAB.destroy();
        // The notification service is stopped when this activity is destroyed with no saved notification.
        readBusNotifDataFromMem();
        if (busArrivalNotificationData == null || busArrivalNotificationData.isEmpty()) {
            stopService(new Intent(this, BusArrivalNotificationService.class));
        }
        super.onDestroy();

    }


    /**
     * The back key runs BackButtonWhite's handler, so the reward prompt also appears for the
     * hardware key.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BackButtonWhite.performClick();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Direction opens directions for mData and the photo opens a map preview; the map and tips
     * buttons do nothing.
     */
    @Override
    public PlaceInfoFragment.PlaceInfoFragmentCallback onAttachPlaceInfoFragment() {
        return new PlaceInfoFragment.PlaceInfoFragmentCallback() {
            @Override
            public void onButtonDirectionClicked() {
                SDActivityHelper.startActivityDirection(BusArrivalActivityV2.this, null, mData, true);
            }

            @Override
            public void onButtonMapClicked() {
            }

            @Override
            public void onButtonBusinessPhotoClicked() {
                SDActivityHelper.startActivityMapPreview(BusArrivalActivityV2.this, mData);
            }

            @Override
            public void onButtonTipsClicked() {
            }
        };
    }
    private void checkVisibleItemPos(){
    }

}
