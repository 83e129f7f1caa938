/*
 * Holds the game-wide coin balance in static state, stored as text under the "StarsCollected"
 * settings key. load reads it back, falling back to startingBalance. spend and earn save at once,
 * while add and addWithEvent change only memory until a later save; addWithEvent also sends a
 * "currencySource" analytics event. The draw helpers render the current balance beside a coin icon
 * in several layouts, using the font and images the caller passes in.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.core.Bitmap2;
import app.core.GameAnalytics;
import app.core.Settings2;
import app.iap3.PopupManager;
import game.BitmapFont;
import game.GameManager;
import game.MathUtil;
import game.Point3;
import params.ParamMap;

public abstract class Wallet {

    private static int balance;
    public static int pickupCount;
    /**
     * Used by load only when nothing is stored yet.
     */
    private static int startingBalance = 200;
    private static BitmapFont font;

    public static void reset() {
        // Sets 20000 in memory without saving and drops the cached font.
        balance = 20000;
        font = null;
    }

    public static boolean spend(int amount) {
        // A spend beyond the balance is refused and leaves the balance as it was.
        if (amount > balance) {
            return false;
        }
        // An amount equal to the balance is allowed; for example, 50 from 50 leaves 0.
        balance -= amount;
        save();
        return true;
    }

    public static void earn(int amount) {
        balance += amount;
        save();
    }

    public static void add(int amount) {
        balance += amount;
    }

    public static void addWithEvent(int amount,String place) {
        balance += amount;
        logEvent(place, amount);
    }
    public static boolean isOffline(int cb, String res) {
        // The result depends only on whether PopupManager has an active popup: true when none is
        // shown.
        return !PopupManager.hasActivePopup();
    }

    public static boolean canAfford(int amount)
    {
        return getBalance()>=amount;
    }

    public static void save()
    {
        Settings2.putString("StarsCollected",""+balance);
    }

    public static void logEvent(String name, int count) {
        // Any exception while building or sending the event is printed and swallowed, so the
        // balance change that came first still stands.
        try {
            ParamMap data = new ParamMap();
            data.put("place", name);
            data.put("level", LevelSettings.level);
            data.put("count", ""+count);
            GameAnalytics.addVariantName(data);
            GameAnalytics.sendEvent("currencySource", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getBalance()
    {
        return balance;
    }

    public static void loadFont()
    {
        try {
            // On failure the error is printed and font keeps its previous value.
            font = new BitmapFont("/Images/GUI/storeScreen/font/storeFont1");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void drawBalance(PolygonSpriteBatch pbg, BitmapFont font, Bitmap2 coinIcon, float alpha, float coinAlpha) {
        String text = " " + MathUtil.formatCompact(Wallet.getBalance());
        if (coinIcon != null) {
            Bitmap2.drawWithOrigin(pbg, coinIcon, GameManager.screenWidth * 0.63f, GameManager.screenHeight * 0.04f, 0, 0, 0, 1.5f, 1.5f);
        }
        font.drawColored(text, pbg, GameManager.screenWidth * 0.70f, GameManager.screenHeight * 0.042f, 0, 0, 0, 255, alpha);
    }

    public static void drawCoinReward(PolygonSpriteBatch pbg, BitmapFont font, Bitmap2 coinIcon, float alpha, float coinAlpha, Point3 pos) {

        String text = " x" + MathUtil.formatCompact(getBalance());
        Bitmap2.drawWithOrigin(pbg, coinIcon, pos.x, pos.y, 0, 0, 0, coinAlpha, coinAlpha);
        font.drawColored(text, pbg, pos.x + coinIcon.getWidth() / 2, pos.y + coinIcon.getHeight() * 0.2f, 255, 255, 255, 255, alpha);
    }

    public static void drawPriceTag(PolygonSpriteBatch pbg, BitmapFont font, Bitmap2 background, Bitmap2 coinIcon, float alpha, float coinAlpha, Point3 pos) {

        String text = " " + Wallet.getBalance();
        float textX = pos.x;
        // coinAlpha acts as the scale here. For example, a 40-pixel background at scale 1.5 gives
        // textY = pos.y + 30, its scaled vertical centre.
        float textY = pos.y + background.getHeight() / 2 * coinAlpha * 1.0f;

        if (coinIcon != null) {
            Bitmap2.draw(pbg, coinIcon, textX + (background.getWidth() * coinAlpha) * 0.9f, textY - coinIcon.getHeight() / 2);
        }
        font.drawColored(text, pbg, textX + background.getWidth() * 0.95f * coinAlpha, textY - alpha * font.getLineHeight() / 2, 255, 255, 255, 255, alpha);
        Bitmap2.drawWithOrigin(pbg, background, pos.x, textY - (background.getHeight() * coinAlpha) / 2, 0, 0, 0, coinAlpha, coinAlpha);
    }

    public static void drawCoinCount(PolygonSpriteBatch pbg, BitmapFont font, Bitmap2 coinIcon, float alpha, float coinAlpha, Point3 pos) {

        String text = " x" + Wallet.getBalance();
        Bitmap2.drawWithOrigin(pbg, coinIcon, pos.x, pos.y, 0, 0, 0, coinAlpha, coinAlpha);
        font.drawColored(text, pbg, pos.x + coinIcon.getWidth() / 2, pos.y + coinIcon.getHeight() * 0.2f, 255, 255, 255, 255, alpha);
    }

    public static void load() {
        // Integer.parseInt throws NumberFormatException if the stored text is not a whole number.
        balance = Integer.parseInt(Settings2.getStringOr("StarsCollected", "" + startingBalance));
    }
}
