// Stand-in for the game's IAP validation server (validate_amazon.php, validate_sub_amazon.php on a
// placeholder host), served by standin.BackendServer. It reports a receipt valid only when the
// Amazon store stand-in (com.amazon.device.iap.StandInStore) issued that receipt id; everything
// else, including malformed purchase data, is answered invalid.
package standin;

import com.amazon.device.iap.StandInStore;

import org.json.JSONObject;

public final class IapValidationServer {
    public static final String VALIDATE = "/iap/validate_iap/validate_amazon.php";
    public static final String VALIDATE_SUB = "/iap/validate_iap/validate_sub_amazon.php";

    private IapValidationServer() {
    }

    /** Registers both endpoints on the given backend stand-in. */
    public static BackendServer install(BackendServer server) {
        server.handle(VALIDATE, r -> BackendServer.Reply.json(
                "{\"is_valid_purchase\":\"" + (issued(r) ? "1" : "0") + "\"}"));
        server.handle(VALIDATE_SUB, r -> BackendServer.Reply.json(
                "{\"status\":\"" + (issued(r) ? "valid" : "invalid") + "\"}"));
        return server;
    }

    /** Whether the request's purchaseData names a receipt the store stand-in issued. */
    static boolean issued(BackendServer.Request request) {
        String data = request.params.get("purchaseData");
        if (data == null) {
            return false;
        }
        try {
            String receiptId = new JSONObject(data).optString("receiptId", null);
            return receiptId != null && StandInStore.isIssued(receiptId);
        } catch (Exception e) {
            return false;
        }
    }
}
