/*
 * Receives the Facebook login result. On success with an access token, it asks the Graph API for
 * the user's id, email, first and last name and gender, and passes the answer to
 * GraphProfileCallback. Cancel and error only log, so the progress view is not touched on those
 * paths.
 */
package com.lorbevik.client.login;

import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginResult;
import com.lorbevik.client.utils.AppLog;

class FacebookLoginCallback implements FacebookCallback<LoginResult> {

    final LoginActivity activity;

    FacebookLoginCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        // A null result or a null token ends the flow silently: no progress is shown and nothing
        // else runs.
        if (loginResult != null && loginResult.getAccessToken() != null) {
            this.activity.showProgress(true);
            GraphRequest graphRequest = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphProfileCallback(this, loginResult));
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,email,first_name,gender,last_name");
            graphRequest.setParameters(parameters);
            graphRequest.executeAsync();
        }

    }

    @Override
    public void onCancel() {
        AppLog.logInfo(LoginActivity.TAG, "onCancel");
    }

    @Override
    public void onError(FacebookException error) {
        AppLog.logInfo(LoginActivity.TAG, "onError");
    }

}
