/*
 * Writes the files the bus arrival screen's bell leaves behind and checks what
 * BusArrivalNotificationService and its two receivers do with them. watchBus7 writes the watch
 * list, stop 08057's saved rows and the stop's place, each Java-serialised. The service is then
 * started through a ServiceController, and the notifications posted to NotificationManager are
 * polled. The static isServiceRunning flag is cleared before each test, and any built service is
 * destroyed after it.
 */
package evvero.mobile.modules.locationdetail.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import evvero.mobile.ServerTest;
import evvero.mobile.modules.locationdetail.Places;
import evvero.mobile.modules.locationdetail.bus.service.BusArrivalServiceOutputV2;
import evvero.mobile.sd.SplashActivity;

/** Arrival notifications for watched buses, from the files the bus arrival screen's bell writes. */
public class BusArrivalNotificationServiceTest extends ServerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<BusArrivalNotificationService> service;

    @Before
    public void setUp() throws Exception {
        Places.appState();
        // The field is static, so it keeps its value from an earlier test unless it is cleared
        // here.
        BusArrivalNotificationService.isServiceRunning = false;
    }

    @After
    public void tearDown() {
        // service stays null in a test that never builds one.
        if (service != null) service.destroy();
        Places.closeWorkManager();
    }

    /** The files the bell leaves when bus 7 is watched at Dhoby Ghaut: the watch list, the stop's rows and its place. */
    private void watchBus7() throws Exception {
        BusArrivalNotificationData watched = new BusArrivalNotificationData();
        watched.busNumber = "7";
        watched.busStopId = "08057";
        watched.busStopVenue = "Dhoby Ghaut Stn";
        // The watch list names bus 7 under the stop id without its B, as the screen writes it.
        write("busArrivalNotificationData", new ArrayList<>(List.of(watched)));
        BusArrivalServiceOutputV2 row = new BusArrivalServiceOutputV2();
        row.busNumber = "7";
        row.busStopId = "08057";
        // The stop's saved row marks bus 7 as notified, matching the watch list.
        row.notification = true;
        write("08057V2", new ArrayList<>(List.of(row)));
        // The place is stored under "mData" followed by the stop id.
        write("mData08057", Places.dhobyGhautBusStop());
    }

    private void write(String file, Serializable content) throws Exception {
        // MODE_PRIVATE replaces any earlier content, so each call leaves exactly one object in the
        // file.
        try (ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput(file, Context.MODE_PRIVATE))) {
            out.writeObject(content);
        }
    }

    @Test
    public void postsANotificationForTheWatchedBus() throws Exception {
        watchBus7();
        // Runs onCreate, then onStartCommand with no intent, flags 0 and start id 1.
        service = Robolectric.buildService(BusArrivalNotificationService.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // First a placeholder, then (on the service's 2 s timer) the arrival.
        await(() -> shadowOf(manager).getAllNotifications().size() == 1
                && shadowOf(manager).getAllNotifications().get(0).contentIntent != null);

        // The await required exactly one notification, so the arrival replaced the placeholder
        // rather than being posted beside it.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Bus 7 at Dhoby Ghaut Stn", shadowOf(notification).getContentTitle().toString());
        // The next bus depends on the real time of day (N/A before 05:00 in Singapore): not asserted.
        String text = shadowOf(notification).getContentText().toString();
        assertTrue(text, text.startsWith("Next Bus: ") && text.endsWith(". Subsequent Bus: Tap to see"));
        // A tap opens the app at its splash screen, which shows the watched buses.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // The busNotifData extra must be 1; 0 is the default returned when the extra is missing.
        assertEquals(1, tap.getIntExtra("busNotifData", 0));
    }

    @Test
    public void aStopWithoutSavedRowsDoesNotHoldUpTheOthers() throws Exception {
        watchBus7();
        BusArrivalNotificationData unsaved = new BusArrivalNotificationData();
        unsaved.busNumber = "36";
        unsaved.busStopId = "09022";
        unsaved.busStopVenue = "Orchard Stn";
        BusArrivalNotificationData watched = new BusArrivalNotificationData();
        watched.busNumber = "7";
        watched.busStopId = "08057";
        watched.busStopVenue = "Dhoby Ghaut Stn";
        // Bus 36 at stop 09022 comes first but has no 09022V2 or mData09022 file; the await below
        // passes only if bus 7's arrival is still posted.
        write("busArrivalNotificationData", new ArrayList<>(List.of(unsaved, watched)));
        service = Robolectric.buildService(BusArrivalNotificationService.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        await(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(n ->
                "Bus 7 at Dhoby Ghaut Stn".equals(String.valueOf(shadowOf(n).getContentTitle()))
                        && String.valueOf(shadowOf(n).getContentText()).endsWith(". Subsequent Bus: Tap to see")));
    }

    @Test
    public void receiversStartTheServiceWhileABusIsWatched() throws Exception {
        // With no watch list file yet, the receiver starts nothing.
        new BusArrivalNotificationReceiver().onReceive(app, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        watchBus7();
        new BusArrivalNotificationReceiver().onReceive(app, new Intent());
        shadowOf(Looper.getMainLooper()).idle(); // the worker starts on the main thread
        assertEquals(BusArrivalNotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The boot receiver, given the boot-completed action, starts the same service.
        new BusArrivalNotifictionBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BusArrivalNotificationService.class.getName(), started.getComponent().getClassName());

        // The worker runs with the app in the background, and a service started for the
        // foreground must then go foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        // Marking this process as cached makes the app count as being in the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        // The service is built with the exact intent the boot receiver started, so it sees the
        // same request it would get from the system.
        service = Robolectric.buildService(BusArrivalNotificationService.class, started).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
    }
}
