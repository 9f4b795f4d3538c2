/*
 * Wraps one getCardInformation call in an AsyncTask. The listener hears onFetchStarted before the
 * call, then onFetched with the CardResponse or with null after an IOException. If the task was
 * cancelled, it gets onFetchCancelled instead.
 */
package com.lorbevik.client.auth;

import android.os.AsyncTask;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.lorbevik.client.utils.AppLog;

import app.stamp.api.StampRegistrationClient;
import app.api.model.CardResponse;

import java.io.IOException;

/**
 * Fetches card information for the Long passed to execute() and the token from the constructor.
 */
public class FetchTask extends AsyncTask<Long, Void,CardResponse>{

    private static final String TAG = FetchTask.class.getName();

    FetchListener listener;
    private String loginToken;

    public FetchTask(FetchListener listener, String loginToken){
        this.listener = listener;
        this.loginToken = loginToken;
    }


    /**
     * params[0] must exist. It and the constructor's token are the two arguments of
     * getCardInformation, in that order.
     */
    @Override
    protected CardResponse doInBackground(Long... params) {
        AppLog.logInfo(TAG, "Calling InsertUser");
        StampRegistrationClient.ClientBuilder builder = new StampRegistrationClient.ClientBuilder(
                AndroidHttp.newCompatibleTransport(),
                new AndroidJsonFactory(), null);
        builder.setRootUrl("https://api-host.example/_ah/api/");
        builder.setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
            @Override
            public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                // Turns off gzip for request content on each call this client makes.
                abstractGoogleClientRequest.setDisableGZipContent(true);
            }
        });
        StampRegistrationClient client = builder.build();
        try {
            // Blocking call on the worker thread.
            return client.getCardInformation(params[0], loginToken).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, and onFetched then receives null.
        return null;
    }


    /**
     * Runs on the main thread and is not called when the task was cancelled.
     */
    protected void onPostExecute(CardResponse result) {
        listener.onFetched(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Called after the base class hook, so cancellation reaches the listener in place of
        // onFetched.
        listener.onFetchCancelled();
    }


    @Override
    protected void onPreExecute() {
        listener.onFetchStarted();
    }

    public interface FetchListener {
        void onFetched(CardResponse result);
        void onFetchStarted();
        void onFetchCancelled();
    }
}
