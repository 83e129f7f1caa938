/*
 * Watches for close-system-dialogs broadcasts and tells a listener when the home key or the
 * recent-apps key caused one, recording which in a static string. setListener must be called
 * before register, because it is setListener that creates the receiver; register does nothing
 * without it.
 */
package app.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.spaghetti.fast.utils.SdkHelper;

public class SystemDialogWatcher {

    public DialogListener listener;
    /**
     * Static and shared across watchers; register resets it to empty, and it is set only when a
     * listener exists.
     */
    public static String lastPressed = "";

    public class DialogReceiver extends BroadcastReceiver {

        public final String reasonExtra = "reason";
        public final String globalActionsReason = "globalactions";
        public final String recentAppsReason = "recentapps";
        public final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The broadcast's "reason" extra says what closed the dialogs; only homekey and
            // recentapps reach the listener, and other reasons, such as globalactions, are just
            // logged.
            if(action.equals("android.intent.action.CLOSE_SYSTEM_DIALOGS")) {
                String reason = intent.getStringExtra(reasonExtra);
                if (reason != null) {
                    Log.e("hg", "action:" + action + ",reason:" + reason);
                    if(listener != null) {
                        if(reason.equals(homeKeyReason)) {
                            lastPressed = "HomePressed";
                            listener.onDialogOpened();
                        }
                        else if(reason.equals(recentAppsReason)) {
                            lastPressed = "recentAppPressed";
                            listener.onDialogClosed();
                        }
                    }

                }
            }
        }
    }

    public DialogReceiver receiver;
    public IntentFilter filter;
    public Context context;

    public SystemDialogWatcher(Context context) {
        this.context = context;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
        // Each call replaces the receiver, so a receiver registered earlier must be unregistered
        // before calling this again.
        receiver = new DialogReceiver();
    }

    public void register() {
        lastPressed = "";
        if(receiver != null) {
            SdkHelper.registerReceiver(context, receiver, filter);
        }

    }

    /**
     * Unregisters the current receiver; Android throws if that receiver was never registered.
     */
    public void unregister() {
        if(receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
