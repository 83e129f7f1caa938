package app.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.taltavik.riextensions.pushmessage.scheduledNotifications.AlarmReceiver;

import androidx.work.Data;
import androidx.work.ListenableWorker;

import analytics.WorkerParams;
import com.taltavik.riextensions.pushmessage.scheduledNotifications.NotificationPingWorker;
import standin.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.extension.ExtensionManager;
import app.util.Prefs;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ExtensionManager.activity = app;
        Prefs.init();
    }

    @Test
    public void configPlansOneAlarmPerEntryAndTheReceiverPostsIt() throws Exception {
        // The test treats the key 24 as a delay in hours: the check below expects the alarm about
        // 24 × 3600 × 1000 ms from now. The message array holds one text.
        NotificationScheduler.scheduleNotificationsFromJson(app,
                "{\"24\":{\"title\":\"Come back\",\"message\":[\"Your bike is waiting\"]}}");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The shadow returns the earliest alarm that was scheduled, so no real time has to pass.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        long inADay = System.currentTimeMillis() + 24L * 3600 * 1000;
        // A 60 000 ms margin covers the time between scheduling and this clock reading.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - inADay) < 60_000);
        // Scheduling also writes the id list into the custom_notif_ids preference.
        assertEquals("1001", Prefs.getString("custom_notif_ids", ""));

        // The PendingIntent's shadow keeps the intent it would send, so the test can deliver that
        // intent itself.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(1000, fired.getIntExtra("ID", 0));
        ExtensionManager.inBackground = false; // the game is not in front: the notification shows
        new AlarmReceiver().onReceive(app, fired);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The posted notification may not exist yet when onReceive returns. The loop drains the
        // main looper every 20 ms until one appears or 10 seconds pass.
        long end = System.currentTimeMillis() + 10_000;
        while (shadowOf(manager).size() == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The notification is looked up by the ID extra that the fired intent carried, 1000.
        Notification shown = shadowOf(manager).getNotification(1000);
        assertNotNull(shown);
        assertEquals("Come back", shadowOf(shown).getContentTitle());
        assertEquals("Your bike is waiting", shadowOf(shown).getContentText());
    }

    @Test
    public void aGameInFrontGetsNoNotification() throws Exception {
        // A hand-built intent with ID, delay, title and content extras plays the part of a fired
        // alarm.
        Intent fired = new Intent(app, AlarmReceiver.class).putExtra("ID", 5).putExtra("delay", "1000")
                .putExtra("title", "t").putExtra("content", "c");
        ExtensionManager.inBackground = true;
        new AlarmReceiver().onReceive(app, fired);
        // The sleep and the looper drain give any late post the chance to land before the count is
        // checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void thePingWorkerPostsToThePushEndpointAndRetriesUntilItAnswersOk() throws Exception {
        BackendServer server = BackendServer.start().install();
        try {
            String path = BackendServer.PUSH_NOTIFICATION;
            Data input = new Data.Builder().putString("url", "https://push.example" + path)
                    .putString("payload", "{\"ID\":1000}").putString("requestParams", "eventName=notificationImpression")
                    .putString("scheduleTime", "1").build();
            // With the endpoint answering 500, the worker asks WorkManager to retry instead of
            // failing for good.
            server.fail(path, 500);
            assertEquals(ListenableWorker.Result.retry(), new NotificationPingWorker(app, WorkerParams.of(input)).doWork());
            server.reply(path, "{\"response\":\"ok\"}");
            // A new worker with the same input succeeds once the endpoint replies
            // {"response":"ok"}.
            assertEquals(ListenableWorker.Result.success(), new NotificationPingWorker(app, WorkerParams.of(input)).doWork());
            // The last request recorded belongs to the successful run. Its params hold eventName,
            // taken from requestParams, and the payload unchanged.
            BackendServer.Request sent = server.requests().get(server.requests().size() - 1);
            assertEquals("notificationImpression", sent.params.get("eventName"));
            assertEquals("{\"ID\":1000}", sent.params.get("payload"));
        } finally {
            server.stop();
        }
    }
}
