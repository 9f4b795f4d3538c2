/*
 * Saves one configuration value on the statistics backend in the background and tells a listener
 * on the UI thread when the save starts, ends or is cancelled. The constructor holds the login
 * token, config id and value, and execute() supplies the user id. onPreExecute notifies the
 * listener first. doInBackground then builds a fresh client and sends the request, and
 * onPostExecute or onCancelled ends the cycle. The server reply is discarded, so a finished
 * callback means only that the call returned or failed.
 */
package com.lorbevik.client.auth;

import android.os.AsyncTask;

import app.stamp.backend.api.statistics.StampStatisticsClient;
import app.stamp.backend.api.statistics.model.ConfigurationSaveRequest;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.lorbevik.client.utils.AppLog;

import java.io.IOException;

/**
 * Saves one configuration entry, made of a config id and value, for a user. The login token is sent
 * as the entry's name, and the user id is the first Long passed to execute().
 */
public class ConfigurationSaveTask extends AsyncTask<Long, Void, Void> {

    private static final String TAG =  ConfigurationSaveTask.class.getName();
    /**
     * Receives every callback without a null check, so it must be non-null by the time
     * onPreExecute runs.
     */
    Listener listener;
    private String loginToken;
    private Long configId;
    private String value;


    /**
     * Only stores its arguments. Nothing is sent until execute() is called with the user id.
     */
    public ConfigurationSaveTask(Listener activity, String loginToken, Long configId, String value) {

        listener = activity;
        this.loginToken = loginToken;
        this.configId = configId;
        this.value = value;
    }

    @Override
    protected Void doInBackground(Long... params) {
        AppLog.logInfo(TAG, "Calling ConfigurationTask");

        // A new transport and client are built on every run, so no connection state is shared
        // between tasks or between runs.
        StampStatisticsClient.ClientBuilder builder = new StampStatisticsClient.ClientBuilder(
                AndroidHttp.newCompatibleTransport(),new AndroidJsonFactory(), null);


        // Each task in this package sets this same root on its own builder, so a host change has
        // to be made in every task.
        builder.setRootUrl("https://backend.example/_ah/api/");

        // Turn off compression of request content
        StampStatisticsClient endpoint = builder
                .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                    @Override
                    public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                        abstractGoogleClientRequest.setDisableGZipContent(true);
                    }
                })
                .build();


        // Only IOException is caught. If execute() is given no Long, params[0] throws
        // ArrayIndexOutOfBoundsException, and that escapes the task.
        try {
            ConfigurationSaveRequest configurationSaveRequest = new ConfigurationSaveRequest();
            configurationSaveRequest.setName(loginToken);
            configurationSaveRequest.setFkUser(params[0]);
            configurationSaveRequest.setConfigId(configId);
            configurationSaveRequest.setValue(value);


            // The reply is not kept. A success and an IOException both go on to onPostExecute,
            // which passes nothing to the listener.
            endpoint.saveConfiguration(configurationSaveRequest).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground returns, whether the request succeeded or
        // not.
        listener.onSaveConfigurationFinished();
    }

    @Override
    protected void onCancelled() {
        // Called instead of onSaveConfigurationFinished after a cancel.
        listener.onSaveConfigurationCancelled();
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before any network work, so the listener can show progress first.
        listener.onSaveConfigurationStarted();
    }

    public interface Listener {
        public void onSaveConfigurationStarted();

        public void onSaveConfigurationFinished();

        public void onSaveConfigurationCancelled();
    }
}
