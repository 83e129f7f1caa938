/*
 * Reads remote configuration values into static fields of the game and store classes, and builds
 * analytics events that share common parameters. getConfigString is the single lookup: it returns
 * the remote map's value as text, or the caller's default on desktop, when no map is set, or when
 * the key is missing or empty. init builds the default map, and updateConfigSource picks which map
 * remoteConfig points at for the reported ConfigState. onConfigState then applies the values
 * unless the state is refetched. Most send methods build a ParamMap, attach the variant name, and
 * hand it to sendEvent, which logs failures instead of throwing.
 */
package app.core;

import app.analytics.Analytics;
import app.game.DailyRewardScreen;
import app.game.Game;
import app.game.GameScreen;
import app.game.LevelSettings;
import app.game.SaveMeConfig;
import app.game.Wallet;
import app.gameplay.GameConfig;
import app.iap2.ActiveSub;
import app.init.ConfigListener;
import app.init.RemoteConfig;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import game.OffsetCoordinate;
import org.json.JSONException;
import org.json.JSONObject;
import params.ParamMap;

public class GameAnalytics extends RemoteConfig implements ConfigListener {
    /**
     * Filled by init through putDefaults; it becomes remoteConfig only when an offline state
     * arrives while remoteConfig is still null.
     */
    public static ParamMap defaultConfig;
    /**
     * Map read by getConfigString; it stays null until updateConfigSource assigns it, and once set
     * it is never replaced here.
     */
    public static ParamMap remoteConfig;
    /**
     * Set true only when a refetched state arrives after remoteConfig is already non-null; nothing
     * here resets it.
     */
    public static boolean configRefetched;
    public static GameAnalytics instance;
    public static String subscriptionImpressionEvent = "subscription_impression";
    public static String subscriptionPurchaseEvent = "subscription_purchase";
    public static String subscriptionPurchaseFinishedEvent = "subscription_purchaseFinished";
    public static String subscriptionPurchaseCancelledEvent = "subscription_purchaseCancelled";
    public static String subscriptionDismissEvent = "subscriptionDismiss_ri";
    public static String subscriptionStickerImpressionEvent = "subscription_sticker_impression";

    /**
     * Parsed in onConfigState from "cloudSyncBtnPositionMenu"; it keeps its previous value,
     * possibly null, when that value is null or empty.
     */
    public static OffsetCoordinate cloudSyncMenuPosition;
    /**
     * Keeps its previous value when "cloudSyncBtnScale" is missing or not a number, because the
     * parse exception is caught.
     */
    public static float cloudSyncBtnScale;

    public static OffsetCoordinate cloudSyncLvlClearPosition;

    public static void reserved() {
    }

    public static void reservedWithCount(String countType, int count) {
    }

    /**
     * Every line is prefixed so analytics messages can be told apart in the raw log.
     */
    public static void logMessage(String msg) {
        Log2.printRaw("<<AnalyticsClient>> " + msg);
    }

    /**
     * An empty "vfxAndSaveMeSprint" value means SaveMeConfig is left untouched; on desktop
     * getConfigString always returns "", so nothing is parsed there.
     */
    public static void restoreSavedProgress() {
        try {
            String saveMeJsonConfig = getConfigString("vfxAndSaveMeSprint", "");
            if (!saveMeJsonConfig.equals("")) {
                JsonValue startingJsonValue = new JsonReader().parse(saveMeJsonConfig);
                SaveMeConfig.applyConfig(startingJsonValue);
            }
        } catch (NullPointerException npe) {
            // Null pointer traces are printed only on non-desktop platforms; other exceptions are
            // always printed.
            if (!PlatformService.isDesktop()) {
                npe.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A null result means no usable value. When remoteConfig is the default map, this returns the
     * four-letter text "null", because putDefaults stores that string, and addVariantName will
     * attach it.
     */
    public static String getVariantName() {
        return getConfigString("variantName", null);
    }

    public static void applyConfigValues() {
        // Cleared first so the flag is true only if loadDailyReward parses "activation_event"
        // during this pass.
        Game.activationEventLoaded = false;
        reserved();


        loadAmazonKeys();

        loadRemoveAdsFlag();

        loadLevelKey();

        loadProgressionBarFlag();
        loadAdsInterval();
        loadBoosterLevel();
        loadLock8Flag();
        Game.pendingPurchaseId = getConfigString("bike_sequence_1", "");
        String string = getConfigString("IAP_PupUP", "3");
        // When remoteConfig is the default map, this parses "2", the stored Integer 2 turned to
        // text, rather than the fallback "3". Text that is not numeric throws
        // NumberFormatException, which this method does not catch.
        Game.startingLives = Integer.parseInt(string);

        loadDailyReward();
    }

    public static void loadAmazonKeys() {
        // Both store keys are assigned before IapManager.loadSkus is called.
        StoreConfig.storeName = getConfigString("iapKeyForAmazon", "full_game_Firetv");
        StoreConfig.storeId = getConfigString("iapQuickPackKeyForAmazon", "quick_pack_firetv");
        IapManager.loadSkus();
    }

    public static void addVariantName(ParamMap event) {
        String variantName = getVariantName();

        // The event gets no variantName key when the lookup returns null.
        if (variantName != null) {
            try {
                event.put("variantName", variantName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both JSON values share one try, so if "dailyReward" fails to parse, the activation step is
     * skipped and activationEventLoaded stays false.
     */
    public static void loadDailyReward() {
        try {
            String dailyReward = getConfigString("dailyReward", "");
            if (dailyReward != null && !dailyReward.equals("")) {
                JsonValue moreGamesJson = new JsonReader().parse(dailyReward);

                Game.dailyRewardConfig = moreGamesJson;
            }

            String activationEventDetailsJson = getConfigString("activation_event", "");
            System.out.println("activationEventDetailsJson");
            System.out.println(activationEventDetailsJson);
            if (activationEventDetailsJson != null && !activationEventDetailsJson.equals("")) {
                JsonValue activationEventDetails = new JsonReader().parse(activationEventDetailsJson);
                // The flag is set only after loadExperiment returns without throwing.
                DailyRewardScreen.loadExperiment(activationEventDetails);
                Game.activationEventLoaded = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadIapPrices() {
        String iapPrices = getConfigString("iapPrices", "");
        try {
            // The text must be an object that holds a nested "iapPrices" object. The empty default
            // throws JSONException, which is caught, and StoreConfig.jsonObject keeps its previous
            // value.
            StoreConfig.jsonObject = new JSONObject(iapPrices).getJSONObject("iapPrices");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored values of any type are turned into text with toString. For example, an Integer 5
     * under "levelKeyForAmazon" returns "5", while a key stored as "" returns defaultValue.
     */
    public static String getConfigString(String key, String defaultValue) {
        if (PlatformService.isDesktop())
            return defaultValue;
        if (remoteConfig != null && remoteConfig.containsKey(key) && !remoteConfig.get(key).toString().equalsIgnoreCase("")) {
            return remoteConfig.get(key).toString();
        } else {
            return defaultValue;
        }
    }

    /**
     * A map is only filled in while remoteConfig is null, so the first map assigned stays. On a
     * cached state it takes the stored config, and on an offline state the defaults. Any state
     * that still leaves it null falls back to the stored config. For example, offline followed by
     * refetched keeps defaultConfig and only sets configRefetched. A refetched state that arrives
     * first loads the stored config and does not set the flag.
     */
    public static void updateConfigSource(ConfigState state) {
        if (remoteConfig == null && state == ConfigState.cached) {
            remoteConfig = RemoteConfig.getStoredConfig();
        }
        if (remoteConfig == null && state == ConfigState.offline) {
            remoteConfig = defaultConfig;
        }
        if (remoteConfig == null) {
            remoteConfig = RemoteConfig.getStoredConfig();
        } else if (state == ConfigState.refetched) {
            configRefetched = true;
        }
    }

    public static void sendEvent(String eventName, ParamMap params) {
        try {
            // The name is trimmed before logging. Any exception, including one from a null name,
            // is replaced by a log message.
            Analytics.logEvent(eventName.trim(), params, false);
        } catch (Exception ex) {
            logMessage("Error While Creating Analytics Event");
        }
    }

    public static void init() {
        try {
            // The instance is created only once, but defaultConfig is rebuilt on every call. init
            // must run before an offline state for the defaults to be used.
            if (instance == null) {
                instance = new GameAnalytics();
            }
            defaultConfig = new ParamMap();
            putDefaults();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putDefaults() {
        // Values are a mix of strings, integers and booleans, and getConfigString returns each of
        // them as text.
        if (defaultConfig == null)
            return;
        defaultConfig.put("iapKeyForAmazon", "full_game_Firetv");
        defaultConfig.put("bike_sequence_1", "");
        defaultConfig.put("iapQuickPackKeyForAmazon", "quick_pack_firetv");
        defaultConfig.put("levelKeyForAmazon", 5);
        defaultConfig.put("removeAdsVariant", StoreConfig.paused);
        defaultConfig.put("ShowNewBikeScreen", Boolean.TRUE);
        defaultConfig.put("adsInterval", StoreConfig.timeoutSeconds);
        defaultConfig.put("levelToShowBoostersFrom", StoreConfig.lastIndex);
        defaultConfig.put("showlock8", StoreConfig.showMoreGames);
        defaultConfig.put("variantName", "null");
        defaultConfig.put("IAP_PupUP", 2);
        defaultConfig.put("rateMeLevelId", 2);
        defaultConfig.put("notificationConfig", "");
        defaultConfig.put("dailyReward", "");
        defaultConfig.put("iapPrices", "");

    }

    public static void sendBadRatingEvent(int rating) {
        ParamMap event = new ParamMap();
        event.put("rating", rating);
        event.put("currency", Wallet.getBalance());
        addVariantName(event);
        sendEvent("BadRating", event);
    }

    public static void sendCurrencySinkEvent(String itemPurchased, int itemCost) {
        ParamMap event = new ParamMap();
        event.put("place", itemPurchased);
        event.put("count", itemCost);
        event.put("currencyName", "Medals");
        // Game mode 602 records the literal "SURVIVAL" in place of the level number.
        if (GameScreen.gameMode == 602) {
            event.put("level", "SURVIVAL");
        } else {
            event.put("level", LevelSettings.level);
        }
        addVariantName(event);

        sendEvent("currencySink", event);
    }

    public static void sendGameViewEvent(String viewName) {
        ParamMap event = new ParamMap();
        event.put("viewName", viewName);
        event.put("currency", Wallet.getBalance());
        addVariantName(event);
        sendEvent("GameView", event);
    }

    public static void sendHomePressedEvent(int view) {
        String viewName = "";

        // Only view codes 200 and 201 have names; any other code sends an empty "place".
        switch (view) {
            case 200:
                viewName = "gamePlayView";
                break;

            case 201:
                viewName = "menuView";
                break;
        }

        ParamMap event = new ParamMap();
        event.put("place", viewName);
        event.put("currency", Wallet.getBalance());
        addVariantName(event);
        sendEvent("HomePressed", event);
    }

    /**
     * Survival clears send only the level label and the variant. Non-survival clears add fuel or
     * lives, currency and the unlocked level. The "Fuel " and "lives " keys here end in a space,
     * so they are distinct keys from "Fuel" and "lives" in Level_Start.
     */
    public static void sendLevelClearEvent(boolean survival) {
        try {
            ParamMap event = new ParamMap();
            if (survival) {
                // The survival label differs between events: Level_Start writes "survival" while
                // this event writes "survial", so reports must match each exact string.
                event.put("level", "survial");
            } else {
                event.put("level", LevelSettings.level);
                if (GameConfig.isFuelSystemEnabled()) {
                    event.put("Fuel ", GameConfig.getFuelSystem().getValue());
                } else {
                    event.put("lives ", "" + LevelSettings.attempts);
                }
                event.put("currency", Wallet.getBalance());
                event.put("unlockedLevel", Game.lastUnlockLevel);
            }
            addVariantName(event);

            sendEvent("Level_Clear", event);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void sendLevelFailEvent(boolean survival) {
        ParamMap event = new ParamMap();

        if (survival) {
            event.put("level", "survial");
        } else {
            event.put("level", LevelSettings.level);
        }
        // Fuel is added when the fuel system is on, but unlike in Level_Start, lives are always
        // added as well.
        if (GameConfig.isFuelSystemEnabled()) {
            event.put("Fuel ", GameConfig.getFuelSystem().getValue());
        }
        if (!survival) event.put("level", LevelSettings.level);
        event.put("lives", LevelSettings.attempts);
        event.put("currency", Wallet.getBalance());
        addVariantName(event);
        sendEvent("Level_Fail", event);
    }

    /**
     * The whole build is inside the try, so a failing getter drops the event and prints the trace.
     */
    public static void sendLevelStartEvent(boolean survival) {
        try {
            ParamMap event = new ParamMap();

            if (survival) {
                event.put("level", "survival");
            } else {
                event.put("level", LevelSettings.level);
            }
            if (GameConfig.isFuelSystemEnabled()) {
                event.put("Fuel", GameConfig.getFuelSystem().getValue());
            } else {
                event.put("lives", LevelSettings.attempts);
            }
            event.put("unlockedLevel", Game.lastUnlockLevel);
            event.put("attempt", GameScreen.attemptCount);
            event.put("currency", Wallet.getBalance());
            addVariantName(event);
            sendEvent("Level_Start", event);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Carries the same fields and keys as Level_Fail under the "PlayerDie" name.
     */
    public static void sendPlayerDieEvent(boolean survival) {
        ParamMap event = new ParamMap();

        if (survival) {
            event.put("level", "survial");
        } else {
            event.put("level", LevelSettings.level);
        }
        if (GameConfig.isFuelSystemEnabled()) {
            event.put("Fuel ", GameConfig.getFuelSystem().getValue());
        }
        if (!survival) event.put("level", LevelSettings.level);

        event.put("lives", LevelSettings.attempts);
        event.put("currency", Wallet.getBalance());
        addVariantName(event);

        sendEvent("PlayerDie", event);
    }

    public static void sendRateAppEvent(int rating) {
        ParamMap event = new ParamMap();
        event.put("rating", rating);
        event.put("currency", Wallet.getBalance());
        addVariantName(event);

        sendEvent("RateApp", event);
    }

    public static void sendRecentAppsPressedEvent(int view) {
        String viewName = "";

        switch (view) {
            case 200:
                viewName = "gamePlayView";
                break;

            case 201:
                viewName = "menuView";
                break;
        }

        ParamMap event = new ParamMap();
        event.put("place", viewName);
        event.put("currency", Wallet.getBalance());
        addVariantName(event);
        sendEvent("RecentAppsPressed", event);
    }

    public static void sendRewardedAdEvent(String name) {
        ParamMap event = new ParamMap();

        event.put("place", name);
        addVariantName(event);
        sendEvent("rewarded_ad", event);
    }

    public static void sendSaveMeImpressionEvent() {

        ParamMap event = new ParamMap();
        event.put("currency", Wallet.getBalance());
        // The numeric level is recorded even during survival play, since no survival check is made
        // here.
        event.put("level", LevelSettings.level);

        if (GameConfig.isFuelSystemEnabled()) {
            event.put("Fuel", GameConfig.getFuelSystem().getValue());
        }

        addVariantName(event);

        sendEvent("saveMe_impression", event);
    }

    public static void sendCurrencySourceEvent(String sourceProvided, int amountProvided) {
        ParamMap event = new ParamMap();
        event.put("place", sourceProvided);
        event.put("count", amountProvided);
        event.put("currencyName", "Medals");
        event.put("level", LevelSettings.level);

        addVariantName(event);

        sendEvent("currencySource", event);
    }

    /**
     * A null event is replaced with a new map. Otherwise the caller's map is changed in place.
     * Each non-null argument is added, and packPrice is stored under "packName". The variant name
     * is not attached.
     */
    public static void sendEventWithParams(String eventName, ParamMap event, String pack, String packPrice, String spot, String isAutoImpression) {
        if (event == null) {
            event = new ParamMap();
        }
        if (pack != null) {
            event.put("pack", pack);
        }
        if (packPrice != null) {
            event.put("packName", packPrice);
        }
        if (spot != null) {
            event.put("spot", spot);
        }
        if (isAutoImpression != null) {
            event.put("isAutoImpression", isAutoImpression);
        }
        sendEvent(eventName, event);
    }

    // Parses comma-separated "key|value" pairs; pairs whose value is 0 are skipped.
    public static void fillMapFromPairs(KeyValueStore map, String pairsString) {

        // A null string does nothing. For example, "a|3,b|0" stores a→"3", since the original text
        // is kept, not the parsed int. A pair without "|" throws ArrayIndexOutOfBoundsException,
        // and a non-numeric value throws NumberFormatException; neither is caught.
        if (pairsString != null) {
            String[] pairs = pairsString.split(",");


            for (int i = 0; i < pairs.length; i++) {
                String[] data = pairs[i].split("\\|");

                int vale = Integer.parseInt(data[1]);

                if (vale != 0) {
                    map.put(data[0], data[1]);
                }
            }
        }

    }

    @Override
    public void onConfigState(ConfigState state) {
        // The three blocks above updateConfigSource run for every state, including refetched, and
        // each block catches its own failure so a later one still runs.
        try {
            Game.lastError = getStringOrDefault("cloudSyncSignInButton", "amazon,fb");
            String menuPosition = getString2("cloudSyncBtnPositionMenu");
            if (menuPosition != null && !menuPosition.equals("")) {
                cloudSyncMenuPosition = new OffsetCoordinate(menuPosition);
            }
            String lvlClear = getString2("cloudSyncBtnPositionLvlClear");
            if (lvlClear != null && !lvlClear.equals("")) {
                cloudSyncLvlClearPosition = new OffsetCoordinate(lvlClear);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Game.settingsFlag.loadFromString("saveProgressBtnLvlRange");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String menuScale = getString2("cloudSyncBtnScale");
            cloudSyncBtnScale = Float.parseFloat(menuScale);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The source map must be chosen before any getConfigString call below, since all of
            // those read remoteConfig.
            updateConfigSource(state);

            // A refetched state only updates the source map and flag; the loads below are skipped
            // on this call.
            if (state == ConfigState.refetched) {
                return;
            }
            reserved();


            loadAmazonKeys();
            loadRemoveAdsFlag();

            loadLevelKey();
            loadProgressionBarFlag();
            loadAdsInterval();
            loadBoosterLevel();
            loadLock8Flag();

            Game.pendingPurchaseId = getConfigString("bike_sequence_1", "");
            String string = getConfigString("IAP_PupUP", "3");
            Game.startingLives = Integer.parseInt(string);
            string = getConfigString("showIapPrices", "false");
            // Boolean.parseBoolean gives true only for "true" in any case; anything else, null
            // included, gives false.
            Game.newLevelUnlocked = Boolean.parseBoolean(string);
            string = getConfigString("rateMeLevelId", "2");
            StoreConfig.maxRetries = Integer.parseInt(string);

            loadDailyReward();

            StoreConfig.outputKey = getStringOrDefault("subOutputIDJSON", "");

            // The value is expected to be an object keyed by subscription id. Each active
            // subscription whose key appears gets its string passed to apply, and the others are
            // skipped.
            if (!StoreConfig.outputKey.equals("")) {
                try {
                    JSONObject outputIDJSONObj = new JSONObject(StoreConfig.outputKey);
                    Object[] activeSubKeys = app.iap2.IapManager.activeSubscriptions.keysArray();
                    for (int i = 0; i < activeSubKeys.length; i++) {
                        if (outputIDJSONObj.has((String) activeSubKeys[i])) {
                            String outputId = outputIDJSONObj.getString((String) activeSubKeys[i]);
                            ((ActiveSub) app.iap2.IapManager.activeSubscriptions.get((String) activeSubKeys[i])).apply(outputId);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                String autoPopUpConfigStr = getStringOrDefault("IAP_PackAutoPopUp", "");
                if (autoPopUpConfigStr != null && !autoPopUpConfigStr.equals("")) {
                    JsonValue autoJV = new JsonReader().parse(autoPopUpConfigStr);
                    // The whole object is stored before "unLockGame" is read. If that key is
                    // missing, the exception is caught and autoPopUpConfig stays set while
                    // unlockGameConfig keeps its old value.
                    StoreConfig.autoPopUpConfig = autoJV;
                    StoreConfig.unlockGameConfig = autoJV.getBoolean("unLockGame");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The default "true" parses as a JSON boolean. Like gameInfo below, the value is
                // applied through Gdx.app.postRunnable, so it runs on the render thread in a later
                // frame, not inside this callback.
                String showSyncTutorialStr = getStringOrDefault("showCleanTutorial", "true");
                if (showSyncTutorialStr != null && !showSyncTutorialStr.equals("")) {
                    JsonValue showSyncTutorialJV = new JsonReader().parse(showSyncTutorialStr);
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Settings2.apply(showSyncTutorialJV);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String gameInfoStr = getStringOrDefault("gameInfo", null);
                if (gameInfoStr != null && !gameInfoStr.equals("")) {
                    JsonValue gameInfoJV = new JsonReader().parse(gameInfoStr);
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            GameConfig.applyGameInfo(gameInfoJV);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {

                // The current baseUrl is passed as the default, so it is kept when no remote link
                // is set.
                StoreConfig.baseUrl = getStringOrDefault("moreGameLink", StoreConfig.baseUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void loadAdsInterval() {
        // A non-numeric value throws here, unlike loadBoosterLevel, which catches
        // NumberFormatException.
        String string = getConfigString("adsInterval", Integer.toString(StoreConfig.timeoutSeconds));
        StoreConfig.frameCount = Integer.parseInt(string);
    }

    public static void loadBoosterLevel() {
        String string;
        try {
            string = getConfigString("levelToShowBoostersFrom", Integer.toString(StoreConfig.lastIndex));
            // On a parse failure lastCode keeps its previous value.
            StoreConfig.lastCode = Integer.parseInt(string);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }
    }

    public static void loadProgressionBarFlag() {
        // "showPlayerProgressionBar" has no entry in defaultConfig, so the defaults map always
        // falls back to StoreConfig.loading.
        String string = getConfigString("showPlayerProgressionBar", "" + StoreConfig.loading);
        StoreConfig.enabled = Boolean.parseBoolean(string);
    }

    public static void loadRemoveAdsFlag() {
        String string;
        string = getConfigString("removeAdsVariant", Boolean.toString(StoreConfig.paused));
        StoreConfig.loaded = Boolean.parseBoolean(string);
    }

    public static void loadLock8Flag() {
        String string = getConfigString("showlock8", Boolean.toString(StoreConfig.showMoreGames));
        StoreConfig.showBuyButton = Boolean.parseBoolean(string);
    }

    public static void loadLevelKey() {
        // The fallback "5" matches the Integer 5 that putDefaults stores, so both paths give 5
        // unless the remote map overrides it.
        String string = getConfigString("levelKeyForAmazon", "5");
        StoreConfig.retryCount = Integer.parseInt(string);
    }


}
