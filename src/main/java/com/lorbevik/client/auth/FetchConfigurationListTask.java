/*
 * Uploads a list of stamp transactions for a user to the loyalty backend through syncStamps and
 * reports the returned status to a listener. The token and the list are fixed at construction, and
 * the user id is the first Long passed to execute(). The listener hears of the start on the UI
 * thread. It then gets either the ResponseStatus or a cancel notice. The status is null when the
 * call threw an IOException.
 */
package com.lorbevik.client.auth;

import android.os.AsyncTask;

import app.stamp.backend.api.loyalty.StampLoyaltyClient;
import app.loyalty.model.ResponseStatus;
import app.loyalty.model.StampSyncRequest;
import app.loyalty.model.StampTransaction;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.lorbevik.client.utils.AppLog;

import java.io.IOException;
import java.util.List;

public class FetchConfigurationListTask extends AsyncTask<Long, Void, ResponseStatus> {

    private static final String TAG =  FetchConfigurationListTask.class.getName();
    Listener listener;
    private String loginToken;
    /**
     * Kept by reference, so the request uses the list's contents as they are when doInBackground
     * builds the request.
     */
    private List<StampTransaction> items;


    /**
     * items is sent as the stamp list.
     */
    public FetchConfigurationListTask(Listener activity, String loginToken, List<StampTransaction> items) {

        listener = activity;
        this.loginToken = loginToken;
        this.items = items;
    }

    @Override
    protected ResponseStatus doInBackground(Long... params) {
        AppLog.logInfo(TAG, "Calling ConfigurationTask");

        StampLoyaltyClient.ClientBuilder builder = new StampLoyaltyClient.ClientBuilder(
                AndroidHttp.newCompatibleTransport(),new AndroidJsonFactory(), null);


        builder.setRootUrl("https://backend.example/_ah/api/");

        // Turn off compression of request content
        StampLoyaltyClient endpoint = builder
                .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                    @Override
                    public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                        abstractGoogleClientRequest.setDisableGZipContent(true);
                    }
                })
                .build();


        // Only IOException is caught. If execute() gets no Long, params[0] throws
        // ArrayIndexOutOfBoundsException, and that is not handled here.
        try {
            StampSyncRequest stampSyncRequest = new StampSyncRequest();
            stampSyncRequest.setToken(loginToken);
            stampSyncRequest.setFkUser(params[0]);
            stampSyncRequest.setStampList(items);
            // Returning inside the try means the closing return null is reached only after an
            // IOException.
            return endpoint.syncStamps(stampSyncRequest).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(ResponseStatus result) {
        // result is null after a failed request, so the listener must check it before use.
        listener.onResult(result);
    }

    @Override
    protected void onCancelled() {
        listener.onSyncStampsCancelled();
    }

    @Override
    protected void onPreExecute() {
        // Called on the UI thread before doInBackground starts.
        listener.onSyncStampsStarted();
    }

    public interface Listener {
        public void onResult(ResponseStatus result);

        public void onSyncStampsCancelled();

        public void onSyncStampsStarted();
    }
}
