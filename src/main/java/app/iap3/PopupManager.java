/*
 * Manages in-app purchase promo popups from the game's render loop, keeping all of its state in
 * static fields that init creates. Spots arrive through onSpotQueued, which posts them to the
 * render thread; processQueue then turns each spot into a PurchasePopup, reusing cached popups by
 * productId, and puts it in activePopups or, for screen spots, in visiblePopups. Each frame update
 * runs processQueue, checkScreenChange, updateActive and updateImpressions in that order, and it
 * does nothing while the current canvas has children. The wake flag that renderPopups receives is
 * stored in multipleMode. That flag decides whether input, drawing and layout use the grid of
 * visible popups or the single showing popup from activePopups.
 */
package app.iap3;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.core.IteratorCursor;
import app.core.KeyValueStore;
import app.core.ObjectList;
import app.core.SpineActor;

import app.game.GameConfig;

import app.iap.DynamicIapManager;
import app.iap.PromoSpot;

import app.util.Logger;
import app.util.Utility;

import game.GameManager;
import game.Point3;

import store.StoreManager;

import manager.BaseManager;

public class PopupManager extends BaseManager implements BaseManager.Listener {
    /**
     * Set by init; most static entry points return early while it is still null.
     */
    public static PopupManager instance;
    /**
     * Spots waiting to become popups; onSpotQueued appends them and processQueue empties the list
     * from the front.
     */
    public static ObjectList pendingPopups;
    /**
     * Popups keyed by productId, so a spot queued again reuses its popup; a popup is stored only
     * if it passed the minimized readiness check.
     */
    public static KeyValueStore cachedPopups;
    /**
     * Popups for the current screen priority; checkScreenChange clears this list whenever the
     * priority changes.
     */
    public static ObjectList activePopups;
    /**
     * Screen-type popups drawn together in multiple mode; updateActive drops any that are
     * purchased, have storage keys, or should hide after a store restore.
     */
    public static ObjectList visiblePopups;
    /**
     * Holds the last wake value passed to renderPopups.
     */
    public static boolean multipleMode;
    /**
     * The value of multipleMode at the end of the last updateActive; when the two differ,
     * layoutActive shows each visible popup again.
     */
    public static boolean previousMultipleMode;
    /**
     * Reused by every buildLayout call, which clears and refills it, so a caller must not keep it
     * across calls.
     */
    public static ObjectList layoutSlots;
    /**
     * True when visiblePopups held entries at the start of the last updateActive, before purchased
     * ones were pruned.
     */
    public static boolean hasVisiblePopup;
    /**
     * Result of the last handleTouchDown hit test; isTouchHeld reports it whatever coordinates it
     * is given.
     */
    public static boolean touchHeld;
    /**
     * When set, touch, dismiss and render entry points do nothing; update is not affected.
     */
    public static boolean disabled;

    /**
     * init sets this priority to -1; processQueue uses it as the key for each spot's per-state
     * recurring and auto flags.
     */
    public static int getState() {
        return BaseManager.currentPriority;
    }

    /**
     * Scans in list order and returns the first popup that is showing; returns null before init or
     * when none is showing.
     */
    public static PurchasePopup findActivePopup() {
        if (activePopups == null) {
            return null;
        }
        for (int targetSlot = 0; targetSlot < activePopups.size(); ++targetSlot) {
            PurchasePopup target = (PurchasePopup)activePopups.get(targetSlot);
            if (target.isShowing()) {
                return target;
            }
        }
        return null;
    }

    /**
     * While an overlay is on the canvas there is nothing to return. In multiple mode it returns
     * the button of the first visible popup not yet purchased; otherwise it returns the showing
     * popup's button.
     */
    public static Object getActiveText() {
        if (GameManager.currentCanvas != null && GameManager.currentCanvas.children.size() > 0) {
            return null;
        }
        if (multipleMode) {
            ObjectList popups = visiblePopups;
            for (int inArray = 0; popups != null && inArray < popups.size(); ++inArray) {
                PurchasePopup target = (PurchasePopup)popups.get(inArray);
                if (target.isPurchased()) continue;
                return target.getButton();
            }
            return null;
        }
        PurchasePopup target = PopupManager.findActivePopup();
        if (target != null) {
            return target.getButton();
        }
        return null;
    }

    /**
     * Places 1 to 6 popups as fractions of the screen, with a third value of 0.5 for one popup,
     * 0.4 for two and 0.3 for more. Example: with an 800x600 screen and count 2, the slots are
     * (200,300,0.4) and (600,300,0.4). Any count outside 1 to 6 returns an empty list.
     */
    public static ObjectList buildLayout(int count) {
        layoutSlots.clear();
        float width = GameManager.screenWidth;
        float height = GameManager.screenHeight;
        if (count == 1) {
            layoutSlots.add(new Point3(width * 0.5f, height * 0.5f, 0.5f));
        } else if (count == 2) {
            float cy = height * 0.5f;
            layoutSlots.add(new Point3(width * 0.25f, cy, 0.4f));
            layoutSlots.add(new Point3(width * 0.75f, cy, 0.4f));
        } else if (count == 3) {
            float cy = height / 2.0f;
            layoutSlots.add(new Point3(width * 0.25f, cy, 0.3f));
            layoutSlots.add(new Point3(width * 0.5f, cy, 0.3f));
            layoutSlots.add(new Point3(width * 0.75f, cy, 0.3f));
        } else if (count == 4) {
            float colLeft = width * 0.25f;
            float colRight = width * 0.75f;
            float rowBottom = height * 0.25f;
            float rowTop = height * 0.75f;
            layoutSlots.add(new Point3(colLeft, rowBottom, 0.3f));
            layoutSlots.add(new Point3(colRight, rowBottom, 0.3f));
            layoutSlots.add(new Point3(colLeft, rowTop, 0.3f));
            layoutSlots.add(new Point3(colRight, rowTop, 0.3f));
        } else if (count == 5) {
            float colLeft = width * 0.25f;
            float colMid = width * 0.5f;
            float colRight = width * 0.75f;
            float rowBottom = height * 0.25f;
            float rowTop = height * 0.75f;
            layoutSlots.add(new Point3(colLeft, rowBottom, 0.3f));
            layoutSlots.add(new Point3(colMid, rowBottom, 0.3f));
            layoutSlots.add(new Point3(colRight, rowBottom, 0.3f));
            layoutSlots.add(new Point3(colLeft, rowTop, 0.3f));
            layoutSlots.add(new Point3(colMid, rowTop, 0.3f));
        } else if (count == 6) {
            float colLeft = width * 0.25f;
            float colMid = width * 0.5f;
            float colRight = width * 0.75f;
            float rowBottom = height * 0.25f;
            float rowTop = height * 0.75f;
            layoutSlots.add(new Point3(colLeft, rowBottom, 0.3f));
            layoutSlots.add(new Point3(colMid, rowBottom, 0.3f));
            layoutSlots.add(new Point3(colRight, rowBottom, 0.3f));
            layoutSlots.add(new Point3(colLeft, rowTop, 0.3f));
            layoutSlots.add(new Point3(colMid, rowTop, 0.3f));
            layoutSlots.add(new Point3(colRight, rowTop, 0.3f));
        }
        return layoutSlots;
    }

    /**
     * Registers a fresh listener and resets all shared state. With priority at -1, the first
     * checkScreenChange against a canvas of any other priority counts as a change.
     */
    public static void init() {
        BaseManager.registerListener(instance = new PopupManager());
        PopupManager.pendingPopups = new ObjectList();
        PopupManager.cachedPopups = new KeyValueStore();
        PopupManager.activePopups = new ObjectList();
        PopupManager.visiblePopups = new ObjectList();
        PopupManager.multipleMode = false;
        PopupManager.previousMultipleMode = false;
        PopupManager.layoutSlots = new ObjectList();
        BaseManager.currentPriority = -1;
        PopupManager.touchHeld = false;
        PopupManager.hasVisiblePopup = false;
    }

    public static boolean hasActivePopup() {
        return PopupManager.findActivePopup() != null;
    }

    /**
     * Runs only while no popup is showing. Each active popup not yet counted sends one impression
     * event for its type and then sets pendingFlag, which resetImpressions clears on a screen
     * change. A popup of another type sets the flag without sending an event.
     */
    public static void updateImpressions() {
        if (PopupManager.findActivePopup() != null) {
            return;
        }
        for (int toolCount = 0; toolCount < PopupManager.activePopups.size(); ++toolCount) {
            PurchasePopup target = (PurchasePopup)PopupManager.activePopups.get(toolCount);
            if (target.pendingFlag) continue;
            if (target.popupType == PromoSpot.DisplayType.POPUP) {
                target.trackEvent(PurchasePopup.IapEvent.STICKER_IMPRESSION);
            } else if (target.popupType == PromoSpot.DisplayType.SUBSCRIPTION) {
                target.trackEvent(PurchasePopup.IapEvent.STICKER_IMPRESSION_SUBSCRIPTION);
            }
            target.pendingFlag = true;
        }
    }

    /**
     * Works only in single mode: it dismisses the showing popup, lets focusNext bring up the next
     * one, and returns true only if something was dismissed.
     */
    public static boolean dismissActive() {
        if (disabled) return false;
        if (multipleMode) {
            return false;
        }
        PurchasePopup active = PopupManager.findActivePopup();
        if (active != null) {
            active.dismiss();
            PopupManager.focusNext();
            PopupManager.onChanged();
            return true;
        }
        return false;
    }

    /**
     * The message reaches a popup only when the showing popup is a SubscriptionOverlay; in every
     * other case it is dropped.
     */
    public static void applyInput(String inputUri) {
        PurchasePopup target = PopupManager.findActivePopup();
        if (target instanceof SubscriptionOverlay) {
            target.onMessage(inputUri);
        }
    }

    public static boolean handleTouchDown(float tx, float ty) {
        if (disabled) return false;
        if (instance == null) {
            return false;
        }
        // Kept so that isTouchHeld can report this touch-down until the next one.
        touchHeld = PopupManager.hitTest(tx, ty);
        return touchHeld;
    }

    public static Object getTouchResult(int mx, int my) {
        if (disabled) return null;
        if (instance == null) {
            return null;
        }
        return PopupManager.hitTestContent(mx, my);
    }

    public static boolean isTouchHeld(float touchX, float touchY) {
        if (disabled) return false;
        if (instance == null) {
            return false;
        }
        if (touchHeld) {
            return true;
        }
        return false;
    }

    public static Object getTouchFallback(int mx, int my) {
        return null;
    }

    /**
     * The wake value is stored as multipleMode before any drawing, so the next update lays out and
     * routes input to match it. In single mode only the showing popup is painted, or every active
     * popup if none is showing. In multiple mode, visible popups that have storage keys are
     * skipped.
     */
    public static void renderPopups(PolygonSpriteBatch out, boolean wake) {
        if (disabled) return;
        if (instance == null) {
            return;
        }
        if (GameManager.currentCanvas != null && GameManager.currentCanvas.children.size() > 0) {
            return;
        }
        PopupManager.multipleMode = wake;
        if (!wake) {
            PurchasePopup target2 = PopupManager.findActivePopup();
            if (target2 != null) {
                target2.paint(out, wake);
            } else {
                for (int i = 0; i < PopupManager.activePopups.size(); ++i) {
                    PurchasePopup popup = (PurchasePopup)PopupManager.activePopups.get(i);
                    popup.paint(out, wake);
                }
            }
        } else {
            for (int i = 0; i < PopupManager.visiblePopups.size(); ++i) {
                if (((PurchasePopup)PopupManager.visiblePopups.get(i)).data.hasStorageKeys()) continue;
                ((PurchasePopup)PopupManager.visiblePopups.get(i)).paint(out, wake);
            }
        }
    }

    /**
     * Decrementing idx after each removal makes the loop revisit the slot the next entry moved
     * into. Single mode runs focusNext before updating, then drops popups once they are purchased.
     * previousMultipleMode is stored last, so a mode switch is seen for one frame only.
     */
    public static void updateActive() {
        int idx;
        if (PopupManager.visiblePopups.size() > 0) {
            for (idx = 0; idx < PopupManager.visiblePopups.size(); ++idx) {
                PurchasePopup target2 = (PurchasePopup)PopupManager.visiblePopups.get(idx);
                // Popups marked hideOnFullProductsPurchased leave as soon as the store reports
                // that all purchases are restored.
                boolean hideAfterRestore = PopupManager.instance.isStoreRestored() && ((PurchasePopup)PopupManager.visiblePopups.get(idx)).data.hideOnFullProductsPurchased;
                if (!(target2.isPurchased() || ((PurchasePopup)PopupManager.visiblePopups.get(idx)).data.hasStorageKeys() || hideAfterRestore)) continue;
                PopupManager.visiblePopups.removeAt(idx);
                --idx;
            }
            PopupManager.hasVisiblePopup = true;
        } else {
            PopupManager.hasVisiblePopup = false;
        }
        if (PopupManager.multipleMode) {
            PopupManager.layoutActive();
        } else {
            PopupManager.focusNext();
            for (idx = 0; idx < PopupManager.activePopups.size(); ++idx) {
                PurchasePopup target2 = (PurchasePopup)PopupManager.activePopups.get(idx);
                target2.update();
                if (!target2.isPurchased()) continue;
                PopupManager.activePopups.removeAt(idx);
                --idx;
                PopupManager.onChanged();
            }
        }
        PopupManager.previousMultipleMode = PopupManager.multipleMode;
    }

    /**
     * Drains the queue one spot at a time from the front and calls onChanged once after the whole
     * batch.
     */
    public static void processQueue() {
        if (PopupManager.pendingPopups.size() > 0) {
            while (pendingPopups.size() > 0) {
                PromoSpot popup = (PromoSpot)pendingPopups.get(0);
                if (popup.displayType == PromoSpot.DisplayType.POPUP || popup.displayType == PromoSpot.DisplayType.MULTIPLE_POPUP || popup.displayType == PromoSpot.DisplayType.SUBSCRIPTION) {
                    PurchasePopup purchasePopup;
                    // A cached popup that is not purchased gets its price refreshed and is added
                    // back to activePopups if it is ready. A newly built popup is only cached in
                    // this pass.
                    if (PopupManager.cachedPopups.containsKey(popup.productId)) {
                        purchasePopup = (PurchasePopup)PopupManager.cachedPopups.get(popup.productId);
                        if (!purchasePopup.isPurchased()) {
                            purchasePopup.updatePriceText();
                            if (PopupManager.isReady(purchasePopup, true)) {
                                PopupManager.activePopups.add(purchasePopup);
                            }
                        }
                    } else {
                        purchasePopup = PopupManager.createPopup(popup);
                        if (purchasePopup != null && PopupManager.isReady(purchasePopup, true)) {
                            PopupManager.cachedPopups.put(popup.productId, purchasePopup);
                        }
                    }
                    // A recurring popup fires once per state: noTrackIndex stores the state, so it does
                    // not repeat until the state changes.
                    if (popup.spotRecurringPopup.getValue(PopupManager.getState()) != null && GameConfig.noTrackIndex != PopupManager.getState() && Boolean.parseBoolean(popup.spotRecurringPopup.getValue(PopupManager.getState()).toString())) {
                        if (popup.spotAutoPopup.getValue(PopupManager.getState()) != null && Boolean.parseBoolean(popup.spotAutoPopup.getValue(PopupManager.getState()).toString())) {
                            popup.spotAutoPopup.remove(PopupManager.getState());
                        }
                        GameConfig.noTrackIndex = PopupManager.getState();
                        purchasePopup.autoImpression = true;
                        purchasePopup.active = true;
                    }
                    // Example of the recurring rule: at state 3 with recurring[3] true and
                    // noTrackIndex 2, the popup is activated and noTrackIndex becomes 3, so
                    // queuing the spot again at state 3 skips that branch. Unless the state's auto
                    // flag is true for a popup that is not yet active, an applicable offer
                    // activates the popup with the offer's animation if the skeleton has it, or
                    // the spot's animation if not; an offer that does not apply minimizes the
                    // popup.
                    if (!(popup.spotAutoPopup.getValue(PopupManager.getState()) != null && Boolean.parseBoolean(popup.spotAutoPopup.getValue(PopupManager.getState()).toString()) && !purchasePopup.active)) {
                        if (purchasePopup != null && purchasePopup.isOfferApplicable()) {
                            purchasePopup.autoImpression = true;
                            purchasePopup.active = true;
                            SpineActor skeleton = purchasePopup.skeleton;
                            if (skeleton != null && skeleton.stateData.getSkeletonData().findAnimation(purchasePopup.offers.animationName) != null) {
                                skeleton.setAnimationByName(purchasePopup.offers.animationName, true);
                                purchasePopup.updatePriceText();
                            } else {
                                purchasePopup.skeleton.setAnimationByName(popup.animation, true);
                            }
                        } else {
                            purchasePopup.minimize();
                        }
                    } else {
                        popup.spotAutoPopup.remove(PopupManager.getState());
                        purchasePopup.autoImpression = true;
                        purchasePopup.active = true;
                    }
                } else if (popup.displayType == PromoSpot.DisplayType.SCREEN) {
                    PurchasePopup screenPopup = new PurchasePopup(popup);
                    if (!Boolean.parseBoolean(Utility.getExtensionString("Dynamic_" + popup.productId, "false")) && PopupManager.isReady(screenPopup, false)) {
                        PopupManager.visiblePopups.add(screenPopup);
                        screenPopup.autoImpression = true;
                    } else {
                        Logger.log("<<DynamicIAP>>  Dynamic_" + popup.productId + " already purchased");
                    }
                }
                // The spot is removed only after it has been handled, which is what lets the while
                // loop end.
                PopupManager.pendingPopups.removeAt(0);
            }
            PopupManager.onChanged();
        }
    }

    /**
     * The body is empty, so every call to it does nothing.
     */
    public static void onChanged() {
    }

    /**
     * Because checkScreenChange runs after processQueue, popups added in this frame are cleared as
     * well if the screen priority changed. Impressions are counted last, only for the popups that
     * survived the update.
     */
    public static void update() {
        if (instance == null) {
            return;
        }
        if (GameManager.currentCanvas != null && GameManager.currentCanvas.children.size() > 0) {
            return;
        }
        PopupManager.processQueue();
        PopupManager.checkScreenChange();
        PopupManager.updateActive();
        PopupManager.updateImpressions();
    }

    /**
     * Positions are matched to popups by index, so this relies on buildLayout having a slot for
     * each one, that is, one to six visible popups. On the first frame after a mode switch, each
     * popup is shown again before it is placed.
     */
    public static void layoutActive() {
        if (visiblePopups.size() > 0) {
            ObjectList positions = PopupManager.buildLayout(visiblePopups.size());
            for (int slot = 0; slot < PopupManager.visiblePopups.size(); ++slot) {
                PurchasePopup target = (PurchasePopup)PopupManager.visiblePopups.get(slot);
                if (PopupManager.previousMultipleMode != PopupManager.multipleMode) {
                    target.show();
                    target.setPosition((Point3)positions.get(slot));
                    target.update();
                    PopupManager.onChanged();
                    continue;
                }
                target.setPosition((Point3)positions.get(slot));
                target.update();
            }
        }
    }

    /**
     * The minimized check also needs minimizedButton; screen popups are checked without it.
     */
    public static boolean isReady(PurchasePopup target, boolean minimized) {
        if (minimized) {
            return target.skeleton != null && target.button != null && target.font != null && target.minimizedButton != null;
        }
        return target.skeleton != null && target.button != null && target.font != null;
    }

    public static ObjectList getPendingPopups() {
        return pendingPopups;
    }

    /**
     * The priority is -1 while the canvas has children or several popups are shown. Example: a
     * canvas with priority 2 while the stored value is -1 minimizes the showing popup, clears the
     * evaluated products and activePopups, resets the impression flags, and then applies 2; the
     * next frame at 2 does nothing. Cached popups survive this and can be reused.
     */
    public static void checkScreenChange() {
        if (GameManager.currentCanvas != null) {
            int pri = GameManager.currentCanvas.getPriority();
            // No screen priority while overlays are open or several popups are shown
            if (!PopupManager.multipleMode) {
                ObjectList children = GameManager.currentCanvas.children;
                if (children != null && children.size() > 0) {
                    pri = -1;
                }
            } else {
                pri = -1;
            }
            if (BaseManager.currentPriority != pri) {
                PurchasePopup active = PopupManager.findActivePopup();
                if (active != null) {
                    active.minimize();
                    PopupManager.onChanged();
                }
                DynamicIapManager.clearEvaluatedProducts();
                PopupManager.activePopups.clear();
                PopupManager.resetImpressions();
                BaseManager.applyPriority(pri);
            }
        }
    }

    /**
     * With nothing showing, it shows the first active SubscriptionOverlay and starts its
     * subscription with the spot's animation, or, if there is none, the first active ordinary
     * popup. If an ordinary popup is showing and an overlay is active, the ordinary popup is
     * minimized and the overlay is shown. When an overlay is already showing, nothing changes.
     */
    public static void focusNext() {
        PurchasePopup target2;
        int i2;
        PurchasePopup active = PopupManager.findActivePopup();
        if (active == null) {
            // Subscription overlays take precedence over ordinary popups
            for (i2 = 0; i2 < PopupManager.activePopups.size(); ++i2) {
                target2 = (PurchasePopup)PopupManager.activePopups.get(i2);
                if (!(target2 instanceof SubscriptionOverlay) || !target2.isActive()) continue;
                target2.show();
                target2.purchaseSubscription("true", target2.data.animation);
                PopupManager.onChanged();
                active = target2;
                break;
            }
            if (active == null) {
                for (i2 = 0; i2 < PopupManager.activePopups.size(); ++i2) {
                    target2 = (PurchasePopup)PopupManager.activePopups.get(i2);
                    if (target2 instanceof SubscriptionOverlay || !target2.isActive()) continue;
                    target2.show();
                    PopupManager.onChanged();
                    return;
                }
            }
            return;
        }
        if (!(active instanceof SubscriptionOverlay)) {
            for (i2 = 0; i2 < PopupManager.activePopups.size(); ++i2) {
                target2 = (PurchasePopup)PopupManager.activePopups.get(i2);
                if (!(target2 instanceof SubscriptionOverlay) || !target2.isActive()) continue;
                active.minimize();
                target2.show();
                PopupManager.onChanged();
                return;
            }
            return;
        }
    }

    /**
     * Multiple mode tests the visible popups; otherwise only the showing popup is tested, or, if
     * none is showing, each active popup in list order. The first hit wins.
     */
    public static boolean hitTest(float x, float y) {
        if (multipleMode) {
            ObjectList popups = visiblePopups;
            for (int inArray = 0; popups != null && inArray < popups.size(); ++inArray) {
                PurchasePopup target = (PurchasePopup)popups.get(inArray);
                if (!target.onTouch(x, y)) continue;
                return true;
            }
            return false;
        }
        PurchasePopup target2 = PopupManager.findActivePopup();
        if (target2 != null) {
            if (target2.onTouch(x, y)) {
                return true;
            }
            return false;
        }
        ObjectList popups = activePopups;
        for (int inArray = 0; popups != null && inArray < popups.size(); ++inArray) {
            PurchasePopup target = (PurchasePopup)popups.get(inArray);
            if (!target.onTouch(x, y)) continue;
            return true;
        }
        return false;
    }

    /**
     * Uses the same routing as hitTest but returns the first non-null hit result. It returns null
     * while an overlay is on the canvas.
     */
    public static Object hitTestContent(float x, float y) {
        if (GameManager.currentCanvas != null && GameManager.currentCanvas.children.size() > 0) {
            return null;
        }
        if (PopupManager.multipleMode) {
            ObjectList popups = visiblePopups;
            for (int inArray = 0; popups != null && inArray < popups.size(); ++inArray) {
                PurchasePopup target = (PurchasePopup)popups.get(inArray);
                if (target.hitTest(x, y) == null) continue;
                return target.hitTest(x, y);
            }
            return null;
        }
        PurchasePopup target3 = PopupManager.findActivePopup();
        if (target3 != null) {
            if (target3.hitTest(x, y) != null) {
                return target3.hitTest(x, y);
            }
            return null;
        }
        ObjectList popups = activePopups;
        for (int inArray = 0; popups != null && inArray < popups.size(); ++inArray) {
            PurchasePopup target = (PurchasePopup)popups.get(inArray);
            if (target.hitTest(x, y) == null) continue;
            return target.hitTest(x, y);
        }
        return null;
    }

    /**
     * Clears pendingFlag on every cached popup, so updateImpressions counts each of them again.
     */
    public static void resetImpressions() {
        IteratorCursor it = cachedPopups.keyIterator();
        while (it.advance()) {
            String key = (String)it.getCurrent();
            PurchasePopup target = (PurchasePopup)cachedPopups.get(key);
            if (target == null) continue;
            target.pendingFlag = false;
        }
    }

    /**
     * The spot's display type picks the class: SUBSCRIPTION builds a SubscriptionOverlay,
     * MULTIPLE_POPUP builds a PurchasePopup2, and any other type builds a plain PurchasePopup.
     * Every new popup starts with animTime 1, auto impression on, and its spot marked active.
     */
    public static PurchasePopup createPopup(PromoSpot popup) {
        PurchasePopup created;
        if (popup.displayType == PromoSpot.DisplayType.SUBSCRIPTION) {
            created = new SubscriptionOverlay(popup);
            GameManager gameManager = GameManager.instance;
        } else if (popup.displayType == PromoSpot.DisplayType.MULTIPLE_POPUP) {
            created = new PurchasePopup2(popup);
        } else {
            created = new PurchasePopup(popup);
        }
        created.animTime = 1.0f;
        created.autoImpression = true;
        created.data.active = true;
        return created;
    }

    @Override
    public void onInit() {
    }

    @Override
    public void onSpotAdded(PromoSpot popup) {
    }

    /**
     * Only a cached popup refreshes its price; a spot that has no popup yet is ignored.
     */
    @Override
    public void onSpotChanged(PromoSpot popup) {
        if (cachedPopups.containsKey(popup.productId)) {
            ((PurchasePopup)cachedPopups.get(popup.productId)).updatePriceText();
        }
    }

    @Override
    public void onSpotQueued(PromoSpot popup, boolean prefix) {
        // Queue on the render thread
        Gdx.app.postRunnable(new Runnable(){
            @Override
            public void run() {
                // The spot goes to the end of the list, so processQueue handles spots in the order
                // they were queued, one frame later at the earliest.
                PopupManager.getPendingPopups().add(popup);
            }
        });
    }

    /**
     * updateActive reads this to drop popups that should hide once every purchase is restored.
     */
    @Override
    public boolean isStoreRestored() {
        return StoreManager.hasAllPurchasesRestored();
    }

    @Override
    public void onStateChanged(int state) {
    }
}
