// Stand-in for the cloud-sync server (the URL of the app-initialize config's cloudSync.cloudSyncURL;
// default https://cloud.example/CloudSync/cloudSync.php) and for the TV sign-in services of Amazon
// (code pair, token, profile) and Facebook (device login, status, profile), registered on a
// BackendServer (RedirectTraffic sends placeholder hosts there). Cloud saves are served from a second
// small server, since they are binary.
// It keeps each player's saved data (the base64 save zip the game posts as "data") under the account:
// the Amazon or Facebook id of the request's sign-in, else its installation_id. Replies:
//   realUserDataTableId -> latestDataPresentOnServer with that table's save (tableSaves)
//   source=cloud        -> latestDataPresentOnServer with the account's save
//   source=device       -> the device's data replaces the account's save, ok
//   signIn (new sign-in) to an account whose save came from another installation -> multipleDevicesDetected
//   initialSync of another installation to an account with a save -> latestDataPresentOnServer
//   anything else       -> the data (if any) is stored, ok
// nextStatus forces the next reply's status (clearStorage, updateRequired, ...).
// Nobody is signed in at the TV services: a device code stays pending until a test calls confirmDeviceCode
// (the start's host does it for WHEN:cloud:confirm, the player's act on another device).
// received lists what the sync endpoint got and answered, one line a request.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CloudSyncServer {
    public static final String SYNC_PATH = "/CloudSync/cloudSync.php";
    public static final String AMAZON_CODE = "/auth/o2/create/codepair";
    public static final String AMAZON_TOKEN = "/auth/o2/token";
    public static final String AMAZON_PROFILE = "/user/profile";
    public static final String FACEBOOK_LOGIN = "/v2.6/device/login";
    public static final String FACEBOOK_STATUS = "/v2.6/device/login_status";
    public static final String FACEBOOK_PROFILE = "/v2.6/me";

    /** A player's save. */
    public static final class Save {
        public final byte[] zip;
        public final String installationId;
        public final String deviceModel;
        public final long updated;

        public Save(byte[] zip, String installationId, String deviceModel) {
            this.zip = zip;
            this.installationId = installationId;
            this.deviceModel = deviceModel;
            this.updated = System.currentTimeMillis();
        }
    }

    public final BackendServer backend;
    public final HttpServer files;
    public final Map<String, Save> saves = new ConcurrentHashMap<>();
    public final Map<Integer, Save> tableSaves = new ConcurrentHashMap<>();
    public volatile String nextStatus;
    public volatile String updateTitle = "Update required";
    public volatile String updateMessage = "Please update the game to keep your progress in sync.";
    /** Device code -> the profile JSON of the user who confirmed it (absent = pending). */
    public final Map<String, String> confirmed = new ConcurrentHashMap<>();
    public volatile String lastDeviceCode;
    public final Map<String, String> tokens = new ConcurrentHashMap<>();

    public CloudSyncServer(BackendServer backend) throws IOException {
        this.backend = backend;
        files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/cloudsave/", exchange -> {
            String account = exchange.getRequestURI().getPath().substring("/cloudsave/".length()).replace(".zip", "");
            Save save = account.startsWith("table_") ? tableSaves.get(Integer.parseInt(account.substring(6))) : saves.get(account);
            byte[] body = save == null ? new byte[0] : save.zip;
            int from = 0;
            int to = body.length - 1;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null && range.toLowerCase().startsWith("bytes=") && body.length > 0) {
                String[] r = range.substring(6).split("-");
                from = Math.min(Integer.parseInt(r[0].trim()), body.length - 1);
                if (r.length > 1 && !r[1].trim().isEmpty()) to = Math.min(Integer.parseInt(r[1].trim()), body.length - 1);
            }
            int length = Math.max(0, to - from + 1);
            exchange.getResponseHeaders().set("Content-Type", "application/zip");
            exchange.sendResponseHeaders(save == null ? 404 : (range != null ? 206 : 200), length == 0 ? -1 : length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (length > 0) out.write(body, from, length);
            }
        });
        files.start();
        backend.handle(SYNC_PATH, r -> received(r, sync(r)));
        backend.handle(AMAZON_CODE, r -> deviceCode());
        backend.handle(FACEBOOK_LOGIN, r -> deviceCode());
        backend.handle(AMAZON_TOKEN, r -> token(r.params.get("device_code")));
        backend.handle(FACEBOOK_STATUS, r -> token(r.params.get("code")));
        backend.handle(AMAZON_PROFILE, r -> profile(r));
        backend.handle(FACEBOOK_PROFILE, r -> profile(r));
    }

    public static CloudSyncServer start(BackendServer backend) throws IOException {
        return new CloudSyncServer(backend);
    }

    public void stop() {
        files.stop(0);
    }

    /** What the sync endpoint received, one line a request: "spot[ (requestSource)][ source=S] -> status". */
    public final java.util.List<String> received = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

    BackendServer.Reply received(BackendServer.Request r, BackendServer.Reply reply) {
        Map<String, String> p = r.params;
        received.add(p.get("cloudSyncSpot") + (p.containsKey("requestSource") ? " (" + p.get("requestSource") + ")" : "")
                + (p.containsKey("source") ? " source=" + p.get("source") : "")
                + " -> " + field(reply.body, "status"));
        return reply;
    }

    /** A test signs a user in at the TV service: the pending device code is confirmed with this profile. */
    public void confirmDeviceCode(String profileJson) {
        if (lastDeviceCode != null) confirmed.put(lastDeviceCode, profileJson);
    }

    BackendServer.Reply deviceCode() {
        String code = "DEV" + Long.toHexString(System.nanoTime());
        lastDeviceCode = code;
        return BackendServer.Reply.json("{\"user_code\":\"ABCD1234\",\"device_code\":\"" + code + "\",\"code\":\"" + code
                + "\",\"verification_uri\":\"https://login.example/device\",\"interval\":1,\"expires_in\":600}");
    }

    BackendServer.Reply token(String deviceCode) {
        String profile = deviceCode == null ? null : confirmed.get(deviceCode);
        if (profile == null) return BackendServer.Reply.json("{\"error\":\"authorization_pending\"}");
        String token = "TOKEN" + deviceCode;
        tokens.put(token, profile);
        return BackendServer.Reply.json("{\"access_token\":\"" + token + "\"}");
    }

    BackendServer.Reply profile(BackendServer.Request r) {
        String token = r.params.get("access_token");
        for (Map.Entry<String, String> t : tokens.entrySet()) {
            if (token == null || token.equals(t.getKey())) return BackendServer.Reply.json(t.getValue());
        }
        return new BackendServer.Reply(401, "application/json", "{\"error\":\"invalid_token\"}");
    }

    /** The account of a request: its sign-in's provider id, else its installation id. */
    static String account(Map<String, String> p) {
        for (String key : new String[] {"amazonData", "facebookData", "amazonStorage", "facebookStorage"}) {
            String json = p.get(key);
            if (json == null) continue;
            String id = field(json, key.startsWith("amazon") ? "amazonID" : "facebookID");
            if (id != null) return (key.startsWith("amazon") ? "amz_" : "fb_") + id;
        }
        String installation = p.get("installation_id");
        return "inst_" + (installation == null ? "unknown" : installation);
    }

    /** A string field of flat JSON text (enough for the profiles the game sends). */
    static String field(String json, String name) {
        int i = json.indexOf("\"" + name + "\"");
        if (i < 0) return null;
        int start = json.indexOf('"', json.indexOf(':', i) + 1);
        int end = json.indexOf('"', start + 1);
        return start < 0 || end < 0 ? null : json.substring(start + 1, end);
    }

    synchronized BackendServer.Reply sync(BackendServer.Request r) {
        Map<String, String> p = r.params;
        String forced = nextStatus;
        nextStatus = null;
        String installation = p.get("installation_id");
        String account = account(p);
        if (forced != null) {
            if (forced.equals("updateRequired")) {
                return BackendServer.Reply.json("{\"status\":\"updateRequired\",\"title\":\"" + updateTitle + "\",\"message\":\"" + updateMessage + "\"}");
            }
            return BackendServer.Reply.json("{\"status\":\"" + forced + "\",\"userPK\":\"" + account + "\"}");
        }
        String table = p.get("realUserDataTableId");
        if (table != null) {
            Save save = tableSaves.get(Integer.parseInt(table));
            return save == null ? BackendServer.Reply.json("{\"status\":\"noData\"}") : download("table_" + table, save);
        }
        Save save = saves.get(account);
        byte[] data = p.containsKey("data") && !p.get("data").isEmpty() ? Base64.getDecoder().decode(p.get("data")) : null;
        String source = p.get("source");
        boolean fromOtherDevice = save != null && installation != null && !installation.equals(save.installationId);
        if ("cloud".equals(source) && save != null) {
            return download(account, save);
        }
        if ("true".equals(p.get("signIn")) && fromOtherDevice && !"device".equals(source)) {
            return BackendServer.Reply.json("{\"status\":\"multipleDevicesDetected\",\"userPK\":\"" + account + "\",\"playerInfo\":{"
                    + "\"currentData\":[{\"key\":\"Device Model:\",\"value\":\"" + p.getOrDefault("deviceModel", "this device") + "\"},"
                    + "{\"key\":\"Last Played:\",\"value\":\"now\"}],"
                    + "\"cloudData\":[{\"key\":\"Device Model:\",\"value\":\"" + save.deviceModel + "\"},"
                    + "{\"key\":\"Last Played:\",\"value\":\"" + new java.util.Date(save.updated) + "\"}]}}");
        }
        if ("true".equals(p.get("initialSync")) && fromOtherDevice) {
            return download(account, save);
        }
        if (data != null && !"true".equals(p.get("signOut"))) {
            saves.put(account, new Save(data, installation, p.getOrDefault("deviceModel", "device")));
        }
        return BackendServer.Reply.json("{\"status\":\"ok\",\"userPK\":\"" + account + "\"}");
    }

    BackendServer.Reply download(String name, Save save) {
        return BackendServer.Reply.json("{\"status\":\"latestDataPresentOnServer\",\"url\":\"http://127.0.0.1:" + files.getAddress().getPort()
                + "/cloudsave/" + name + ".zip\",\"filesize\":" + save.zip.length + ",\"installation_id\":\"" + save.installationId
                + "\",\"userPK\":\"" + name + "\"}");
    }
}
