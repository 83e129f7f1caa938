/*
 * Measures how long the main thread spends on each message by replacing the main Looper's
 * message-logging Printer. The Printer marks the start and end of each dispatch. A polling thread
 * reads that state every 16 ms and compares the elapsed time against two thresholds from
 * AppInitConfig. Past the report threshold it calls the ANR intercept listener once per stuck
 * message. Past the kill threshold it calls the ANR listener. Both fields written by the Printer
 * are read and written only while holding lock.
 */
package com.github.anrwatchdog;

import android.os.Debug;
import android.os.Looper;
import android.util.Log;
import android.util.Printer;

import app.extension.ExtensionManager;

import app.init.AppInitConfig;

import app.util.Logger;

/**
 * A watchdog timer thread that detects when the UI thread has frozen.
 */
public class RIAnrWatchDog {
    /**
     * Guards dispatchToken and dispatchStartTime, which are written on the main thread by the
     * Printer and read on the watchdog thread.
     */
    public final Object lock = new Object();
    public Object dispatchToken;
    public long dispatchStartTime = -1;
    public Object lastReportedToken;
    public Thread watchdogThread;

    public RIAnrWatchDog() {
        if (watchdogThread != null) {
            watchdogThread.interrupt();
        }
        watchdogThread = null;
        // The main Looper prints a line containing "Dispatching" before each message and a
        // different line after it; any line without that word is treated as the end of a dispatch.
        Looper.getMainLooper().setMessageLogging(new Printer() {
            @Override
            public void println(String x) {
                synchronized (lock) {
                    if (x.contains("Dispatching")) {
                        // A fresh object per message lets the watchdog tell a long stall that was
                        // already reported apart from a new one.
                        dispatchToken = new Object();
                        dispatchStartTime = System.currentTimeMillis();
                    } else {
                        dispatchToken = null;
                        long dispatchDelay = System.currentTimeMillis() - dispatchStartTime;
                        // Messages that ran over 20 ms are logged together with the Looper's end
                        // line, which names the handler and callback.
                        if (dispatchDelay > 20) {
                            Logger.log("Logging >> Took " + dispatchDelay + " ms " + x);
                        }
                        dispatchStartTime = -1;
                    }
                }
            }
        });
        watchdogThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        try {
                            // An interrupt is only printed; the loop keeps polling, so
                            // interrupting this thread does not stop it.
                            Thread.sleep(16);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        long dispatched;
                        Object token;
                        synchronized (lock) {
                            // A value of -1 means no message is running. Both fields are read
                            // under the lock so the elapsed time and the token belong to the same
                            // dispatch.
                            dispatched = (dispatchStartTime == -1) ? -1 : (System.currentTimeMillis() - dispatchStartTime);
                            token = dispatchToken;
                        }
                        if (dispatched != -1) {
                            // A threshold of -1 disables the report. Subtracting the 16 ms poll
                            // interval makes the check fire up to one poll early, e.g.
                            // anrReportTime 5000 reports once dispatched reaches 4984 ms.
                            if (AppInitConfig.getInstance().anrReportTime != -1 && dispatched >= AppInitConfig.getInstance().anrReportTime - 16 && ExtensionManager.anrInterceptListener != null) {
                                // Here token is non-null, because the start time and the token are
                                // set together under the lock. Storing it in lastReportedToken
                                // limits the report to one per stuck message.
                                if (!token.equals(lastReportedToken)) {
                                    if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
                                        Log.w("RI_ANR_WATCHDOG", "An ANR was detected but ignored because the debugger is connected (you can prevent this with setIgnoreDebugger(true))");
                                        // Returning ends run, so the watchdog thread stops for
                                        // good once a debugger is seen during a stall.
                                        return;
                                    }
                                    lastReportedToken = token;
                                    Logger.log("Logging >> ANR detected " + dispatched + " " + (AppInitConfig.getInstance().anrReportTime - 16));
                                    ExtensionManager.anrInterceptListener.g(AppInitConfig.getInstance().anrReportTime);
                                }

                            }
                            // No token check here, so while a stall stays past the kill threshold
                            // the ANR listener is called on every 16 ms poll, e.g. from 9984 ms
                            // for anrKillTime 10000.
                            if (AppInitConfig.getInstance().anrKillTime != -1 && dispatched >= AppInitConfig.getInstance().anrKillTime - 16) {
                                if (Debug.isDebuggerConnected() || Debug.waitingForDebugger()) {
                                    Log.w("RI_ANR_WATCHDOG", "An ANR was detected but ignored because the debugger is connected (you can prevent this with setIgnoreDebugger(true))");
                                    return;
                                }
                                Logger.log("Logging >> ANR detected, will crash");
                                if (ExtensionManager.anrListener != null) {
                                    ExtensionManager.anrListener.h(ANRError.New(AppInitConfig.getInstance().anrKillTime, "", false));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        watchdogThread.start();
    }
}
