/*
 * Builds a configuration client on a background thread and sends the code through a blocking
 * activateUserSms call. AsyncTask routes the outcome to the InsertUserListener on the main thread.
 * When the task is cancelled, the listener gets onInsertCancelled in place of onInsertFinished.
 */
package com.lorbevik.client.auth;

import android.os.AsyncTask;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.lorbevik.client.utils.AppLog;

import stamp.configuration.api.StampConfigurationClient;
import app.user.model.ResponseStatus;

import java.io.IOException;

/**
 * Calls activateUserSms for the code given to the constructor. The listener is told before the
 * call starts and gets the ResponseStatus afterwards, or null if the call threw IOException.
 */
public class InsertUserTask extends AsyncTask<String, Void, ResponseStatus> {

    private static final String TAG = InsertUserTask.class.getName();

    InsertUserListener listener;
    /**
     * Final, so one task instance always sends the same code. An AsyncTask can be executed only
     * once, so a retry needs a new InsertUserTask.
     */
    private final String activationCode;


    public InsertUserTask(InsertUserListener listener, String activationCode) {
        this.listener = listener;
        this.activationCode = activationCode;
    }


    @Override
    protected ResponseStatus doInBackground(String... params) {
        AppLog.logInfo(TAG, "Calling InsertUser");

        // The client is rebuilt on each run and is not kept after doInBackground returns.
        StampConfigurationClient.Builder builder = new StampConfigurationClient.Builder(
                AndroidHttp.newCompatibleTransport(),
                new AndroidJsonFactory(), null);
        builder.setRootUrl("https://api-host.example/_ah/api/");
        builder.setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
            @Override
            public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                // Request content is sent without gzip compression.
                abstractGoogleClientRequest.setDisableGZipContent(true);
            }
        });
        StampConfigurationClient client = builder.build();

        try {
            return client.activateUserSms(activationCode).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only reached after an IOException, whose stack trace is printed.
        return null;
    }


    /**
     * Runs on the main thread and is skipped if the task was cancelled.
     */
    protected void onPostExecute(ResponseStatus responseStatus) {
        listener.onInsertFinished(responseStatus);
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        // The base hook runs first, then the listener, which gets this call instead of
        // onInsertFinished.
        listener.onInsertCancelled();
    }


    @Override
    protected void onPreExecute() {
        listener.onInsertStarted();
    }


    public interface InsertUserListener {
        void onInsertFinished(ResponseStatus result);
        void onInsertStarted();
        void onInsertCancelled();
    }
}
