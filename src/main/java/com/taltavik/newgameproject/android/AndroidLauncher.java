/*
 * Main libGDX activity of the game. onCreate builds the game controller, wraps its view in a
 * RelativeLayout with a loading spinner, sets up the extension, IAP and analytics layers, and
 * registers this activity as the ANR listener. Lifecycle, input, permission, activity-result and
 * back-key events are forwarded to ExtensionManager and ControllerHandler. The two ANR callbacks
 * split the work: g dumps thread stacks, filters them by configuration and sends them to Firebase
 * Crashlytics and analytics, while h optionally records the crash and then kills the process. A
 * system-dialog watcher saves the game when a dialog opens and loads it when the dialog closes.
 */
package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDogListener;
import com.github.anrwatchdog.EventLogger;
import com.github.anrwatchdog.EventLoggerEvent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.platform.AndroidPlatform;
import app.platform.DialogListener;
import app.platform.LoadingSpinner;
import app.platform.SystemDialogWatcher;

import app.core.ControlAction;
import app.core.GameAnalytics;
import app.core.GameApp;
import app.core.IapManager;
import app.core.PlatformBridge;
import app.core.Settings2;
import app.core.SettingsStore;

import app.extension.ExtensionManager;

import ads.house.AdManager;

import app.input.ControllerHandler;

import manager.BaseManager;

import app.analytics.Analytics;
import app.init.AppInitConfig;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import analytics.NetworkHelper;

import game.GdxFileIo;

import app.util.Utility;

import params.ParamFilter;
import params.ParamMap;


import app.game.Game;

import app.iap3.PopupManager;

public class AndroidLauncher extends AndroidApplication implements AudioManager.OnAudioFocusChangeListener, ANRWatchDogListener {
    public ControlAction pendingAction = ControlAction.NO_ACTION;
    public PlatformBridge viewHelper;
    public GameApp gameController;
    public RelativeLayout rootLayout;
    public static ProgressBar progressBar;
    public SystemDialogWatcher lifecycleHelper;
    /**
     * Updated by the application lifecycle callbacks and passed to ExtensionManager on every
     * window focus change.
     */
    public String activityName = "";
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * Returns true only on devices that report the Fire TV system feature. For a model whose name
     * equals the pattern exactly, it also sets Game.levelLocked, which onCreate then sets from
     * this result anyway.
     */
    public boolean isFireTv() {
        if (getPackageManager().hasSystemFeature("amazon.hardware.fire_tv")) {

            String modelNo = Build.MODEL;

            if (modelNo.matches("AEOHY")) {
                Game.levelLocked = true;
            }

            return true;
        }
        return false;
    }

    public final void initServices() {
        PopupManager.init();
        BaseManager.setEnabled(true);
    }

    /**
     * Passes the device name (empty when there is none or it can't be read), the input source and
     * the raw pointer position to ControllerHandler, then lets the default dispatch run.
     */
    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {

        float rawX = event.getRawX();
        float rawY = event.getRawY();
        String enDeviceName = "";
        try {
            if (event.getDevice() != null) {
                enDeviceName = event.getDevice().getName();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        ControllerHandler.selectMapper(enDeviceName, event.getSource(), rawX, rawY);


        return super.dispatchGenericMotionEvent(event);

    }

    /**
     * Key events go to ControllerHandler and are consumed when a mapper exists whose active flag
     * is false. With no mapper, the key codes 85 to 90 are swallowed. Everything else falls
     * through to the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {


        String enDeviceName = "";
        try {
            if (event.getDevice() != null) {
                enDeviceName = event.getDevice().getName();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        ControllerHandler.selectMapper(enDeviceName, event.getSource(), 0, 0);


        if (ControllerHandler.activeMapper != null) {
            if (!ControllerHandler.activeMapper.active) {

                // Any action other than ACTION_DOWN, including ACTION_MULTIPLE, is reported as a
                // button release.
                if (event.getAction() == event.ACTION_DOWN) {
                    ControllerHandler.getInstance().buttonDown(null, event.getKeyCode());
                } else {
                    ControllerHandler.getInstance().buttonUp(null, event.getKeyCode());
                }

                return true;
            }
        } else {

            // media keys, play/pause through fast forward
            if (event.getKeyCode() >= 85 && event.getKeyCode() <= 90) {

                return true;


            }
        }


        return super.dispatchKeyEvent(event);
    }

    /**
     * Called from the watchdog thread with the configured report time once the main thread has
     * stalled. Each thread becomes one text block: its header, its frames and a separator.
     * logResult collects the main thread and any block mentioning GLThread. sbFilter collects
     * blocks matching a thread-dump filter.
     */
    @Override
    public void g(long this_time) {
        StringBuilder logResult = new StringBuilder();
        Map<Thread, StackTraceElement[]> map = Thread.getAllStackTraces();
        Set<Thread> threads = map.keySet();
        StringBuilder sbFilter = new StringBuilder();
        String filterString = AppInitConfig.getInstance().getThreadDumpFilters();
        // Filters are comma-separated, case-insensitive substrings matched against the whole
        // block. An empty filter string splits to one empty filter, which every block contains, so
        // all threads are kept.
        String[] filters = filterString.split(",");
        // Only the exact string "*" selects every thread; "*" mixed with other filters is matched
        // as a literal substring.
        boolean isAll = filterString.equals("*");


        for (Thread thread : threads) {

            StringBuilder str = new StringBuilder();
            StackTraceElement[] stackTraceElements = map.get(thread);


            str.append("tname:").append(thread.getName()).append(" tid:").
                    append(thread.getId()).append(" state:").
                    append(thread.getState()).append(" Group:").
                    append(thread.getThreadGroup() == null ? "null" : thread.getThreadGroup().getName()).
                    append("\n");

            if (stackTraceElements != null) {

                int maxDepth = stackTraceElements.length;

                for (int i = 0; i < maxDepth; i++) {
                    str.append(stackTraceElements[i].toString()).append("\n");
                }
            }

            str.append("--------------------------------------------------------\n");


            String tmp = str.toString().toLowerCase();

            // The match runs on the lowered text, frames included, so a thread whose stack merely
            // mentions GLThread is also kept for the exception message.
            if (tmp.contains("GLThread".toLowerCase()) ||
                    Looper.getMainLooper().getThread().getId() == thread.getId()) {
                logResult.append(str);
            }

            if (isAll) {
                sbFilter.append(str);
                continue;
            }

            for (String f : filters) {
                f = f.toLowerCase();
                if (tmp.contains(f)) {
                    sbFilter.append(str);
                    break;
                }
            }
        }

        System.out.println(sbFilter);


        String allowedKeys = AppInitConfig.getInstance().getReportFilters();

        allowedKeys = allowedKeys.toLowerCase();


        String outStr = "";
        boolean all = allowedKeys.equals("*");

        // The filtered dump is gzipped and Base64-encoded for the Crashlytics log. On failure
        // outStr becomes the exception message, or stays empty if there is none.
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(baos);
            gos.write(sbFilter.toString().getBytes(StandardCharsets.UTF_8));
            gos.close();
            byte[] compressedData = baos.toByteArray();
            outStr = Base64.encodeToString(compressedData, Base64.DEFAULT);
        } catch (Exception e) {
            if (e.getMessage() != null)
                outStr = e.getMessage();
            e.printStackTrace();
        }

        // Report filters are lower-cased first, so "Firebase" or "FIREBASE" also enables this
        // branch, as does "*".
        if (allowedKeys.contains("firebase") || all) {


            try {
                // If EventLogger.restart has never run this buffer is null, and the catch below
                // skips the whole Firebase report.
                ParamFilter<EventLoggerEvent> events = EventLogger.getEventBuffer();

                FirebaseCrashlytics instance = FirebaseCrashlytics.getInstance();

                // Walks the newest 64 events, newest first. Keys are thread names, so when one
                // thread logged several of them, later calls overwrite the key and the oldest of
                // those events is the value that remains.
                for (int i = events.size() - 1, c = 0; i >= 0 && c < 64; i--, c++) {
                    String key = events.get(i).threadName;
                    String val = events.get(i).toString();

                    instance.setCustomKey(key + "", val + "");
                }

                instance.log(outStr);


                // A kill time of -1 means the process will not be killed, so only the detection is
                // recorded. Otherwise the event also carries the crash time.
                if (AppInitConfig.getInstance().getAnrKillTime() == -1) {
                    ParamMap anrExtra = new ParamMap();
                    anrExtra.put("report_time", AppInitConfig.getInstance().getAnrReportTime());

                    Analytics.logWithParams("anrDetected", anrExtra, false);

                    instance.recordException(new Throwable("App Not Responding for " + this_time + " seconds @" + logResult));
                } else {
                    ParamMap anrExtra = new ParamMap();
                    anrExtra.put("report_time", AppInitConfig.getInstance().getAnrReportTime());
                    anrExtra.put("crash_time", AppInitConfig.getInstance().getAnrKillTime());

                    Analytics.logWithParams("anrDetectedForCrash", anrExtra, false);
                    instance.recordException(new Throwable("App Not Responding for " + this_time + " seconds Killing in " + AppInitConfig.getInstance().getAnrKillTime() + "seconds @" + logResult));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (allowedKeys.contains("flurry")) {

        }
        if (allowedKeys.contains("ri")) {

        }
    }

    @Override
    public void h(ANRError error) {
        if (AppInitConfig.getInstance().getAnrKillTime() != -1) {

            if (AppInitConfig.getInstance().isLogCrashFromStorage()) {
                Utility.putExtensionString("anrCrashed", AppInitConfig.getInstance().getAnrKillTime() + "");
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (AppInitConfig.getInstance().isAllowLoggingBeforeDie()) {
                ParamMap anrExtra = new ParamMap();
                anrExtra.put("report_time", AppInitConfig.getInstance().getAnrReportTime());
                anrExtra.put("crash_time", AppInitConfig.getInstance().getAnrKillTime());
                Analytics.logWithParams("anrCrashConfirmed", anrExtra, false);


                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ExtensionManager.notifyActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permissions and results are paired by index, stopping at the shorter array.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            ExtensionManager.notifyPermissionResult(grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED, permissions[i]);
        }
    }

    @Override
    public void onAudioFocusChange(int focus) {
        try {
            System.out.println("onAudioFocusChange");
            if (Settings2.prefs == null) return;
            switch (focus) {
                case android.media.AudioManager.AUDIOFOCUS_LOSS:
                    // flipped and then negated, so the flag keeps its value
                    Game.musicEnabled = !(Game.musicEnabled ^= true);
                    break;
            }


        } catch (Throwable e) {

        }
    }

    @Override
    public void onBackPressed() {
        if (gameController.scene != null)
            gameController.scene.onBackKey();
        ExtensionManager.notifyBackKey(this);
    }

    /**
     * Creates the GameApplication, does final configuration.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Ads are paused before any setup; nothing in onCreate unpauses them.
        AdManager.adsPaused = true;
        super.onCreate(savedInstanceState);
        lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityName = activity.getLocalClassName();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Records this activity's own class name, not the name of the stopped activity.
                activityName = getLocalClassName();
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }
        };
        getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        try {
            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {

                }
            };
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The settings store is prepared before the platform bridge, game controller and
        // extensions are created.
        SettingsStore.ensureStore();

        ParamMap extras = new ParamMap();
        ExtensionManager.isFireTv = isFireTv();
        Game.levelLocked = ExtensionManager.isFireTv;
        viewHelper = new AndroidPlatform(this);
        gameController = new GameApp(viewHelper);
        GameAnalytics.init();
        ExtensionManager.onCreate(this);
        // Makes the watchdog's ANR callbacks reach g and h on this activity.
        ExtensionManager.setAnrListener(this);
        NetworkHelper.setPlatform(new GdxFileIo());


        app.iap2.IapManager.setStateCallback(new IapManager());
        app.iap2.IapManager.setDialogHandler(IapManager.getInstance());
        initServices();
        // Game.scoreSaveEnabled selects both the analytics key and the buildType value sent to the
        // extensions.
        if (Game.scoreSaveEnabled)
            extras.put("flurry_key", "YOUR_FLURRY_API_KEY_AMAZON");
        else
            extras.put("flurry_key", "YOUR_FLURRY_API_KEY");
        extras.put("iap_publickey", "YOUR_IAP_PUBLIC_KEY");

        extras.put("applicationPackage", getApplicationContext().getPackageName());
        extras.put("mainActivityPackage", this.getClass().getPackage().getName() + "." + this.getClass().getSimpleName());
        if (Game.scoreSaveEnabled)
            extras.put("buildType", "amazon");
        else
            extras.put("buildType", "sd_update_07-02-2018");


        // Accelerometer on, compass off, screen kept awake, and system bars hidden in immersive
        // mode.
        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();

        cfg.useAccelerometer = true;
        cfg.useCompass = false;
        cfg.useWakelock = true;
        cfg.useImmersiveMode = true;
        // The libGDX view must exist before it is stored on the bridge and added to the layout,
        // above the spinner that was added first.
        View gameView = initializeForView(gameController, cfg);
        viewHelper.saveObject(gameView);
        rootLayout = new RelativeLayout(this);
        LoadingSpinner.createSpinner(rootLayout, this);
        rootLayout.addView(gameView);
        ExtensionManager.serverFeedback = null;

        // Extensions receive the extras and the root layout before it becomes the content view.
        ExtensionManager.initialize(this, extras, rootLayout);
        GameAnalytics.init();
        setContentView(rootLayout);


        lifecycleHelper = new SystemDialogWatcher(this);
        // Saves the game when a system dialog opens and reloads it when the dialog closes;
        // failures are only printed.
        lifecycleHelper.setListener(new DialogListener() {
            @Override
            public void onDialogOpened() {

                try {
                    gameController.saveGame();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDialogClosed() {

                try {
                    gameController.loadGame();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            lifecycleHelper.register();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Extension start-up runs on its own thread so onCreate can return without waiting for it.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ExtensionManager.startInit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            ((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        ControllerHandler.reset();
        ExtensionManager.onExit2(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ExtensionManager.handleIntentAsync(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The dialog watcher listens only while the activity is in the foreground; onResume
            // registers it again.
            if (lifecycleHelper != null) {
                lifecycleHelper.unregister();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ExtensionManager.onPause2(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (lifecycleHelper != null) {
                lifecycleHelper.register();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ExtensionManager.onResume2(this);
    }


    @Override
    public void onStart() {
        super.onStart();
        ExtensionManager.onStart2();
    }

    @Override
    public void onStop() {
        super.onStop();
        ExtensionManager.onStop2();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // A null activity name is sent as "not_set". If notifying the extensions throws, the
        // superclass call is skipped.
        try {
            ExtensionManager.notifyFocusChanged(hasFocus, activityName != null ? activityName : "not_set", SystemDialogWatcher.lastPressed);
            super.onWindowFocusChanged(hasFocus);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



}
