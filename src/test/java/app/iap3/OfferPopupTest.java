/*
 * Runs an offer popup, the subscription overlay and the store screen against real assets, with
 * headless GL underneath. setUp finds src/main/assets, builds an AppCompat activity, loads the
 * libGDX natives, installs HeadlessGL20 and proxies for Graphics, Files and Application whose
 * answers come from answer, and creates a GameApp with a skeleton renderer and the gameplay font.
 * It serves the menu_settings skeleton through BackendServer as offer o2's files, registers a
 * product in StandInStore, collects billing error tags, waits for the store to be ready, and
 * empties the offer file folder. Each test either feeds BaseManager.init or builds a spot
 * directly, then steps PopupManager and the popup or view through their actions.
 */
package app.iap3;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import app.extension.ExtensionManager;
import app.game.Game;
import app.iap.PromoSpot;
import app.util.Utility;
import game.BitmapFont;
import manager.BaseManager;
import standin.BackendServer;
import standin.gl.HeadlessGL20;

/** The queued offer popup is built from its downloaded files, shown, minimised, restored by a tap, dismissed; a buy stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class OfferPopupTest {
    BackendServer backend;
    File assets;

    /**
     * One answer serves every proxied libGDX interface: posted runnables run inline, the type
     * reported is Android, file lookups map to real files, and every other call returns a zero or
     * null that fits its return type, so primitive returns never unbox null.
     */
    static Object answer(Method method, Object[] args, File assets) {
        String name = method.getName();
        if (name.equals("postRunnable")) {
            ((Runnable) args[0]).run();
            return null;
        }
        if (name.equals("getType")) {
            return Application.ApplicationType.Android;
        }
        // Any method that returns a FileHandle and takes a String first is treated as a file
        // lookup, whatever its name.
        if (method.getReturnType() == FileHandle.class && args != null && args.length >= 1 && args[0] instanceof String) {
            String path = (String) args[0];
            // downloaded offer files are read by their absolute paths, whatever the file type asked
            boolean absolute = name.equals("absolute") || (args.length > 1 && args[1] == Files.FileType.Absolute)
                    || new File(path).isFile();
            // Relative paths resolve under the assets folder, and a leading slash is dropped, so
            // /Font/font_gameplay maps to assets/Font/font_gameplay.
            return absolute ? new FileHandle(new File(path)) : new FileHandle(new File(assets, path.startsWith("/") ? path.substring(1) : path));
        }
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return Boolean.FALSE;
        }
        if (type == int.class) {
            return Integer.valueOf(0);
        }
        if (type == long.class) {
            return Long.valueOf(0L);
        }
        // Graphics has float getters such as getDeltaTime, so float needs its own zero as well.
        if (type == float.class) {
            return Float.valueOf(0f);
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    <T> T proxy(Class<T> type) {
        // The lambda reads the assets field at each call, so assets must be set before any proxy
        // method runs.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, (p, m, a) -> answer(m, a, assets));
    }

    @Before
    public void setUp() throws Exception {
        // The assets folder is looked up from the parent directory first and then from the current
        // one, because the working directory differs between build runs.
        assets = new File("../src/main/assets").exists() ? new File("../src/main/assets") : new File("src/main/assets");
        org.robolectric.android.controller.ActivityController<androidx.appcompat.app.AppCompatActivity> controller =
                Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class);
        controller.get().setTheme(com.taltavik.newgameproject.R.style.Theme_AppCompat_Light_NoActionBar);
        Activity activity = controller.setup().get();
        ExtensionManager.activity = activity;
        ExtensionManager.isFirstFocus = false;
        ExtensionManager.listeners = new java.util.ArrayList();
        ExtensionManager.idsDictHolder = new params.ParamMap();
        Utility.resetState();
        // The natives are loaded before the GL, the skeleton renderer and the font below are
        // created.
        GdxNativesLoader.load();
        // gl and gl20 point to the same HeadlessGL20 object, so code using either one reaches it.
        Gdx.gl = Gdx.gl20 = new HeadlessGL20();
        Gdx.graphics = proxy(Graphics.class);
        Gdx.files = proxy(Files.class);
        Gdx.app = proxy(Application.class);
        // State is reset only when no value store exists yet, so values set by an earlier test in
        // the same JVM are kept.
        if (app.core.PlatformService.valueStore == null) {
            app.core.PlatformService.resetState();
        }
        app.core.GameApp game = new app.core.GameApp(null);
        game.skeletonRenderer = new com.esotericsoftware.spine.SkeletonRenderer();
        // The test thread takes the role of the render thread, so its id is recorded as the main
        // one.
        app.core.GameApp.mainThreadId = Thread.currentThread().getId();
        Game.gameplayFont = new BitmapFont("/Font/font_gameplay");

        File settings = new File(assets, "menu_settings");
        byte[] png = java.nio.file.Files.readAllBytes(new File(settings, "menu_settings.png").toPath());
        // The atlas names its page image, and the name is rewritten to skeleton.png because the
        // offer's image is served and saved under that name.
        String atlas = new String(java.nio.file.Files.readAllBytes(new File(settings, "menu_settings.atlas").toPath()), "UTF-8")
                .replace("menu_settings.png", "skeleton.png");
        String json = new String(java.nio.file.Files.readAllBytes(new File(settings, "menu_settings.json").toPath()), "UTF-8");
        backend = BackendServer.start().install();
        backend.reply("/offers/o2/skeleton.atlas", atlas);
        backend.reply("/offers/o2/skeleton.json", json);
        // The same menu_settings png bytes are served both as the skeleton page and as the icon.
        backend.handle("/offers/o2/skeleton.png", r -> BackendServer.Reply.binary("image/png", png));
        backend.handle("/offers/o2/icon.png", r -> BackendServer.Reply.binary("image/png", png));

        // the store stand-in sells the offer; nothing is paid unless a test approves it
        com.amazon.device.iap.StandInStore.reset();
        com.amazon.device.iap.StandInStore.addProduct("coin_pack", com.amazon.device.iap.model.ProductType.CONSUMABLE, "Coins", "$0.99");
        app.iap2.IapManager.setDialogHandler(new app.iap2.PurchaseCallback() {
            @Override
            public void onPurchaseUpdated(String token, String sku, boolean isSubscription, app.download.NamedTask... tasks) {
            }

            @Override
            public void onIapError(String tag, String msg) {
                billingErrors.add(tag);
            }
        });
        app.iap2.IapManager.syncOnStart = false;
        app.iap2.IapManager.initializeState();
        // The readiness wait runs on its own thread while this thread idles the main looper until
        // it ends.
        Thread ready = new Thread(app.iap2.IapManager::waitUntilStoreReady);
        ready.start();
        runMainLooperWhile(ready);

        PopupManager.init();
        BaseManager.setEnabled(true);
        BaseManager.instance = null;
        app.iap.OfferFiles.clear();
    }

    /**
     * A synchronized list, because onIapError can be called from the purchase thread while the
     * test reads the list.
     */
    final java.util.List<String> billingErrors = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

    /** Dialogs and store answers wait on the main looper: it runs until the thread ends. */
    static void runMainLooperWhile(Thread thread) throws InterruptedException {
        // The loop has a 30 s budget, and the assertFalse fails the test if the thread is still
        // running after it.
        long end = System.currentTimeMillis() + 30000;
        while (thread.isAlive() && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertFalse(thread.isAlive());
    }

    @After
    public void tearDown() {
        BaseManager.setEnabled(false);
        BaseManager.destroy();
        Gdx.app = null;
        Gdx.files = null;
        Gdx.graphics = null;
        backend.stop();
    }

    @Test
    public void queuedOfferPopupShowsMinimisesRestoresAndIsDismissed() throws Exception {
        String base = "https://cdn.example/offers/o2/";
        BaseManager.init(new JSONObject("{\"iap_pack\":{\"signature\":\"s2\",\"iap_product\":[{"
                + "\"iap_product_id\":\"coin_pack\",\"attributes\":{\"animation\":\"inIdle\",\"spot\":[\"menu\"],\"asset_id\":\"o2\"},"
                + "\"files\":[\"" + base + "skeleton.atlas\",\"" + base + "skeleton.json\",\"" + base + "skeleton.png\",\"" + base + "icon.png\"]}]}}"));
        // processQueue builds the popup for the queued offer, and the test then takes it from
        // cachedPopups by product id.
        PopupManager.processQueue();

        PurchasePopup popup = (PurchasePopup) PopupManager.cachedPopups.get("coin_pack");
        assertNotNull(popup);
        assertTrue(PopupManager.isReady(popup, true));
        // The popup is put into activePopups directly before it is shown, and hasActivePopup is
        // checked against that state below.
        PopupManager.activePopups.add(popup);

        popup.show();
        assertTrue(PopupManager.hasActivePopup());
        // Minimising keeps the popup but removes it from the active count, and its data state
        // becomes MINIMIZED.
        popup.minimize();
        assertFalse(PopupManager.hasActivePopup());
        assertTrue(popup.data.state == PromoSpot.State.MINIMIZED);

        // the player taps the minimised icon: the popup comes back
        assertTrue(popup.onTouch(2, 2));
        assertTrue(PopupManager.hasActivePopup());

        // a buy goes to billing; the store stand-in answers unpaid, so nothing is granted
        popup.startPurchase(popup.data.sku, "");
        // The purchase thread waits for store answers that arrive through the main looper, so the
        // looper runs until that thread ends.
        runMainLooperWhile(popup.purchaseThread);
        assertTrue(billingErrors.toString(), billingErrors.contains("Failed"));
        assertFalse(popup.isPurchased());
        // The extension flag for this product stays at its default of false, because no purchase
        // was granted.
        assertFalse(Boolean.parseBoolean(Utility.getExtensionString("Dynamic_coin_pack", "false")));

        assertTrue(PopupManager.dismissActive());
        assertFalse(popup.isActive());
        assertFalse(PopupManager.hasActivePopup());
    }

    @Test
    public void subscriptionOverlayShowsThePlansWithStorePrices() throws Exception {
        com.amazon.device.iap.StandInStore.addProduct("free_weekly_sub_se", com.amazon.device.iap.model.ProductType.SUBSCRIPTION, "Weekly", "$1.99");
        com.amazon.device.iap.StandInStore.addProduct("monthly_sub_se", com.amazon.device.iap.model.ProductType.SUBSCRIPTION, "Monthly", "$4.99");
        com.amazon.device.iap.StandInStore.addProduct("quarter_sub_se", com.amazon.device.iap.model.ProductType.SUBSCRIPTION, "Quarterly", "$9.99");
        com.amazon.device.iap.StandInStore.addProduct("annual_sub_se", com.amazon.device.iap.model.ProductType.SUBSCRIPTION, "Annual", "$29.99");
        StringBuilder plans = new StringBuilder();
        // Each row pairs a plan name with the SKU used for both sku_id and sku_parent_id; these
        // SKUs match the four added to StandInStore above.
        String[][] rows = {{"weekly", "free_weekly_sub_se"}, {"monthly", "monthly_sub_se"}, {"quarterly", "quarter_sub_se"}, {"yearly", "annual_sub_se"}};
        for (String[] row : rows) {
            // Each entry begins with a comma because subs_data already opens with enabled:true.
            plans.append(",\"").append(row[0]).append("\":{\"sku_id\":\"").append(row[1])
                    .append("\",\"sku_parent_id\":\"").append(row[1]).append("\",\"output_ids\":\"coins|100\"}");
        }
        app.iap.DynamicSubComponent spot = new app.iap.DynamicSubComponent(new JSONObject("{\"showSubsPrices\":\"true\","
                + "\"attributes\":{\"animation\":\"weekly\",\"spot\":[\"menu\"],\"asset_id\":\"sub1\"},"
                + "\"subs_data\":{\"enabled\":true" + plans + "}}"), "subscription");
        spot.displayType = PromoSpot.DisplayType.SUBSCRIPTION;
        // These static flags are cleared so that no earlier test's plan purchases carry over into
        // this overlay.
        app.game.Game.weeklyPurchased = app.game.Game.monthlyPurchased = app.game.Game.quarterlyPurchased = app.game.Game.annualPurchased = false;

        SubscriptionOverlay overlay = (SubscriptionOverlay) PopupManager.createPopup(spot);
        overlay.loadPrices();
        long end = System.currentTimeMillis() + 30000;
        // loadPrices fills prices asynchronously. The loop idles the main looper until index 3,
        // the yearly row, holds $29.99, or until 30 s have passed.
        while ((overlay.prices == null || !"$29.99".equals(overlay.prices[3])) && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The weekly plan shows TRY FREE instead of its store price of $1.99; the other three
        // plans show their store prices.
        org.junit.Assert.assertArrayEquals(new String[] {"TRY FREE", "$4.99", "$9.99", "$29.99"}, overlay.prices);

        overlay.setSelectedPlan("monthly");
        // updatePriceText reads the plan currently selected, so it is called after each
        // setSelectedPlan.
        overlay.updatePriceText();
        org.junit.Assert.assertEquals("$4.99", overlay.priceText);
        overlay.setSelectedPlan("weekly");
        overlay.updatePriceText();
        org.junit.Assert.assertEquals("TRY FREE", overlay.priceText);
    }

    @Test
    public void storeScreenListsLiveOffersWithBackButton() throws Exception {
        String base = "https://cdn.example/offers/o2/";
        // This offer uses the dynamic_iap spot and the screen display type; the store screen is
        // expected to list it in visiblePopups.
        BaseManager.init(new JSONObject("{\"iap_pack\":{\"signature\":\"s3\",\"iap_product\":[{"
                + "\"iap_product_id\":\"coin_pack\",\"attributes\":{\"animation\":\"inIdle\",\"spot\":[\"dynamic_iap\"],\"asset_id\":\"o2\",\"displayType\":\"screen\"},"
                + "\"files\":[\"" + base + "skeleton.atlas\",\"" + base + "skeleton.json\",\"" + base + "skeleton.png\",\"" + base + "icon.png\"]}]}}"));
        PopupManager.processQueue();

        // A StoreView is made the current canvas before the scene request, and the check below
        // confirms one is still current afterwards.
        game.GameManager.currentCanvas = new app.game.StoreView();
        Game.requestScene(215);
        assertTrue(game.GameManager.currentCanvas instanceof app.game.StoreView);
        app.game.StoreView view = (app.game.StoreView) game.GameManager.currentCanvas;

        assertTrue(PopupManager.visiblePopups.size() == 1);
        PurchasePopup offer = (PurchasePopup) PopupManager.visiblePopups.get(0);
        assertTrue(offer.data.productId.equals("coin_pack"));
        app.core.Bitmap2.initialize();
        offer.show();
        // A foreground frame is drawn once before the touches, so any layout done while drawing is
        // in place when backButton's bounds are read.
        com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch batch = new com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch();
        batch.begin();
        view.renderForeground(batch);
        batch.end();

        // a touch beside the back button goes to the offers; one on it leads back
        view.onTouchDown(0, -50, -50);
        // (-50, -50) lies outside backButton, so backPending stays false.
        assertFalse(view.backPending);
        // Touching the centre of backButton, taken as the midpoints of left/right and top/bottom,
        // sets backPending.
        view.onTouchDown(0, (int) ((view.backButton.left + view.backButton.right) / 2), (int) ((view.backButton.top + view.backButton.bottom) / 2));
        assertTrue(view.backPending);
    }
}
