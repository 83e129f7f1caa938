/*
 * Shows a scrolling about screen built from two row tables: headings in credits and body lines in
 * staff_names, with row l of each drawn at the same y offset. update lowers scrollY each frame
 * unless a touch is held, and dragging shifts it. A background thread sets the static licensed
 * flag from a country lookup, and that flag gates both drawing and hit testing of the privacy
 * button. Back input from the button area, key 101 or onBack only sets doBack, and update acts on
 * it one frame later. onResume disposes the images and fonts and nulls the fields.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.core.Bitmap2;
import app.core.PlatformService;
import app.util.Utility;
import consent.GdprManager;
import consent.PrivacyDialog;
import game.BitmapFont;
import game.CountdownTimer;
import game.GameManager;
import game.Point3;
import game.SceneNode;
import game.SpriteActor;

public class AboutView extends SceneNode {
    public int touchX;
    public int touchY;
    public Bitmap2 background;
    public Bitmap2 backButton;
    public BitmapFont headerFont;
    public BitmapFont bodyFont;
    public int mode = 1;
    public CountdownTimer fader;
    public int scrollY = 0;
    public int scrollSpeed = 1;
    public boolean touching = false;
    public int idleTicks = 0;
    public Point3 backButtonPos;
    public String version = "";
    public Point3 privacyPos;
    public SpriteActor privacyButton;

    @Override
    public Object findAlternate(int pointerId, int x, int y){
        // Hit area is 1.5 times the back image size, anchored at the bottom-left; a 100x60 image
        // accepts x in (0,150) and the bottom 90 pixels, since 100*50/100 = 50 and 60*50/100 = 30.
        if(x > 0 && x < backButton.getWidth()+(backButton.getWidth()*50/100) && y > GameManager.screenHeight-(backButton.getHeight()+(backButton.getHeight()*50/100))&& y < GameManager.screenHeight){

            return backButton;
        }
        return super.findAlternate(pointerId,x,y);
    }
    public AboutView() {
        // On desktop, or if the lookup throws, the version row is drawn empty.
        try {
            if (PlatformService.isDesktop())
                version = "";
            else {
                version = Utility.getAppVersionName();
            }
        }catch (Exception e){
            version = "";

        }
        // Must run after version is set, because buildStaffNames reads version into its third row.
        staff_names = buildStaffNames();
        mode = 2;
        // Row 0 starts at y equal to the screen height, so the text enters from that edge as
        // update lowers scrollY.
        scrollY = GameManager.screenHeight;
        index = 206;
        backButton = new Bitmap2("/Images/GUI/back_button.png",true);
        background = new Bitmap2("/Images/GUI/storeScreen/background.png",true);

        backButtonPos = new Point3(0.0f, GameManager.screenHeight - backButton.getHeight());

        privacyPos = new Point3();
        // Example: on a 1280x720 screen the privacy button sits at (115, 72), because 0.09*1280 =
        // 115.2 is truncated and 0.10*720 = 72.
        privacyPos.x = (int) (0.09f * GameManager.screenWidth);
        privacyPos.y = (int) (0.10f * GameManager.screenHeight);

        privacyButton = SpriteActor.createSingleSized(13, (int) privacyPos.x, (int) privacyPos.y,
                new Bitmap2( "Images/GUI/AboutView/privacySetting.png", true),
                100.0f, 100.0f);

        headerFont = Game.aboutHeadingFont;
        bodyFont = Game.scoreAboutFont;
        fader = new CountdownTimer(2.0f);
        // Started here so privacy taps are ignored until the timer ends. Each accepted tap
        // restarts it, which blocks repeat taps.
        fader.start();

        // Look up the country in the background to decide whether the privacy button is active.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String countryCode = Utility.getCountryCode();
                // The code is stored on GdprManager first, and the check below reads it back from
                // there.
                GdprManager.country = countryCode;

                // A null or empty code leaves licensed false, and so does a code for which consent
                // is required. Only a non-empty code that isConsentNotRequired accepts shows the
                // button.
                if (countryCode != null && !countryCode.isEmpty()) {
                    if (GdprManager.isConsentNotRequired(GdprManager.country)) {

                        // licensed is static, so until this thread finishes, render and touch code
                        // see the previous value, which starts as false.
                        licensed = true;
                    }
                    else {
                        licensed = false;
                    }
                }
                else {
                    licensed = false;
                }
            }
        }).start();

        HitboxTracker.reset();
        // Sizes the point from the image before registering it, so the tracked hitbox matches the
        // drawn button.
        backButtonPos.setSizeFrom(backButton,true);
        HitboxTracker.trackAndSelect(backButtonPos,true);
        HitboxTracker.trackAndSelect(privacyButton,false);
    }

    /**
     * Each row pairs by index with the staff_names row drawn at the same y, so headings and body
     * lines interleave only if both tables keep matching row layouts.
     */
    public String[][] credits = new String[][] {
            {"Stunt Extreme"},
            {""},
            {""},
            {""},
            {"Copyright 2018"},
            {"Example Studio"},
            {""},
            {""},
            {"Info and Support"},
            {""},
            {""},
            {""},
            {"Privacy Policy"},
            {""},
            {""},

            {"Disclaimer"},
            {""},
            {""},
            {""},
            {""},
            {""},
            {""},
            {""},
            {""},
            {""},

            {"Credits"},
            {""},
            {"Project Lead"},
            {""},
            {""},
            {""},

            {"Programmer"},
            {""},
            {""},
            {""},
            {""},

            {"Artist"},
            {""},
            {""},
            {""},
            {""},
            {""},
            {""},
            {"Quality Assurance"},
            {""},
            {""},
            {"Shop Designer"},
            {""},
            {""},

            {"Like us on Facebook"},
            {"facebook.com/ExampleStudio"},
            {""},
            {""},
            {"Thanks for playing!"},
    };

    /** Y position of the most recently drawn credits heading line. */
    public int lineY;

    /**
     * Built in the constructor and nulled in onResume.
     */
    public String[][] staff_names;
    /**
     * Written by the lookup thread and read by renderForeground, onTouchDown and findEntry.
     */
    public static boolean licensed;

    /**
     * Row positions matter: each row lines up with the credits row of the same index, and the
     * third row carries the version string.
     */
    public final String[][] buildStaffNames() {

        return new String[][] {
                {""},
                {""},
                {version},
                {""},
                {""},
                {""},
                {""},
                {""},
                {""},
                {"www.studio.example"},
                {"support@studio.example"},
                {""},
                {""},
                {"www.studio.example/privacy"},
                {""},
                {""},

                {"This software is provided without"},
                {"warranty of any kind. Developer"},
                {"will not be liable to any damages or"},
                {"loss relating to your use of this"},
                {"software. Visit www.studio.example"},
                {"for more details."},
                {""},
                {""},
                {""},
                {""},
                {""},
                {""},


                {"Alex Morgan"},
                {"Jordan Lee"},
                {""},
                {""},
                {"Casey Brown"},
                {"Riley Smith"},
                {"Taylor Green"},
                {""},
                {""},
                {"Morgan Hill"},
                {"Jordan Lee"},
                {"Jamie Reed"},
                {"Sam Carter"},
                {"Drew Parker"},
                {""},
                {""},
                {"Jordan Lee"},

                {""},

                {""},
                {"Chris Dale"},
                 };
    }

    @Override
    public void onCreate() {

        // goToMainMenu only fades out the menu music.
        goToMainMenu();
    }

    @Override
    public void onResume() {

        // Assets are disposed before their references are dropped, because disposing after nulling
        // would throw.
        releaseAssets();
        backButton = null;
        background = null;
        clearExtras();
        credits = null;
        staff_names = null;
        backButtonPos = null;
        bodyFont = null;
        headerFont = null;
    }

    private void releaseAssets(){
        backButton.dispose();
        background.dispose();
        clearExtras();
        bodyFont.dispose();
        headerFont.dispose();
    }

    @Override
    public void onPause() {
        // openSettings only restarts the menu music.
        openSettings();
    }

    @Override
    public void onBack() {
        // Only sets a flag. The scene change happens in update.
        scheduleBack();
    }



    @Override
    public void renderForeground(PolygonSpriteBatch spriteBatch) {

        Bitmap2.clearScreen();

        // Centres the image; a 1000-pixel-wide background on a 1280-wide screen is drawn at x 140.
        Bitmap2.drawAt(spriteBatch,background,
                GameManager.screenWidth / 2 - background.getWidth() / 2,
                GameManager.screenHeight/2 - background.getHeight()/2);

        for (int l = 0; l < credits.length; l++) {

            if(credits == null) return;

            // Rows are spaced 1.5 line heights apart, multiplying before dividing: a line height
            // of 20 gives 60/2 = 30 per row, so row 4 sits at 120 + scrollY. An odd height of 21
            // truncates to 31.
            lineY = headerFont.getLineHeight() * 3 / 2 * l
                    + scrollY;

            // Below 200 pixels wide, headings are uppercased. Width is measured on the same string
            // that is drawn, so it stays centred.
            if(GameManager.screenWidth < 200){
                headerFont.drawAt(credits[l][0].toUpperCase(),spriteBatch,
                        GameManager.screenWidth/2 - headerFont.getWidth(credits[l][0].toUpperCase())/2,
                        lineY);
            }
            else
                headerFont.drawAt(credits[l][0], spriteBatch,
                        GameManager.screenWidth / 2 - headerFont.getWidth(credits[l][0]) / 2, lineY);

        }

        for (int l = 0; l < staff_names.length; l++) {

            if(staff_names == null) return;

            // Spacing uses the heading font's line height, so body row l lands on the same y as
            // heading row l.
            int bodyY = headerFont.getLineHeight() * 3 / 2 * l
                    + scrollY;
                // Both branches draw uppercase, so body text is uppercased at any width.
                if(GameManager.screenWidth < 200){
                    bodyFont.drawAt(staff_names[l][0].toUpperCase(),spriteBatch,
                            GameManager.screenWidth/2 - bodyFont.getWidth(staff_names[l][0].toUpperCase())/2,
                            bodyY);
                }
                else
                    bodyFont.drawAt(staff_names[l][0].toUpperCase(), spriteBatch,
                            GameManager.screenWidth / 2 - bodyFont.getWidth(staff_names[l][0].toUpperCase()) / 2, bodyY);

        }
        // Drawn after the text so the button stays on top of scrolling rows.
        Bitmap2.draw(spriteBatch,backButton, backButtonPos.x,backButtonPos.y);

        if(licensed)
            privacyButton.renderDebug(spriteBatch);
    }

    @Override
    public void renderBackground(PolygonSpriteBatch spriteBatch) {

    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {

        // A privacy tap needs licensed set and the fader stopped. The touch is recorded for
        // dragging either way.
        if (licensed){

            if (privacyButton.containsPoint((int)x, (int)y)
                    && !fader.isRunning()){

                fader.start();
                Game.playClickSound();
                PrivacyDialog.showPrivacyDialog(true);
            }
        }

        // Start point for drag deltas. touching pauses auto-scroll until onTouchUp.
        touchX=x;
        touchY=y;

        touching = true;
        idleTicks = 0;
    }

    @Override
    public void onTouchUp(int pointerId, int x, int y) {

        touching = false;

        // Same 1.5-times area as findAlternate: releasing inside it requests back.
        if(x > 0
                && x < backButton.getWidth()+(backButton.getWidth()*50/100)
                && y > (GameManager.screenHeight - backButton.getHeight()-(backButton.getHeight()*50/100))
                && y < GameManager.screenHeight){

            scheduleBack();
        }
    }

    @Override
    public void onTouchDragged(int pointerId, int x, int y) {

        // Dragging scrolls the credits by half the vertical distance moved.
        scrollY += (y - touchY) / 2;
        // Stored so the next drag measures from here. A 40-pixel drag moves the text 20, and a -3
        // delta moves it -1 because integer division truncates.
        touchX = x;
        touchY = y;
    }

    @Override
    public Object findEntry(int pointerId, int x, int y) {
        // Reports the privacy button only under the same conditions that onTouchDown accepts a
        // tap.
        if (licensed&& privacyButton.containsPointF((int)x, (int)y)
                && !fader.isRunning()){
            return privacyButton;
        }
        return super.findEntry(pointerId, x, y);
    }

    @Override
    public int getPriority() {
        return 8;
    }

    @Override
    public Object getPayload() {
        return privacyButton != null? privacyButton : null;
    }

    @Override
    public void onClick(int x, int y) {

    }

    @Override
    public void onEvent(int code, String str) {

    }

    @Override
    public void onKeyDown(final int keyCode) {

        // Key code 101 schedules back, like onBack.
        if(keyCode == 101){
            scheduleBack();
        }
    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onResize(int width, int height) {

    }

    @Override
    public void update(float dt) {
        if (doBack){
            // Cleared before the scene request, so one back press requests scene 201 only once.
            doBack = false;
            Game.requestScene(201);
            Game.playClickSound();
        }

        // Once fader.update() returns true the timer is stopped, which lets isRunning checks
        // accept privacy taps again.
        if(fader.update())
            fader.stop();

        if (!touching) {
            // With scrollSpeed 1, the text moves one pixel per update.
            scrollY-=scrollSpeed;
        }

        // Restart from the bottom once every line has scrolled past.
        if (credits != null && staff_names != null && scrollY <= - ((credits.length + staff_names.length) * 2 / 2 * headerFont.getLineHeight())) {
            // The threshold (rows)*2/2*lineHeight reduces to total rows times line height; for
            // example, 100 rows at 20 pixels reset when scrollY reaches -2000.
            scrollY = GameManager.screenHeight;
        }
    }

    public final void openSettings() {
        Game.startMenuMusic();
    }



    /**
     * Has no body, so its calls in onResume and releaseAssets do nothing.
     */
    public final void clearExtras() {

    }

    public final void goToMainMenu() {

        Game.fadeOutMenuMusic();


    }

    // SCHEDULED COMMANDS

    public boolean doBack;

    public void scheduleBack() {

        // Consumed by update on the next frame.
        doBack = true;
    }

}
