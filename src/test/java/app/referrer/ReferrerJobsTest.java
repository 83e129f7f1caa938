package app.referrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.extension.ExtensionManager;
import app.extension.InitTracker;
import app.util.Prefs;
import standin.BackendServer;
import start.GameHost;
import start.ShadowAndroidGraphics;

@RunWith(RobolectricTestRunner.class)
public class ReferrerJobsTest {
    private static final String REFERRER = BackendServer.INSTALL_REFERRER;
    private final GameHost host = new GameHost();

    @After
    public void finish() {
        host.finish();
    }

    /**
     * Counts the requests to the referrer path whose param equals value. Calling value.equals
     * means a request without that param never counts.
     */
    private int posts(String param, String value) {
        int n = 0;
        for (BackendServer.Request r : host.server.requests())
            if (r.path.equals(REFERRER) && value.equals(r.params.get(param))) n++;
        return n;
    }

    @Test
    @Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
    public void theInstallReferrerIsReadAndReportedOnce() throws Exception {
        host.server = BackendServer.start();
        // The reply is set before launch so that the first referrer post already receives it.
        host.server.reply(REFERRER, "{\"campaign_referrer\":\"winter\",\"campaign_referral_url\":\"amzn://apps/android?p=x\"}");
        host.launch();
        String pkg = app.util.Utility.getPackageName2();
        // Waits until the sent flag reads "true", with 1500 as the bound given to runUntil.
        assertTrue(host.runUntil(() -> "true".equals(Prefs.getString("hasGameSentInstalledData", null)), 1500));
        // Exactly one post carries this app's own package name.
        assertEquals(1, posts("receiverPackageName", pkg));
        // no Play Store under Robolectric: the Play referrer client answers unavailable; the module ends, nothing is read
        assertTrue(host.runUntil(InstallReferrerManager::isInitDone, 100));
        // The "NA" default comes back, so no campaign referrer was stored.
        assertEquals("NA", Prefs.getString("campaignReferrer", "NA"));

        // Reloading the data manager repeats the referrer step of the next start. After 30 more
        // frames the count must still be 1.
        ExtensionManager.dataManager.load(); // the next start's referrer step: already sent
        host.frames(30);
        assertEquals(1, posts("receiverPackageName", pkg));
    }

    @Test
    @Config(instrumentedPackages = "com.badlogic.gdx.backends.android", shadows = ShadowAndroidGraphics.class)
    public void anAmazonCampaignUrlIsPostedToTheReferrerEndpoint() throws Exception {
        host.server = BackendServer.start();
        host.server.reply(REFERRER, "{}");
        host.launch();
        // handleReferrerUrl is called only after both managers exist.
        assertTrue(host.runUntil(() -> ExtensionManager.dataManager != null && ExtensionManager.consentManager != null, 100));
        ReferrerHelper.handleReferrerUrl("amzn://apps/android?p=com.taltavik.x&ref=y");
        // The & of the query becomes | in utmCampaignUrl, so p=com.taltavik.x&ref=y is posted as
        // p=com.taltavik.x|ref=y. The value of p is posted on its own as receiverPackageName.
        assertTrue(host.runUntil(() -> posts("utmCampaignUrl", "amzn://apps/android?p=com.taltavik.x|ref=y") == 1, 300));
        assertEquals(1, posts("receiverPackageName", "com.taltavik.x"));
        // Here p comes last, with no & after its value, and the package must still be found.
        ReferrerHelper.handleReferrerUrl("amzn://apps/android?p=com.taltavik.last"); // the package as the last parameter
        assertTrue(host.runUntil(() -> posts("receiverPackageName", "com.taltavik.last") == 1, 300));
    }

    @Test
    public void aDeepLinkInTheLaunchIntentIsKeptAndReported() {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/applinks/promo?campaign=winter&source=mail"));
        Activity activity = Robolectric.buildActivity(Activity.class, launch).create().get();
        ExtensionManager.activity = activity;
        Prefs.init();
        InitTracker.init();
        DeeplinkHelper.init();
        // The query pairs are stored each followed by &, which gives campaign=winter&source=mail&.
        assertEquals("campaign=winter&source=mail&", Prefs.getString("deeplink_attribution", ""));
        // campaignParams adds the link's path after the pairs, as pathString=/applinks/promo.
        assertEquals("campaign=winter&source=mail&pathString=/applinks/promo", DeeplinkHelper.campaignParams);
        assertEquals(InitTracker.ModuleStatus.success, InitTracker.moduleStatuses.get("deeplink"));
    }
}
