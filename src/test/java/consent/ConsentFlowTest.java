/*
 * Checks the GDPR country rule and both consent paths with a Robolectric activity. setUp clears
 * the platform's gdprRequired flag and resets GdprManager, AppInitConfig and UmpConsentHelper, so
 * each test starts from the same state. The tests then call the country rule directly, run
 * GdprManager with the certified-policy dialogue on, or drive the HTML dialog's bridge. Each
 * consent path is checked through both ExtensionManager.userConsent and the stored userConsent
 * extension string.
 */
package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adapters.PlatformAdapter;
import adapters.ServersideAdAdapter;
import app.extension.ExtensionManager;
import app.init.AppInitConfig;
import app.util.Utility;

/**
 * GDPR: the country rule decides whether the privacy flow runs; the UMP flow (stand-in: no form,
 * consent not required) and the HTML dialog's answer both record the consent and go on with start-up.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentFlowTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ExtensionManager.activity = activity;
        ExtensionManager.consentManager = new PlatformAdapter();
        // Start-up goes on in the background once consent is given.
        ExtensionManager.adConfig = new ServersideAdAdapter();
        // Cleared before GdprManager.init, so init and the tests start without the platform
        // forcing GDPR.
        PlatformAdapter.gdprRequired = false;
        GdprManager.init();
        AppInitConfig.reset();
        UmpConsentHelper.reset();
    }

    @Test
    public void countryRuleSelectsTheConsentFlow() {
        // Both the code FR and the name FRANCE count as not requiring consent, while US does.
        assertTrue(GdprManager.isConsentNotRequired("FR"));
        assertTrue(GdprManager.isConsentNotRequired("FRANCE"));
        assertFalse(GdprManager.isConsentNotRequired("US"));
        // With the platform flag set, FR no longer escapes consent: the flag overrides the country
        // rule.
        PlatformAdapter.gdprRequired = true;
        assertFalse(GdprManager.isConsentNotRequired("FR"));
    }

    @Test
    public void umpFlowSetsConsentReadyAndGivesConsent() {
        // Selects the UMP path instead of the HTML dialog.
        AppInitConfig.getInstance().useCertifiedPolicyDialogue = true;
        // Starting from false shows that the flow itself set consent to true.
        ExtensionManager.userConsent = false;
        GdprManager.country = "FR";
        new GdprManager().execute();
        assertTrue(UmpConsentHelper.consentReady);
        assertTrue(ExtensionManager.userConsent);
        assertEquals("true", Utility.getExtensionString("userConsent", "NA"));
    }

    @Test
    public void htmlDialogDeclineIsRecordedOnce() {
        PrivacyDialog.privacyDialog = new Dialog(activity);
        ExtensionManager.userConsent = true;
        PrivacyWebViewBridge bridge = new PrivacyWebViewBridge(new WebView(activity), false);
        // Decline first, then accept: the final false shows that only the first answer is
        // recorded.
        bridge.getConsentFromWebView(false);
        bridge.getConsentFromWebView(true);
        assertFalse(ExtensionManager.userConsent);
        assertEquals("false", Utility.getExtensionString("userConsent", "NA"));
    }
}
