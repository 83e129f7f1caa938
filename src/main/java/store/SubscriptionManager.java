/*
 * Keeps store item unlocks and subscription state in step, using string flags in Settings2 and
 * static flags on Game. A purchase enters through onPurchase, recordSubscription or
 * grantDealReward. These set the matching Game flags, store product data with a timestamp, and
 * pass a reward map to PurchasePopup.applyPurchaseRewards, either directly or through
 * recordRevoke. When "isSubscriptionActive" first turns from "false" to "true", updateUnlockFlags
 * copies each STORE_ITEM_n value into a SUB_ flag. clearLockedItems later resets every item whose
 * SUB_ flag does not read true. Every member is static, so all shared state lives in Settings2 and
 * Game.
 */
package store;

import app.core.Settings2;

import game.SceneNode;
import game.GameState2;

import app.game.SaveMeValuePackPopup;
import app.game.ValuePackPopup;
import app.game.Game;

import app.scene.PurchasePopup;

import app.gameplay.GameConfig;

import params.ParamMap;

import app.core.ResultListener;
import app.core.SelectionCallback;
import app.core.KeyValueStore;

import items.ItemHandler;
import items.ItemRegistry;

/**
 * Every member shown is static, so all of this logic runs without an instance even though the
 * class is abstract and extends SceneNode.
 */
public abstract class SubscriptionManager extends SceneNode implements ResultListener, SelectionCallback {

    /**
     * Display order of store item ids. It is filled only by initItemOrder and is null before that
     * call. It holds 37 ids: the 36 ids that have SUB_ flags in updateUnlockFlags and
     * clearLockedItems, plus 0, which has no flag in either method.
     */
    public static int[] itemOrder;

    // Mirrors each stored item state into its SUB_ unlock flag.
    public static void updateUnlockFlags() {
        // Each read defaults to "-1" when the key is absent, so a missing item counts as locked.
        // Every value must parse as an int; otherwise Integer.parseInt throws
        // NumberFormatException at that item's test, and flags tested earlier are already written
        // while later ones are left untouched.
        String str1 = Settings2.getStringOr("STORE_ITEM_3", "-1");
        String str2 = Settings2.getStringOr("STORE_ITEM_33", "-1");
        String str3 = Settings2.getStringOr("STORE_ITEM_34", "-1");
        String str4 = Settings2.getStringOr("STORE_ITEM_1", "-1");
        String str5 = Settings2.getStringOr("STORE_ITEM_2", "-1");
        String str6 = Settings2.getStringOr("STORE_ITEM_35", "-1");
        String str7 = Settings2.getStringOr("STORE_ITEM_36", "-1");
        String str8 = Settings2.getStringOr("STORE_ITEM_37", "-1");
        String str9 = Settings2.getStringOr("STORE_ITEM_40", "-1");
        String str10 = Settings2.getStringOr("STORE_ITEM_38", "-1");
        String str11 = Settings2.getStringOr("STORE_ITEM_42", "-1");
        String str12 = Settings2.getStringOr("STORE_ITEM_41", "-1");
        String str13 = Settings2.getStringOr("STORE_ITEM_39", "-1");
        String str14 = Settings2.getStringOr("STORE_ITEM_43", "-1");
        String str15 = Settings2.getStringOr("STORE_ITEM_44", "-1");
        String str16 = Settings2.getStringOr("STORE_ITEM_45", "-1");
        String str17 = Settings2.getStringOr("STORE_ITEM_46", "-1");
        String str18 = Settings2.getStringOr("STORE_ITEM_47", "-1");
        String str19 = Settings2.getStringOr("STORE_ITEM_48", "-1");
        String str20 = Settings2.getStringOr("STORE_ITEM_49", "-1");
        String str21 = Settings2.getStringOr("STORE_ITEM_56", "-1");
        String str22 = Settings2.getStringOr("STORE_ITEM_57", "-1");
        String str23 = Settings2.getStringOr("STORE_ITEM_58", "-1");
        String str24 = Settings2.getStringOr("STORE_ITEM_59", "-1");
        String str25 = Settings2.getStringOr("STORE_ITEM_60", "-1");
        String str26 = Settings2.getStringOr("STORE_ITEM_61", "-1");
        String str27 = Settings2.getStringOr("STORE_ITEM_62", "-1");
        String str28 = Settings2.getStringOr("STORE_ITEM_63", "-1");
        String str29 = Settings2.getStringOr("STORE_ITEM_64", "-1");
        String str30 = Settings2.getStringOr("STORE_ITEM_65", "-1");
        String str31 = Settings2.getStringOr("STORE_ITEM_52", "-1");
        String str32 = Settings2.getStringOr("STORE_ITEM_53", "-1");
        String str33 = Settings2.getStringOr("STORE_ITEM_54", "-1");
        String str34 = Settings2.getStringOr("STORE_ITEM_55", "-1");
        String str35 = Settings2.getStringOr("STORE_ITEM_51", "-1");
        String str36 = Settings2.getStringOr("STORE_ITEM_50", "-1");
        // A stored value of 0 or higher marks the item unlocked. For example, STORE_ITEM_38 = "0"
        // gives 0 > -1 and writes "true" to SUB_is_bak_bike_unlocked, while the default "-1" fails
        // the test and writes "false". Flags are stored as the strings "true" and "false", the
        // form clearLockedItems reads back with Boolean.parseBoolean.
        if (Integer.parseInt(str10) > -1) {
            Settings2.putString("SUB_is_bak_bike_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_bak_bike_unlocked", "false");
        }
        if (Integer.parseInt(str35) > -1) {
            Settings2.putString("SUB_Skin_rudolf_unlock", "true");
        } else {
            Settings2.putString("SUB_Skin_rudolf_unlock", "false");
        }
        if (Integer.parseInt(str36) > -1) {
            Settings2.putString("SUB_Skin_santa_unlock", "true");
        } else {
            Settings2.putString("SUB_Skin_santa_unlock", "false");
        }
        if (Integer.parseInt(str11) > -1) {
            Settings2.putString("SUB_is_hiper_bike_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_hiper_bike_unlocked", "false");
        }
        if (Integer.parseInt(str12) > -1) {
            Settings2.putString("SUB_is_harley_bike_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_harley_bike_unlocked", "false");
        }
        if (Integer.parseInt(str13) > -1) {
            Settings2.putString("SUB_is_bullet_bike_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_bullet_bike_unlocked", "false");
        }
        if (Integer.parseInt(str14) > -1) {
            Settings2.putString("SUB_is_classic450_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_classic450_unlocked", "false");
        }
        if (Integer.parseInt(str15) > -1) {
            Settings2.putString("SUB_is_panigali_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_panigali_unlocked", "false");
        }
        if (Integer.parseInt(str16) > -1) {
            Settings2.putString("SUB_is_crf250_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_crf250_unlocked", "false");
        }
        if (Integer.parseInt(str17) > -1) {
            Settings2.putString("SUB_is_halloween_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_halloween_unlocked", "false");
        }
        if (Integer.parseInt(str18) > -1) {
            Settings2.putString("SUB_is_cruiser_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_cruiser_unlocked", "false");
        }
        if (Integer.parseInt(str19) > -1) {
            Settings2.putString("SUB_is_cyberGirl_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_cyberGirl_unlocked", "false");
        }
        if (Integer.parseInt(str20) > -1) {
            Settings2.putString("SUB_is_soldier_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_soldier_unlocked", "false");
        }
        if (Integer.parseInt(str21) > -1) {
            Settings2.putString("SUB_is_bolt_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_bolt_unlocked", "false");
        }
        if (Integer.parseInt(str22) > -1) {
            Settings2.putString("SUB_is_bull_350_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_bull_350_unlocked", "false");
        }
        // This key begins with a space; clearLockedItems reads the identical string, so the two
        // stay paired only while both spellings match exactly.
        if (Integer.parseInt(str23) > -1) {
            Settings2.putString(" SUB_Skin_wheeler_500_unlock", "true");
        } else {
            Settings2.putString(" SUB_Skin_wheeler_500_unlock", "false");
        }
        if (Integer.parseInt(str24) > -1) {
            Settings2.putString("SUB_Skin_taz_unlock", "true");
        } else {
            Settings2.putString("SUB_Skin_taz_unlock", "false");
        }
        if (Integer.parseInt(str25) > -1) {
            Settings2.putString("SUB_Skin_sharkyfx_unlock", "true");
        } else {
            Settings2.putString("SUB_Skin_sharkyfx_unlock", "false");
        }
        if (Integer.parseInt(str26) > -1) {
            Settings2.putString("SUB_Skin_crociter_150_unlock", "true");
        } else {
            Settings2.putString("SUB_Skin_crociter_150_unlock", "false");
        }
        if (Integer.parseInt(str27) > -1) {
            Settings2.putString("SUB_Skin_thrasher_unlock", "true");
        } else {
            Settings2.putString("SUB_Skin_thrasher_unlock", "false");
        }
        if (Integer.parseInt(str28) > -1) {
            Settings2.putString("SUB_Skin_dust_devil_unlock", "true");
        } else {
            Settings2.putString("SUB_Skin_dust_devil_unlock", "false");
        }
        if (Integer.parseInt(str29) > -1) {
            Settings2.putString("SUB_Skin_derbie_unlock", "true");
        } else {
            Settings2.putString("SUB_Skin_derbie_unlock", "false");
        }
        if (Integer.parseInt(str30) > -1) {
            Settings2.putString("SUB_Skin_super_spider_unlock", "true");
        } else {
            Settings2.putString("SUB_Skin_super_spider_unlock", "false");
        }
        if (Integer.parseInt(str1) > -1) {
            Settings2.putString("SUB_is_jean_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_jean_unlocked", "false");
        }
        if (Integer.parseInt(str2) > -1) {
            Settings2.putString("SUB_is_punk_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_punk_unlocked", "false");
        }
        if (Integer.parseInt(str3) > -1) {
            Settings2.putString("SUB_is_rangerz_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_rangerz_unlocked", "false");
        }
        if (Integer.parseInt(str4) > -1) {
            Settings2.putString("SUB_is_David_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_David_unlocked", "false");
        }
        if (Integer.parseInt(str5) > -1) {
            Settings2.putString("SUB_is_spaceman_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_spaceman_unlocked", "false");
        }
        if (Integer.parseInt(str9) > -1) {
            Settings2.putString("SUB_is_fullgame_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_fullgame_unlocked", "false");
        }
        if (Integer.parseInt(str6) > -1) {
            Settings2.putString("SUB_is_max_new_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_max_new_unlocked", "false");
        }
        if (Integer.parseInt(str7) > -1) {
            Settings2.putString("SUB_is_goldy_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_goldy_unlocked", "false");
        }
        if (Integer.parseInt(str8) > -1) {
            Settings2.putString("SUB_is_cybog_unlocked", "true");
        } else {
            Settings2.putString("SUB_is_cybog_unlocked", "false");
        }
        if (Integer.parseInt(str31) > -1) {
            Settings2.putString("SUB_Skin_cat_unlock", "true");
        } else {
            Settings2.putString("SUB_Skin_cat_unlock", "false");
        }
        if (Integer.parseInt(str32) > -1) {
            Settings2.putString("SUB_Skin_lightin_unlock", "true");
        } else {
            Settings2.putString("SUB_Skin_lightin_unlock", "false");
        }
        if (Integer.parseInt(str33) > -1) {
            Settings2.putString("SUB_Skin_droid_unlock", "true");
        } else {
            Settings2.putString("SUB_Skin_droid_unlock", "false");
        }
        if (Integer.parseInt(str34) > -1) {
            Settings2.putString("SUB_Skin_funbot_unlock", "true");
        } else {
            Settings2.putString("SUB_Skin_funbot_unlock", "false");
        }
    }

    /**
     * Delegates straight to updateUnlockFlags; onPurchase and recordSubscription reach the flag
     * copy through this method.
     */
    public static void refreshUnlockFlags() {
        updateUnlockFlags();
    }

    /**
     * Marks a completed purchase of productId. The two value-pack ids set Game.annualOwned instead
     * of a Purchased flag. A null productId throws NullPointerException at the first equals.
     */
    public static void onPurchase(String productId) {
        if (productId.equals(SaveMeValuePackPopup.valuePackIapId) || productId.equals(ValuePackPopup.valuePackIapId)) {
            Game.annualOwned = Boolean.valueOf(true);
        } else {
            // Each case pairs the "_se" and "_sub_se" id of one plan, so both spellings set the
            // same flag.
            switch (productId) {
                case "monthly_se":
                case "monthly_sub_se":
                    Game.monthlyPurchased = Boolean.valueOf(true);
                    break;
                case "quarter_sub_se":
                case "quarter_se":
                    Game.quarterlyPurchased = Boolean.valueOf(true);
                    break;
                case "free_weekly_se":
                case "free_weekly_sub_se":
                    Game.weeklyPurchased = Boolean.valueOf(true);
                    break;
                // Catches every id not listed above, including "annual_se", "annual_sub_se" and
                // any unknown id, so all of them count as an annual purchase.
                default:
                    Game.annualPurchased = Boolean.valueOf(true);
                    logEvent("Purchase() :: Game.Annually_Subscription: " + Game.annualPurchased);
                    break;
            }
        }
        // Unlock flags are refreshed only on the change from inactive to active. A missing key
        // defaults to "false", and this check must come before the write below, which sets it to
        // "true". A second purchase while already active therefore does not rerun
        // updateUnlockFlags.
        if (Settings2.getStringOr("isSubscriptionActive", "false").equalsIgnoreCase("false")) {
            refreshUnlockFlags();
        }
        Settings2.putString("isSubscriptionActive", "true");
        // Every purchase also runs the ValueDealWeekly branch of recordRevoke. That branch sets
        // Game.annualOwned, stores Game.bundlePrices and a timestamp, and applies those bundle
        // rewards; the product id it stores is null on this path.
        recordRevoke("ValueDealWeekly", Game.bundlePrices, null);
        // Both flags are left set for other code to consume; nothing in this class clears them.
        Game.subscriptionPending = true;
        GameState2.purchaseUpdated = true;
    }

    /**
     * Records a subscription for plan str ("annual", "quarterly", "weekly" or "monthly"). It sets
     * that plan's Purchased flag, writes the string form of map to "<plan>_sub_ids", stores str2
     * under the plan's dynamic storage key, and stores the current epoch milliseconds under its
     * last-date key. An unknown plan name still marks the subscription active and applies the
     * rewards.
     */
    public static void recordSubscription(String str, ParamMap map, String str2) {
        if (Settings2.getStringOr("isSubscriptionActive", "false").equalsIgnoreCase("false")) {
            refreshUnlockFlags();
        }
        Settings2.putString("isSubscriptionActive", "true");
        Game.subscriptionPending = true;
        // Each plan follows the same pattern: one Game flag plus three Settings2 keys. A new plan
        // needs its own case with all four.
        switch (str) {
            case "annual":
                Game.annualPurchased = Boolean.valueOf(true);
                Settings2.putString("annual_sub_ids", "" + map);
                // These keys come from app.core.SubscriptionManager, written in full because this
                // class has the same simple name and would otherwise shadow it.
                Settings2.putString(app.core.SubscriptionManager.dynamicYearlyStorageKey, str2);
                Settings2.putString(app.core.SubscriptionManager.dynamicYearlyLastDateKey, "" + System.currentTimeMillis());
                break;
            case "quarterly":
                Game.quarterlyPurchased = Boolean.valueOf(true);
                Settings2.putString("quarterly_sub_ids", "" + map);
                Settings2.putString(app.core.SubscriptionManager.dynamicQuarterlyStorageKey, str2);
                Settings2.putString(app.core.SubscriptionManager.dynamicQuarterlyLastDateKey, "" + System.currentTimeMillis());
                break;
            case "weekly":
                Game.weeklyPurchased = Boolean.valueOf(true);
                Settings2.putString("weekly_sub_ids", "" + map);
                Settings2.putString(app.core.SubscriptionManager.dynamicWeeklyStorageKey, str2);
                Settings2.putString(app.core.SubscriptionManager.dynamicWeeklyLastDateKey, "" + System.currentTimeMillis());
                break;
            case "monthly":
                Game.monthlyPurchased = Boolean.valueOf(true);
                Settings2.putString("monthly_sub_ids", "" + map);
                Settings2.putString(app.core.SubscriptionManager.dynamicMonthlyStorageKey, str2);
                Settings2.putString(app.core.SubscriptionManager.dynamicMonthlyLastDateKey, "" + System.currentTimeMillis());
                break;
            default:
                break;
        }
        // The rewards are applied after the flags and keys are saved, whatever plan name was
        // given.
        PurchasePopup.applyPurchaseRewards(map, true, null, true);
    }

    /**
     * Grants the deal or subscription named by storeKey. Each of the five known keys sets one Game
     * owned flag and stores the string form of data, productId and the current epoch milliseconds:
     * fuelSubscription sets monthlyOwned, SuperWeekly sets weeklyOwned, SuperWeeklyOTO sets
     * removeAdsOwned, ValueDealWeekly sets annualOwned, and coinSubscription sets quarterlyOwned.
     * An unknown key skips that step but still applies the rewards in data.
     */
    public static void recordRevoke(String storeKey, KeyValueStore data, String productId) {
        switch (storeKey) {
            case "fuelSubscription":
                Game.monthlyOwned = Boolean.valueOf(true);
                Settings2.putString("FuelSubsRevoke", "" + data);
                Settings2.putString(app.core.SubscriptionManager.fuelSubStorageKey, productId);
                Settings2.putString(app.core.SubscriptionManager.fuelSubLastDateKey, "" + System.currentTimeMillis());
                break;
            case "SuperWeekly":
                Game.weeklyOwned = Boolean.valueOf(true);
                Settings2.putString("superWeeklyRevoke", "" + data);
                Settings2.putString(app.core.SubscriptionManager.superWeeklyBfgStorageKey, productId);
                Settings2.putString(app.core.SubscriptionManager.superWeeklyBfgLastDateKey, "" + System.currentTimeMillis());
                break;
            case "SuperWeeklyOTO":
                Game.removeAdsOwned = Boolean.valueOf(true);
                Settings2.putString("superWeeklyRevokeOTO", "" + data);
                Settings2.putString(app.core.SubscriptionManager.superWeeklyOtoStorageKey, productId);
                Settings2.putString(app.core.SubscriptionManager.superWeeklyOtoLastDateKey, "" + System.currentTimeMillis());
                break;
            case "ValueDealWeekly":
                Game.annualOwned = Boolean.valueOf(true);
                Settings2.putString("valueDealRevoke", "" + data);
                Settings2.putString(app.core.SubscriptionManager.valueDealSubStorageKey, productId);
                Settings2.putString(app.core.SubscriptionManager.valueDealSubLastDateKey, "" + System.currentTimeMillis());
                break;
            case "coinSubscription":
                Game.quarterlyOwned = Boolean.valueOf(true);
                Settings2.putString("coinSubsRevoke", "" + data);
                Settings2.putString(app.core.SubscriptionManager.coinSubStorageKey, productId);
                Settings2.putString(app.core.SubscriptionManager.coinSubLastDateKey, "" + System.currentTimeMillis());
                break;
            default:
                break;
        }
        // The KeyValueStore is copied into a ParamMap for applyPurchaseRewards. Every key and
        // value must be a String, or the casts throw ClassCastException.
        Object[] keys = data.keysArray();
        String[] stringKey = new String[keys.length];
        ParamMap map = new ParamMap();
        for (int i = 0; i < keys.length; i++) {
            stringKey[i] = (String) keys[i];
        }
        // Values are fetched using the converted keys, so this loop depends on the one above
        // having filled stringKey completely.
        for (int i2 = 0; i2 < stringKey.length; i2++) {
            map.put(stringKey[i2], (String) data.get(stringKey[i2]));
        }
        PurchasePopup.applyPurchaseRewards(map, true, null, true);
        // Only annual, weekly and remove-ads ownership set subscriptionPending; a monthly or
        // quarterly grant alone leaves it unchanged. The flags are unboxed, so a flag that is
        // still null when evaluated throws NullPointerException.
        if (Game.annualOwned.booleanValue() || Game.weeklyOwned.booleanValue() || Game.removeAdsOwned.booleanValue()) {
            Game.subscriptionPending = true;
        }
    }

    /**
     * Reverses items whose SUB_ flag does not read true: it calls resetPurchase on the item's
     * ItemHandler and writes "-1" back to its STORE_ITEM_n key. Boolean.parseBoolean returns true
     * only for "true" in any letter case, so a missing flag (null) or any other text counts as
     * locked. It covers the same 36 ids as updateUnlockFlags, and a later updateUnlockFlags writes
     * "false" for every item reset here.
     */
    public static void clearLockedItems() {
        // Each item is looked up in ItemRegistry by the same number as its STORE_ITEM key and cast
        // to ItemHandler. The cast throws ClassCastException if the registry holds a different
        // type for that id.
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_jean_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(3)).resetPurchase();
            Settings2.putString("STORE_ITEM_3", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_punk_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(33)).resetPurchase();
            Settings2.putString("STORE_ITEM_33", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_rangerz_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(34)).resetPurchase();
            Settings2.putString("STORE_ITEM_34", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_David_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(1)).resetPurchase();
            Settings2.putString("STORE_ITEM_1", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_spaceman_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(2)).resetPurchase();
            Settings2.putString("STORE_ITEM_2", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_fullgame_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(40)).resetPurchase();
            Settings2.putString("STORE_ITEM_40", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_max_new_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(35)).resetPurchase();
            Settings2.putString("STORE_ITEM_35", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_goldy_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(36)).resetPurchase();
            Settings2.putString("STORE_ITEM_36", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_Skin_cat_unlock"))) {
            ((ItemHandler) ItemRegistry.getItem(52)).resetPurchase();
            Settings2.putString("STORE_ITEM_52", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_Skin_droid_unlock"))) {
            ((ItemHandler) ItemRegistry.getItem(54)).resetPurchase();
            Settings2.putString("STORE_ITEM_54", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_Skin_rudolf_unlock"))) {
            ((ItemHandler) ItemRegistry.getItem(51)).resetPurchase();
            Settings2.putString("STORE_ITEM_51", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_Skin_santa_unlock"))) {
            ((ItemHandler) ItemRegistry.getItem(50)).resetPurchase();
            Settings2.putString("STORE_ITEM_50", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_Skin_lightin_unlock"))) {
            ((ItemHandler) ItemRegistry.getItem(53)).resetPurchase();
            Settings2.putString("STORE_ITEM_53", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_Skin_funbot_unlock"))) {
            ((ItemHandler) ItemRegistry.getItem(55)).resetPurchase();
            Settings2.putString("STORE_ITEM_55", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_cybog_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(37)).resetPurchase();
            Settings2.putString("STORE_ITEM_37", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_bak_bike_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(38)).resetPurchase();
            Settings2.putString("STORE_ITEM_38", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_harley_bike_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(41)).resetPurchase();
            Settings2.putString("STORE_ITEM_41", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_hiper_bike_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(42)).resetPurchase();
            Settings2.putString("STORE_ITEM_42", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_bullet_bike_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(39)).resetPurchase();
            Settings2.putString("STORE_ITEM_39", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_classic450_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(43)).resetPurchase();
            Settings2.putString("STORE_ITEM_43", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_panigali_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(44)).resetPurchase();
            Settings2.putString("STORE_ITEM_44", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_crf250_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(45)).resetPurchase();
            Settings2.putString("STORE_ITEM_45", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_halloween_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(46)).resetPurchase();
            Settings2.putString("STORE_ITEM_46", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_cruiser_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(47)).resetPurchase();
            Settings2.putString("STORE_ITEM_47", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_cyberGirl_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(48)).resetPurchase();
            Settings2.putString("STORE_ITEM_48", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_soldier_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(49)).resetPurchase();
            Settings2.putString("STORE_ITEM_49", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_bolt_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(56)).resetPurchase();
            Settings2.putString("STORE_ITEM_56", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_is_bull_350_unlocked"))) {
            ((ItemHandler) ItemRegistry.getItem(57)).resetPurchase();
            Settings2.putString("STORE_ITEM_57", "-1");
        }
        // Uses the same space-prefixed key that updateUnlockFlags writes, so the lookup finds that
        // stored flag.
        if (!Boolean.parseBoolean(Settings2.getString(" SUB_Skin_wheeler_500_unlock"))) {
            ((ItemHandler) ItemRegistry.getItem(58)).resetPurchase();
            Settings2.putString("STORE_ITEM_58", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_Skin_taz_unlock"))) {
            ((ItemHandler) ItemRegistry.getItem(59)).resetPurchase();
            Settings2.putString("STORE_ITEM_59", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_Skin_sharkyfx_unlock"))) {
            ((ItemHandler) ItemRegistry.getItem(60)).resetPurchase();
            Settings2.putString("STORE_ITEM_60", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_Skin_crociter_150_unlock"))) {
            ((ItemHandler) ItemRegistry.getItem(61)).resetPurchase();
            Settings2.putString("STORE_ITEM_61", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_Skin_thrasher_unlock"))) {
            ((ItemHandler) ItemRegistry.getItem(62)).resetPurchase();
            Settings2.putString("STORE_ITEM_62", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_Skin_dust_devil_unlock"))) {
            ((ItemHandler) ItemRegistry.getItem(63)).resetPurchase();
            Settings2.putString("STORE_ITEM_63", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_Skin_derbie_unlock"))) {
            ((ItemHandler) ItemRegistry.getItem(64)).resetPurchase();
            Settings2.putString("STORE_ITEM_64", "-1");
        }
        if (!Boolean.parseBoolean(Settings2.getString("SUB_Skin_super_spider_unlock"))) {
            ((ItemHandler) ItemRegistry.getItem(65)).resetPurchase();
            Settings2.putString("STORE_ITEM_65", "-1");
        }
    }

    /**
     * Each call replaces itemOrder with a new array, so references taken earlier still point at
     * the previous array.
     */
    public static void initItemOrder() {
        itemOrder = new int[]{51, 50, 33, 1, 3, 34, 2, 0, 40, 35, 36, 37, 38, 41, 42, 39, 43, 44, 45, 46, 47, 48, 49, 56, 57,
                58, 59, 60, 61, 62, 63, 64, 65, 52, 53, 55, 54};
    }

    /**
     * True for the super pack, both value-pack ids and the SaveMe fuel subscription id. The SaveMe
     * coin subscription id is not included, although grantDealReward handles it.
     */
    public static boolean isSpecialProduct(String productId) {
        return productId.equals(ValuePackPopup.superPackIapId) || productId.equals(ValuePackPopup.valuePackIapId) ||
                productId.equals(SaveMeValuePackPopup.valuePackIapId) || productId.equals(SaveMeValuePackPopup.fuelSubIapId);
    }

    /**
     * True for the four plan families in both "_se" and "_sub_se" forms, plus both value-pack ids.
     * The value-pack ids also satisfy isSpecialProduct, so a caller that checks both gets true
     * from each.
     */
    public static boolean isSubscriptionProduct(String productId) {
        return productId.equals("monthly_se") || productId.equals("quarter_se") ||
                productId.equals("free_weekly_se") || productId.equals("annual_se") ||
                productId.equals("monthly_sub_se") || productId.equals("quarter_sub_se") ||
                productId.equals("free_weekly_sub_se") || productId.equals("annual_sub_se") ||
                productId.equals(SaveMeValuePackPopup.valuePackIapId) || productId.equals(ValuePackPopup.valuePackIapId);
    }

    public static void logEvent(String message) {
    }

    /**
     * Routes a deal product id to recordRevoke with its store key, price store and parent id. Ids
     * that match none of the five checks do nothing. The order settles ties: if
     * ValuePackPopup.valuePackIapId equals SaveMeValuePackPopup.valuePackIapId, the first branch
     * wins and the ValuePackPopup parent id is stored.
     */
    public static void grantDealReward(String productId) {
        if (productId.equals(ValuePackPopup.valuePackIapId)) {
            recordRevoke("ValueDealWeekly", Game.bundlePrices, ValuePackPopup.valuePackParentId);
        } else if (productId.equals(ValuePackPopup.superPackIapId)) {
            recordRevoke("SuperWeekly", Game.superPrices, ValuePackPopup.superPackParentId);
        } else if (productId.equals(SaveMeValuePackPopup.coinSubIapId)) {
            recordRevoke("coinSubscription", Game.coinPrices, SaveMeValuePackPopup.coinSubParentIapId);
        } else if (productId.equals(SaveMeValuePackPopup.fuelSubIapId)) {
            // The fuel parent id is read from the current fuel system at call time, not from a
            // static field like the other branches.
            recordRevoke("fuelSubscription", Game.fuelPrices, GameConfig.getFuelSystem().fuelParentIapId);
        } else if (productId.equals(SaveMeValuePackPopup.valuePackIapId)) {
            recordRevoke("ValueDealWeekly", Game.bundlePrices, SaveMeValuePackPopup.valuePackParentIapId);
        }
    }

}
