/*
 * Submits the player's top score to a remote server and shows the global table it returns. The
 * constructor sets the flags to loading, loads images, lays out and registers the buttons with
 * HitboxTracker, and blocks in waitForUuid until GameManager has a UUID. It then starts a
 * background thread, whose run posts the score. The response callback parses the reply and flips
 * three volatile flags, which renderBackground and update read to choose what to draw and which
 * hitboxes to show. A back request set from input becomes a click sound and a request for scene
 * 201 on the next update.
 */
package app.game;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.core.Bitmap2;
import app.core.Log2;
import app.core.PlatformService;
import app.core.Settings2;
import app.core.StringCallback;
import com.spaghetti.fast.intercept.RedirectTraffic;
import game.GameManager;
import game.Point3;
import game.SceneNode;

public class HiScoreScreen extends SceneNode implements Runnable {

    private Bitmap2 backButton;
    private Bitmap2 yesButton;
    private Bitmap2 noButton;
    private Point3 yesPos;
    private Bitmap2 background;

    /**
     * Volatile because the server callback writes these and the render thread reads them. Every
     * writer leaves exactly one of the three true.
     */
    private volatile boolean connectionFailed, loading, showScores;

    private String[] names, scores;
    private String rank;
    /**
     * Input handlers only set this flag; update consumes it, so the scene change happens during an
     * update pass.
     */
    private boolean backPending;
    private Point3 backPos;
    private Point3 noPos;

    public HiScoreScreen() {
        this.index = 207;
        // Order matters. layoutButtons reads button sizes, so loadImages must run first, and the
        // Point3 objects it creates are used by the registration below.
        initState();
        loadImages();
        layoutButtons();
        // submitScore sends GameManager.uuid, so the UUID must exist before the download starts.
        waitForUuid();
        startDownload();
        HitboxTracker.resetBounds();
        backPos.setSizeFrom(backButton, true);
        HitboxTracker.trackAndSelect(backPos, true);
        noPos.setSizeFrom(noButton, true);
        noPos.visible = true;
        HitboxTracker.trackAndSelect(noPos, false);
        yesPos.setSizeFrom(yesButton, true);
        yesPos.visible = true;
        HitboxTracker.trackAndSelect(yesPos, false);

    }

    private void requestBack() {
        backPending = true;
    }

    private void loadImages() {
        backButton = new Bitmap2("/Images/GUI/back_button.png",true);
        yesButton = new Bitmap2("/Images/GUI/yes_button.png",true);
        noButton = new Bitmap2("/Images/GUI/no_button.png",true);
        background = new Bitmap2(Game.getLoadingBackgroundPath(),true);
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onBack() {
        requestBack();
    }

    @Override
    public void onTouchDown(int x, int y, int pointer) {

    }

    @Override
    public void onTouchUp(int x, int y, int pointer) {
        // Retry fires only after a failure, for a touch in the bottom-right rectangle where the
        // yes button is drawn. The hit test uses the back button's size.
        if (connectionFailed) {
            if (x > GameManager.screenWidth - backButton.getWidth() && x < GameManager.screenWidth
                    && y > GameManager.screenHeight - backButton.getHeight() && y < GameManager.screenHeight) {
                retry();
            }
        }

    }

    @Override
    public void onTouchDragged(int x, int y, int pointer) {
        // A drag inside a bottom-left rectangle the size of the back button requests a return,
        // whatever state the screen is in.
        if (x > 0 && x < backButton.getWidth() && y > GameManager.screenHeight - backButton.getHeight() && y < GameManager.screenHeight) {
            requestBack();
        }
    }

    @Override
    public void renderBackground(PolygonSpriteBatch pbg) {
        Bitmap2.drawAt(pbg, background, 0, 0);
        Game.scoreAboutFont.drawAt("Global Hi-scores", pbg, GameManager.screenWidth / 2 - Game.scoreAboutFont.getWidth("Global Hi-scores") / 2, GameManager.screenHeight / 30);

        // Only one branch draws per frame, tested in the order loading, failure, scores.
        if (loading) {
            Game.scoreAboutFont.drawAt("Loading", pbg, GameManager.screenWidth / 2 - Game.scoreAboutFont.getWidth("Loading") / 2, GameManager.screenHeight / 2 - Game.scoreAboutFont.getLineHeight()/2);
            Bitmap2.draw(pbg, backButton,backPos.x,backPos.y);
        } else if (connectionFailed) {
            Game.scoreAboutFont.drawAt("Connection to server failed. Retry?", pbg, GameManager.screenWidth / 2 - Game.scoreAboutFont.getWidth("Connection to server failed. Retry?") / 2, GameManager.screenHeight / 2);
            Bitmap2.draw(pbg, noButton,noPos.x,noPos.y);
            Bitmap2.draw(pbg, yesButton,yesPos.x,yesPos.y);
        } else if (showScores) {
            Bitmap2.drawAt(pbg, backButton, 0, GameManager.screenHeight - backButton.getHeight());
            // Rows start at y 45 and step 25 pixels, so row 15 lands at 395. Only entries 0 to 14
            // of the parsed table are drawn.
            for (int i = 0; i < 15; i++) {
                Game.scoreAboutFont.drawAt((i + 1) + ".", pbg, GameManager.screenWidth / 8, 45 + i * 25);
                Game.scoreAboutFont.drawAt(names[i], pbg, GameManager.screenWidth / 6, 45 + i * 25);
                Game.scoreAboutFont.drawAt(scores[i], pbg, GameManager.screenWidth * 2 / 3, 45 + i * 25);
            }
            Game.scoreAboutFont.drawAt("Your rank: " + rank, pbg, GameManager.screenWidth / 2 - Game.scoreAboutFont.getWidth("Your rank: " + rank) / 2, GameManager.screenHeight - Game.scoreAboutFont.getLineHeight() * 2);
        }
    }

    @Override
    public void renderForeground(PolygonSpriteBatch pbg) {

    }

    @Override
    public void update(float elapsedTime) {
        // Hitbox visibility is left as it is while HitboxTracker is paused. Otherwise each pass
        // shows all three, then hides back while loading or showing scores, and yes and no after a
        // failure.
        if (!HitboxTracker.isPaused()) {
            backPos.visible = true;
            yesPos.visible = true;
            noPos.visible = true;

            if (loading) {
                backPos.visible = false;
            } else if (connectionFailed) {
                yesPos.visible = false;
                noPos.visible = false;
            } else if (showScores) {
                backPos.visible = false;
            }
        }

        if (backPending) {
            backPending = false;
            Game.playClickSound();
            Game.requestScene(201);
        }
    }

    @Override
    public void onResize(int width, int height) {

    }

    /**
     * Disposes the images and clears the parsed table, the rank and yesPos.
     */
    @Override
    public void onResume() {
        disposeImages();
        names = null;
        scores = null;
        rank = null;
        yesPos = null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onEvent(int eventId, String eventName) {

    }

    public final void waitForUuid() {
        Log2.printRaw("checking UUID: " + GameManager.uuid);
        // Busy-waits on the calling thread, which here is the constructor's. Each pass feeds a
        // random in-screen coordinate pair to accumulateKeySequence until uuidObtained becomes
        // true.
        while (!GameManager.uuidObtained) {
            GameManager.instance.accumulateKeySequence(PlatformService.randomIntBelow(GameManager.screenWidth), PlatformService.randomIntBelow(GameManager.screenHeight));
        }
        Log2.printRaw("done checking UUID: " + GameManager.uuid);
    }

    public final void disposeImages() {
        if (backButton != null) {
            backButton.dispose();
        }
        backButton = null;
        if (yesButton != null) {
            yesButton.dispose();
        }
        yesButton = null;
        if (noButton != null) {
            noButton.dispose();
        }
        noButton = null;
        if (background != null) {
            background.dispose();
        }
        background = null;
    }

    @Override
    public void onClick(int x, int y) {

    }

    /**
     * Flags switch to loading before the thread starts, so "Loading" shows at once. Each call
     * starts a new thread.
     */
    public final void startDownload() {
        Log2.printRaw("downloadingSCores");
        connectionFailed = false;
        showScores = false;
        loading = true;

        new Thread(this).start();
    }

    public final void retry() {
        Game.playClickSound();
        loading = true;
        connectionFailed = false;
        // startDownload sets the same flags again; retry adds only the click sound.
        startDownload();
    }

    @Override
    public void run() {
        // Runs on the background thread; the flags change later, inside the postToServer callback.
        submitScore();
    }

    // Response is a list of "name|score|" pairs followed by "rank|".
    public final void parseResponse(String response) {
        // fromIndex steps past each "|", and each pass reads a name then a score. For example,
        // "ann|50|bob|40|" gives names[0] "ann" and scores[0] "50". Exactly 30 pairs are read; a
        // shorter reply makes indexOf return -1, substring throws, and the callback treats the
        // reply as a failure.
        int fromIndex = 0;

        for (int i = 0; i < 30; i++) {
            names[i] = response.substring(fromIndex, response.indexOf("|", fromIndex));
            fromIndex = response.indexOf("|", fromIndex) + 1;
            scores[i] = response.substring(fromIndex, response.indexOf("|", fromIndex));
            fromIndex = response.indexOf("|", fromIndex) + 1;
        }
        // The rank is the field right after the thirtieth pair.
        rank = response.substring(fromIndex, response.indexOf("|", fromIndex));
    }

    public final void submitScore() {

        String dataToSend = "";
        Log2.printRaw(" ======  Submitting Score: " + Settings2.getStringOr("topScore", null) + " with Username: " + Game.userName);
        // Every value goes through encodeParam and is appended as a query string; the request body
        // passed below is null.
        dataToSend += "?UUID=" + encodeParam(GameManager.uuid) + "&fname=" + encodeParam(Game.userName) + "&score=" + encodeParam(Game.topScore);
        Log2.printRaw("postData: " + dataToSend);

        PlatformService.postToServer(RedirectTraffic.checkConnectionUri("http://scores.example/scores/StuntExtreme.php" + dataToSend), null, new StringCallback() {

            public void onResult(String res) {
                Log2.printRaw("response:" + res);
                try {
                    // A null reply and any exception thrown while parsing both end in the failure
                    // state with loading cleared.
                    if (res != null) {
                        parseResponse(res);
                        connectionFailed = false;
                        showScores = true;
                        loading = false;
                    } else {
                        connectionFailed = true;
                        loading = false;
                        showScores = false;
                    }
                } catch (Exception e) {
                    connectionFailed = true;
                    loading = false;
                    showScores = false;
                }
            }
        });

    }

    private static String encodeParam(Object value) {
        try {
            // String.valueOf turns a null value into the text "null"; an unsupported encoding
            // yields an empty parameter.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    public final void initState() {
        connectionFailed = false;
        loading = true;
        showScores = false;
        // Both arrays hold 50 slots. parseResponse fills slots 0 to 29 and the score list reads
        // slots 0 to 14.
        names = new String[50];
        scores = new String[50];
        rank = "NA";
    }

    public final void layoutButtons() {
        // Yes sits at the bottom-right corner; back and no share the bottom-left corner.
        yesPos = new Point3(GameManager.screenWidth - yesButton.getWidth(), GameManager.screenHeight - yesButton.getHeight());
        backPos = new Point3(0, GameManager.screenHeight - backButton.getHeight());
        noPos = new Point3(0, GameManager.screenHeight - noButton.getHeight());
    }

}
