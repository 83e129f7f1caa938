/*
 * Loads promo spot settings from a stored JSON action into a fixed table of screen-named spots.
 * Each frame, it picks the spot for the platform's current screen index and drives the single
 * PromoOverlay through show, hide and dismiss. initPromo comes first: it polls until registration
 * clears the waiting flag or ten seconds pass, then either loads spots from an already registered
 * action or registers it. Registering wipes old files and stores the action marked as registered.
 * reset builds the instance, makes it the listener and creates the overlay; until then
 * PromoOverlay.instance is null and every overlay call is skipped. Nearly all state is static and
 * shared with PromoOverlay and PromoSpot.
 */
package promo;

import android.content.Context;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import ads.house.AdManager;

import app.download.Actor;
import app.download.AppHub;
import app.download.PromoListener;
import app.download.Screen2;
import app.extension.ExtensionManager;
import app.util.Logger;
import app.util.Utility;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own PromoListener: updateSprite turns the current spot's pixel box into overlay
 * layout.
 */
public class PromoAnimationManager implements PromoListener {

    /**
     * Replaced by reset, which also makes it the listener.
     */
    public static PromoAnimationManager instance;
    /**
     * Set in initPromo; PromoSpot.initializeFiles falls back to getPromoDir when it is still null.
     */
    public static String animDir;

    /**
     * Target of PromoOverlay's event POSTs; when null or empty, no event is sent.
     */
    public static String eventUrl;
    /**
     * Multiply spot position and size in updateSprite; at 1 the JSON pixels pass through
     * unchanged.
     */
    public static float scaleX = 1.0f, scaleY = 1.0f;
    public boolean isWearOs;
    /**
     * Built by loadSpots; selectSpot indexes it by the platform screen index, so the order of
     * entries is the mapping from screen index to spot.
     */
    public static PromoSpot[] spots;
    public static PromoSpot currentSpot;
    public static PromoListener listener;
    /**
     * Stays true until registerPromo or setWaiting(false); initPromo polls it.
     */
    public static boolean waitingForPromo = true;
    public static boolean promoEnabled;
    /**
     * When set, isBlocked reports true, so update keeps the overlay hidden.
     */
    public static boolean forceHidden;
    /**
     * Both use -1 for no spot; update compares them to detect a screen change.
     */
    public static int spotIndex;
    public static int lastIndex;
    public Actor promoAnimation;

    public PromoAnimationManager() {
        // Wear OS builds skip the ads-disabled check in update.
        if (Utility.getBuildType().equals("wearos")){isWearOs = true;}
    }

    public static void log(String s) {
        Logger.log("PromoAnimationManager.java >>> " + s);
    }

    public static String getPromoDir(String dirName) {
        // Android getDir returns the app-private directory with this name, creating it if absent.
        return ((Context) ExtensionManager.activity).getDir(dirName, Context.MODE_PRIVATE).getPath();
    }

    /**
     * Linear search; returns the first spot whose id matches, or null.
     */
    public static PromoSpot findSpot(String spotId) {
        for (int i = 0; i < spots.length; i++)
            if (spots[i].spotId.equals(spotId))
                return spots[i];
        return null;
    }

    /**
     * Rebuilds the whole table on every call, so spots not named in the JSON stay inactive at
     * position 0,0.
     */
    public static void loadSpots(JSONObject promoAction) throws JSONException {
        JSONArray spotList = promoAction.getJSONArray("spots");
        int x, y;
        spots = new PromoSpot[]{
                new PromoSpot("menu", 0, 0),
                new PromoSpot("level_select", 0, 0),
                new PromoSpot("character_select", 0, 0),
                new PromoSpot("level_loading", 0, 0),
                new PromoSpot("level_pause", 0, 0),
                new PromoSpot("level_complete", 0, 0),
                new PromoSpot("level_over", 0, 0),
                new PromoSpot("help", 0, 0),
                new PromoSpot("credits", 0, 0),
                new PromoSpot("gameplay", 0, 0),
                 new PromoSpot("shop", 0, 0),
                 new PromoSpot("save_me", 0, 0)
        };
        // Each entry has its own try, so a malformed entry is printed and skipped while later
        // entries still load.
        for (int i = 0; i < spotList.length(); i++) {
            try {
                JSONObject item = spotList.getJSONObject(i);
                String spotName = item.getString("name");

                int dimensionX = 0;
                int dimensionY = 0;

                if (item.has("dimension")) {
                    String dimension = item.getString("dimension");
                    // A value such as "300,250" yields width 300 and height 250; an empty string
                    // or "null" keeps 0,0.
                    if (!dimension.equalsIgnoreCase("") && !dimension.equalsIgnoreCase("null")) {
                        dimensionX = Integer.parseInt(dimension.split(",")[0]);
                        dimensionY = Integer.parseInt(dimension.split(",")[1]);
                    }
                }

                float normalizedW;
                float normalizedH;
                // Parsed the same way, e.g. "0.9,0.95" gives 0.9f and 0.95f; these become the
                // video scale passed to PromoOverlay.layout.
                if (item.has("normalizedVideoDimension")) {
                    String dimension = item.getString("normalizedVideoDimension");

                    if (!dimension.equalsIgnoreCase("") && !dimension.equalsIgnoreCase("null")) {
                        normalizedW = Float.parseFloat(dimension.split(",")[0]);
                        normalizedH = Float.parseFloat(dimension.split(",")[1]);
                    } else {
                        normalizedW = 0f;
                        normalizedH = 0f;
                    }
                } else {
                    normalizedW = 0f;
                    normalizedH = 0f;
                }

                JSONArray files;
                // A per-spot file list overrides the action's shared "files" list.
                if (item.has("files"))
                    files = item.getJSONArray("files");
                else
                    files = promoAction.getJSONArray("files");

                // position, store_url and campaign_id are required; getString throws when one is
                // missing, and that entry is skipped.
                String spotPos = item.getString("position");
                x = Integer.parseInt(spotPos.split(",")[0]);
                y = Integer.parseInt(spotPos.split(",")[1]);
                String storeUrl = item.getString("store_url");
                String campaignId = item.getString("campaign_id");

                log("Spot to be loaded (" + spotName + "," + x + ", " + y + ")");

                // Matches by name; every slot with that id receives the settings.
                for (int index = 0; index < spots.length; index++) {
                    if (spots[index].spotId.equals(spotName)) {
                        PromoSpot spot = spots[index];
                        boolean result = spot.initializeFiles(files);
                        // A failed file setup returns from loadSpots entirely, so later entries in
                        // the list are not loaded.
                        if (!result)
                            return;
                        spot.dimensionW = dimensionX;
                        spot.dimensionH = dimensionY;
                        spot.normalizedW = normalizedW;
                        spot.normalizedH = normalizedH;
                        spot.positionX = x;
                        spot.positionY = y;
                        // This mode is one that ensureInteractive treats as clickable.
                        spot.renderMode = PromoSpot.RenderMode.TRANSPARENT_WEB_VIEW;
                        spot.active = true;
                        spot.storeUrl = storeUrl;
                        spot.campaignId = campaignId;
                    }
                }

            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Indices reset to -1 so the next update treats whatever screen is current as a change.
     */
    public static void reset() {
        setWaiting(true);
        spots = null;
        currentSpot = null;
        lastIndex = -1;
        spotIndex = -1;
        instance = new PromoAnimationManager();
        setListener(instance);
        PromoOverlay.create();
    }

    public static boolean isShowing() {
        return PromoOverlay.instance != null
                && PromoOverlay.instance.state==PromoOverlay.OverlayState.SHOWING;
    }
    public static void onPromoClick() {
        try {
            if (PromoOverlay.instance != null)
                PromoOverlay.instance.handleClick();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * loadSpot must run before updateSprite: layout only accepts a LOADED overlay and otherwise
     * releases it and marks it DISMISSED.
     */
    public static void showSpot(String spotId, PromoListener listener) {
        setListener(listener);
        if (PromoOverlay.instance != null) {
            PromoOverlay.instance.loadSpot(spotId);
            if (PromoAnimationManager.listener!=null)
                PromoAnimationManager.listener.updateSprite();
        }
    }

    /**
     * Either render mode qualifies, so for any current spot the click is queued through
     * runOnMainThread.
     */
    public static void ensureInteractive() {
        if (currentSpot != null
                && (currentSpot.renderMode == PromoSpot.RenderMode.TRANSPARENT_WEB_VIEW
                    || currentSpot.renderMode == PromoSpot.RenderMode.SCROLLABLE))
            postToGameThread();
    }

    /**
     * An out-of-range index clears currentSpot but is still stored in lastIndex; a null table
     * returns before lastIndex is updated.
     */
    public static void selectSpot(int index) {
        if (spots == null) {
            currentSpot = null;
            return;
        }
        else if (index >= 0 && index < spots.length)
            currentSpot = spots[index];
        else
            currentSpot = null;
        lastIndex = index;
    }

    public static void postToGameThread() {
        Utility.runOnMainThread(() -> onPromoClick());
    }

    /**
     * Blocks the calling thread: up to 20 polls of 500 ms, i.e. 10 s, before it reads the stored
     * action regardless.
     */
    public static void initPromo() {
        try {
            int waitTimeMs = 10000;

            while (waitingForPromo && waitTimeMs > 0) {
                waitTimeMs -= 500;
                Utility.sleepQuietly(500);
            }

            // The "null" default tells a missing key apart from a stored action.
            String promoActionJson = Utility.getExtensionString("promo_action_json", "null");
            if (promoActionJson.equals("null")) {
                log("PROMO_ACTION_JSON is null");
                return;
            }

            JSONObject promoAction = new JSONObject(Utility.getExtensionString("promo_action_json", null));
            animDir = getPromoDir("promoAnim");
            // Only an already registered action loads spots; a new one is registered here, and its
            // spots load on a later call.
            if (promoAction.has("promo_action_isregistered")) {
                if (promoAction.has("event_url"))
                    eventUrl = (String) promoAction.get("event_url");
                if (promoAction.has("event_url"))
                    eventUrl = (String) promoAction.get("event_url");
                loadSpots(promoAction);
            }

            // registerPromo puts the key into this same object, so the loop ends after one pass
            // once put succeeds.
            while (!promoAction.has("promo_action_isregistered")) {
                log("Promo action not registered");
                registerPromo(promoAction);
                Utility.sleepQuietly(50);
            }

        }catch (Exception e) {
            log("Some exception occured while initializing");
            e.printStackTrace();
        }
    }

    /**
     * Old files and the stored JSON are cleared before the marked action is saved; clearing the
     * waiting flag releases a polling initPromo.
     */
    public static void registerPromo(JSONObject promoAction) {
        clearPromoFiles();
        log("Registering promoAction " + promoAction);
        try {
            promoAction.put("promo_action_isregistered", "true");
            Utility.putExtensionString("promo_action_json", promoAction.toString());
            waitingForPromo = false;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setListener(PromoListener promoListener) {
        listener = promoListener;
    }

    public static void setWaiting(boolean isWaiting) {
        waitingForPromo = isWaiting;
    }

    /**
     * Deletes the files, removes the stored action and resets both indices so update reselects a
     * spot.
     */
    public static void clearPromoFiles() {
        try {
            Utility.deleteRecursive(new File(getPromoDir("promoAnim")));
            Utility.removeExtensionKey("promo_action_json");
            lastIndex = -1;
            spotIndex = -1;
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateSprite() {
        if (currentSpot != null) {
            float x = scaleX * (float) currentSpot.positionX;
            float y = scaleY * (float) currentSpot.positionY;
            float width = scaleX * currentSpot.dimensionW;
            float height = scaleY * currentSpot.dimensionH;

            if (PromoOverlay.instance != null)
                PromoOverlay.instance.layout(x, y, width, height,
                        currentSpot.normalizedW, currentSpot.normalizedH);
            promoAnimation = Actor.ofSize(1000,(int)(x+(width/2)) ,(int)(y+(height/2)),width,height);
            promoAnimation.visible=true;

        }
    }

    //check if other render systems are blocking promo animation from drawing
    public final boolean isBlocked() {
        // Blocked when the current screen's id is 14, when the platform reports a blocking
        // overlay, or when forceHidden is set.
        boolean blocked = AppHub.currentScreen != null && AppHub.currentScreen.screenId==14;

        if (!blocked && AppHub.platform.isOverlayBlocking())
            blocked = true;

        if (forceHidden)
            blocked = true;

        return blocked;
    }

    public void draw(PolygonSpriteBatch batch) {
        if (currentSpot != null && currentSpot.active && PromoOverlay.instance != null)
            PromoOverlay.instance.draw(batch);
    }

    /**
     * Runs each frame and decides whether the overlay for the current screen is loaded, shown,
     * hidden or dismissed.
     */
    public void update() {
        // Parsed as (no active Screen2 and no screen instance) || busy; either case dismisses.
        if (!Screen2.isActive() && AppHub.platform.getCurrentScreenInstance() == null || AppHub.isBusy()) {
            if (PromoOverlay.instance != null) PromoOverlay.instance.dismiss();
            return;
        }
        if (!isWearOs) {
            if (AdManager.areAdsDisabled()) {
                if (PromoOverlay.instance!=null) PromoOverlay.instance.dismiss();
                return;
            }
        }
        try {
            // A non-null AppHub.currentScreen means no spot applies, as index -1.
            if (AppHub.currentScreen != null)
                spotIndex = -1;
            else
                spotIndex = AppHub.platform.getCurrentScreenIndex();
            if (spotIndex==-1) {
                // Recording -1 makes a later return to a spot screen count as a change.
                lastIndex = spotIndex;
                if (PromoOverlay.instance != null) PromoOverlay.instance.dismiss();
                return;
            }
            if (spotIndex != lastIndex) {
                if (PromoOverlay.instance != null)
                    PromoOverlay.instance.dismiss();
                selectSpot(spotIndex);
                if(spotIndex == -1) return;
                if (currentSpot == null) return;
                // An inactive spot sets lastIndex to -1, so selection repeats on each later frame.
                if (currentSpot.active)
                    showSpot(currentSpot.spotId, this);
                else
                    lastIndex = -1;
            }
            if (currentSpot != null && currentSpot.active && PromoOverlay.instance != null) {
                // Show and hide promo as necessary
                if (isBlocked()) {
                    PromoOverlay.instance.hide();
                } else {
                    // show only leaves HIDDEN, so a DISMISSED overlay has to be reloaded and laid
                    // out again.
                    if (PromoOverlay.instance.state == PromoOverlay.OverlayState.DISMISSED)
                        showSpot(currentSpot.spotId, this);
                    else
                        PromoOverlay.instance.show();
                }

                PromoOverlay.instance.update();
            }

            // Forces a fresh selection next frame when no spot matched.
            if (currentSpot == null)
                lastIndex = -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
