/*
 * Changes a user's password through the registration backend and gives the ResponseStatus to a
 * listener on the UI thread. The old password, new password and token are fixed at construction,
 * and the user id is the first Long passed to execute(). The listener is told at start. It then
 * receives either the status, which is null if the call failed with an IOException, or onCancel.
 */
package com.lorbevik.client.auth;

import android.os.AsyncTask;

import app.stamp.api.StampRegistrationClient;
import app.api.model.PasswordChangeRequest;
import app.api.model.ResponseStatus;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.lorbevik.client.utils.AppLog;

import java.io.IOException;

public class LoginUserTask extends AsyncTask<Long, Void, ResponseStatus> {

    private static final String TAG =  LoginUserTask.class.getName();
    Listener listener;
    /**
     * All three are final, so one task carries one password change. A retry needs a new instance.
     */
    private final String oldPassword;
    private final String newPassword;
    private final String token;


    public LoginUserTask(Listener activity, String oldPassword, String newPassword, String token) {

        listener = activity;
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.token = token;
    }

    /**
     * Needs at least one Long. An empty execute() throws ArrayIndexOutOfBoundsException at
     * params[0], outside what the catch handles.
     */
    @Override
    protected ResponseStatus doInBackground(Long... params) {
        AppLog.logInfo(TAG, "Calling Login");

        StampRegistrationClient.ClientBuilder builder = new StampRegistrationClient.ClientBuilder(
                AndroidHttp.newCompatibleTransport(),new AndroidJsonFactory(), null);


        builder.setRootUrl("https://backend.example/_ah/api/");

        // Turn off compression of request content
        StampRegistrationClient endpoint = builder
                .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                    @Override
                    public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                        abstractGoogleClientRequest.setDisableGZipContent(true);
                    }
                })
                .build();

        ResponseStatus response = null;
        try {
            // The request carries both passwords, the token and the user id. The backend receives
            // the old password together with the new one.
            PasswordChangeRequest passwordChangeRequest = new PasswordChangeRequest();
            passwordChangeRequest.setNewPassword(newPassword);
            passwordChangeRequest.setOldPassword(oldPassword);
            passwordChangeRequest.setToken(token);
            passwordChangeRequest.setUserId(params[0]);
            // If this throws, response stays null and the exception is only printed.
            response = endpoint.changePassword(passwordChangeRequest).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(ResponseStatus result) {
        // result is null after a failed request. No other error detail reaches the listener.
        listener.onResult(result);
    }

    @Override
    protected void onCancelled() {
        listener.onCancel();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs after the base preparation, on the UI thread.
        listener.onStarted();
    }

    public interface Listener {
        public void onResult(ResponseStatus result);

        public void onStarted();

        public void onCancel();
    }
}
