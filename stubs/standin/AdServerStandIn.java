// Stand-in for the game's server-side ad server (www.adserver.example/adManager/serverside/...),
// installed on a BackendServer beside the backend stand-in. ad.php answers with one ad of the kind
// set in `kind` ("image", "text", "webview" or "none" for no fill), built from placeholder files:
// a small solid-colour PNG, a short text, and a webview page with its files (button images and a
// placeholder video). The ad's event_url points at event.php, which keeps what is posted
// (BackendServer.requests()) and answers ok.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class AdServerStandIn {

    public static final String HOST = "https://www.adserver.example";
    public static final String AD = "/adManager/serverside/ad.php";
    public static final String EVENT = "/adManager/serverside/event.php";
    public static final String WEBVIEW = "/adManager/serverside/webview.php";
    public static final String FILES = "/adManager/serverside/files/";
    public static final String STORE_URL = "amzn://apps/android?p=com.example.promo";

    /** What ad.php serves next: "image", "text", "webview" or "none". */
    public volatile String kind = "image";

    private AdServerStandIn() {
    }

    public static AdServerStandIn install(BackendServer server) {
        final AdServerStandIn ads = new AdServerStandIn();
        server.handle(AD, r -> BackendServer.Reply.json(ads.adReply()));
        server.handle(EVENT, r -> BackendServer.Reply.json("{\"response\":\"ok\"}"));
        server.handle(WEBVIEW, r -> BackendServer.Reply.html(webviewPage()));
        server.handle(FILES, r -> {
            String name = r.path.substring(FILES.length());
            if (name.endsWith(".png")) {
                return BackendServer.Reply.binary("image/png", png(8, 8, 0x3366cc));
            }
            // The video is a placeholder: the player is a stand-in that never decodes it.
            return BackendServer.Reply.binary("video/mp4", new byte[] {0, 0, 0, 8, 'f', 't', 'y', 'p'});
        });
        return ads;
    }

    public String adReply() {
        String action = "\"action\":[{\"type\":\"url\",\"url\":\"" + STORE_URL + "\"}],"
                + "\"event_url\":\"" + HOST + EVENT + "\"";
        switch (kind) {
            case "image":
                return "{\"render\":[{\"type\":\"image\",\"url\":\"" + HOST + FILES + "ad.png\"}]," + action + "}";
            case "text":
                return "{\"render\":[{\"type\":\"text\",\"text\":\"Ride the new tracks!\"}]," + action + "}";
            case "webview":
                return "{\"render\":[{\"type\":\"webview\",\"url\":\"" + HOST + WEBVIEW + "\",\"config_id\":\"promo1\","
                        + "\"files\":[\"" + HOST + FILES + "playnow.png\",\"" + HOST + FILES + "cancel.png\",\""
                        + HOST + FILES + "selector.png\",\"" + HOST + FILES + "videothumb.png\",\"" + HOST + FILES + "Video-New.mp4\"],"
                        + "\"play_button\":{\"position\":\"0.5,0.8\",\"scale\":\"1\"},\"close_button\":{\"position\":\"0.95,0.05\",\"scale\":\"1\"},"
                        + "\"store_url\":\"" + STORE_URL + "\",\"campaign_id\":\"promo1\"}],"
                        + "\"isVideoClickable\":true," + action + "}";
            default:
                return "";
        }
    }

    static String webviewPage() {
        return "<html><body style=\"background:#3366cc\"><h3>New tracks</h3>"
                + "<button onclick=\"WebView.logAnalyticsEvent('promo_click','{&quot;campaign_id&quot;:&quot;promo1&quot;}');WebView.videoClicked('" + STORE_URL + "')\">Play now</button>"
                + "<button onclick=\"WebView.cancel()\">Close</button>"
                + "</body></html>";
    }

    /** A solid-colour RGB PNG. */
    public static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    raw.write((rgb >> 16) & 0xff);
                    raw.write((rgb >> 8) & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while (!deflater.finished()) {
                z.write(buf, 0, deflater.deflate(buf));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(width);
            d.writeInt(height);
            d.write(new byte[] {8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
