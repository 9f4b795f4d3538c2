/*
 * Runs one listAdvertisingWithCache request on a background thread and reports to a
 * ConfigurationFetchListener. onPreExecute announces the start and doInBackground builds a client
 * and sends the request. AsyncTask then delivers either the response through onPostExecute or a
 * cancellation through onCancelled, never both. The user id comes from execute(), while the token,
 * id list and since date are fixed by the constructor, so each different request needs a new task.
 * An IOException is swallowed and becomes a null result.
 */
package com.lorbevik.client.auth;

import android.os.AsyncTask;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.util.DateTime;
import com.lorbevik.client.utils.AppLog;

import advertising.api.AdvertisingClient;
import advertising.api.model.AdvertisingListRequest;
import advertising.api.model.AdvertisingListResponse;

import java.io.IOException;
import java.util.List;

public class ConfigurationFetchTask extends AsyncTask<Long, Void,AdvertisingListResponse> {
    
    private static final String TAG = ConfigurationFetchTask.class.getName();

    private DateTime since;
    private ConfigurationFetchListener listener;
    private String loginToken;
    /**
     * Sent as cardsToUpdate and also passed back to the listener beside the result, so the caller
     * can match a response to the ids it asked about.
     */
    private List<Long> ids;


    public ConfigurationFetchTask(ConfigurationFetchListener listener,String loginToken, List<Long> ids, DateTime since){
        this.listener = listener;
        this.loginToken = loginToken;
        this.ids=ids;
        this.since=since;
    }


    /**
     * execute() must receive at least one Long, since params[0] is read without a length check and
     * becomes fkUser. A fresh client is built on every run.
     */
    @Override
    protected AdvertisingListResponse doInBackground(Long... params) {
        AppLog.logInfo(TAG, "Calling ConfigurationTask");
        AdvertisingClient.Builder builder = new AdvertisingClient.Builder(
                AndroidHttp.newCompatibleTransport(),
                new AndroidJsonFactory(), null);
        builder.setRootUrl("https://api-host.example/_ah/api/");
        builder.setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
            @Override
            public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                // Applied to every request this client creates, so request bodies are sent
                // uncompressed.
                abstractGoogleClientRequest.setDisableGZipContent(true);
            }
        });
        AdvertisingClient client = builder.build();
        try {
            AdvertisingListRequest request= new AdvertisingListRequest();
            request.setFkUser(params[0]);
            request.setLoginToken(loginToken);
            request.setLastUpdateDate(since);
            request.setCardsToUpdate(ids);
            // execute() blocks this background thread until the server answers or throws.
            return client.listAdvertisingWithCache(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, so the listener must accept a null result.
        return null;
    }


    /**
     * Runs on the main thread. It is skipped when the task was cancelled, and onCancelled reports
     * instead.
     */
    protected void onPostExecute(AdvertisingListResponse result) {
        listener.onConfigurationFetched(result,ids);
    }

    @Override
    protected void onCancelled() {
        listener.onConfigurationFetchCancelled();
    }


    @Override
    protected void onPreExecute() {
        listener.onConfigurationFetchStarted();
    }


    public interface ConfigurationFetchListener {
        void onConfigurationFetched(AdvertisingListResponse result, List<Long> ids);
        void onConfigurationFetchStarted();
        void onConfigurationFetchCancelled();
    }
}
