/*
 * Drives a cloud-save sign-in dialog built from two Spine skeletons. A main panel plays enter,
 * idle, exit, close and action animations that change with a LoginState. A code panel shows a
 * device code, URL and QR image on top of it. Touches and back presses only start press
 * animations; the ids reported back to onCount then advance the state, start a sign-in or sign-out
 * through CloudSyncManager, or deactivate the dialog. Provider callbacks only write signInResult
 * and signOutResult, and update() reads those codes and a CountdownTimer each frame to switch
 * panels. reset() must run before showing, since it picks the layout and start state and sets
 * active.
 */
package app.game;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.esotericsoftware.spine.Bone;

import app.core.Bitmap2;
import app.core.KeyValueStore;
import app.core.PlatformService;
import app.core.ResultListener;
import app.core.SpineActor;
import app.download.AppHub;
import app.extension.ExtensionManager;
import params.ParamMap;
import app.analytics.Analytics;
import app.util.Logger;
import cloudsync.CloudSyncManager;
import cloudsync.SignInCallback;
import cloudsync.SignOutCallback;
import game.BitmapFont;
import game.CountdownTimer;
import game.GameManager;
import game.MathUtil;
import game.Point3;
import game.SceneNode;
import game.SkeletonHitTester;
import game.SpriteActor;

import java.io.IOException;
import java.util.HashMap;

/**
 * Registered as listener on both SpineActors built in initScreen, so animation ids from either
 * panel arrive in onCount.
 */
public class LoginScreen implements ResultListener {
    /**
     * Static, so every instance shares it and each initScreen replaces it; a failed load leaves
     * whatever font was there before.
     */
    public static BitmapFont font;
    /**
     * Set by configureButtons; a branch that sets only one of the two ids leaves the other with
     * its previous value, 0 before any call.
     */
    public int facebookButtonId;
    public int googleButtonId;
    /**
     * Animation ids for the current state, filled by applyStateButtons and compared in onCount,
     * update and the touch handlers.
     */
    public int enterAnim;
    public int idleAnim;
    public int exitAnim;
    public int closeAnim;
    /**
     * LogIn and AreYouSure don't assign this, so in those states it keeps the id left by the
     * previous state.
     */
    public int actionAnim;
    /**
     * layoutName and titleKey are passed to setAttachment in render; applyStateButtons leaves
     * titleKey null for LogIn and LogOut.
     */
    public String layoutName;
    public String titleKey;
    /**
     * One-shot flags read when the exit animation is reported; onCount checks them in the order
     * signOut, signIn, areYouSure, disconnect, and clears the one it uses.
     */
    public boolean signInRequested;
    public boolean signOutRequested;
    public boolean areYouSureAsked;
    public boolean disconnectAsked;
    /**
     * Runs while a provider call is pending; main-panel touches and back presses are ignored while
     * it runs, and on expiry update() marks the pending call failed.
     */
    public CountdownTimer waitTimer;
    /**
     * While true, update skips all result handling, so a sign-in result waits until the code
     * panel's exit is reported.
     */
    public boolean overlayShown;
    /**
     * Disposed before being replaced, when the code panel exits, and in dispose.
     */
    public Bitmap2 qrTexture;
    public Bitmap2 backgroundTexture;
    /**
     * Only created when Logger.enabled is set.
     */
    public SpriteActor cloudDeleteButton;
    /**
     * Result of detectProvider, refreshed at init and on every deactivate.
     */
    public String providerName;
    /**
     * Login-state animations chosen by configureButtons; applyStateButtons copies them into
     * enterAnim through closeAnim for LogIn.
     */
    public int loginEnterId;
    public int loginIdleId;
    public int loginExitId;
    public int loginCloseId;
    /**
     * Ids are hashes of the skeleton's animation names, computed once at class load, so all later
     * checks compare ints.
     */
    public static int loginEnterAnim = PlatformService.hashString("login_enter");
    public static int loginIdleAnim = PlatformService.hashString("login_idle");
    public static int loginExitAnim = PlatformService.hashString("login_exit");
    public static int loginClosePressAnim = PlatformService.hashString("login_close_press");
    public static int loginGooglePressAnim = PlatformService.hashString("login_google_press");
    public static int loginFbPressAnim = PlatformService.hashString("login_fb_press");
    public static int loginFbEnterAnim = PlatformService.hashString("login_fb_enter");
    public static int loginFbIdleAnim = PlatformService.hashString("login_fb_idle");
    public static int loginFbExitAnim = PlatformService.hashString("login_fb_exit");
    public static int loginFbClosePressAnim = PlatformService.hashString("login_fb_close_press");
    public static int loginFbLoginPressAnim = PlatformService.hashString("login_fb_login_press");
    public static int loginGoogleEnterAnim = PlatformService.hashString("login_google_enter");
    public static int loginGoogleIdleAnim = PlatformService.hashString("login_google_idle");
    public static int loginGoogleExitAnim = PlatformService.hashString("login_google_exit");
    public static int loginGoogleClosePressAnim = PlatformService.hashString("login_google_close_press");
    public static int loginGoogleLoginPressAnim = PlatformService.hashString("login_google_login_press");
    public static int logoutGoogleEnterAnim = PlatformService.hashString("logout_google_enter");
    public static int logoutGoogleIdleAnim = PlatformService.hashString("logout_google_idle");
    public static int logoutGoogleExitAnim = PlatformService.hashString("logout_google_exit");
    public static int logoutGoogleClosePressAnim = PlatformService.hashString("logout_google_close_press");
    public static int logoutGoogleLogoutPressAnim = PlatformService.hashString("logout_google_logout_press");
    public static int logoutFbEnterAnim = PlatformService.hashString("logout_fb_enter");
    public static int logoutFbIdleAnim = PlatformService.hashString("logout_fb_idle");
    public static int logoutFbExitAnim = PlatformService.hashString("logout_fb_exit");
    public static int logoutFbClosePressAnim = PlatformService.hashString("logout_fb_close_press");
    public static int logoutFbLogoutPressAnim = PlatformService.hashString("logout_fb_logout_press");
    public static int successfulEnterAnim = PlatformService.hashString("successful_enter");
    public static int successfulIdleAnim = PlatformService.hashString("successful_idle");
    public static int successfulExitAnim = PlatformService.hashString("successful_exit");
    public static int successfulClosePressAnim = PlatformService.hashString("successful_close_press");
    public static int successfulContinuePressAnim = PlatformService.hashString("successful_continue_press");
    public static int failEnterAnim = PlatformService.hashString("fail_enter");
    public static int failIdleAnim = PlatformService.hashString("fail_idle");
    public static int failExitAnim = PlatformService.hashString("fail_exit");
    public static int failClosePressAnim = PlatformService.hashString("fail_close_press");
    public static int failTryAgainPressAnim = PlatformService.hashString("fail_try_again_press");
    public static int logOutFailEnterAnim = PlatformService.hashString("log_out_fail_enter");
    public static int logOutFailIdleAnim = PlatformService.hashString("log_out_fail_idle");
    public static int logOutFailExitAnim = PlatformService.hashString("log_out_fail_exit");
    public static int logOutFailClosePressAnim = PlatformService.hashString("log_out_fail_close_press");
    public static int logOutFailTryAgainPressAnim = PlatformService.hashString("log_out_fail_try_again_press");
    public static int areYouSureEnterAnim = PlatformService.hashString("areyousure_enter");
    public static int areYouSureIdleAnim = PlatformService.hashString("areyousure_idle");
    public static int areYouSureExitAnim = PlatformService.hashString("areyousure_exit");
    public static int areYouSureClosePressAnim = PlatformService.hashString("areyousure_close_press");
    public static int areYouSureYesPressAnim = PlatformService.hashString("areyousure_yes_press");
    public static int areYouSureNoPressAnim = PlatformService.hashString("areyousure_no_press");
    public static int disconnectedEnterAnim = PlatformService.hashString("disconnected_enter");
    public static int disconnectedIdleAnim = PlatformService.hashString("disconnected_idle");
    public static int disconnectedExitAnim = PlatformService.hashString("disconnected_exit");
    public static int disconnectedClosePressAnim = PlatformService.hashString("disconnected_close_press");
    public static int disconnectedContinuePressAnim = PlatformService.hashString("disconnected_continue_press");
    /**
     * Code panel ids are tested first in onCount, ahead of the main panel's per-state fields.
     */
    public static int codePanelEnterAnim = PlatformService.hashString("code_panel_enter");
    public static int codePanelIdleAnim = PlatformService.hashString("code_panel_idle");
    public static int codePanelExitAnim = PlatformService.hashString("code_panel_exit");
    public static int codePanelClosePressAnim = PlatformService.hashString("code_panel_close_press");
    /**
     * Gates update, render, touch and back handling; set by reset and cleared by deactivate.
     */
    public boolean active;
    public LoginState state;
    /**
     * Null until a provider is picked or found in storage; every branch that tests for Facebook
     * treats null as Google.
     */
    public LoginProvider provider = null;
    // 0 = idle, 1 = pending, 2 = succeeded, 3 = failed
    public int signInResult = 0;
    // 1 = pending, 7 = handled, 8 = succeeded, 9 = failed
    public int signOutResult = 0;
    /**
     * The hit tester's region names, such as close_box or facebook_box, drive touch handling.
     */
    public SpineActor mainPanel;
    public SkeletonHitTester mainStage;
    public Screen parentScreen;
    /**
     * Second actor over the same skeleton data, used only for the device-code panel.
     */
    public SpineActor codePanel;
    public SkeletonHitTester codeStage;
    /**
     * Bones found once at init; render places the QR image, URL text and code text on them.
     */
    public Bone qrBone;
    public Bone urlBone;
    public Bone codeBone;
    /**
     * Filled by showDeviceCode and cleared by reset.
     */
    public String verificationUrl;
    public String userCode;

    /**
     * Loads the cloud-sync skeleton first because both actors read GameAssets.cloudSyncAnimation;
     * both are then centered on screen, and the background texture and font are loaded.
     */
    public void initScreen() {
        GameAssets.loadCloudSyncSkeleton();
        this.mainPanel = new SpineActor(null, GameAssets.cloudSyncAnimation.atlas, GameAssets.cloudSyncAnimation.skeletonData);
        this.mainPanel.setListenerWithFlag(this, true);
        this.mainStage = new SkeletonHitTester(this.mainPanel.skeleton);
        this.mainPanel.skeleton.setX(GameManager.screenWidth / 2);
        this.mainPanel.skeleton.setY(GameManager.screenHeight / 2);
        this.mainPanel.update();
        this.mainPanel.update();
        if (Logger.enabled) {
            // Debug button at 10% of screen width and height, 170 by 50.
            this.cloudDeleteButton = SpriteActor.createText(1, "deleteCloudData", (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.1f), 170, 50);
        }
        // Default 15-second wait; provider onProgress callbacks replace it with their own
        // duration.
        this.waitTimer = new CountdownTimer(15.0f);
        this.codePanel = new SpineActor(null, GameAssets.cloudSyncAnimation.atlas, GameAssets.cloudSyncAnimation.skeletonData);
        this.codePanel.setListenerWithFlag(this, true);
        this.codeStage = new SkeletonHitTester(this.codePanel.skeleton);
        this.codePanel.skeleton.setX(GameManager.screenWidth / 2);
        this.codePanel.skeleton.setY(GameManager.screenHeight / 2);
        this.codePanel.update();
        this.codePanel.update();
        this.qrBone = this.codePanel.skeleton.findBone("qrcode");
        this.urlBone = this.codePanel.skeleton.findBone("url");
        this.codeBone = this.codePanel.skeleton.findBone("code");
        this.backgroundTexture = new Bitmap2("Images/GUI/GamePlayView/bg.png");
        this.overlayShown = false;
        // A font load failure is only printed.
        try {
            font = new BitmapFont("donotdelete/fbScannerFont/fonts");
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.providerName = detectProvider();
    }

    /**
     * Maps state and provider to the five animation ids and the text attachment. Each call first
     * sets layoutName to "text" and titleKey to null. Example: SignInFail with provider null picks
     * the fail_* ids and titleKey "google_fail", since only Facebook is tested for.
     */
    private void applyStateButtons() {
        this.layoutName = "text";
        this.titleKey = null;
        switch (this.state) {
            // LogIn uses the layout configureButtons chose and leaves actionAnim untouched.
            case LogIn:
                this.enterAnim = this.loginEnterId;
                this.idleAnim = this.loginIdleId;
                this.exitAnim = this.loginExitId;
                this.closeAnim = this.loginCloseId;
                return;
            // The logout press animation becomes actionAnim, so the logout region or a provider
            // box in this state leads to confirmAction, which moves on to AreYouSure.
            case LogOut:
                if (this.provider == LoginProvider.Facebook) {
                    this.enterAnim = logoutFbEnterAnim;
                    this.idleAnim = logoutFbIdleAnim;
                    this.exitAnim = logoutFbExitAnim;
                    this.closeAnim = logoutFbClosePressAnim;
                    this.actionAnim = logoutFbLogoutPressAnim;
                    return;
                }
                this.enterAnim = logoutGoogleEnterAnim;
                this.idleAnim = logoutGoogleIdleAnim;
                this.exitAnim = logoutGoogleExitAnim;
                this.closeAnim = logoutGoogleClosePressAnim;
                this.actionAnim = logoutGoogleLogoutPressAnim;
                return;
            case Successful:
                this.enterAnim = successfulEnterAnim;
                this.idleAnim = successfulIdleAnim;
                this.exitAnim = successfulExitAnim;
                this.closeAnim = successfulClosePressAnim;
                this.actionAnim = successfulContinuePressAnim;
                if (this.provider == LoginProvider.Facebook) {
                    this.titleKey = "facebook_successful";
                } else {
                    this.titleKey = "google_successful";
                }
                return;
            case SignInFail:
                this.enterAnim = failEnterAnim;
                this.idleAnim = failIdleAnim;
                this.exitAnim = failExitAnim;
                this.closeAnim = failClosePressAnim;
                this.actionAnim = failTryAgainPressAnim;
                if (this.provider == LoginProvider.Facebook) {
                    this.titleKey = "facebook_fail";
                } else {
                    this.titleKey = "google_fail";
                }
                return;
            case SignOutFail:
                this.enterAnim = logOutFailEnterAnim;
                this.idleAnim = logOutFailIdleAnim;
                this.exitAnim = logOutFailExitAnim;
                this.closeAnim = logOutFailClosePressAnim;
                this.actionAnim = logOutFailTryAgainPressAnim;
                if (this.provider == LoginProvider.Facebook) {
                    this.titleKey = "facebook_signout_fail";
                } else {
                    this.titleKey = "google_signout_fail";
                }
                return;
            // No actionAnim here; yes and no play their own fixed ids, which onCount routes to
            // confirmAction and cancelSignIn.
            case AreYouSure:
                this.enterAnim = areYouSureEnterAnim;
                this.idleAnim = areYouSureIdleAnim;
                this.exitAnim = areYouSureExitAnim;
                this.closeAnim = areYouSureClosePressAnim;
                if (this.provider == LoginProvider.Facebook) {
                    this.titleKey = "facebook_signout_text";
                } else {
                    this.titleKey = "google_signout_text";
                }
                return;
            case Disconnected:
                this.enterAnim = disconnectedEnterAnim;
                this.idleAnim = disconnectedIdleAnim;
                this.exitAnim = disconnectedExitAnim;
                this.closeAnim = disconnectedClosePressAnim;
                this.actionAnim = disconnectedContinuePressAnim;
                if (this.provider == LoginProvider.Facebook) {
                    this.titleKey = "facebook_disconnect";
                } else {
                    this.titleKey = "google_disconnect";
                }
                return;
            default:
                return;
        }
    }

    /**
     * Only the screen argument is kept; initScreen runs before parentScreen is set.
     */
    public LoginScreen(int i, SceneNode sceneNode, String str, Screen screen) {
        initScreen();
        this.parentScreen = screen;
    }

    /**
     * Picks the login layout from flag keys. Both "fb" and "amazon", or neither, give the combined
     * layout with both buttons. "fb" alone gives the Facebook-only layout, and "amazon" alone
     * gives the google-named layout.
     */
    public final void configureButtons(KeyValueStore hashMap) {
        if (hashMap.containsKey("fb") && hashMap.containsKey("amazon")) {
            this.loginEnterId = loginEnterAnim;
            this.loginIdleId = loginIdleAnim;
            this.loginExitId = loginExitAnim;
            this.loginCloseId = loginClosePressAnim;
            this.googleButtonId = loginGooglePressAnim;
            this.facebookButtonId = loginFbPressAnim;
        } else if (hashMap.containsKey("fb")) {
            this.loginEnterId = loginFbEnterAnim;
            this.loginIdleId = loginFbIdleAnim;
            this.loginExitId = loginFbExitAnim;
            this.loginCloseId = loginFbClosePressAnim;
            this.facebookButtonId = loginFbLoginPressAnim;
        } else if (hashMap.containsKey("amazon")) {
            this.loginEnterId = loginGoogleEnterAnim;
            this.loginIdleId = loginGoogleIdleAnim;
            this.loginExitId = loginGoogleExitAnim;
            this.loginCloseId = loginGoogleClosePressAnim;
            this.googleButtonId = loginGoogleLoginPressAnim;
        } else {
            this.loginEnterId = loginEnterAnim;
            this.loginIdleId = loginIdleAnim;
            this.loginExitId = loginExitAnim;
            this.loginCloseId = loginClosePressAnim;
            this.googleButtonId = loginGooglePressAnim;
            this.facebookButtonId = loginFbPressAnim;
        }
    }

    /**
     * Opens the code panel and records the URL and code from the map keys "URL" and "user_code". A
     * null map sets fixed values and returns before the QR image is touched, so any earlier
     * qrTexture stays.
     */
    public void showDeviceCode(HashMap hashMap, Texture texture) {
        this.overlayShown = true;
        this.codePanel.setAnimation(codePanelEnterAnim, false);
        this.codePanel.update();
        if (hashMap == null) {
            this.verificationUrl = "facebook.com/device";
            this.userCode = "ABCD1234";
            return;
        }
        this.verificationUrl = (String) hashMap.get("URL");
        this.userCode = (String) hashMap.get("user_code");
        // Disposes the earlier QR bitmap before wrapping the new texture; any exception is only
        // printed.
        try {
            if (this.qrTexture != null) {
                this.qrTexture.dispose();
            }
            this.qrTexture = new Bitmap2(texture);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On desktop the listener gets success at once, so signInResult becomes 2 inside this call;
     * elsewhere CloudSyncManager reports back through the listener.
     */
    public final void signInFacebook() {
        SignInCallback listener = createLoginListener();
        if (PlatformService.isDesktop()) {
            listener.onResult(true, false);
        } else {
            CloudSyncManager.facebookSignIn(listener);
        }
    }

    /**
     * Same flow as signInFacebook but through CloudSyncManager.amazonSignIn.
     */
    public final void signInGoogle() {
        SignInCallback listener = createLoginListener();
        if (PlatformService.isDesktop()) {
            listener.onResult(true, false);
        } else {
            CloudSyncManager.amazonSignIn(listener);
        }
    }

    /**
     * Starts a Facebook sign-out. The callback marks it pending with a timer of the given length,
     * then writes 8 or 9, which update turns into the Disconnected or SignOutFail panel.
     */
    public final void requestFacebookLogin() {
        CloudSyncManager.facebookSignOut(new SignOutCallback() {
            @Override
            public void onProgress(float seconds) {
                // Replacing the timer drops the 15-second default, so the timeout follows the
                // provider's duration.
                LoginScreen.this.waitTimer = new CountdownTimer(seconds);
                LoginScreen.this.waitTimer.start();
                LoginScreen.this.signOutResult = 1;
            }

            @Override
            public void onResult(boolean success) {
                LoginScreen.this.signOutResult = success ? 8 : 9;
            }
        });
    }

    /**
     * Same as requestFacebookLogin but signs out through CloudSyncManager.amazonSignOut.
     */
    public final void requestGoogleLogin() {
        CloudSyncManager.amazonSignOut(new SignOutCallback() {
            @Override
            public void onProgress(float seconds) {
                LoginScreen.this.waitTimer = new CountdownTimer(seconds);
                LoginScreen.this.waitTimer.start();
                LoginScreen.this.signOutResult = 1;
            }

            @Override
            public void onResult(boolean success) {
                LoginScreen.this.signOutResult = success ? 8 : 9;
            }
        });
    }

    /**
     * Per-frame step. With the code panel open, only that panel is animated and hit-tested;
     * otherwise the timer and result codes are processed. Example: a pending sign-in whose 15 s
     * timer expires goes from 1 to 3, and the SignInFail branch below runs in the same call.
     */
    public void update() {
        if (!this.active) {
            return;
        }
        if (this.overlayShown) {
            // Root bone scale is set to 1.5 on every frame the overlay is open.
            this.codePanel.skeleton.getRootBone().setScale(1.5f);
            this.codePanel.update();
            this.codeStage.updateBounds();
        } else {
            // On timeout, CloudSyncManager is told first; then whichever call is pending fails,
            // sign-in checked before sign-out.
            if (this.waitTimer.update()) {
                this.waitTimer.stop();
                CloudSyncManager.onTimeOutByClient();
                if (this.signInResult == 1) {
                    this.signInResult = 3;
                } else if (this.signOutResult == 1) {
                    this.signOutResult = 9;
                }
            }
            // Sign-out success plays the exit and sets disconnectAsked, so the exit's onCount
            // opens the Disconnected panel.
            if (this.signOutResult == 8) {
                this.waitTimer.stop();
                // Moving to 7 makes each sign-out result act only once.
                this.signOutResult = 7;
                this.mainPanel.setAnimation(this.exitAnim, false);
                this.disconnectAsked = true;
            } else if (this.signOutResult == 9) {
                this.waitTimer.stop();
                this.signOutResult = 7;
                this.mainPanel.setAnimation(this.exitAnim, false);
                this.state = LoginState.SignOutFail;
                applyStateButtons();
                this.mainPanel.setAnimation(this.enterAnim, false);
                this.mainPanel.update();
                this.mainPanel.update();
            }
            // Resetting signInResult to 0 makes each sign-in result act only once.
            if (this.signInResult == 2) {
                this.waitTimer.stop();
                this.signInResult = 0;
                this.state = LoginState.Successful;
                applyStateButtons();
                this.mainPanel.setAnimation(this.enterAnim, false);
                this.mainPanel.update();
                this.mainPanel.update();
            } else if (this.signInResult == 3) {
                this.waitTimer.stop();
                this.signInResult = 0;
                this.state = LoginState.SignInFail;
                applyStateButtons();
                this.mainPanel.setAnimation(this.enterAnim, false);
            }
        }
        this.mainPanel.update();
        this.mainStage.updateBounds();
    }

    public void onSignInError(String str) {
    }

    @Override
    public void onResult(int i, float f, String str) {
    }

    /**
     * Prepares the dialog for showing. It reloads the flags and layout, clears the one-shot flags,
     * timer and device-code data, then picks the start state from stored sign-ins. Amazon storage
     * is checked before Facebook, and null or "---" counts as not signed in. Example: amazon "---"
     * with facebook holding a value gives LogOut, provider Facebook and the logout_fb_* ids.
     */
    public void reset() {
        configureButtons(loadProviderFlags());
        this.waitTimer = new CountdownTimer(15.0f);
        this.signInResult = 0;
        this.layoutName = null;
        this.titleKey = null;
        this.signInRequested = false;
        this.signOutRequested = false;
        this.areYouSureAsked = false;
        this.disconnectAsked = false;
        this.verificationUrl = null;
        this.userCode = null;
        this.overlayShown = false;
        String amazonStorage = CloudSyncManager.getAmazonStorage();
        if (amazonStorage == null || amazonStorage.equals("---")) {
            String facebookStorage = CloudSyncManager.getFacebookStorage();
            if (facebookStorage == null || facebookStorage.equals("---")) {
                this.state = LoginState.LogIn;
                this.provider = null;
                applyStateButtons();
            } else {
                this.state = LoginState.LogOut;
                this.provider = LoginProvider.Facebook;
                applyStateButtons();
            }
        } else {
            // Any Amazon storage value maps to the Google provider.
            this.state = LoginState.LogOut;
            this.provider = LoginProvider.Google;
            applyStateButtons();
        }
        // Its reported id switches the main panel to the looping idle.
        this.mainPanel.setAnimation(this.enterAnim, false);
        this.active = true;
    }

    /**
     * Handles animation ids reported by both panels, tested in a fixed order. Press animations
     * land here for their real effect: close runs cancelSignIn, action runs confirmAction, and a
     * provider button starts a sign-in.
     */
    @Override
    public void onCount(int i) {
        if (i == codePanelEnterAnim) {
            this.codePanel.setAnimation(codePanelIdleAnim, true);
        } else if (i == codePanelClosePressAnim) {
            this.codePanel.setAnimation(codePanelExitAnim, false);
        } else if (i == codePanelExitAnim) {
            this.overlayShown = false;
            if (this.qrTexture != null) {
                this.qrTexture.dispose();
            }
            this.qrTexture = null;
        } else if (i == this.enterAnim) {
            this.mainPanel.setAnimation(this.idleAnim, true);
        } else if (i == this.exitAnim) {
            if (this.signOutRequested) {
                this.signOutRequested = false;
                this.state = LoginState.LogOut;
                applyStateButtons();
                this.mainPanel.setAnimation(this.enterAnim, false);
            } else if (this.signInRequested) {
                this.signInRequested = false;
                this.state = LoginState.LogIn;
                this.provider = null;
                applyStateButtons();
                this.mainPanel.setAnimation(this.enterAnim, false);
            } else if (this.areYouSureAsked) {
                this.areYouSureAsked = false;
                this.state = LoginState.AreYouSure;
                applyStateButtons();
                this.mainPanel.setAnimation(this.enterAnim, false);
            } else if (this.disconnectAsked) {
                this.disconnectAsked = false;
                this.state = LoginState.Disconnected;
                applyStateButtons();
                this.mainPanel.setAnimation(this.enterAnim, false);
            } else if (this.state == LoginState.AreYouSure) {
                this.state = LoginState.LogOut;
                applyStateButtons();
                this.mainPanel.setAnimation(this.enterAnim, false);
            } else {
                deactivate();
            }
        } else if (i == this.closeAnim) {
            cancelSignIn();
        } else if (i == this.actionAnim) {
            confirmAction();
        } else if (i == this.facebookButtonId) {
            this.mainPanel.setAnimation(this.idleAnim, true);
            this.signInResult = 1;
            this.waitTimer.start();
            signInFacebook();
            if (PlatformService.isDesktop()) {
                showDeviceCode(null, null);
            }
        } else if (i == this.googleButtonId) {
            this.mainPanel.setAnimation(this.idleAnim, true);
            this.signInResult = 1;
            this.waitTimer.start();
            signInGoogle();
        } else if (i == areYouSureYesPressAnim) {
            confirmAction();
        } else if (i == areYouSureNoPressAnim) {
            cancelSignIn();
        }
    }

    /**
     * Acts only once the code panel is in its idle loop; during its enter or exit nothing changes.
     */
    public final void hideCodePanel() {
        if (this.overlayShown && this.codePanel.animationId == codePanelIdleAnim) {
            this.codePanel.setAnimation(codePanelExitAnim, false);
        }
    }

    /**
     * Logs the click with level, balance and launch count; any exception is printed, not thrown.
     */
    public static void sendSaveProgressClicked() {
        try {
            ParamMap bundle = new ParamMap();
            bundle.put("level", Game.lastUnlockLevel);
            bundle.put("currency", Wallet.getBalance());
            bundle.put("launchCount", ExtensionManager.launchCount);
            Analytics.logEvent("Save_Progress_Button_Clicked_ri", bundle, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fields as sendSaveProgressClicked, under the impression event name.
     */
    public static void sendSaveProgressImpression() {
        try {
            ParamMap bundle = new ParamMap();
            bundle.put("level", Game.lastUnlockLevel);
            bundle.put("currency", Wallet.getBalance());
            bundle.put("launchCount", ExtensionManager.launchCount);
            Analytics.logEvent("Save_Progress_Button_Impression_ri", bundle, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each bitmap is null-checked, disposed and nulled, so a second call disposes nothing.
     */
    public void dispose() {
        if (this.qrTexture != null) {
            this.qrTexture.dispose();
        }
        this.qrTexture = null;
        if (this.backgroundTexture != null) {
            this.backgroundTexture.dispose();
        }
        this.backgroundTexture = null;
        if (this.mainPanel != null) {
            this.mainPanel = null;
        }
        this.mainStage = null;
    }

    /**
     * Hides the dialog and refreshes providerName from current storage.
     */
    public void deactivate() {
        if (GameManager.currentCanvas instanceof GameScreen) {
            int i = GameScreen.instance.screenState;
        }
        this.providerName = detectProvider();
        this.active = false;
    }

    /**
     * Returns the first provider with stored data, checked in the order google, facebook, amazon,
     * treating null or "---" as none. Returns "saveYourProgress" when none has data.
     */
    public final String detectProvider() {
        String googleStorage = CloudSyncManager.getGoogleStorage();
        if (googleStorage != null && !googleStorage.equals("---")) {
            return "google";
        }
        String facebookStorage = CloudSyncManager.getFacebookStorage();
        if (facebookStorage != null && !facebookStorage.equals("---")) {
            return "facebook";
        }
        String amazonStorage = CloudSyncManager.getAmazonStorage();
        if (amazonStorage != null && !amazonStorage.equals("---")) {
            return "amazon";
        }
        return "saveYourProgress";
    }

    /**
     * If the code panel is idling, back plays its close and reports a user cancel. It doesn't
     * return there, so the main panel's close also starts when no timer runs and the main panel is
     * idle.
     */
    public void handleBackPress() {
        if (!this.active) {
            return;
        }
        if (this.overlayShown) {
            if (this.codePanel.animationId == codePanelIdleAnim) {
                this.codePanel.setAnimation(codePanelClosePressAnim, false);
                CloudSyncManager.onUserCancelled();
            }
        }
        if (this.waitTimer.isRunning() || this.mainPanel.animationId != this.idleAnim) {
            return;
        }
        this.mainPanel.setAnimation(this.closeAnim, false);
    }

    /**
     * Plays the exit; from a failure state it sets the flag that makes the exit's onCount return
     * to LogIn or LogOut instead of closing.
     */
    public final void cancelSignIn() {
        this.mainPanel.setAnimation(this.exitAnim, false);
        if (this.state == LoginState.SignInFail) {
            this.signInRequested = true;
        } else if (this.state == LoginState.SignOutFail) {
            this.signOutRequested = true;
        }
    }

    /**
     * Action button by state. LogOut exits into AreYouSure. AreYouSure starts the sign-out and
     * relies on its onProgress to mark it pending and start the timer. The two failure states
     * retry, marking pending and starting the timer first. Other states just exit, which closes
     * the dialog when no flag is set.
     */
    public final void confirmAction() {
        if (this.state == LoginState.LogOut) {
            this.mainPanel.setAnimation(this.exitAnim, false);
            this.areYouSureAsked = true;
        } else if (this.state == LoginState.AreYouSure) {
            if (this.provider == LoginProvider.Facebook) {
                requestFacebookLogin();
            } else {
                requestGoogleLogin();
            }
        } else if (this.state == LoginState.SignInFail) {
            this.signInResult = 1;
            this.waitTimer.start();
            if (this.provider == LoginProvider.Facebook) {
                signInFacebook();
            } else {
                signInGoogle();
            }
        } else if (this.state == LoginState.SignOutFail) {
            this.signOutResult = 1;
            this.waitTimer.start();
            if (this.provider == LoginProvider.Facebook) {
                requestFacebookLogin();
            } else {
                requestGoogleLogin();
            }
        } else {
            this.mainPanel.setAnimation(this.exitAnim, false);
        }
    }

    /**
     * Black fill at alpha 250 reaching 500 px past each screen edge, then the background image at
     * the origin.
     */
    public void drawBackground(PolygonSpriteBatch spriteBatch) {
        Bitmap2.drawRectAlpha(spriteBatch, -500, -500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000, 0, 0, 0, 250);
        Bitmap2.drawAt(spriteBatch, this.backgroundTexture, 0, 0);
    }

    /**
     * Without the overlay, the background goes under the main panel. With it, the background is
     * drawn again over the main panel, so the code panel, its text and the QR image sit on top.
     */
    public void render(PolygonSpriteBatch spriteBatch) {
        if (!this.active) {
            return;
        }
        if (!this.overlayShown) {
            drawBackground(spriteBatch);
        }
        SpineActor.render(spriteBatch, this.mainPanel.skeleton);
        // The attachment is set after this frame's skeleton draw.
        this.mainPanel.skeleton.setAttachment(this.layoutName, this.titleKey);
        this.mainStage.drawBounds(spriteBatch, Point3.ZERO);
        if (this.overlayShown) {
            drawBackground(spriteBatch);
            SpineActor.render(spriteBatch, this.codePanel.skeleton);
            this.codeStage.drawBounds(spriteBatch, Point3.ZERO);
            font.drawOnBoneScaled(spriteBatch, this.userCode, this.codeBone, 0.35f);
            font.drawOnBoneScaled(spriteBatch, this.verificationUrl, this.urlBone, 0.3f);
            if (this.qrTexture != null) {
                Bitmap2.drawBone(spriteBatch, this.qrTexture, this.qrBone, 0.33f);
            }
        }
        if (Logger.enabled && this.cloudDeleteButton != null) {
            this.cloudDeleteButton.renderDebug(spriteBatch);
            this.cloudDeleteButton.onStart();
        }
    }

    public void onTouchDown(int pointer, int x, int y) {
    }

    public Object getDragTarget(int pointer, int x, int y) {
        return null;
    }

    /**
     * Acts on a release. The debug button is checked first; then either the code panel's close box
     * or, when no call is pending and the main panel is idle, the main panel's regions. Each hit
     * plays a click and starts a press animation, and the real action follows when onCount
     * receives that id.
     */
    public void onTouchUp(int pointer, int x, int y) {
        if (!this.active) {
            return;
        }
        // Any exception on the debug path is printed, and handling goes on to the panels.
        try {
            // Debug button: hands sample conflict data to screen 13
            if (this.cloudDeleteButton != null && this.cloudDeleteButton.containsPoint(x, y)) {
                JsonValue value = new JsonReader().parse("{\"status\":\"multipleDevicesDetected\",\"playerInfo\":{\"currentData\":[{\"key\":\"`Gems\",\"value\":\"0\"},{\"key\":\"~Restaurant\",\"value\":\"2\"},{\"key\":\"Level\",\"value\":\"0\"},{\"key\":\"Last Played\",\"value\":\"just Now\"}],\"cloudData\":[{\"key\":\"`Gems\",\"value\":\"0\"},{\"key\":\"~Restaurant\",\"value\":\"28\"},{\"key\":\"Level\",\"value\":\"0\"},{\"key\":\"Last Played\",\"value\":\"24d ago\"}]},\"message\":\"Multiple devices found\"}\n");
                ParamMap bundle = new ParamMap();
                bundle.put("json", value);
                AppHub.setScreen(13, bundle);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            e.getMessage();
        }
        if (this.overlayShown) {
            if (this.codePanel.animationId == codePanelIdleAnim && this.codeStage.hitTestName(x, y).equals("close_box")) {
                Game.playClickSound();
                this.codePanel.setAnimation(codePanelClosePressAnim, false);
                CloudSyncManager.onUserCancelled();
            }
        } else if (!this.waitTimer.isRunning() && this.mainPanel.animationId == this.idleAnim) {
            String hitTestName = this.mainStage.hitTestName(x, y);
            if (hitTestName.equals("continue_box") || hitTestName.equals("tryAgain_box")) {
                Game.playClickSound();
                this.mainPanel.setAnimation(this.actionAnim, false);
            } else if (hitTestName.equals("close_box")) {
                Game.playClickSound();
                this.mainPanel.setAnimation(this.closeAnim, false);
            } else if (hitTestName.equals("logout")) {
                Game.playClickSound();
                this.mainPanel.setAnimation(this.actionAnim, false);
            } else if (hitTestName.equals("facebook_box")) {
                Game.playClickSound();
                // The provider picked here is what later retries, sign-outs and titles use.
                if (this.state == LoginState.LogIn) {
                    this.provider = LoginProvider.Facebook;
                    this.mainPanel.setAnimation(this.facebookButtonId, false);
                } else if (this.state == LoginState.LogOut) {
                    this.mainPanel.setAnimation(this.actionAnim, false);
                }
            } else if (hitTestName.equals("google_box")) {
                Game.playClickSound();
                if (this.state == LoginState.LogIn) {
                    this.provider = LoginProvider.Google;
                    this.mainPanel.setAnimation(this.googleButtonId, false);
                } else if (this.state == LoginState.LogOut) {
                    this.mainPanel.setAnimation(this.actionAnim, false);
                }
            } else if (hitTestName.equals("yes_box")) {
                Game.playClickSound();
                this.mainPanel.setAnimation(areYouSureYesPressAnim, false);
            } else if (hitTestName.equals("no_box")) {
                Game.playClickSound();
                this.mainPanel.setAnimation(areYouSureNoPressAnim, false);
            }
        }
    }

    /**
     * Returns the region name, or the debug button, that a touch would hit under the same guards
     * as onTouchUp, else null. A facebook_box or google_box hit in LogIn already sets provider
     * here.
     */
    public Object getTouchedButton(int pointer, int x, int y) {
        if (!this.active) {
            return null;
        }
        if (this.overlayShown) {
            if (this.codePanel.animationId == codePanelIdleAnim) {
                String hitTestName = this.codeStage.hitTestName(x, y);
                if (hitTestName.equals("close_box")) {
                    return hitTestName;
                }
                return null;
            }
            return null;
        }
        if (this.cloudDeleteButton != null && this.cloudDeleteButton.containsPointF(x, y)) {
            return this.cloudDeleteButton;
        }
        if (this.waitTimer.isRunning() || this.mainPanel.animationId != this.idleAnim) {
            return null;
        }
        String hitTestName = this.mainStage.hitTestName(x, y);
        if (hitTestName.equals("continue_box") || hitTestName.equals("tryAgain_box")) {
            return hitTestName;
        }
        if (hitTestName.equals("close_box")) {
            return hitTestName;
        }
        if (hitTestName.equals("logout")) {
            return hitTestName;
        }
        if (hitTestName.equals("facebook_box")) {
            if (this.state == LoginState.LogIn) {
                this.provider = LoginProvider.Facebook;
                return hitTestName;
            } else if (this.state == LoginState.LogOut) {
                return hitTestName;
            } else {
                return null;
            }
        } else if (hitTestName.equals("google_box")) {
            if (this.state == LoginState.LogIn) {
                this.provider = LoginProvider.Google;
                return hitTestName;
            } else if (this.state == LoginState.LogOut) {
                return hitTestName;
            } else {
                return null;
            }
        } else if (hitTestName.equals("yes_box")) {
            return hitTestName;
        } else {
            if (hitTestName.equals("no_box")) {
                return hitTestName;
            }
            return null;
        }
    }

    /**
     * Builds the flag set: Game.lastError split on commas, or "amazon,fb" when null, plus every
     * signed-in provider from CloudSyncManager added with value 1. Example: null with signed-in
     * "fb" gives keys amazon and fb, so configureButtons picks the combined layout.
     */
    public final KeyValueStore loadProviderFlags() {
        String providers = Game.lastError;
        KeyValueStore flags = MathUtil.splitToList(providers == null ? "amazon,fb" : providers, ",");
        String signedInProviders = CloudSyncManager.getSignedInProviders();
        if (signedInProviders != null) {
            String[] names = signedInProviders.split(",");
            for (int i = 0; i < names.length; i++) {
                flags.put(names[i], 1);
            }
        }
        return flags;
    }

    /**
     * Sign-in callback used by both providers. onProgress restarts the timer with the given length
     * and marks pending. onResult ignores cancelled results; otherwise it writes 2 or 3 and closes
     * the code panel if that panel is idling.
     */
    public final SignInCallback createLoginListener() {
        return new SignInCallback() {
            @Override
            public void onProgress(float seconds) {
                LoginScreen.this.waitTimer = new CountdownTimer(seconds);
                LoginScreen.this.waitTimer.start();
                LoginScreen.this.signInResult = 1;
            }

            @Override
            public void onDeviceCode(HashMap hashMap, Texture texture) {
                LoginScreen.this.showDeviceCode(hashMap, texture);
            }

            @Override
            public void onResult(boolean success, boolean cancelled) {
                if (!cancelled) {
                    if (success) {
                        LoginScreen.this.signInResult = 2;
                        LoginScreen.this.hideCodePanel();
                        return;
                    }
                    LoginScreen.this.signInResult = 3;
                    LoginScreen.this.hideCodePanel();
                }
            }
        };
    }

    /**
     * Panels the dialog can show; applyStateButtons maps each one to its animation set.
     */
    public enum LoginState {
        LogIn,
        LogOut,
        Successful,
        SignInFail,
        SignOutFail,
        AreYouSure,
        Disconnected
    }

    /**
     * Amazon storage and the amazon sign-in path both use Google here.
     */
    public enum LoginProvider {
        Google,
        Facebook
    }
}
