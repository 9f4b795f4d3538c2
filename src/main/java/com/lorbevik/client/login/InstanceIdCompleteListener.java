/*
 * Final step of Facebook login: it takes the Firebase instance token from the completed task. It
 * then starts a ProfileLoginTask with the Facebook access token, the Graph profile JSON and that
 * Firebase token.
 */
package com.lorbevik.client.login;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;
import com.lorbevik.client.auth.ProfileLoginTask;
import com.lorbevik.client.utils.AppLog;

import org.json.JSONObject;

class InstanceIdCompleteListener implements OnCompleteListener<InstanceIdResult> {

    final GraphProfileCallback graphCallback;
    final JSONObject object;

    InstanceIdCompleteListener(GraphProfileCallback callback, JSONObject object) {
        this.graphCallback = callback;
        this.object = object;
    }

    @Override
    public void onComplete(Task<InstanceIdResult> task) {
        String tokenFirebase;
        // On failure the error is logged and progress is hidden, but ProfileLoginTask still runs,
        // with a null Firebase token.
        if (!task.isSuccessful()) {
            AppLog.logError(LoginActivity.TAG, "getInstanceId failed", task.getException());
            this.graphCallback.facebookCallback.activity.showProgress(false);
            tokenFirebase = null;
        } else {
            tokenFirebase = task.getResult().getToken();
        }

        // The result arrives in LoginActivity.onLoginSuccess.
        new ProfileLoginTask(this.graphCallback.facebookCallback.activity, this.graphCallback.loginResult.getAccessToken().getToken(), this.object, tokenFirebase).execute();
    }

}
