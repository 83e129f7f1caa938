/*
 * Implements the Platform interface by forwarding each call to the game's static singletons:
 * GameManager, GameScreen, Game, Settings2 and PlatformService. Lifecycle calls share the static
 * paused flag: flush sets it, onResume clears it, and pause and clearCache do nothing while it is
 * set. Key and value calls go to Settings2, and dialog calls go to PlatformService. Pointer and
 * scene queries read GameManager and its current canvas.
 */
package game;

import app.game.Game;
import app.game.GameplaySounds;
import app.game.GameScreen;
import app.core.GameApp;
import app.core.PlatformService;
import app.core.Settings2;
import app.download.Callback;
import app.download.NamedTask;
import app.download.Platform;
import app.iap3.PopupManager;
import game.SceneNode;

import java.util.HashMap;
import java.util.Map;

public class GameState2 implements  Platform {

    /**
     * Shared by every instance. While true, pause and clearCache return at once.
     */
    public static boolean paused = false;
    /** Set after a subscription purchase (store.SubscriptionManager). */
    public static boolean purchaseUpdated;

    /**
     * When not paused, starts the menu music, fades out the screen's music and runs the current
     * canvas's onCreate again. Each step is skipped when its target is null.
     */
    @Override
    public void pause() {
        System.out.println("onHDMIConnected");
        if(paused)
            return;
        Game.startMenuMusic();
        if(GameScreen.instance!=null){
            GameScreen.instance.fadeMusicOut();
        }
        if(GameManager.currentCanvas!=null)
    		GameManager.currentCanvas.onCreate();
    }

    @Override
    public void moveCamera(float mouseX, float mouseY) {
        GameManager.setTouchPosition (mouseX, mouseY);
    }

    @Override
    public String getVersion() {
        return null;
    }

    /**
     * Same guard and canvas step as pause, but pauses the menu music and hides the overlay instead
     * of starting music.
     */
    @Override
    public void clearCache() {
        if(paused)
            return;
        Game.pauseMenuMusic();
         if(GameScreen.instance!=null){
            GameScreen.instance.hideOverlay();
        }
        if(GameManager.currentCanvas!=null)
            GameManager.currentCanvas.onCreate();
    }

    @Override
    public int getScreenWidth() {
        return GameApp.instance.getWidth();
    }

    @Override
    public String[] getKeys() {
        return new String[0];
    }

    @Override
    public void putString(String keyCode, String value) {
        Settings2.putString(keyCode,value);
    }

    @Override
    public void resume() {
        GameApp.instance.platform.resume();
    }

    /**
     * The dialog id is the hash of the category, so two calls with the same category produce the
     * same id. animateEvent is not passed on.
     */
    @Override
    public void trackEvent(String eventCategory, String eventTitle, boolean animateEvent, NamedTask... events) {
        PlatformService.showDialogWithItems(PlatformService.hashString(eventCategory),eventCategory,eventTitle,events);
    }

    /**
     * Setting paused first makes later pause and clearCache calls return early until onResume.
     * Sounds are reset every time, even when already paused.
     */
    @Override
    public void flush() {
        paused=true;
        Game.pauseMenuMusic();
        GameplaySounds.resetAllSounds();

        if(GameScreen.instance!=null){
            GameScreen.instance.hideOverlay();
        }

    }

    @Override
    public Object getSession() {
        return GameManager.instance.getDisplayedObject();
    }

    /**
     * Gives the current canvas's depth, or -1 when there is no canvas.
     */
    @Override
    public int getErrorCount() {
        if(GameManager.currentCanvas!=null)
            return GameManager.currentCanvas.getDepth();
        return -1;
    }

    @Override
    public String[] getRecentIds() {
        return new String[0];
    }

    @Override
    public boolean isReady() {
        return true;
    }

    /**
     * Removes the Settings2 entry whose key is the given message.
     */
    @Override
    public void logMessage(String message) {
        Settings2.remove(message);
    }

    /**
     * Like trackEvent, but also passes startPosition and returns the dialog's Callback.
     */
    @Override
    public Callback startEvent(String eventCategory, String eventTitle, boolean startPosition, NamedTask... events) {
        return PlatformService.showDialog(PlatformService.hashString(eventCategory),eventCategory,eventTitle,startPosition,events);
    }

    @Override
    public String[] getCategories() {
        return new String[0];
    }

    @Override
    public String getLabel() {
        return "00000000-0000-0000-0000-000000000000";
    }

    @Override
    public String[] getValues() {
        return new String[0];
    }

    /**
     * Builds a new map on every call with a single entry, whose value is a string rather than a
     * number.
     */
    @Override
    public Map getAttributes() {
        Map map = new HashMap();
        map.put("overAllFontScale","0.63f");
        return map;
    }

    @Override
    public Map getCounters() {
        return Settings2.getAll();
    }

    @Override
    public SceneNode getState() {
        return GameManager.currentCanvas;
    }

    @Override
    public float getScale() {
        return 0;
    }

    /**
     * The operands are evaluated left to right and stop at the first true one, so the canvas's
     * children are read only when the premium, no-ads and popup checks are all false.
     */
    @Override
    public boolean isEnabled() {
        return Game.premiumActive || Game.disableAds ||PopupManager.hasActivePopup() || GameManager.currentCanvas.getChildren().size()>0;
    }

    /**
     * Forwards to GameManager's pressed-object lookup. getOwner does the same for released
     * objects.
     */
    @Override
    public Object getTarget(int requestCode, int deviceId, int nativeGesture) {
        return GameManager.instance.getPressedObject(requestCode,deviceId,nativeGesture);
    }

    @Override
    public void clearAll() {

    }

    @Override
    public Object getOwner(int requestCode,int deviceId, int gestureButton) {
        return GameManager.instance.getReleasedObject(requestCode,deviceId, gestureButton);
    }

    @Override
    public String translate(String keyCode, String fallback) {
         return Settings2.getStringOr(keyCode,fallback);
    }

    @Override
    public void reload() {

    }

    /**
     * Clearing paused lets later pause and clearCache calls act again. Unlike flush, this runs
     * whatever the flag's value.
     */
    @Override
    public void onResume() {
        System.out.println("resumeGame");
        paused=false;
        Game.startMenuMusic();
        if(GameScreen.instance!=null){
            GameScreen.instance.fadeMusicOut();
        }

    }

    @Override
    public void setMuted(boolean muted) {

    }

    @Override
    public int getScreenHeight() {
        return GameApp.instance.getHeight();
    }

    /**
     * When the level is locked or the app runs on desktop and a canvas exists, the result is
     * whether that canvas is finished. Otherwise it is true.
     */
    @Override
    public boolean isConnected() {
        if((Game.levelLocked || PlatformService.isDesktop()) && GameManager.currentCanvas!=null)
            return GameManager.currentCanvas.isFinished();
        return true;
    }

}
