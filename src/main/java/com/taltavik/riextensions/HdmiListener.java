/*
 * Reacts to HDMI plug broadcasts by calling AppHub.platform.onConnect or onDisconnect on a new
 * background thread. It does nothing unless the remote config flag
 * "hdmi_disconnect_listener_enabled" parses to true and the device reports the HDMI-CEC feature.
 */
package com.taltavik.riextensions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.download.AppHub;

import app.init.RemoteConfig;

public class HdmiListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing key falls back to "false", and any text other than "true" (case ignored) also
        // keeps the listener off.
        if (!Boolean.parseBoolean(RemoteConfig.getStringOrDefault("hdmi_disconnect_listener_enabled", "false"))) {
            return;
        }

        if (!context.getPackageManager().hasSystemFeature("android.hardware.hdmi.cec"))
            return;

        if ("android.intent.action.HDMI_PLUGGED".equals(intent.getAction())) {
            // A plug event that has no "state" extra counts as a disconnect.
            final boolean connected = intent.getBooleanExtra("state", false);

            new Thread(new Runnable() {
                @Override
                public void run() {

                    // Each platform callback has its own catch, so an exception is only printed
                    // and cannot reach the receiver.
                    if (!connected) {
                        try {
                            AppHub.platform.onDisconnect();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {

                        try {
                            AppHub.platform.onConnect();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }).start();

        }

    }
}
