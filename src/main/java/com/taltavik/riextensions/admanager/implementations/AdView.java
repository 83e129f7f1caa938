/*
 * Draws a full-screen server-side ad and turns taps into close or click actions. onDraw lays out
 * the ad image, an optional caption and the yes and no buttons in game-screen units, scaled to the
 * real screen. onTouch maps touches back into those units and passes them to onPointerDown. A tap
 * on the no button's area closes the ad, and any other tap logs a click, opens clickUrl and
 * closes. Closing goes through finishAd, which drops the bitmaps, tells AdManager and finishes the
 * hosting Activity.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import app.referrer.ReferrerHelper;

import ads.house.AdManager;

import java.io.InputStream;

import app.util.Logger;
import app.util.Utility;

class AdView extends View implements View.OnTouchListener{

    public Context context;

    public Bitmap image;
    public Bitmap yesButton;
    public Bitmap noButton;
    public Matrix matrix = new Matrix();
    public String text;
    public String clickUrl;
    public String spot;
    /**
     * Ensures AdManager.onAdDisplayed is called only once for this view, even though onDraw runs
     * many times.
     */
    public boolean impressionLogged = false;
    public float cacheTimeInSeconds;

    /**
     * The button images come from the app's assets, and a failed load leaves that field null. The
     * beacons argument is not stored.
     */
    public AdView(Context context,String text,String clickUrl, String[] beacons, Bitmap image,String spot, float cacheTimeInSeconds){
        super(context);
        this.context = context;
        this.text = text;
        this.clickUrl = clickUrl;
        this.image = image;
        this.spot = spot;
        this.cacheTimeInSeconds = cacheTimeInSeconds;
        setOnTouchListener(this);

        yesButton = loadBitmap("/donotdelete/yes.png");
        noButton = loadBitmap("/donotdelete/no.png");
        
    }

    /**
     * Also clears the static sharedBitmap on ServersideAd. After this, onDraw skips the image and
     * both buttons.
     */
    public final void release(){
    	ServersideAd.sharedBitmap = null;
    	image = null;
    	noButton = null;
    	yesButton = null;
    }

    /**
     * Normalizes the asset path: "/donotdelete/yes.png" becomes "donotdelete/yes.png", and
     * "banner" becomes "banner.png". Returns null if the asset is missing or cannot be decoded.
     */
    public final Bitmap loadBitmap(String url){
        Logger.log("Loding..."+url);

        if (!url.endsWith(".png"))
            url = url + ".png";
        if (url.startsWith("/"))
            url = url.substring(1, url.length());

        Bitmap b = null;
        try {

            InputStream istr = context.getAssets().open(url);
            b = BitmapFactory.decodeStream(istr);
            istr.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    public void onPointerMove(int x, int y, int pointerId) {
    }

    /**
     * x and y are in game-screen units. The close area is the no button's box at the bottom left:
     * with a game height of 480 and a 64 by 64 button, a tap with x below 64 and y above 416
     * closes. If noButton is null, the size lookup throws and the catch closes the ad.
     */
    public void onPointerDown(int x, int y, int pointerId) {

        try {
        	if (x < noButton.getWidth() && y > Utility.getGameScreenHeight()-noButton.getHeight()){
                finishAd();
        	}
        	else {

                AdManager.logAdClick(AdManager.interstitialClickedEvent ,"serverside", spot, "NA", null);

        		try{

                    if (clickUrl != null && (clickUrl.contains("market://") || clickUrl.contains("amzn://"))) {
                        ReferrerHelper.handleReferrerUrl(clickUrl);
                    }

                } catch (Exception e){

                }


                Utility.openStore(clickUrl);

                finishAd();

            }
        } catch (Exception e) {
            e.printStackTrace();
            finishAd();
        }
    }

    public void onPointerUp(int x, int y, int pointerId) {
    }

    /**
     * context must be the hosting Activity, because the cast fails for any other Context.
     * ServerSideAdActivity passes itself.
     */
    public void finishAd(){
        release();
        AdManager.onShowFinished();
        ((Activity)context).finish();
    }

    @Override
    public void onDraw(Canvas canvas){
       try{

           if (!impressionLogged) {
               impressionLogged = true;
               AdManager.onAdDisplayed(spot);
           }


           matrix.reset();
           // Maps game units to pixels. A 1920 by 1080 screen with a 960 by 540 game screen gives
           // a factor of 2 on both axes, so all drawing below uses game units.
           matrix.preScale((float)Utility.getScreenWidth()/Utility.getGameScreenWidth(), (float)Utility.getScreenHeight()/Utility.getGameScreenHeight());
           canvas.setMatrix(matrix);

           canvas.drawRGB(0, 0, 0);
           Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
           if (image != null)
               canvas.drawBitmap(image, Utility.getGameScreenWidth() / 2 - image.getWidth() / 2, Utility.getGameScreenHeight() / 2 - image.getHeight() / 2, paint);
           if(text !=null) {

               Paint dialogPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
               dialogPaint.setColor(Color.rgb(255, 255, 255));
               dialogPaint.setTypeface(Typeface.DEFAULT_BOLD);
               // The text size is one thirty-second of the longer game side, so 960 gives 30.
               dialogPaint.setTextSize(Math.max(Utility.getGameScreenWidth(), Utility.getGameScreenHeight()) / 32);
               {
                   // With no image the caption is centred. With an image, the caption's baseline
                   // sits one text height below the image's bottom edge.
                   if (image == null)
                       canvas.drawText(text, Utility.getGameScreenWidth() / 2 - dialogPaint.measureText(text) / 2,
                               Utility.getGameScreenHeight() / 2 - dialogPaint.getTextSize()/2, dialogPaint);
                   else
                       canvas.drawText(text, Utility.getGameScreenWidth() / 2 - dialogPaint.measureText(text) / 2,
                               Utility.getGameScreenHeight() / 2 + image.getHeight() / 2 + dialogPaint.getTextSize(), dialogPaint);
               }
           }
           if (yesButton != null)
               canvas.drawBitmap(yesButton, Utility.getGameScreenWidth() - yesButton.getWidth(), Utility.getGameScreenHeight() - yesButton.getHeight(), paint);
           if (noButton != null)
               canvas.drawBitmap(noButton, 0, Utility.getGameScreenHeight() - noButton.getHeight(), paint);

       } catch (Throwable e) {
    	   // Any Throwable while drawing, errors included, closes the ad.
    	   e.printStackTrace();
           finishAd();
       }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns true for every event, so the view keeps receiving the rest of each gesture.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // Each pointer in a down event is reported with id 0. For example, pixel x 1000 on
                // a 1920-wide screen with a game width of 960 becomes x 500.
                for (int i = 0; i < event.getPointerCount(); i++) {

                    // Get position.
                    int x = (int) (event.getX(i));
                    int y = (int) (event.getY(i));
                    int p = event.getPointerId(i);

                    // Convert into project screen coordinates.
                    x = (int) ((float) x / ((float) Utility.getScreenWidth() / Utility.getGameScreenWidth()));
                    y = (int) ((float) y / ((float) Utility.getScreenHeight() / Utility.getGameScreenHeight()));

                    // Call listener.
                    onPointerDown(x, y, 0);
                }

                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {

                // Get pointer index.
                int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int x = (int) (event.getX(index));
                int y = (int) (event.getY(index));
                int p = index;

                // Convert into project screen coordinates.
                x = (int) ((float) x / ((float) Utility.getScreenWidth() / Utility.getGameScreenWidth()));
                y = (int) ((float) y / ((float) Utility.getScreenHeight() / Utility.getGameScreenHeight()));

                // Call listener.
                onPointerDown(x, y, p);
                break;
            }

            case MotionEvent.ACTION_UP: {

                for (int i = 0; i < event.getPointerCount(); i++) {

                    // Get position and pointer id.
                    int x = (int) (event.getX(i));
                    int y = (int) (event.getY(i));
                    int p = event.getPointerId(i);


                    // Convert into project screen coordinates.
                    x = (int) ((float) x / ((float) Utility.getScreenWidth() / Utility.getGameScreenWidth()));
                    y = (int) ((float) y / ((float) Utility.getScreenHeight() / Utility.getGameScreenHeight()));

                    // Call listener.
                    onPointerUp(x, y, 0);
                }

                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {

                // Get pointer index.
                int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                int x = (int) (event.getX(index));
                int y = (int) (event.getY(index));
                int p = index;


                // Convert into project screen coordinates.
                x = (int) ((float) x / ((float) Utility.getScreenWidth() / Utility.getGameScreenWidth()));
                y = (int) ((float) y / ((float) Utility.getScreenHeight() / Utility.getGameScreenHeight()));

                // Call listener.
                onPointerUp(x, y, p);
                break;
            }
            // Move events reach onPointerMove, which does nothing. This case is the last one, so
            // leaving it without break just exits the switch.
            case MotionEvent.ACTION_MOVE: {
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int x = (int) (event.getX(i));
                    int y = (int) (event.getY(i));
                    int p = event.getPointerId(i);

                    // Convert into project screen coordinates.
                    x = (int) ((float) x / ((float) Utility.getScreenWidth() / Utility.getGameScreenWidth()));
                    y = (int) ((float) y / ((float) Utility.getScreenHeight() / Utility.getGameScreenHeight()));

                    // Call listener.
                    onPointerMove(x, y, p);
                }
            }
        }
        return true;
    }






    }
