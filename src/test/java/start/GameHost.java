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
    private SceneNode lastScene;
    private boolean lastSceneSeen;
    private Object lastFocus;
    private String lastState, lastPlay;
    private Object lastDialog;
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
            if (k.code < 0) answerPrivacyPage(k.code == CONSENT_ACCEPT);
            else pressKey(k.code, k.source);
        }
    }

    private static final int CONSENT_ACCEPT = -1, CONSENT_DECLINE = -2;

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

        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        launchIntent = shadowOf(splash.get()).getNextStartedActivity();
        log("SplashScreenActivity started " + (launchIntent == null ? null : launchIntent.getComponent().getClassName())
                + ", finishing=" + splash.get().isFinishing());
        if (launchIntent == null) throw new IllegalStateException("SplashScreenActivity started nothing");

        launcher = Robolectric.buildActivity(AndroidLauncher.class, launchIntent);
        launcher.create().start().postCreate(null).resume().visible().windowFocusChanged(true);
        log("AndroidLauncher created, started, resumed");
        AndroidLauncher a = launcher.get();

        HeadlessGL20 gl = new HeadlessGL20();
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        a.gameController.create();
        a.gameController.resize(WIDTH, HEIGHT);
        log("GameApp created");
        checkScene();
        return a;
    }

    /** Runs n frames of about 16 ms each (real time too, since the game's waits are timed). */
    public void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) frame();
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
                + (GameManager.currentCanvas instanceof app.game.LevelSelectScreen ? ", page " + ((app.game.LevelSelectScreen) GameManager.currentCanvas).pageIndex : "");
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
        // the play screen (scene 200): state (400 race, 401 pause, 402 game over, 403 level clear, 404 boosters),
        // mode (601 career, 602 survival), level, the rider's lane (gear) and speed, crashes, the menus' cursor
        app.game.GameScreen g = app.game.GameScreen.instance;
        String play = g == null || g.player == null ? null : "play " + g.screenState + ", mode " + app.game.GameScreen.gameMode
                + ", level " + app.game.LevelSettings.level + ", gear " + g.player.targetLayer + ", speed " + Math.round(g.player.speed / 5) * 5
                + ", crashes " + g.crashes + ", cursor " + g.selection + (g.saveMe != null ? ", save-me" : "");
        if (play != null && !play.equals(lastPlay)) log("frame " + frame + ": " + play + ", score " + g.score);
        lastPlay = play;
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
    }

    /** Pause, stop and destroy the launcher; stop the backend stand-in. */
    public void finish() {
        try {
            if (launcher != null) launcher.pause().stop().destroy();
            log("AndroidLauncher paused, stopped, destroyed");
        } catch (RuntimeException e) {
            log("shutdown: " + e);
        }
        if (server != null) server.stop();
    }
}
