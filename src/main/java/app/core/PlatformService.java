/*
 * Groups static helpers the game calls from anywhere. A reporter thread, started when the class
 * loads, batches queued errors into one form-encoded POST every 800 ms. HTTP requests go through
 * libGDX Net, either blocking or with a callback, and share the static lastResponse and
 * requestDone fields; postToServer holds postBusy so only one request runs at a time. The class
 * also has dialog helpers, random helpers backed by GameApp.instance.random, and thin forwards to
 * GameApp.instance and its platform bridge. resetState must create valueStore before hashString,
 * hashedName or getStoredString are used.
 */
package app.core;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import ads.house.AdManager;
import app.download.NamedTask;
import app.game.Game;
import app.game.HitboxTracker;
import game.ChoiceDialog;
import game.GameManager;

public class PlatformService
{
	/**
	 * Shared between reportError, a static synchronized method, and the reporter thread, which
	 * reads and clears it inside synchronized(PlatformService.class). Both lock the same monitor.
	 */
	public static ObjectList errorQueue = new ObjectList();
	
	/**
	 * Runs once when the class is loaded. The thread loops forever, so it lives as long as the
	 * process.
	 */
	static
	{
        try
        {
            (new java.lang.Thread()
            {
                public void run()
                {
                    while(true)
                    {
                        try
                        {

 
                        	// The size check is outside the lock; entries are read and removed
                        	// only under it.
                        	if(errorQueue.size()>0)
                        	{

                        		int errorCount = 0;
                        		String parameters = "name="+enc(GameApp.instance.getPlayerName())+"&platform=android&version="+enc(GameApp.instance.getPlayerId())+"&device="+enc(PlatformService.getDeviceId())+"&";
	                        	synchronized(PlatformService.class){
	                        	for(int i = 0; i < errorQueue.size(); i++){
	                        		ErrorSignature e = (ErrorSignature)errorQueue.get(i);
	                        		if(e!=null && e.error!=null){	                        			
		                        		// Each field carries the entry's index. Two queued errors
		                        		// produce title0 and title1, exception0 and exception1 and
		                        		// so on, followed by reportCount=2.
		                        		parameters += "title"+errorCount+"="+enc(e.label)+"&"+
		                        						"exception"+errorCount+"="+enc(e.error)+"&"+
		                        						"stacktrace"+errorCount+"="+enc(Arrays.toString(e.error.getStackTrace()))+"&"+
		                        						"innerexception"+errorCount+"="+enc(e.error.getLocalizedMessage())+"&"+
		                        						"data"+errorCount+"="+"&";	 
				                       
	                        			errorCount++;
	                        		}
	                        	}
	                        	// Clearing while still holding the monitor means reportError
	                        	// cannot add an entry between the read loop and the clear, so no
	                        	// queued report is dropped unsent.
	                        	errorQueue.clear();
	                        	}
	                        	parameters += "reportCount=" + errorCount;
                        		// Sent outside the lock and with no callback, so this thread waits
                        		// for the reply while reportError can keep queueing.
                        		PlatformService.postToServer("http://www.studio.example/misc/reporterror.php", parameters, null);
                        	}
                       
                        }
                        catch(Exception ea)
                        {
                        	// A failure inside the reporter is posted directly as a single report,
                        	// not through the queue.
                        	Log2.logException("ReportError Thread", ea);
                        	
                        	PlatformService.postToServer("http://www.studio.example/misc/reporterror.php", "name="+enc(GameApp.instance.getPlayerName())+"&platform=android&version="+enc(GameApp.instance.getPlayerId())+"&device="+enc(PlatformService.getDeviceId())+"&"+
                            		"title=ErrorReporting&exception="+enc(ea)+"&"+
    								"stacktrace="+enc(Arrays.toString(ea.getStackTrace()))+"&"+
    								"innerexception="+enc(ea.getLocalizedMessage())+"&"+
    								"data="+"", null);                            
                        }
                         
                        sleepThread(800);
                    }
                }
            }).start();
        }
        catch(Exception e)
        {
        	Log2.logException("ReportErrorStart", e);
        }
    }
	
    /**
     * On the thread whose id is GameApp.mainThreadId, setOption runs at once and any exception
     * reaches the caller. From other threads it is posted to the libGDX application loop, where
     * exceptions are only printed.
     */
    public static void runOnGlThread(final String action, final boolean arg, boolean showLoading) 
    {
        Runnable runnable = new Runnable() 
        {
            @Override
            public void run() {
                try
                {
                    GameApp.instance.platform.setOption(action, arg);
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                }
            }
        };
        // Set before the option is applied, whichever thread applies it.
        GameManager.showLoading = showLoading;
        if(Thread.currentThread().getId() == GameApp.mainThreadId)
        {
            GameApp.instance.platform.setOption(action, arg);
        }
        else
        {
            Gdx.app.postRunnable(runnable);
        }

    }
    public static void pauseGame()
    {
        GameApp.instance.shouldShowRateDialog();
    }
    public static void sleepThread(int time)
    {
        try
        {
            java.lang.Thread.sleep(time);
        }
        catch(Exception e)
        {
            Log2.logException("platformservice->sleepthread", e);
        }
    }
    public static void startUpdates()
    {
        //start update thread
        GameApp.instance.startUpdateThread();
    }
    public static void createTracker()
    {
        GameApp.instance.inputHandler = new MotionTracker();
    }
    /**
     * Drops the tracker's sample arrays as well as the tracker itself. Does nothing when no
     * tracker exists.
     */
    public static void releaseTracker()
    {
        if(GameApp.instance.inputHandler!=null)
        {
            GameApp.instance.inputHandler.coords = null;
            GameApp.instance.inputHandler.times = null;
            GameApp.instance.inputHandler = null;
        }
    }
    /**
     * Same thread routing as runOnGlThread, but the loading indicator is always turned off first.
     */
    public static void clearStorage()
    {
        GameManager.showLoading = false;
        if(Thread.currentThread().getId() == GameApp.mainThreadId)
        {
            GameApp.instance.platform.clearData();
        }
        else
        {
            Gdx.app.postRunnable(new java.lang.Runnable()
            {
                public void run()
                {
                    try
                    {
                        GameApp.instance.platform.clearData();
                    }
                    catch(Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    /**
     * premiumUnlocked, which isPaid reads, copies platform.isOnline at the moment of this call. It
     * stays false until this runs.
     */
    public static void refreshPremium()
    {
        premiumUnlocked = GameApp.instance.platform.isOnline();
    }
    public static void updateState()
    {
        GameApp.instance.refreshServices();
    }
    public static void clearFlag()
    {
        GameApp.instance.updateThreadActive = false;
    }
    public static boolean premiumUnlocked = false;
	public static void logMemoryStats()
	{
		Runtime rt = Runtime.getRuntime();
	    // Integer division truncates, so 1.5 MB of free memory is logged as 1.
	    long mb = 1024*1024;
	   
	    Log2.log("***** Heap utilization statistics [MB] *****", 	(short)1);
	   
	    Log2.log("Total Memory: " + rt.totalMemory()/mb, (short)1);
	    //Print free memory
	    Log2.log("Free Memory: " + rt.freeMemory()/mb, (short)1);
	    Log2.log("Used Memory: " + (rt.totalMemory()-rt.freeMemory())/mb, (short)1);	    
	    Log2.log("Max Memory: " + rt.maxMemory()/mb, (short)1);	   
	}
   
	public static void showMessage(String title, String message)
	{
		// Uses dialog id 445 with a single Ok button.
		showDialogWithButtons(445, title, message, new String[]{"Ok"});
	}

		public static ChoiceDialog showDialog(int id, String title, String msg, boolean showCancel, NamedTask[] items)
	{
		ChoiceDialog dlg = new ChoiceDialog(id, title, msg, showCancel, items);
		dlg.show();
		return dlg;
	}

	public static void showDialogWithButtons(int id, String title, String message, String[] buttons)
	{
		ChoiceDialog dlg = new ChoiceDialog(id, title, message, buttons, null, null);
		dlg.show();
	}

	public static void showDialogWithItems(int id, String title, String message, NamedTask[] items)
	{
		ChoiceDialog dlg = new ChoiceDialog(id, title, message, items);
		dlg.show();
	}
    
	public static Bitmap2 storage;
	public static KeyValueStore valueStore; 
	public static String lastResponse;
	public static boolean requestDone = false;

	public static void reportException(String label, Throwable e) { reportError(label, e); }

	/**
	 * An entry that matches one already queued is dropped. An exception during that scan is only
	 * logged, and the entry still goes on to the size check.
	 */
	public static synchronized void reportError(String label, Throwable e) {
		ErrorSignature eTemp = new ErrorSignature(label, e); 
		
		try{
			
			for(int i = 0; i < errorQueue.size(); i++)
			{
				if(eTemp.matches((ErrorSignature)errorQueue.get(i)))
				{
					return;				
				}
			}			
		}catch(Exception ex){
			Log2.logException("PlatformService->reportError", ex);
		}
		
		// Adding is allowed while size is at most 10, so the queue holds at most 11 entries until
		// the reporter drains it.
		if(errorQueue.size()>10){ // cap the queue size
			return;
		}
		
		errorQueue.add(eTemp);	
		 
	}
	
	public static float[] getBuffer() 
	{
		return GameApp.instance.readAccelerometer();
	}
	
	public static boolean alwaysTrueA()
	{
		return true;
	}
    public static boolean isSupported()
    {
        return GameApp.instance.hasAccelerometer();
    }

	/**
	 * Starts at 17 and folds in the hashCode of each one-character substring, which equals its
	 * char value. For example, "ab" gives 17*31+97=624, then 624*31+98=19442. Overflow wraps, and
	 * negation leaves Integer.MIN_VALUE negative. The string is stored under its hash in
	 * valueStore, replacing any earlier string with the same hash.
	 */
	public static int hashString(String str)
	{
		int hash = 17;
		int i;
		for (i = 0; i < str.length(); i++) {
			hash = hash*31 + str.substring(i, i+1).hashCode();
		}
		hash = hash < 0 ? -hash: hash;
		valueStore.put(hash, str);
		return hash;
	}
	
	/**
	 * Concatenates three random ints in [0, sz). With sz 100 a result could be "7"+"42"+"0" =
	 * "7420", so the length varies from 3 to 6 digits.
	 */
	public static String randomString(int sz)
	{
		String rnd = "";
		for (int i = 0; i < 3; i++) {
			rnd = rnd + randomIntBelow(sz);
		}
		return rnd;
	}

	public static float randomFloat(int range)
	{
		return (float) (GameApp.instance.random.nextDouble()*range);
	}
	
	public static float randomFloatRange(float start, float end)
	{
		// Scales a double in [0, 1) into [start, end).
		return (float)((double)start+(double)(end-start)*GameApp.instance.random.nextDouble());
	}
	
	public static boolean randomBoolean()
	{
		return (GameApp.instance.random.nextBoolean());
	}
	public static long currentTimeMillis()
	{
		return System.currentTimeMillis();
	}
	/**
	 * postBusy marks an in-flight postToServer call. postLock makes the check-and-set atomic, so
	 * two waiting callers cannot both claim it.
	 */
	public static volatile boolean postBusy;
	private static final Object postLock = new Object();
	/**
	 * Without a callback, the caller polls requestDone every 200 ms until a listener method sets
	 * it. With a callback it returns at once, usually with the null set just below, and the real
	 * result arrives through onResult.
	 */
	public static String getStringFromServer(String url, final StringCallback callback) 
	{
			try 
			{
				requestDone = false;
				lastResponse = null;
				Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
				request.setUrl(url);
				Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() 
				{
					@Override
					public void failed(Throwable error) {
						requestDone = true;
						if(callback!=null)
						{
							callback.onResult(getResponse());
						}
					}

					@Override
					public void cancelled() { failed(null); }

					@Override
					public void handleHttpResponse(Net.HttpResponse httpResponse) 
					{
						int status = -1;
						try
						{
							status = httpResponse.getStatus().getStatusCode();
							// Any status other than 200 yields a null response.
							if (status == 200) 
							{
								setResponse(httpResponse.getResultAsString());
								
								setRequestDone(true);
								if(callback!=null)
								{
									callback.onResult(getResponse());
								}
							}
							else
							{
								setResponse(null);
								setRequestDone(true);
								if(callback!=null)
								{
									callback.onResult(getResponse());
								}
							}
						}
						catch(Exception e)
						{
							Log2.logException("PlatformService->GetStringFromServerIN:"+status, e);
							
							PlatformService.reportError("PlatformService->GetStringFromServerIN:"+status, e);
							setResponse(null);
							setRequestDone(true);							
							if(callback!=null)
							{
								callback.onResult(getResponse());
							}
						}
					}
				});
				if(callback==null)
				{
				    while (requestDone == false) 
				    {
		                sleepThread(200);
				    }
				}
			} 
			catch (Exception e) 
			{
				Log2.logException("PlatformService->GetStringFromServer", e);
				PlatformService.reportError("PlatformService->GetStringFromServer", e);
				requestDone = true;
			}
			Log2.log("Server response: " + lastResponse, (short)1);
			return lastResponse;
	
	}
	
	/**
	 * A null parameters value turns the call into a GET through getStringFromServer. Otherwise
	 * parameters is sent as the raw POST body.
	 */
	public static String postToServer(String url, String parameters, final StringCallback callback) 
	{
        // Waits, checking every 200 ms, for both busy flags to clear, then claims postBusy while
        // still holding postLock.
        synchronized(postLock)
        {
            while(postBusy || requestBusy) sleepThread(200);
            postBusy = true;
        }
		Log2.log("Connecting server: "+url, (short)1);
		if(parameters==null)
		{
		    Log2.printRaw("doing get............");
		    String ret = getStringFromServer(url, callback);
            // With a callback, the flag is released as soon as the request is sent, not when its
            // reply arrives.
            postBusy = false;
	        Log2.log("Server response: " + ret, (short)1);
		    return ret;
		}
		try 
		{
			requestDone = false;
			lastResponse = null;
			Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
			request.setUrl(url);
			request.setContent(parameters);
			Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() 
			{
				@Override
				public void failed(Throwable error)
				{
					Log2.printRaw("failed");
					requestDone = true;
					if(callback!=null)
					{
						callback.onResult(getResponse());
					}
				}

				@Override
				public void cancelled() { failed(null); }

				@Override
				public void handleHttpResponse(Net.HttpResponse httpResponse) {
					int status = -1;
					try
					{
						status = httpResponse.getStatus().getStatusCode();
						
						if (status == 200) 
						{
							setResponse(httpResponse.getResultAsString());
							setRequestDone(true);
							if(callback!=null)
							{
								callback.onResult(getResponse());
							}
						}
						else
						{
							// Unlike the GET path, a non-200 status here is also queued for the
							// error reporter.
							Log2.logException("PlatformService->Invalid Status code:"+status, new Exception());
							PlatformService.reportError("PlatformService->Invalid Status code:"+status, new Exception());
							setResponse(null);
							setRequestDone(true);
							if(callback!=null)
							{
								callback.onResult(getResponse());
							}
						}
					}
					catch(Exception e)
					{
						Log2.logException("PlatformService->GetStringFromServerPostIN:"+status, e);
						PlatformService.reportError("PlatformService->GetStringFromServerPostIN:"+status, e);
						setResponse(null);
						setRequestDone(true);
						if(callback!=null)
						{
							callback.onResult(getResponse());
						}
					}
				}
			});
            if(callback==null)
            {
				while (requestDone == false) 
				{
					sleepThread(200);
				}
            }
		} 
		catch (Exception e) 
		{
			Log2.logException("PlatformService->GetStringFromServerPost", e);
			PlatformService.reportError("PlatformService->GetStringFromServerPost", e);
			requestDone = true;
		}
        // Reached on both the success and the exception path, since the catch above does not
        // return.
        postBusy = false;
		Log2.log("Server response: " + lastResponse, (short)1);
		return lastResponse;

	}

	public static boolean requestBusy;
	
	/**
	 * Forwards to GameApp.submitScore. Nothing is written to valueStore, so getStoredString does
	 * not see this value.
	 */
	public static void setStoredString(int id, String data)
	{
        GameApp.instance.submitScore(id, data);
	}
	
	
	
	public static String getStoredValue(int id) { return getStoredString(id); }

	/**
	 * Looks up the string that hashString registered under this id.
	 */
	public static String getStoredString(int id) 
	{
        return (String)valueStore.get(id);
	}

	public static void resetState()
	{
		// hash -> name entries are deterministic and registered once by static initialisers, so they are kept
		if (valueStore == null) valueStore = new KeyValueStore();
		requestDone = false;
		storage = null;
		lastResponse = null;
		requestBusy = false;
		postBusy = false;
	}

	/**
	 * The random digits make the name differ on each call. The combined string is registered via
	 * hashString, and its hash is returned as decimal text.
	 */
	public static String hashedName(String subname) 
	{
		String name =  hashString(subname + PlatformService.randomString(100)) + "";
		return name;
	}

	public static boolean alwaysTrueB()
	{
		return true;
	}

	/**
	 * String.valueOf turns null into "null". UTF-8 is always supported on the JVM, so the empty
	 * fallback is not expected.
	 */
	private static String enc(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			return "";
		}
	}

	public static String getResponse() {
		return lastResponse;
	}

	public static void openURL(String url){
		try{
			Gdx.net.openURI(url);
		}
		catch(Exception e){
            Log2.logException("platformService->openURL", e);
            reportError("platformService->openURL", e);
		}
	}

	public static boolean isDesktop() {		
		return Gdx.app.getType() == Application.ApplicationType.Desktop;
	}
	
	public static void onHookA()
	{
	}
	
	public static void onHookB()
	{
	}

	/**
	 * Does nothing when Game.vibrateEnabled is false. The period is passed to Gdx.input.vibrate in
	 * milliseconds.
	 */
	public static void vibrate(int period){
		if(Game.vibrateEnabled){
			Gdx.input.vibrate(period);
		}
	}
	
	/**
	 * Both setters return the assigned value, so they can be used inline.
	 */
	public static boolean setRequestDone(boolean val) {		
		return requestDone = val;
	}
	public static String setResponse(String val) {
		return lastResponse = val;
	}

	public static boolean isFeatureOn()
    {
       return GameApp.instance.platform.isReady();

    }

	public static int randomInt()
	{
		return GameApp.instance.random.nextInt();
	}
	
	public static int randomIntBelow(int max)
	{
		return GameApp.instance.random.nextInt(max);
	}

	/**
	 * min is inclusive and max exclusive. nextInt throws IllegalArgumentException when max is not
	 * greater than min.
	 */
	public static int randomIntRange(int min, int max)
	{
		return GameApp.instance.random.nextInt(max-min)+min;
	}
	
	/**
	 * gameOverShown is set first. When the "end" ad is ready, only the ad is shown and this method
	 * does not quit; otherwise the hitboxes are cleared and the app quits.
	 */
	public static void endGame(){
		GameApp.instance.gameOverShown = true;
		if(AdManager.isAdReady("end")){
			AdManager.showAd("end");
		}
		else{
			HitboxTracker.clearAll();
			GameApp.instance.quit();
		}
	}


	/**
	 * Used as the device field of every error report.
	 */
	public static String getDeviceId() {
		return GameApp.instance.platform.getUserId();
	}

    public static boolean isPaid()
    {
        return premiumUnlocked;
    }
}
