/*
 * Fetches the Play install referrer once per reset, merges it into a persisted campaign string,
 * and logs it with its timestamps as an analytics event. reset builds a fresh singleton, reloads
 * the saved referrer, replaces the single-thread executor and starts a client connection. The
 * client's callbacks hand their work to that executor, so reading details, ending the connection,
 * retrying and reporting to InitTracker run one at a time, off the callback thread. retries,
 * initDone, instance and executor are static, while client, connected and campaignReferrer belong
 * to the current instance.
 */
package app.referrer;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import app.analytics.Analytics;
import params.ParamMap;
import app.extension.ExtensionManager;
import app.extension.InitTracker;
import app.util.Prefs;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class InstallReferrerManager {

    /**
     * The constructor overwrites this with 1, so after reset one reconnect is allowed on
     * disconnect.
     */
    public static int retries = 2;
    public static boolean initDone;
    /**
     * "NA" marks that no referrer has been stored; while it holds that value, writeToCampaignValue
     * replaces the string rather than appending to it.
     */
    public String campaignReferrer = "NA";
    public InstallReferrerClient client;
    /**
     * Set true both after a finished setup and when retries run out, so it marks that the
     * connection attempts have ended.
     */
    public boolean connected;

    public static InstallReferrerManager instance;
    public static ExecutorService executor;

    public InstallReferrerManager()
    {
        retries = 1;
        initDone = false;
        connected = false;
    }

    public static InstallReferrerManager getInstance() {
        if (instance == null)
        {
            instance = new InstallReferrerManager();
        }
        return instance;
    }

    /**
     * Order matters: instance is cleared first so getInstance builds a new one, and the executor
     * must exist before startConnection, because the listener's callbacks submit to it.
     * shutdownNow drops tasks still queued for the previous instance.
     */
    public static void reset() {
        instance = null;
        getInstance().campaignReferrer = Prefs.getString("campaignReferrer", "NA");
        try {
            if (executor != null) executor.shutdownNow();
            executor = Executors.newSingleThreadExecutor();
            getInstance().startConnection();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startConnection() {
        InitTracker.onModuleStarted("InstallReferrer.init");

        // ExtensionManager.activity must be a Context; if this line throws, the exception reaches
        // reset's catch and no InitTracker completion is reported.
        client = InstallReferrerClient.newBuilder((Context) ExtensionManager.activity).build();
        connect();
    }

    public final void connect() {
        try {
            // Each attempt gets a new listener; retryConnection calls back into this method.
            client.startConnection(createStateListener());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCampaignReferrer() {
        return campaignReferrer;
    }

    public final InstallReferrerStateListener createStateListener() {
        return new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(final int responseCode) {
                //called when the connection with the Google Play Install referral service has been established
                //to see if we can start interact with the service
                try{
                    // The referrer is read only when responseCode is OK, but the connection is
                    // ended and the module marked successful in either case.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                                    try {
                                        // Must run before endConnection below, since
                                        // getInstallReferrer queries the open connection.
                                        readReferrerDetails(InstallReferrerManager.this);
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                client.endConnection();

                                InitTracker.onModuleComplete("InstallReferrer.init", InitTracker.ModuleStatus.success);
                                initDone = true;
                                connected = true;

                            } catch (Exception e) {
                                InitTracker.onModuleComplete("InstallReferrer.init", InitTracker.ModuleStatus.failed);
                                e.printStackTrace();
                            }
                        }
                    });

                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                try{
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                client.endConnection();
                                // With retries at 1 after construction, the first disconnect
                                // reconnects and leaves 0. A second disconnect reports failure,
                                // unless a setup has already finished.
                                if (retries > 0) {
                                    retries--;
                                    // A retry is required
                                    retryConnection(InstallReferrerManager.this);
                                }
                                else
                                {
                                    if (!initDone) {
                                        InitTracker.onModuleComplete("InstallReferrer.init", InitTracker.ModuleStatus.failed);
                                    }
                                    connected = true;
                                }


                            } catch (Exception e) {
                                InitTracker.onModuleComplete("InstallReferrer.init", InitTracker.ModuleStatus.failed);
                                e.printStackTrace();
                            }
                        }
                    });

                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        };
    }

    /**
     * Reads the details once from the connected client. A null referrer string skips the merge
     * into campaignReferrer, but the event is still sent, with the null referrer in it.
     */
    public final void processReferrerDetails() {
        try {
            ReferrerDetails details = client.getInstallReferrer();

            if(details.getInstallReferrer() != null)
                writeToCampaignValue(details.getInstallReferrer(), "IR_");

            sendAttribution(details.getInstallReferrer(), details.getReferrerClickTimestampSeconds(), details.getInstallBeginTimestampSeconds(), details.getReferrerClickTimestampServerSeconds(), details.getInstallBeginTimestampServerSeconds(), details.getInstallVersion(), details.getGooglePlayInstantParam());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one event from the referrer string and the four second-based timestamps as given;
     * install_timestamp is added only when ExtensionManager has one.
     */
    public final void sendAttribution(String attribution, long referrerClickTimestamp, long installBeginTimestamp,
                                 long referrerClickServerTimestamp, long installBeginServerTimestamp, String installVersion,
                                 boolean googlePlayInstant) {
        ParamMap data_custom = new ParamMap();
        data_custom.put("attribution", attribution);
        data_custom.put("referrer_click_timestamp_seconds", referrerClickTimestamp);
        data_custom.put("install_begin_timestamp_seconds", installBeginTimestamp);
        data_custom.put("referrer_click_timestamp_server_seconds", referrerClickServerTimestamp);
        data_custom.put("install_begin_timestamp_server_seconds", installBeginServerTimestamp);
        data_custom.put("install_version", installVersion);
        data_custom.put("google_play_instant", googlePlayInstant);

        String installTimestamp = ExtensionManager.installTimestamp;

        if (installTimestamp != null) data_custom.put("install_timestamp", installTimestamp);


        Analytics.logEvent("ir_attribution_success", data_custom, false);
    }

    //This first reads the referrer and if the referrer is empty it will be set. If it already has a referrer and the new one is different,
    //new referrer will be appended to existing one.
    public void writeToCampaignValue(String referrerOriginal, String addonString) {

        System.out.println("INSTALL REFERER: writeToCampaignValue"+referrerOriginal +"  "+addonString +"  "+ campaignReferrer);
        if (referrerOriginal == null) {
            return;
        }

        // Worked example: with campaignReferrer "NA", referrer "s=g,m=c" and addon "IR_", this
        // gives "s=g&m=c", then "IR_s=g&IR_m=c", which is stored and persisted. If "IR_s=g" were
        // already stored, only "IR_m=c" is kept and appended after "&".
        String sampleChangedReferral = referrerOriginal.replace(",", "&");
        String updatedReferral="";
        // Add addonString before each parameter
        if (!sampleChangedReferral.equals("")) {

            String[] parts = sampleChangedReferral.split("&");

            for (int i = 0; i < parts.length; i++) {
                String partWithAddon = addonString + parts[i];

                if (!campaignReferrer.contains(partWithAddon)) {
                    updatedReferral += partWithAddon;
                    if (i < parts.length - 1) {
                        updatedReferral += "&";
                    }
                }
            }
            // A trailing "&" remains when the last part was skipped as already present, and it is
            // dropped here.
            if (updatedReferral.endsWith("&"))
            {
                sampleChangedReferral = updatedReferral.substring(0, updatedReferral.length() - 1);
            }
            else
            {
                sampleChangedReferral = updatedReferral;
            }
        }

        if (campaignReferrer!=null &&!campaignReferrer.equals("NA"))
        {
            // When every part was already present, sampleChangedReferral is empty, which every
            // string contains, so nothing is appended or saved.
            if (!campaignReferrer.contains(sampleChangedReferral))
            {
                campaignReferrer += ("&" + sampleChangedReferral);
                Prefs.putString("campaignReferrer", campaignReferrer);
            }
        }
        else
        {
            campaignReferrer = sampleChangedReferral;
            Prefs.putString("campaignReferrer", sampleChangedReferral);
        }

    }

    public static boolean isInitDone() {
        return initDone;
    }

    public static boolean setInitDone(boolean initDone) {
        InstallReferrerManager.initDone = initDone;
        return initDone;
    }

    public static int decrementRetries() {
        // Post-decrement: returns the value from before the decrement, so with retries at 1 it
        // returns 1 and leaves 0.
        return retries--;
    }

    public static int getRetries() {
        return retries;
    }

    public static void readReferrerDetails(InstallReferrerManager referrerManager) {
        referrerManager.processReferrerDetails();
    }

    public static InstallReferrerClient getClient(InstallReferrerManager referrerManager) {
        return referrerManager.client;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static void retryConnection(InstallReferrerManager manager) {
        manager.connect();
    }

}
