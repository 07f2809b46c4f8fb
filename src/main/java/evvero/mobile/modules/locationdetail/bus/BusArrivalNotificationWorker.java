/*
 * Decides whether the bus arrival notification service needs starting. It reads the subscription
 * list from the "busArrivalNotificationData" file and starts BusArrivalNotificationService as a
 * foreground service, but only when the service's static flag says it is not running and the list
 * has at least one entry. The work always reports success, whether or not the service was started.
 */
package evvero.mobile.modules.locationdetail.bus;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class BusArrivalNotificationWorker extends Worker {

    private final Context context;
    private String TAG = "WorkManager" ;
    private ArrayList<BusArrivalNotificationData> busArrivalNotificationData = null;

    public BusArrivalNotificationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public Result doWork() {
        // check busData from memory
        readBusNotifDataFromMem();

        // A null list, meaning no readable file, starts nothing.
        if (!BusArrivalNotificationService.isServiceRunning){
            if (busArrivalNotificationData != null){
                if (busArrivalNotificationData.size() > 0){
                    Log.d(TAG, "BANW starting service from doWork");
                    Intent startServiceIntent = new Intent(context, BusArrivalNotificationService.class);
                    // A foreground start obliges the service to call startForeground promptly;
                    // onStartCommand does this for any non-null intent.
                    ContextCompat.startForegroundService(context, startServiceIntent);
                }else{
                    Log.d(TAG, "BANW no need to start service from doWork");
                }
            }
        }

        return Result.success();
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }

    /**
     * Same file reading as in the service: the list is null when the file is missing or cannot be
     * deserialized.
     */
    private void readBusNotifDataFromMem(){
        try {
            File check = context.getFileStreamPath("busArrivalNotificationData");
            if (check != null) {
                if (check.exists()) { // file exists
                    busArrivalNotificationData = new ArrayList<>();
                    try (FileInputStream fileInputStream = context.openFileInput("busArrivalNotificationData");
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
}
