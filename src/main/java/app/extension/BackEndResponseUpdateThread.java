/*
 * Runs a polling thread that calls ExtensionManager.refetchServerFeedback whenever the time since
 * the last reset, plus a head start, reaches the configured threshold. The constructor loads
 * limits from AppInitConfig and takes the head start from the age of an earlier response.
 * onServerResponse restarts the clock, and onFocusLost and onFocusGained pause and wake the loop.
 * The static resumeRequested flag is shared by all instances and is used up by the next
 * onFocusGained, which pushes the head start to the threshold. terminate() or hasError ends the
 * loop.
 */
package app.extension;

import app.download.Screen2;
import app.init.AppInitConfig;
import app.util.Utility;

import org.json.JSONObject;

/**
 * Makes sure that the response from the backend manager is received by the extension manager.
 * If the response takes more than {@link #refetchThresholdInMins} minutes, it is refetched from the backend manager.
 * After {@link #maxRetryCount} retries, the state is reset and it waits {@link #refetchThresholdInMins} minutes before retrying again.
 * After each failed retry it waits {@link #initialBackOff} * 2^retry-count milliseconds, capped at {@link #maxBackOff} milliseconds.
 * Every {@link #sleepInterval} milliseconds the loop checks whether {@link #refetchThresholdInMins} minutes have elapsed.
 */
public class BackEndResponseUpdateThread extends Thread {

    public volatile boolean terminated;
    public volatile boolean paused;
    public boolean hasError;
    /**
     * Wall-clock ms of the last reset(); elapsed time is measured from here.
     */
    public long resetTime;
    public long sleepInterval;
    public long initialBackOff;
    public long maxBackOff;
    /**
     * Wall-clock ms before which no refetch is tried; 0 means no back-off is pending.
     */
    public long retryAfterTime;
    public long backOffDelay;
    public int retryCount;
    public int maxRetryCount;
    public float refetchThresholdInMins;
    /**
     * Ms added to the time since reset, so a response that is already old counts toward the
     * threshold.
     */
    public long headStartMs;
    public static boolean resumeRequested;

    /**
     *
     * @param backendmanagerRefetchInfo JSON holding "response_timestamp" in milliseconds, or null
     */
    public BackEndResponseUpdateThread(JSONObject backendmanagerRefetchInfo) {
        loadRuntimeConfig();
        reset("init");

        try {
            if(backendmanagerRefetchInfo == null) {
                // With no earlier response the head start is 2147483647 ms, about 24.8 days, so
                // the first tick passes any smaller threshold and refetches at once.
                headStartMs = Integer.MAX_VALUE;
            } else {
                long response_timestamp = backendmanagerRefetchInfo.getLong("response_timestamp");
                long currentTime = System.currentTimeMillis();
                headStartMs = currentTime - response_timestamp;
            }

        } catch (Exception e) {
            // A missing or unreadable timestamp falls back to 0, so the full threshold must pass
            // first.
            headStartMs = 0;
        }

        log("Started...head start ms is "+headStartMs);
    }

    public static void log(String msg) {
        System.out.println("BackEndManagerResponseUpdateThread>>"+msg);
    }

    public static void requestResume() {
        resumeRequested=true;
    }

    public final long timeSpentSinceReset() {
        return System.currentTimeMillis() - resetTime;
    }

    public final void loadRuntimeConfig() {
        maxRetryCount = AppInitConfig.getInstance().getMaxRetries();
        sleepInterval = AppInitConfig.getInstance().getTickMs();
        initialBackOff = AppInitConfig.getInstance().getMinRetryThresholdMs();
        maxBackOff = AppInitConfig.getInstance().getMaxRetryThresholdMs();
        refetchThresholdInMins = AppInitConfig.getInstance().getRefetchThresholdInMins();
    }

    public void terminate() {
        terminated = true;
    }

    public void onFocusLost() {
        try {
            log("Paused");
            paused = true;
        } catch (Exception e) {
            hasError = true;
        }
    }

    public void onFocusGained() {
        if(resumeRequested) {
            resumeRequested = false;
            // For a 1.5-minute threshold this sets 90000 ms, so the next check passes at once.
            headStartMs = (long) (refetchThresholdInMins * 60 * 1000); //jump to the threshold time so refetching starts immediately
            ExtensionManager.isRefetchPending=true;
        }

        try {
            log("Resumed");
            paused = false;
            interrupt();
        } catch (Exception e) {
            hasError = true;
        }
    }

    public void onServerResponse() {
        log("Reset on Server response");
        reset("refetch");
    }


    public final void reset(String additionalMsg) {

        headStartMs=0;
        retryCount=0;
        backOffDelay=0;
        resetTime= System.currentTimeMillis();
        log("Reset "+additionalMsg);
    }


    public void run() {
        try {

            long completeElapsedTime;

            while (!hasError && !terminated) {
                if(paused) {
                    log("Paused "+timeSpentSinceReset());
                    // The loop goes on only once sleepMillis returns; onFocusGained interrupts the
                    // thread after clearing paused.
                    Screen2.sleepMillis(Integer.MAX_VALUE);
                }

                completeElapsedTime = headStartMs + timeSpentSinceReset();

                // Example: threshold 2 min, head start 90000 ms and 30000 ms since reset give
                // 120000/60000 = 2, so a refetch is due.
                if(completeElapsedTime/(1000f*60f) >= refetchThresholdInMins)
                {   //Threshold time is exceeded

                    if(retryAfterTime != 0)
                    {
                        // During back-off a tick only checks the deadline; clearing it lets the
                        // next tick try a refetch.
                        if(System.currentTimeMillis() > retryAfterTime)
                        {
                            retryAfterTime=0;
                        }
                    }
                    else
                    {
                        log("Threshold Exceeded "+completeElapsedTime);

                        // Without a network no attempt is made and no retry is counted.
                        if(Utility.isNetworkConnected()) {

                            boolean success = ExtensionManager.refetchServerFeedback("responseUpdateThreadTimeout");

                            if (!success)
                            {

                                retryCount++;

                                // Past the limit, reset() zeroes the head start and the count, so
                                // the full threshold must elapse again.
                                if (retryCount > maxRetryCount) {
                                    reset("update");
                                    log("Failed, Retry Count Exceeded , Will Retry After "+refetchThresholdInMins+" mins");
                                } else {
                                    // retryCount is already incremented, so with 1000 ms initial
                                    // and 8000 ms max the delays run 2000, 4000, 8000, then stay
                                    // at 8000.
                                    backOffDelay =  Math.min(initialBackOff * (1L << retryCount), maxBackOff);
                                    log("Failed, Retry Count "+retryCount+" , backOffDelay "+backOffDelay);
                                    retryAfterTime = System.currentTimeMillis() + backOffDelay;
                                }


                            } else {
                                // A success changes no state here; elapsed time stays over the
                                // threshold until reset() runs, as onServerResponse does.
                                log("Success "+completeElapsedTime);

                            }
                        }


                    }

                }
                Screen2.sleepMillis((int)sleepInterval);
                backOffDelay=0;
            }

        } catch (Exception e) {
        }
    }

}
