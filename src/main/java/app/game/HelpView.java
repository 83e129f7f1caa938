package app.game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.core.Bitmap2;
import app.core.PlatformService;
import game.GameManager;
import game.MathUtil;
import game.Point3;
import game.SceneNode;

/**
 * Help screen that pages through help images with horizontal slides.
 */
public class HelpView extends SceneNode {

    /**
     * Keep track of current page shown (index is minus one).
     */
    public int pageIndex = 1;

    /**
     * Positions of each page sprite.
     */
    public Point3[] pagePositions;

    /**
     * Target positions of each page sprite.
     */
    public Point3[] targetPositions;

    /**
     * The image for each help page.
     */
    public Bitmap2[] helpPages;

    /**
     * Back, next and done button images.
     */
    public Bitmap2 backImage, nextImage, doneImage;

    /**
     * Positions of back and next images.
     */
    public Point3 nextPos, backPos;

    /**
     * Set while sliding to the next page.
     */
    public boolean slidingRight;

    /**
     * Set while sliding to the previous page.
     */
    public boolean slidingLeft;

    /**
     * When set, the next update leaves the help scene.
     */
    public boolean finished;

    /**
     * Create the view.
     *
     */
    public HelpView() {
        // loadImages must run before layoutPages, which reads helpPages.length and the button
        // image sizes. The bounds are attached after layoutPages, because backPos and nextPos are
        // created there.
        index = 203;
        loadImages();
        layoutPages();
        PlatformService.createTracker();

        /** Determine Bounds **/
        HitboxTracker.reset();
        // BACK
        backPos.setSizeFrom(backImage, true);
        HitboxTracker.trackAndSelect(backPos,true);
        // NEXT
        nextPos.setSizeFrom(nextImage, true);
        HitboxTracker.trackAndSelect(nextPos,true);
    }

    /**
     * Dispose this scene's images. Called at the end of the
     * scene.
     *
     */
    private void disposeImages() {
        Bitmap2.disposeAll(helpPages);
        backImage.dispose();
        nextImage.dispose();
        doneImage.dispose();
    }

    /**
     * Loads the control images and the first page. Called at the
     * start of this scene.
     *
     */
    private void loadImages() {

        helpPages = new Bitmap2[5];
        nextImage = new Bitmap2("Images/GUI/next_button.png", true);
        doneImage = new Bitmap2("yes.png", true);
        // Only the first page is loaded here. The others are loaded when they slide in.
        loadPage(pageIndex-1);
        backImage = new Bitmap2("Images/GUI/back_button.png", true);

    }

    /**
     * Positions the pages side by side and places the buttons.
     *
     */
    private void layoutPages() {

        // Pages sit side by side, one screen width apart. On a 1280 px screen, page 3 starts at x
        // = 2560.
        pagePositions = new Point3[helpPages.length]; // new points that we will change over time

        targetPositions = new Point3[helpPages.length]; // new points that we will change over time
        for (int i = 0; i < pagePositions.length; i++)
        {
            // Place each page one screen width after the previous one
            pagePositions[i] = new Point3(i * GameManager.screenWidth, 0.0f);
            targetPositions[i] = new Point3(i * GameManager.screenWidth, 0.0f);

        }

        // Set Next Button Position
        nextPos = new Point3(GameManager.screenWidth - nextImage.getWidth(), GameManager.screenHeight
                - nextImage.getHeight());

        // Set Back Button Position
        backPos = new Point3(0.0f, GameManager.screenHeight
                - backImage.getHeight());
    }

    /**
     * Slides on the next help image, or finishes after the last one.
     *
     */
    private void nextPage() {

        // Input is ignored while a slide is running.
        if (!slidingRight && !slidingLeft)
        {
            int thisPage = pageIndex;
            // Example: on page 2 of 5 this loads helpPages[2] from "3.png" and pageIndex becomes
            // 3. On page 5 the help scene finishes instead.
            if (thisPage < helpPages.length)
            {
                pageIndex = thisPage + 1;
                loadPage(thisPage);

                Game.playClickSound();
                // Targets are snapped to the current positions, so the slide moves exactly one
                // screen width from where the pages are now.
                syncTargets();

                slidingRight = true;
            }
            else
            {
                finished = true;
            }
        }
    }
    @Override
    public void onCreate() {

        Game.fadeOutMenuMusic();
    }

    @Override
    public void onTouchDown(int pointerId, int x, int y) {

    }
    @Override
    public void onTouchUp(int pointerId, int x, int y) {

        if( Bitmap2.isPointInside( x,y,backImage,backPos.x,backPos.y) )
        {
            prevPage();
        }
        else if( Bitmap2.isPointInside( x,y, nextImage, nextPos.x,nextPos.y ) )
        {
            nextPage();
        }
    }

    @Override
    public void onTouchDragged(int pointerId, int x, int y) {

    }

    @Override
    public void onPause() {
        Game.startMenuMusic();
    }

    @Override
    public void update(float dt) { // update all the pages

        // The flag is cleared before the request, so the scene is requested once.
        if( finished ) {
            finished = false;
            Game.requestScene(201);
        }

        if (slidingRight)
        {
            // Sliding to the next page moves every page left.
            slidePages(-1);
        } else if (slidingLeft)
        {
            slidePages(1);
        }
    }

    @Override
    public void onEvent(int code, String data) {

    }

    /**
     * Loads the given-indexed image into the helpPages array (if valid index).
     *
     * @param index
     */
    public final void loadPage(int index)
    {
        // A negative index is ignored, so leaving from page 1 loads nothing. File names are
        // 1-based: index 0 loads "1.png".
        if( index < 0 ) return;
        int pageIndex2 = index+1 ;
        helpPages[index] = new Bitmap2("Images/GUI/HelpView/" + pageIndex2 + ".png", true);
    }

    /**
     * Slides all page images in the given direction until the last
     * page reaches its target.
     *
     * @param dir
     */
    public final void slidePages(int dir) {


        for (int i = 0; i < pagePositions.length; i++) // looping page samples
        {
            // Pages move 32 per update. On a 1280 px screen a slide takes 40 updates.
            pagePositions[i].x = MathUtil.moveTowards(pagePositions[i].x, targetPositions[i].x
                            + (GameManager.screenWidth * dir),
                    32.0f);
            // The slide ends only when the last page equals its target exactly, so moveTowards
            // must land on the target value.
            if (pagePositions[pagePositions.length - 1].x == (targetPositions[pagePositions.length - 1].x + (GameManager.screenWidth * dir)))
            {
                // Finished sliding
                slidingRight = false;
                slidingLeft = false;

                // Only the current page keeps its image. Pages are reloaded when they are shown
                // again.
                clearOffscreenPages();
                syncTargets();
            }

        }
    }

    /**
     * Copies all positions to target positions.
     *
     */
    public final void syncTargets() {

        for (int i = 0; i < targetPositions.length; i++)// looping target sample
        {
            targetPositions[i].x = pagePositions[i].x;
        }


    }

    /**
     * If there is previous page, show it; otherwise finish.
     *
     */
    public final void prevPage()
    {
        if (slidingRight || slidingLeft) return;// if you are still sliding, ignore everything

        Game.playClickSound();

        // pageIndex is decremented after thisPage takes its value. Example: from page 3 it becomes
        // 2 and helpPages[1] ("2.png") is loaded. From page 1 it becomes 0 and the scene finishes.
        int thisPage = pageIndex--;
        int nextPage = thisPage-2; // previous page
        loadPage(nextPage);

        if (pageIndex < 1) finished = true; else {
            syncTargets();
            slidingLeft = true;
        }
    }

    /**
     * Clears out all but the relevant (onscreen) help page to save memory.
     *
     */
    public final void clearOffscreenPages()
    {
        int pageIndex2 = pageIndex-1 ;

        for (int i = 0; i < helpPages.length; i++)
        {
            if ( i != pageIndex2 && helpPages[i] != null ) { helpPages[i].dispose(); helpPages[i] = null; }
        }
    }

    @Override
    public void onResume() {
        // Images are disposed before the references are cleared.
        disposeImages();

        PlatformService.releaseTracker();
        helpPages = null;
        pagePositions = null;
        targetPositions = null;
        backImage = null;
        backPos = null;
        doneImage = null;
        nextImage = null;
        nextPos = null;
    }

    @Override
    public int getPriority() {
        return 7;
    }

    @Override
    public void onClick(int keyCode, int nClicks) {

        // Key code 118 turns to the next page and 119 to the previous one.
        if (keyCode==118)
        {
            nextPage();
        }

        if (keyCode==119)
        {
            prevPage();
        }
    }

    @Override
    public void onKeyDown(int keyCode) {

    }

    @Override
    public void onKeyUp(int keyCode) {

    }

    @Override
    public void onBack() {
        // On the first page, back leaves the help scene.
        prevPage();
    }

    @Override
    public void onResize(int width, int height) {

    }

    @Override
    public void renderBackground(PolygonSpriteBatch spriteBatch) {

    }


    @Override
    public void renderForeground(PolygonSpriteBatch spriteBatch) { // draw all the pictures

        for (int i = 0; i < helpPages.length; i++) // loop all the pages to draw
        {
            if ( helpPages[i] != null)
            {
                Bitmap2.draw(spriteBatch,helpPages[i], pagePositions[i].x,pagePositions[i].y);
            }
        }

        Bitmap2.draw(spriteBatch,backImage, backPos.x,backPos.y);

        // On the last page the done image replaces the next image. Taps are still tested against
        // the next image's size.
        if( pageIndex < helpPages.length )
            Bitmap2.draw(spriteBatch,nextImage, nextPos.x,nextPos.y);// normal case
        else
            Bitmap2.draw(spriteBatch,doneImage, nextPos.x,nextPos.y);// last page

        Game.gameplayStrokeFont.drawAt(pageIndex + "/" + helpPages.length, spriteBatch,
                Game.scaleY(85.0f), Game.scaleX(5.0f));
    }
}
