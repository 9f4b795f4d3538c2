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
 * date, radius and limit from the constructor.
 */
public class ConfigurationUpdateTask extends AsyncTask<Long, Void,CardsResponse> {
    
    private static final String TAG = ConfigurationUpdateTask.class.getName();


    private ConfigurationUpdateListener listener;
    private String email;
    private Double latitude,longitude;
    private DateTime since;
    private Integer radius,limit;


    /**
     * latitude and longitude are primitives, so they are never null. radius, limit and since may
     * be null and are sent as given.
     */
    public ConfigurationUpdateTask(ConfigurationUpdateListener listener, String email, double latitude, double longitude, DateTime since,Integer radius,Integer limit){
        this.listener = listener;
        this.email = email;
        this.latitude=latitude;
        this.longitude=longitude;
        this.since=since;
        this.radius=radius;
        this.limit=limit;
    }


    @Override
    protected CardsResponse doInBackground(Long... params) {
        AppLog.logInfo(TAG, "Calling ConfigurationTask");
        LoyaltyClient.Builder builder = new LoyaltyClient.Builder(
                AndroidHttp.newCompatibleTransport(),
                new AndroidJsonFactory(), null);
        builder.setRootUrl("https://api-host.example/_ah/api/");
        builder.setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
            @Override
            public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                abstractGoogleClientRequest.setDisableGZipContent(true);
            }
        });
        LoyaltyClient client = builder.build();
        try {
            CardsUpdateRequest request= new CardsUpdateRequest();
            // execute() must get at least one Long. Only IOException is caught, so an empty array
            // throws.
            request.setFkUser(params[0]);
            request.setLoginToken(email);
            request.setLatitude(latitude);
            request.setLongitude(longitude);
            request.setLastUpdateDate(since);
            // radius is sent in the page field and limit in totNumber.
            request.setPage(radius);
            request.setTotNumber(limit);
            return client.updateCards(request).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Runs on the main thread. The result is null after an IOException.
     */
    protected void onPostExecute(CardsResponse responseStatus) {
        listener.onConfigurationUpdated(responseStatus);
    }

    /**
     * After cancel(), this runs in place of onPostExecute, without calling super.
     */
    @Override
    protected void onCancelled() {
        listener.onConfigurationUpdateCancelled();
    }


    @Override
    protected void onPreExecute() {
        listener.onConfigurationUpdateStarted();
    }


    public interface ConfigurationUpdateListener {
        void onConfigurationUpdated(CardsResponse result);
        void onConfigurationUpdateStarted();
        void onConfigurationUpdateCancelled();
    }
}
