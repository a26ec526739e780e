/*
 * Wraps the Facebook SDK for one screen. The constructor starts the SDK if needed and registers
 * this instance's callback manager. A login result passes from onActivityResult to
 * mFacebookCallback, then to a Graph request for the e-mail, and only then to
 * FacebookLoginCallback.onLogin. logout reports through the same callback. getProfilePicture is a
 * separate path: a Graph request for the picture address feeds a Picasso load whose target is held
 * in a field.
 */
package com.torlezo.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.torlezo.utility.L;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Facebook login for one screen. login() opens the Facebook login; the screen must hand its
 * activity results to onActivityResult, after which the callback receives the user with the
 * current Facebook access token in place.
 */
public class FacebookLoginManager {

    private final Activity mActivity;
    /**
     * Each instance has its own CallbackManager, and onActivityResult must reach it for any login
     * callback to run.
     */
    private final CallbackManager mCallbackManager;
    /**
     * Set with setCallback; while it is null, login and logout results are dropped.
     */
    private FacebookLoginCallback mCallback;
    /**
     * Picasso keeps only a weak reference to a target, so the pending one is held here.
     */
    private Target mProfilePictureTarget;

    public FacebookLoginManager(Activity activity) {
        mActivity = activity;
        // The SDK is started here because the app's manifest does not merge the SDK's init
        // provider. The app id comes from the manifest meta-data.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        mCallbackManager = CallbackManager.Factory.create();
        // Results reach mFacebookCallback only through this instance's mCallbackManager.
        LoginManager.getInstance().registerCallback(mCallbackManager, mFacebookCallback);
    }

    public void setCallback(FacebookLoginCallback callback) {
        mCallback = callback;
    }

    public void login() {
        // The email permission is asked for because the Graph request made after login reads the
        // e-mail.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
    }

    public void logout() {
        // Clears the SDK's current token, after which isLoggedIn returns false; onLogout follows
        // at once, with no network call.
        LoginManager.getInstance().logOut();
        if (mCallback != null) {
            mCallback.onLogout();
        }
    }

    public boolean isLoggedIn() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An expired token counts as logged out even though it is still stored.
        return accessToken != null && !accessToken.isExpired();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed along; the callback manager acts only on request codes it has
        // registered.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks Facebook for the logged-in user's picture address, loads the picture and delivers it
     * on the main thread. Nothing is delivered when either step fails.
     */
    public void getProfilePicture(final Activity activity, final ProfilePictureCallback callback) {
        // Uses the SDK's current token, so this belongs after a login; with redirect=false, Graph
        // returns JSON holding the address instead of the image.
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "me/picture",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject json = response.getJSONObject();
                        // Each lookup is checked for null, so a failed request, a missing data
                        // object and a missing url all end in the same log line and return.
                        JSONObject data = json == null ? null : json.optJSONObject("data");
                        String url = data == null ? null : data.optString("url", null);
                        if (url == null) {
                            L.e("FacebookLoginManager", "No profile picture: " + response.getError());
                            return;
                        }
                        // A second call before the first load ends replaces this field, after
                        // which the earlier target may be collected without delivering anything.
                        mProfilePictureTarget = new Target() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                callback.onProfilePictureReceive(bitmap);
                            }

                            @Override
                            public void onBitmapFailed(Drawable errorDrawable) {
                            }

                            @Override
                            public void onPrepareLoad(Drawable placeHolderDrawable) {
                            }
                        };
                        Picasso.with(activity).load(url).into(mProfilePictureTarget);
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("type", "large");
        parameters.putString("redirect", "false");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * After a successful login the user's e-mail is read from the Graph API; the callback gets
     * the user even when that read fails, with no e-mail.
     */
    private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // The request uses the token from this login result, not the SDK's current token.
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            // With null as the fallback, an absent field gives null rather than an
                            // empty string, and FacebookUser carries that null.
                            String email = object == null ? null : object.optString("email", null);
                            if (mCallback != null) {
                                mCallback.onLogin(new FacebookUser(email));
                            }
                        }
                    });
            Bundle parameters = new Bundle();
            // Only id and e-mail are asked for; the callback does not read the id.
            parameters.putString("fields", "id,email");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onError(FacebookException error) {
            // Errors are only logged; FacebookLoginCallback gets no call, so a screen waiting for
            // onLogin hears nothing.
            L.e("FacebookLoginManager", "Facebook login failed: " + error);
        }
    };

    public static class FacebookUser {

        private final String mEmail;

        public FacebookUser(String email) {
            mEmail = email;
        }

        /**
         * Null when the user has no e-mail or did not share it.
         */
        public String getEmail() {
            return mEmail;
        }
    }

    /**
     * onLogin arrives after the Graph e-mail request completes, not at the moment the Facebook
     * login succeeds.
     */
    public interface FacebookLoginCallback {

        void onLogin(FacebookUser facebookUser);

        void onLogout();

    }

    public interface ProfilePictureCallback {

        void onProfilePictureReceive(Bitmap bitmap);

    }
}
