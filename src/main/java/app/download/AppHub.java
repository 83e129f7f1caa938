/*
 * Static hub between the engine and the application: it holds the platform, the current screen, a
 * main-thread task queue and a single background executor. init() must run first, since it creates
 * the queue and the executor and queues a start-up task. Each frame, update(clock) drains the
 * queue and then updates animations, the screen, promos and selection. render(batch) draws the
 * screen, the promo animation, status text while the platform is not ready, and the cloud sync
 * overlay. Touches go first to the cloud sync overlay, then to a showing promo animation, and only
 * then to the current screen.
 */
package app.download;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.extension.ExtensionManager;
import app.info.AppInfo;
import app.init.RemoteConfig;
import analytics.TimeUtils;
import timing.AndroidTimer;
import ads.house.HouseAdView;
import cloudsync.CloudSyncConflictScreen;
import cloudsync.CloudSyncManager;
import cloudsync.CloudSyncOverlay;
import gameplay.SelectionManager;
import promo.PromoAnimationManager;
import promo.PromoOverlay;
import params.ParamFilter;
import params.ParamMap;
import render.Overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An interface for the application to talk to the engine
 *
 */
public class AppHub
{
	public static Button2 pendingScreen;
	public static FontHandle font;
    public static Button2 currentScreen;

	public static Platform platform;
	
	public static Thread mainThread;
	
	public static AppHub instance;
	
	public static boolean suspended;
	
	//tasks to run on main thread
	public static ParamFilter taskQueue;
	
	/**
	 * Set by touchDown from the screen's answer and read again by isTouchHandled, so it carries
	 * the result of the most recent touchDown.
	 */
	public static boolean touchConsumed;
	
	//id of the thread that runs update() (GameApp passes its main thread id); Bitmap2 posts GL work to it
	public static long lastUpdate;

	//single thread used for background tasks
	public static ExecutorService executor;

    public static CountdownTimer fpsCounter = new CountdownTimer(0.2f);
    
    public static boolean overlayEnabled = false;
    
    public boolean active = true;

    public static String translate(String key, String fallback)
    {
        return platform.translate(key, fallback);
    }

    public static void logMessage(String message)
    {
    	platform.logMessage(message);
    }
    
    /**
     * Uses the same lock as runPending, so any thread may post. taskQueue is null until init()
     * runs, so posting earlier throws a NullPointerException.
     */
    public static void postToMain(Runnable task) 
    {
    	synchronized(AppHub.class)
    	{
    		taskQueue.add(task);
    	}
	}
    
    /**
     * Any exception from execute is printed and the task does not run, including the
     * NullPointerException thrown before init() has created the executor.
     */
    public static void postToExecutor(Runnable task)
    {
    	try
    	{
    		executor.execute(task);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Clears the reference even when there was no screen, so the next setScreen starts from null.
     */
    public static void disposeScreen()
    {
    	if(currentScreen!=null)
    	{
            currentScreen.dispose();
    	}
    	currentScreen=null;
    }

    /**
     * A task that throws is printed and the remaining tasks still run. The queue is emptied before
     * the loop; tasks posted meanwhile run on the next call.
     */
    public static void runPending(){
        //run all the rest of the tasks we queued up
    	List<Runnable> pending = new ArrayList<Runnable>();
    	// Only the copy and the clear happen under the lock; the tasks run after it is released,
    	// so other threads can keep posting while they execute.
    	synchronized(AppHub.class)
    	{
    		if(taskQueue != null && taskQueue.size() > 0)
    		{
    			for(int i=0; i<taskQueue.size(); i++)
    				pending.add((Runnable)taskQueue.get(i));
    			taskQueue.clear();
    		}
    	}
    	if(pending.size() > 0)
    	{
    		for(int i=0; i<pending.size(); i++)
    		{
    			Runnable task = pending.get(i);
    			try
    			{
    				task.run();
    			}
    			catch(Exception e)
    			{
    				e.printStackTrace();
    			}
    		}
    	}
    }

	public static void putString(String key, String value) 
	{
		platform.putString(key, value);
	}
	
	public static void moveCamera(float x, float y)
	{
		platform.moveCamera(x, y);
	}
	
    public static void updateAll()
    {
    	// Once step() reports the timer has run out, it is stopped. It is restarted below only
    	// when the window flag is set and the timer is not running, which limits how often
    	// cancelHideBar is called.
    	if(fpsCounter.step())
    	{
    	   fpsCounter.stop();
    	}
        if(currentScreen!=null)
        {
            currentScreen.update();
            if(ExtensionManager.isWindowFlagSet() && !fpsCounter.isRunning())
            {
            	fpsCounter.resume();
                ExtensionManager.cancelHideBar();
            }
        }
        if(PromoAnimationManager.instance != null)
        	PromoAnimationManager.instance.update();
        if(SelectionManager.autoSelect)
        	SelectionManager.tick();
        if(ExtensionManager.eventSession != null)
        	ExtensionManager.eventSession.flush();
    }
    
    public static void stopAll()
    {
    	stopServices();
    }


    public static boolean setOverlayEnabled(boolean value)
    {
    	overlayEnabled = value;
    	return value;
    }
    
    /**
     * The old screen is disposed first. 13 and 14 are the only ids that create a screen, so any
     * other id leaves currentScreen null.
     */
    public static void setScreen(int id, ParamMap params)
    {
    	disposeScreen();
        if(id == 13)
        	currentScreen = new CloudSyncConflictScreen(params);
        else if(id == 14)
        	currentScreen = new HouseAdView(params);
    }

	public static Map getCounters() {
        return platform.getCounters();
	}

	public static Object getCurrentValue()
    {
        if(currentScreen!=null)
            return currentScreen.getValue();
        return null;
    }

	public static int getScreenWidth()
	{
		return platform.getScreenWidth();
	}
	
	public static int getScreenHeight()
	{
		return platform.getScreenHeight();
	}    
    
	public static Thread getMainThread()
	{
		return mainThread;
	}

    public static void renderWithBlend(PolygonSpriteBatch batch)
    {
    	if(batch == null)
    		return;
    	// Standard alpha blending: the source colour is weighted by its alpha and the destination
    	// by one minus that alpha.
    	batch.setBlendFunction(com.badlogic.gdx.graphics.GL20.GL_SRC_ALPHA, com.badlogic.gdx.graphics.GL20.GL_ONE_MINUS_SRC_ALPHA);
    	render(batch);
    }
    			
    public static void update(long clock)
    {
    	lastUpdate = clock;
        // Posted tasks run before updateAll, so work queued since the last frame, such as the
        // start-up task from init(), takes effect before the screen updates.
        runPending();
        AnimationNames.update();
        updateAll();
        TimeUtils.update();
        AndroidTimer.reset();
    }
    
    public static boolean isBusy()
	{
		return currentScreen != null && currentScreen.modal;
	}
    
    /**
     * May be called again: the old executor is shut down with shutdownNow and a new queue replaces
     * the old one, so tasks still waiting in either are dropped.
     */
    public static void init()
    {
    	instance = new AppHub();
    	taskQueue = new ParamFilter();
        if(executor!=null)
        {
        	executor.shutdownNow();
        	executor = null;
        }
        executor = Executors.newSingleThreadExecutor();
        BuildFlags.init();
        //load sounds
        SoundPlayer.init();
        AnimationNames.load();
        if(BuildFlags.isHeadless())
        	AppInfo.readManifest();
        SelectionManager.initBounds();
        // Runs on the first update() after init. overlayEnabled is set to true even if
        // Bitmap2.initialize or stopAll throws.
        postToMain(new Runnable()
        {
        	public boolean active = true;
        	public void run()
        	{
            	try
            	{
                    Bitmap2.initialize();
        			stopAll();
            	}
            	catch(Exception e)
            	{
            		e.printStackTrace();
            	}
                overlayEnabled = true;
        	}
        });
    }
        
    public static void stopServices()
    {
    	// Remote config is fetched only in headless builds; a failure is printed and does not
    	// reach the caller.
    	if(BuildFlags.isHeadless())
    	{
	        try{
	        	AppInfo.fetchRemoteConfig();
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
    	}
    }

    /**
     * Unlike disposeScreen, this drops currentScreen without calling dispose on it.
     */
    public static void reset()
    {
    	overlayEnabled = false;
        currentScreen=null;
        pendingScreen=null;
    }
    
    public static boolean isOverlayEnabled()
    {
    	return overlayEnabled;
    }  
    
    public static boolean isDebug()
    {
    	return ExtensionManager.isTestDevice;
    }

	public static boolean isKeyDown(int keycode)
	{
		return currentScreen != null ? currentScreen.isKeyDown(keycode) : false;
	}

	public static boolean isKeyUp(int keycode)
	{
		return currentScreen != null ? currentScreen.isKeyUp(keycode) : false;
	}
	
	public static boolean isPausing()
	{
    	if(currentScreen!=null)
    	{
            return currentScreen.isPausing();
    	}
		return false;
	}
	
    public static void render(PolygonSpriteBatch batch)
    {
        // The thread of the first render call is recorded, so getMainThread returns null until
        // render has run once.
        if(mainThread == null)
            mainThread = Thread.currentThread();

        if(currentScreen!=null)
        {
        	currentScreen.render(batch);
        }

        if(PromoAnimationManager.instance!=null)
        	PromoAnimationManager.instance.draw(batch);

        //remote config info and consent status
    	if(platform != null && !platform.isReady())
    	{
    		// These status lines are drawn only when a platform is set and reports not ready. With
    		// a line height of 20, the rows below sit at 12, 24 and 36.
    		try{
    			// A failure in this first line is ignored silently, and the lines below are still
    			// tried.
    			Bitmap2.drawTextRight(batch, ExtensionManager.describeRemoteConfig(), AppHub.getScreenWidth(), 0, 0.5f);
    		}
    		catch(Exception e)
    		{
    			
    		}
    		if(Bitmap2.font!=null)
    		{
            	try
            	{
            		// Row offsets are multiples of font.getLineHeight()*1.2*0.5, for rows 1, 2 and 3.
            		Bitmap2.drawTextRight(batch, "Consent="+ExtensionManager.userConsent, AppHub.getScreenWidth(), Bitmap2.font.getLineHeight()*1.2f*0.5f, 0.5f);
            		Bitmap2.drawTextRightTinted(batch, "RemoteConfig="+RemoteConfig.getStatusText(), AppHub.getScreenWidth(), Bitmap2.font.getLineHeight()*1.2f*0.5f*2, 0.5f, 255,0,0,255);
            		Bitmap2.drawTextRightTinted(batch, "CloudPrimaryKey="+CloudSyncManager.userPublicKey, AppHub.getScreenWidth(), Bitmap2.font.getLineHeight()*1.2f*0.5f*3, 0.5f, 255,0,0,255);
            	}
            	catch(Exception e)
            	{
            		e.printStackTrace();
            	}
    		}
        	// The overlay is drawn only in this not-ready case.
        	Overlay.instance().draw(batch);
    	}
    	
    	if(CloudSyncOverlay.isActive())
    		CloudSyncOverlay.render(batch);
    }
    
    public static void renderOverlay(PolygonSpriteBatch batch)
    {
    	//only drawn when auto select is on
    	if(SelectionManager.autoSelect)
    	{
	    	SelectionManager.renderDebug(batch);
    	}
    }
    
    public static boolean touchDown(int pointer, float x, float y)
    {
    	// Reset on every call, so isTouchHandled reflects only this touch. A hit on an active
    	// cloud sync overlay returns false, and the screen never sees the touch.
    	touchConsumed = false;
    	//cloud sync has priority over current screen
    	if(CloudSyncOverlay.isActive() && CloudSyncOverlay.hitTest(x, y))
    		return false;
    	//promo animation has priority over current screen (msgbox, etc)
    	else if(PromoAnimationManager.instance != null && PromoOverlay.instance != null && PromoOverlay.instance.state == PromoOverlay.OverlayState.SHOWING 
    		&& PromoAnimationManager.instance.promoAnimation != null
    		&& PromoAnimationManager.instance.promoAnimation.contains(x, y))
		{
    		// A hit on the showing promo returns true without setting touchConsumed, and the
    		// screen is skipped.
    		PromoAnimationManager.ensureInteractive();
    		return true;
		}
        if(!touchConsumed && currentScreen!=null)
        	touchConsumed = currentScreen.touchDown(pointer, x, y);
        return touchConsumed;
    }
    
    public static Object getHitObject(int pointer, float x, float y)
    {
    	// The promo animation is hit-tested only while the platform reports not connected;
    	// otherwise the current screen decides.
    	if(!platform.isConnected() && PromoAnimationManager.isShowing() && PromoAnimationManager.instance != null && PromoAnimationManager.instance.promoAnimation != null
        		&& PromoAnimationManager.instance.promoAnimation.contains(x, y))
        	return PromoAnimationManager.instance.promoAnimation;
    	else if(currentScreen!=null)
            return currentScreen.getHitObject(pointer, x, y);
        return null;    	
    }
    
    public static boolean isTouchHandled(int pointer, float x, float y)
    {
        // True when the screen handles this point or when the last touchDown was consumed,
        // whichever pointer that touch came from.
        return (currentScreen!=null && currentScreen.isTouchHandled(pointer, x, y)) || touchConsumed;
    }
    
    public static Object getHitItem(int x, int y, int pointer)
    {
        if(currentScreen != null)
            return currentScreen.getHitItem(x, y, pointer);
        return null;
    }
}
