// Stand-in for the Facebook SDK's com.facebook.login.LoginManager: signs in only the account
// handed to signInWith (the test hook), and cancels otherwise.
package com.facebook.login;

import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private AccessToken handed;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Test hook of the stand-in: until logOut, a sign-in succeeds with this token and the "me"
     * request answers from this profile (Graph field names: id, email, first_name, ...).
     */
    public synchronized void signInWith(String accessToken, JSONObject profile) {
        handed = new AccessToken(accessToken, profile);
    }

    public synchronized void logOut() {
        handed = null;
    }

    /** What LoginButton runs on a click: the outcome arrives on the main looper. */
    public void logIn(FacebookCallback<LoginResult> callback) {
        final AccessToken token;
        synchronized (this) {
            token = handed;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token != null) {
                callback.onSuccess(new LoginResult(token));
            } else {
                callback.onCancel();
            }
        });
    }
}
