/*
 * Forwards activity and component lifecycle events to RecordingManager. It records an activity's
 * local class name as a label when that activity is created, and records the name captured at
 * construction when any activity stops. It also forwards focus changes, stops recording on
 * onDestroy and marks an empty event on onCreate; the remaining callbacks do nothing. Each
 * forwarded call sits in its own try/catch, so an exception from RecordingManager never reaches
 * the caller.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.lifecycle.LifecycleListener;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks, LifecycleListener{
    public String currentActivityName;

    /**
     * The cast requires context to be an Activity; any other Context throws ClassCastException
     * here, outside any catch.
     */
    public ActivityLifecycleTracker(Context context) {
        //context is current activity in which this object is created
        currentActivityName = ((Activity) context).getLocalClassName();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try{
            RecordingManager.recordLabel(activity.getLocalClassName());
        }catch(Exception e)
        {

        }
    }
    @Override
    public void onActivityStarted(Activity activity) {

    }
    @Override
    public void onActivityResumed(Activity activity) {

    }
    @Override
    public void onActivityPaused(Activity activity) {

    }

    /**
     * This records currentActivityName, fixed at construction, rather than the stopped activity's
     * name, so every stop logs the same label.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        try{
            RecordingManager.recordLabel(currentActivityName);
        }catch(Exception e)
        {

        }
    }
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /*
    implementing methods of the LifecycleListener interface ...
     */
    public void onStart()
    {

    }
    public void onStop()
    {

    }
    public void onActivityResult(int status, int _opID, Object attachedData )
    {

    }
    public void onResume(Object data)
    {

    }
    public void onPause(Object errorMsg)
    {

    }
    public void onFocusChanged(boolean stat,String data)
    {
        try{
            RecordingManager.onFocusChanged(stat,data);
        }catch(Exception e)
        {

        }
    }

    public void onDestroy(Object data)
    {
        try{
            RecordingManager.stopRecording();
        }catch(Exception e)
        {

        }
    }

    @Override
    public void onCreate(Object data) {
        try{
            RecordingManager.markEmptyEvent();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
