/*
 * Sends a CardsUpdateRequest to updateCards on a background thread and relays the task's life
 * cycle to a ConfigurationUpdateListener. The listener gets a start call before the request, then
 * the CardsResponse on the main thread, or a cancel call if the task was cancelled. Every request
 * value except the user id is captured when the task is built. An IOException is printed and
 * reported as a null response.
 */
package com.lorbevik.client.auth;

import android.os.AsyncTask;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.util.DateTime;
import com.lorbevik.client.utils.AppLog;

import app.backend.endpoints.api.loyalty.LoyaltyClient;
import app.loyalty.model.CardsResponse;
import app.loyalty.model.CardsUpdateRequest;

import java.io.IOException;

/**
 * Sends a card update request for the user id passed to execute(), with position, last update
 * date, page and limit from the constructor.
 */
public class ConfigurationUpdateTask extends AsyncTask<Long, Void,CardsResponse> {
    
    private static final String TAG = ConfigurationUpdateTask.class.getName();


    private ConfigurationUpdateListener listener;
    private String loginToken;
    private Double latitude,longitude;
    private DateTime since;
    private Integer page,limit;


    /**
     * latitude and longitude are primitives, so they are never null. page, limit and since may
     * be null and are sent as given.
     */
    public ConfigurationUpdateTask(ConfigurationUpdateListener listener, String loginToken, double latitude, double longitude, DateTime since,Integer page,Integer limit){
        this.listener = listener;
        this.loginToken = loginToken;
        this.latitude=latitude;
        this.longitude=longitude;
        this.since=since;
        this.page=page;
        this.limit=limit;
    }


    /**
     * At least one Long must be passed to execute(). params[0] is read without a length check and
     * becomes fkUser.
     */
    @Override
    protected CardsResponse doInBackground(Long... params) {
        AppLog.logInfo(TAG, "Calling ConfigurationTask");
        // A new client, transport and JSON factory are created for each run, so nothing is shared
        // between tasks.
        LoyaltyClient.Builder builder = new LoyaltyClient.Builder(
                AndroidHttp.newCompatibleTransport(),
                new AndroidJsonFactory(), null);
        builder.setRootUrl("https://api-host.example/_ah/api/");
        builder.setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
            @Override
            public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                // Every request from this client goes out without gzip-compressed content.
                abstractGoogleClientRequest.setDisableGZipContent(true);
            }
        });
        LoyaltyClient client = builder.build();
        try {
            CardsUpdateRequest request= new CardsUpdateRequest();
            request.setFkUser(params[0]);
            request.setLoginToken(loginToken);
            request.setLatitude(latitude);
            request.setLongitude(longitude);
            request.setLastUpdateDate(since);
            // limit is sent in totNumber.
            request.setPage(page);
            request.setTotNumber(limit);
            // Synchronous call that blocks this worker thread until a response arrives or an
            // IOException is thrown.
            return client.updateCards(request).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only reached when the call failed with an IOException.
        return null;
    }


    /**
     * Delivered on the main thread. result is null after a failed call, so the listener has to
     * check for it.
     */
    protected void onPostExecute(CardsResponse result) {
        listener.onConfigurationUpdated(result);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this in place of onPostExecute after cancel(), so the listener receives
        // onConfigurationUpdated or onConfigurationUpdateCancelled, not both.
        listener.onConfigurationUpdateCancelled();
    }


    @Override
    protected void onPreExecute() {
        listener.onConfigurationUpdateStarted();
    }


    /**
     * onConfigurationUpdateStarted comes first, on the main thread, before either outcome.
     */
    public interface ConfigurationUpdateListener {
        void onConfigurationUpdated(CardsResponse result);
        void onConfigurationUpdateStarted();
        void onConfigurationUpdateCancelled();
    }
}
