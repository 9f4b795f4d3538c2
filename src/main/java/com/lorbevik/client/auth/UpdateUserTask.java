/*
 * Uses the standard AsyncTask order: onPreExecute notifies the listener, doInBackground sends the
 * push registration, and onPostExecute or onCancelled ends the cycle. All three values come from
 * the constructor, and execute() takes none. Client setup sits inside the try along with the
 * request, but only IOException is caught. No log line is written here.
 */
package com.lorbevik.client.auth;

import android.os.AsyncTask;

import app.stamp.api.StampRegistrationClient;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;

import java.io.IOException;

/**
 * Calls registerUser with the push token, user id and login token. The listener learns only that
 * the task finished, with no result.
 */
public class UpdateUserTask extends AsyncTask<Void, Void, Void> {

    /**
     * Called on the UI thread for every callback without a null check.
     */
    Listener listener;
    private final Long userId;
    /**
     * Sent as the first argument of registerUser. Only loginToken is checked for null, not this.
     */
    private final String gcmToken;
    private String loginToken;


    public UpdateUserTask(Listener activity, Long userId, String gcmToken, String loginToken) {

        listener = activity;
        this.userId = userId;
        this.gcmToken = gcmToken;
        this.loginToken = loginToken;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // The builder, the client and the call all run inside one try. An IOException anywhere
        // here is printed, and the task still ends normally.
        try {
            StampRegistrationClient.ClientBuilder builder = new StampRegistrationClient.ClientBuilder(
                    AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(),

                    null);


            builder.setRootUrl("https://backend.example/_ah/api/");


            StampRegistrationClient endpoint = builder
                    .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                        @Override
                        public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                            abstractGoogleClientRequest.setDisableGZipContent(true);
                        }
                    })
                    .build();

            // With a null login token no request is sent, yet onResult still fires.
            if (loginToken!=null)
            endpoint.registerUser(gcmToken,  userId, loginToken).execute();


        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Fires after a sent request, a failed one, or a skipped one alike.
        listener.onResult();
    }

    @Override
    protected void onCancelled() {
        // Replaces onResult when the task is cancelled.
        listener.onCancel();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, after the base preparation.
        listener.onUpdateUserStarted();
    }

    public interface Listener {
        public void onUpdateUserStarted();

        public void onCancel();

        public void onResult();
    }
}
