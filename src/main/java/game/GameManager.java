/*
 * Routes platform input, per-frame updates and rendering to the current SceneNode canvas, or to
 * its child nodes when it has any. AppHub, PopupManager and PromoMessage get a chance before or
 * after the canvas. State lives mostly in static fields, and instance points at the last
 * constructed manager; startGame must run before touch handling because it creates touchPoint.
 * Touch and key input also feed accumulateKeySequence until enough characters exist to derive and
 * store a UUID. While no canvas is set, paintGUI draws a loading screen with animated dots, and
 * showLoading adds a dimmed Please Wait overlay on top of any screen.
 */
package game;

import app.core.Bitmap2;
import app.core.GameApp;
import app.core.Log2;
import app.core.PlatformService;
import app.core.Settings2;
import app.core.SoundEffect;
import app.download.AppHub;
import app.game.Game;
import app.game.GameScreen;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.iap3.PopupManager;
import gameplay.SelectionManager;
import store.RemoteIconScreen;

/**
 * Main game manager that forwards input, rendering and updates to the current screen.
 */
public class GameManager
{
    /**
     * Paces the Please Wait dots in paintGUI: each time its update reports true, one more dot is
     * added.
     */
    public CountdownTimer dotTimer = new CountdownTimer(0.5f);
    
    public static int screenHeight;
    public static int screenWidth;

    public static GameManager instance;
    /**
     * Number of dots after Please Wait; paintGUI wraps it back to 0 once it passes 4.
     */
    public int dotCount;
    public String displayText = "";
    public String waitText = "Please Wait";
    /**
     * The screen that input, updates and drawing go to; when it has children, most handlers send
     * events to the children instead of to it.
     */
    public static SceneNode currentCanvas;
    public static boolean ready = true;
    public static int lastInput;
    public static boolean supported = false;
    public static boolean uuidObtained = false;
    /**
     * Decimal text of pressed coordinates and key codes, collected until a UUID is derived; reset
     * sets it to an empty string.
     */
    public static String keySequence;
    public static String uuid;
    public static int clickSoundId;
    public static boolean networkReady = false;
    public static boolean dirty;
    public BitmapFont font;

    /**
     * Time of the last frame drawn with a canvas, taken from PlatformService.currentTimeMillis; it
     * holds Long.MAX_VALUE until the first such frame.
     */
    public long lastFrameTime = Long.MAX_VALUE;

    public static GameCamera menuManager;

    public static boolean soundOn = false;

    /**
     * Last touch position; it is created in startGame, so setTouchPosition and the key-as-touch
     * path need startGame to have run.
     */
    public Point3 touchPoint;
    /**
     * When true, paintGUI dims the screen with a Please Wait overlay, and a press, the back key or
     * resume calls clearStorage.
     */
    public static boolean showLoading = false;
    public static Bitmap2 loadingTexture;

    /**
     * Counts paintGUI calls made while no canvas is set, driving the Loading dots.
     */
    public int loadingFrame;
    
    /** Creates the manager and loads the shared resources */
    public GameManager()
    {
        // The whole setup is wrapped so a failure is logged and reported instead of thrown; fields
        // set before the failing step keep their values.
        try
        {
            //init canvas instance
            instance = this;

            //Get the resolution of the device
            screenWidth = GameApp.instance.getWidth();
            screenHeight = GameApp.instance.getHeight();

            clickSoundId = SoundEffect.defaultDuration("/audio/click.ogg");
            
            supported = PlatformService.isSupported();

            // A stored UUID means it was derived on an earlier run, so accumulateKeySequence stops
            // collecting from the start.
            uuidObtained = Settings2.getString("UUID") != null;
            
            if (uuidObtained)
            {
                uuid = Settings2.getString("UUID");
            }
            menuManager = new GameCamera(GameApp.instance.spriteBatch);
            
            loadingFrame = 0;
            loadLoadingTexture();
            
            // The font gets its own try so a missing font file does not skip setting lastInput;
            // paintGUI uses this font for the Loading label.
            try {
                font = new BitmapFont("/Font/font_gameplay_with_stroke");
            } catch (Exception e) {
                Log2.logException("GameManager -> Exception: ", e);
            }
            
            lastInput = -1;
        }
        catch (Exception e)
        {
            Log2.logException("GameManager->constructor", e);
            PlatformService.reportException("GameManager->constructor", e);
        }
    }
    
    /** Derives the UUID from the collected input sequence and stores it */
    public static void saveUuid()
    {
        // Hashes the collected sequence and persists it under the same UUID key the constructor
        // reads, so the next launch skips collection.
        uuid = PlatformService.hashedName(keySequence);
        uuidObtained = true;
        Settings2.putString("UUID", uuid);
        Log2.printRaw("isUUIDObtained: " + uuidObtained);
        Log2.printRaw("UUID: " + uuid);
    }

    /** Clears the static state and restores its defaults */
    public static void reset()
    {
        instance = null;
        // Default resolution used until a new constructor reads the real size.
        screenHeight = 480;
        screenWidth = 800;
        supported = false;
        clickSoundId = 1;
        menuManager = null;
        currentCanvas = null;

        uuidObtained = false;
        keySequence = "";
        uuid = "";
    }
    
    /**
     * Reloads the texture shown while no screen is active.
     */
    public static void loadLoadingTexture()
    {
        // The previous texture is disposed before being replaced, so only one is held at a time.
        if(loadingTexture != null)
        {
            loadingTexture.dispose();
        }
        loadingTexture = null;
        // Game.levelLocked selects the source: the loading background path when false, the icon
        // chosen by RemoteIconScreen when true.
        if(!Game.levelLocked)
        {
            loadingTexture = new Bitmap2(Game.getLoadingBackgroundPath(), true);
        }
        else
        {
            loadingTexture = new Bitmap2(RemoteIconScreen.chooseIconPath(), true);
        }
    }

    public static void hideLoading()
    {
        // clearStorage runs only when the overlay was showing; the flag is cleared either way.
        if(showLoading)
        {
            PlatformService.clearStorage();
        }
        showLoading = false;
    }

    public static void setTouchPosition(float x, float y)
    {
        // Coordinates are truncated to whole pixels, so 12.9 becomes 12.
        instance.touchPoint.x = (int)x;
        instance.touchPoint.y = (int)y;
    }

    /**
     * Returns null while Game.levelLocked is false. Otherwise the active popup text wins; then the
     * payload of the canvas's last child, or with no children AppHub's current value and then the
     * canvas payload; with no canvas, the AppHub screen's label, and Boolean.FALSE when neither
     * exists.
     */
    public Object getDisplayedObject()
    {
        if(!Game.levelLocked)
        {
            return null;
        }
        Object obj = null;

        obj = PopupManager.getActiveText();
        if (obj != null)
        {
            return obj;
        }

        if (currentCanvas != null)
        {
            if(currentCanvas.children.size() > 0)
            {
                obj = ((SceneNode)currentCanvas.children.last()).getPayload();
            }
            else
            {
                obj = AppHub.getCurrentValue();
                if(obj != null)
                {
                    return obj;
                }
                obj = currentCanvas.getPayload();
            }
        }
        else if(AppHub.currentScreen != null)
        {
            obj = AppHub.currentScreen.getLabel();
        }
        else
        {
            return Boolean.FALSE;
        }
        return obj;
    }

    /**
     * Passes keyCode and gameAction to the canvas's onClick; children are not consulted.
     */
    public void handleSwipe(int keyCode, int gameAction)
    {
        try
        {
            if (currentCanvas != null)
            {
                currentCanvas.onClick(keyCode, gameAction);
            }
            else
            {
                Log2.log("Game.handleSwipe:->currentCanvas null", (short) 1);
            }
        }
        catch (Exception e)
        {
            Log2.logException("GameManager->handleSwipe", e);
            PlatformService.reportException("GameManager->handleSwipe", e);
        }
    }

    public void keyPressed(int keyCode)
    {
        try {
            // SelectionManager sees every key first, and its failures are printed without stopping
            // the rest of the handling.
            SelectionManager.onKeyPressed(keyCode);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        
        // A true result from AppHub.isKeyDown consumes the key, so canvases and the key sequence
        // never see it.
        if(AppHub.isKeyDown(keyCode))return;
        
        try
        {
            if (currentCanvas != null)
            {
                if (currentCanvas.children.size() > 0)
                {
                    // Every child gets the key, last-added first; the canvas itself only receives
                    // keys when it has no children.
                    for (int i = currentCanvas.children.size() - 1; i >= 0; --i)
                    {
                        ((SceneNode) currentCanvas.children.get(i)).onKeyDown(keyCode);
                    }
                }
                else
                {
                    currentCanvas.onKeyDown(keyCode);
                }
                // 'l' and 'v' act as a touch at the last touch position
                if(keyCode == 108 || keyCode == 118)
                {
                    // The key code is passed as the pointer id, and touchPoint must already exist
                    // from startGame.
                    pointerPressed(keyCode, (int) touchPoint.x, (int) touchPoint.y);
                }
            }
            else
            {
                if (keyCode == 108 || keyCode == 118)
                {
                    pointerPressed(keyCode, (int) touchPoint.x, (int) touchPoint.y);
                }
                Log2.log("Game.keyPressed:->currentCanvas null", (short) 1);
            }
            // The key code is appended twice, so key 108 adds the text 108108 to the sequence.
            accumulateKeySequence(keyCode, keyCode);
        }
        catch (Exception e)
        {
            Log2.logException("GameManager->keyPressed", e);
            PlatformService.reportException("GameManager->keyPressed", e);
        }
    }

    public void keyReleased(int keyCode)
    {
        // Mirrors keyPressed: AppHub can consume the release, and the same two key codes become a
        // pointer release at touchPoint.
        if(AppHub.isKeyUp(keyCode))return;
        try
        {
            if (currentCanvas != null)
            {
                if (currentCanvas.children.size() > 0)
                {
                    for (int i = currentCanvas.children.size() - 1; i >= 0; --i)
                    {
                        ((SceneNode) currentCanvas.children.get(i)).onKeyUp(keyCode);
                    }
                }
                else
                {
                    currentCanvas.onKeyUp(keyCode);
                }
                if(keyCode == 108 || keyCode == 118)
                {
                    pointerReleased(keyCode, (int) touchPoint.x, (int) touchPoint.y);
                }
            }
            else
            {
                if (keyCode == 108 || keyCode == 118)
                {
                    pointerReleased(keyCode, (int) touchPoint.x, (int) touchPoint.y);
                }
                Log2.log("Game.keyReleased:->currentCanvas null", (short) 1);
            }
        }
        catch (Exception e)
        {
            Log2.logException("GameManager->keyReleased", e);
            PlatformService.reportException("GameManager->keyReleased", e);
        }
    }

    public void onBackKey()
    {
        // An open popup takes the back key first, and nothing else reacts to that press.
        if(PopupManager.hasActivePopup())
        {
            PopupManager.dismissActive();
            return;
        }
        
        // With the loading overlay up, back also calls clearStorage, but handling then continues.
        if(showLoading)
        {
            try {
                PlatformService.clearStorage();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
        
        try
        {
            if (currentCanvas != null)
            {
                if(currentCanvas.children.size() > 0)
                {
                    // With children, each child gets onBack and the popup and AppHub pause checks
                    // below are skipped.
                    for (int i = currentCanvas.children.size() - 1; i >= 0; --i)
                    {
                        ((SceneNode) currentCanvas.children.get(i)).onBack();
                    }
                }
                else
                {
                    // Without children, a dismissed popup or AppHub.isPausing ends handling before
                    // the canvas sees the back key.
                    if (PopupManager.dismissActive())
                    {
                        return;
                    }
                    if (AppHub.isPausing())
                    {
                        return;
                    }
                    currentCanvas.onBack();
                }
            }
            else
            {
                if(AppHub.isPausing())
                {
                    return;
                }
                else
                {
                    Log2.log("Game.onBackKey:->currentCanvas null", (short) 1);
                }
            }
        }
        catch (Exception e)
        {
            Log2.logException("GameManager->onBackKey", e);
            PlatformService.reportException("GameManager->onBackKey", e);
        }
    }

    /**
     * Draws the canvas background; PromoMessage is drawn afterwards even when the canvas is
     * missing or throws.
     */
    public void paint(PolygonSpriteBatch batch, float timeDelta)
    {
        try
        {
            if(currentCanvas != null)
            {
                currentCanvas.renderBackground(batch);
            }
            else
            {
                Log2.printRaw("current canvas: " + currentCanvas);
                Log2.log("Game.paint:->currentCanvas null", (short) 1);
            }
        }
        catch (Exception e)
        {
            Log2.logException("GameManager->paint", e);
            PlatformService.reportException("GameManager->paint", e);
        }
        PromoMessage.getInstance().renderBackground(batch, timeDelta);
    }

    public void paintGUI(PolygonSpriteBatch batch)
    {
        try
        {
            // With no canvas, draws the loading texture and an animated Loading label in place of
            // a screen.
            if(currentCanvas == null)
            {
                Log2.log("Game.paintGUI:->currentCanvas null", (short) 1);
                Bitmap2.drawAt(batch, loadingTexture, 0, 0);
                loadingFrame++;
                // loadingFrame / 30 gives the dot count; at frame 120 it would be 4, so the
                // counter wraps to 0 and the label cycles from no dots to three, each step lasting
                // 30 calls.
                if((loadingFrame / 30) > 3)
                {
                    loadingFrame = 0;
                }
                String dot = "";
                for(int i = 0; i < ((int)(loadingFrame / 30)); i++)
                {
                    dot += ".";
                }
                // The label is centred on the width of Loading without dots, so added dots extend
                // to the right without shifting it.
                font.drawPlain("Loading"+dot, batch, screenWidth / 2 - font.getWidth("Loading") / 2, screenHeight / 2, 255, 255, 255, 255);
                try
                {
                    AppHub.renderWithBlend(batch);
                    AppHub.renderOverlay(batch);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                // Recorded only on frames that draw a canvas.
                lastFrameTime = PlatformService.currentTimeMillis();
                currentCanvas.renderForeground(batch);
                try
                {
                    // Popups are drawn for every canvas whose index is not 215; update skips
                    // PopupManager.update for the same index.
                    if (currentCanvas.index != 215)
                    {
                        PopupManager.renderPopups(batch, false);
                    }
                    try
                    {
                        AppHub.renderWithBlend(batch);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Drawing order is canvas foreground, popups, AppHub blend layer, children in
                    // insertion order, then AppHub overlay, so children cover the canvas and
                    // popups.
                    for (int i = 0; i < currentCanvas.children.size(); i++)
                    {
                        ((SceneNode) currentCanvas.children.get(i)).renderForeground(batch);
                    }
                    try
                    {
                        AppHub.renderOverlay(batch);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e)
        {
            Log2.logException("GameManager->paintGUI", e);
            PlatformService.reportException("GameManager->paintGUI", e);
        }
        PromoMessage.getInstance().render(batch);
        // The overlay is drawn last, above everything, as a black rectangle with alpha 210 of 255.
        if(showLoading)
        {
            Bitmap2.drawRectAlpha(batch, 0, 0, screenWidth, screenHeight, 0, 0, 0, 210);
            if(dotTimer.update())
            {
                dotCount++;
            }
            displayText = waitText;
            // Each dot adds a period and a space, so dotCount 2 shows two dots; once dotCount
            // passes 4 it resets and the text shows none.
            for(int i = 0; i < dotCount; i++)
            {
                displayText += ". ";
            }
            if(dotCount > 4)
            {
                dotCount = 0;
                displayText = "Please Wait";
            }
            // The x position centres the widest text, Please Wait with four dots, at scale 1.3, so
            // the text start stays fixed as dots are added.
            Game.tutorialFont.drawScaled(batch, displayText, screenWidth / 2.0f - (Game.tutorialFont.getWidth("Please Wait. . . .") * 1.3f) / 2.0f, screenHeight * 0.35f, 1.3f);
        }
    }

    /**
     * Forwards the pause event to the canvas's onCreate.
     */
    public void pause()
    {
        try
        {
            if (currentCanvas != null)
            {
                currentCanvas.onCreate();
            }
            else
            {
                Log2.log("Game.pause:->currentCanvas null", (short) 1);
            }
        }
        catch (Exception e)
        {
            Log2.logException("GameManager->pause", e);
            PlatformService.reportException("GameManager->pause", e);
        }
    }

    /**
     * Drag events go only to the canvas's onTouchDown, never to its children; PromoMessage.onDrag
     * runs afterwards even on failure.
     */
    public void pointerDragged(int x, int y, int pointer)
    {
        try
        {
            if (currentCanvas != null)
            {
                currentCanvas.onTouchDown(x, y, pointer);
            }
            else
            {
                Log2.log("Game.pointerDragged:->currentCanvas null", (short) 1);
            }
        }
        catch (Exception e)
        {
            Log2.logException("GameManager->pointerDragged", e);
            PlatformService.reportException("GameManager->pointerDragged", e);
        }
        PromoMessage.getInstance().onDrag(x, y, pointer);
    }

    /**
     * Press events reach the children, or the canvas when it has none, through onTouchUp.
     */
    public void pointerPressed(int pointer, int x, int y)
    {
        if(showLoading)
        {
            try {
                PlatformService.clearStorage();
            }catch (Exception e){
                e.printStackTrace();
            }                
        }
        try
        {
            if (currentCanvas != null)
            {
                if (currentCanvas.children.size() > 0)
                {
                    for (int i = currentCanvas.children.size() - 1; i >= 0; --i)
                    {
                        ((SceneNode) currentCanvas.children.get(i)).onTouchUp(pointer, x, y);
                    }
                }
                else
                {
                    // AppHub and then PopupManager may consume the press; returning here also
                    // skips the key sequence and PromoMessage.onTouchDown below.
                    if (AppHub.touchDown(pointer, x, y))
                    {
                        return;
                    }
                    if (PopupManager.handleTouchDown(x, y))
                    {
                        return;
                    }

                    currentCanvas.onTouchUp(pointer, x, y);
                }
            }
            else
            {
                if (AppHub.touchDown(pointer, x, y))
                {
                    return;
                }
                Log2.log("Game.pointerPressed:->currentCanvas null", (short) 1);
            }
            // The press coordinates feed the UUID sequence; a press at (120, 340) appends 120340.
            accumulateKeySequence(x, y);
        }
        catch (Exception e)
        {
            Log2.logException("GameManager->pointerPressed", e);
            PlatformService.reportException("GameManager->pointerPressed", e);
        }
        PromoMessage.getInstance().onTouchDown(pointer, x, y);
    }

    /**
     * Returns null while Game.levelLocked is false. Otherwise AppHub's hit object wins; on a
     * GameScreen in screenState 400 only the last child is asked; on other canvases a popup result
     * comes before the last child or, with no children, the canvas itself.
     */
    public Object getPressedObject(int pointer, int x, int y)
    {
        if(!Game.levelLocked)
        {
            return null;
        }

        try
        {
            Object pressedItem = AppHub.getHitObject(pointer, x, y);
            if (pressedItem != null)
            {
                return pressedItem;
            }

            if ((currentCanvas instanceof GameScreen) && (GameScreen.instance.screenState == 400))
            {
                if (currentCanvas.children.size() > 0)
                {
                    int lastIndex = currentCanvas.children.size() - 1;
                    if (lastIndex >= 0)
                    {
                        return ((SceneNode) currentCanvas.children.get(lastIndex)).findEntry(pointer, x, y);
                    }
                }
                return null;
            }

            else if (currentCanvas != null)
            {
                Object popupObject = PopupManager.getTouchResult(x, y);
                if (popupObject != null)
                {
                    return popupObject;
                }

                if (currentCanvas.children.size() <= 0)
                {
                    return currentCanvas.findEntry(pointer, x, y);
                }
                else
                {
                    int lastIndex = currentCanvas.children.size() - 1;
                    if (lastIndex >= 0)
                    {
                        return ((SceneNode) currentCanvas.children.get(lastIndex)).findEntry(pointer, x, y);
                    }
                }

            }
            else
            {
                Log2.log("Game.pointerPressed:->currentCanvas null", (short) 1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Releases go to the children, or the canvas, through onTouchDragged, after
     * AppHub.isTouchHandled and PopupManager.isTouchHeld get a chance to consume them; a consumed
     * release also skips PromoMessage.onTouchUp.
     */
    public void pointerReleased(int pointer, int x, int y)
    {
        try
        {
            if (currentCanvas != null)
            {
                if (currentCanvas.children.size() > 0)
                {
                    for (int i = currentCanvas.children.size() - 1; i >= 0; --i)
                    {
                        ((SceneNode) currentCanvas.children.get(i)).onTouchDragged(pointer, x, y);
                    }
                }
                else
                {
                    if (AppHub.isTouchHandled(pointer, x, y))
                    {
                        return;
                    }
                    if (PopupManager.isTouchHeld(x, y))
                    {
                        return;
                    }

                    currentCanvas.onTouchDragged(pointer, x, y);
                }
            }
            else
            {
                if (AppHub.isTouchHandled(pointer, x, y))
                {
                    return;
                }
                Log2.log("Game.pointerReleased:->currentCanvas null", (short) 1);
            }
        }
        catch (Exception e)
        {
            Log2.logException("GameManager->pointerReleased", e);
            PlatformService.reportException("GameManager->pointerReleased", e);
        }
        PromoMessage.getInstance().onTouchUp(pointer, x, y);
    }
    
    /**
     * Same precedence as getPressedObject but through findAlternate, with
     * PopupManager.getTouchFallback checked before the canvas and AppHub.getHitItem asked only
     * when the canvas has no children or is missing.
     */
    public Object getReleasedObject(int pointer, int x, int y)
    {
        if(!Game.levelLocked)
        {
            return null;
        }

        if((currentCanvas instanceof GameScreen) && (GameScreen.instance.screenState == 400))
        {
            if (currentCanvas.children.size() > 0)
            {
                int lastIndex = currentCanvas.children.size() - 1;
                if (lastIndex >= 0)
                {
                    return ((SceneNode) currentCanvas.children.get(lastIndex)).findAlternate(pointer, x, y);
                }
            }
            return null;
        }
        
        Object popupObject = PopupManager.getTouchFallback(x, y);
        if (popupObject != null)
        {
            return popupObject;
        }

        try
        {
            if (currentCanvas != null)
            {
                if(currentCanvas.children.size() <= 0)
                {
                    Object dummy = AppHub.getHitItem(pointer, x, y);
                    if(dummy != null)
                    {
                        return dummy;
                    }
                    return currentCanvas.findAlternate(pointer, x, y);
                }
                else
                {
                    int lastIndex = currentCanvas.children.size() - 1;
                    if (lastIndex >= 0)
                    {
                        return ((SceneNode)currentCanvas.children.get(lastIndex)).findAlternate(pointer, x, y);
                    }
                }
            }
            else
            {
                Object dummy = AppHub.getHitItem(pointer, x, y);
                if(dummy != null)
                {
                    return dummy;
                }
                Log2.log("Game.pointerReleased:->currentCanvas null", (short) 1);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log2.logException("GameManager->pointerReleased", e);
            PlatformService.reportException("GameManager->pointerReleased", e);
        }
        return null;
    }

    /**
     * Stops once a UUID exists. The sequence grows by the decimal text of x then y, and the UUID
     * is saved on the first call that leaves more than 13 characters: after reset, presses at
     * (120, 340), (55, 7) and (300, 200) give 6, 9 and 15 characters, so the third press triggers
     * saveUuid.
     */
    public void accumulateKeySequence(int x, int y)
    {
        if(!uuidObtained)
        {
            keySequence = keySequence + x + y;
        }
        
        if(!uuidObtained && keySequence.length() > 13)
        {
            saveUuid();
        }
    }

    /**
     * Clears storage if the overlay is up, then forwards the resume event to the canvas's onPause.
     */
    public void resume()
    {
        try {
            if(showLoading)
            {
                PlatformService.clearStorage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try
        {
            if (currentCanvas != null)
            {
                currentCanvas.onPause();
            }
            else
            {
                Log2.log("Game.resume:->currentCanvas null", (short) 1);
            }
        }
        catch (Exception e)
        {
            Log2.logException("GameManager->resume", e);
            PlatformService.reportException("GameManager->resume", e);
        }
    }

    public void startGame()
    {
        // touchPoint is created on instance, the last constructed manager, before the game starts
        // taking touches.
        instance.touchPoint = new Point3();
        dotTimer.start();
        // Any loading overlay still showing is dismissed before Game.startGame runs.
        hideLoading();
        try
        {
            Game.startGame();
        }
        catch (Exception e)
        {
            Log2.logException("GameManager->startGame", e);
            PlatformService.reportException("GameManager->startGame", e);
        }
    }

    /* Update all necessary variables/objects/classes */
    public void update()
    {
        try
        {
            if (currentCanvas != null && currentCanvas.index != 215)
            {
                PopupManager.update();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // While CameraShake reports a shake, the menu camera is reset on every update.
        if (CameraShake.shaking)
        {
            menuManager.resetCamera();
        }

        try
        {
            if (currentCanvas != null)
            {
                // Children are updated last-added first with a fixed step of 1.0 rather than a
                // measured time.
                for (int i = currentCanvas.children.size() - 1; i >= 0; --i)
                {
                    ((SceneNode) currentCanvas.children.get(i)).update(1.0f);
                }
                // The canvas itself only updates when it has no children and AppHub is not busy,
                // so an open child holds it still.
                if (!AppHub.isBusy() && currentCanvas.children.size() <= 0)
                {
                    currentCanvas.update(1.0f);
                }
            }
            else
            {
                Log2.log("Game.update:->currentCanvas null", (short) 1);
            }
        }
        catch (Exception e)
        {
            // If logging itself throws, that second exception is logged and reported instead.
            try{
                Log2.logException("GameManager -> Exception: ", e);
            }catch (Exception ee){
                Log2.logException("GameManager->update", ee);
                PlatformService.reportException("GameManager->update", ee);
            }
        }
        PromoMessage.getInstance().update();
    }

    /**
     * Forwards the index and result to the canvas's onEvent; with no canvas the message is
     * dropped.
     */
    public void onSelectionMessage(int index, String result)
    {
        if(currentCanvas != null){
            currentCanvas.onEvent(index, result);
        }
    }

    /**
     * Forwards both indexes to the canvas's onResize, logging and reporting any failure.
     */
    public void onUserSelection(int ratingIndex, int optionIndex)
    {
        try{
            if(currentCanvas != null){
                currentCanvas.onResize(ratingIndex, optionIndex);
            }
        }catch (Exception e){
            Log2.logException("GameManager->userSelectionReceived", e);
            PlatformService.reportException("GameManager->userSelectionReceived", e);
        }
    }
}
