/*
 * Checks each store subscription at startup and grants its rewards once for every period that has
 * passed since the last grant. verifySubscriptions waits for Game.startGameDone, then passes one
 * boolean through nine check methods in a fixed order. Each check either sets Game flags and calls
 * fulfillSubscription, or deletes that subscription's stored SKU, id list and last-grant time.
 * When none of them granted anything, it falls back to remote-config items, then to the four base
 * SKUs, and finally to the whole skuList. The id maps are static state filled by initIdLists;
 * while they are null, fulfillSubscription grants nothing for them.
 */
package app.core;

import java.util.regex.Pattern;

import app.game.Game;
import app.iap2.ActiveSub;
import app.iap2.IapManager;
import app.gameplay.GameConfig;
import app.scene.PurchasePopup;
import params.ParamMap;
import game.TimeFormat;
import state.AdState;
import store.StoreManager;
import manager.BaseManager;

public class SubscriptionManager
{
    /**
     * Comma-separated NAME|value pairs; verifySubscriptions turns each pair into a ParamMap entry
     * that serves as the fallback reward set.
     */
    public static String skuList;
    /**
     * Reward id maps per subscription, loaded from settings by initIdLists and null until then.
     */
    public static ParamMap weeklySubIds = null;
    public static ParamMap monthlySubIds = null;
    public static ParamMap quarterlySubIds = null;
    public static ParamMap annualSubIds = null;
    public static ParamMap superWeeklyOtoRevokeIds = null;
    public static ParamMap superWeeklyBfgRevokeIds = null;
    public static ParamMap valueDealRevokeIds = null;
    public static ParamMap coinSubRevokeIds = null;
    public static ParamMap fuelSubRevokeIds = null;

    /**
     * Default SKU ids, used when no SKU has been stored under the matching dynamic storage key.
     */
    public static String weeklySeKey = "weekly_se";
    public static String monthlySeKey = "monthly_se";
    public static String quarterlySeKey = "quarterly_se";
    public static String annualSeKey = "annual_se";

    /**
     * Settings keys holding the SKU id bought for each subscription; each key is removed when its
     * subscription is found inactive.
     */
    public static String dynamicWeeklyStorageKey = "DYNAMIC_WEEKLY_STORAGE_KEY";
    public static String dynamicMonthlyStorageKey = "DYNAMIC_MONTHLY_STORAGE_KEY";
    public static String dynamicQuarterlyStorageKey = "DYNAMIC_QUATERLY_STORAGE_KEY";
    public static String dynamicYearlyStorageKey = "DYNAMIC_YEARLY_STORAGE_KEY";
    public static String superWeeklyOtoStorageKey = "SUPER_WEEKLY_OTO_STORAGE_KEY";
    public static String superWeeklyBfgStorageKey = "SUPER_WEEKLY_BFG_STORAGE_KEY";
    public static String valueDealSubStorageKey = "VALUE_DEAL_SUB_STORAGE_KEY";
    public static String coinSubStorageKey = "COIN_SUB_STORAGE_KEY";
    public static String fuelSubStorageKey = "FUEL_SUB_STORAGE_KEY";

    /**
     * Settings keys holding the epoch-millisecond time of the last reward grant, written and read
     * by fulfillSubscription.
     */
    public static String dynamicWeeklyLastDateKey = "dynamicWeeklyLastDateCheckForConsumables";
    public static String dynamicMonthlyLastDateKey = "dynamicMonthlyLastDateCheckForConsumables";
    public static String dynamicQuarterlyLastDateKey = "dynamicQuarterlyLastDateCheckForConsumables";
    public static String dynamicYearlyLastDateKey = "dynamicYearlyLastDateCheckForConsumables";
    public static String defaultWeeklyLastDateKey = "defaultWeeklyLastDateCheckForConsumables";
    public static String defaultMonthlyLastDateKey = "defaultMonthlyLastDateCheckForConsumables";
    public static String defaultQuarterlyLastDateKey = "defaultQuarterlyLastDateCheckForConsumables";
    public static String defaultAnnualLastDateKey = "defaultAnnualLastDateCheckForConsumables";
    public static String superWeeklyOtoLastDateKey = "superWeeklyOTOLastDateCheckForConsumables";
    public static String superWeeklyBfgLastDateKey = "superWeeklyBFGLastDateCheckForConsumables";
    public static String valueDealSubLastDateKey = "ValueDealSubLastDateCheckForConsumables";
    public static String coinSubLastDateKey = "CoinSubLastDateCheckForConsumables";
    public static String fuelSubLastDateKey = "fuelSubLastDateCheckForConsumables";

    static
    {
        skuList = "RUDOLP|1,SANTA|1,SKIN_PUNK|1,SKIN_DAVID|1,SKIN_JEAN|1,SKIN_RANGERZ|1,SKIN_SPACEMAN|1,SKIN_MAX|1,full_game_Firetv|1,SKIN_RIDER|1,SKIN_GOLDIE|1,SKIN_CYBORG|1,BAT_BIKE|1,HARLEY_BIKE|1,HIPER_BIKE|1,BULLET_BIKE|1,CLASSIC_450|1,PANIGALI|1,CRF_250|1,HALLOWEEN|1,CRUISER|1,CYBER_GIRL|1,SOLDIER|1,CAR_GIRL|1,LIGHTING|1,FUN_BOT|1,DROID|1";
    }

    /**
     * Parses a stored map string into map. For example, "{gems=5, coins=100}" is stripped to
     * "gems=5,coins=100", which gives two puts. Nothing happens if the key is unset or map is
     * null. An entry without '=' makes pair[1] throw ArrayIndexOutOfBoundsException; this includes
     * the single empty entry left from "{}". Any parts after a second '=' are dropped.
     */
    public static void loadIds(final String key, final ParamMap map) {
        final String stored = Settings2.getStringOr(key, null);
        if (stored != null && map != null) {
            final String cleaned = stripBraces(stored);
            for (final String entry : cleaned.split(",")) {
                final String[] pair = entry.split("=");
                map.put(pair[0], pair[1]);
            }
        }
    }

    /**
     * Returns true if this check or an earlier one granted from a non-empty id map. The cleanup
     * branch queries isSubscribed again instead of using else, so it runs only when that second
     * query reports inactive.
     */
    public static boolean checkWeeklySub(boolean fulfilled) {
        if (IapManager.isSubscribed(Settings2.getStringOr(SubscriptionManager.dynamicWeeklyStorageKey, SubscriptionManager.weeklySeKey))) {
            Game.weeklyPurchased = true;
            Game.subscriptionPending = true;
            fulfilled = fulfillSubscription(fulfilled, SubscriptionManager.dynamicWeeklyLastDateKey, SubscriptionManager.weeklySubIds, 7);
            log(SubscriptionManager.weeklySeKey + " is active");
        }
        if (!IapManager.isSubscribed(Settings2.getStringOr(SubscriptionManager.dynamicWeeklyStorageKey, SubscriptionManager.weeklySeKey))) {
            // Ad removal is withdrawn only when Weekly_Subscription holds "true", compared without
            // regard to case; a missing flag reads as "false".
            if (Settings2.getStringOr("Weekly_Subscription", false + "").equalsIgnoreCase(true + "")) {
                Settings2.remove("ADS_REMOVED");
                AdState.refresh();
                Settings2.remove("Weekly_Subscription");
            }
            // Dropping the stored SKU and last date means a later purchase starts with fresh ids
            // and a new grant clock.
            Settings2.remove("weekly_sub_ids");
            Settings2.remove(SubscriptionManager.dynamicWeeklyStorageKey);
            Settings2.remove(SubscriptionManager.dynamicWeeklyLastDateKey);
            log(SubscriptionManager.weeklySeKey + " weekly revoked");
        }
        return fulfilled;
    }

    /**
     * Same as the weekly check, but for the monthly SKU: it uses a 30-day period and a plain else
     * for the cleanup.
     */
    public static boolean checkMonthlySub(boolean fulfilled) {
        if (IapManager.isSubscribed(Settings2.getStringOr(SubscriptionManager.dynamicMonthlyStorageKey, SubscriptionManager.monthlySeKey))) {
            Game.monthlyPurchased = true;
            Game.subscriptionPending = true;
            fulfilled = fulfillSubscription(fulfilled, SubscriptionManager.dynamicMonthlyLastDateKey, SubscriptionManager.monthlySubIds, 30);
            log(SubscriptionManager.monthlySeKey + "_sku is active");
        }
        else {
            if (Settings2.getStringOr("Monthly_Subscription", false + "").equalsIgnoreCase(true + "")) {
                Settings2.remove("ADS_REMOVED");
                AdState.refresh();
                Settings2.remove("Monthly_Subscription");
            }
            Settings2.remove("monthly_sub_ids");
            Settings2.remove(SubscriptionManager.dynamicMonthlyStorageKey);
            Settings2.remove(SubscriptionManager.dynamicMonthlyLastDateKey);
            log(SubscriptionManager.monthlySeKey + " is revoked...");
        }
        return fulfilled;
    }

    /**
     * Quarterly variant, with a 90-day period and the Quarterly_Subscription flag.
     */
    public static boolean checkQuarterlySub(boolean fulfilled) {
        if (IapManager.isSubscribed(Settings2.getStringOr(SubscriptionManager.dynamicQuarterlyStorageKey, SubscriptionManager.quarterlySeKey))) {
            Game.quarterlyPurchased = true;
            Game.subscriptionPending = true;
            fulfilled = fulfillSubscription(fulfilled, SubscriptionManager.dynamicQuarterlyLastDateKey, SubscriptionManager.quarterlySubIds, 90);
            log(SubscriptionManager.quarterlySeKey + " is active...");
        }
        else {
            if (Settings2.getStringOr("Quarterly_Subscription", false + "").equalsIgnoreCase(true + "")) {
                Settings2.remove("ADS_REMOVED");
                AdState.refresh();
                Settings2.remove("Quarterly_Subscription");
            }
            Settings2.remove("quarterly_sub_ids");
            Settings2.remove(SubscriptionManager.dynamicQuarterlyStorageKey);
            Settings2.remove(SubscriptionManager.dynamicQuarterlyLastDateKey);
            log(SubscriptionManager.quarterlySeKey + " is revoked...");
        }
        return fulfilled;
    }

    /**
     * Annual variant, with a 365-day period and the Annually_Subscription flag.
     */
    public static boolean checkAnnualSub(boolean fulfilled) {
        if (IapManager.isSubscribed(Settings2.getStringOr(SubscriptionManager.dynamicYearlyStorageKey, SubscriptionManager.annualSeKey))) {
            Game.annualPurchased = true;
            Game.subscriptionPending = true;
            fulfilled = fulfillSubscription(fulfilled, SubscriptionManager.dynamicYearlyLastDateKey, SubscriptionManager.annualSubIds, 365);
            log(SubscriptionManager.annualSeKey + " is active...");
        }
        else {
            if (Settings2.getStringOr("Annually_Subscription", false + "").equalsIgnoreCase(true + "")) {
                Settings2.remove("ADS_REMOVED");
                AdState.refresh();
                Settings2.remove("Annually_Subscription");
            }
            Settings2.remove("annual_sub_ids");
            Settings2.remove(SubscriptionManager.dynamicYearlyStorageKey);
            Settings2.remove(SubscriptionManager.dynamicYearlyLastDateKey);
            log(SubscriptionManager.annualSeKey + " is revoked...");
        }
        return fulfilled;
    }

    /**
     * When active, sets removeAdsOwned. When lapsed, clears only its ids, SKU and last date,
     * leaving ad state unchanged.
     */
    public static boolean checkSuperWeeklyOtoSub(boolean fulfilled) {
        if (IapManager.isSubscribed(Settings2.getStringOr(SubscriptionManager.superWeeklyOtoStorageKey, "super_weekly_fc"))) {
            Game.removeAdsOwned = true;
            Game.subscriptionPending = true;
            fulfilled = fulfillSubscription(fulfilled, SubscriptionManager.superWeeklyOtoLastDateKey, SubscriptionManager.superWeeklyOtoRevokeIds, 7);
            log("super_weekly_fc is active...");
        }
        else {
            Settings2.remove("superWeeklyRevokeOTO");
            Settings2.remove(SubscriptionManager.superWeeklyOtoStorageKey);
            Settings2.remove(SubscriptionManager.superWeeklyOtoLastDateKey);
            log("super_weekly_fc is revoked...");
        }
        return fulfilled;
    }

    public static boolean checkSuperWeeklyBfgSub(boolean fulfilled) {
        if (IapManager.isSubscribed(Settings2.getStringOr(SubscriptionManager.superWeeklyBfgStorageKey, "super_weekly_test_buyfullgame"))) {
            Game.weeklyOwned = true;
            Game.subscriptionPending = true;
            fulfilled = fulfillSubscription(fulfilled, SubscriptionManager.superWeeklyBfgLastDateKey, SubscriptionManager.superWeeklyBfgRevokeIds, 7);
            log("super_weekly_test_buyfullgame is active...");
        }
        else {
            Settings2.remove("superWeeklyRevoke");
            Settings2.remove(SubscriptionManager.superWeeklyBfgStorageKey);
            Settings2.remove(SubscriptionManager.superWeeklyBfgLastDateKey);
            log("super_weekly_test_buyfullgame is revoked...");
        }
        return fulfilled;
    }

    /**
     * When the value deal lapses, ads are restored only if valueDealExpiring holds any value.
     */
    public static boolean checkValueDealSub(boolean fulfilled) {
        if (IapManager.isSubscribed(Settings2.getStringOr(SubscriptionManager.valueDealSubStorageKey, "fullGame_weekly_se"))) {
            Game.annualOwned = true;
            Game.subscriptionPending = true;
            Game.weeklyPurchased = true;
            fulfilled = fulfillSubscription(fulfilled, SubscriptionManager.valueDealSubLastDateKey, SubscriptionManager.valueDealRevokeIds, 7);
            log("fullGame_weekly_se is active...");
        }
        else {
            if (Settings2.getStringOr("valueDealExpiring", null) != null) {
                Settings2.remove("ADS_REMOVED");
                Game.premiumActive = false;
                Game.disableAds = false;
                AdState.refresh();
                AdState.refresh();
                Settings2.remove("valueDealExpiring");
            }
            Settings2.remove("valueDealRevoke");
            Settings2.remove(SubscriptionManager.valueDealSubStorageKey);
            Settings2.remove(SubscriptionManager.valueDealSubLastDateKey);
            log("fullGame_weekly_se is revoked...");
        }
        return fulfilled;
    }

    public static boolean checkCoinSub(boolean fulfilled) {
        if (IapManager.isSubscribed(Settings2.getStringOr(SubscriptionManager.coinSubStorageKey, "coins_weekly_se"))) {
            Game.quarterlyOwned = true;
            Game.subscriptionPending = true;
            fulfilled = fulfillSubscription(fulfilled, SubscriptionManager.coinSubLastDateKey, SubscriptionManager.coinSubRevokeIds, 7);
            log("coins_weekly_se is active...");
        }
        else {
            Settings2.remove("coinSubsRevoke");
            Settings2.remove(SubscriptionManager.coinSubLastDateKey);
            Settings2.remove(SubscriptionManager.coinSubStorageKey);
            log("coins_weekly_se is revoked...");
        }
        return fulfilled;
    }

    /**
     * Unlike the other checks, this one does not set subscriptionPending. It runs last in
     * verifySubscriptions, so its revoke branch sees the flag as set by every earlier check in the
     * same pass.
     */
    public static boolean checkFuelSub(boolean fulfilled) {
        if (IapManager.isSubscribed(Settings2.getStringOr(SubscriptionManager.fuelSubStorageKey, "fuel_weekly_se"))) {
            Game.monthlyOwned = true;
            fulfilled = fulfillSubscription(fulfilled, SubscriptionManager.fuelSubLastDateKey, SubscriptionManager.fuelSubRevokeIds, 7);
            log("fuel_weekly_se is active...");
        }
        else {
            GameConfig.getFuelSystem().fuelSubActive = false;
            // Consumes items 40 and 201 and re-enables ads only when ADS_REMOVED is missing or
            // "false" and no earlier check found an active subscription.
            if (Settings2.getStringOr("ADS_REMOVED", false + "").equalsIgnoreCase(false + "") && !Game.subscriptionPending) {
                StoreManager.consumeItem(40);
                StoreManager.consumeItem(201);
                Game.disableAds = false;
                Game.premiumActive = false;
            }
            Settings2.remove("FuelSubsRevoke");
            Settings2.remove(SubscriptionManager.fuelSubStorageKey);
            Settings2.remove(SubscriptionManager.fuelSubLastDateKey);
            log("fuel_weekly_se is revoked...");
        }
        return fulfilled;
    }

    /**
     * With skipDefaults true, only the nine stored-SKU checks run; remote config, the base SKUs
     * and the full skuList fallback are all skipped.
     */
    public static void verifySubscriptions(final boolean skipDefaults) {
        // wait until the game has finished starting
        while (!Game.startGameDone) {
            log("sleeping");
            try {
                // Polls every 100 ms; an interrupt is only logged, so the loop keeps waiting until
                // startGameDone is set.
                Thread.sleep(100L);
            } catch (Exception e) {
                e.printStackTrace();
                log("exception");
            }
        }
        final ParamMap paramMap = new ParamMap();
        final String[] split = SubscriptionManager.skuList.split(",");
        for (final String entry : split) {
            // The pipe is quoted because split takes a regex, and a bare "|" would split between
            // every character; quoted, "RUDOLP|1" gives ["RUDOLP", "1"].
            final String[] array = entry.split(Pattern.quote("|"));
            paramMap.put(array[0], array[1]);
        }
        // Each check receives the result so far and returns either it or true. After the chain,
        // defaults is therefore true if any active subscription had a non-empty id map.
        boolean defaults = checkWeeklySub(false);
        defaults = checkMonthlySub(defaults);
        defaults = checkQuarterlySub(defaults);
        defaults = checkAnnualSub(defaults);
        defaults = checkSuperWeeklyOtoSub(defaults);
        defaults = checkSuperWeeklyBfgSub(defaults);
        defaults = checkValueDealSub(defaults);
        defaults = checkCoinSub(defaults);
        defaults = checkFuelSub(defaults);
        if (!defaults && !skipDefaults) {
            defaults = checkRemoteConfig(defaults, paramMap);
        }
        // checkBaseSubs runs only when remote config granted nothing. If it also grants nothing,
        // the whole skuList map is applied once as the last resort.
        if (!defaults && !skipDefaults && !checkBaseSubs(defaults, paramMap)) {
            PurchasePopup.applyPurchaseRewards(paramMap, true, null, true);
            log("WORST CASE.");
        }
        // Set on every path once the checks finish, including when skipDefaults is true.
        BaseManager.status = -1;
    }

    /**
     * Returns false when there are no active subscriptions. Otherwise it sets purchase flags from
     * each active SKU name and applies that SKU's remote-config items, or the skuList map when it
     * has none.
     */
    public static boolean checkRemoteConfig(boolean defaults, final ParamMap paramMap) {
        if (IapManager.activeSubscriptions != null && IapManager.activeSubscriptions.size() > 0){
            final Object[] keys = IapManager.activeSubscriptions.keys();
            final String[] array = new String[keys.length];
            for (int i = 0; i < keys.length; ++i) {
				array[i] = (String) keys[i];
			}
			log("Remote Config Values have been FullFilled.");
            for (int j = 0; j < keys.length; ++j) {
                array[j] = (String)keys[j];
                // Names are matched by substring in this order: "weekly" or "value" wins over the
                // rest, so "value_monthly" counts as weekly. A name with none of these words sets
                // only subscriptionPending.
                if (!array[j].contains("weekly") && !array[j].contains("value")) {
                    if (array[j].contains("monthly")) {
                        Game.monthlyPurchased = true;
                    }
                    else if (array[j].contains("quarter")) {
                        Game.quarterlyPurchased = true;
                    }
                    else if (array[j].contains("annual")) {
                        Game.annualPurchased = true;
                    }
                }
                else {
                    Game.weeklyPurchased = true;
                }
                Game.subscriptionPending = true;
                // With null items, the skuList map is applied and control falls through to
                // defaults = true.
                if (((ActiveSub) IapManager.activeSubscriptions.get(array[j])).getItems() == null) {
                    log("DEFAULT: " + paramMap);
                    PurchasePopup.applyPurchaseRewards(paramMap, true, null, true);
                }
                else {
                    log("SKU: " + array[j]);
                    log("RC: " + ((ActiveSub) IapManager.activeSubscriptions.get(array[j])).getItems());
                    PurchasePopup.applySubscriptions(true, ((ActiveSub) IapManager.activeSubscriptions.get(array[j])).getItems(), array[j]);
                    // Worked case with defaults false: items of size 2 pass both continues and set
                    // defaults to true. An empty list hits the first continue and leaves defaults
                    // false, so later fallbacks may still run.
                    if (((ActiveSub) IapManager.activeSubscriptions.get(array[j])).getItems() == null || ((ActiveSub) IapManager.activeSubscriptions.get(array[j])).getItems().size() == 0) {
                        continue;
                    }
                    if (defaults) {
                        continue;
                    }
                }
                defaults = true;
            }
            return defaults;
		}
		return false;
    }

    /**
     * Handles the four default SKUs for plans that have no stored ids, granting the given skuList
     * map over the plan's period under its own default last-date key. When a plan does not
     * qualify, its default last date is removed, so a later activation restarts its grant count
     * from that moment.
     */
    public static boolean checkBaseSubs(boolean defaults, final ParamMap paramMap) {
        if (IapManager.isSubscribed(SubscriptionManager.weeklySeKey) && (SubscriptionManager.weeklySubIds == null || SubscriptionManager.weeklySubIds.size() == 0)) {
            Game.weeklyPurchased = true;
            defaults = fulfillSubscription(defaults, SubscriptionManager.defaultWeeklyLastDateKey, paramMap, 7);
            log(SubscriptionManager.weeklySeKey + " is active...");
        }
        else {
            Settings2.remove(SubscriptionManager.defaultWeeklyLastDateKey);
            log(SubscriptionManager.weeklySeKey + " is revoked...");
        }
        if (IapManager.isSubscribed(SubscriptionManager.monthlySeKey) && (SubscriptionManager.monthlySubIds == null || SubscriptionManager.monthlySubIds.size() == 0)) {
            Game.monthlyPurchased = true;
            defaults = fulfillSubscription(defaults, SubscriptionManager.defaultMonthlyLastDateKey, paramMap, 30);
            log(SubscriptionManager.monthlySeKey + " is active...");
        }
        else {
            Settings2.remove(SubscriptionManager.defaultMonthlyLastDateKey);
            log(SubscriptionManager.monthlySeKey + " is revoked...");
        }
        if (IapManager.isSubscribed(SubscriptionManager.quarterlySeKey) && (SubscriptionManager.quarterlySubIds == null || SubscriptionManager.quarterlySubIds.size() == 0)) {
            Game.quarterlyPurchased = true;
            defaults = fulfillSubscription(defaults, SubscriptionManager.defaultQuarterlyLastDateKey, paramMap, 90);
            log(SubscriptionManager.quarterlySeKey + " is active...");
        }
        else {
            Settings2.remove(SubscriptionManager.defaultQuarterlyLastDateKey);
            log(SubscriptionManager.quarterlySeKey + " is revoked...");
        }
        if (IapManager.isSubscribed(SubscriptionManager.annualSeKey) && (SubscriptionManager.annualSubIds == null || SubscriptionManager.annualSubIds.size() == 0)) {
            Game.annualPurchased = true;
            defaults = fulfillSubscription(defaults, SubscriptionManager.defaultAnnualLastDateKey, paramMap, 365);
            log(SubscriptionManager.annualSeKey + " is active...");
        }
        else {
            Settings2.remove(SubscriptionManager.defaultAnnualLastDateKey);
            log(SubscriptionManager.annualSeKey + " is revoked...");
        }
        return defaults;
    }

    // Grants the rewards once per elapsed period since the stored last date.
    public static boolean fulfillSubscription(boolean fulfilled, final String lastDateKey, final ParamMap paramMap, final int periodDays) {
        String lastDate;
        // On the first call, the current time is stored and used, so no period has elapsed yet.
        if ((lastDate = Settings2.getStringOr(lastDateKey, null)) == null) {
            Settings2.putString(lastDateKey, System.currentTimeMillis() + "");
            lastDate = System.currentTimeMillis() + "";
        }
        log("Checking For Fullfillment  ------------------------------------------------- " + lastDateKey);
        // If TimeFormat.toDays gives 15 for the gap and periodDays is 7, integer division gives 2.
        // The map is then applied once with false and twice with true. A stored value that is not
        // a number makes Long.parseLong throw NumberFormatException.
        final int timesToCall = TimeFormat.toDays(System.currentTimeMillis() - Long.parseLong(lastDate)) / periodDays;
        log("noOfTimesToCall for FULLFILLMENT  ------------------------------------------------- " + timesToCall);
        if (paramMap != null) {
            PurchasePopup.applyPurchaseRewards(paramMap, false, null, true);
            for (int i = 0; i < timesToCall; ++i) {
                PurchasePopup.applyPurchaseRewards(paramMap, true, null, true);
                // The last date is reset to now rather than advanced by whole periods, so any
                // remainder is lost. For example, 13 days on a 7-day period gives one grant, and
                // the 6 leftover days do not carry over.
                Settings2.putString(lastDateKey, System.currentTimeMillis() + "");
            }
            // Only a non-empty map reports fulfillment; a null or empty map leaves the incoming
            // value unchanged.
            if (paramMap.size() > 0) {
                fulfilled = true;
            }
        }
        return fulfilled;
    }

    /**
     * Replaces every id map with a new one before loading, so calling this again discards ids from
     * an earlier load.
     */
    public static void initIdLists() {
        SubscriptionManager.weeklySubIds = new ParamMap();
        SubscriptionManager.monthlySubIds = new ParamMap();
        SubscriptionManager.quarterlySubIds = new ParamMap();
        SubscriptionManager.annualSubIds = new ParamMap();
        SubscriptionManager.superWeeklyOtoRevokeIds = new ParamMap();
        SubscriptionManager.superWeeklyBfgRevokeIds = new ParamMap();
        SubscriptionManager.valueDealRevokeIds = new ParamMap();
        SubscriptionManager.coinSubRevokeIds = new ParamMap();
        SubscriptionManager.fuelSubRevokeIds = new ParamMap();
        loadIds("weekly_sub_ids", SubscriptionManager.weeklySubIds);
        loadIds("monthly_sub_ids", SubscriptionManager.monthlySubIds);
        loadIds("quarterly_sub_ids", SubscriptionManager.quarterlySubIds);
        loadIds("annual_sub_ids", SubscriptionManager.annualSubIds);
        loadIds("superWeeklyRevokeOTO", SubscriptionManager.superWeeklyOtoRevokeIds);
        loadIds("superWeeklyRevoke", SubscriptionManager.superWeeklyBfgRevokeIds);
        loadIds("valueDealRevoke", SubscriptionManager.valueDealRevokeIds);
        loadIds("coinSubsRevoke", SubscriptionManager.coinSubRevokeIds);
        loadIds("FuelSubsRevoke", SubscriptionManager.fuelSubRevokeIds);
    }

    /**
     * The checks in this class only ever set these Game flags to true, so this is the one place
     * here that clears them.
     */
    public static void resetFlags() {
        initIdLists();
        Game.weeklyPurchased = false;
        Game.monthlyPurchased = false;
        Game.quarterlyPurchased = false;
        Game.annualPurchased = false;
        Game.removeAdsOwned = false;
        Game.annualOwned = false;
        Game.weeklyOwned = false;
        Game.quarterlyOwned = false;
        Game.monthlyOwned = false;
        Game.subscriptionPending = false;
    }

    public static void log(final String value) {
        System.out.println(" SUBSCRIPTION>>>> " + value);
    }

    /**
     * Also removes spaces, so "{a=1, b=2}" becomes "a=1,b=2"; spaces inside keys or values are
     * lost as well.
     */
    public static String stripBraces(final String value) {
        return value.replace("{", "").replace("}", "").replace(" ", "");
    }
}
