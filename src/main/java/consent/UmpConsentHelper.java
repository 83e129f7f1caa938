/*
 * Drives the User Messaging Platform consent flow for the certified dialog path.
 * requestConsentInfoUpdate fetches consent information on the main thread and sets consentReady
 * when UMP answers. showConsentFormIfRequired waits on that flag, then lets UMP show the form if
 * needed. It reports through onConsentFormDismissed, which sets and records userConsent and
 * continues start-up. consentInformation and consentReady are shared static state that reset
 * clears, and GdprManager.applyRemoteConfig sets the two test fields.
 */
package consent;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import app.download.AppHub;
import app.download.Platform;

import app.extension.ExtensionManager;

import app.util.Logger;
import app.util.Utility;

/**
 * Shows the UMP consent form and the privacy options form
 */
public abstract class UmpConsentHelper {
    /**
     * volatile because the main thread sets it while showConsentFormIfRequired polls it from
     * another thread.
     */
    public static volatile boolean consentReady;
    /**
     * Device registered as a UMP test device; the remote testDeviceHash replaces it.
     */
    public static String testDeviceHash="12345";
    /**
     * When true, test devices are told they are in the EEA.
     */
    public static boolean testForceGeography=false;
    public static ConsentInformation consentInformation;

    /**
     * After this, the next showConsentFormIfRequired requests fresh information and waits again.
     */
    public static void reset(){
        consentReady=false;
        consentInformation=null;
    }
    /**
     * Waits until the consent information is ready, then shows the consent form to user if required
     */
    public static void showConsentFormIfRequired(){
        // Existing information is reused, and consentReady stays as the earlier request left it.
        if (consentInformation == null) {
            requestConsentInfoUpdate();
        }

        // Polls every 16 ms with no timeout. UMP's callbacks arrive on the main thread, so the
        // caller must be on another thread or this never ends.
        while (!consentReady){
            try {
                Thread.sleep(16);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Computed before loading: true when a form exists and consent is not yet
                // OBTAINED.
                boolean showForm = consentInformation!=null&&consentInformation.isConsentFormAvailable()&&consentInformation.getConsentStatus()!=ConsentInformation.ConsentStatus.OBTAINED;
                Platform platform = AppHub.platform;
                if(platform != null){
                    platform.reload();
                }
                UserMessagingPlatform.loadAndShowConsentFormIfRequired((Activity) ExtensionManager.activity, new ConsentForm.OnConsentFormDismissedListener() {
                    @Override
                    public void onConsentFormDismissed(@Nullable FormError formError) {
                        // Errors are logged only when no form was expected; either way the
                        // dismissal handler continues start-up.
                        if (!showForm && formError != null) {
                            Logger.log("Error showing UMP GDPR dialog : " + formError.getErrorCode() + " : " + formError.getMessage());
                        }
                        UmpConsentHelper.onConsentFormDismissed();
                    }
                });

            }
        });
    }

    /**
     * The answer of the UMP flow, as the HTML dialog's bridge gives its own: consent counts as
     * given when UMP has it (OBTAINED) or needs none (NOT_REQUIRED); it is recorded and start-up
     * goes on.
     */
    public static void onConsentFormDismissed(){
        int status = consentInformation == null ? ConsentInformation.ConsentStatus.UNKNOWN : consentInformation.getConsentStatus();
        ExtensionManager.userConsent = status == ConsentInformation.ConsentStatus.OBTAINED || status == ConsentInformation.ConsentStatus.NOT_REQUIRED;
        GdprManager.recordConsent("UMP_" + status);
        ExtensionManager.onConsentGiven(ExtensionManager.activity, ExtensionManager.idsDictHolder);
    }

    /**
     * Asks UMP for the consent information (on the main thread, with the test geography and
     * device from the server config). consentReady is set once UMP answers, whether the update
     * succeeded or failed, so showConsentFormIfRequired goes on either way.
     */
    public static void requestConsentInfoUpdate(){
        Utility.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = (Activity) ExtensionManager.activity;
                    // Test settings are attached to every request; UMP applies them only to the
                    // registered test device.
                    ConsentDebugSettings.Builder debug = new ConsentDebugSettings.Builder(activity).addTestDeviceHashedId(testDeviceHash);
                    if (testForceGeography) {
                        debug.setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA);
                    }
                    ConsentRequestParameters params = new ConsentRequestParameters.Builder().setConsentDebugSettings(debug.build()).build();
                    consentInformation = UserMessagingPlatform.getConsentInformation(activity);
                    consentInformation.requestConsentInfoUpdate(activity, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                        @Override
                        public void onConsentInfoUpdateSuccess() {
                            consentReady = true;
                        }
                    }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                        @Override
                        public void onConsentInfoUpdateFailure(FormError formError) {
                            Logger.log("UMP consent info update failed : " + formError.getErrorCode() + " : " + formError.getMessage());
                            consentReady = true;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // A setup error still releases the waiting loop.
                    consentReady = true;
                }
            }
        });
    }

    /**
     * Only errors are handled here; this dismissal neither changes userConsent nor records
     * anything.
     */
    public static void showPrivacyOptionsForm(){
        UserMessagingPlatform.showPrivacyOptionsForm((Activity) ExtensionManager.activity,new ConsentForm.OnConsentFormDismissedListener() {
            @Override
            public void onConsentFormDismissed(FormError formError) {
                if (formError != null) {
                    Logger.log("Error showing UMP GDPR dialog : " + formError.getErrorCode() + " : " + formError.getMessage());
                }
            }
        });
    }
}
