package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.extension.ExtensionManager;
import app.extension.LayoutResourceIds;
import app.extension.ViewResourceIds;
import app.referrer.ReferrerHelper;
import app.util.Logger;
import app.util.Utility;
import ads.house.AdManager;
import app.analytics.Analytics;
import params.ParamMap;
import app.dialog.ButtonClickListener;
import app.dialog.DialogManager;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONObject;

public class ServerSideAdWebViewActivity extends Activity {
    public WebView webView;
    public String url;
    public int timer;
    public Handler handler;
    public Runnable closeRunnable;
    /**
     * Checked in onResume, which closes the ad and then resets the flag to false.
     */
    public boolean pendingClose;
    /**
     * True lets the back key close the ad, and false forwards it to the page instead. It is reset
     * to true in onCreate and changed by the page through setBackKeyStatus.
     */
    public boolean backKeyEnabled = true;

    /**
     * Static entry point that the anonymous WebViewClient and the bridge use to reach log on a
     * given instance.
     */
    public static void logMessage(ServerSideAdWebViewActivity activity, String msg) {
        activity.log(msg);
    }

    public final void log(String msg) {
        // Prints to standard output, not through Logger as ServersideAd.log does.
        System.out.println("<SERVER_AD>" + msg);
    }

    public final void cleanup() {

    }

    public final void setImmersiveMode() {
        try {
            // layout stable, fullscreen, sticky immersive, hidden navigation
            final int immersiveFlag = 0x00000100 | 0x00000004 | 0x00001000 | 0x00000200 | 0x00000002 | 0x00000400;
            // The flags are applied by calling View.setSystemUiVisibility through reflection on
            // the WebView. Any failure, including webView still being null, is caught and only
            // logged, so callers never receive an exception.
            Method m = View.class.getMethod("setSystemUiVisibility", int.class);
            m.invoke(webView, immersiveFlag);
        } catch (Exception e) {
            Logger.log("Can't set immersive mode");
        }
    }

    public void closeAd() {
        // finish is requested before AdManager.onShowFinished runs, so the manager is notified
        // while this activity is already finishing. Any throwable from either call is printed and
        // not rethrown.
        try {
            cleanup();
            finish();
            AdManager.onShowFinished();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // When the key is enabled, the default back handling finishes the activity and closeAd
        // then notifies AdManager. Otherwise the page's global ri_onBackKey function is invoked
        // through a javascript: URL and the activity stays open.
        if (this.backKeyEnabled) {
            super.onBackPressed();
            closeAd();
        } else {
            try {
                webView.loadUrl("javascript:ri_onBackKey()");
            } catch (Exception e) {
                return;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Immersive mode is reapplied after each configuration change delivered to this
            // activity.
            setImmersiveMode();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Set before anything else, so every new instance starts with the back key closing the
            // ad.
            this.backKeyEnabled = true;
            super.onCreate(savedInstanceState);
            setContentView(LayoutResourceIds.serverSideAdWebView);

            // If the extras are missing, finish is requested but execution continues. url stays
            // null, url.contains then throws, and the outer catch prints the exception.
            try {
                url = getIntent().getExtras().getString("url");
                timer = getIntent().getExtras().getInt("timer");
            } catch (Exception ex) {
                ex.printStackTrace();
                this.finish();
            }
            webView = findViewById(ViewResourceIds.webView);
            setImmersiveMode();
            webView.getSettings().setJavaScriptEnabled(true);
            // Exposed to page scripts as window.WebView, so each @JavascriptInterface method of
            // MyJSInterface can be called from the page.
            webView.addJavascriptInterface(new MyJSInterface(this), "WebView");
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.setWebChromeClient(new WebChromeClientCustomPoster());
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            // This client only logs page starts and load errors, and navigation keeps the default
            // handling.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    logMessage(ServerSideAdWebViewActivity.this, "Page Started :" + url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    logMessage(ServerSideAdWebViewActivity.this, "Error : " + error);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    logMessage(ServerSideAdWebViewActivity.this, "HTTP Error : " + errorResponse);
                }
            });

            if (url.contains("serverAdLocal")) url = "file://" + url;
            log("webView.loadUrl() : " + url);
            webView.loadUrl(url);
            handler = new Handler();
            // Wraps closeAd so the handler can run it. onPause removes it from the handler's
            // queue.
            this.closeRunnable = new Runnable() {
                @Override
                public void run() {
                    closeAd();
                }
            };
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The field is nulled after destroy, so the null checks in onPause and onResume skip
            // the released view.
            if (webView != null) {
                webView.clearCache(false);
                webView.destroyDrawingCache();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            try {

                // Pauses the WebView and drops any queued closeRunnable. Unlike the other
                // lifecycle methods, a failure here is rethrown as a RuntimeException.
                webView.onPause();
                handler.removeCallbacks(this.closeRunnable);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            try {

                webView.onResume();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // A deferred close runs only once the activity is back in the foreground, and the flag is
        // then cleared.
        if (this.pendingClose) {
            this.closeAd();
            this.pendingClose = false;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            setImmersiveMode();
        }
    }

    /**
     * Returns a blank 10x10 ARGB_8888 bitmap as the default video poster, replacing the WebView's
     * own default.
     */
    public class WebChromeClientCustomPoster extends WebChromeClient {
        private WebChromeClientCustomPoster() {
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        }
    }

    public class MyJSInterface {
        public ServerSideAdWebViewActivity activity;

        public MyJSInterface(ServerSideAdWebViewActivity ctx) {
            this.activity = ctx;
        }

        @JavascriptInterface
        public void openURL(String val) {
            try {
                if (val != null && (val.contains("market://") || val.contains("amzn://"))) {
                    ReferrerHelper.handleReferrerUrl(val);
                }

            } catch (Exception e) {

            }
            Utility.openStore(val);
        }

        @JavascriptInterface
        public void openURLInWebView(String val) {
            try {
                // Starts a new instance of this activity from ExtensionManager.activity, with its
                // own bridge and back-key state. 99999 is the same timer value that ServersideAd
                // passes.
                Intent intent = new Intent((Activity) ExtensionManager.activity, ServerSideAdWebViewActivity.class);
                intent.putExtra("url", val);
                intent.putExtra("timer", 99999);
                ((Activity) ExtensionManager.activity).startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void cancel() {
            logMessage(ServerSideAdWebViewActivity.this, "CANCEL CLICKED");
            closeAd();
        }

        @JavascriptInterface
        public void videoEnded() {
            logMessage(ServerSideAdWebViewActivity.this, "Video Ended");

        }

        @JavascriptInterface
        public void videoClicked(String videoClickUrl) {
            logMessage(ServerSideAdWebViewActivity.this, "VIDEO CLICKED");
            // The click URL goes through openURL, so store links get the same referrer handling as
            // direct page calls.
            openURL(videoClickUrl);

        }

        @JavascriptInterface
        public void setBackKeyStatus(boolean isEnabled) {
            if (activity != null) {
                // Uses the activity given to the constructor. The returned value is ignored.
                setBackKeyEnabled(activity, isEnabled);
            }
        }

        @JavascriptInterface
        public void showMessage(String message, String index, String[] options) {
            try {
                DialogManager.showDialog(1, message, index, options, new ButtonClickListener() {
                    @Override
                    public void onButtonClick(int id, int which, Runnable[] buttonsToDisable) {
                        // The chosen option is only logged and nothing is sent back to the page.
                        Logger.log("<ServerSideAdWebView> message option " + which);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void logAnalyticsEvent(final String eventName, final String params) {
            Logger.log("<ServerSideAdWebView> " + eventName);
            Logger.log("<ServerSideAdWebView> " + params);
            ParamMap paramMap = new ParamMap();
            fillParams(params, paramMap);
            // The "" + prefix turns a null event name into "null". If params fails to parse, the
            // event is still sent with an empty map.
            Analytics.logEvent("" + eventName, paramMap, false);
        }

        /**
         * Each key is trimmed and each value converted to text. For example '{" level ": 3, "x":
         * {"a":1}}' gives "level" -> "3" and "x" -> '{"a":1}', and JSON null becomes "null". A
         * parse error is printed and leaves the map as it was.
         */
        public final void fillParams(final String params, final ParamMap paramMap) {
            try {
                JSONObject obj = new JSONObject(params);
                Iterator<String> iterator = obj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Logger.log("<ServerSideAdWebView> putting param key " + ("" + key).trim());
                    Logger.log("<ServerSideAdWebView> putting param value " + obj.get(key));
                    paramMap.put(("" + key).trim(), "" + obj.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Static setter used by the bridge. It returns the value it stored.
     */
    public static boolean setBackKeyEnabled(ServerSideAdWebViewActivity activity, boolean isEnabled) {
        activity.backKeyEnabled = isEnabled;
        return isEnabled;
    }
}
