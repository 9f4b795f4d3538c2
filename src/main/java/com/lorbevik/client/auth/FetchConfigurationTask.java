/*
 * Fetches a user's cards from the loyalty backend with getCards and passes the CardListResponse to
 * a listener on the UI thread. The request is a device session made of the login token, the MAC
 * string from the constructor and the user id, which is the first Long given to execute(). A
 * failed call yields null. A cancelled task calls onGetCardsCancelled and skips onResult.
 */
package com.lorbevik.client.auth;

import android.os.AsyncTask;

import app.stamp.backend.api.loyalty.StampLoyaltyClient;
import app.loyalty.model.CardListResponse;
import app.loyalty.model.DeviceSession;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.lorbevik.client.utils.AppLog;

import java.io.IOException;

public class FetchConfigurationTask extends AsyncTask<Long, Void, CardListResponse> {

    private static final String TAG =  FetchConfigurationTask.class.getName();
    Listener listener;
    private String loginToken;
    /**
     * Sent unchanged in the device session together with the token. The task never reads or checks
     * it.
     */
    private String mac;


    public FetchConfigurationTask(Listener activity, String loginToken, String mac) {

        listener = activity;
        this.loginToken = loginToken;
        this.mac = mac;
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


        // params[0] must exist. An empty execute() throws ArrayIndexOutOfBoundsException, which
        // this catch does not cover.
        try {
            DeviceSession deviceSession = new DeviceSession();
            deviceSession.setToken(loginToken);
            deviceSession.setFkUser(params[0]);
            deviceSession.setMac(mac);
            // The response is returned straight away. Control reaches the final return null only
            // when execute() throws an IOException.
            return endpoint.getCards(deviceSession).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(CardListResponse result) {
        // Gets null after an IOException, so the listener has to handle a missing card list.
        listener.onResult(result);
    }

    @Override
    protected void onCancelled() {
        listener.onGetCardsCancelled();
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before the network call, so a progress view can be shown.
        listener.onGetCardsStarted();
    }

    public interface Listener {
        public void onGetCardsCancelled();

        public void onGetCardsStarted();

        public void onResult(CardListResponse result);
    }
}
