package start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.SplashScreenActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import game.GameManager;
import game.SceneNode;
import standin.BackendServer;
import standin.gl.HeadlessGL20;

/**
 * The host's part of starting the game the way Android does, under Robolectric: the backend
 * stand-in runs, SplashScreenActivity starts and its intent is followed to AndroidLauncher, whose
 * lifecycle runs; then the libGDX frames of the GameApp that AndroidLauncher handed to libGDX are
 * driven (Robolectric creates no GL surface, so the host gives libGDX a GL20 stand-in and calls
 * create, resize and render itself), key presses go in through the activity, and each scene change
 * (GameManager.currentCanvas) is printed.
 */
public class GameHost {
    public static final int WIDTH = 1280, HEIGHT = 720;

    public BackendServer server;
    public ActivityController<AndroidLauncher> launcher;
    public Intent launchIntent;
    public final List<String> scenes = new ArrayList<>();
    /** Keys still to press, in order (see keys(String)). */
    public final List<KeyAt> keys = new ArrayList<>();
    public int frame;
    public boolean quiet;
    /** Seconds the device goes on after the game closed, running the work it left (see afterExit); 0: none. */
    public int afterExitSeconds;
    private SceneNode lastScene;
    private boolean lastSceneSeen;
    private Object lastFocus;
    private String lastState, lastPlay, lastCloud = "";
    private String lastCursorAt;
    private String lastMessage;
    private Boolean lastFreeze;
    private Object lastDialog;
    private android.app.Dialog lastAndroidDialog;
    private boolean anrWatchdogSeen;
    private String lastOffer, lastPrices;
    private int sceneSince, lastKeyFrame;

    /** A key to press: at a frame, some frames after the previous key, or after a scene shows. */
    public static final class KeyAt {
        final String scene;
        final boolean relative;
        final int offset, code, source;

        KeyAt(String scene, boolean relative, int offset, int code, int source) {
            this.scene = scene;
            this.relative = relative;
            this.offset = offset;
            this.code = code;
            this.source = source;
        }
    }

    public GameHost() {
    }

    /**
     * Parses comma-separated "WHEN:KEY" entries, pressed in order (KEY as in KeyEvent.KEYCODE_KEY,
     * e.g. DPAD_CENTER, BACK, or a number). WHEN is a frame number ("700"), frames after the
     * previous key ("+30"), or frames after a scene shows and the previous key ("MenuView+30",
     * waiting for that scene).
     */
    public GameHost keys(String spec) {
        if (spec == null || spec.trim().isEmpty()) return this;
        for (String part : spec.split(",")) {
            String[] fk = part.trim().split(":");
            String when = fk[0].trim(), k = fk[fk.length - 1].trim();
            // "WHEN:pad:KEY" sends the key as a gamepad's (InputDevice.SOURCE_GAMEPAD), e.g. +30:pad:BUTTON_A
            boolean pad = fk.length == 3 && fk[1].trim().equalsIgnoreCase("pad");
            int plus = when.indexOf('+');
            String scene = plus > 0 ? when.substring(0, plus) : null;
            int offset = Integer.parseInt(plus >= 0 ? when.substring(plus + 1) : when);
            // "WHEN:consent:accept" / "WHEN:consent:decline" taps a button of the privacy page
            if (fk.length == 3 && fk[1].trim().equalsIgnoreCase("consent")) {
                keys.add(new KeyAt(scene, plus >= 0, offset, k.equalsIgnoreCase("accept") ? CONSENT_ACCEPT : CONSENT_DECLINE, 0));
                continue;
            }
            // "WHEN:tap:X:Y" taps the screen at window pixel (X, Y) of the host's WIDTH x HEIGHT window
            if (fk.length == 4 && fk[1].trim().equalsIgnoreCase("tap")) {
                keys.add(new KeyAt(scene, plus >= 0, offset, TAP, Integer.parseInt(fk[2].trim()) * TAP_Y + Integer.parseInt(k)));
                continue;
            }
            // "WHEN:cloud:confirm" confirms the sign-in code on the cloud stand-in (the player's act on another device)
            if (fk.length == 3 && fk[1].trim().equalsIgnoreCase("cloud")) {
                keys.add(new KeyAt(scene, plus >= 0, offset, CLOUD_CONFIRM, 0));
                continue;
            }
            int code = k.matches("\\d+") ? Integer.parseInt(k) : KeyEvent.keyCodeFromString("KEYCODE_" + k.toUpperCase());
            if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("unknown key " + k);
            keys.add(new KeyAt(scene, plus >= 0, offset, code, pad ? InputDevice.SOURCE_GAMEPAD : InputDevice.SOURCE_DPAD));
        }
        return this;
    }

    /** Presses the keys that are due at this frame. */
    private void pressDueKeys() {
        while (!keys.isEmpty()) {
            KeyAt k = keys.get(0);
            if (k.scene != null && !k.scene.equals(sceneName())) return;
            int due = k.scene != null ? Math.max(sceneSince, lastKeyFrame) + k.offset
                    : k.relative ? lastKeyFrame + k.offset : k.offset;
            if (frame < due) return;
            keys.remove(0);
            lastKeyFrame = frame;
            if (k.code == TAP) { tap(k.source / TAP_Y, k.source % TAP_Y); continue; }
            if (k.code == CLOUD_CONFIRM) {
                confirmSignIn();
                continue;
            }
            if (k.code < 0) answerPrivacyPage(k.code == CONSENT_ACCEPT);
            else pressKey(k.code, k.source);
        }
    }

    private static final int CONSENT_ACCEPT = -1, CONSENT_DECLINE = -2;
    /** A tap's entry: its point is kept in source as x * TAP_Y + y. */
    private static final int TAP = -100, TAP_Y = 100_000;
    private int lastHelpPage;

    /**
     * A tap as Android delivers a touch: a MotionEvent down, then up, through the activity, at window
     * pixel (x, y); GameApp scales it to the game's 800 x 480.
     */
    public void tap(int x, int y) {
        log("frame " + frame + ": tap " + x + "," + y);
        AndroidLauncher a = launcher.get();
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent ev = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
            ev.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            boolean consumed = a.dispatchTouchEvent(ev);
            // As for keys: a GL view that Robolectric did not lay out to the point gets it as the view would.
            if (!consumed && Gdx.input instanceof AndroidInput) ((AndroidInput) Gdx.input).onTouch(a.getWindow().getDecorView(), ev);
            ev.recycle();
        }
    }
    private static final int CLOUD_CONFIRM = -3;
    /** Set when the app restarts itself (ShadowAndroidPlatform): the run ends, the app's data is kept. */
    public static volatile boolean restartRequested;

    /**
     * The app's data (its preferences, their backup, its files) between starts: -Dappdata=DIR is copied in before
     * a launch and copied out to it at the end of the run; when the app restarts itself, to a new folder without it.
     */
    private void appData(boolean in) throws java.io.IOException {
        String dir = System.getProperty("appdata");
        if (in && dir == null) return;
        java.nio.file.Path kept = dir != null ? java.nio.file.Paths.get(dir) : java.nio.file.Files.createTempDirectory("appdata");
        java.nio.file.Path data = cloudsync.Log2.dataDir(org.robolectric.RuntimeEnvironment.getApplication()).toPath();
        for (String sub : new String[]{"shared_prefs", "shared_prefs_backup", "files"}) {
            java.nio.file.Path from = (in ? kept : data).resolve(sub), to = (in ? data : kept).resolve(sub);
            if (!java.nio.file.Files.isDirectory(from)) continue;
            java.nio.file.Files.createDirectories(to);
            try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(to)) {
                for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) if (java.nio.file.Files.isRegularFile(f)) java.nio.file.Files.delete(f);
            }
            try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.list(from)) {
                for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) if (java.nio.file.Files.isRegularFile(f)) java.nio.file.Files.copy(f, to.resolve(f.getFileName()));
            }
        }
        log(in ? "app data from " + kept : (restartRequested ? "app restarts: " : "") + "app data kept in " + kept + " (start again with -Dappdata=" + kept + ")");
    }

    /** The player the host signs in on the TV services (Amazon's and Facebook's profile fields). */
    public static final String CLOUD_USER = "host-user";
    private int cloudReceived;

    /** The player confirms the shown sign-in code on another device: the cloud stand-in's pending code. */
    public void confirmSignIn() {
        log("frame " + frame + ": sign-in code " + server.cloud.lastDeviceCode + " confirmed as " + CLOUD_USER);
        server.cloud.confirmDeviceCode("{\"user_id\":\"" + CLOUD_USER + "\",\"id\":\"" + CLOUD_USER + "\",\"name\":\"Host Player\",\"email\":\"player@host.example\"}");
    }

    /**
     * -Dcloudsave=FILE: the player's save from another device (a save zip as the game uploads it) is on the
     * cloud stand-in, under the account the host signs in with (Amazon's and Facebook's).
     */
    private void seedCloudSave(String file) throws java.io.IOException {
        byte[] zip = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(file));
        for (String account : new String[]{"amz_" + CLOUD_USER, "fb_" + CLOUD_USER}) {
            server.cloud.saves.put(account, new standin.CloudSyncServer.Save(zip, "another-device", "Fire TV Stick"));
        }
        log("cloud stand-in holds a save of another device from " + file + " (" + zip.length + " bytes)");
    }

    /** What the cloud stand-in's sync endpoint received since the last call, one line each. */
    private void printCloudSyncs() {
        while (server != null && cloudReceived < server.cloud.received.size()) {
            log("frame " + frame + ": cloud stand-in received " + server.cloud.received.get(cloudReceived++));
        }
    }

    /** -Ddeeplink=URI: the VIEW intent Android delivers for a tapped link, to the activity whose filter takes it. */
    private Intent deepLink(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo target = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        if (target == null) throw new IllegalStateException("no activity takes " + uri);
        log("deep link " + uri + " opens " + target.activityInfo.name);
        return view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    /**
     * A tap on the privacy dialog's accept or decline button: the page's script calls the bridge
     * that PrivacyDialog added to its WebView as "Android" (Robolectric's WebView runs no script).
     */
    public void answerPrivacyPage(boolean accept) {
        log("frame " + frame + ": privacy page " + (accept ? "accept" : "decline"));
        android.app.Dialog d = consent.PrivacyDialog.privacyDialog;
        if (d == null || !d.isShowing()) {
            log("no privacy dialog shows");
            return;
        }
        android.webkit.WebView page = d.findViewById(app.extension.ViewResourceIds.privacyWebView);
        Object bridge = shadowOf(page).getJavascriptInterface("Android");
        try {
            bridge.getClass().getMethod("getConsentFromWebView", boolean.class).invoke(bridge, accept);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void log(String s) {
        if (!quiet) System.out.println("[host] " + s);
    }

    /** Backend stand-in, splash activity, its intent, the launcher's lifecycle and GameApp.create. */
    public AndroidLauncher launch() throws Exception {
        ShadowLog.stream = quiet ? null : System.out;
        if (server == null) server = BackendServer.start();
        server.install();
        // -DsubscriptionOffer=true: the backend stand-in sends the dynamic subscription offer (its overlay replaces 214 at start)
        server.subscriptionOffer |= Boolean.getBoolean("subscriptionOffer");
        log("backend stand-in on " + server.address());

        // WorkManager normally starts from androidx.startup's provider; make sure it is there.
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // A phone online: the active network is a validated internet one (WorkManager's CONNECTED constraint).
        giveValidatedNetwork(app);
        try {
            androidx.work.WorkManager.getInstance(app);
        } catch (IllegalStateException notStarted) {
            androidx.work.WorkManager.initialize(app, new androidx.work.Configuration.Builder().build());
        }

        // The device plays any audio file (Robolectric's media player needs to be told how long it is):
        // ten minutes, so no run reaches the end of a looping track (which would make the player
        // post its events over and over).
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(600_000, 0));

        // The device's network country (GDPR: a non-EU country needs no consent dialog); -Dcountry=de shows it.
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkCountryIso(System.getProperty("country", "us"));
        // A Fire TV (AndroidLauncher.isFireTv): the remote's D-pad focus (gameplay.SelectionManager) is on.
        shadowOf(app.getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", true);
        // -Dtouch=true starts a touch device instead (no Fire TV feature): the game takes taps (WHEN:tap:X:Y).
        if (Boolean.getBoolean("touch")) shadowOf(app.getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", false);

        appData(true);
        if (System.getProperty("cloudsave") != null) seedCloudSave(System.getProperty("cloudsave"));
        if (System.getProperty("deeplink") != null) {
            launchIntent = deepLink(System.getProperty("deeplink"));
        } else {
            ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
            launchIntent = shadowOf(splash.get()).getNextStartedActivity();
            log("SplashScreenActivity started " + (launchIntent == null ? null : launchIntent.getComponent().getClassName())
                    + ", finishing=" + splash.get().isFinishing());
        }
        if (launchIntent == null) throw new IllegalStateException("SplashScreenActivity started nothing");

        launcher = Robolectric.buildActivity(AndroidLauncher.class, launchIntent);
        launcher.create().start().postCreate(null).resume().visible().windowFocusChanged(true);
        log("AndroidLauncher created, started, resumed");
        AndroidLauncher a = launcher.get();

        HeadlessGL20 gl = new HeadlessGL20();
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        // the GL surface's size, as AndroidGraphics.onSurfaceChanged records it (Gdx.graphics.getWidth/getHeight)
        for (String field : new String[]{"width", "height"}) {
            java.lang.reflect.Field f = com.badlogic.gdx.backends.android.AndroidGraphics.class.getDeclaredField(field);
            f.setAccessible(true);
            f.setInt(Gdx.graphics, field.equals("width") ? WIDTH : HEIGHT);
        }
        a.gameController.create();
        a.gameController.resize(WIDTH, HEIGHT);
        log("GameApp created");
        checkScene();
        return a;
    }

    /** Gives the active network the internet and validated capabilities that WorkManager's network constraint asks for. */
    private static void giveValidatedNetwork(android.content.Context app) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(caps).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Runs n frames of about 16 ms each (real time too, since the game's waits are timed). */
    public void frames(int n) throws InterruptedException {
        for (int i = 0; i < n && !restartRequested; i++) frame();
    }

    /** Runs frames until the condition holds (true) or maxFrames have run (false). */
    public boolean runUntil(java.util.function.BooleanSupplier done, int maxFrames) throws InterruptedException {
        for (int i = 0; i < maxFrames; i++) {
            if (done.getAsBoolean()) return true;
            frame();
        }
        return done.getAsBoolean();
    }

    /** Runs frames until the scene of that class name shows (see sceneName). */
    public boolean runUntilScene(String name, int maxFrames) throws InterruptedException {
        return runUntil(() -> name.equals(sceneName()), maxFrames);
    }

    /**
     * Runs frames until the menu shows. On a TV the start passes the remote-icon screen and the
     * subscription offer; like a player, the host leaves the offer with the remote's back key.
     */
    public boolean runToMenu(int maxFrames) throws InterruptedException {
        int onOffer = 0;
        for (int i = 0; i < maxFrames; i++) {
            if ("MenuView".equals(sceneName())) return true;
            onOffer = "SubscriptionScreen".equals(sceneName()) ? onOffer + 1 : 0;
            if (onOffer == 30) pressKey(KeyEvent.KEYCODE_BACK);
            frame();
        }
        return "MenuView".equals(sceneName());
    }

    public void frame() throws InterruptedException {
        long start = System.nanoTime();
        pressDueKeys();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        fireDueAlarms();
        if (Gdx.input instanceof com.badlogic.gdx.backends.android.DefaultAndroidInput) {
            ((com.badlogic.gdx.backends.android.DefaultAndroidInput) Gdx.input).processEvents();
        }
        runPostedRunnables();
        launcher.get().gameController.render();
        checkScene();
        printCloudSyncs();
        frame++;
        long left = 16 - (System.nanoTime() - start) / 1_000_000L;
        if (left > 0) Thread.sleep(left);
    }

    /** What Android's alarm service does: deliver the wall-clock alarms that are due (NotificationScheduler's). */
    private void fireDueAlarms() {
        android.app.AlarmManager am = (android.app.AlarmManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ALARM_SERVICE);
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (a.getType() <= android.app.AlarmManager.RTC && a.getTriggerAtMs() <= System.currentTimeMillis()) shadowOf(am).fireAlarm(a);
        }
    }

    /** What libGDX's GL thread does at the start of a frame: run the runnables posted to the app. */
    private void runPostedRunnables() {
        AndroidLauncher a = launcher.get();
        com.badlogic.gdx.utils.Array<Runnable> posted = a.getRunnables();
        com.badlogic.gdx.utils.Array<Runnable> run = a.getExecutedRunnables();
        synchronized (posted) {
            run.clear();
            run.addAll(posted);
            posted.clear();
        }
        for (int i = 0; i < run.size; i++) {
            try {
                run.get(i).run();
            } catch (RuntimeException e) {
                log("posted runnable failed: " + e);
            }
        }
    }

    /** A key press as the TV remote sends it: down and up through the activity. */
    public void pressKey(int code) {
        pressKey(code, InputDevice.SOURCE_DPAD);
    }

    /** A key press from a device of that source (InputDevice.SOURCE_GAMEPAD for a gamepad's buttons). */
    public void pressKey(int code, int source) {
        log("frame " + frame + ": key " + KeyEvent.keyCodeToString(code));
        AndroidLauncher a = launcher.get();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // A D-pad key as a TV remote sends it: AndroidLauncher picks the key mapper from the source.
            KeyEvent ev = new KeyEvent(0L, 0L, action, code, 0, 0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0, 0,
                    source);
            boolean consumed = a.dispatchKeyEvent(ev);
            // Without window focus under Robolectric the GL view may not get the event: hand it to
            // libGDX's key listener as the view would.
            if (!consumed && Gdx.input instanceof AndroidInput) {
                ((AndroidInput) Gdx.input).onKey(a.getWindow().getDecorView(), code, ev);
            }
        }
    }

    public String sceneName() {
        SceneNode s = GameManager.currentCanvas;
        return s == null ? "none" : s.getClass().getSimpleName();
    }

    private void checkScene() {
        SceneNode s = GameManager.currentCanvas;
        if (!lastSceneSeen || s != lastScene) {
            lastScene = s;
            lastSceneSeen = true;
            sceneSince = frame;
            String name = sceneName();
            scenes.add(name);
            log("frame " + frame + ": scene " + name);
        }
        // the remote's focus (what DPAD_CENTER presses): SelectionManager's target, else HitboxTracker's box
        Object focus = gameplay.SelectionManager.getSelected() != null ? gameplay.SelectionManager.getSelected() : app.game.HitboxTracker.current;
        if (focus != lastFocus) {
            lastFocus = focus;
            log("frame " + frame + ": focus " + focus);
        }
        // what the menu's jobs change: the wallet and the settings toggles
        String state = "coins " + app.game.Wallet.getBalance() + ", music " + app.game.Game.musicEnabled
                + ", sound " + app.game.Game.sfxOn + ", vibrate " + app.game.Game.vibrateEnabled
                + ", skin " + app.game.Rider.currentSkin + ", time freezes " + app.game.GameConfig.score
                + (GameManager.currentCanvas instanceof app.game.LevelSelectScreen ? ", page " + ((app.game.LevelSelectScreen) GameManager.currentCanvas).pageIndex : "")
                + (app.gameplay.GameConfig.isFuelSystemEnabled() ? ", fuel " + app.gameplay.GameConfig.getFuelSystem().getValue() : "");
        if (!state.equals(lastState)) {
            lastState = state;
            log("frame " + frame + ": " + state);
        }
        // a message box as it opens (e.g. the shop's "not enough" refusal)
        game.ChoiceDialog dialog = game.ChoiceDialog.current;
        java.util.function.Function<game.WrappedLabel, String> text = label -> java.util.Arrays.stream(label.glyphs)
                .map(line -> line.text).collect(java.util.stream.Collectors.joining(" "));
        if (dialog != null && dialog != lastDialog) log("frame " + frame + ": dialog " + text.apply(dialog.titleLabel) + ": " + text.apply(dialog.subtitleLabel));
        lastDialog = dialog;
        // an Android dialog as it opens (e.g. a server action's MessageDialog): the texts it shows
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (shown != null && shown != lastAndroidDialog && shown.isShowing()) {
            lastAndroidDialog = shown;
            log("frame " + frame + ": android dialog " + texts(shown.getWindow().getDecorView()));
        }
        // the ANR watchdog (ExtensionManager.setupAnrWatchDog) once its thread runs
        if (!anrWatchdogSeen && frame % 60 == 0) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().contains("ANR-WatchDog") || t.getClass().getName().startsWith("com.github.anrwatchdog")) {
                    anrWatchdogSeen = true;
                    log("frame " + frame + ": ANR watchdog running: " + t.getClass().getName() + " " + t.getName());
                }
            }
        }
        // the play screen (scene 200): state (400 race, 401 pause, 402 game over, 403 level clear, 404 boosters),
        // mode (601 career, 602 survival), level, the rider's lane (gear) and speed, crashes, the menus' cursor
        app.game.GameScreen g = app.game.GameScreen.instance;
        String play = g == null || g.player == null ? null : "play " + g.screenState + ", mode " + app.game.GameScreen.gameMode
                + ", level " + app.game.LevelSettings.level + ", gear " + g.player.targetLayer + ", speed " + Math.round(g.player.speed / 5) * 5
                + ", crashes " + g.crashes + ", cursor " + g.selection + (g.saveMe != null ? ", save-me" : "");
        if (play != null && !play.equals(lastPlay)) log("frame " + frame + ": " + play + ", score " + g.score);
        lastPlay = play;
        // the menu's sign-in screen (412) with its device code, and an SDK screen over the game (the cloud-save conflict, 13)
        app.game.LoginScreen login = GameManager.currentCanvas instanceof app.game.MenuView ? ((app.game.MenuView) GameManager.currentCanvas).saveProgressView : null;
        String cloud = (login == null || !login.active ? "" : "login " + login.state + (login.overlayShown ? ", code " + login.userCode + " at " + login.verificationUrl
                + (login.qrTexture != null ? " with QR" : "") : "")) + (app.download.AppHub.currentScreen == null ? "" : " screen " + app.download.AppHub.currentScreen.getClass().getSimpleName());
        if (!cloud.equals(lastCloud)) log("frame " + frame + ": " + (cloud.isEmpty() ? "login closed" : cloud.trim()));
        lastCloud = cloud;
        // the play menus' key cursor: where it is drawn (beside the chosen entry of the pause, game-over or clear menu)
        game.Point3 at = g == null ? null : g.overlayItemPosition(g.selection);
        String cursorAt = at == null ? null : "cursor at " + Math.round(at.x) + ", " + Math.round(at.y);
        if (cursorAt != null && !cursorAt.equals(lastCursorAt)) log("frame " + frame + ": " + cursorAt);
        lastCursorAt = cursorAt;
        // the play screen's on-screen message (hints) and the time freeze with the career clock
        String message = g == null ? null : g.message;
        if (message != null && !message.equals(lastMessage)) log("frame " + frame + ": message " + message);
        lastMessage = message;
        Boolean freeze = g == null || g.player == null ? null : g.player.rechargeTimer.isRunning();
        if (freeze != null && !freeze.equals(lastFreeze) && (freeze || lastFreeze != null)) log("frame " + frame + ": time freeze " + (freeze ? "on" : "off") + ", clock " + String.format("%.2f", g.getClockSeconds()));
        lastFreeze = freeze;
        // the popup manager's offers: the one showing (with its price text) and the menu's deals button (screen offers)
        app.iap3.PurchasePopup popup = app.iap3.PopupManager.findActivePopup();
        String offer = (popup == null ? "none" : popup.data.productId + " (" + popup.getClass().getSimpleName() + ", " + popup.priceText + ")")
                + (app.iap3.PopupManager.hasVisiblePopup ? ", deals button" : "");
        // on the deals screen (215) the screen offers show together
        if (GameManager.currentCanvas != null && GameManager.currentCanvas.index == 215 && app.iap3.PopupManager.visiblePopups != null) {
            StringBuilder deals = new StringBuilder();
            for (int i = 0; i < app.iap3.PopupManager.visiblePopups.size(); i++) {
                app.iap3.PurchasePopup deal = (app.iap3.PurchasePopup) app.iap3.PopupManager.visiblePopups.get(i);
                if (deal.isShowing()) deals.append(deals.length() == 0 ? "" : ", ").append(deal.data.productId).append(" (").append(deal.priceText).append(')');
            }
            offer += ", deals screen: " + deals;
        }
        if (!offer.equals(lastOffer)) log("frame " + frame + ": offer " + offer);
        lastOffer = offer;
        // the subscription screen's (214) prices as the store gave them
        String prices = GameManager.currentCanvas instanceof store.SubscriptionScreen ? java.util.Arrays.toString(((store.SubscriptionScreen) GameManager.currentCanvas).prices) : null;
        if (prices != null && !prices.equals(lastPrices)) log("frame " + frame + ": prices " + prices);
        lastPrices = prices;
        printHelpPage();
    }

    /** The Help pages (scene 203): the page shown, when it changes. */
    private void printHelpPage() {
        int page = GameManager.currentCanvas instanceof app.game.HelpView ? ((app.game.HelpView) GameManager.currentCanvas).pageIndex : 0;
        if (page != 0 && page != lastHelpPage) log("frame " + frame + ": help page " + page);
        lastHelpPage = page;
    }

    /** The texts of the TextViews and Buttons under a view, joined by " | ". */
    private static String texts(android.view.View v) {
        if (v instanceof android.widget.TextView) return ((android.widget.TextView) v).getText().toString();
        StringBuilder out = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String t = texts(g.getChildAt(i));
                if (!t.isEmpty()) out.append(out.length() > 0 ? " | " : "").append(t);
            }
        }
        return out.toString();
    }

    /** Pause, stop and destroy the launcher; stop the backend stand-in. */
    public void finish() {
        try {
            if (launcher != null) launcher.pause().stop().destroy();
            log("AndroidLauncher paused, stopped, destroyed");
            // the process lives on a little after the exit, as on a device: background work queued on pause runs
            int before = server == null ? 0 : server.cloud.received.size();
            for (int i = 0; i < 200 && server != null && server.cloud.received.size() == before; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                Thread.sleep(16);
            }
            printCloudSyncs();
            if (restartRequested || System.getProperty("appdata") != null) appData(false);
        } catch (RuntimeException | InterruptedException | java.io.IOException e) {
            log("shutdown: " + e);
        }
        if (afterExitSeconds > 0) afterExit(afterExitSeconds);
        if (server != null) server.stop();
    }

    /**
     * The device after the game closed: a second later the game's process has ended, so work that
     * WorkManager runs then finds no activity (ExtensionManager.activity, which a new process would
     * not have, is cleared); WorkManager runs the work left until none is pending or the seconds
     * have passed.
     * Then what the backend stand-in received is printed.
     */
    public void afterExit(int seconds) {
        androidx.work.WorkManager wm = androidx.work.WorkManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        androidx.work.WorkQuery pending = androidx.work.WorkQuery.Builder.fromStates(java.util.Arrays.asList(
                androidx.work.WorkInfo.State.ENQUEUED, androidx.work.WorkInfo.State.RUNNING, androidx.work.WorkInfo.State.BLOCKED)).build();
        long start = System.currentTimeMillis(), end = start + seconds * 1000L;
        try {
            // a second for the exit's own threads (they still enqueue work), then the process is gone
            while (System.currentTimeMillis() < end && (System.currentTimeMillis() < start + 1000 || !wm.getWorkInfos(pending).get().isEmpty())) {
                if (System.currentTimeMillis() >= start + 1000) app.extension.ExtensionManager.activity = null;
                try {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                } catch (RuntimeException gone) {
                    // what the game had posted to its main thread needs the activity of the ended process
                    log("after the exit, a task of the game failed: " + gone + " at " + gone.getStackTrace()[0]);
                }
                Thread.sleep(100);
            }
            log("work left after the exit: " + wm.getWorkInfos(pending).get().size());
        } catch (Exception e) {
            log("after the exit: " + e);
        }
        java.util.Map<String, Integer> received = new java.util.TreeMap<>();
        for (BackendServer.Request r : server.requests()) received.merge(r.path, 1, Integer::sum);
        log("backend stand-in received " + received);
    }
}
