/*
 * Bridges the game to Android: it shows dialogs, a loading spinner and activities, opens store, ad
 * and email intents, reads device, memory and network state, and supplies sound durations. The
 * constructor must run first because it stores the static Activity context that every other method
 * uses, and it records the screen size. When Log2.enabled is false, sound durations come from a
 * CSV asset loaded once in the constructor; otherwise getIntValue reads each duration from the
 * audio file's metadata. The spinner methods rely on LoadingSpinner.createSpinner having built the
 * shared progress bar, and flush relies on saveObject having stored a view.
 */
package app.platform;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.InputDevice;
import android.view.View;
import android.widget.EditText;

import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.riextensions.admanager.implementations.ServerSideAdWebViewActivity;
import com.spaghetti.fast.intercept.RedirectTraffic;

import app.core.KeyValueStore;
import app.core.Log2;
import app.core.PlatformBridge;
import app.extension.ExtensionManager;
import app.game.Game;
import app.util.Utility;
import game.GameManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AndroidPlatform implements PlatformBridge {

    /**
     * Shared by all instances and overwritten by each construction; methods cast it to Activity,
     * and clearData and setOption also cast it to AndroidLauncher, so it must be that activity.
     */
    public static Context context;
    public View bannerView;
    /**
     * inputText and inputDone let game code poll the result of setStringValue: both are reset when
     * the dialog is requested and set together when Ok is pressed.
     */
    public String inputText = "";
    public boolean inputDone;
    /**
     * Integer durations keyed by normalized asset path, filled from the CSV and read by
     * getIntValue only when Log2.enabled is false.
     */
    public KeyValueStore audioDurations;
    public int screenWidth;
    public int screenHeight;

    public AndroidPlatform(Context context)
    {
        audioDurations = new KeyValueStore();

        AndroidPlatform.context = context;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;


            // The CSV is read only in this mode; when Log2.enabled is true the map stays empty and
            // durations come from the files themselves.
            if(!Log2.enabled) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(context.getAssets().open("audioDurationMapping.csv")));
                    String mLine;
                    while ((mLine = reader.readLine()) != null) {
                        if (mLine.trim().equals("")) continue;

                        // Each line is "key;value" with an integer value, for example
                        // "sfx/jump;420" stores key sfx/jump with 420. A line without ';' or with
                        // a non-integer value throws, which ends loading and keeps only the
                        // entries read before it.
                        String[] keyValue = mLine.split(";");
                        audioDurations.put(keyValue[0], Integer.parseInt(keyValue[1]));

                    }
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
    }


    @Override
    public void init() {

        // Calling init does not return normally, because restartApp ends the process.
        restartApp();

    }

    @Override
    public void shutdown() {
        if(Game.scoreSaveEnabled) {
            context.startActivity(new Intent("com.taltavik.stuntextreme_prm.intent.action.VIEW", Uri.parse(RedirectTraffic.checkConnectionUri("amzn://apps/android?p=" +
                    context.getApplicationContext().getPackageName()))));
        } else {
            context.startActivity(new Intent("com.taltavik.stuntextreme_prm.intent.action.VIEW", Uri.parse(RedirectTraffic.checkConnectionUri("market://details?id=" +
                    context.getApplicationContext().getPackageName()))));
        }
    }

    @Override
    public void logEvent(String url) {

        try {

            // Launches the web view activity from ExtensionManager.activity with the given url and
            // a fixed timer extra; a missing or non-Activity host is caught and only printed.
            Intent myIntent = new Intent(((Activity) ExtensionManager.activity), ServerSideAdWebViewActivity.class);
            myIntent.putExtra("url", url);
            myIntent.putExtra("timer", 99999);
            ((Activity) ExtensionManager.activity).startActivity(myIntent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void clearData() {

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Undoes setOption: the spinner is hidden and detached on the UI thread, so
                // setOption can attach it again later.
                AndroidLauncher.progressBar.setVisibility(View.INVISIBLE);
                ((AndroidLauncher)context).rootLayout.removeView(AndroidLauncher.progressBar);
            }
        });
    }

    @Override
    public String getPlatformName() {
        int appVersionCode = -1;
        try {
            // Returns the app's versionCode as text, or "-1" when there is no context or the
            // package lookup fails.
            appVersionCode = context == null?-1:context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ignored) {
        }
        return "" + appVersionCode;
    }

    @Override
    public void saveObject(Object object) {

        // The stored object must be a View; flush later invalidates it.
        bannerView = (View)object;

    }

    @Override
    public void setOption(String option, boolean value) {

        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The spinner is positioned and attached only while it is not shown.
                if(!AndroidLauncher.progressBar.isShown()) {

                    // Maps a point in game coordinates to device pixels and centres the bar on it.
                    // For example, with a game width of 800, a device width of 1600 and a 100 px
                    // bar: 400 * 1600 / 800 - 50 = 750. The top margin does the same at 80% of the
                    // height.
                    LoadingSpinner.layoutParams.leftMargin = (int) ((GameManager.screenWidth * 0.5f) * Utility.getScreenWidth() / GameManager.screenWidth - AndroidLauncher.progressBar.getWidth() / 2);
                    LoadingSpinner.layoutParams.topMargin = (int) ((GameManager.screenHeight * 0.8f) * Utility.getScreenHeight() / GameManager.screenHeight - AndroidLauncher.progressBar.getHeight() / 2);

                    AndroidLauncher.progressBar.setVisibility(View.VISIBLE);

                    ((AndroidLauncher) context).rootLayout.addView(AndroidLauncher.progressBar, LoadingSpinner.layoutParams);

                }
            }
        });
    }

    @Override
    public String getLanguage() {
        // Returns the app's label string from its resources; sync uses it in the email subject.
        return context.getString(context.getApplicationInfo().labelRes);

    }

    @Override
    public void setStringValue(final int id,final String message) {

        // The reset happens on the calling thread before the dialog is posted, so a poller sees
        // inputDone false until Ok is pressed.
        inputDone = false;
        inputText = null;
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle("");
                alert.setMessage(message);

                final EditText input = new EditText(context);

                InputFilter[] filterArray = new InputFilter[1];
                // Entry is capped at 8 characters.
                filterArray[0] = new InputFilter.LengthFilter(8);
                input.setFilters(filterArray);

                alert.setView(input);

                // Back and outside taps cannot dismiss the dialog, so Ok is the only way to finish
                // it and fire the callback.
                alert.setCancelable(false);

                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {


                        try {
                            inputText = input.getText().toString();
                            inputDone = true;

                            // Whitespace-only input is reported to the game as null; any other
                            // text, such as " ab", is passed exactly as typed.
                            if (inputText != null && inputText.trim().equals("")) {
                                GameManager.instance.onSelectionMessage(id, null);
                            } else {
                                GameManager.instance.onSelectionMessage(id, inputText);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                alert.show();


            }
        });
    }


    @Override
    public String getUserId() {
        return Build.MODEL;
    }

    @Override
    public boolean isConnected() {

        int[] deviceIds = InputDevice.getDeviceIds();

        // networkReady is overwritten for each device, so the result reflects only the last device
        // id; with no devices it keeps its previous value.
        for (int deviceId : deviceIds) {
            InputDevice dev = InputDevice.getDevice(deviceId);
            // A null device gives sources 0, so the && short-circuits and getKeyboardType is never
            // called on null.
            int sources = dev != null ? dev.getSources() : 0;

            // A D-pad device whose keyboard is non-alphabetic
            if (((sources & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) &&
                    (dev.getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC)) {
                GameManager.networkReady = true;
            } else {
                GameManager.networkReady = false;
            }
        }
        return GameManager.networkReady;

    }

    @Override
    public boolean isOnline() {
        // Compares total device memory against a fixed 0.55 GB threshold, for example 512 MiB =
        // 0.5 GB gives true.
        return getTotalMemoryGb() <= 0.55f;
    }

    @Override
    public void flush() {
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Requires saveObject to have stored a view first; the invalidate is posted to the
                // main thread.
                bannerView.invalidate();
            }
        });
    }

    @Override
    public void sync() {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{"support@gamestudio.example"});
        // The subject combines the app label and versionCode, for example "MyGame v42 Android
        // Feedback".
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getLanguage() + " v" + getPlatformName() + " Android Feedback");

        context.startActivity(intent);
    }

    @Override
    public boolean isReady() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // True only when there is an active network and it reports connected.
        return (networkInfo != null && networkInfo.isConnected());
    }

    @Override
    public int getIntValue(String intValue) {
        if (!Log2.enabled) {
            // Normalizes to the CSV key form: for example "\sfx\jump\" becomes "/sfx/jump/", then
            // "sfx/jump". No extension is added, so keys must match the CSV exactly.
            String key = intValue.replace('\\', '/');

            if(key.startsWith("/"))
                key = key.substring(1);

            if(key.endsWith("/"))
                key = key.substring(0,key.length() - 1);

            return (int)audioDurations.get(key);

        } else{
            try {

                // Trace: "\sfx\jump" loses its leading slash, gains ".ogg" because it has no dot,
                // then becomes "sfx/jump.ogg".
                if(intValue.startsWith("/") || intValue.startsWith("\\"))
                    intValue = intValue.substring(1);


                if(!intValue.contains(".")){
                    intValue = intValue.concat(".ogg");
                }

                intValue = intValue.replace("\\","/");

                Log2.printRaw("Loading sound length: " + intValue);

                AssetFileDescriptor fileDescriptor = context.getAssets().openFd(intValue);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // The retriever is released before the descriptor is closed, and the nested
                // finally closes the descriptor even if release throws.
                try {
                    long offset = fileDescriptor.getStartOffset();
                    long length = fileDescriptor.getLength();
                    retriever.setDataSource(fileDescriptor.getFileDescriptor(),offset,length);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    return Integer.parseInt(time);
                } finally {
                    try {
                        retriever.release();
                    } finally {
                        fileDescriptor.close();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            // -1 is returned only when an IOException occurs, such as a missing asset; other
            // exceptions, like a null duration failing parseInt, propagate.
            return -1;
        }
    }

    /**
     * Treats the argument as an InputDevice source bitmask, not a key code: true when every D-pad
     * bit is set and the joystick bits are not all set.
     */
    @Override
    public boolean hasKey(int keyCode) {
        // D-pad source that is not a joystick
        return (((keyCode & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD) &&
                ((keyCode & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK));
    }

    public float bytesToGb(long memory)
    {
        // Divides by 1024 three times, for example 2147483648 bytes gives 2.0.
        return (float)memory / 1024 / 1024 / 1024;
    }

    public float getTotalMemoryGb()
    {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return bytesToGb(mi.totalMem);
    }

    public final void restartApp()
    {
        // The launcher is started in a new task before the current task's activities are finished
        // and the process exits with status 0.
        Intent in = new Intent(AndroidPlatform.context, AndroidLauncher.class);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AndroidPlatform.context.startActivity(in);
        ((Activity)AndroidPlatform.context).finishAffinity();
        Runtime.getRuntime().exit(0);
    }
}
