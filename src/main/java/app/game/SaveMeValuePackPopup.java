/*
 * Runs the save-me offer popup as a Spine skeleton whose animations drive the whole flow.
 * configure picks one animation set (fuel packs, super fuel, coin subscription, value pack or
 * plain coin packs) and plays its enter animation. When an animation finishes, onCount moves to
 * idle, starts the matching store purchase, or on exit hides the canvas and reports -1 to the
 * owner. onPurchaseResult grants the reward and plays the exit animation. Prices are fetched on a
 * background thread into strings that render draws over skeleton bones.
 */
package app.game;

import app.core.GameAnalytics;
import app.core.IapManager;
import app.core.Bitmap2;
import app.core.Listener2;
import app.core.PlatformService;
import app.core.PurchaseCallback;
import app.core.ResultListener;
import app.core.SpineActor;
import app.core.Log2;
import app.gameplay.GameConfig;
import app.gameplay.LevelWinReward;
import app.gameplay.Menu;
import app.iap2.IapProduct;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import game.GameManager;
import game.Point3;
import game.SkeletonHitTester;
import store.SubscriptionManager;

/**
 * Registers itself both as the skeleton's animation listener (onCount) and as the store callback
 * (onPurchaseResult), so one object sees the whole press-then-buy sequence.
 */
public class SaveMeValuePackPopup implements ResultListener, PurchaseCallback {

    public SpineActor skeleton;
    public SkeletonHitTester hitTester;
    /**
     * Price labels show "BUY" until loadPrices replaces them with currency code plus price, or
     * with "Active" for an owned subscription; they keep their old value if the fetch fails.
     */
    public String pack1Price = "BUY";
    public String pack2Price = "BUY";
    public String smallOfferPrice = "BUY";
    public String bigOfferPrice = "BUY";
    public String fuelSubPrice = "BUY";
    public String coinSubPrice = "BUY";
    public String valuePackPrice = "BUY";
    /**
     * Hashed animation names set by configure; onCount identifies which animation ended by
     * comparing against these, so they are meaningless until configure has run.
     */
    public int enterAnim;
    public int exitAnim;
    public int idleAnim;
    public int buy1Anim;
    public int buy2Anim;
    public int valuePackBuyAnim;
    public int closeAnim;
    public boolean shown;
    public boolean showCoinSub;
    /**
     * A value of 0 means no struck-through old amount is drawn; they stay 0 when the config has no
     * matching key.
     */
    public int pack1CutReward = 0;
    public int pack2CutReward = 0;
    public int pack1Reward;
    public int pack2Reward;
    public int coinSubCoins;
    public int fuelBuyAnim;
    public int coinBuyAnim;
    /**
     * These ids are static, so every construction overwrites them for all instances; "--" is what
     * they hold before any constructor or initOffers runs.
     */
    public static String valuePackIapId = "--";
    public static String valuePackParentIapId = "--";
    public static String coinSubIapId = "--";
    public static String coinSubParentIapId = "--";
    public static String coinSubOutputIds = "--";
    public static String fuelSubIapId = "--";
    /**
     * Final and read once in the constructor; loadPrices and onPurchaseResult match store product
     * ids against them.
     */
    public final String pack2IapId;
    public final String pack1IapId;
    /**
     * Pair strings that GameAnalytics.fillMapFromPairs turns into entries of Game.comboPrices and
     * Game.bundlePrices.
     */
    public String superValuePackOutputIds = "";
    public String valueDealOutputIds = "";

    /**
     * Bones located by initSkeleton; render places text at their world positions, so a bone
     * missing from the skeleton data stays null and fails in any render branch that uses it.
     */
    public Bone pack1Bone;
    public Bone pack2Bone;
    public Bone valuePackCoinsBone;
    public Bone coinSubCountBone;
    public Bone buy1Bone;
    public Bone buy2Bone;
    public Bone price2Bone;
    public Bone priceBone;
    /**
     * Set by configure: needs the config flag plus no pending subscription and no annual
     * ownership.
     */
    public boolean showValuePack;
    public int valuePackCoinReward;

    public Listener2 callback;
    /**
     * isFuelMode comes from the caller of configure; isSuperFuel is only recomputed when
     * isFuelMode is true.
     */
    public boolean isFuelMode;
    public boolean isSuperFuel;
    /**
     * Filled by initOffers from the fuel system's pack offers; they remain null and 0 when the
     * fuel system is disabled.
     */
    public String smallPackOfferId;
    public String bigPackOfferId;
    public int smallPackOfferAmount;
    public int bigPackOfferAmount;
    public int smallPackOfferCut;
    public int bigPackOfferCut;
    /**
     * Only created by initOffers, so it is null whenever the fuel system is disabled; every use
     * checks for null.
     */
    public Menu effect;

    /**
     * Strike-through image drawn over old amounts and stretched to the text width.
     */
    public Bitmap2 crossSprite;

    /**
     * The skeleton is built first, before any config is read. Integer.parseInt throws on a
     * non-numeric config value, so a bad entry aborts construction.
     */
    public SaveMeValuePackPopup(Listener2 callback) {

        this.callback = callback;
        initSkeleton();
        pack1Reward = Integer.parseInt(SaveMeConfig.config.get("pack1_reward").asString());
        pack2Reward = Integer.parseInt(SaveMeConfig.config.get("pack2_reward").asString());
        pack1IapId = SaveMeConfig.config.get("pack1_iapID").asString();
        pack2IapId = SaveMeConfig.config.get("pack2_iapID").asString();

        // Written to static fields, so the latest constructed popup decides these ids for every
        // instance.
        coinSubIapId = SaveMeConfig.config.get("coinSub_iapID").asString();
        if (SaveMeConfig.config.containsKey("coinSub_iapParentID"))
            coinSubParentIapId = SaveMeConfig.config.get("coinSub_iapParentID").asString();
        valuePackIapId = SaveMeConfig.config.get("valuePack_iapID").asString();
        if (SaveMeConfig.config.containsKey("valuePack_iapParentID"))
            valuePackParentIapId = SaveMeConfig.config.get("valuePack_iapParentID").asString();
        valuePackCoinReward = Integer.parseInt(SaveMeConfig.config.get("valuePackCoinReward").asString());
        showCoinSub = SaveMeConfig.config.get("showCoinSub").asBoolean();

        this.valueDealOutputIds = SaveMeConfig.config.get("valueDealOutputIDS").asString();
        this.superValuePackOutputIds = SaveMeConfig.config.get("superValuePackOutputIDS").asString();

        // Cut rewards are optional: a missing key leaves 0, which turns off the strike-through
        // display.
        if (SaveMeConfig.config.get("pack1_cut_reward") != null) {
            pack1CutReward = Integer.parseInt(SaveMeConfig.config.get("pack1_cut_reward").asString());
        }
        if (SaveMeConfig.config.get("pack2_cut_reward") != null) {
            pack2CutReward = Integer.parseInt(SaveMeConfig.config.get("pack2_cut_reward").asString());
        }

        GameAnalytics.fillMapFromPairs(Game.comboPrices, superValuePackOutputIds);
        GameAnalytics.fillMapFromPairs(Game.bundlePrices, valueDealOutputIds);

        // On desktop a fixed coin count is used instead of parsing the "coins" entry that
        // fillMapFromPairs just put into Game.medalPrices.
        if (showCoinSub) {
            coinSubIapId = SaveMeConfig.config.get("coinSub_iapID").asString();
            coinSubOutputIds = SaveMeConfig.config.get("coinSubOutputIds").asString();
            GameAnalytics.fillMapFromPairs(Game.medalPrices, coinSubOutputIds);
            if (PlatformService.isDesktop()) {
                coinSubCoins = 123;
            } else {
                coinSubCoins = Integer.parseInt(Game.medalPrices.get("coins").toString());
            }
        }
        // initOffers must run before loadPrices, because the offer ids it sets are part of the
        // second product fetch.
        if (GameConfig.isFuelSystemEnabled())
            initOffers();
        loadPrices();
    }

    /**
     * Fetches store prices asynchronously; until the thread finishes, render shows the default
     * labels. Nothing is fetched unless Game.newLevelUnlocked is set.
     */
    private void loadPrices() {

        if (!Game.newLevelUnlocked) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Two blocking fetches: regular packs and subscriptions first, then the fuel
                    // offers. An exception in either skips all remaining updates, leaving earlier
                    // labels in place.
                    IapProduct[] products = app.iap2.IapManager.fetchProductInfoWithDefaultTimeout(new String[]{pack1IapId, pack2IapId, coinSubIapId, valuePackIapId});

                
                    IapProduct[] offerProducts = app.iap2.IapManager.fetchProductInfoWithDefaultTimeout(new String[]{smallPackOfferId, bigPackOfferId, fuelSubIapId});

                    if (products != null && products.length != 0) {
                        for (int i = 0; i < products.length; i++) {
                            String sku = products[i].productId;
                            if (sku.equals(pack1IapId)) {

                                // Label is plain concatenation, for example currencyCode "$" and
                                // price 0.99 give "$0.99".
                                pack1Price = products[i].currencyCode + products[i].price;
                            } else if (sku.equals(pack2IapId)) {

                                pack2Price = products[i].currencyCode + products[i].price;
                            } else if (sku.equals(valuePackIapId)) {

                                valuePackPrice = products[i].currencyCode + products[i].price;
                            } else if (sku.equals(coinSubIapId)) {
                                // An owned quarterly subscription shows "Active" instead of a
                                // price.
                                if (Game.quarterlyOwned) {
                                    coinSubPrice = "Active";
                                } else {
                                    coinSubPrice = products[i].currencyCode + products[i].price;
                                }

                            }
                        }
                    }

                    if (offerProducts != null && offerProducts.length != 0) {
                        for (int i = 0; i < offerProducts.length; i++) {
                            String sku = offerProducts[i].productId;
                            if (sku.equals(smallPackOfferId)) {

                                smallOfferPrice = offerProducts[i].currencyCode + offerProducts[i].price;

                            } else if (sku.equals(bigPackOfferId)) {

                                bigOfferPrice = offerProducts[i].currencyCode + offerProducts[i].price;

                            } else if (sku.equals(fuelSubIapId)) {
                                // Same rule for the fuel subscription, keyed on monthly ownership.
                                if (Game.monthlyOwned) {
                                    fuelSubPrice = "Active";
                                } else {
                                    fuelSubPrice = offerProducts[i].currencyCode + offerProducts[i].price;
                                }


                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Called when a skeleton animation finishes; the if-else chain checks ids in order, so the
     * first matching branch wins if two names hash alike.
     */
    @Override
    public void onCount(int animId) {
        if (animId == enterAnim) {
            // After entering, the popup loops idle, the only state in which taps, back and touch
            // checks are accepted.
            skeleton.setAnimation(idleAnim, true);
            // Chooses the box HitboxTracker collects: super fuel gets the subscription box; coin
            // subscription gets it only when the quarterly plan is not owned; value pack gets its
            // box outside fuel mode; all other cases use buy2Box.
            if (showCoinSub || ((isFuelMode) && (isSuperFuel))) {
                if (isFuelMode) {
                    if (!isSuperFuel)
                        HitboxTracker.collectByName(hitTester, "buy2Box", 0.6f);
                    else HitboxTracker.collectByName(hitTester, "superCoinSubBox", 0.6f);
                } else if (!Game.quarterlyOwned)
                    HitboxTracker.collectByName(hitTester, "superCoinSubBox", 0.6f);
                else HitboxTracker.collectByName(hitTester, "buy2Box", 0.6f);

            } else {
                if (showValuePack && !isFuelMode)
                    HitboxTracker.collectByName(hitTester, "valuePackBox", 0.6f);
                else HitboxTracker.collectByName(hitTester, "buy2Box", 0.6f);
            }
        } else if (animId == exitAnim) {
            // Exit finished: mark hidden, tell the current canvas, then report -1 to the owner.
            shown = false;
            GameManager.currentCanvas.onHide();
            callback.onChange(-1);

        } else if (animId == buy1Anim) {
            // Press animations return to idle before the purchase starts, so the popup stays
            // interactive while the store dialog is open.
            skeleton.setAnimation(idleAnim, true);
            // The same two buttons buy fuel offers in fuel mode and coin packs otherwise.
            if (isFuelMode) {
                IapManager.purchase(smallPackOfferId, null, true, this);
            } else IapManager.purchase(pack1IapId, null, true, this);

        } else if (animId == buy2Anim) {
            skeleton.setAnimation(idleAnim, true);
            if (isFuelMode) {
                IapManager.purchase(bigPackOfferId, null, true, this);
            } else IapManager.purchase(pack2IapId, null, true, this);

        } else if (animId == valuePackBuyAnim) {
            skeleton.setAnimation(idleAnim, true);
            IapManager.purchase(valuePackIapId, "", true, this);
        } else if (animId == coinBuyAnim) {
            skeleton.setAnimation(idleAnim, true);
            // Subscriptions are only started when not already owned; otherwise a message is shown
            // and nothing is bought.
            if (!Game.quarterlyOwned)
                app.core.IapManager.subscribe(coinSubIapId, "", "", this);
            else
                PlatformService.showMessage("Already Purchased", "This Subscription is Already Active");

        } else if (animId == fuelBuyAnim) {
            skeleton.setAnimation(idleAnim, true);
            if (!Game.monthlyOwned)
                app.core.IapManager.subscribe(fuelSubIapId, "", "", this);
            else
                PlatformService.showMessage("Already Purchased", "This Subscription is Already Active");

        } else if (animId == closeAnim) {
            playExit();
        }
    }

    /**
     * Box name for the default target: fuel mode picks by isSuperFuel; otherwise coin
     * subscription, then value pack, then buy2Box. It does not check subscription ownership as
     * onCount does.
     */
    public Object getBoxName() {
        if (isFuelMode) {
            if (isSuperFuel) return "superCoinSubBox";
            else return "buy2Box";
        }
        if (showCoinSub) return "superCoinSubBox";
        else if (showValuePack) return "valuePackBox";
        else return "buy2Box";


    }

    /**
     * Exit is a one-shot animation; onCount finishes the hide when it completes.
     */
    public void playExit() {
        skeleton.setAnimation(exitAnim, false);
    }


    /**
     * Only result codes 101 and 103 grant anything; any other code, or a product id matching none
     * of the branches, leaves state unchanged and the popup open.
     */
    @Override
    public void onPurchaseResult(String productId, int result) {
        if (result == 101 || result == 103)
        {
            if (productId.equals(pack1IapId)) {
                // Coin packs credit the wallet and report the amount as an analytics currency
                // source named after the product id.
                Wallet.earn(pack1Reward);
                GameAnalytics.sendCurrencySourceEvent("iap_" + productId, pack1Reward);
                playExit();
                PlatformService.showMessage("Purchase Complete", "Congratulations your purchase is complete");
            } else if (productId.equals(pack2IapId)) {
                Wallet.earn(pack2Reward);
                GameAnalytics.sendCurrencySourceEvent("iap_" + productId, pack2Reward);
                playExit();
                PlatformService.showMessage("Purchase Complete", "Congratulations your purchase is complete");
            } else if (productId.equals(smallPackOfferId)) {
                // Fuel offers add their configured amount to the fuel system, tagged with the
                // offer id.
                GameConfig.getFuelSystem().addFuel(smallPackOfferAmount, true, "SaveMeOffer_" + smallPackOfferId);
                playExit();
                PlatformService.showMessage("Purchase Complete", "Congratulations your purchase is complete");
            } else if (productId.equals(bigPackOfferId)) {
                GameConfig.getFuelSystem().addFuel(bigPackOfferAmount, true, "SaveMeOffer_" + bigPackOfferId);
                playExit();
                PlatformService.showMessage("Purchase Complete", "Congratulations your purchase is complete");
            } else if (productId.equals(valuePackIapId)) {
                Wallet.earn(valuePackCoinReward);
                GameAnalytics.sendCurrencySourceEvent("iap_" + productId, valuePackCoinReward);
                playExit();
                PlatformService.showMessage("Purchase Complete", "Congratulations your Subscription is active now.");
            } else if (productId.equals(coinSubIapId)) {
                // On desktop the medal map is refilled from the output ids before being handed to
                // SubscriptionManager.
                if (PlatformService.isDesktop()) {
                    GameAnalytics.fillMapFromPairs(Game.medalPrices, coinSubOutputIds);
                }
                // Marks the label active at once, without waiting for a refetch.
                coinSubPrice = "Active";
                SubscriptionManager.recordRevoke("coinSubscription", Game.medalPrices, null);
                playExit();
                PlatformService.showMessage("Purchase Complete", "Congratulations your Subscription is active now.");
            } else if (productId.equals(fuelSubIapId)) {
                // The fuel subscription's outputs come from the fuel system's own output id string
                // and go into Game.skinPrices.
                GameAnalytics.fillMapFromPairs(Game.skinPrices, GameConfig.getFuelSystem().fuelSubOutputIds);
                SubscriptionManager.recordRevoke("fuelSubscription", Game.skinPrices, null);
                playExit();
                PlatformService.showMessage("Purchase Complete", "Congratulations your Subscription is active now.");
            }
        }
    }

    /**
     * Builds the fuel widget at 10% and 11% of the screen size and reads the pack offers. Each
     * "smallPack" or "bigPack" entry overwrites the previous one, so the last of each type wins;
     * other types are ignored.
     */
    public final void initOffers() {
        effect = new Menu(null, false, GameManager.screenWidth * 0.1f, GameManager.screenHeight * 0.11f, 0.2f);
        fuelSubIapId = GameConfig.getFuelSystem().fuelSubIapId;
        for (int i = 0; i < GameConfig.getFuelSystem().packOffers.length; i++) {
            LevelWinReward vc = GameConfig.getFuelSystem().packOffers[i];
            if (vc.packType.equals("smallPack")) {
                smallPackOfferId = vc.iapId;
                smallPackOfferAmount = vc.amount;
                smallPackOfferCut = vc.cutAmount;
            } else if (vc.packType.equals("bigPack")) {
                bigPackOfferId = vc.iapId;
                bigPackOfferAmount = vc.amount;
                bigPackOfferCut = vc.cutAmount;
            }
        }
    }

    /**
     * True only while shown, idle and over a hit box, so touches during enter, press or exit
     * animations pass through.
     */
    public boolean isTouchInside(float x, float y) {
        return shown && skeleton.animationId == idleAnim && hitTester.hits(x, y);
    }

    public boolean isVisible() {
        return shown;
    }

    @Override
    public void onResult(int resultCode, float value, String info) {

    }

    /**
     * The skeleton is drawn at 0.8 scale and centred on the screen; the hit tester wraps the same
     * skeleton, so its boxes follow the animation.
     */
    public final void initSkeleton() {
        skeleton = new SpineActor("Images/GUI/saveMeValuePack/offerPackPopUp/skeleton.atlas", "Images/GUI/saveMeValuePack/offerPackPopUp/skeleton.json", 0.8f, null);
        skeleton.setListenerWithFlag(this, true);
        skeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        hitTester = new SkeletonHitTester(skeleton.skeleton);
        pack1Bone = skeleton.skeleton.findBone("pack1");
        pack2Bone = skeleton.skeleton.findBone("pack2");
        valuePackCoinsBone = skeleton.skeleton.findBone("valuePackCoins");
        coinSubCountBone = skeleton.skeleton.findBone("superCoinSubCount");
        buy1Bone = skeleton.skeleton.findBone("buy1");
        buy2Bone = skeleton.skeleton.findBone("buy2");
        price2Bone = skeleton.skeleton.findBone("price2");
        priceBone = skeleton.skeleton.findBone("price");
        crossSprite = new Bitmap2("cross.png");
    }

    /**
     * Back is ignored unless idle, so it cannot cut short a press or enter animation.
     */
    public void closeOnBack() {
        if (skeleton.animationId == idleAnim) {
            Game.playClickSound();
            playExit();
        }
    }

    /**
     * A tap only plays the press animation; the actual purchase or close starts in onCount when
     * that animation ends. Names other than the five boxes do nothing.
     */
    public void handleTap(float x, float y) {
        if (skeleton.animationId != idleAnim) return;
        String hitTestName = hitTester.hitTestName(x, y);
        if (hitTestName.equals("superCoinSubBox")) {
            Game.playClickSound();
            if (isFuelMode) {
                skeleton.setAnimation(fuelBuyAnim, false);
            } else
                skeleton.setAnimation(coinBuyAnim, false);
        } else if (hitTestName.equals("valuePackBox")) {
            Game.playClickSound();
            skeleton.setAnimation(valuePackBuyAnim, false);
        } else if (hitTestName.equals("buy1Box")) {
            Game.playClickSound();
            skeleton.setAnimation(buy1Anim, false);
        } else if (hitTestName.equals("buy2Box")) {
            Game.playClickSound();
            skeleton.setAnimation(buy2Anim, false);
        } else if (hitTestName.equals("closeBox")) {
            Game.playClickSound();
            skeleton.setAnimation(closeAnim, false);
        }
    }

    /**
     * Returns the hit box name for the five known boxes, or null when not idle or over anything
     * else.
     */
    public Object getTouchedBox(float x, float y) {
        if (skeleton.animationId != idleAnim) return null;
        String hitTestName = hitTester.hitTestName(x, y);
        if (hitTestName.equals("superCoinSubBox")) {
            return hitTestName;
        } else if (hitTestName.equals("valuePackBox")) {
            return hitTestName;
        } else if (hitTestName.equals("buy1Box")) {
            return hitTestName;
        } else if (hitTestName.equals("buy2Box")) {
            return hitTestName;
        } else if (hitTestName.equals("closeBox")) {
            return hitTestName;
        }
        return null;
    }


    public void render(PolygonSpriteBatch sb) {
        if (!isVisible())
            return;

        // A black layer at alpha 210 that reaches 500 units past every screen edge dims everything
        // behind the popup.
        Bitmap2.drawRectAlpha(sb, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 210);

        SpineActor.render(sb, skeleton.skeleton);

        // Draw order: dim layer, skeleton, hit-box outlines from the tester, then text on bones,
        // so labels sit above the artwork.
        hitTester.drawBounds(sb, Point3.ZERO);

        // Text layout follows the same mode choice as configure, so the labels match the bones of
        // the animation set being played.
        if (isFuelMode) {
            if (isSuperFuel) {
                // A positive cut value shows the new amount with the old one struck through;
                // otherwise only the amount is drawn.
                if (smallPackOfferCut > 0) {
                    drawPriceCentered(sb, 10, 0.6f, 1f, smallPackOfferAmount + "", smallPackOfferCut + "", pack1Bone);
                } else Game.variantCoinFont.drawLeftAlignedOnBone(sb, smallPackOfferAmount + "", pack1Bone, 1.5f);
                if (bigPackOfferCut > 0) {
                    drawPriceCentered(sb, 10, 0.6f, 1f, bigPackOfferAmount + "", bigPackOfferCut + "", pack2Bone);
                } else Game.variantCoinFont.drawLeftAlignedOnBone(sb, bigPackOfferAmount + "", pack2Bone, 1.5f);


                // An owned monthly subscription shows "ACTIVE" at a larger scale instead of the
                // price.
                if (!Game.monthlyOwned) Game.variantCoinFont.drawCenteredOnBone(sb, fuelSubPrice, price2Bone, 0.7f);
                else Game.variantCoinFont.drawCenteredOnBone(sb, "ACTIVE", price2Bone, 1f);
            } else {

                if (smallPackOfferCut > 0) {
                    drawPriceLeft(sb, 10, 0.45f, 0.8f, smallPackOfferAmount + "", smallPackOfferCut + "", pack1Bone);
                } else Game.variantCoinFont.drawCenteredOnBone(sb, smallPackOfferAmount + "", pack1Bone, 1f);
                if (bigPackOfferCut > 0) {
                    drawPriceLeft(sb, 13, 0.55f, 1f, bigPackOfferAmount + "", bigPackOfferCut + "", pack2Bone);
                } else Game.variantCoinFont.drawCenteredOnBone(sb, bigPackOfferAmount + "", pack2Bone, 1f);
            }

            // Fuel mode labels both buy buttons with offer prices; the other modes use pack
            // prices.
            Game.variantCoinFont.drawCenteredOnBone(sb, smallOfferPrice, buy1Bone, 0.4f);

            Game.variantCoinFont.drawCenteredOnBone(sb, bigOfferPrice, buy2Bone, 0.4f);


            if (effect != null) {
                effect.draw(sb);
            }
        } else {
            // Coin subscription layout: subscription coin count with a "COINS" caption, its price
            // or "ACTIVE", and both coin packs.
            if (showCoinSub) {
                Game.variantCoinFont.drawCenteredOnBone(sb, coinSubCoins + "", coinSubCountBone, 0.9f);
                if (!Game.quarterlyOwned)
                    Game.variantCoinFont.drawCenteredOnBone(sb, coinSubPrice, price2Bone, 0.75f);
                else Game.variantCoinFont.drawCenteredOnBone(sb, "ACTIVE", price2Bone, 1f);
                Game.variantCoinFont.drawOnBoneWithOffset(sb, "COINS", coinSubCountBone, 25, 0.45f);
                if (pack1CutReward > 0) {
                    drawPriceCentered(sb, 10, 0.6f, 1f, pack1Reward + "", pack1CutReward + "", pack1Bone);
                } else Game.variantCoinFont.drawLeftAlignedOnBone(sb, pack1Reward + "", pack1Bone, 1f);
                if (pack2CutReward > 0) {
                    drawPriceCentered(sb, 10, 0.6f, 1f, pack2Reward + "", pack2CutReward + "", pack2Bone);
                } else Game.variantCoinFont.drawLeftAlignedOnBone(sb, pack2Reward + "", pack2Bone, 1f);
            } else if (showValuePack) {
                Game.variantCoinFont.drawOnBone(sb, valuePackCoinReward + "", valuePackCoinsBone);
                Game.variantCoinFont.drawCenteredOnBone(sb, valuePackPrice + "", priceBone, 0.6f);
                if (pack1CutReward > 0) {
                    drawPriceCentered(sb, 10, 0.6f, 1f, pack1Reward + "", pack1CutReward + "", pack1Bone);
                } else Game.variantCoinFont.drawLeftAlignedOnBone(sb, pack1Reward + "", pack1Bone, 0.9f);
                if (pack2CutReward > 0) {
                    drawPriceCentered(sb, 10, 0.6f, 1f, pack2Reward + "", pack2CutReward + "", pack2Bone);
                } else Game.variantCoinFont.drawLeftAlignedOnBone(sb, pack2Reward + "", pack2Bone, 0.9f);
            } else {
                if (pack1CutReward > 0) {
                    drawPriceLeft(sb, 10, 0.45f, 0.8f, pack1Reward + "", pack1CutReward + "", pack1Bone);
                } else Game.variantCoinFont.drawCenteredOnBone(sb, pack1Reward + "", pack1Bone, 1f);
                if (pack2CutReward > 0) {
                    drawPriceLeft(sb, 13, 0.55f, 1f, pack2Reward + "", pack2CutReward + "", pack2Bone);
                } else Game.variantCoinFont.drawCenteredOnBone(sb, pack2Reward + "", pack2Bone, 1f);

            }

            Game.variantCoinFont.drawCenteredOnBone(sb, pack1Price, buy1Bone, 0.4f);
            Game.variantCoinFont.drawCenteredOnBone(sb, pack2Price, buy2Bone, 0.4f);
        }
        // Debug-only line near the top of the screen, drawn from the current animation id.
        if (Log2.enabled) {
            Bitmap2.drawTextCentered(sb, PlatformService.getStoredValue(skeleton.animationId), GameManager.screenWidth * 0.5f, GameManager.screenHeight * 0.95f, Point3.ZERO);
        }
    }

    // Draws the amount below the bone and the struck-through old amount above it, both centered on the bone.
    public final void drawPriceLeft(PolygonSpriteBatch sb, float dx, float offerScale, float coinScale, String coinAmount, String cutPrice, Bone bone) {
        float x = bone.getWorldX();
        float y = bone.getWorldY() - dx;
        // Both scales follow the bone's X scale, so the labels shrink with the skeleton after
        // resize.
        float scale = coinScale * bone.getScaleX();
        Game.variantCoinFont.getTextWidth(coinAmount);
        Game.variantCoinFont.drawCentered(sb, "" + coinAmount, x, y, scale);
        x = bone.getWorldX();
        y = bone.getWorldY() + dx;
        scale = offerScale * bone.getScaleX();
        float width = Game.variantCoinFont.getTextWidth(cutPrice) * scale;
        Game.variantCoinFont.drawCenteredColored(sb, "" + cutPrice, x, y, scale, 192, 192, 192, 255);
        if (crossSprite != null) {
            float imageWidth = crossSprite.getWidth();
            float imageScale = (width / imageWidth) + 0.02f;
            Bitmap2.drawCentered(sb, this.crossSprite, x, y + 2f, imageScale);
        }
    }

    // Draws the amount from the bone onwards and the struck-through old amount above the middle of it.
    public final void drawPriceCentered(PolygonSpriteBatch sb, float dx, float offerScale, float coinScale, String coinAmount, String cutPrice, Bone bone) {
        float x = bone.getWorldX();
        float y = bone.getWorldY() - dx;
        float scale = coinScale * bone.getScaleX();
        float width = Game.variantCoinFont.getTextWidth(coinAmount) * scale;
        Game.variantCoinFont.drawLeftAligned(sb, "" + coinAmount, x, y, scale);
        x = (bone.getWorldX()) + (width / 2);
        y = bone.getWorldY() + dx;
        scale = offerScale * bone.getScaleX();
        width = Game.variantCoinFont.getTextWidth(cutPrice) * scale;
        Game.variantCoinFont.drawCenteredColored(sb, "" + cutPrice, x, y, scale, 192, 192, 192, 255);
        if (crossSprite != null) {
            float imageWidth = crossSprite.getWidth();
            float imageScale = (width / imageWidth) + 0.02f;
            Bitmap2.drawCentered(sb, this.crossSprite, x, y + 2f, imageScale);
        }
    }


    /**
     * Rebuilds tracked hit boxes: the subscription box when coin subscription or super fuel
     * applies, then either the value pack box or buy2Box, so two boxes can be collected.
     */
    public void onShow() {

        HitboxTracker.clear();
        if (showCoinSub || ((isFuelMode) && (isSuperFuel))) HitboxTracker.collectByName(hitTester, "superCoinSubBox", 0.6f);
        if (showValuePack && !isFuelMode) HitboxTracker.collectByName(hitTester, "valuePackBox", 0.6f);
        else HitboxTracker.collectByName(hitTester, "buy2Box", 0.6f);
    }

    /**
     * Ignored while shown, so the mode cannot change under a visible popup. The setup picks
     * animation names by priority: fuel mode first, then coin subscription, then value pack, then
     * plain coin packs.
     */
    public void configure(boolean isFuelSystem) {
        if (shown) return;
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other value,
        // including a missing string, turns the value pack off.
        boolean config = Boolean.parseBoolean(SaveMeConfig.config.get("showSaveMeValuePack").asString());
        showValuePack = config && (!Game.subscriptionPending && !Game.annualOwned);
        isFuelMode = isFuelSystem;

        if (isFuelMode) {
            isSuperFuel = GameConfig.isFuelSystemActive();
            if (isSuperFuel) {
                enterAnim = PlatformService.hashString("superFuelSub_enter");
                exitAnim = PlatformService.hashString("superFuelSub_exit");
                idleAnim = PlatformService.hashString("superFuelSub_idle");
                buy1Anim = PlatformService.hashString("superFuelSub_buy1Press");
                buy2Anim = PlatformService.hashString("superFuelSub_buy2Press");
                closeAnim = PlatformService.hashString("superFuelSub_closePress");
            } else {
                enterAnim = PlatformService.hashString("fuelPack_enter");
                exitAnim = PlatformService.hashString("fuelPack_exit");
                idleAnim = PlatformService.hashString("fuelPack_idle");
                buy1Anim = PlatformService.hashString("fuelPack_buy1Press");
                buy2Anim = PlatformService.hashString("fuelPack_buy2Press");
                closeAnim = PlatformService.hashString("fuelPack_closePress");
            }
        } else if (showCoinSub) {
            enterAnim = PlatformService.hashString("superCoinSub_enter");
            exitAnim = PlatformService.hashString("superCoinSub_exit");
            idleAnim = PlatformService.hashString("superCoinSub_idle");
            buy1Anim = PlatformService.hashString("superCoinSub_buy1Press");
            buy2Anim = PlatformService.hashString("superCoinSub_buy2Press");
            closeAnim = PlatformService.hashString("superCoinSub_closePress");
        } else if (showValuePack) {
            enterAnim = PlatformService.hashString("valuePack_enter");
            exitAnim = PlatformService.hashString("valuePack_exit");
            idleAnim = PlatformService.hashString("valuePack_idle");
            buy1Anim = PlatformService.hashString("valuePack_buy1Press");
            buy2Anim = PlatformService.hashString("valuePack_buy2Press");
            closeAnim = PlatformService.hashString("valuePack_closePress");
        } else {
            enterAnim = PlatformService.hashString("coinPack_enter");
            exitAnim = PlatformService.hashString("coinPack_exit");
            idleAnim = PlatformService.hashString("coinPack_idle");
            buy1Anim = PlatformService.hashString("coinPack_buy1Press");
            buy2Anim = PlatformService.hashString("coinPack_buy2Press");
            closeAnim = PlatformService.hashString("coinPack_closePress");
        }


        // These three press animations are set in every mode; only the modes whose boxes can be
        // tapped reach them.
        valuePackBuyAnim = PlatformService.hashString("valuePack_valuePackBuyPress");
        fuelBuyAnim = PlatformService.hashString("superFuelSub_fuelBuyPress");
        coinBuyAnim = PlatformService.hashString("superCoinSub_coinBuyPress");
        shown = true;
        // Resetting to the setup pose clears leftovers of the previous run before the enter
        // animation starts.
        skeleton.skeleton.setToSetupPose();

        skeleton.setAnimation(enterAnim, false);
        skeleton.update();
        skeleton.update();

        // Tracked boxes are cleared here and collected again when the enter animation ends.
        HitboxTracker.clear();
    }

    /**
     * Scales hit boxes and the root bone to fixed values, whatever the screen size. The skeleton
     * update must come before updateBounds so the hit areas are measured on the new pose.
     */
    public void resize() {
        BoundingBoxTarget bbaValuePack = BoundingBoxTarget.find(hitTester.getSkeleton(), "valuePackBox");
        BoundingBoxTarget bbaBuy1 = BoundingBoxTarget.find(hitTester.getSkeleton(), "buy1Box");
        BoundingBoxTarget bbaBuy2 = BoundingBoxTarget.find(hitTester.getSkeleton(), "buy2Box");
        BoundingBoxTarget bbaClose = BoundingBoxTarget.find(hitTester.getSkeleton(), "closeBox");

        bbaValuePack.scaleY = 0.55f;
        bbaValuePack.scaleX = 0.55f;

        bbaBuy1.scaleY = 0.5f;
        bbaBuy1.scaleX = 0.5f;

        bbaBuy2.scaleY = 0.5f;
        bbaBuy2.scaleX = 0.5f;

        bbaClose.scaleY = 0.5f;
        bbaClose.scaleX = 0.5f;

        skeleton.skeleton.getRootBone().setScale(0.5f);
        skeleton.update();

        hitTester.updateBounds();
        if (effect != null)
            effect.resize();
    }

    /* The names level select uses for this popup. */
    public boolean isShowing() { return isVisible(); }

    public boolean contains(int x, int y) { return isTouchInside(x, y); }

    public void handleTouch(int x, int y) { handleTap(x, y); }

    public Object findTarget(int x, int y) { return getTouchedBox(x, y); }

    public void registerSurfaces() { onShow(); }

    public Object getDefaultTarget() { return getBoxName(); }

    public void close() { closeOnBack(); }

    public void draw(PolygonSpriteBatch sb) { render(sb); }

    /** Leaving the screen: the fuel widget inside stops with it. */
    public void pause() {
        // Only the fuel widget needs pausing; without the fuel system nothing happens.
        if (effect != null) effect.pause();
    }
}
