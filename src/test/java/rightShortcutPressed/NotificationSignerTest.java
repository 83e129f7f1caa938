/*
 * Checks how NotificationSigner handles server notifications against Prefs. A notification's
 * actions run only while the signer is enabled, and only for a signature not yet taken. A stored
 * dialog stops after its show limit or its expire time and is then removed from Prefs. setUp
 * resets Utility and the signer before each case, so counts and taken signatures do not carry over
 * between cases.
 */
package rightShortcutPressed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.extension.ExtensionManager;
import app.util.Prefs;
import app.util.Utility;

/** A server notification is taken once per signature; stored ones expire and have a show limit. */
@RunWith(RobolectricTestRunner.class)
public class NotificationSignerTest {

    @Before
    public void setUp() {
        // Gives the static activity a real Android context before the state is reset.
        ExtensionManager.activity = RuntimeEnvironment.getApplication();
        Utility.resetState();
        NotificationSigner.init();
        NotificationSigner.setEnabled(true);
    }

    @Test
    public void verifyTakesEachSignatureOnceAndOnlyWithConsent() throws Exception {
        JSONObject response = new JSONObject("{\"notification\":{\"signature\":\"s1\",\"actions\":"
                + "[{\"type\":\"pref\",\"key\":\"promoSeen\",\"value\":\"yes\"}]}}");
        // A response with no notification object is not verified.
        assertFalse(NotificationSigner.verify(new JSONObject("{\"status\":\"ok\"}")));

        NotificationSigner.setEnabled(false);
        // While disabled, the notification is refused and no signature is recorded.
        assertFalse(NotificationSigner.verify(response));
        assertEquals("", NotificationSigner.getSignature(null));

        NotificationSigner.setEnabled(true);
        // Once enabled, verify records s1 and runs its pref action, which writes promoSeen=yes.
        assertTrue(NotificationSigner.verify(response));
        assertEquals("s1", NotificationSigner.getSignature(null));
        assertEquals("yes", Prefs.getString("promoSeen", null));
        // the same notification again, also in a new session, is not taken twice
        assertFalse(NotificationSigner.verify(response));
        // setKeyA(null) does not clear the record of taken signatures.
        NotificationSigner.setKeyA(null);
        assertFalse(NotificationSigner.verify(response));

        JSONObject expired = new JSONObject("{\"notification\":{\"signature\":\"s2\",\"expire_time\":1000}}");
        // An expire_time of 1000 ms after the epoch is long past. So s2 is refused and the
        // recorded signature stays s1.
        assertFalse(NotificationSigner.verify(expired));
        assertEquals("s1", NotificationSigner.getSignature(null));
    }

    @Test
    public void storedDialogIsLimitedAndClearedWhenExpired() throws Exception {
        JSONObject dialog = new JSONObject("{\"signature\":\"d1\",\"limit\":2}");
        Prefs.putString("dialog", dialog.toString());

        // With limit 2, the first two calls pass. The third finds the limit reached and deletes
        // the stored dialog.
        assertFalse(NotificationSigner.isLimitReached(dialog, "dialog", true));
        assertFalse(NotificationSigner.isLimitReached(dialog, "dialog", true));
        assertTrue(NotificationSigner.isLimitReached(dialog, "dialog", true));
        assertNull(Prefs.getString("dialog", null));

        // a new dialog starts its count again
        NotificationSigner.clear("dialog");
        // After clear, the shown count starts from zero again.
        assertFalse(NotificationSigner.isLimitReached(dialog, "dialog", false));
        assertEquals(0, NotificationSigner.getShownCount("dialog"));

        Prefs.putString("dialog", dialog.toString());
        JSONObject old = new JSONObject("{\"signature\":\"d1\",\"expire_time\":" + (System.currentTimeMillis() - 1) + "}");
        // An expire_time one millisecond in the past counts as expired, and with true the stored
        // dialog is removed.
        assertTrue(NotificationSigner.isExpired(old, "dialog", true));
        assertNull(Prefs.getString("dialog", null));
        JSONObject fresh = new JSONObject("{\"expire_time\":" + (System.currentTimeMillis() + 60000) + "}");
        // A time one minute ahead is not expired.
        assertFalse(NotificationSigner.isExpired(fresh, "dialog", true));
    }
}
