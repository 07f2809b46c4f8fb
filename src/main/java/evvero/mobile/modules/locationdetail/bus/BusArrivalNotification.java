/*
 * Runs as a WorkManager job that watches one bus service at one stop and posts a notification when
 * that bus is arriving or has arrived. doWork starts a Timer that every ten seconds hands a tick
 * to the main thread, and each tick calls main. main reads a stop-signal file and the stop's saved
 * arrival list from internal storage, then fetches live arrivals. The success callback copies the
 * new times into the saved entry for the bus. If that entry asked for a notification and the bus
 * is arriving, it notifies once, clears the flag, rewrites the file and ends polling. Most stop
 * paths share one pattern: blank busNumber and busStopId, then cancel and purge the timer.
 */
package evvero.mobile.modules.locationdetail.bus;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;

import evvero.mobile.modules.core.LocationBusinessServiceOutput;
import evvero.mobile.modules.locationdetail.bus.service.BusArrivalServiceOutputV2;
import evvero.mobile.modules.locationdetail.bus.service.BusArrivalSingleService;
import evvero.mobile.modules.locationdetail.bus.service.BusArrivalSingleServiceInput;
import evvero.mobile.service.SDHttpServiceOutput;

public class BusArrivalNotification extends Worker {

    public String busNumber;
    public String busStopId;
    /**
     * Filled from every input key, with each value turned into text by String.valueOf; it stays
     * null when the input data has no keys.
     */
    public LocationBusinessServiceOutput mData;

    private Timer timer;
    private TimerTask timerTask;
    private ArrayList<BusArrivalServiceOutputV2> busArrivalsSaved = null;
    private BusArrivalSingleService service = null;
    private boolean sent1min = false, sentArriving = false, sentArrived = false;
    /**
     * Time budget in minutes; polling stops after maxCounter plus 15 minutes of ten-second ticks.
     */
    private int maxCounter = 60;
    /**
     * Count of ten-second ticks so far; it is reset to 0 when the budget runs out.
     */
    private int counter = 0;
    private boolean stopSignal = false;
    /**
     * Bus number named by the stop-signal file, or this worker's own bus number when the file
     * gives nothing usable.
     */
    private String busNumberCheck = "";
    private String stopSignalString = "";

    public Context context;

    public BusArrivalNotification(
            @NonNull Context context,
            @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        this.context = context;

        Data data = workerParams.getInputData();

        busNumber = data.getString("busNumber");
        busStopId = data.getString("busStopId");
        // Defaults to 60 when the key is missing.
        int delay = data.getInt("delay", maxCounter);

        // Every input key, including busNumber and busStopId, is copied as a string into mData.
        if (data.getKeyValueMap().entrySet().size() > 0) {
            mData = new LocationBusinessServiceOutput();
            for (Map.Entry<String, Object> entry : data.getKeyValueMap().entrySet()) {
                String key = entry.getKey();
                String value = String.valueOf(entry.getValue());
                mData.hashData.put(key, value);
            }
            mData.populateData();
        }

        // The delay can only lower the budget: delay 20 gives maxCounter 20, while delay 90 keeps
        // 60.
        if (delay < maxCounter) {
            maxCounter = delay;
        }

        busArrivalsSaved = null;
        service = null;
        sent1min = false;
        sentArriving = false;
        sentArrived = false;

        Log.d("WorkManager", "BusArrivalNotification, busNumber:" + busNumber + ", busStopId:" + busStopId + ", maxCounter:" + maxCounter + " minutes");

        Log.d("WorkManager", "BusArrivalNotification mData sample -> busStopId:" + mData.busStopId);
    }

    private void readStopSignal() {
        try {
            // If the file is missing, stopSignalString keeps its value from an earlier tick, which
            // starts as empty.
            File fileDetail = this.context.getFileStreamPath("stopsignal");
            if (fileDetail == null || !fileDetail.exists()) {
                return;
            }
            FileInputStream fis = this.context.openFileInput("stopsignal");
            ObjectInputStream is = new ObjectInputStream(fis);
            // The file is expected to hold one serialized String; IO failures are only printed and
            // leave the earlier value in place.
            stopSignalString = (String) is.readObject();
            is.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void readBusArrivalsFromMemory() {
        // The name keeps only letters and digits, so "83-139" and "83139" both map to the file
        // "83139V2".
        String busStopIdFinal = (busStopId + "V2").replaceAll("[^a-zA-Z0-9]", "");
        try {
            File fileDetail = this.context.getFileStreamPath(busStopIdFinal);
            if (fileDetail == null || !fileDetail.exists()) {
                busArrivalsSaved = null;
                return;
            }
            // Any failure below resets the list to null, and main treats null as an internal
            // error.
            busArrivalsSaved = new ArrayList<BusArrivalServiceOutputV2>();
            try (FileInputStream fis = this.context.openFileInput(busStopIdFinal);
                 ObjectInputStream is = new ObjectInputStream(fis)) {
                busArrivalsSaved = (ArrayList<BusArrivalServiceOutputV2>) is.readObject();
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

    private void writeBusArrivalsToMemory() {
        String busStopIdFinal = (busStopId + "V2").replaceAll("[^a-zA-Z0-9]", "");
        try {
            // MODE_PRIVATE replaces the whole file, so the full list read earlier in main is
            // written back, including the times copied in by onSuccess.
            FileOutputStream fos = context.openFileOutput(busStopIdFinal, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(busArrivalsSaved);
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(String title, String content) {
        boolean isVibrate = true;
        boolean isLampOn = true;

        // The channel id is the stop id, so each stop gets its own channel; before Android 8.0 the
        // builder's vibration and light settings apply directly.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, busStopId)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setVibrate(new long[]{250, 250, 250, 250})
                .setLights(Color.GREEN, 1000, 1000)
                .setColor(context.getResources().getColor(evvero.mobile.R.color.primary))
                .setSmallIcon(evvero.mobile.R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        // From Android 8.0 these settings come from the channel, so the same pattern and green
        // light are set there, and the channel is created before notify.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(busStopId, "Bus " + busNumber, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Bus " + busNumber + " arrival notification");
            if (isVibrate) {
                channel.setVibrationPattern(new long[]{250, 250, 250, 250});
                channel.enableVibration(true);
            }
            if (isLampOn) {
                channel.setLightColor(Color.GREEN);
                channel.enableLights(true);
            }

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // The fixed id 1 makes a new notification replace one already shown with that id.
        notificationManager.notify(1, mBuilder.build());
    }

    private void main() {
        // A new service with these callbacks is built on every tick, before the abort checks
        // below.
        service = new BusArrivalSingleService(new BusArrivalSingleServiceInput(busStopId)) {
            @Override
            public void onSuccess(SDHttpServiceOutput<BusArrivalServiceOutputV2> result) {
                super.onSuccess(result);

                for (BusArrivalServiceOutputV2 data : result.childs) {
                    int savedIndex = 0;
                    // savedIndex tracks the position of dataSaved so the updated entry can be written
                    // back with set().
                    for (BusArrivalServiceOutputV2 dataSaved : busArrivalsSaved) {
                        // A match needs both the live service number and the saved entry's bus
                        // number to equal busNumber, ignoring case.
                        if (data.serviceNumber.equalsIgnoreCase(busNumber) && busNumber.equalsIgnoreCase(dataSaved.busNumber)) {
                            dataSaved.subsequentBus = data.subsequentBus;
                            dataSaved.nextBus = data.nextBus;

                            // Only entries with the notification flag set can raise an alert;
                            // other matching entries just take the updated times.
                            if (dataSaved.notification) {
                                // If nextBus holds neither word, the scan of saved entries stops
                                // for this arrival and polling goes on at the next tick.
                                if (!data.nextBus.contains("Arriving") && !data.nextBus.contains("Arrived")) {
                                    break;
                                }

                                String title = "Your bus is arriving";
                                String content = "Bus " + busNumber + " is arriving";

                                // Notify only once, either as arriving or as already arrived
                                if (!sentArriving) {
                                    sentArriving = true;

                                    // When the text holds both words, it is reported as arriving.
                                    if (data.nextBus.contains("Arriving")) {
                                        sendNotification(title, content);
                                    } else {
                                        title = "Your bus was arrived";
                                        content = "Bus " + busNumber + " was arrived";
                                        sendNotification(title, content);
                                    }
                                }

                                // Clearing and saving the flag stops later runs that read this
                                // file from alerting again for the same entry.
                                dataSaved.notification = false;
                                busArrivalsSaved.set(savedIndex, dataSaved);
                                writeBusArrivalsToMemory();

                                // Blank ids and the cancelled timer end polling for this run.
                                busNumber = "";
                                busStopId = "";
                                timerTask.cancel();
                                timer.cancel();
                                timer.purge();
                                break;
                            }
                        }
                        // This is skipped when the loop breaks, so savedIndex always matches
                        // dataSaved at the point of set().
                        savedIndex++;
                    }
                }
            }

            @Override
            public void onFailed(Exception error) {
                super.onFailed(error);

                // Every service failure is reported as no internet connection, and polling ends.
                String title = "Bus arrival notification aborted";
                String content = "Cannot monitor the bus arrival due to no internet connection";
                sendNotification(title, content);

                busNumber = "";
                busStopId = "";
                if (timerTask != null) {
                    timerTask.cancel();
                }
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
            }
        };

        // Both reads must finish before the checks below; stopSignalString is a field, so it keeps
        // its last value between ticks.
        readStopSignal();
        readBusArrivalsFromMemory();

        // The stop signal is stored as "<busNumber>;<stop>"
        if (stopSignalString.length() > 1) {
            // Example: "15;true" gives busNumberCheck "15" and stopSignal true.
            String[] stopSignalData = stopSignalString.split(";");
            busNumberCheck = stopSignalData[0];
            stopSignal = Boolean.parseBoolean(stopSignalData[1]);
        } else {
            busNumberCheck = busNumber;
        }

        // A missing or unreadable saved list is reported as an internal error; a stop signal
        // naming another bus ends polling with no notification.
        if (busArrivalsSaved == null || !busNumberCheck.trim().equals(busNumber.trim())) {
            if (busArrivalsSaved == null) {
                String title = "Bus arrival notification aborted";
                String content = "Cannot monitor the bus arrival due to app internal error";
                sendNotification(title, content);
            }
            busNumber = "";
            busStopId = "";
            if (timerTask != null) {
                timerTask.cancel();
            }
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            return;
        }

        // A stop signal for this bus ends polling with no notification.
        if (stopSignal) {
            busNumber = "";
            busStopId = "";
            if (timerTask != null) {
                timerTask.cancel();
            }
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
            return;
        }

        // The fetch runs asynchronously, and its results arrive in onSuccess or onFailed above.
        service.executeAsync();
    }

    @Override
    public void onStopped() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }

        super.onStopped();
    }

    @NonNull
    @Override
    public Result doWork() {
        // Both ids need at least two characters; otherwise no timer starts and the work still
        // reports success.
        if (busNumber.length() > 1 && busStopId.length() > 1) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Each tick is posted to the main thread, so counter and the shared fields are
                    // changed there and not on the Timer thread.
                    Executor executor = ContextCompat.getMainExecutor(context);
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            counter++;

                            // With maxCounter 60 the limit is (60 + 15) * 6 = 450 ticks, or 75
                            // minutes; a maxCounter of 0 or less stops at the first tick.
                            if (counter >= (maxCounter + 15) * 6 || maxCounter <= 0) {
                                // Ticks come every 10 seconds, so stop after (maxCounter + 15) minutes

                                counter = 0;
                                timerTask.cancel();
                                timer.cancel();
                                timer.purge();

                                return;
                            }
                            // Ids blanked by main or its callbacks end the timer on the next tick.
                            if (busNumber.length() <= 1 || busStopId.length() <= 1) {
                                timerTask.cancel();
                                timer.cancel();
                                timer.purge();
                                return;
                            }

                            main();
                        }
                    });
                }
            };

            timer = new Timer();
            // The first tick comes after ten seconds, then one every ten seconds.
            timer.scheduleAtFixedRate(timerTask, 10000, 10000);
        } else {
            if (timerTask != null) {
                timerTask.cancel();
            }
            if (timer != null) {
                timer.cancel();
                timer.purge();
            }
        }

        // Success is returned as soon as the timer is scheduled, and polling goes on afterwards on
        // the Timer.
        return Result.success();
    }
}
