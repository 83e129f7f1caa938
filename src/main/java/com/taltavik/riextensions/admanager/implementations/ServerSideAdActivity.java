/*
 * Hosts the server-side ad as a full-screen Activity. onCreate hides the title and status bars,
 * asks for immersive mode, then builds an AdView from the intent extras and the static
 * ServersideAd.sharedBitmap. A back press closes through the view's finishAd, so AdManager learns
 * that the ad ended.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

import app.util.Logger;

public class ServerSideAdActivity extends Activity  {


    @SuppressWarnings("deprecation")
    public void setImmersiveMode(){
	    	View decorView = getWindow().getDecorView();
	
	    	try{
	    	// setSystemUiVisibility is looked up by reflection. If the lookup or the call fails,
	    	// only a log line is written and the window stays in plain full-screen mode.
	    	Method setSystemUiVisibility = android.view.View.class.getMethod("setSystemUiVisibility", int.class);
	    	setSystemUiVisibility.invoke(decorView, 
	                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	              | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	              | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	              | View.SYSTEM_UI_FLAG_FULLSCREEN
	              | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	              | 0x00001000);
	    	}
	    	catch (Exception e){
	    		Logger.log("Can't set immersive mode");
	    	}
    }
    
    public AdView adView = null;

    public Context context;

    @Override
    public void onBackPressed() {
        // super finishes the activity first. finishAd then frees the bitmaps and notifies
        // AdManager, and its own finish call has no further effect.
        super.onBackPressed();
        if (adView != null)
            adView.finishAd();
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Hide status/title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
        		WindowManager.LayoutParams.FLAG_FULLSCREEN); 

        setImmersiveMode();
        
        context = this;
        
        // The extras are read as Serializable and cast. cacheTimeInSeconds must be present as a
        // Float, because unboxing a null Float throws.
        String text = (String)getIntent().getSerializableExtra("text");
        String clickUrl = (String)getIntent().getSerializableExtra("clickUrl");
        String[] beaconUrl = (String [])getIntent().getSerializableExtra("beacons");
        String spot = (String)getIntent().getSerializableExtra("spot");
        float cacheTimeInSeconds = (float)(Float) getIntent().getSerializableExtra("cacheTimeInSeconds");
        // The image comes from the static field, not from the intent, so it has to be set before
        // this activity starts.
        adView = new AdView(this, text, clickUrl, beaconUrl, ServersideAd.sharedBitmap, spot, cacheTimeInSeconds);
        setContentView(adView);
    }


}
