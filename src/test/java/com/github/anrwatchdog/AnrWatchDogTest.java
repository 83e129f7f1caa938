package com.github.anrwatchdog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import app.extension.ExtensionManager;
import app.init.AppInitConfig;

/**
 * The watchdog that ExtensionManager sets up reports a blocked main thread to the ANR listener:
 * first the report (g) with the blocked time, then the kill report (h) with the main thread's dump.
 */
@RunWith(RobolectricTestRunner.class)
public class AnrWatchDogTest {

    @After
    public void stopWatchDogs() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof ANRWatchDog) {
                t.interrupt();
            }
        }
    }

    @Test
    public void blockedMainThreadIsReported() throws Exception {
        ExtensionManager.activity = RuntimeEnvironment.getApplication();
        AppInitConfig.reset();
        AppInitConfig.getInstance().anrReportTime = 200;
        AppInitConfig.getInstance().anrKillTime = 400;
        AppInitConfig.getInstance().watchInMessageQueue = false;
        final AtomicLong reported = new AtomicLong(-1);
        final AtomicReference<ANRError> killed = new AtomicReference<ANRError>();
        final CountDownLatch done = new CountDownLatch(1);
        ExtensionManager.setAnrListener(new ANRWatchDogListener() {
            @Override
            public void g(long duration) {
                reported.set(duration);
            }

            @Override
            public void h(ANRError error) {
                killed.set(error);
                done.countDown();
            }
        });
        // The test thread is the main looper's thread and does not idle it while waiting, so the
        // watchdog's tick posted to the main thread never runs: the main thread is blocked.
        ExtensionManager.setupAnrWatchDog();
        assertTrue(done.await(5, TimeUnit.SECONDS));

        assertTrue(reported.get() >= 200);
        ANRError error = killed.get();
        assertNotNull(error);
        assertTrue(error.duration >= 400);
        // The error's cause is the main thread's stack.
        Throwable dump = error.getCause();
        assertNotNull(dump);
        assertTrue(dump.getMessage().contains(Looper.getMainLooper().getThread().getName()));
    }
}
