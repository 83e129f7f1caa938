package app.iap3;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;

import app.analytics.Analytics;
import app.core.Bitmap2;
import app.core.SpineActor;
import app.game.Game;
import app.iap.PromoSpot;
import app.iap2.IapManager;
import app.iap2.IapPurchase;
import app.iap2.PurchaseEntry;
import app.util.Logger;
import app.util.Utility;
import game.BitmapFont;
import game.Point3;
import game.SkeletonHitTester;
import game.SpriteActor;
import manager.BaseManager;
import params.ParamMap;

/**
 * A dynamic-offer popup built from its promo spot: the spot's skeleton (with its bounding boxes as
 * buy buttons), the price and count-down texts on the spot's bones, and the minimized icon. A spot
 * of display type SCREEN uses this class as it is; PurchasePopup2 (multiple packs) and
 * SubscriptionOverlay (subscription plans) extend it.
 */
public class PurchasePopup {
    /** Events reported for a popup. */
    public enum IapEvent {
        IMPRESSION, DISMISS, PURCHASE, PURCHASED_FINISHED, PURCHASE_CANCELLED, STICKER_IMPRESSION,
        STICKER_IMPRESSION_SUBSCRIPTION
    }

    public PromoSpot data;
    public PromoSpot.DisplayType popupType;
    public SpineActor skeleton;
    public SkeletonHitTester button;
    public SpriteActor minimizedButton;
    public BitmapFont font;
    public Bitmap2 texture;
    /** Bone of the price text (the spot's priceBone) and of the count-down (its timeBone). */
    public Bone titleBone;
    public Bone priceBone;
    /** Font scales of the price text (posX) and of the count-down (scale). */
    public float posX = 1f;
    public float scale = 1f;
    public float elapsed;
    public float animTime;
    public String priceText = "BUY";
    public String timerText = "";
    public boolean expired;
    public boolean active;
    public boolean autoImpression;
    public boolean pendingFlag;
    public AppEnvironment offers;
    public Thread purchaseThread;

    public PurchasePopup(PromoSpot data) {
        this.data = data;
        popupType = data.displayType;
        initialize();
    }

    /** Loads the spot's skeleton, its bones and buttons, and the minimized icon. */
    public void initialize() {
        try {
            font = Game.gameplayFont;
            if (data.atlasFile != null && data.skeletonJson != null) {
                TextureAtlas atlas = new TextureAtlas(Gdx.files.absolute(data.atlasFile.getAbsolutePath()));
                SkeletonJson json = new SkeletonJson(atlas);
                json.setScale(data.importScale > 0 ? data.importScale : 1f);
                SkeletonData skeletonData = json.readSkeletonData(Gdx.files.absolute(data.skeletonJson.getAbsolutePath()));
                skeleton = new SpineActor(null, atlas, skeletonData);
                skeleton.skeleton.setPosition(data.positionX, data.positionY);
                if (data.animation != null) skeleton.setAnimationByName(data.animation, true);
                skeleton.update();
                button = new SkeletonHitTester(skeleton.skeleton);
                if (data.priceBone != null) titleBone = skeleton.skeleton.findBone(data.priceBone);
                if (data.timeBone != null) priceBone = skeleton.skeleton.findBone(data.timeBone);
                if (data.priceFontScale > 0) posX = data.priceFontScale;
                if (data.timeFontScale > 0) scale = data.timeFontScale;
            }
            if (data.iconFile != null) {
                Bitmap2 icon = new Bitmap2(new Texture(Gdx.files.absolute(data.iconFile.getAbsolutePath())));
                minimizedButton = SpriteActor.createSingle(0, 0, 0, icon);
                if (data.iconImportScale > 0) minimizedButton.setScaleFactor(data.iconImportScale);
            }
        } catch (Exception e) {
            Logger.log("<<DynamicIAP>> popup assets of " + data.productId + " not loaded: " + e.getMessage());
        }
    }

    public void update() {
        if (isShowing() && skeleton != null) {
            skeleton.update();
            if (button != null) button.update();
        }
    }

    public boolean isActive() {
        return active;
    }

    public boolean isShowing() {
        return data.state == PromoSpot.State.SHOWING;
    }

    public boolean isPurchased() {
        return data.state == PromoSpot.State.PURCHASED;
    }

    /** True while the store config's subscription offer applies to this popup. */
    public boolean isOfferApplicable() {
        return offers != null && offers.animationName != null;
    }

    public void show() {
        elapsed = data.getScale();
        data.state = PromoSpot.State.SHOWING;
        trackEvent(IapEvent.IMPRESSION);
    }

    public void minimize() {
        elapsed = 0;
        data.state = PromoSpot.State.MINIMIZED;
    }

    public void dismiss() {
        minimize();
        active = false;
        trackEvent(IapEvent.DISMISS);
    }

    public void refreshSkin() {
        if (skeleton != null) skeleton.setAnimationByName(data.animation, true);
    }

    public void setPosition(Point3 position) {
        if (skeleton != null) skeleton.skeleton.setPosition(position.x, position.y);
    }

    public void updatePriceText() {
        if (data.getPrice() == null || data.getPrice().equals("-1")) {
            priceText = "BUY";
        } else {
            String currency = data.getCurrency() == null ? "" : data.getCurrency().trim();
            priceText = (currency + " " + data.getPrice().trim()).trim();
        }
    }

    /** Shows the plan's animation; auto tells whether the popup came up by itself. */
    public void purchaseSubscription(String auto, String animation) {
        autoImpression = Boolean.parseBoolean(auto);
        if (skeleton != null && animation != null) skeleton.setAnimationByName(animation, true);
    }

    public void onMessage(String message) {
    }

    /** The selector to focus while showing (the spot's forced selector), or null. */
    public Object getButton() {
        return isShowing() ? data.forceSelector : null;
    }

    /** Name of the bounding box under the point while showing, the icon while minimized, else null. */
    public Object hitTest(float x, float y) {
        if (isShowing()) {
            if (button != null && button.hits(x, y)) return button.hitTestName(x, y);
        } else if (data.state == PromoSpot.State.MINIMIZED) {
            if (minimizedButton != null && minimizedButton.containsPointF(x, y)) return minimizedButton;
        }
        return null;
    }

    public Object onTouchResult(float x, float y) {
        return hitTest(x, y);
    }

    /** A buy box starts the purchase of the spot's sku; the minimized icon shows the popup again. */
    public boolean onTouch(float x, float y) {
        if (isShowing()) {
            if (button != null && button.hits(x, y)) {
                trackEvent(IapEvent.PURCHASE);
                startPurchase(data.sku, "");
                return true;
            }
        } else if (data.state == PromoSpot.State.MINIMIZED) {
            if (minimizedButton != null && minimizedButton.containsPointF(x, y)) {
                show();
                PopupManager.onChanged();
                return true;
            }
        }
        return false;
    }

    /** Buys through the store on a thread of its own; the store's answer goes to handlePurchaseResult. */
    public void startPurchase(final String sku, final String payload) {
        purchaseThread = new Thread(new Runnable() {
            @Override
            public void run() {
                PurchaseEntry entry = IapManager.purchaseWithDialog(sku);
                handlePurchaseResult(entry == null ? null : entry.purchase, entry == null ? -1 : entry.index, sku);
            }
        });
        purchaseThread.start();
    }

    /** 101 (bought) and 103 (already owned) grant the spot; 105 is a cancel. */
    public void handlePurchaseResult(IapPurchase purchase, int result, String sku) {
        if (result == 101 || result == 103) {
            if (purchase != null) IapManager.fulfillPurchase(purchase);
            Utility.putExtensionString("Dynamic_" + data.productId, "true");
            data.state = PromoSpot.State.PURCHASED;
            data.markPurchased();
            trackEvent(IapEvent.PURCHASED_FINISHED);
        } else if (result == 105) {
            trackEvent(IapEvent.PURCHASE_CANCELLED);
        }
    }

    public void paint(PolygonSpriteBatch spriteBatch, boolean shallPaint) {
        if (isShowing() && skeleton != null) {
            SpineActor.render(spriteBatch, skeleton.skeleton);
            if (font != null && titleBone != null && priceText != null) {
                font.drawColored(priceText, spriteBatch, titleBone.getWorldX() - posX * (font.getTextWidth(priceText) / 2),
                        titleBone.getWorldY() - posX * (font.getLineHeight() / 2), 255, 255, 255, 255, posX);
            }
        } else if (data.state == PromoSpot.State.MINIMIZED && minimizedButton != null) {
            minimizedButton.draw(spriteBatch);
        }
    }

    public void trackEvent(IapEvent event) {
        ParamMap map = new ParamMap();
        map.put("pack", data.productId);
        map.put("spot", screenName(BaseManager.screenId));
        map.put("isAutoImpression", autoImpression);
        Analytics.send("dynamicIap_" + event.name().toLowerCase(), map, false);
    }

    /** The spot name of a screen priority, as PromoSpot.parseSpotId reads it. */
    public String screenName(int spotId) {
        String[] names = {"menu", "level_select", "character_select", "level_loading", "level_pause",
                "level_complete", "level_over", "help", "credits", "gameplay", "dynamic_iap"};
        return spotId >= 0 && spotId < names.length ? names[spotId] : "unknown";
    }

    /** Time left until expireTime (ms) as h:mm:ss; expired once it has passed. */
    public String formatTimeLeft(long expireTime) {
        long left = (expireTime - System.currentTimeMillis()) / 1000;
        expired = left <= 0;
        if (expired) return "";
        return String.format("%d:%02d:%02d", left / 3600, (left / 60) % 60, left % 60);
    }
}
