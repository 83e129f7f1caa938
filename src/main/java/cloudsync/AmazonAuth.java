/*
 * Connects the app's cloud-sync sign-in to Login with Amazon. initAuthorization must run first: it
 * adds this object to the lifecycle listener list and creates the RequestContext whose listener
 * receives every authorization outcome. signIn stores the caller's listener in
 * CloudSyncManager.amazonLoginListener and starts authorization on a background thread. The
 * registered listener then fetches the user profile and reports back through that shared field,
 * either with a map of user fields or with an error string. buildUserJson turns that map into
 * JSON, and signOut blocks its caller briefly while it waits for the sign-out callback.
 */
package cloudsync;

import android.content.Context;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.Listener;
import com.amazon.identity.auth.device.api.authorization.AuthCancellation;
import com.amazon.identity.auth.device.api.authorization.AuthorizationManager;
import com.amazon.identity.auth.device.api.authorization.AuthorizeListener;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.api.authorization.AuthorizeResult;
import com.amazon.identity.auth.device.api.authorization.ProfileScope;
import com.amazon.identity.auth.device.api.authorization.User;
import com.amazon.identity.auth.device.api.workflow.RequestContext;

import java.util.HashMap;

import org.json.JSONObject;

import app.extension.ExtensionManager;
import app.lifecycle.LifecycleListener;
import app.util.Utility;

public class AmazonAuth extends PromotionInfo implements LifecycleListener {

    /**
     * Created in initAuthorization and null until then, so onResume and signIn depend on that call
     * having happened first.
     */
    public RequestContext requestContext;

    @Override
    public void onCreate(Object activity) {}

    @Override
    public void onStart() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {}

    @Override
    public void onResume(Object activity) {
        // Passes the resume to the SDK's request context. It dereferences requestContext, so
        // initAuthorization must already have run.
        requestContext.onResume();
    }

    @Override
    public void onPause(Object activity) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy(Object activity) {

    }

    @Override
    public void initAuthorization() {
        ExtensionManager.listeners.add(this);
        requestContext = RequestContext.create((Context) ExtensionManager.activity);
        // A single listener on this context receives every outcome of an authorize call made by
        // signIn. Each branch ends by reporting to CloudSyncManager.amazonLoginListener, with
        // either user data or an error string prefixed auth_fail_, auth_cancel_ or
        // user_fetch_error_.
        requestContext.registerListener(new AuthorizeListener() {
            @Override
            public void onSuccess(AuthorizeResult result) {
                Log2.log("amazon AuthorizeListener onSuccess", AmazonAuth.class);
                //The user has been authorized.
                if(CloudSyncManager.checkTimeOut("afterAuthorizeListenerOnSuccess")) {
                    // If the sign-in flow has already timed out, the listener gets "timeOut" and
                    // no profile fetch is started.
                    CloudSyncManager.amazonLoginListener.onResponse(null,  "timeOut");
                    return;
                }
                // Profile fields are read through a second asynchronous fetch. When it completes,
                // the timeout is checked again under its own tag before anything is reported.
                User.fetch((Context) ExtensionManager.activity, new Listener<User, AuthError>() {
                    @Override
                    public void onSuccess(User user) {
                        //handle successfully downloading user's data

                        if(CloudSyncManager.checkTimeOut("afterUserFetchOnSuccess")) {
                            CloudSyncManager.amazonLoginListener.onResponse(null,  "timeOut");
                            return;
                        }

                        Log2.log("amazon User.fetch onSuccess: "+user.toString(), AmazonAuth.class);

                        // These keys are the ones buildUserJson reads, so renaming one here means
                        // renaming it there too.
                        HashMap userDataMap = new HashMap();
                        userDataMap.put("user_id", user.getUserId());
                        userDataMap.put("name", user.getUserName());
                        userDataMap.put("email", user.getUserEmail());
                        userDataMap.put("postal_code", user.getUserPostalCode());

                        // The listener receives a map with a null error on success, and a null map
                        // with an error string otherwise.
                        CloudSyncManager.amazonLoginListener.onResponse(userDataMap, null);
                    }

                    @Override
                    public void onError(AuthError ae) {
                        //handle an Error retrieving user's data
                        Log2.log("amazon User.fetch onError: "+ae.getMessage(), AmazonAuth.class);
                        CloudSyncManager.amazonLoginListener.onResponse(null,  "user_fetch_error_"+ae.getMessage());
                    }
                });



            }

            @Override
            public void onError(AuthError ae) {
                //handle errors
                Log2.log("amazon AuthorizeListener onError "+ae.toString(), AmazonAuth.class);

                // The error and cancel paths skip reporting when no sign-in listener has been set.
                AtlasMap loginListener = CloudSyncManager.amazonLoginListener;
                if (loginListener != null)
                    loginListener.onResponse(null,  "auth_fail_"+ae.getMessage());
            }

            @Override
            public void onCancel(AuthCancellation ac) {
                //handle cancellations
                Log2.log("amazon AuthorizeListener onCancel "+ac.toString(), AmazonAuth.class);

                AtlasMap loginListener = CloudSyncManager.amazonLoginListener;
                if (loginListener != null)
                    loginListener.onResponse(null,  "auth_cancel_"+ac.getDescription());
            }
        });
    }





    @Override
    public void signIn(final AtlasMap listener) {
        // The listener goes into a shared static field because the callbacks registered in
        // initAuthorization deliver the result, not this method.
        CloudSyncManager.amazonLoginListener = listener;
        CloudSyncManager.showProgressSpinner();
        // authorize runs off the calling thread, so this method returns at once. Completion
        // arrives later through the AuthorizeListener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Requests the profile and postal-code scopes, which back the user id, name, email
                // and postal code read after User.fetch.
                AuthorizeRequest request = new AuthorizeRequest.Builder(requestContext)
                        .addScopes(ProfileScope.profile(), ProfileScope.postalCode())
                        .build();
                AuthorizationManager.authorize(request);

                Log2.log("amazon signIn called", AmazonAuth.class);
            }
        }).start();
    }

    @Override
    public void signOut() {
        Log2.log("amazon signOut called", AmazonAuth.class);
        // A one-element array lets the anonymous callbacks set a flag that the waiting loop below
        // reads. Success and error both set it, so an error also ends the wait.
        final boolean[] signedOut = {false};
        AuthorizationManager.signOut((Context) ExtensionManager.activity, new Listener<Void, AuthError>() {
            public void onSuccess(Void response) {
                //handle the success callback
                Log2.log("amazon signOut onSuccess", AmazonAuth.class);
                signedOut[0] = true;
            }

            public void onError(AuthError ae) {
                //handle the error callback
                Log2.log("amazon signOut onError "+ae.getMessage(), AmazonAuth.class);
                signedOut[0] = true;
            }
        });
        long sTime = System.currentTimeMillis();
        int loops = 0;
        // wait at most two seconds for the sign-out callback
        while (!signedOut[0]) {
            if(System.currentTimeMillis() - sTime >= 2000)
                break;
            // loops counts 100 ms sleeps, so the logged value is roughly the wait in tenths of a
            // second, about 20 when the two-second limit is reached. The method returns even if
            // neither callback arrives.
            loops++;
            Utility.sleepQuietly(100);
        }
        Log2.log("loops waited: "+loops, AmazonAuth.class);
    }

    @Override
    public JSONObject buildUserJson(HashMap attrs) {
        // Returns null both for a missing map and when building the JSON throws, so callers cannot
        // tell the two cases apart.
        if(attrs == null)
            return null;
        try {
            JSONObject userJson = new JSONObject();
            // Renames the keys written after User.fetch: for example, user_id becomes amazonID and
            // postal_code becomes amazonPostalCode.
            userJson.put("amazonID", attrs.get("user_id"));
            userJson.put("amazonName", attrs.get("name"));
            userJson.put("amazonPostalCode", attrs.get("postal_code"));
            userJson.put("amazonEmail", attrs.get("email"));
            return userJson;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onMessage(boolean success, String extraMsg) {

    }
}
