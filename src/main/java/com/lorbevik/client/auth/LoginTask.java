/*
 * Removes a user's registration on the registration backend by user id and token, working in the
 * background, and then notifies a listener. The reply is not read and an IOException is only
 * printed. So onResult fires after both success and failure, unless the task was cancelled, in
 * which case onCancel fires instead.
 */
package com.lorbevik.client.auth;

import android.os.AsyncTask;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.lorbevik.client.utils.AppLog;
import app.stamp.api.StampRegistrationClient;

import java.io.IOException;

public class LoginTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG =  LoginTask.class.getName();
    Listener listener;
    /**
     * Both values are final and fixed at construction. They are the only inputs to the request.
     */
    private final Long userId;
    private final String token;


    public LoginTask(Listener activity, Long userId, String token) {

        listener = activity;
        this.userId = userId;
        this.token = token;
    }

    /**
     * Ignores its arguments. execute() is called with none.
     */
    @Override
    protected Void doInBackground(Void... params) {
        AppLog.logInfo(TAG, "Calling Login");

        StampRegistrationClient.ClientBuilder builder = new StampRegistrationClient.ClientBuilder(
                AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null);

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

        try {
            // Sends the user id and token as the two arguments of unregisterUser. The return value
            // is dropped.
            endpoint.unregisterUser(userId,token).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Carries no result, so the listener cannot tell success from a printed failure.
        listener.onResult();
    }

    @Override
    protected void onCancelled() {
        listener.onCancel();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs after the base preparation, on the UI thread, before doInBackground.
        listener.onUnregisterUserStarted();
    }

    public interface Listener {
        public void onUnregisterUserStarted();

        public void onCancel();

        public void onResult();
    }
}
