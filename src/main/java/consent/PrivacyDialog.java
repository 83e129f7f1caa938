/*
 * Shows the consent UI in one of two forms. With useCertifiedPolicyDialogue set, it hands off to
 * UmpConsentHelper: the consent form at start-up, or the privacy options form when reopened while
 * online. Otherwise it builds, on the main thread, a non-cancelable dialog holding a WebView. The
 * page answers through a PrivacyWebViewBridge registered as "Android", which records the answer
 * and dismisses the dialog kept in privacyDialog.
 */
package consent;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.download.AppHub;
import app.download.NamedTask;

import app.extension.ExtensionManager;
import app.extension.LayoutResourceIds;
import app.extension.ViewResourceIds;

import app.init.AppInitConfig;

import app.util.Logger;
import app.util.Utility;

public abstract class PrivacyDialog {
    /**
     * HTML supplied in place of the bundled asset; null selects permission.html.
     */
    public static String privacyHtml;
    /**
     * The latest dialog shown; the bridge dismisses it through this field, so each new show
     * replaces the one it can reach.
     */
    public static Dialog privacyDialog;
    /**
     * isReshown marks a user-initiated reopen; it is logged and becomes the bridge's
     * restartOnChange.
     */
    public static void showPrivacyDialog(boolean isReshown){
        if(AppInitConfig.getInstance().useCertifiedPolicyDialogue){
            if(!isReshown){
                // Not wrapped in runOnMainThread, because the helper waits on its calling thread
                // and posts its own UI work.
                UmpConsentHelper.showConsentFormIfRequired();
            }else{
                if(!Utility.isNetworkConnected()){
                    // A reopen while offline shows no form; only the no-connection message is sent
                    // through the platform.
                    AppHub.platform.trackEvent("No Internet Connection","You need an active internet connection to view privacy policy",true,new NamedTask("Ok"));
                }else{
                    Utility.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            UmpConsentHelper.showPrivacyOptionsForm();
                        }
                    });
                }
            }

        }else {
            Utility.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        GdprManager.logPrivacyDialogShown(isReshown);
                        LayoutInflater in = LayoutInflater.from((Context) ExtensionManager.activity);
                        View dialogPrivacy = in.inflate(LayoutResourceIds.dialogPrivacy, null);
                        WebView privacyWebView = (WebView) dialogPrivacy.findViewById(ViewResourceIds.privacyWebView);
                        privacyWebView.getSettings().setJavaScriptEnabled(true);
                        // Registered before loading, so scripts on the page can call the bridge as
                        // Android from the start.
                        privacyWebView.addJavascriptInterface(new PrivacyWebViewBridge(privacyWebView, isReshown), "Android");

                        if (privacyHtml == null) {
                            privacyWebView.loadUrl("file:///android_asset/permission.html");
                        } else {
                            // The asset base URL lets the supplied HTML resolve relative links
                            // against the bundled assets.
                            privacyWebView.loadDataWithBaseURL("file:///android_asset/", privacyHtml, "text/html", "UTF-8", null);
                        }

                        privacyDialog = new Dialog((Context) ExtensionManager.activity);
                        privacyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        privacyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        // Back presses and outside taps cannot close it, so only the bridge's
                        // dismiss ends it.
                        privacyDialog.setCancelable(false);
                        privacyDialog.setContentView(dialogPrivacy);
                        privacyDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                try {
                                    // Mirrors the reload done before the UMP form, and pairs with
                                    // clearAll when the dialog goes away.
                                    AppHub.platform.reload();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        privacyDialog.show();
                        // Attached after show but before any dismissal, so it still fires when the
                        // bridge closes the dialog.
                        privacyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                try {
                                    AppHub.platform.clearAll();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        privacyWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                // Load errors are only logged, and the dialog stays open.
                                Logger.log("WebView error occured");

                            }
                        });
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }
    }
}
