/*
 * Receives the HTML privacy dialog's answer from JavaScript. getConsentFromWebView stores and logs
 * the first answer. It then either continues start-up or, for a reopened dialog whose answer
 * changed, offers a restart; the restart dialog calls back onButtonClick, which recreates the
 * activity. Methods marked @JavascriptInterface run on a WebView thread rather than the main one,
 * so the onConsentGiven call and the restart dialog are posted through Utility.runOnMainThread.
 */
package consent;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import app.dialog.ButtonClickListener;
import app.dialog.Showable;
import app.dialog2.MessageDialog;

import app.extension.ExtensionManager;

import app.util.Utility;

public class PrivacyWebViewBridge implements ButtonClickListener {
    public WebView webView;
    /**
     * Guards against a second answer from the same page; one bridge serves one dialog.
     */
    public boolean responded;
    /**
     * True when the user reopened the dialog; start-up is then not resumed from here.
     */
    public boolean restartOnChange;
    public Showable restartDialog;
    public PrivacyWebViewBridge(WebView webView,boolean restartOnChange){
        this.webView = webView;
        this.restartOnChange = restartOnChange;
        this.responded=false;
    }

    @Override
    public void onButtonClick(int option, int buttonCount, Runnable[] runnables) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                Utility.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ((Activity)ExtensionManager.activity).recreate();
                    }
                });
            }
        }).start();

    }

    public void showRestartDialog(){
        this.restartDialog = new MessageDialog(1,"Game Restart","Game needs to restart to apply settings.",new String[]{"Restart"},this);
        restartDialog.show();
    }

    @JavascriptInterface
    public void getConsentFromWebView(boolean consent){
        if(!responded){
            responded = true;
            // The old value shows whether a reopened dialog changed the answer: true then false
            // triggers a restart, true then true does not.
            boolean oldConsent = ExtensionManager.userConsent;
            ExtensionManager.userConsent = consent;
            // Persists and logs the answer before any follow-up, so a restart reads the new value.
            GdprManager.recordConsent("NA");

            try {
                if(!this.restartOnChange){
                    Utility.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ExtensionManager.onConsentGiven(ExtensionManager.activity,ExtensionManager.idsDictHolder);
                        }
                    });
                }else if(oldConsent!=consent&&this.restartOnChange){
                    Utility.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            showRestartDialog();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            PrivacyDialog.privacyDialog.dismiss();
        }

    }

    @JavascriptInterface
    public void openInBrowser(String url){
        Utility.openStore(url);
    }

    @JavascriptInterface
    public void openInWebView(String url,boolean isInternal){
    }
}
