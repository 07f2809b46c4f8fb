/*
 * Runs the app's start screen: it refreshes the offline bus-stop CSV, prepares bundled data, asks
 * for ad consent, shows one full-screen interstitial with fallbacks, and then opens the map, a
 * push-notification target or a deep-link target. onCreate starts the bus-stop download and then
 * setupDataInBackground, whose completion calls consent(). Once ads may be requested,
 * initializeMobileAdsSdk runs checkSubscriptionStatus, which waits for the HMS device check, may
 * start MobileAds.initialize, and then calls loadFullScreenBanner(1). That call passes through
 * checkWhichAds (Remote Config) and afterCheckWhichAds to loadInterstitial, which tries up to
 * three ad units chosen by step number. The fields whichAds, isAdmobInit, loadBanner, banner and
 * onPause carry state between these asynchronous callbacks, and the ad flow ends in goToMap or
 * NotificationHelper.handlePushNotification.
 */
package evvero.mobile.sd;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import evvero.mobile.R;
import evvero.mobile.SDActivityHelper;
import evvero.mobile.core.Action;
import evvero.mobile.core.SDAsyncTask;
import evvero.mobile.core.SDPreferences;
import evvero.mobile.core.SDStory;
import evvero.mobile.core.permission.PermissionManager;
import evvero.mobile.core.storage.AssetsUtil;
import evvero.mobile.core.storage.CacheStorage;
import evvero.mobile.core.storage.ExternalStorage;
import evvero.mobile.core.storage.InternalStorage;
import evvero.mobile.core.storage.StorageUtil;
import evvero.mobile.core.storage.ZipUtil;
import evvero.mobile.modules.SDActivity;
import evvero.mobile.modules.businessdetail.BusinessKlookList;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.favorite.FavoriteHelper;
import evvero.mobile.modules.map.MapActivity;
import evvero.mobile.modules.notification.NotificationHelper;
import evvero.mobile.modules.offlinemap.OfflineMapManager;
import evvero.mobile.modules.offlinemap.OfflineMapStorage;
import evvero.mobile.modules.offlinemap.service.OfflineMapFileDownloadService;
import evvero.mobile.modules.sdmob.SelleRioInterstitialTest;
import evvero.mobile.modules.sdmob.AppOpenManager;
import evvero.mobile.modules.sdmob.FullScreenBanner;
import evvero.mobile.modules.sdmob.SdMobHelper;
import evvero.mobile.service.URLFactory;

/**
 * Most of the work happens in asynchronous callbacks (Tasks, Handlers, a Timer hopped onto the UI
 * thread, download callbacks), so the fields below are how those steps see each other's progress.
 */
public class SplashActivity extends SDActivity {


    /**
     * Polls the HMS device-check flag once per second in checkSubscriptionStatus. It is cancelled
     * as soon as the flag clears or the wait limit is reached, and it is also cancelled right away
     * when no check is running.
     */
    private Timer adsTimer;

    // Set once loading of the full screen ad has been started.
    private boolean loadBanner;

    /**
     * Counts polling ticks while the HMS check is still running. The timer's first tick comes
     * after 1000 ms and later ticks every 1000 ms, so counter > 3 is first true on the fourth
     * tick, and ads load after about four seconds at most.
     */
    private int HMSDeviceCheckingCounter;
    /**
     * Set in consent() and read back inside its callbacks, where canRequestAds() decides whether
     * ads start or the map opens directly.
     */
    private ConsentInformation consentInformation;
    private AppOpenManager appOpenManager;
    private RewardedInterstitialAd rewardedInterstitialAd;
    /**
     * The interstitial of the step currently loading. loadInterstitial replaces it at each step,
     * so onResume's delayed checks always look at the most recent unit.
     */
    private FullScreenBanner banner;

    //indicate if activity paused
    private boolean onPause = false;

    /**
     * Makes ad startup a one-shot. initializeMobileAdsSdk and the consent-error branch both call
     * getAndSet(true), so whichever runs first claims it, and later calls do nothing.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);

    /**
     * Order of ad networks, read from the Remote Config key admob_or_adx_first. The value 2 starts
     * with the new Ad Manager unit, 3 uses SelleRioInterstitialTest, and any other value
     * (including the initial 1) starts with the AdMob unit. It keeps its previous value when the
     * fetch fails.
     */
    private Long whichAds = 1L;
    /**
     * Counts the one-second waits in afterCheckWhichAds while MobileAds initialization is still
     * pending. It is reset only in onCreate, and after the fifth wait the init flags are cleared
     * and loading goes ahead.
     */
    private int loadBannerRetry;

    /**
     * Attempt number of the current HTTP bus-stop download. It lives in a field so that the
     * anonymous onFailed callback can read it and the retry Runnable can increase it.
     */
    private int retryDownload = 1;

    private LinearLayout mLayoutBlocking;
    private LinearLayout VersionLayout;
    /**
     * VersionLayout is also the Handler host for the 500 ms download retries in downloadBusStop.
     */
    private TextView VersionText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        loadBannerRetry = 0;
        mLayoutBlocking = findViewById(R.id.layout_blocking);

        VersionLayout = findViewById(R.id.VersionLayout);
        VersionText = findViewById(R.id.VersionText);

        // Posted so that it runs after the first layout pass; before that, getMeasuredHeight() is
        // 0. With a measured height of 800 px, the bottom margin becomes Math.round(80.0) = 80 px.
        VersionLayout.post(new Runnable() {
            @Override
            public void run() {
                // Math.round of a double returns a long, which is why the value is cast to int
                // when the margin is set.
                long bottom = Math.round(VersionLayout.getMeasuredHeight()*0.1);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 0, (int)bottom);
                VersionText.setLayoutParams(lp);
                VersionText.setText("Version 11.0");

            }
        });

        // Sent before the EXIT check, so the post happens even when the activity finishes straight
        // away.
        SDStory.post(URLFactory.createGantOthersSplash(), SDStory.createDefaultParams());

        // finish() does not end this method, so it returns right after it.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
            return;
        }

        //download sbs_stop.zip background
        downloadBusStop(1);
        BusinessKlookList.PreList(this,1);
        BusinessKlookList.PreList(this,2);
        NotificationHelper.checkDeviceTokenStatus(this);
        // make sure the HMS device token is always available
        NotificationHelper.getHMSToken(this);

        // Starts the chain that ends in consent and ads. onRequestPermissionsResult can start this
        // chain again after a permission grant.
        this.setupDataInBackground();

    }

    /**
     * Last-resort source for the bus-stop data, reached from downloadBusStop after its fourth HTTP
     * attempt fails. It downloads the object sbs_stop.zip from the root of the default Firebase
     * Storage bucket to the same local zip path, then unzips it with the same steps as
     * downloadBusStop, so both sources produce the same sbs_stop.csv.
     */
    private void downloadBusStopFromFirestore() {

        // These relative paths are resolved by OfflineMapStorage.getStorageFile and match the ones
        // in downloadBusStop, so whichever source succeeds overwrites one shared CSV.
        String target = "offline_map/bus_stop/sbs_stop.zip";
        String filename = "offline_map/bus_stop/sbs_stop.csv";

        final File zipSavePath = OfflineMapStorage.getStorageFile(target);
        final File csvSavePath = OfflineMapStorage.getStorageFile(filename);

        //delete previous zip file first before downloading
        Log.d("SBS_STOP", "Download from firestore!"+ " existing zip file:"+zipSavePath.getAbsolutePath() +" deleted first!");
        StorageUtil.delete(zipSavePath);

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        StorageReference zipFileLocate = storageRef.child("sbs_stop.zip");
        // ZipUtil.extract runs synchronously inside this success listener and returns an
        // Exception, or null when extraction succeeds; the listener's progress methods are called
        // during that call.
        zipFileLocate.getFile(zipSavePath).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                Log.d("SBS_STOP", "sbs_stop.zip downloaded!");

                //unzip file sbs_stop.zip
                Exception error = ZipUtil.extract(zipSavePath, zipSavePath.getParentFile(),
                        new ZipUtil.OnProgressExtract() {
                            @Override
                            public void onStarted() {
                                Log.d("SBS_STOP", "Unzip start!"+" existing file:"+csvSavePath.getAbsolutePath() +" deleted first!");
                                // The old CSV is removed only once extraction starts, so a failed
                                // download leaves the previous CSV usable.
                                StorageUtil.delete(csvSavePath);
                            }

                            @Override
                            public void onFileStarted(String s) {
                            }

                            @Override
                            public void onFileFinished(String path, long size) {
                                Log.d("SBS_STOP", "Unzip done!"+" file:"+path + ", size:"+size);

                                File f = new File(path);
                                // Any extracted entry whose name is not sbs_stop.csv is moved onto
                                // the CSV path. For example, an entry named stops.csv ends up as
                                // offline_map/bus_stop/sbs_stop.csv.
                                if (!f.getName().equals("sbs_stop.csv")) {
                                    f.renameTo(csvSavePath);
                                    Log.d("SBS_STOP","Rename "+f.getName()+" to " + csvSavePath.getName());
                                }
                            }

                            @Override
                            public void onProgress(String s, long l) {
                            }

                            @Override
                            public boolean isAborted() {
                                return false;
                            }

                            @Override
                            public void onFinished(int i) {
                            }
                        });

                // Only abort and missing-file errors get their own log line, but every non-null
                // error removes the CSV, because it may be partly written.
                if (error != null) {
                    if (error == ZipUtil.ABORT_EXCEPTION) {
                        Log.d("SBS_STOP","Unzip failed!"+" abort exception!");
                    } else if (error instanceof FileNotFoundException) {
                        Log.d("SBS_STOP","Unzip failed!"+" file not found!");
                    }
                    StorageUtil.delete(csvSavePath);
                }

                //delete sbs_stop.zip
                StorageUtil.delete(zipSavePath);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Handle any errors
                exception.printStackTrace();
                Log.d("SBS_STOP", "Failed download sbs_stop.zip "+ exception.getMessage());
                // A failed download keeps the existing csv.
            }
        });
    }

    /**
     * Fetches the bus-stop zip over HTTP from URLFactory.getServer(). On failure it retries after
     * 500 ms while retryDownload <= 3, then falls back to Firebase Storage. Trace: attempts 1, 2
     * and 3 fail and each schedules the next; attempt 4 fails with retryDownload 4, so
     * downloadBusStopFromFirestore runs. That makes four HTTP attempts in all.
     */
    private void downloadBusStop(final int num) {

        // The yyyyMMdd day stamp is appended as the query string, so the request URL changes once
        // a day and stays the same within a day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar c = Calendar.getInstance();
        String strDate = sdf.format(c.getTime());
        String url_cdn = URLFactory.getServer() + "/data/sbs_stop.zip?"+strDate;
        String url_cloudfront = URLFactory.getServer() + "/data/sbs_stop.zip?"+strDate;

        String target = "offline_map/bus_stop/sbs_stop.zip";
        String filename = "offline_map/bus_stop/sbs_stop.csv";

        // The first attempt uses url_cdn; later attempts switch to url_cloudfront in the else
        // branch below.
        String url = url_cdn;
        final File zipSavePath = OfflineMapStorage.getStorageFile(target);
        final File csvSavePath = OfflineMapStorage.getStorageFile(filename);

        retryDownload = num;
        // Only attempt 1 deletes the old zip. Retries go straight to the download.
        if (num == 1) {
            //delete previous zip file first before downloading
            Log.d("SBS_STOP", "Download start (#" + num + ")! "+ url+" , existing zip file:"+zipSavePath.getAbsolutePath() +" deleted first!");
            StorageUtil.delete(zipSavePath);
        } else {
            url = url_cloudfront;
            Log.d("SBS_STOP", "Download start (#" + num + ")! "+ url);
        }

        // An anonymous subclass so that its onSuccess and onFailed callbacks can reach the local
        // zip and CSV paths and this activity's fields.
        OfflineMapFileDownloadService downloadService = new OfflineMapFileDownloadService(url, zipSavePath) {
            @Override
            public void onSuccess() {
                // Unzips and cleans up with the same steps as the success listener in
                // downloadBusStopFromFirestore.
                Log.d("SBS_STOP", "sbs_stop.zip downloaded!");

                //unzip file sbs_stop.zip
                Exception error = ZipUtil.extract(zipSavePath, zipSavePath.getParentFile(),
                        new ZipUtil.OnProgressExtract() {
                            @Override
                            public void onStarted() {
                                Log.d("SBS_STOP", "Unzip start!"+" existing csv file:"+csvSavePath.getAbsolutePath() +" deleted first!");
                                StorageUtil.delete(csvSavePath);
                            }

                            @Override
                            public void onFileStarted(String s) {
                            }

                            @Override
                            public void onFileFinished(String path, long size) {
                                Log.d("SBS_STOP", "Unzip done!"+" file:"+path + ", size:"+size);

                                File f = new File(path);
                                if (!f.getName().equals("sbs_stop.csv")) {
                                    f.renameTo(csvSavePath);
                                    Log.d("SBS_STOP","Rename "+f.getName()+" to " + csvSavePath.getName());
                                }
                            }

                            @Override
                            public void onProgress(String s, long l) {
                            }

                            @Override
                            public boolean isAborted() {
                                return false;
                            }

                            @Override
                            public void onFinished(int i) {
                            }
                        });

                // Any extraction error removes the possibly partial CSV. The zip is deleted below
                // in both cases, so a later attempt starts from a fresh download.
                if (error != null) {
                    if (error == ZipUtil.ABORT_EXCEPTION) {
                        Log.d("SBS_STOP","Unzip failed!"+" abort exception!");
                    } else if (error instanceof FileNotFoundException) {
                        Log.d("SBS_STOP","Unzip failed!"+" file not found!");
                    }
                    StorageUtil.delete(csvSavePath);
                }

                //delete sbs_stop.zip
                StorageUtil.delete(zipSavePath);
            }

            @Override
            public void onFailed(Exception exception) {
                // Handle any errors
                exception.printStackTrace();
                Log.d("SBS_STOP", "Failed download sbs_stop.zip "+ exception.toString());

                // retryDownload holds the number of the attempt that just failed. Values 1 to 3
                // schedule the next HTTP attempt, and 4 moves on to Firebase Storage.
                if (retryDownload <= 3) {
                    //retry 3 times
                    VersionLayout.postDelayed(new Runnable() {
                        public void run() {
                            // The increment happens inside the delayed Runnable, and
                            // downloadBusStop then stores the same value again as num.
                            retryDownload += 1;
                            downloadBusStop(retryDownload);
                        }
                    }, 500);
                } else {
                    //fallback to download from Firebase Storage
                    downloadBusStopFromFirestore();
                }
            }
        };
        // Returns without waiting, so onCreate moves on while the download runs.
        downloadService.executeAsync(null);
    }

    /**
     * On every resume this optionally wipes the cache, clears the interstitial-after-pause flag,
     * arms watchdogs for an ad that may have been left on screen, and refreshes the stored
     * advertising ID.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // deleteCache removes the whole getCacheDir() tree, including the directory itself.
        if (SDPreferences.getInstance().getForceClearCache()) {
            SplashActivity.deleteCache(this);
        }

        Log.d("AdService", "onResume");
        // The stored flag is one-shot: if it is set, it is cleared both in the field and in
        // preferences, so a later resume reads false.
        show_interstitial_after_pause = SDPreferences.getInstance().getShowInterstitialAfterPause();
        if (show_interstitial_after_pause) {
            show_interstitial_after_pause = false;
            SDPreferences.getInstance().setShowInterstitialAfterPause(false);
        }

        // The watchdogs below run only when coming back from a pause, which is what happens when a
        // full-screen ad covers this activity.
        if (onPause) {
            onPause = false;

            if (banner != null) {
                // After 2 s, an ad still reported as showing while the activity is in front is
                // dismissed. The Ad Manager check comes first, so AdMob is dismissed only when Ad
                // Manager is not showing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (banner.isAdManagerShowing() && !onPause) {
                            Log.d("AdService", "Ad manager ads dismissed but closed event not triggered so splash screen not closed after 2 sec");
                            banner.dismissAdManager();
                        } else if (banner.isShowing() && !onPause) {
                            Log.d("AdService", "Admob ads dismissed but closed event not triggered so splash screen not closed after 2 sec");
                            banner.dismissAdMob();
                        }
                    }
                }, 2000);

                // After 10 s, unless both isShowing() and isAdManagerShowing() are true or the
                // activity paused again, the splash is left through onBackPressed. For example, if
                // nothing is showing any more, or only isShowing() is true, the condition is false
                // and onBackPressed runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if ((banner.isShowing() && banner.isAdManagerShowing()) || onPause) {

                        } else {
                            Log.d("AdService", "banner was already closed but splash screen hung! -> force close");
                            onBackPressed();
                        }
                    }
                }, 10000);
            }
        }

        // Google's advertising ID lookup blocks and must not run on the main thread, so it runs on
        // a new plain thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                    String advertisingId = null;
                    if (adInfo != null)
                        advertisingId = adInfo.getId();

                    // A null adInfo stores a null ID. If any of the three caught exceptions is
                    // thrown, the stored ID stays as it was.
                    SDPreferences.getInstance().setAdvertisingId(advertisingId);

                    Log.d("inmobi","set advertisingId = " + advertisingId);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }}.start();
    }


    /**
     * Exceptions from the recursive delete are printed and not passed on, so a partial wipe is
     * silent.
     */
    public static void deleteCache(Context context) {
        try {
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) {
            e.printStackTrace();;
        }
    }

    /**
     * Deletes depth-first and returns true only when everything was removed. It stops at the first
     * failed child and returns false, leaving the remaining entries. A null or nonexistent path
     * returns false. Example: for dir containing a/b.txt, it deletes b.txt, then a, then dir.
     */
    public static boolean deleteDir(File dir) {
        if ((dir != null) && (dir.isDirectory())) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            // A directory can only be deleted after its children are gone, which is why this call
            // comes after the loop.
            return dir.delete();
        } else if((dir!= null) && (dir.isFile())) {
            return dir.delete();
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Passes the result to PermissionManager with two actions: the first runs
     * setupDataInBackground again, and the second finishes the splash.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults, true, new Action() {
            @Override
            public void execute() {
                setupDataInBackground();
            }
        }, new Action() {
            @Override
            public void execute() {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
    /**
     * Fetches Remote Config with a 43200 s (12 h) minimum fetch interval, so within that window
     * the cached values are activated instead of fetched. The listener is tied to this activity.
     * Both success and failure continue to afterCheckWhichAds with the same step number.
     */
    private void checkWhichAds(int steps) {
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(43200)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            Log.d("AdService", "whichAds init value: "+whichAds);
                            // If the key is missing, Remote Config's getLong returns 0.
                            // loadInterstitial then takes the non-2, non-3 branches, which means
                            // AdMob first.
                            whichAds = mFirebaseRemoteConfig.getLong("admob_or_adx_first");
                            Log.d("AdService", "whichAds value from firebase: "+whichAds);
                            afterCheckWhichAds(steps);
                        } else {
                            // On a failed fetch, whichAds keeps its previous value, which is 1 on
                            // first use.
                            afterCheckWhichAds(steps);
                        }
                    }
                });
    }

    /**
     * Loads and shows the interstitial for one step of the fallback chain. With whichAds 2, steps
     * 1, 2 and 3 use ad_manager_int_new_splash, ad_manager_int_splash and ad_int_splash. With any
     * other value except 3, they use ad_int_splash, ad_manager_int_new_splash and
     * ad_manager_int_splash. Any step value other than 1 or 2 counts as step 3.
     */
    private void loadInterstitial(int steps) {
        // Users for whom showInterstitialAd returns false skip the ad. A reward is subtracted, the
        // status "inter no ads" is recorded, and the app routes straight to the push target or the
        // map.
        if (!SDPreferences.getInstance().showInterstitialAd(this)) {
            //ads free user not to show interstitial ads

            SDPreferences.getInstance().subtractRewardCollection(this);

            String banner_status = "inter no ads";
            SDPreferences.getInstance().setInterstitialAdStatus(banner_status);

            Log.d("AdService", "interstitial not show because user has ads credit, go to map");
            Bundle extras = getIntent().getExtras();
            // A push notification is recognised by an nid extra. Every extra is copied as a
            // String, and Bundle.getString returns null for non-String values, so those keys map
            // to null.
            if (extras != null) { //push notification
                if (extras.containsKey("nid")) {
                    Map<String, String> data = new HashMap<>();
                    Set<String> keys = extras.keySet();
                    for (String k : keys) {
                        data.put(k, extras.getString(k));
                    }

                    NotificationHelper.handlePushNotification(data, SplashActivity.this);
                    // Returns so that goToMap is not also called after the push notification has
                    // been handed off.
                    return;
                }
            }
            goToMap();
        } else {
            // pass this value to the next screen what if not display Reward Ads in the next screen because no fill/load fail
            if(SDPreferences.getInstance().getBalloonRewardAdReminder()) {
                SDPreferences.getInstance().setNoRewardLeft(true);
            }

            Log.d("AdService", "whichAds: "+whichAds);
            // whichAds is a Long, and comparing it with an int literal unboxes it, so the value 3
            // matches here.
            if(whichAds == 3) {
                SdMobHelper.SdMobUnit sdMobUnit = SdMobHelper.getInstance(this).getSdMobUnit(SdMob.ad_manager_int_new_splash);
                new SelleRioInterstitialTest(status -> {
                    // When SelleRioInterstitialTest fails, whichAds is forced to 1 and the chain
                    // restarts at step 1, which is the AdMob-first order. The earlier Remote
                    // Config value is lost for the rest of this launch.
                    if (!status) {
                        Log.d("AdService", "SelleRio interstitial via GAM, status: "+status+". Try admob");
                        whichAds = 1L;
                        loadInterstitial(1);
                    } else {
                        Log.d("AdService", "SelleRio interstitial status: "+status+". Go to map");
                        //splash screen finish
                        Bundle extras = getIntent().getExtras();
                        if (extras != null) { //push notification
                            if (extras.containsKey("nid")) {
                                Map<String, String> data = new HashMap<>();
                                Set<String> keys = extras.keySet();
                                for (String k : keys) {
                                    data.put(k, extras.getString(k));
                                }

                                NotificationHelper.handlePushNotification(data, SplashActivity.this);
                                return;
                            }
                        }
                        goToMap();
                    }
                }).loadAndShow(this, sdMobUnit.id);
            } else {
                // Picks the ad unit for this step from the order described above.
                SdMobHelper.SdMobUnit sdMobUnit;
                if (steps == 1) {
                    if (whichAds == 2) {
                        Log.d("AdService", "whichAds is 2, ADX first (new)");
                        sdMobUnit = SdMobHelper.getInstance(this).getSdMobUnit(SdMob.ad_manager_int_new_splash);
                    } else {
                        Log.d("AdService", "whichAds is 1, AdMob first");
                        sdMobUnit = SdMobHelper.getInstance(this).getSdMobUnit(SdMob.ad_int_splash);
                    }
                } else if (steps == 2) {
                    if (whichAds == 2) {
                        Log.d("AdService", "whichAds is 2, ADX (new) no fill then try ADX (old)");
                        sdMobUnit = SdMobHelper.getInstance(this).getSdMobUnit(SdMob.ad_manager_int_splash);
                    } else {
                        Log.d("AdService", "whichAds is 1, AdMob no fill then try ADX (new)");
                        sdMobUnit = SdMobHelper.getInstance(this).getSdMobUnit(SdMob.ad_manager_int_new_splash);
                    }
                } else {    //steps == 3
                    if (whichAds == 2) {
                        Log.d("AdService", "whichAds is 2, ADX (old) no fill then try admob");
                        sdMobUnit = SdMobHelper.getInstance(this).getSdMobUnit(SdMob.ad_int_splash);
                    } else {
                        Log.d("AdService", "whichAds is 1, ADX (new) no fill then try ADX (old)");
                        sdMobUnit = SdMobHelper.getInstance(this).getSdMobUnit(SdMob.ad_manager_int_splash);
                    }
                }
                // Replaces the banner field, so onResume's watchdogs now check this unit instead
                // of the previous step's.
                banner = FullScreenBanner.getBannerFromSdMobUnit(getApplicationContext(), sdMobUnit);
                final String ads_code = sdMobUnit.id;

                // The preference value is passed as is to showFullScreenBannerWhenReady, which
                // applies it.
                int interstitialTimeout = SDPreferences.getInstance().getInterstitialTimeout();
                Log.d("AdService", "InterstitialTimeout = " + interstitialTimeout);

                // Each step creates a new completion object, so its isLoaded flag only ignores
                // repeat callbacks for this step's ad.
                FullScreenBanner.showFullScreenBannerWhenReady(this, interstitialTimeout, sdMobUnit, banner, new FullScreenBanner.FullScreenBannerCompletion() {

                    private boolean isLoaded = false;
                    private String banner_type = "";
                    private String banner_status = "";

                    @Override
                    public void onFinish(String status) {
                        if (!isLoaded) {
                            Log.d("AdService", "SplashActivity banner.showFullScreenBannerWhenReady, unit ID:" + ads_code + ", onFinish:" + status);
                            isLoaded = true;

                            // Builds the label for the unit that was tried. It is joined with
                            // "success", "timeout" or "failed". Example: whichAds 1, step 3,
                            // status "Interstitial Timeout" gives "inter adx old timeout".
                            if (steps == 1) {
                                if (whichAds == 2) {
                                    banner_type = "inter adx new";
                                } else {
                                    banner_type = "inter admob ";
                                }
                            } else if (steps == 2) {
                                if (whichAds == 2) {
                                    banner_type = "inter adx old";
                                } else {
                                    banner_type = "inter adx new ";
                                }
                            } else {    //steps = 3
                                if (whichAds == 2) {
                                    banner_type = "inter admob";
                                } else {
                                    banner_type = "inter adx old ";
                                }
                            }

                            // Any status longer than one character is an event to interpret. A
                            // status of one character or less is handled in the else branch as the
                            // ad having finished, and is recorded as success.
                            if (status.length() > 1) {
                                // A click stops further showing, is recorded as success, and then
                                // routes on just like a dismissed ad.
                                if (status.equals("onAdClicked")) {
                                    banner.abortShowing();
                                    dontFinish = true;

                                    banner_status = banner_type + "success";
                                    SDPreferences.getInstance().setInterstitialAdStatus(banner_status);

                                    Log.d("AdService", "interstitial dismissed, go to map");
                                    Bundle extras = getIntent().getExtras();
                                    if (extras != null) { //push notification
                                        if (extras.containsKey("nid")) {
                                            Map<String, String> data = new HashMap<>();
                                            Set<String> keys = extras.keySet();
                                            for (String k : keys) {
                                                data.put(k, extras.getString(k));
                                            }

                                            NotificationHelper.handlePushNotification(data, SplashActivity.this);
                                            return;
                                        }
                                    }
                                    goToMap();
                                } else {
                                    // Any other event at steps 1 or 2 moves on to the next unit
                                    // without fetching Remote Config again. Only step 3 gives up
                                    // and records timeout or failure.
                                    if (steps == 1) {
                                        loadInterstitial(2);
                                    } else if (steps == 2) {
                                        loadInterstitial(3);
                                    } else {
                                        // Only the exact string "Interstitial Timeout" counts as a
                                        // timeout. Every other status at this step is recorded as
                                        // "failed".
                                        if (status.equals("Interstitial Timeout")) {
                                            banner_status = banner_type + "timeout";
                                            Log.d("AdService", "interstitial timeout, go to map");
                                        } else {
                                            banner_status = banner_type + "failed";
                                            Log.d("AdService", "interstitial failed, go to map");
                                        }

                                        banner.abortShowing();
                                        SDPreferences.getInstance().setInterstitialAdStatus(banner_status);

                                        Bundle extras = getIntent().getExtras();
                                        if (extras != null) { //push notification
                                            if (extras.containsKey("nid")) {
                                                Map<String, String> data = new HashMap<>();
                                                Set<String> keys = extras.keySet();
                                                for (String k : keys) {
                                                    data.put(k, extras.getString(k));
                                                }

                                                NotificationHelper.handlePushNotification(data, SplashActivity.this);
                                                return;
                                            }
                                        }
                                        goToMap();
                                    }
                                }
                            } else {
                                // The ad finished normally. Showing is stopped, success is
                                // recorded, and the app routes on.
                                banner.abortShowing();
                                banner_status = banner_type + "success";
                                SDPreferences.getInstance().setInterstitialAdStatus(banner_status);

                                Log.d("AdService", "interstitial dismissed, go to map");
                                Bundle extras = getIntent().getExtras();
                                if (extras != null) { //push notification
                                    if (extras.containsKey("nid")) {
                                        Map<String, String> data = new HashMap<>();
                                        Set<String> keys = extras.keySet();
                                        for (String k : keys) {
                                            data.put(k, extras.getString(k));
                                        }

                                        NotificationHelper.handlePushNotification(data, SplashActivity.this);
                                        return;
                                    }
                                }
                                goToMap();
                            }
                        }
                    }
                });
            }


        }
    }
    /**
     * Runs checkWhichAds on the UI thread because callers include the Timer thread and delayed
     * Handlers. Each call fetches Remote Config again.
     */
    private void loadFullScreenBanner(int steps) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkWhichAds(steps);
            }
        });
    }

    /**
     * Holds ad loading while MobileAds.initialize, started in checkSubscriptionStatus, has not
     * called back. isAdmobInit false loads at once. isAdmobInit true with the preference also true
     * waits 1 s and repeats the whole loadFullScreenBanner path, up to five times. On the sixth
     * call both flags are cleared and loading goes ahead anyway.
     */
    private void afterCheckWhichAds(int steps) {
        if (!isAdmobInit) {
            loadInterstitial(steps);
        } else if(SDPreferences.getInstance().isAdmobInit() && isAdmobInit) {
            loadBannerRetry++;
            Log.d("AdService", "MobileAds initialize is still running, hold 1 sec and retry #"+loadBannerRetry);
            // Trace: loadBannerRetry goes 1 to 5 with a 1 s wait each time; at 6 the else branch
            // clears the flags and proceeds, so the hold lasts about five seconds plus the config
            // fetches.
            if (loadBannerRetry <= 5) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadFullScreenBanner(steps);
                            }
                        });
                    }
                }, 1000);
            } else {
                // Clearing both flags makes the next pass take the first branch and load right
                // away.
                isAdmobInit = false;
                SDPreferences.getInstance().AdmobInit(false);
                loadFullScreenBanner(steps);
            }
        } else {
            // isAdmobInit is true but the preference is already false; the ad loads without
            // waiting.
            loadInterstitial(steps);
        }
    }

    // handles deep links and notifications when the app was started from a killed state
    private void goToMap() {
        // Chooses the destination after the ad flow. A positive busNotifData extra opens the map
        // with that data. Otherwise an nid from the data URI, or else from the extras, builds a
        // push-notification map. Otherwise handleInternalDeepLink decides. A null intent opens the
        // plain map.
        Intent intent = getIntent();
        if (intent != null) {
            int busNotif = 0;
            try {
                // getIntExtra returns 0 when the extra is missing, and only positive values take
                // the bus-notification route.
                busNotif = intent.getIntExtra("busNotifData", 0);
                Log.d("WorkManager", "SplashActivity busNotif value is " + busNotif);
            } catch (Exception exc) {
                exc.printStackTrace();
            }

            if (busNotif>0) {// show bus notification
                Log.d("WorkManager", "busNotif value is " + busNotif);
                Intent map = new Intent(SplashActivity.this, MapActivity.class);
                map.putExtra("from_splash_screen", true);
                map.putExtra("bus_notif_data", busNotif);
                // overridePendingTransition(0, 0) around startActivity suppresses the transition
                // animation, so the splash hands over to the map without a visible slide.
                overridePendingTransition(0, 0);
                startActivity(map);
                overridePendingTransition(0, 0);
                finish();
            } else {
                // nid comes from the data URI and nid2 from the extras. The URI value is checked
                // first, so if both exist, the extras are ignored.
                String nid = null;
                String nid2 = null;
                try {
                    // requireNonNull throws when the intent has no data URI. The exception is
                    // caught, so nid stays null and the extras are tried instead.
                    Uri uri = Objects.requireNonNull(intent.getData());
                    nid = uri.getQueryParameter("nid");
                } catch (Exception ignored) {

                }

                try {
                    nid2 = intent.getStringExtra("nid");
                } catch (Exception ignored) {

                }
                // HMS push notification delivered as uri query parameters
                if (nid != null) {
                    // Edge case: a URI with an empty nid is non-null, so the extras branch is
                    // skipped, and because the length is 0, control falls through to
                    // handleInternalDeepLink.
                    if (nid.length() > 0) {
                        Log.d("SingaporeMap", "HMS push notification deep link #1");
                        // Each query parameter is read separately, and parameters that are missing
                        // are left out of the map rather than stored as null.
                        Map<String, String> data = new HashMap<>();

                        String nt = null;
                        try {
                            Uri uri = Objects.requireNonNull(intent.getData());
                            nt = uri.getQueryParameter("nt");
                        } catch (Exception ignored) {
                        }

                        String test_nt = null;
                        try {
                            Uri uri = Objects.requireNonNull(intent.getData());
                            test_nt = uri.getQueryParameter("test_nt");
                        } catch (Exception ignored) {
                        }

                        String title = null;
                        try {
                            Uri uri = Objects.requireNonNull(intent.getData());
                            title = uri.getQueryParameter("title");
                        } catch (Exception ignored) {
                        }
                        String message = null;
                        try {
                            Uri uri = Objects.requireNonNull(intent.getData());
                            message = uri.getQueryParameter("message");
                        } catch (Exception ignored) {
                        }
                        String url = null;
                        try {
                            Uri uri = Objects.requireNonNull(intent.getData());
                            // The query parameter pg is stored under the key url as a full
                            // address. For example, pg news/1 becomes URLFactory.getServer() +
                            // "/news/1".
                            url = uri.getQueryParameter("pg");
                        } catch (Exception ignored) {
                        }
                        String cid = null;
                        try {
                            Uri uri = Objects.requireNonNull(intent.getData());
                            cid = uri.getQueryParameter("cid");
                        } catch (Exception ignored) {
                        }
                        String lid = null;
                        try {
                            Uri uri = Objects.requireNonNull(intent.getData());
                            lid = uri.getQueryParameter("lid");
                        } catch (Exception ignored) {
                        }
                        String pid = null;
                        try {
                            Uri uri = Objects.requireNonNull(intent.getData());
                            pid = uri.getQueryParameter("pid");
                        } catch (Exception ignored) {
                        }
                        String aid = null;
                        try {
                            Uri uri = Objects.requireNonNull(intent.getData());
                            aid = uri.getQueryParameter("aid");
                        } catch (Exception ignored) {
                        }
                        String country = null;
                        try {
                            Uri uri = Objects.requireNonNull(intent.getData());
                            country = uri.getQueryParameter("country");
                        } catch (Exception ignored) {
                        }
                        if (nt != null) {
                            data.put("nt", nt);
                        }
                        if (test_nt != null) {
                            data.put("test_nt", test_nt);
                        }
                        if (title != null) {
                            data.put("title", title);
                        }
                        if (message != null) {
                            data.put("message", message);
                        }
                        if (url != null) {
                            data.put("url", URLFactory.getServer() + "/"+url);
                        }
                        if (cid != null) {
                            data.put("cid", cid);
                        }
                        if (lid != null) {
                            data.put("lid", lid);
                        }
                        if (pid != null) {
                            data.put("pid", pid);
                        }
                        if (aid != null) {
                            data.put("aid", aid);
                        }
                        if (country != null) {
                            data.put("country", country);
                        }

                        // Returns so that handleInternalDeepLink does not also open the map.
                        NotificationHelper.handlePushNotification(data, SplashActivity.this);
                        return;

                    }
                // HMS push notification delivered as intent extras
                } else if (nid2 != null) {
                    // An empty nid extra skips this block and falls through to
                    // handleInternalDeepLink.
                    if (nid2.length() > 0) {
                        Log.d("SingaporeMap", "HMS push notification deep link #2");
                        // Builds the same keys as the URI branch, this time from string extras,
                        // with pg again turned into a full url on the server.
                        Map<String, String> data = new HashMap<>();

                        String nt = null;
                        try {
                            nt = intent.getStringExtra("nt");
                        } catch (Exception ignored) {
                        }

                        String test_nt = null;
                        try {
                            test_nt = intent.getStringExtra("test_nt");
                        } catch (Exception ignored) {
                        }

                        String title = null;
                        try {
                            title = intent.getStringExtra("title");
                        } catch (Exception ignored) {
                        }
                        String message = null;
                        try {
                            message = intent.getStringExtra("message");
                        } catch (Exception ignored) {
                        }
                        String url = null;
                        try {
                            url = intent.getStringExtra("pg");
                        } catch (Exception ignored) {
                        }
                        String cid = null;
                        try {
                            cid = intent.getStringExtra("cid");
                        } catch (Exception ignored) {
                        }
                        String lid = null;
                        try {
                            lid = intent.getStringExtra("lid");
                        } catch (Exception ignored) {
                        }
                        String pid = null;
                        try {
                            pid = intent.getStringExtra("pid");
                        } catch (Exception ignored) {
                        }
                        String aid = null;
                        try {
                            aid = intent.getStringExtra("aid");
                        } catch (Exception ignored) {
                        }
                        String country = null;
                        try {
                            country = intent.getStringExtra("country");
                        } catch (Exception ignored) {
                        }
                        if (nt != null) {
                            data.put("nt", nt);
                        }
                        if (test_nt != null) {
                            data.put("test_nt", test_nt);
                        }
                        if (title != null) {
                            data.put("title", title);
                        }
                        if (message != null) {
                            data.put("message", message);
                        }
                        if (url != null) {
                            data.put("url", URLFactory.getServer() + "/"+url);
                        }
                        if (cid != null) {
                            data.put("cid", cid);
                        }
                        if (lid != null) {
                            data.put("lid", lid);
                        }
                        if (pid != null) {
                            data.put("pid", pid);
                        }
                        if (aid != null) {
                            data.put("aid", aid);
                        }
                        if (country != null) {
                            data.put("country", country);
                        }

                        NotificationHelper.handlePushNotification(data, SplashActivity.this);
                        return;
                    }
                }
                // handle deep link, e.g. one that opens a driving direction
                handleInternalDeepLink(intent);
            }
        }else {
            // No intent: open the plain map.
            Log.d("SingaporeMap", "intent is null");
            Intent map = new Intent(SplashActivity.this, MapActivity.class);
            map.putExtra("from_splash_screen", true);
            overridePendingTransition(0, 0);
            startActivity(map);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    /**
     * Opens the screen a data URI points to. If mt is 9.1, two LocationBusinessServiceOutput
     * objects are built from the t1…v1 and t2…v2 query parameters and a direction screen is
     * started. Any other non-null mt passes the whole URI to MapActivity. A missing URI or mt
     * opens the plain map.
     */
    private void handleInternalDeepLink(Intent intent) {
        Intent map = new Intent(SplashActivity.this, MapActivity.class);
        // getDataString returns null when the intent has no data, which leads straight to the
        // plain map launch below.
        String data = intent.getDataString();
        if (data != null) {
            Log.i("SingaporeMap", "Deep link data: " + data);

            try {
                // Uri.parse does not validate its input. getQueryParameter throws on opaque URIs
                // (such as one with a mailto scheme), and the catch below then falls back to the
                // plain map.
                Uri uri = Uri.parse(data);
                String mt = uri.getQueryParameter("mt");
                if (mt != null) {
                    // Only the exact string 9.1 selects the two-point direction route.
                    if ("9.1".equals(mt)) {
                        String t1 = uri.getQueryParameter("t1");
                        String aid1 = uri.getQueryParameter("aid1");
                        String pid1 = uri.getQueryParameter("pid1");
                        String x1 = uri.getQueryParameter("x1");
                        String y1 = uri.getQueryParameter("y1");
                        String v1 = uri.getQueryParameter("v1");

                        String t2 = uri.getQueryParameter("t2");
                        String aid2 = uri.getQueryParameter("aid2");
                        String pid2 = uri.getQueryParameter("pid2");
                        String x2 = uri.getQueryParameter("x2");
                        String y2 = uri.getQueryParameter("y2");
                        String v2 = uri.getQueryParameter("v2");

                        // Parameters missing from the URI are put into hashData as null before
                        // populateData runs.
                        LocationBusinessServiceOutput locationData1 = new LocationBusinessServiceOutput();
                        locationData1.hashData.put("t", t1);
                        locationData1.hashData.put("aid", aid1);
                        locationData1.hashData.put("pid", pid1);
                        locationData1.hashData.put("x", x1);
                        locationData1.hashData.put("y", y1);
                        locationData1.hashData.put("v", v1);
                        locationData1.populateData();

                        LocationBusinessServiceOutput locationData2 = new LocationBusinessServiceOutput();
                        locationData2.hashData.put("t", t2);
                        locationData2.hashData.put("aid", aid2);
                        locationData2.hashData.put("pid", pid2);
                        locationData2.hashData.put("x", x2);
                        locationData2.hashData.put("y", y2);
                        locationData2.hashData.put("v", v2);
                        locationData2.populateData();

                        overridePendingTransition(0, 0);
                        SDActivityHelper.startActivityDirection(this, locationData1, locationData2, false);
                        overridePendingTransition(0, 0);
                        finish();
                        // Returns so that the MapActivity launch below does not run as well.
                        return;
                    } else {
                        // MapActivity receives the raw URI string together with isFromLink and
                        // parses the link itself.
                        map.putExtra("isFromLink", true);
                        map.putExtra("stringUri", data);
                        // setFlags replaces any earlier flags on this intent with
                        // FLAG_ACTIVITY_CLEAR_TOP alone.
                        map.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Shared exit for the plain map and the generic link: the map is started without animation
        // and the splash finishes.
        map.putExtra("from_splash_screen", true);
        overridePendingTransition(0, 0);
        startActivity(map);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("AdService", "onPause");

        // onResume reads this flag, and so do the delayed watchdogs it starts, which stay quiet
        // when the activity has been paused again.
        onPause = true;
        overridePendingTransition(0, 0);
    }

    /**
     * Prepares local data before ads are considered. In the task it copies assets, loads GeoSense
     * data, moves offline map data and syncs favorites, in that order. Only after all of that does
     * consent() run, so the consent and ad flow cannot begin before this setup is done.
     */
    public void setupDataInBackground() {

        new SDAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                SplashActivity.this.copyAssets();
                evvero.mobile.gis.GeoSense.readData();

                OfflineMapManager.moveMapData();

                FavoriteHelper.syncFavorites(SplashActivity.this.getApplicationContext());
                return null;
            }

            @Override
            protected void onPostExecute(Void nothing) {
                consent();
            }
        }.executeTask();
    }

    /**
     * Asks for consent before any ad is loaded. canRequestAds is also checked right away, using
     * consent stored in an earlier session, so ads can start before the update returns. The update
     * callback may then call init again, which the AtomicBoolean turns into a no-op. If the
     * request fails and no earlier consent exists, the map opens without ads.
     */
    private void consent() {
        Log.d("AdService", "Start consent request");
        // Users are marked as not under the age of consent in the request.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        // Keeps the instance in a field so that the callbacks below can call canRequestAds() on
        // it.
        consentInformation = UserMessagingPlatform.getConsentInformation(SplashActivity.this);
        consentInformation.requestConsentInfoUpdate(
                SplashActivity.this,
                params,
                () -> {
                    // The consent information state was updated.
                    // You are now ready to check if a form is available.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            SplashActivity.this,
                            formError -> {
                                // A form error is only logged. The canRequestAds() check below
                                // still runs, so consent stored earlier can still allow ads.
                                if (formError != null) {
                                    // Consent gathering failed.
                                    Log.d("AdService",String.format("loadAndShowError, %s: %s", formError.getErrorCode(),
                                                    formError.getMessage()));
                                }

                                if (consentInformation.canRequestAds()) {
                                    initializeMobileAdsSdk();
                                }
                            }
                    );
                },
                formError -> {
                    // Consent gathering failed.
                    Log.d("AdService", String.format("requestConsentError, %s: %s",
                            formError.getErrorCode(), formError.getMessage()));
                    // getAndSet both tests and claims the flag. If initialization already ran, the
                    // map is not opened here, and opening it here blocks any later initialization.
                    if (!consentInformation.canRequestAds() && !isMobileAdsInitializeCalled.getAndSet(true)) {
                        goToMap();
                    }
                });

        // Checks consent stored in an earlier session right away, so the ad flow can start without
        // waiting for the update.
        if (consentInformation.canRequestAds()) {
            initializeMobileAdsSdk();
        }
    }

    /**
     * Passes the AtomicBoolean gate once and then continues to checkSubscriptionStatus.
     * MobileAds.initialize itself is called from there.
     */
    private void initializeMobileAdsSdk() {
        Log.d("AdService", "Consent request completed, initializeMobileAdsSdk");
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }

        Log.d("AdService", "initializeMobileAdsSdk, start interstitial ads");

        // Load an ad.
        checkSubscriptionStatus();
    }

    /**
     * True from the moment MobileAds.initialize is started until its completion callback runs.
     * afterCheckWhichAds waits while it is true.
     */
    private boolean isAdmobInit = false;
    /**
     * Waits for the HMS device check to end, or for about four seconds, then starts the ad load.
     * The loadBanner guard lets loadFullScreenBanner(1) run once per call of this method.
     * MobileAds.initialize is started only when the isAdmobInit preference is set, but the banner
     * load follows in either case.
     */
    private void checkSubscriptionStatus(){
        Log.d("AdService", "HMS device checking");
        // A new Timer is created on every call, even when it is cancelled right away because no
        // check is running.
        adsTimer = new Timer();

        HMSDeviceCheckingCounter = 0;
        loadBanner = false;

        // No check is running: loading starts at once, without any polling.
        if (!SDPreferences.getInstance().isHMSDeviceChecking()) {
            adsTimer.cancel();

            if (!loadBanner) {
                loadBanner = true;
                // The preference decides whether MobileAds.initialize starts. The completion
                // callback clears both this field and the preference, which releases the hold in
                // afterCheckWhichAds.
                if(SDPreferences.getInstance().isAdmobInit()) {
                    isAdmobInit = true;
                    //Init
                    Log.d("AdService", "MobileAds initialize");
                    MobileAds.initialize(this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                            // Called when initialization is complete.
                            isAdmobInit = false;
                            SDPreferences.getInstance().AdmobInit(false);
                            Log.d("AdService", "MobileAds onInitializationComplete");
                        }
                    });
                }
                loadFullScreenBanner(1);
            }
        } else {
            // The first tick comes after 1000 ms and then every 1000 ms, until one of the cancel
            // calls below.
            adsTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so each tick moves to the UI
                    // thread, where the other callbacks also touch these fields.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!SDPreferences.getInstance().isHMSDeviceChecking()) {
                                adsTimer.cancel();

                                if (!loadBanner) {
                                    loadBanner = true;
                                    if (SDPreferences.getInstance().isAdmobInit()) {
                                        isAdmobInit = true;
                                        //Init
                                        Log.d("AdService", "MobileAds initialize");
                                        MobileAds.initialize(SplashActivity.this, new OnInitializationCompleteListener() {
                                            @Override
                                            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                                                // Called when initialization is complete.
                                                isAdmobInit = false;
                                                SDPreferences.getInstance().AdmobInit(false);
                                                Log.d("AdService", "MobileAds onInitializationComplete");
                                            }
                                        });
                                    }
                                    loadFullScreenBanner(1);
                                }
                            } else {
                                // The check is still running: count this tick.
                                HMSDeviceCheckingCounter++;
                                // Gives up waiting on the fourth tick (counter 4 > 3), roughly
                                // four seconds in, and loads ads regardless.
                                if (HMSDeviceCheckingCounter > 3) {
                                    adsTimer.cancel();

                                    if (!loadBanner) {
                                        loadBanner = true;
                                        if (SDPreferences.getInstance().isAdmobInit()) {
                                            isAdmobInit = true;
                                            //Init
                                            Log.d("AdService", "MobileAds initialize");
                                            MobileAds.initialize(SplashActivity.this, new OnInitializationCompleteListener() {
                                                @Override
                                                public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                                                    // Called when initialization is complete.
                                                    isAdmobInit = false;
                                                    SDPreferences.getInstance().AdmobInit(false);
                                                    Log.d("AdService", "MobileAds onInitializationComplete");
                                                }
                                            });
                                        }
                                        loadFullScreenBanner(1);
                                    }
                                }
                            }
                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    /**
     * Copies bundled assets into storage when the app version is newer than the last copy, or when
     * configs/countries.txt is missing. Example: assetsVersion 100 with versionCode 101 does the
     * full copy and stores 101. On the next launch 101 >= 101 and the file exists, so only
     * cache/xml is copied.
     */
    private void copyAssets() {
        int versionCode = 0;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // If the package lookup throws, versionCode stays 0. Any stored value is then >= 0, so
            // the full copy happens only when countries.txt is missing.
            versionCode = pInfo.versionCode;
        } catch (Exception exc) {
        }

        SDPreferences preferences = SDPreferences.getInstance();
        File file = InternalStorage.getStorageFile("configs/countries.txt");

        // Both conditions are needed for the short path. Deleting countries.txt forces a full copy
        // even when the version is unchanged.
        if (preferences.getIntForKey("assetsVersion", 0) >= versionCode && file.exists()) {
            File cache = CacheStorage.getStorageDirectory();

            // Short path: only cache/xml is copied, with false as the third argument, whereas the
            // full path below passes true for it.
            AssetsUtil.copy("cache/xml", new File(cache, "xml"), false);
        } else {
            // Full path: internal assets go to internal storage first. Then cache/data is copied
            // with false and cache/xml with true.
            AssetsUtil.copy("internal", InternalStorage.getStorageDirectory(), true);

            File cache = CacheStorage.getStorageDirectory();

            AssetsUtil.copy("cache/data", new File(cache, "data"), false);
            AssetsUtil.copy("cache/xml", new File(cache, "xml"), true);

            // The version is recorded only after the copies, so if the work stops before this
            // line, the full copy runs again on the next launch.
            preferences.setValueForKey("assetsVersion", versionCode);

            // External storage may be unavailable, so the null check guards that marker, while the
            // internal offline_map marker is always created on this path.
            if (ExternalStorage.getStorageDirectory() != null) {
                StorageUtil.createNoMediaFile(ExternalStorage.getStorageDirectory().getPath() + "/offline_map/");
            }
            StorageUtil.createNoMediaFile(InternalStorage.getStorageDirectory().getPath() + "/offline_map/");
        }
    }
}
