/*
 * Keeps one ongoing notification per subscribed bus and stop up to date while running as a sticky
 * foreground service. onStartCommand reads the subscription list from the
 * "busArrivalNotificationData" file, posts placeholder notifications, resets the per-run state and
 * starts a 2-second Timer. Each tick runs on the main executor and re-reads the list. Every few
 * ticks it starts a pass in which mainLoop and main walk the entries strictly one after another:
 * they load the stop's saved arrivals, fetch live data and rewrite that entry's notification.
 * About once an hour it checks a remote config flag that can replace live data with a static "Tap
 * to Open" text.
 */
package evvero.mobile.modules.locationdetail.bus;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

import evvero.mobile.R;
import evvero.mobile.core.SDStory;
import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.locationdetail.bus.service.BusArrivalServiceOutputV2;
import evvero.mobile.modules.locationdetail.bus.service.BusArrivalSingleService;
import evvero.mobile.modules.locationdetail.bus.service.BusArrivalSingleServiceInput;
import evvero.mobile.sd.SplashActivity;
import evvero.mobile.service.SDHttpServiceOutput;
import evvero.mobile.service.URLFactory;

public class BusArrivalNotificationService extends Service {

    private String TAG = "WorkManager" ;
    /**
     * Read by BusArrivalNotificationWorker so it does not start the service a second time; set
     * true in onCreate and false in the constructor and in onDestroy.
     */
    public static boolean isServiceRunning;
    private NotificationManager notificationManager;
    private Intent intent;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * One LocationBusinessServiceOutput per stop, appended by readmDataFromMem; busStopIdAdded
     * records which stop ids are already in it so a stop is loaded only once per start.
     * onStartCommand resets both lists.
     */
    private ArrayList<LocationBusinessServiceOutput> mDatas = new ArrayList<>();
    private List<String> busStopIdAdded = new ArrayList<>();
    /**
     * True after a new stop is added to mDatas and false after it is written, so the
     * "busnotifdata" file is rewritten only when mDatas has grown.
     */
    private boolean canWriteBusData = true;
    /**
     * Arrivals for the stop main is handling right now; readBusArrivalsFromMemory replaces it for
     * each entry and sets it to null when the file is missing or unreadable.
     */
    private ArrayList<BusArrivalServiceOutputV2> busArrivalsSaved = null;
    private ArrayList<BusArrivalNotificationData> busArrivalNotificationData = null;
    private BusArrivalSingleService service = null;
    private int counter = 5; // will trigger in less than 4 seconds, then will trigger again when counter >= 5
    /**
     * Ticks are 2 s apart, so 1800 ticks come to about one hour between remote config checks.
     */
    private int remoteCounter = 1800; // starts at the threshold so the first tick checks remote config
    /**
     * True while a pass through the subscription list is running; a new pass can start only once
     * mainLoop has run past the last entry and cleared it.
     */
    private boolean progressChecking = false;
    /**
     * Only checkRemoteConfig changes this, and only to false, so once live data is switched off it
     * stays off for the life of this service instance.
     */
    private boolean isAvailable = true;

    public BusArrivalNotificationService() {
        isServiceRunning = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        isServiceRunning = true;
    }

    /**
     * Channel id is built from the bus and stop, so bus "190" at stop "12345" gets channel
     * "190_at_B12345". The title uses the venue when it is non-empty and falls back to "B" plus
     * the stop id otherwise. Every call in this file passes isInitial false, so channel and
     * notification sound are always cleared.
     */
    private Notification getMyActivityNotifications(int notifID, String busNumber, String busStopId, String busStopVenue, String contentText
            , boolean isInitial, String longText ){

        CharSequence name = getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_DEFAULT ;
        String CHANNEL_ID = busNumber+"_at_B"+busStopId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            if (!isInitial)
                channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);

        String notifTitle;
        if (busStopVenue == null){
            notifTitle = "Bus " + busNumber + " at B" + busStopId;
        }else if (busStopVenue.length() < 1){
            notifTitle = "Bus " + busNumber + " at B" + busStopId;
        }else{
            notifTitle = "Bus " + busNumber + " at " + busStopVenue;
        }
        builder.setChannelId(CHANNEL_ID)
        .setContentTitle(notifTitle)
        .setContentText(contentText)
        .setSmallIcon(R.drawable.ic_launcher) // non important icon
        .setColor(getResources().getColor(R.color.primary));
        // An empty longText skips the expanded style, leaving only the one-line content text; a
        // one-character text is skipped as well.
        if (longText.length() > 1) {
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(longText));
        }

        // A tap action is attached only once some stop data is loaded. mDatas is saved to
        // "busnotifdata" first, and the intent carries the notification id under "busNotifData".
        if (mDatas != null){
            if (mDatas.size() > 0){
                writeBusDataToMemory();
                Intent intent = new Intent(this, SplashActivity.class);
                intent.putExtra("busNotifData"
                        , notifID);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                int flags = PendingIntent.FLAG_IMMUTABLE;
                // Using the notification id as request code keeps a separate PendingIntent per
                // notification; intents that differ only in extras would otherwise share one.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, notifID, intent, flags);

                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(false);
            }
        }
        if (!isInitial){
            builder.setSound(null);
        }
        return builder.build();
    }

    /**
     * Posting under the same id replaces the earlier notification in place; sendAnalytics runs on
     * every update but posts at most once per day.
     */
    private void UpdateNotification(int notifID,String busNumber,String busStopId,String busStopVenue,String contentText
            , boolean isInitial, String longText){
        Notification notification = getMyActivityNotifications(notifID, busNumber, busStopId, busStopVenue, contentText, isInitial, longText);
        notificationManager.notify(notifID, notification);
        sendAnalytics();
    }

    /**
     * getMyMemoryState fills in this process's importance, and any level other than foreground
     * counts as background.
     */
    private boolean isInBackground(){
        RunningAppProcessInfo myProcess = new RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(myProcess);
        boolean isInBackground = myProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        Log.d(TAG,"isInBackground "+myProcess.processName +" "+myProcess.importance +" : "+ isInBackground );
        return isInBackground;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d(TAG,"BANS onStartCommand called");
        readBusNotifDataFromMem();
        if (busArrivalNotificationData != null) {
            if (busArrivalNotificationData.size() > 0) {
                int notifID = 1;
                for (BusArrivalNotificationData data : busArrivalNotificationData) {
                    // Placeholder notifications are posted while the process is in the
                    // foreground, and on every start by startForegroundService (intent given),
                    // which must be followed by startForeground even in the background. Their ids
                    // start at 1, matching the ids mainLoop uses.
                    if (!isInBackground() || intent != null) {
                        startForeground(notifID, getMyActivityNotifications(notifID, data.busNumber
                                , data.busStopId, data.busStopVenue, "Next Bus: Retrieving data, please wait.", false, ""));
                        notifID++;
                    }
                }
            }
        }
        // cancelled timer and task can't be reused, so drop them and let doWork create new ones
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        // Clearing the loaded stop data makes the next pass reload it from files. With counter at
        // 5 and remoteCounter at 1800, the first tick raises them to 6 and 1801, so it starts a
        // pass and a remote config check at once.
        mDatas = new ArrayList<>();
        busStopIdAdded = new ArrayList<>();
        counter = 5;
        remoteCounter = 1800;
        doWork();
        // With START_STICKY the system may recreate a killed service and call onStartCommand again
        // with a null intent; in that case placeholders are posted only when in the foreground.
        return START_STICKY;
    }

    /**
     * The broadcast is an explicit intent to BusArrivalNotificationReceiver, sent after the timer
     * is stopped.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG,"BANS onDestroy called");
        isServiceRunning = false;
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        Log.d(TAG,"BANS sendBroadcast");
        sendBroadcast(new Intent(this, BusArrivalNotificationReceiver.class));
        super.onDestroy();
    }

    // Timer performs non blocking
    private void doWork() {
        Log.d(TAG,"BANS doWork");
        if (timerTask == null) {
            timerTask = new TimerTask() {
                public void run() {
                    Executor mainExecutor = ContextCompat.getMainExecutor(BusArrivalNotificationService.this);
                    mainExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            readBusNotifDataFromMem();
                            // With no subscription file, nothing happens this tick and neither
                            // counter advances.
                            if (busArrivalNotificationData == null){

                            }else{
                                if (busArrivalNotificationData.size() > 0){
                                    counter = counter + 1;
                                    // Trace: counter 5 becomes 6 on the first tick and a pass
                                    // starts with counter 0. The next pass is due when counter
                                    // reaches 5 again, about 10 s later. If the previous pass is
                                    // still running, counter keeps climbing, and the pass starts
                                    // on the first tick after it ends.
                                    if (counter >= 5){
                                        if (!progressChecking){
                                            counter = 0;
                                            // mainLoop increments both values before use, so the
                                            // first entry is index 0 with notification id 1,
                                            // matching the placeholder ids.
                                            start = 0;
                                            notifIndex = -1;
                                            progressChecking = true;
                                            mainLoop();
                                        }
                                    }
                                    remoteCounter = remoteCounter + 1;
                                    if (remoteCounter >= 1800){
                                        remoteCounter = 0;
                                        checkRemoteConfig();
                                    }
                                }
                            }
                        }
                    });
                }
            };
        }
        if (timer == null) {
            timer = new Timer();
            timer.scheduleAtFixedRate(timerTask, 2000, 2000);
        }
    }
    /**
     * start is the notification id and notifIndex the list position; because both are reset and
     * incremented together, start always equals notifIndex + 1.
     */
    int start = 0;
    int notifIndex=-1;
    /**
     * Each call handles one entry, and main calls mainLoop again when that entry is done, directly
     * or from a network callback. This chains the entries in sequence; after the last one,
     * progressChecking is cleared so the timer can start the next pass.
     */
    private void mainLoop(){
        start = start + 1;
        notifIndex = notifIndex + 1;
        if (notifIndex < busArrivalNotificationData.size()) {
            BusArrivalNotificationData data = busArrivalNotificationData.get(notifIndex);
            main(data.busStopId, data.busNumber, start, data.busStopVenue);
        }else{
            progressChecking = false;
        }
    }

    /**
     * Chooses one of four outcomes. With no saved arrivals the stop is skipped. When remote config
     * has switched live data off, a static text is shown. Before 05:00 in GMT+8, "N/A" is shown.
     * Otherwise a live request is made and its callback continues the loop.
     */
    private void main(String busStopId, String busNumber, int notifID, String busStopVenue) {

        readBusArrivalsFromMemory(busStopId);

        if (busArrivalsSaved != null) {
            readmDataFromMem(busStopId);

            int currHourInMYT = 1;
            try {
                // The hour is taken in a fixed GMT+8 zone, whatever the device zone; 04:30 there
                // gives 4, which is below 5, so no request is sent.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
                currHourInMYT = cal.get(Calendar.HOUR_OF_DAY);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (!isAvailable){
                UpdateNotification(notifID, busNumber, busStopId, busStopVenue
                        , "Tap to Open Bus Timing Page", false, "" );
                mainLoop();
            }else{
                if (currHourInMYT < 5) { // possible no service
                    UpdateNotification(notifID, busNumber, busStopId, busStopVenue
                            , "Next Bus: N/A. Subsequent Bus: Tap to see", false, "");
                    mainLoop();
                } else {
                    service = new BusArrivalSingleService(new BusArrivalSingleServiceInput(busStopId)) {
                        @Override
                        public void onSuccess(SDHttpServiceOutput<BusArrivalServiceOutputV2> output) {
                            super.onSuccess(output);

                            // update nextBus(data) in mem
                            for (BusArrivalServiceOutputV2 aBusArrivalChild : output.childs) {
                                if (aBusArrivalChild.serviceNumber.equalsIgnoreCase(busNumber)) {
                                    int i = 0;
                                    for (BusArrivalServiceOutputV2 aBus : busArrivalsSaved) {
                                        if (aBus.busNumber.equalsIgnoreCase(busNumber)) {
                                            busArrivalsSaved.get(i).nextBus = aBusArrivalChild.nextBus;
                                        }
                                        i++;
                                    }
                                }
                            }

                            // Only saved entries for this bus with the notification flag set
                            // produce an update; if none match, the placeholder text stays.
                            for (BusArrivalServiceOutputV2 aBusArrival : busArrivalsSaved) {
                                if (aBusArrival.busNumber.equalsIgnoreCase(busNumber)) {
                                    if (aBusArrival.notification){

                                        // Null or the "Loading..." text is shown as "N/A".
                                        if ((aBusArrival.nextBus == null) || aBusArrival.nextBus.equalsIgnoreCase("Loading...")){
                                            aBusArrival.nextBus = "N/A";
                                        }

                                        String typeString = "";
                                        String navStr = "";
                                        // Load 2 and 3 get their own labels, and any other value
                                        // is shown as seats available.
                                        if (aBusArrival.nextBusLoad == 2 ){// standing available
                                            navStr = " (Standing Available)";
                                        }else if (aBusArrival.nextBusLoad == 3 ){// limited standing
                                            navStr = " (Limited Standing)";
                                        }else{
                                            navStr = " (Seats Available)";
                                        }

                                        // Unknown or null type codes leave typeString empty, which
                                        // also leaves longString empty so no expanded text is
                                        // shown; "DD" with load 3 gives "Vehicle Type: Double Deck
                                        // (Limited Standing)".
                                        if (aBusArrival.busTypeNew != null) {
                                            if (aBusArrival.busTypeNew.equalsIgnoreCase("SD")) {
                                                typeString = "Vehicle Type: Single Deck" + navStr;
                                            }

                                            if (aBusArrival.busTypeNew.equalsIgnoreCase("DD")) {
                                                typeString = "Vehicle Type: Double Deck" + navStr;
                                            }

                                            if (aBusArrival.busTypeNew.equalsIgnoreCase("BD")) {
                                                typeString = "Vehicle Type: Bendy" + navStr;
                                            }
                                        }

                                        String delim = "";
                                        if (typeString.length() > 1)
                                        {
                                            // The separator puts the vehicle type on its own line
                                            // in the expanded text.
                                            delim = System.getProperty("line.separator");
                                        }

                                        String longString = "";
                                        if (typeString.length() > 1)
                                        {
                                            longString = "Next Bus: " + aBusArrival.nextBus + ". Subsequent Bus: Tap to see" + delim + typeString;
                                            Log.d("WorkManager", "BANS bus no:" +busNumber +", item busNumber:"+ aBusArrival.busNumber +", long:" + longString);
                                        }

                                        String contentText = "Next Bus: " + aBusArrival.nextBus + ". Subsequent Bus: Tap to see";

                                        UpdateNotification(notifID, busNumber, busStopId, busStopVenue
                                                , contentText, false, longString);
                                    }
                                }
                            }
                            // The next entry is fetched once this one is done, on success here as on
                            // failure or with no service, so requests are never made in parallel.
                            mainLoop();
                        }

                        // A failed request still rewrites the notification and moves on, so one
                        // stop's error does not stall the pass.
                        @Override
                        public void onFailed(Exception e) {
                            super.onFailed(e);
                            UpdateNotification(notifID, busNumber, busStopId, busStopVenue
                                    , "Next Bus: no internet connection", false, "");
                            mainLoop();
                        }
                    };
                    service.executeAsync();
                }
            }
        }else{
            mainLoop();
        }
    }

    /**
     * The stop id check stops the same stop from being appended twice. The "mData" plus stop id
     * file is deserialized and appended, and canWriteBusData is set so the next notification
     * rewrites the combined file. A missing file adds nothing and records no id, so the next pass
     * tries again.
     */
    private void readmDataFromMem(String busStopId) {
        if (busStopIdAdded.size() > 0) {
            for (String id : busStopIdAdded) {
                if (busStopId.equals(id)){ // mData is exist, dont rewrite
                    return;
                }
            }
        }
        String filename = "mData"+busStopId;
        try {
            File check = getFileStreamPath(filename);
            if (check != null) {
                if (check.exists()) { // file already exists
                    LocationBusinessServiceOutput mData = new LocationBusinessServiceOutput();
                    try (FileInputStream fileInputStream = openFileInput(filename);
                         ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
                        mData= (LocationBusinessServiceOutput) objectInputStream.readObject();
                    }

                    mDatas.add(mData);
                    busStopIdAdded.add(busStopId);
                    canWriteBusData = true;
                    Log.d(TAG+"2", "BANS readmDataFromMem -> " + busStopId + " success added to mDatas");

                }
            }
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }catch (ClassNotFoundException e){
            e.printStackTrace();
        }
    }

    private void checkRemoteConfig() {
        // Get Remote Config instance.

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // With a 43200 s minimum interval, fetchAndActivate may serve cached values instead of
        // fetching whenever the last fetch is less than 12 hours old.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(43200)// 43k = 12 hours
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

// Fetch remote config.
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(ContextCompat.getMainExecutor(this), new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        if (task.isSuccessful()) {
                            Long val = mFirebaseRemoteConfig.getLong("bus_arrival_notification");
                            Log.d(TAG, "BANS mFirebaseRemoteConfig bus_arrival_notification: " + val);
                            // Only the value 2 switches live data off; any other value leaves
                            // isAvailable as it was.
                            if (val == 2L) {
                                isAvailable = false;
                            }
                        }else{
                            // At 1740 the counter reaches the threshold after 60 more ticks, about
                            // two minutes.
                            remoteCounter = 1800 - 60;// retry after 60 more timer ticks
                        }
                    }
                });
    }

    /**
     * Replaces the field on every call and sets it to null when the file is missing or cannot be
     * read. Because each tick calls this, edits to the subscription file take effect within about
     * 2 s.
     */
    private void readBusNotifDataFromMem(){
        try {
            File check = getFileStreamPath("busArrivalNotificationData");
            if (check != null) {
                if (check.exists()) { // file already exists
                    busArrivalNotificationData = new ArrayList<>();
                    try (FileInputStream fileInputStream = openFileInput("busArrivalNotificationData");
                         ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
                        busArrivalNotificationData = (ArrayList<BusArrivalNotificationData>) objectInputStream.readObject();
                    }
                }else{
                    busArrivalNotificationData = null;
                }
            }else{
                busArrivalNotificationData = null;
            }
        }catch (FileNotFoundException e){
            e.printStackTrace();
            busArrivalNotificationData = null;
        }catch (IOException e){
            e.printStackTrace();
            busArrivalNotificationData = null;
        }catch (ClassNotFoundException e){
            e.printStackTrace();
            busArrivalNotificationData = null;
        }
    }

    /**
     * The file name is the stop id plus "V2" with all non-alphanumeric characters removed, so
     * "01-012" reads "01012V2".
     */
    private void readBusArrivalsFromMemory(String busStopId) {
        String filename = busStopId + "V2";
        filename = filename.replaceAll("[^a-zA-Z0-9]", "");
        try {
            File check = getFileStreamPath(filename);
            if (check != null){
                if (check.exists()) { // file is exists

                    busArrivalsSaved = new ArrayList<>();
                    try (FileInputStream fileInputStream = openFileInput(filename);
                         ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {
                        busArrivalsSaved = (ArrayList<BusArrivalServiceOutputV2>) objectInputStream.readObject();
                    }
                }else{
                    busArrivalsSaved = null;
                }
            }else{
                busArrivalsSaved = null;
            }
        }catch (FileNotFoundException e){
            e.printStackTrace();
            busArrivalsSaved = null;
        }catch (IOException e){
            e.printStackTrace();
            busArrivalsSaved = null;
        }catch (ClassNotFoundException e){
            e.printStackTrace();
            busArrivalsSaved = null;
        }
    }

    /**
     * Overwrites "busnotifdata" with the whole mDatas list; on an error the flag stays true, so
     * the next notification tries again.
     */
    private void writeBusDataToMemory(){
        if (canWriteBusData) {
            try {
                FileOutputStream fileOutputStream = openFileOutput("busnotifdata", Context.MODE_PRIVATE);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(mDatas);
                objectOutputStream.close();
                canWriteBusData = false;
                Log.d(TAG + "2", "BANS writeBusDataToMemory, mDatas size:"+mDatas.size());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats the current date shifted by the given number of days, using the device's default
     * zone and locale; -1 gives yesterday.
     */
    private String getCalculatedDate(String dateFormat, int days) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat s = new SimpleDateFormat(dateFormat);
        cal.add(Calendar.DAY_OF_YEAR, days);
        return s.format(new Date(cal.getTimeInMillis()));
    }

    /**
     * A file named with today's date marks that today's post has been sent, and yesterday's marker
     * is deleted. The post comes before the marker is written, so if writing fails, the next
     * update posts again.
     */
    private void sendAnalytics(){
        String filename = getCalculatedDate("yyyy.MM.dd",0);
        String prevFilename = getCalculatedDate("yyyy.MM.dd",-1);
        int data = 1;
        try {
            File check = getFileStreamPath(filename);
            if (check == null || !check.exists()) { // not yet sent today
                Log.d(TAG, "sendAnalytics >> fileCurr:" +filename +", fileYest:"+prevFilename);
                SDStory.post(URLFactory.createGantBusNotification(filename), SDStory.createDefaultParams());

                FileOutputStream fileOutputStream = openFileOutput(filename, Context.MODE_PRIVATE);
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeInt(data);
                objectOutputStream.close();
            }

            File delFile = getFileStreamPath(prevFilename);
            if (delFile != null) {
                if (delFile.exists()) {
                    delFile.delete();
                }
            }
        }catch (FileNotFoundException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }
    }
}
