/*
 * Builds the store-enabled environment with the backend server, registers four subscription
 * products with their prices in StandInStore, starts IapManager and waits until its store is
 * ready. The test then checks the prices array and buttonLabel of SubscriptionScreen. waitFor
 * pumps Robolectric's main looper between checks, and tearDown stops the server after each test.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import com.amazon.device.iap.StandInStore;
import com.amazon.device.iap.model.ProductType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import app.download.NamedTask;
import app.iap2.IapManager;
import app.iap2.PurchaseCallback;
import standin.BackendServer;
import store.SubscriptionScreen;

/**
 * The subscription screen (214) asks the store for its plans' prices and shows them on the price
 * button of the selected plan; the free weekly plan keeps "TRY FREE" until it has been bought.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionPricesTest {
    /**
     * Started through setUpWithStore in setUp and stopped in tearDown.
     */
    private BackendServer server;

    /**
     * Idles the main looper and sleeps 10 ms in a loop for up to 30 seconds. On timeout it returns
     * without failing, so the assert that follows reports the failure.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = ScreenTestSupport.setUpWithStore();

        StandInStore.reset();
        StandInStore.addProduct("free_weekly_sub_se", ProductType.SUBSCRIPTION, "Weekly", "$1.99");
        StandInStore.addProduct("monthly_sub_se", ProductType.SUBSCRIPTION, "Monthly", "$4.99");
        StandInStore.addProduct("quarter_sub_se", ProductType.SUBSCRIPTION, "Quarterly", "$9.99");
        StandInStore.addProduct("annual_sub_se", ProductType.SUBSCRIPTION, "Annual", "$29.99");
        // Purchase updates and errors are ignored; this test only reads prices.
        IapManager.setDialogHandler(new PurchaseCallback() {
            @Override
            public void onPurchaseUpdated(String token, String sku, boolean isSubscription, NamedTask... tasks) {
            }

            @Override
            public void onIapError(String tag, String msg) {
            }
        });
        IapManager.syncOnStart = false;
        IapManager.initializeState();
        // The screen is built only once the store reports ready.
        waitFor(IapManager::isStoreReady);
        // Clearing every purchase flag is what keeps the weekly plan showing "TRY FREE" below.
        Game.weeklyPurchased = Game.monthlyPurchased = Game.quarterlyPurchased = Game.annualPurchased = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pricesComeFromTheStoreAndShowOnTheSelectedPlan() throws Exception {
        SubscriptionScreen screen = new SubscriptionScreen();
        assertEquals("TRY FREE", screen.buttonLabel); // before any answer: the placeholders

        // Waits until the annual price has arrived at index 3 before reading the other entries.
        waitFor(() -> screen.prices != null && "$29.99".equals(screen.prices[3]));
        assertEquals("TRY FREE", screen.prices[0]); // weekly not bought yet
        assertEquals("$4.99", screen.prices[1]);
        assertEquals("$9.99", screen.prices[2]);

        // updatePrice recomputes buttonLabel from prices for the newly selected box, here the
        // monthly plan at index 1.
        screen.selectedBox = "monthlyBox";
        screen.updatePrice();
        assertEquals("$4.99", screen.buttonLabel);
    }
}
