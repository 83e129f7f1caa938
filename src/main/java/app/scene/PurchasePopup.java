/*
 * Runs the store's purchase confirmation popup and the code that turns purchases into in-game
 * grants. The popup is a Spine skeleton built by create, which shares one static atlas and one
 * skeleton data across instances. Touching its buybox or cancelbox plays a press animation, and
 * onStateChanged then starts or abandons the store purchase for the item id in layer2. onUpdated
 * polls checkPurchaseState on each update to notice an item the store already reports as bought.
 * The grant code is static: applySubscriptions records subscription keys in Settings2 and passes
 * the map to applyPurchaseRewards, which turns each key whose value is not "0" into a direct grant
 * or an item id for purchaseItem; purchaseItem applies the per-id effect, plays the trophy sound,
 * refreshes store cards and closes the StoreView overlay.
 */
package app.scene;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import app.core.Bitmap2;
import app.core.GameAnalytics;
import app.core.IapManager;
import app.core.Log2;
import app.core.PlatformService;
import app.core.Settings2;
import app.core.SpineActor;
import app.core.SubscriptionManager;

import app.gameplay.GameConfig;

import app.game.Game;
import app.game.HitboxTracker;
import app.game.MenuView;
import app.game.Wallet;

import game.BitmapFont;
import game.GameManager;
import game.GameObject;
import game.Point3;
import game.ResourceDisposer;
import game.SceneNode;
import game.SkeletonHitTester;
import game.WrappedLabel;

import params.ParamMap;

import store.AbstractScreen;
import store.StoreManager;
import store.StoreView;

public class PurchasePopup extends AnimatedScene {
    /**
     * Hash of the buy-press animation name. The same value is passed to setAnimation on touch down
     * and compared in onStateChanged, so the skeleton's animation must carry exactly this name for
     * the buy flow to go on.
     */
    public static final int BUY_PRESS = PlatformService.hashString("buyPress");
    /**
     * Cancel counterpart of BUY_PRESS: when onStateChanged receives it, the popup moves to state 2
     * without any store call.
     */
    public static final int CANCEL_PRESS = PlatformService.hashString("cancelPress");

    /**
     * Atlas shared by every popup and filled by loadAssets. It stays loaded from one popup to the
     * next and is loaded again only when it is absent or when its texture set is non-null and
     * empty.
     */
    public static TextureAtlas popupAtlas;

    /**
     * Skeleton data parsed from the popup JSON at scale 1.2 against popupAtlas. loadAssets
     * replaces it together with the atlas so that the two stay matched.
     */
    public static SkeletonData popupSkeleton;

    /**
     * The most recently constructed popup. The constructor overwrites it, so when several popups
     * exist it refers to the last one created.
     */
    public static PurchasePopup instance;

    /**
     * Built once by initCallbacks as a two-slot array: slot 0 switches the store to the star packs
     * screen and slot 1 is null. While this field is null, initCallbacks has not yet run.
     */
    public static Runnable[] callbacks;

    /**
     * Cached reference to the bone named "bone"
     */
    public Bone popupBone;

    /**
     * Position of the popup text area
     */
    public Point3 popupPosition;
    /**
     * Label displaying the main popup message
     */
    public WrappedLabel messageBox;
    /**
     * Optional second label, set only by createWithMessages. When it is null, drawContent draws
     * the main message alone.
     */
    public WrappedLabel secondaryBox;
    /**
     * Countdown, in draw calls, before any text appears: drawContent subtracts 16 on each call
     * while the value is not negative. Starting from 100 it goes 84, 68, 52, 36, 20, 4 and then
     * -12 on the seventh call, so text is first drawn on the eighth call.
     */
    public int animOffset = 100;

    /**
     * Only registers the popup as instance. The skeleton, hit tester and labels are set up by
     * create, so a popup built with this constructor alone has no animator or labels yet.
     */
    public PurchasePopup(final int id, final AbstractScreen screen) {
        super(id, screen);
        PurchasePopup.instance = this;
    }

    /**
     * Grants a combo pack from its int array in comboPacks. Element 0 is passed to Wallet.earn,
     * and every later element is an item id whose count goes up by one. For the array {500, 17,
     * 18} that means earn(500), then one increment each for items 17 and 18. The array must exist
     * and hold at least one element; otherwise items[0] fails.
     */
    public static void grantComboItems(final int packId) {
        final int[] items = (int[]) StoreManager.ComboPacks.comboPacks.get(packId);
        Log2.printRaw("ITEM ID:" + items);
        Wallet.earn(items[0]);
        // Runs from index 1 through the last index, so a one-element array grants only the earn
        // amount.
        for (int index = 1; index <= items.length - 1; ++index) {
            StoreManager.getItem(items[index]).incrementCount();
        }
    }

    /**
     * Applies rewards for a map from key to value, where the values are strings and the keys that
     * carry amounts hold numbers. grantCoins gates the coins key. silent makes skin and vehicle
     * keys use a bare addItemCount plus removeAdsSilently instead of a full purchaseItem call.
     * That skips the PLAYER_SKIN_STORAGE selection, the sound, the card refresh and the overlay
     * close that purchaseItem performs.
     */
    public static void applyPurchaseRewards(final ParamMap primary, final boolean grantCoins,
            final ParamMap secondary, final boolean silent) {
        // Goes on when either map has entries; when both are null or empty, nothing is granted.
        if ((primary != null) && (primary.size() != 0) || ((secondary != null) && (secondary.size() != 0))) {
            Object[] keyObjects;
            // Keys come from primary only when secondary is null; in every other case they come
            // from secondary, even if primary also holds entries. The same rule picks the map for
            // each value lookup below.
            if ((primary != null) && (secondary == null)) {
                keyObjects = primary.keys();
            } else {
                keyObjects = secondary.keys();
            }

            // Keys are copied into a String array first. Each key must be a String, or the cast
            // throws ClassCastException.
            int count = keyObjects.length;
            String[] keys = new String[count];

            for (int index = 0; index < keyObjects.length; ++index) {
                keys[index] = ((String) keyObjects[index]);
            }

            // Each value is fetched from the map chosen by the same rule as the keys, so a key and
            // its value always come from one map.
            for (int index = 0; index < count; ++index) {
                String value;
                if ((primary != null) && (secondary == null)) {
                    value = (String) primary.get(keys[index]);
                } else {
                    value = (String) secondary.get(keys[index]);
                }

                // A value of "0" skips the key entirely. Any other value goes on to the checks
                // below, including text that is never parsed. A key mapped to null would throw
                // here.
                if (!value.equals("0")) {
                    // Coins are added and saved at once, and only when grantCoins is set. The
                    // value must parse as an int; otherwise NumberFormatException stops the
                    // remaining keys.
                    if (keys[index].equals("coins") && (grantCoins)) {
                        Wallet.add(Integer.parseInt(value));
                        Wallet.save();
                    } else if (keys[index].equals("infiniteFuel")) {
                        GameConfig.getFuelSystem().infiniteFuel = true;
                        PurchasePopup.removeAdsSilently();
                    }

                    // Start of the key chain. Keys are matched ignoring case, and the first
                    // matching branch wins. Each freeze-timer key calls purchaseItem, which passes
                    // the owned count plus one to grantItem, and then calls incrementCount on the
                    // same item directly.
                    if (keys[index].equalsIgnoreCase("ONE_FREEZE_TIME")) {
                        PurchasePopup.purchaseItem(17, false);
                        StoreManager.getItem(17).incrementCount();
                    } else if (keys[index].equalsIgnoreCase("TWO_FREEZE_TIMERS")) {
                        PurchasePopup.purchaseItem(18, false);
                        StoreManager.getItem(18).incrementCount();
                    } else if (keys[index].equalsIgnoreCase("FIVE_FREEZE_TIMERS")) {
                        PurchasePopup.purchaseItem(19, false);
                        StoreManager.getItem(19).incrementCount();
                    } else if (keys[index].equalsIgnoreCase("FRUITPACK1")) {
                        PurchasePopup.purchaseItem(202, false);
                    } else if (keys[index].equalsIgnoreCase("fruits")) {
                        StoreManager.refreshItem(Integer.parseInt(value));
                        GameAnalytics.sendCurrencySourceEvent("iap_dynamic", Integer.parseInt(value));
                    } else if (keys[index].equalsIgnoreCase("FRUITPACK2")) {
                        PurchasePopup.purchaseItem(203, false);
                    } else if (keys[index].equalsIgnoreCase("FRUITPACK3")) {
                        PurchasePopup.purchaseItem(204, false);
                    } else if (keys[index].equalsIgnoreCase("FRUITPACK4")) {
                        PurchasePopup.purchaseItem(205, false);
                    } else if (keys[index].equalsIgnoreCase("FRUITPACK5")) {
                        PurchasePopup.purchaseItem(210, false);
                    } else if (keys[index].equalsIgnoreCase("FRUITPACK6")) {
                        PurchasePopup.purchaseItem(211, false);
                    } else if (keys[index].equalsIgnoreCase("FRUITPACK7")) {
                        PurchasePopup.purchaseItem(212, false);
                    } else if (keys[index].equalsIgnoreCase("SKIN_DAVID")) {
                        if (silent) {
                            StoreManager.addItemCount(1);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(1, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("SKIN_MAX")) {
                        // For id 0 the silent path still turns ads off, while purchaseItem's case
                        // 0 grants and selects the skin without calling removeAds.
                        if (silent) {
                            StoreManager.addItemCount(0);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(0, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("SKIN_PUNK")) {
                        if (silent) {
                            StoreManager.addItemCount(33);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(33, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("SKIN_JEAN")) {
                        if (silent) {
                            StoreManager.addItemCount(3);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(3, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("SKIN_RANGERZ")) {
                        if (silent) {
                            StoreManager.addItemCount(34);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(34, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("SKIN_SPACEMAN")) {
                        if (silent) {
                            StoreManager.addItemCount(2);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(2, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("MEDALS")) {
                        int medals = Integer.parseInt(value);
                        Wallet.earn(medals);
                        GameAnalytics.sendCurrencySourceEvent("iap_MEDALS", medals);
                    } else if (keys[index].equalsIgnoreCase("DOUBLE_MEDALS")) {
                        PurchasePopup.purchaseItem(21, false);
                    } else if (keys[index].equalsIgnoreCase("NITROUS_BUY")) {
                        PurchasePopup.purchaseItem(4, false);
                    } else if (keys[index].equalsIgnoreCase("COMBO_PACK_1")) {
                        PurchasePopup.purchaseItem(207, false);
                    } else if (keys[index].equalsIgnoreCase("COMBO_PACK_2")) {
                        PurchasePopup.purchaseItem(208, false);
                    } else if (keys[index].equalsIgnoreCase("COMBO_PACK_3")) {
                        PurchasePopup.purchaseItem(209, false);
                    } else if (keys[index].equalsIgnoreCase("COMBO_PACK_3")) {
                        PurchasePopup.purchaseItem(209, false);
                    } else if (keys[index].equalsIgnoreCase("FAST_RECOVERY")) {
                        PurchasePopup.purchaseItem(26, false);
                    } else if (keys[index].equalsIgnoreCase("STUNT_BALANCE_UPGRAD")) {
                        PurchasePopup.purchaseItem(9, false);
                    } else if (keys[index].equalsIgnoreCase("SCORE_MULTIPLIER")) {
                        PurchasePopup.purchaseItem(24, false);
                    } else if (keys[index].equalsIgnoreCase("WORLD_UNLOCK")) {
                        PurchasePopup.purchaseItem(213, false);
                    } else if (keys[index].equalsIgnoreCase("SAFE_LANDING")) {
                        PurchasePopup.purchaseItem(30, false);
                    } else if (keys[index].equalsIgnoreCase("STUNT_REWARD_UPGRADE")) {
                        PurchasePopup.purchaseItem(16, false);
                    } else if (keys[index].equalsIgnoreCase("STUNT_CRASHER")) {
                        if (silent) {
                            StoreManager.addItemCount(11);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(11, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("SKIN_RIDER")) {
                        if (silent) {
                            StoreManager.addItemCount(35);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(35, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("SKIN_CYBORG")) {
                        if (silent) {
                            StoreManager.addItemCount(37);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(37, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("SKIN_GOLDIE")) {
                        if (silent) {
                            StoreManager.addItemCount(36);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(36, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("CAR_GIRL")) {
                        if (silent) {
                            StoreManager.addItemCount(52);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(52, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("DROID")) {
                        if (silent) {
                            StoreManager.addItemCount(55);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(55, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("FUN_BOT")) {
                        if (silent) {
                            StoreManager.addItemCount(54);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(54, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("LIGHTING")) {
                        if (silent) {
                            StoreManager.addItemCount(53);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(53, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("SKIN_GOLDIE")) {
                        if (silent) {
                            StoreManager.addItemCount(36);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(36, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("BAT_BIKE")) {
                        if (silent) {
                            StoreManager.addItemCount(38);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(38, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("BULLET_BIKE")) {
                        if (silent) {
                            StoreManager.addItemCount(39);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(39, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("HARLEY_BIKE")) {
                        if (silent) {
                            StoreManager.addItemCount(41);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(41, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("HIPER_BIKE")) {
                        if (silent) {
                            StoreManager.addItemCount(42);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(42, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("CLASSIC_450")) {
                        if (silent) {
                            StoreManager.addItemCount(43);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(43, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("PANIGALI")) {
                        if (silent) {
                            StoreManager.addItemCount(44);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(44, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("CRF_250")) {
                        if (silent) {
                            StoreManager.addItemCount(45);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(45, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("HALLOWEEN")) {
                        if (silent) {
                            StoreManager.addItemCount(46);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(46, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("SANTA")) {
                        if (silent) {
                            StoreManager.addItemCount(50);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(50, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("CRUISER")) {
                        if (silent) {
                            StoreManager.addItemCount(47);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(47, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("CYBER_GIRL")) {
                        if (silent) {
                            StoreManager.addItemCount(48);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(48, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("SOLDIER")) {
                        if (silent) {
                            StoreManager.addItemCount(49);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(49, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("BOLT")) {
                        if (silent) {
                            StoreManager.addItemCount(56);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(56, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("BULL_350")) {
                        if (silent) {
                            StoreManager.addItemCount(57);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(57, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("WHEELER_500")) {
                        if (silent) {
                            StoreManager.addItemCount(58);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(58, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("TAZ")) {
                        if (silent) {
                            StoreManager.addItemCount(59);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(59, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("SHARKYFX")) {
                        if (silent) {
                            StoreManager.addItemCount(60);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(60, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("CROCITER_150")) {
                        if (silent) {
                            StoreManager.addItemCount(61);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(61, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("THRASHER")) {
                        if (silent) {
                            StoreManager.addItemCount(62);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(62, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("DUSTDEVIL")) {
                        if (silent) {
                            StoreManager.addItemCount(63);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(63, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("DERBIE")) {
                        if (silent) {
                            StoreManager.addItemCount(64);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(64, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("SUPER_SPIDER")) {
                        if (silent) {
                            StoreManager.addItemCount(65);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(65, false);
                        }
                    } else if (keys[index].equalsIgnoreCase("RUDOLP")) {
                        if (silent) {
                            StoreManager.addItemCount(51);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            PurchasePopup.purchaseItem(51, false);
                        }
                    } else if (keys[index].equalsIgnoreCase(IapManager.fullGameSku) ||
                            keys[index].contains("full_game")) {
                        Log2.printRaw("<<DynamicIap>>---Full Game Purchase");
                        if (silent) {
                            StoreManager.addItemCount(40);
                            PurchasePopup.removeAdsSilently();
                        } else {
                            StoreManager.getItem(40).incrementCount();
                            PurchasePopup.removeAds();
                            Game.premiumActive = true;
                        }
                    } else if (StoreManager.productIds.containsKey(keys[index])) {
                        PurchasePopup.purchaseItem((Integer) StoreManager.productIds.get(keys[index]), false);
                    } else if (keys[index].equalsIgnoreCase("fruits")) {
                        StoreManager.refreshItem(Integer.parseInt(value));
                        GameAnalytics.sendCurrencySourceEvent("iap_dynamic", Integer.parseInt(value));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Applies the effect of one purchased item id through the switch. It then plays the trophy
     * sound (except for 206), refreshes store cards and closes the StoreView overlay. An id with
     * no case still gets the sound, the refresh and the overlay close. isRestore matters only in
     * the skin and vehicle cases, where it replaces granting with selecting the skin again during
     * the store intro.
     */
    public static void purchaseItem(final int itemId, final boolean isRestore) {
        String eventName = "";
        switch (itemId) {
            case 9: {
                // Plain grants pass one more than the current owned count: with 2 owned, grantItem
                // receives 3. Cases 4 to 9, 11, 16 to 19, 21, 23, 24, 26, 30 and 213 follow this
                // form and change nothing else.
                StoreManager.grantItem(9, StoreManager.getOwnedCount(itemId) + 1);
                eventName = "STUNT_BALANCE_UPGRADE";
                break;
            }
            case 8: {
                StoreManager.grantItem(8, StoreManager.getOwnedCount(itemId) + 1);
                eventName = "TIMEFREEZER_UPGRADE";
                break;
            }
            case 7: {
                StoreManager.grantItem(7, StoreManager.getOwnedCount(itemId) + 1);
                eventName = "NITROUS_BOOST_UPGRADE";
                break;
            }
            case 6: {
                StoreManager.grantItem(6, StoreManager.getOwnedCount(itemId) + 1);
                eventName = "NITROUS_REGIO_UPGRADE";
                break;
            }
            case 5: {
                StoreManager.grantItem(5, StoreManager.getOwnedCount(itemId) + 1);
                eventName = "NITROUS_BAR_UPGRADE";
                break;
            }
            case 4: {
                StoreManager.grantItem(4, StoreManager.getOwnedCount(itemId) + 1);
                eventName = "NITROUS_BUY";
                break;
            }
            case 3: {

                // Restore path: it acts only while StoreView.introActive is set, setting this
                // skin's slot flag on the context game, blocking input, selecting the skin and
                // removing ads. It makes no grantItem call. Outside the intro it changes nothing
                // here, though the sound, card refresh and overlay close after the switch still
                // run.
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slotX = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "3");
                        PurchasePopup.removeAds();
                    }
                } else {
                    // Purchase path: grants the item, stores the id as text under
                    // PLAYER_SKIN_STORAGE so the skin becomes the selected one, and turns ads off
                    // with removeAds.
                    StoreManager.grantItem(3, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "3");
                    PurchasePopup.removeAds();
                }

                eventName = "SKIN_JEAN";
                break;
            }
            case 2: {

                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slotW = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "2");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(2, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "2");
                    PurchasePopup.removeAds();
                }

                eventName = "SKIN_SPACEMAN";
                break;
            }
            case 1: {

                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slotV = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "1");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(1, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "1");
                    PurchasePopup.removeAds();
                }

                eventName = "SKIN_DAVID";
                break;
            }
            case 0: {

                // Case 0 follows the skin pattern with slotU, but neither branch calls removeAds.
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slotU = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "0");
                    }
                } else {
                    StoreManager.grantItem(0, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "0");
                }

                eventName = "SKIN_MAX";
                break;
            }
            case 16: {
                StoreManager.grantItem(16, StoreManager.getOwnedCount(itemId) + 1);
                eventName = "STUNT_REWARD_UPGRADE";
                break;
            }
            case 17: {
                StoreManager.grantItem(17, StoreManager.getOwnedCount(itemId) + 1);
                eventName = "ONE_FREEZE_TIMER";
                break;
            }
            case 18: {
                StoreManager.grantItem(18, StoreManager.getOwnedCount(itemId) + 1);
                eventName = "TWO_FREEZE_TIMERS";
                break;
            }
            case 19: {
                StoreManager.grantItem(19, StoreManager.getOwnedCount(itemId) + 1);
                eventName = "FIVE_FREEZE_TIMERS";
                break;
            }
            case 21: {
                StoreManager.grantItem(21, StoreManager.getOwnedCount(itemId) + 1);
                eventName = "DOUBLE_MEDALS";
                break;
            }
            case 11: {
                StoreManager.grantItem(11, StoreManager.getOwnedCount(itemId) + 1);
                eventName = "STUNT_CRASHER";
                break;
            }
            case 23: {
                StoreManager.grantItem(23, StoreManager.getOwnedCount(itemId) + 1);
                eventName = "BIKE_SPEED_UPGRADE";
                break;
            }
            case 24: {
                StoreManager.grantItem(24, StoreManager.getOwnedCount(itemId) + 1);
                eventName = "SCORE_MULTIPLIER";
                break;
            }
            case 25: {
                // Sets a static multiplier on StoreItem, so the half price applies to every item.
                // Item 25 is counted with incrementCount rather than grantItem. Buying it again
                // leaves the multiplier at 0.5.
                StoreManager.StoreItem.priceMultiplier = 0.5f;
                StoreManager.getItem(25).incrementCount();
                eventName = "HALF_STORE_PRICES";
                break;
            }
            case 26: {
                StoreManager.grantItem(26, StoreManager.getOwnedCount(itemId) + 1);
                eventName = "FAST_RECOVERY";
                break;
            }
            case 30: {

                StoreManager.grantItem(30, StoreManager.getOwnedCount(itemId) + 1);
                eventName = "SAFE_LANDING";
                break;
            }
            // Ids 33 and 34 use slotY and slotZ. From 35 on, the slots are numbered: 35 to 39 use
            // slot01 to slot05 (id minus 34), and 41 to 65 use slot06 to slot30 (id minus 35), so
            // 65 maps to slot30.
            case 33: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slotY = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "33");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(33, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString(
                            "PLAYER_SKIN_STORAGE",
                            "33");
                    PurchasePopup.removeAds();
                }

                eventName = "SKIN_PUNK";
                break;
            }
            case 34: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slotZ = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "34");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(34, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString(
                            "PLAYER_SKIN_STORAGE",
                            "34");
                    PurchasePopup.removeAds();
                }

                eventName = "SKIN_RANGERZ";
                break;
            }
            case 35: {

                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot01 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "35");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(35, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "35");
                    PurchasePopup.removeAds();
                }

                eventName = "SKIN_MAX_NEW";
                break;
            }
            case 36: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot02 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "36");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(36, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "36");
                    PurchasePopup.removeAds();
                }

                eventName = "SKIN_GOLDY";
                break;
            }
            case 37: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot03 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "37");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(37, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "37");
                    PurchasePopup.removeAds();
                }

                eventName = "SKIN_CYBOG";
                break;
            }
            case 38: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot04 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "38");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(38, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "38");
                    PurchasePopup.removeAds();
                }

                eventName = "SKIN_BAT_BIKE";
                break;
            }
            case 39: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot05 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "39");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(39, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "39");
                    PurchasePopup.removeAds();
                }

                eventName = "SKIN_BULLET_BIKE";
                break;
            }

            // Full game: counts item 40 directly, turns ads off and sets premiumActive, then asks
            // the current menu to run onHide. eventName stays empty for this id.
            case 40: {

                // Set full game as owned and remove ads
                StoreManager.getItem(itemId).incrementCount();
                PurchasePopup.removeAds();
                Game.premiumActive = true;

                // onHide runs only when a menu instance exists. An exception from it is printed
                // and swallowed, so the sound, card refresh and overlay close below still happen.
                SceneNode menu = MenuView.instance;
                if (menu != null) {
                    try {
                        menu.onHide();
                    } catch (final Exception exception) {

                        exception.printStackTrace();
                    }
                }

                break;
            }
            case 41: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot06 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "41");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(41, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "41");
                    PurchasePopup.removeAds();
                }

                eventName = "SKIN_HARLEY_BIKE";
                break;
            }
            case 42: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot07 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "42");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(42, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "42");
                    PurchasePopup.removeAds();
                }

                eventName = "SKIN_HIPER_BIKE";
                break;
            }
            case 43: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot08 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "43");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(43, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "43");
                    PurchasePopup.removeAds();
                }

                eventName = "SKIN_CLASSIC_450";
                break;
            }
            case 44: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot09 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "44");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(44, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "44");
                    PurchasePopup.removeAds();
                }

                eventName = "PANIGALI";
                break;
            }
            case 45: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot10 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "45");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(45, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "45");
                    PurchasePopup.removeAds();
                }

                eventName = "CRF_250";
                break;
            }
            case 46: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot11 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "46");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(46, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "46");
                    PurchasePopup.removeAds();
                }

                eventName = "HALLOWEEN";
                break;
            }
            case 47: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot12 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "47");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(47, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "47");
                    PurchasePopup.removeAds();
                }

                eventName = "CRUISER";
                break;
            }
            case 48: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot13 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "48");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(48, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "48");
                    PurchasePopup.removeAds();
                }

                eventName = "CYBER_GIRL";
                break;
            }
            case 49: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot14 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "49");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(49, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "49");
                    PurchasePopup.removeAds();
                }

                eventName = "SOLDIER";
                break;
            }
            case 50: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot15 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "50");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(50, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "50");
                    PurchasePopup.removeAds();
                }

                eventName = "SANTA";
                break;
            }
            case 51: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot16 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "51");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(51, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "51");
                    PurchasePopup.removeAds();
                }

                eventName = "RUDOLP";
                break;
            }
            case 52: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot17 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "52");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(52, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "52");
                    PurchasePopup.removeAds();
                }

                eventName = "CAT_GIRL";
                break;
            }
            case 53: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot18 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "53");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(53, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "53");
                    PurchasePopup.removeAds();
                }

                eventName = "LIGHTING";
                break;
            }
            case 54: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot19 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "54");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(54, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "54");
                    PurchasePopup.removeAds();
                }

                eventName = "DROID";
                break;
            }
            case 55: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot20 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "55");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(55, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "55");
                    PurchasePopup.removeAds();
                }

                eventName = "RUDOLP";
                break;
            }
            case 56: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot21 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "56");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(56, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "56");
                    PurchasePopup.removeAds();
                }

                eventName = "BOLT";
                break;
            }
            case 57: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot22 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "57");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(57, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "57");
                    PurchasePopup.removeAds();
                }

                eventName = "BULL_350";
                break;
            }
            case 58: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot23 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "58");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(58, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "58");
                    PurchasePopup.removeAds();
                }

                eventName = "WHEELER_500";
                break;
            }
            case 59: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot24 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "59");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(59, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "59");
                    PurchasePopup.removeAds();
                }

                eventName = "TAZ";
                break;
            }
            case 60: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot25 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "60");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(60, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "60");
                    PurchasePopup.removeAds();
                }

                eventName = "SHARKYFX";
                break;
            }
            case 61: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot26 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "61");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(61, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "61");
                    PurchasePopup.removeAds();
                }

                eventName = "CROCITER_150";
                break;
            }
            case 62: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot27 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "62");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(62, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "62");
                    PurchasePopup.removeAds();
                }

                eventName = "THRASHER";
                break;
            }
            case 63: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot28 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "63");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(63, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "63");
                    PurchasePopup.removeAds();
                }

                eventName = "DUST_DEVIL";
                break;
            }
            case 64: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot29 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "64");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(64, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "64");
                    PurchasePopup.removeAds();
                }

                eventName = "DERBIE";
                break;
            }
            case 65: {
                if ((isRestore)) {
                    if ((StoreView.introActive)) {
                        AnimatedScene.context.game.slot30 = true;
                        AnimatedScene.context.game.inputBlocked = true;
                        Settings2.putString("PLAYER_SKIN_STORAGE", "65");
                        PurchasePopup.removeAds();
                    }
                } else {
                    StoreManager.grantItem(65, StoreManager.getOwnedCount(itemId) + 1);
                    Settings2.putString("PLAYER_SKIN_STORAGE", "65");
                    PurchasePopup.removeAds();
                }

                eventName = "SUPER_SPIDER";
                break;
            }

            // Only turns ads off. removeAds itself increments item 201, so this case needs no
            // grantItem.
            case 201: {
                PurchasePopup.removeAds();
                eventName = "REMOVE_ADS";
                break;
            }
            // Fruit packs grant a fixed amount through refreshItem and report the same amount as a
            // currency source event named "iap_" plus eventName, then remove ads. Here that is
            // "iap_FRUITPACK_1" with 1000. Cases 203 to 205, 210 to 212 and 215 repeat this with
            // their own amounts.
            case 202: {
                StoreManager.refreshItem(1000);
                StringBuilder builder = new StringBuilder();
                builder.append("iap_");
                eventName = "FRUITPACK_1";
                builder.append(eventName);
                GameAnalytics.sendCurrencySourceEvent(builder.toString(), 1000);
                PurchasePopup.removeAds();
                break;
            }
            case 203: {
                StoreManager.refreshItem(1800);
                StringBuilder builder = new StringBuilder();
                builder.append("iap_");
                eventName = "FRUITPACK_2";
                builder.append(eventName);
                GameAnalytics.sendCurrencySourceEvent(builder.toString(), 1800);
                PurchasePopup.removeAds();
                break;
            }
            case 204: {
                StoreManager.refreshItem(3500);
                StringBuilder builder = new StringBuilder();
                builder.append("iap_");
                eventName = "FRUITPACK_3";
                builder.append(eventName);
                GameAnalytics.sendCurrencySourceEvent(builder.toString(), 3500);
                PurchasePopup.removeAds();
                break;
            }
            case 205: {
                StoreManager.refreshItem(8000);
                StringBuilder builder = new StringBuilder();
                builder.append("iap_");
                eventName = "FRUITPACK_4";
                builder.append(eventName);
                GameAnalytics.sendCurrencySourceEvent(builder.toString(), 8000);
                PurchasePopup.removeAds();
                break;
            }

            // Not a grant: shows a rewarded ad unless ads are disabled. The check after the switch
            // also skips the trophy sound for this id.
            case 206: {
                Log2.printRaw("//** showAd fulfill");
                if (!Game.disableAds) {

                    Game.showRewardedAd("ConfirmationPopup_watchAd");
                }
                eventName =
                        "WATCH_AD from Store";
                break;
            }
            // Combo pack: grantComboItems reads the array for 207. Item 18 is then passed to
            // grantItem with getOwnedCount(itemId) + 1, where itemId is the pack id 207, and ads
            // are removed. Packs 208 and 209 pass item 19 in the same way.
            case 207: {
                Log2.printRaw("COMBO pack...");
                PurchasePopup.grantComboItems(itemId);
                StoreManager.grantItem(18, StoreManager.getOwnedCount(itemId) + 1);
                PurchasePopup.removeAds();
                eventName = "COMBO_PACK_1";
                break;
            }

            case 208: {
                Log2.printRaw("COMBO pack...");
                PurchasePopup.grantComboItems(itemId);
                StoreManager.grantItem(19, StoreManager.getOwnedCount(itemId) + 1);
                PurchasePopup.removeAds();
                eventName = "COMBO_PACK_2";
                break;
            }
            case 209: {
                Log2.printRaw("COMBO pack...");
                PurchasePopup.grantComboItems(itemId);
                StoreManager.grantItem(19, StoreManager.getOwnedCount(itemId) + 1);
                PurchasePopup.removeAds();
                eventName = "COMBO_PACK_3";
                break;
            }
            case 210: {
                StoreManager.refreshItem(20000);
                StringBuilder builder = new StringBuilder();
                builder.append("iap_");
                eventName = "FRUITPACK_5";
                builder.append(eventName);
                GameAnalytics.sendCurrencySourceEvent(builder.toString(), 20000);
                PurchasePopup.removeAds();
                break;
            }
            case 211: {
                StoreManager.refreshItem(50000);
                StringBuilder builder = new StringBuilder();
                builder.append("iap_");
                eventName = "FRUITPACK_6";
                builder.append(eventName);
                GameAnalytics.sendCurrencySourceEvent(builder.toString(), 50000);
                PurchasePopup.removeAds();
                break;
            }
            case 212: {
                StoreManager.refreshItem(100000);
                StringBuilder builder = new StringBuilder();
                builder.append("iap_");
                eventName = "FRUITPACK_7";
                builder.append(eventName);
                GameAnalytics.sendCurrencySourceEvent(builder.toString(), 100000);
                PurchasePopup.removeAds();
                break;
            }
            case 213: {
                StoreManager.grantItem(213, StoreManager.getOwnedCount(itemId) + 1);
                eventName = "WORLD_UNLOCK";
                break;
            }
            case 215: {
                StoreManager.refreshItem(1000);
                StringBuilder builder = new StringBuilder();
                builder.append("iap_");
                eventName = "QUICK_FRUIT_PACK2";
                builder.append(eventName);
                GameAnalytics.sendCurrencySourceEvent(builder.toString(), 1000);
                PurchasePopup.removeAds();
                break;
            }
        }

        // The sound plays only if trophySound is loaded and music is on; id 206 never plays it.
        if (itemId == 206) {
            Log2.printRaw("//**  Dont play sound");
        } else if ((StoreView.trophySound != null) &&
                (Game.musicOn)) {
            StoreView.trophySound.play();
        }

        try {
            eventName.equalsIgnoreCase("SKIN_DAVID");
        } catch (final Exception exception) {
            Log2.printRaw("Error While Creating Analytics store Event");
        }

        // The card refresh depends on the shared AnimatedScene.context. With no context the
        // refresh is skipped, but the overlay is still cleared.
        final AbstractScreen screen = AnimatedScene.context;
        if (screen != null) {
            screen.refreshCards();
        }

        // Clears the StoreView overlay on every call. Purchases granted from outside the popup,
        // such as through applyPurchaseRewards, therefore also close whatever overlay is open.
        StoreView.setOverlay(null);
    }

    /**
     * Stores the received subscriptions with their purchase time and then applies their rewards.
     */
    public static void applySubscriptions(final boolean grantCoins, final ParamMap subscriptions, final String purchaseInfo) {
        // Null or empty maps return before anything is written, and applyPurchaseRewards is not
        // called.
        if ((subscriptions == null) || (subscriptions.size() == 0)) {
            return;
        }

        final Object[] keyObjects = subscriptions.keys();
        final int count = keyObjects.length;
        final String[] keys = new String[count];
        for (int index = 0; index < keyObjects.length; ++index) {
            keys[index] = ((String) keyObjects[index]);
        }
        for (int index = 0; index < count; ++index) {
            final String key = keys[index];
            int type;
            // The string switch matches exactly, case included: "Annual" falls to -1. Unknown keys
            // write nothing here but are still passed on to applyPurchaseRewards below.
            switch (key) {
                case "annual":
                    type = 0;
                    break;
                case "quarterly":
                    type = 1;
                    break;
                case "fuelSubscription":
                    type = 2;
                    break;
                case "weekly":
                    type = 3;
                    break;
                case "SuperWeekly":
                    type = 4;
                    break;
                case "SuperWeeklyOTO":
                    type = 5;
                    break;
                case "monthly":
                    type = 6;
                    break;
                case "ValueDealWeekly":
                    type = 7;
                    break;
                case "coinSubscription":
                    type = 8;
                    break;
                default:
                    type = -1;
                    break;
            }

            // The numeric type only selects which Game flag and which Settings2 keys to write; -1
            // writes nothing.
            switch (type) {
                case 0: {
                    Game.annualPurchased = Boolean.TRUE;
                    // Each recognised key stores the text form of the whole map, the shared
                    // purchaseInfo and the current epoch milliseconds as a string. Two keys in one
                    // map therefore both record the same map text and purchase info.
                    Settings2.putString("annual_sub_ids", "" + subscriptions);
                    Settings2.putString(SubscriptionManager.dynamicYearlyStorageKey, purchaseInfo);
                    Settings2.putString(SubscriptionManager.dynamicYearlyLastDateKey, "" + System.currentTimeMillis());
                    break;
                }
                case 1: {
                    Game.quarterlyPurchased = Boolean.TRUE;
                    Settings2.putString("quarterly_sub_ids", "" + subscriptions);
                    Settings2.putString(SubscriptionManager.dynamicQuarterlyStorageKey, purchaseInfo);
                    Settings2.putString(SubscriptionManager.dynamicQuarterlyLastDateKey, "" + System.currentTimeMillis());
                    break;
                }
                // The fuel, super-weekly, value-deal and coin types keep the map text under their
                // own revoke keys instead of an ids key; the pattern is otherwise the same.
                case 2: {
                    Game.fuelSubscriptionPurchased = Boolean.TRUE;
                    Settings2.putString("FuelSubsRevoke", "" + subscriptions);
                    Settings2.putString(SubscriptionManager.fuelSubStorageKey, purchaseInfo);
                    Settings2.putString(SubscriptionManager.fuelSubLastDateKey, "" + System.currentTimeMillis());
                    break;
                }
                case 3: {
                    Game.weeklyPurchased = Boolean.TRUE;
                    Settings2.putString("weekly_sub_ids", "" + subscriptions);
                    Settings2.putString(SubscriptionManager.dynamicWeeklyStorageKey, purchaseInfo);
                    Settings2.putString(SubscriptionManager.dynamicWeeklyLastDateKey, "" + System.currentTimeMillis());
                    break;
                }
                case 4: {
                    Game.superWeeklyPurchased = Boolean.TRUE;
                    Settings2.putString("superWeeklyRevoke", "" + subscriptions);
                    Settings2.putString(SubscriptionManager.superWeeklyBfgStorageKey, purchaseInfo);
                    Settings2.putString(SubscriptionManager.superWeeklyBfgLastDateKey, "" + System.currentTimeMillis());
                    break;
                }
                case 5: {
                    Game.superWeeklyOtoPurchased = Boolean.TRUE;
                    Settings2.putString("superWeeklyRevokeOTO", "" + subscriptions);
                    Settings2.putString(SubscriptionManager.superWeeklyOtoStorageKey, purchaseInfo);
                    Settings2.putString(SubscriptionManager.superWeeklyOtoLastDateKey, "" + System.currentTimeMillis());
                    break;
                }
                case 6: {
                    Game.monthlyPurchased = Boolean.TRUE;
                    Settings2.putString("monthly_sub_ids", "" + subscriptions);
                    Settings2.putString(SubscriptionManager.dynamicMonthlyStorageKey, purchaseInfo);
                    Settings2.putString(SubscriptionManager.dynamicMonthlyLastDateKey, "" + System.currentTimeMillis());
                    break;
                }
                case 7: {
                    Game.valueDealPurchased = Boolean.TRUE;
                    Settings2.putString("valueDealRevoke", "" + subscriptions);
                    Settings2.putString(SubscriptionManager.valueDealSubStorageKey, purchaseInfo);
                    Settings2.putString(SubscriptionManager.valueDealSubLastDateKey, "" + System.currentTimeMillis());
                    break;
                }
                case 8: {
                    Game.coinSubscriptionPurchased = Boolean.TRUE;
                    Settings2.putString("coinSubsRevoke", "" + subscriptions);
                    Settings2.putString(SubscriptionManager.coinSubStorageKey, purchaseInfo);
                    Settings2.putString(SubscriptionManager.coinSubLastDateKey, "" + System.currentTimeMillis());
                    break;
                }
                default:
                    break;
            }
        }

        // Passes the same map in as secondary with silent set. Skin and vehicle keys are therefore
        // added with addItemCount, and ads are turned off without sound, skin selection or log
        // lines.
        PurchasePopup.applyPurchaseRewards(null, grantCoins, subscriptions, true);
    }

    /**
     * Builds a ready popup. loadAssets must run before the SpineActor is built, since the actor
     * uses popupAtlas and popupSkeleton. The skeleton is centred on screen, wrapped in a hit
     * tester and put in state 0, and the animator is updated twice before the first draw.
     */
    public static PurchasePopup create(final int id, final AbstractScreen screen) {
        final PurchasePopup popup = new PurchasePopup(id, screen);
        PurchasePopup.loadAssets();
        PurchasePopup.initCallbacks();
        popup.animator = new SpineActor(popup, popupAtlas, popupSkeleton);
        popup.animator.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        popup.playback = new SkeletonHitTester(popup.animator.skeleton);
        // State 0 is the starting state. Entering state 1 grants the item in onStateEntered, and
        // state 2 is the one both buttons move to.
        popup.setState(0);
        popup.animator.update();
        popup.animator.update();
        try {
            // Reloads the shared store font on every create. A failure is printed, and the label
            // below then uses whatever StoreView.storeFont already held.
            StoreView.storeFont = new BitmapFont("Images/GUI/storeScreen/font/storeFont1");
        } catch (final Exception exception) {
            exception.printStackTrace();
        }

        // Default message, 400 wide and 100 high at scale 1, with both alignments set to 1;
        // createWithMessages replaces it.
        final WrappedLabel label = new WrappedLabel(StoreView.storeFont, 400, 100,
                "\nAre you sure?", 1f);
        popup.messageBox = label;
        label.setAlignX(1);
        popup.messageBox.setAlignY(1);
        // Spine's findBone returns null when no bone has that name, and drawContent reads this
        // bone's scale for the text. The skeleton must therefore contain a bone called "bone".
        popup.popupBone = popup.animator.skeleton.findBone("bone");
        // Reused position object; drawContent overwrites its x and y each time it draws text.
        popup.popupPosition = new Point3();
        return popup;
    }

    /**
     * Builds a popup through create, then uses the caller's message label itself, not a copy. Its
     * wrap width is set to 400, its height to 160 and it is rewrapped, which changes the caller's
     * object. The template is cloned, wrapped to 300 and scaled to 0.7 to form the secondary text.
     */
    public static PurchasePopup createWithMessages(
            final int id,
            final AbstractScreen screen,
            final WrappedLabel message,
            final WrappedLabel template) {
        final PurchasePopup popup = PurchasePopup.create(id, screen);
        popup.messageBox = message;
        message.wrapWidth = 400;
        message.height = 160;
        message.wrapText();
        popup.messageBox.setAlignX(1);
        popup.messageBox.setAlignY(1);
        popup.secondaryBox = template.clone();
        final WrappedLabel secondary = popup.secondaryBox;
        secondary.wrapWidth = 300;
        secondary.wrapText();
        popup.secondaryBox.scale = 0.7f;
        return popup;
    }

    /**
     * Idempotent: the array is built on the first call, and later calls return at once.
     */
    public static void initCallbacks() {
        if (PurchasePopup.callbacks != null) {
            return;
        }

        PurchasePopup.callbacks = new Runnable[]{new Runnable() {
            @Override
            public void run() {

                StoreView.switchScreen(StoreView.starPacksScreen);
            }

        }, null};
    }

    /**
     * An existing atlas is kept unless its texture set is non-null and empty. In that case, or when no
     * atlas exists yet, both the atlas and the skeleton data are loaded again, so all popups share
     * one copy.
     */
    public static void loadAssets() {
        final TextureAtlas atlas = PurchasePopup.popupAtlas;
        if (atlas != null) {

            if ((atlas.getTextures() == null) || (PurchasePopup.popupAtlas.getTextures().size != 0)) {
                return;
            }
        }

        // The atlas path; the skeleton JSON below uses the same base name with .json.
        PurchasePopup.popupAtlas = Bitmap2.loadAtlas(
                "Images/GUI/storeScreen/popUps/skeleton" + ".atlas");
        // The JSON loader resolves attachments against the freshly loaded atlas. setScale must
        // come before readSkeletonData because the scale is applied while parsing, so every bone
        // and attachment ends up 1.2 times its authored size.
        final SkeletonJson json = new SkeletonJson(PurchasePopup.popupAtlas);
        json.setScale(1.2f);
        PurchasePopup.popupSkeleton = json.readSkeletonData(Gdx.files.internal(
                "Images/GUI/storeScreen/popUps/skeleton" + ".json"));
    }

    /**
     * Records that ads have been removed for the player: increments the removeAds counter,
     * writes the "ADS_REMOVED" setting flag, sets disableAds and premiumActive and logs the state.
     */
    public static void removeAds() {
        StoreManager.getItem(201).incrementCount();
        Log2.log("Removing ads...", (short) 1);
        Settings2.putString("ADS_REMOVED", "TRUE");
        Game.disableAds = true;
        Game.premiumActive = true;
        // Logged after the flag is set, so this line reports true.
        Log2.log("Removing ads..." + Game.disableAds, (short) 1);
    }

    /**
     * Variant of removeAds(): the removeAds counter increments via incrementCountSilently(),
     * nothing is written or logged, but disableAds / premiumActive are still set.
     */
    public static void removeAdsSilently() {
        StoreManager.getItem(201).incrementCountSilently();
        Game.disableAds = true;
        Game.premiumActive = true;
    }

    /**
     * Dragging has no effect on the popup.
     */
    @Override
    public void handleTouchDragged(final int pointer, final int x, final int y) {
    }

    /**
     * Always returns null; targeting by name is done by findTarget through the skeleton hit
     * tester.
     */
    @Override
    public Object hitTest(final int pointer, final int x, final int y) {
        return null;
    }

    /**
     * Only starts feedback: buybox plays BUY_PRESS once without looping, and cancelbox plays
     * CANCEL_PRESS once along with the click sound. The purchase itself is decided in
     * onStateChanged; touches on any other name are ignored.
     */
    @Override
    public void handleTouchDown(final int pointer, final int x, final int y) {
        final String hitName = this.playback.hitTestName(x, y);
        if ("buybox".equals(hitName)) {
            this.animator.setAnimation(BUY_PRESS, false);
        } else if ("cancelbox".equals(hitName)) {
            this.animator.setAnimation(PurchasePopup.CANCEL_PRESS, false);
            Game.playClickSound();
        }
    }

    /**
     * Returns the hit name for buybox or cancelbox, and null for anything else, including an empty
     * name. hitTestName must not return null, or the equals call throws.
     */
    @Override
    public Object findTarget(final int pointer, final int x, final int y) {
        final String hitName = this.playback.hitTestName(x, y);
        if (!hitName.equals("")) {
            if ("buybox".equals(hitName)) {
                return hitName;
            } else if ("cancelbox".equals(hitName)) {
                return hitName;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Entering state 1 grants the item in layer2 as a fresh purchase, not a restore.
     */
    @Override
    public void onStateEntered(final int state) {
        if (state == 1) {
            PurchasePopup.purchaseItem(this.layer2, false);
        }
    }

    /**
     * Runs checkPurchaseState before updateBounds, so the hit tester's bounds follow the
     * skeleton's current pose for the next touch.
     */
    @Override
    public void onUpdated() {
        this.checkPurchaseState();
        this.playback.updateBounds();
    }

    /**
     * Polls the store state for layer2. Purchase state 1 or 2 runs the restore branch: pending
     * hitbox work is flushed, purchaseItem applies the item again with isRestore set, the overlay
     * is closed and the message is dropped. Otherwise, an equip state of 2 whose re-read also
     * gives 2 shows the maximum-level dialog and closes the popup in the same way. Other equip
     * states leave the popup open.
     */
    public final void checkPurchaseState() {
        final int purchaseState = StoreManager.getPurchaseState(this.layer2);
        if (purchaseState != 1 && purchaseState != 2) {
            if (StoreManager.getEquipState(this.layer2) == 2) {
                final int equipState = StoreManager.getEquipState(this.layer2);
                if (equipState != 0 && equipState != 1) {
                    if (equipState == 2) {
                        PlatformService.showDialogWithButtons(1, "Hurray!!!",
                                "You have upgraded this item to maximum level.", new String[]{"OK"});
                    }
                } else {
                    PlatformService.showDialogWithButtons(1, "Hurray!!!",
                            "You have already purchased this item.", new String[]{"OK"});
                }
                StoreView.setOverlay(null);
                // Dropping the label stops drawContent from drawing text, because it checks
                // messageBox for null.
                this.messageBox = null;
            }
        } else {
            HitboxTracker.flushPending();
            // HitboxTracker is flushed before purchaseItem, which runs its restore branch and then
            // refreshes the cards.
            PurchasePopup.purchaseItem(this.layer2, true);
            StoreView.setOverlay(null);
            this.messageBox = null;
        }
    }

    @Override
    public void reset() {
        // Hands this popup's fields to ResourceDisposer for disposal.
        ResourceDisposer.disposeFields(this, null, false);
    }

    @Override
    public boolean onCollide(final GameObject gameObject) {
        // Takes part in no collisions.
        return false;
    }

    /**
     * Empty: all drawing happens in drawContent.
     */
    @Override
    public void paint(final PolygonSpriteBatch batch) {
    }

    @Override
    public void update(final float deltaTime) {
    }

    @Override
    public void onEvent(final int event, final float n, final String s) {
    }

    /**
     * Reacts to the press animations. For BUY_PRESS, an equip state of 1 means the player cannot
     * afford the item: the insufficient-funds sound plays, and fastPlayEnabled picks either a
     * single message about Medals or a two-button dialog (id 2) offering Stars. Any other equip
     * state starts StoreManager.purchaseItem for layer2. CANCEL_PRESS moves to state 2 without a
     * store call.
     */
    @Override
    public void onStateChanged(final int state) {
        if (state == PurchasePopup.BUY_PRESS) {
            if (StoreManager.getEquipState(this.layer2) == 1) {
                Game.playInsufficientSound();
                if (Game.fastPlayEnabled) {
                    PlatformService.showMessage("Sorry", "You don't have enough Medals to buy this item.");
                } else {
                    PlatformService.showDialogWithButtons(2, "Sorry", "You don't have enough Stars to buy this item. Would you like to buy Stars?", new String[]{"Yes", "No"});
                }
                // Closing the overlay here ends the popup with no store call, unlike the purchase
                // branch, which moves to state 2.
                StoreView.setOverlay(null);
            } else {
                // The purchase is handed to the store along with this popup, and the popup moves
                // to state 2 at once, without waiting in this method for the store's result.
                StoreManager.purchaseItem(this.layer2, this);
                this.setState(2);
            }
        } else if (state == PurchasePopup.CANCEL_PRESS) {
            this.setState(2);
        }
    }

    @Override
    public Object currentTarget() {
        // Fixed to buybox, whatever was touched.
        return "buybox";
    }

    /**
     * Dims the whole screen with black at alpha 150, draws the skeleton, and draws the text only
     * after the animOffset countdown. The message x is centred: on a 1280-wide screen with wrap
     * 400, x = 640 - 200 = 440, at y 100. The secondary label is centred by its own width (300
     * gives 490) and drawn below at y 100 plus the message height, for example 260 for height 160.
     */
    @Override
    public void drawContent(final PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap2.drawRectAlpha(polygonSpriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 150);
        SpineActor.render(polygonSpriteBatch, this.animator.skeleton);
        if (this.animOffset < 0) {
            if (this.messageBox != null) {
                this.popupPosition.x = GameManager.screenWidth / 2 - this.messageBox.wrapWidth / 2;
                this.popupPosition.y = 100.0f;
                // The text scale tracks the bone's x scale, so the text grows and shrinks with the
                // popup. While the animation is stateIds[1], the last copied scale is kept
                // instead.
                if (this.animator.animationId != this.stateIds[1]) {
                    this.messageBox.lineScale = this.popupBone.getScaleX();
                    if (this.secondaryBox != null) {
                        this.secondaryBox.lineScale = this.popupBone.getScaleX();
                    }
                }
                this.messageBox.drawLines(polygonSpriteBatch, this.popupPosition.x, this.popupPosition.y);
                if (this.secondaryBox != null) {
                    final WrappedLabel secondaryBox = this.secondaryBox;
                    final Point3 popupPosition = this.popupPosition;
                    final WrappedLabel secondaryBox2 = this.secondaryBox;
                    // Overwrites the shared x for the secondary label. The message x is recomputed
                    // on the next draw, so this does not shift the message.
                    popupPosition.x = GameManager.screenWidth / 2 - secondaryBox2.wrapWidth / 2;
                    secondaryBox.drawLines(polygonSpriteBatch, popupPosition.x, popupPosition.y + this.messageBox.height);
                }
            }
        } else {
            // Text is drawn only once the offset has counted down below zero
            this.animOffset -= 16;
        }
    }

    /**
     * Ignored: the buttons react on touch down.
     */
    @Override
    public void handleTouchUp(final int pointer, final int x, final int y) {
    }
}
