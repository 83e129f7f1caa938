/*
 * Feeds a server reply holding one IAP product into BaseManager.init and checks the state that
 * DynamicIapManager builds from it: the PromoSpot's outputs and spots, the files fetched from
 * BackendServer into the dynamic folder, the per-spot listing and the PopupManager queue. setUp
 * wires an Activity, resets Utility, starts BackendServer with replies for the offer's two file
 * paths, installs a Gdx.app proxy that runs posted runnables at once, and empties the download
 * folder. tearDown restores Gdx.app and shuts down the manager and the server. The assertions
 * follow init with no wait, so they depend on postRunnable running inline.
 */
package app.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import app.extension.ExtensionManager;
import app.iap3.PopupManager;
import app.util.Utility;
import manager.BaseManager;
import standin.BackendServer;

/** An offer config in the server's reply builds its offer, fetches the offer's files and queues its popup. */
@RunWith(RobolectricTestRunner.class)
public class OfferConfigTest {
    BackendServer backend;
    Application previousApp;

    @Before
    public void setUp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.activity = activity;
        Utility.resetState();
        backend = BackendServer.start().install();
        // The file URLs in the reply end in these paths; the icon's request is counted at the end
        // of the test.
        backend.reply("/offers/o1/skeleton.json", "{\"skeleton\":{}}");
        backend.reply("/offers/o1/icon.png", "png");
        previousApp = Gdx.app;
        // the game's render thread: runnables posted to it run at once
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class[] {Application.class},
                (proxy, method, args) -> {
                    // There is no return here: after the runnable runs, control falls through to
                    // the default answer, and null is fine because postRunnable is void.
                    if (method.getName().equals("postRunnable")) {
                        ((Runnable) args[0]).run();
                    }
                    if (method.getName().equals("getType")) {
                        return Application.ApplicationType.Android;
                    }
                    // Primitive return types get a boxed zero or false, because a proxy that
                    // returns null for them throws on unboxing.
                    return method.getReturnType() == boolean.class ? (Object) Boolean.FALSE
                            : method.getReturnType() == int.class ? (Object) Integer.valueOf(0)
                            : method.getReturnType() == long.class ? (Object) Long.valueOf(0L) : null;
                });
        PopupManager.init();
        BaseManager.setEnabled(true);
        // Clearing the singleton means init builds a new manager instead of reusing one left by an
        // earlier test.
        BaseManager.instance = null;
        // Offer files left by an earlier run would make the exists checks pass without any
        // download.
        deleteRecursively(new File(BaseManager.getDirectoryPath("dynamiciap")));
    }

    /**
     * Depth-first: children are deleted before their folder because File.delete fails on a
     * non-empty directory. A plain file or a missing path gives null from listFiles and is simply
     * deleted.
     */
    static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    @After
    public void tearDown() {
        // The saved Application is put back so the proxy does not stay installed for later test
        // classes.
        Gdx.app = previousApp;
        BaseManager.setEnabled(false);
        BaseManager.destroy();
        backend.stop();
    }

    @Test
    public void serverOfferIsBuiltDownloadedAndQueued() throws Exception {
        JSONObject reply = new JSONObject("{\"iap_pack\":{\"signature\":\"s1\",\"iap_product\":[{"
                + "\"iap_product_id\":\"starter_pack\","
                + "\"attributes\":{\"animation\":\"idle\",\"spot\":[\"menu\",\"shop\"],\"asset_id\":\"o1\",\"output_ids\":[\"coins|500\"]},"
                + "\"files\":[\"https://cdn.example/offers/o1/skeleton.json\",\"https://cdn.example/offers/o1/icon.png\"]}]}}");
        BaseManager.init(reply);

        DynamicIapManager manager = DynamicIapManager.getInstance();
        PromoSpot offer = (PromoSpot) manager.products.get("starter_pack");
        assertEquals("500", offer.getOutputMap().get("coins"));
        assertTrue(offer.isSpot(PromoSpot.parseSpotId("menu")));
        // gameplay is not among the listed spots, which are menu and shop, so isSpot is false.
        assertFalse(offer.isSpot(PromoSpot.parseSpotId("gameplay"))); // listed for the shop only
        assertTrue(new File(manager.getDynamicFilePath() + "/o1/skeleton.json").exists());
        assertTrue(offer.iconFile.exists());
        // A count of 1 shows that the icon was requested exactly once during init.
        assertEquals(1, backend.count("/offers/o1/icon.png"));
        // The test expects starter_pack in the product list at index 0 of spotProducts.
        assertTrue(((ArrayList) manager.spotProducts.get(0)).contains("starter_pack"));
        assertTrue(PopupManager.getPendingPopups().contains(offer));
    }
}
