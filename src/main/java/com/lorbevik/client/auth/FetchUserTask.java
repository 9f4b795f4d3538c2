/*
 * Asks the configuration backend to reset the password of the user named at construction and gives
 * the ResponseStatus to a listener on the UI thread. The values passed to execute() are never
 * read, so it can be called with any Longs or with none. The listener is told at start, then gets
 * either the status or a cancel notice. The status is null if the call threw an IOException.
 */
package com.lorbevik.client.auth;

import android.os.AsyncTask;

import stamp.configuration.api.StampConfigurationClient;
import app.user.model.ResponseStatus;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.lorbevik.client.utils.AppLog;

import java.io.IOException;

public class FetchUserTask extends AsyncTask<Long, Void, ResponseStatus> {

    private static final String TAG =  FetchUserTask.class.getName();
    /**
     * Must be non-null, since every callback calls it directly.
     */
    Listener listener;
    /**
     * The only value sent. It goes as the sole argument of resetPassword.
     */
    private String userName;


    public FetchUserTask(Listener activity, String name) {

        listener = activity;
        userName = name;
    }

    @Override
    protected ResponseStatus doInBackground(Long... params) {
        AppLog.logInfo(TAG, "Calling InsertUser");

        StampConfigurationClient.Builder builder = new StampConfigurationClient.Builder(
                AndroidHttp.newCompatibleTransport(),new AndroidJsonFactory(), null);


        builder.setRootUrl("https://backend.example/_ah/api/");

        // Turn off compression of request content
        StampConfigurationClient endpoint = builder
                .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                    @Override
                    public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                        abstractGoogleClientRequest.setDisableGZipContent(true);
                    }
                })
                .build();

        // Stays null when execute() throws, so onResult can receive null.
        ResponseStatus response = null;
        try {
            response = endpoint.resetPassword(userName).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(ResponseStatus result) {
        listener.onResult(result);
    }

    @Override
    protected void onCancelled() {
        // The base handler runs first, then the listener is told. onResult is not called for a
        // cancelled task.
        super.onCancelled();
        listener.onCancel();
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the request is sent.
        listener.onRequestStarted();
    }

    public interface Listener {
        public void onRequestStarted();

        public void onResult(ResponseStatus result);

        public void onCancel();
    }
}
