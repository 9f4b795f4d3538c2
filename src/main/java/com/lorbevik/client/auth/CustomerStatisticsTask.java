/*
 * Requests statistics for one customer from the statistics backend and hands the ApiResponse to a
 * listener on the UI thread. The token and customer id both come from the constructor, so
 * execute() takes no arguments. The listener is told when the call starts. It then receives either
 * the response or a cancel notice. The response is null when the request failed with an
 * IOException.
 */
package com.lorbevik.client.auth;

import android.os.AsyncTask;

import app.stamp.backend.api.statistics.StampStatisticsClient;
import app.stamp.backend.api.statistics.model.ApiResponse;
import app.stamp.backend.api.statistics.model.CustomerStatisticsRequest;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.lorbevik.client.utils.AppLog;

import java.io.IOException;

/**
 * Fetches customer statistics off the main thread. The listener gets either onPointsLoaded or
 * onStatisticsCancelled, never both.
 */
public class CustomerStatisticsTask extends AsyncTask<Void, Void, ApiResponse> {

    private static final String TAG = CustomerStatisticsTask.class.getName();
    /**
     * Called on the UI thread with no null check, so it must be set before the task is executed.
     */
    Listener listener;
    /**
     * Both inputs are final, so one instance serves exactly one token and customer pair. A new
     * task is needed for another customer.
     */
    private final String loginToken;
    private final Long customerId;


    public CustomerStatisticsTask(Listener activity, String loginToken, Long customerId) {

        listener = activity;
        this.loginToken = loginToken;
        this.customerId = customerId;
    }

    @Override
    protected ApiResponse doInBackground(Void... params) {
        AppLog.logInfo(TAG, "Calling Customer Statistics");

        // The transport, JSON factory and client are created anew for this single call and are not
        // reused.
        StampStatisticsClient.ClientBuilder builder = new StampStatisticsClient.ClientBuilder(
                AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null);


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

        // Stays null if execute() throws an IOException, and that null is what reaches
        // onPointsLoaded.
        ApiResponse response = null;
        try {
            CustomerStatisticsRequest body = new CustomerStatisticsRequest();
            body.setEmail(loginToken);
            body.setCustomerId(customerId);
            // The login token, sent as the email, and the customer id are the only values sent.
            response = endpoint.customerStatistics(body).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(ApiResponse result) {
        // A null result means the request failed. No error detail is passed on, because the
        // exception was only printed.
        listener.onPointsLoaded(result);
    }

    @Override
    protected void onCancelled() {
        listener.onStatisticsCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs after the base preparation and before doInBackground, on the UI thread.
        listener.onStatisticsStarted();
    }

    public interface Listener {
        public void onStatisticsStarted();

        public void onStatisticsCancelled();

        public void onPointsLoaded(ApiResponse result);
    }
}
