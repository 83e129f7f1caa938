/*
 * Shows a pack offer as a popup that plays a skeleton animation with a price label and countdown
 * while showing, or draws a small icon while minimized. The popup's state lives in data.state and
 * moves between SHOWING, MINIMIZED and PURCHASED through show, minimize, dismiss and
 * handlePurchaseResult. Every pack is looked up in owner.packs by the string form of an entry in
 * productKeys, which is read once in the constructor. A tap on a pack's bounding box starts a
 * purchase of that pack's sku unless a Settings2 flag stored under the sku is "true". The purchase
 * result sets that flag and grants the pack's outputs, and the whole spot becomes PURCHASED only
 * once every pack's flag is "true".
 */
package app.iap3;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

import app.core.Bitmap2;
import app.core.IapManager;
import app.core.KeyValueStore;
import app.core.PlatformService;
import app.core.Settings2;
import app.core.SpineActor;

import app.game.Game;

import app.iap.PackComponent;
import app.iap.PromoSpot;

import app.iap2.IapPurchase;

import app.util.Utility;

import game.GameManager;
import game.MathUtil;
import game.Point3;

import gameplay.SelectionManager;

import store.SubscriptionManager;

/**
 * This is an implementation of bought pack popup box.
 *
 */
public class PurchasePopup2 extends PurchasePopup {
    /**
     * The promo spot passed to the constructor, the same object given to the superclass, cast to
     * PackComponent; its packs map supplies every pack lookup here.
     */
    public PackComponent owner;
    /**
     * Filled by putPrices and passed to SubscriptionManager.recordRevoke; nothing here clears it,
     * so keys written by earlier calls stay in it.
     */
    public KeyValueStore params;

    /**
     * Pack keys taken from owner.packs in the constructor; an index into this array is the pack
     * index that putPrices and the loops use.
     */
    public Object[] productKeys;

    /**
     * Initialize the purchase dialog.
     *
     * @param promoSpot Originating promo spot.
     */
    public PurchasePopup2(Object promoSpot) {
        super((PromoSpot) promoSpot);

        autoImpression = false;
        active = true;

        owner = (PackComponent) promoSpot;
        params = new KeyValueStore();

        productKeys = owner.packs.keysArray();
    }

    /**
     * Update state.
     */
    @Override
    public void update() {
        if (data.state == PromoSpot.State.SHOWING) {
            // animTime eases a tenth of the way toward elapsed on each update and becomes the root
            // bone rotation; with animTime 0 and elapsed 1 it goes 0.1, then 0.19, then 0.271.
            animTime = MathUtil.lerp(animTime, elapsed, 0.1f);
            skeleton.skeleton.getRootBone().setRotation(animTime);
            skeleton.update();
            button.update();
        } else {
            // While not showing, onStart is called on the minimized button on every update.
            minimizedButton.onStart();
        }
    }

    /**
     * Copies the given output values of the pack at index i into the params.
     */
    public final void putPrices(int i, String[] keys) {
        // Each key is copied from pack i's outputMap into params under the same name; for example,
        // keys {"coins"} with coins mapped to "500" puts coins → "500".
        for (int j = 0; j < keys.length; j++) {
            params.put(keys[j], owner.packs.get(productKeys[i].toString()).outputMap.get(keys[j]));
        }
    }

    @Override
    public Object getButton() {

        // The forced selector is returned only while the popup is showing; in any other state the
        // result is null.
        if (isShowing()) {
            String result = data.forceSelector;

            if (result != null) {
                return result;
            }
        }

        return null;
    }

    @Override
    public boolean isPurchased() {
        return data.state == PromoSpot.State.PURCHASED;
    }

    @Override
    public boolean isShowing() {
        return data.state == PromoSpot.State.SHOWING;
    }


    @Override
    public void dismiss() {
        // Resetting elapsed to 0 blocks the MULTIPLE_POPUP background-tap branch in onTouch until
        // show sets elapsed from data.getScale().
        elapsed = 0;
        data.state = PromoSpot.State.MINIMIZED;

        // Unlike minimize, dismiss also clears active and tracks a DISMISS event.
        active = false;
        trackEvent(PurchasePopup.IapEvent.DISMISS);
        SelectionManager.frameCounter = 19;
    }


    @Override
    public void minimize() {
        elapsed = 0;
        data.state = PromoSpot.State.MINIMIZED;
        SelectionManager.frameCounter = 19;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void onMessage(String message) {

    }

    @Override
    public void handlePurchaseResult(IapPurchase purchase, int result, String sz) {
        Object[] keys;
        String[] pKeys = new String[]{};
        // Collect the output keys of the pack with the given sku.
        for (int i = 0; i < productKeys.length; i++) {
            // If several packs share the sku, the last match supplies the keys; if none matches,
            // pKeys stays empty and no outputs are granted.
            if (owner.packs.get(productKeys[i].toString()).skuId.equals(sz)) {
                keys = owner.packs.get(productKeys[i].toString()).outputMap.keysArray();
                pKeys = new String[keys.length];
                for (int j = 0; j < keys.length; j++)
                    pKeys[j] = (String) keys[j];
            }
        }
        // Results 101 and 103 take the completion path, 105 only tracks a cancellation, and any
        // other value only clears storage.
        if (result == 101 || result == 103) {
            for (int i = 0; i < productKeys.length; i++) {
                if (owner.packs.get(productKeys[i].toString()).skuId.equals(sz)) {
                    // The "true" flag under the sku is what onTouch reads to refuse a second
                    // purchase and what the loop below checks before marking the spot purchased.
                    Settings2.putString(owner.packs.get(productKeys[i].toString()).skuId, "true");
                    // Subscription packs copy their outputs into params and record them; other
                    // packs grant each output whose value is not "0".
                    if (owner.packs.get(productKeys[i].toString()).isSubscriptionProduct) {
                        putPrices(i, pKeys);
                        SubscriptionManager.recordRevoke("SuperWeeklyOTO", params, null);
                    } else {
                        for (int j = 0; j < pKeys.length; j++) {
                            String price = owner.packs.get(productKeys[i].toString()).outputMap.get(pKeys[j]);
                            if (!price.equals("0")) {
                                IapManager.grantItem(pKeys[j], price);
                            }
                        }
                    }
                }
            }
            trackEvent(IapEvent.PURCHASED_FINISHED);

            IapManager.removeAds();
            if (purchase != null) {
                app.iap2.IapManager.fulfillPurchase(purchase);
            }
            PlatformService.clearStorage();

            // If any pack's flag is not yet "true", the popup minimizes and returns without
            // becoming PURCHASED; with two packs and one bought, it stays on offer.
            for (int i = 0; i < productKeys.length; i++) {
                if (!Boolean.parseBoolean(Settings2.getStringOr(owner.packs.get(productKeys[i].toString()).skuId, "false"))) {
                    minimize();
                    PlatformService.clearStorage();
                    return;
                }
            }


            // Reached only when every pack's flag reads "true".
            Utility.putExtensionString("Dynamic_" + data.productId, "true");
            data.state = PromoSpot.State.PURCHASED;
            data.markPurchased();
        } else if (result == 105) {
            trackEvent(IapEvent.PURCHASE_CANCELLED);
            PlatformService.clearStorage();
        }

        PlatformService.clearStorage();
    }


    @Override
    public boolean onTouch(float x, float y) {
        if (data.state == PromoSpot.State.SHOWING) {
            if (button != null && button.hits(x, y)) {
                for (int i = 0; i < productKeys.length; i++) {
                    // The named region under the touch is compared with each pack's boundingBox,
                    // and a matching pack is the one bought.
                    if (button.hitTestName(x, y).equals(owner.packs.get(productKeys[i].toString()).boundingBox)) {
                        // A subscription pack has its flag reset to "false" unless
                        // Game.removeAdsOwned is set, so it can be bought again.
                        if (owner.packs.get(productKeys[i].toString()).isSubscriptionProduct && !Game.removeAdsOwned)
                            Settings2.putString(owner.packs.get(productKeys[i].toString()).skuId, "false");
                        trackEvent(IapEvent.PURCHASE);
                        if (!Boolean.parseBoolean(Settings2.getStringOr(owner.packs.get(productKeys[i].toString()).skuId, "false")))
                            startPurchase(owner.packs.get(productKeys[i].toString()).skuId, "");
                        else {
                            minimize();
                            PlatformService.showMessage("Already Purchased", "This product is Already Purchased");
                        }
                    }
                }

                return true;
            } else if (popupType == PromoSpot.DisplayType.MULTIPLE_POPUP && elapsed != 0) {
                autoImpression = false;

                dismiss();
                PopupManager.focusNext();
                PopupManager.onChanged();
                return true;
            }
        } else if (data.state == PromoSpot.State.MINIMIZED) {
            // While minimized, a tap on the icon reopens the popup.
            if (minimizedButton != null &&
                    minimizedButton.containsPoint((int) x, (int) y)) {
                show();
                PopupManager.onChanged();
                return true;
            }
        }

        return false;
    }

    @Override
    public Object hitTest(float x, float y) {
        if (data.state == PromoSpot.State.SHOWING) {
            if (button != null && button.hits(x, y)) {
                String box = button.hitTestName(x, y);

                for (int i = 0; i < productKeys.length; i++) {
                    if (box.equals(owner.packs.get(productKeys[i].toString()).boundingBox))
                        return box;
                }
            }
            // While showing, a position that is not on a pack box still yields "-999" rather than
            // null.
            return "-999";
        } else if (data.state == PromoSpot.State.MINIMIZED) {
            if (minimizedButton != null && minimizedButton.containsPointF(x, y)) {
                return minimizedButton;
            }
        }
        return null;
    }


    @Override
    public void paint(PolygonSpriteBatch spriteBatch, boolean shallPaint) {
        if (GameManager.currentCanvas == null) {
            return;
        }

        // A price text that is null, "-1" or ":1" is shown as "BUY".
        if (priceText == null || priceText.equals("-1") || priceText.equals(":1"))
            priceText = "BUY";

        // With shallPaint, the skeleton and texts are drawn and the minimized button gets a debug
        // render. Otherwise the screen is first dimmed with black at alpha 210 of 255, the icon is
        // placed from the data spot tables for PopupManager.getState(), and the button bounds are
        // drawn.
        if (shallPaint) {
            try {
                if (data.state == PromoSpot.State.SHOWING) {
                    SpineActor.render(spriteBatch, skeleton.skeleton);

                    // The title is centred on titleBone by subtracting half the text width times
                    // posX, which is also the draw scale; with width 40 and posX 2, x is bone x
                    // minus 40.
                    font.drawColored(priceText, spriteBatch,
                            titleBone.getX() - posX * (font.getTextWidth(priceText) / 2),
                            titleBone.getY() - posX * (font.getLineHeight() / 2), 255, 255, 255, 255, posX);

                    String pend = formatTimeLeft(data.expireTime);
                    timerText = pend;

                    // The countdown is centred on priceBone shifted by data.positionX and
                    // positionY, and it is skipped when the offer is expired or there is no
                    // priceBone.
                    if (!expired && priceBone != null) {
                        font.drawColored(pend, spriteBatch,
                                priceBone.getX() + data.positionX - scale * (font.getTextWidth(timerText) / 2),
                                priceBone.getY() + data.positionY - scale * (font.getLineHeight() / 2), 255, 255, 255, 255, scale);
                    }
                }
                else
                    {
                    if (data.state == PromoSpot.State.MINIMIZED) {

                    minimizedButton.renderDebug(spriteBatch);
                    }
                }
            } catch (Exception ex) {
                System.out.println("IAP paint exception " + ex.getMessage());
                ex.printStackTrace();
            }
        } else {
            try {
                if (data.state == PromoSpot.State.SHOWING) {
                    Bitmap2.drawRectAlpha(spriteBatch, 0, 0, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 210);

                    SpineActor.render(spriteBatch, skeleton.skeleton);

                    try {
                        font.drawColored(priceText, spriteBatch,
                                titleBone.getX() - posX * (font.getTextWidth(priceText) / 2),
                                titleBone.getY() - posX * (font.getLineHeight() / 2), 255, 255, 255, 255, posX);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                    String pend = formatTimeLeft(data.expireTime);
                    timerText = pend;

                    if (!expired && priceBone != null) {

                        font.drawColored(pend, spriteBatch,
                                priceBone.getX() + data.positionX - scale * (font.getTextWidth(timerText) / 2),
                                priceBone.getY() + data.positionY - scale * (font.getLineHeight() / 2), 255, 255, 255, 255, scale);
                    }
                } else if (data.state == PromoSpot.State.MINIMIZED) {
                    minimizedButton.setPosX((Float) this.data.spotX.get(PopupManager.getState()));
                    minimizedButton.setPosY((Float) this.data.spotY.get(PopupManager.getState()));
                    minimizedButton.setScaleFactor((Float) this.data.spotIconScale.get(PopupManager.getState()));
                    minimizedButton.draw(spriteBatch);
                }

                if (button != null) {
                    button.drawBounds(spriteBatch, Point3.ZERO);
                }
            } catch (Exception ex) {
                System.out.println("IAP paint exception " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void refreshSkin() {
        skeleton.setAnimationByName(data.animation, true);
    }

    @Override
    public void setPosition(Point3 position) {
        skeleton.skeleton.setPosition(position.x, position.y);
    }

    @Override
    public void updatePriceText() {

        // Until Game.newLevelUnlocked is set, the label is always "BUY".
        if (!Game.newLevelUnlocked) {
            priceText = "BUY";
            return;
        }

        if (data.getPrice().equals("-1")) {
            priceText = "-1";
            return;
        } else {
            int index = 0;
            // Finds the first digit so that any prefix before it is dropped; "$4.99" gives index
            // 1, val "4.99", and with currency "USD" the label "USD 4.99". With no digit, index
            // stays 0 and the whole string is kept.
            for (int i = 0; i < data.getPrice().length(); i++) {
                if (Character.isDigit(data.getPrice().charAt(i))) {
                    index = i;
                    break;
                }
            }
            int curCount = data.getPrice().length();
            String val = data.getPrice().substring(index, curCount);
            String code = data.getCurrency();
            // A currency that is exactly one space is replaced by "USD".
            if (data.getCurrency().equalsIgnoreCase(" "))
                code = "USD";
            priceText = code.trim() + " " + val.trim();
        }

    }

    @Override
    public void show() {
        animTime = 0;
        // elapsed becomes the target angle that update eases the root bone toward from 0.
        elapsed = data.getScale();

        data.state = PromoSpot.State.SHOWING;
        trackEvent(PurchasePopup.IapEvent.IMPRESSION);

    }
}
