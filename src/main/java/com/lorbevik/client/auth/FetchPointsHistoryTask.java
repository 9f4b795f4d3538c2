/*
 * Moves through three AsyncTask steps, start, background call and result, with every callback
 * going to one listener on the UI thread. The stamp card map is not put in the request. It only
 * travels back to the callback, so the caller can match the response against the ids it already
 * holds. execute() must supply the user id as its first Long.
 */
package com.lorbevik.client.auth;

import android.os.AsyncTask;

import app.stamp.backend.api.loyalty.StampLoyaltyClient;
import app.loyalty.model.CardListResponse;
import app.loyalty.model.StampCardsSyncRequest;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.util.DateTime;
import com.lorbevik.client.utils.AppLog;

import java.io.IOException;
import java.util.HashMap;

/**
 * Syncs card data for a user through syncCards. The result is passed to the listener together with
 * the stamp card ids given at construction.
 */
public class FetchPointsHistoryTask extends AsyncTask<Long, Void, CardListResponse> {

    private static final String TAG =  FetchPointsHistoryTask.class.getName();
    /**
     * Set once by the constructor and called on the UI thread without a null check.
     */
    private Listener listener;
    private String loginToken;
    /**
     * This task never reads or changes the map. It only passes the same reference back in
     * onResult.
     */
    private HashMap<Long, Long> stampCardIds;


    /**
     * Stores the listener, token and map. The request itself is built later, in doInBackground.
     */
    public FetchPointsHistoryTask(Listener activity, String loginToken, HashMap<Long, Long> stampCardIds, DateTime date) {

        listener = activity;
        this.loginToken = loginToken;
        this.stampCardIds = stampCardIds;
    }

    @Override
    protected CardListResponse doInBackground(Long... params) {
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


        // An empty execute() makes params[0] throw ArrayIndexOutOfBoundsException, which escapes
        // because only IOException is caught.
        try {
            StampCardsSyncRequest request = new StampCardsSyncRequest();
            request.setFkUser(params[0]);
            request.setLoginToken(loginToken);
            // When this call succeeds its response is returned. After an IOException control falls
            // through to return null.
            return endpoint.syncCards(request).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(CardListResponse result) {
        // result may be null here, while stampCardIds is always the map given to the constructor.
        listener.onResult(result,stampCardIds);
    }

    @Override
    protected void onCancelled() {
        // Runs instead of onPostExecute once the task is cancelled, so onResult is not called in
        // that case.
        listener.onCancel();
    }

    @Override
    protected void onPreExecute() {
        // Called on the UI thread before doInBackground.
        listener.onStart();
    }

    public interface Listener {
        public void onCancel();

        public void onStart();

        public void onResult(CardListResponse result, HashMap<Long, Long> stampCardIds);
    }
}
