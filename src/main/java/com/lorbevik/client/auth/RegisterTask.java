/*
 * Wraps a getMessageInfo call in an AsyncTask that reports to a RegisterListener. The listener
 * gets onRegisterStarted before the call, then onRegisterResult with the MessageInfo, or with null
 * after an IOException. If the task was cancelled, onRegisterCancelled comes in place of a result.
 */
package com.lorbevik.client.auth;

import android.os.AsyncTask;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.lorbevik.client.utils.AppLog;

import advertising.api.AdvertisingClient;
import advertising.api.model.MessageInfo;

import java.io.IOException;

/**
 * Fetches MessageInfo using two Longs from execute() plus the login token from the constructor.
 */
public class RegisterTask extends AsyncTask<Long, Void, MessageInfo>{

    private static final String TAG = RegisterTask.class.getName();

    RegisterListener listener;
    private String loginToken;

    public RegisterTask(RegisterListener listener, String loginToken){
        this.listener = listener;
        this.loginToken = loginToken;
    }


    /**
     * execute() needs at least two Longs, read without a length check. params[1] is passed first,
     * params[0] second, then the token, so execute(a, b) calls getMessageInfo(b, a, token).
     */
    @Override
    protected MessageInfo doInBackground(Long... params) {
        AppLog.logInfo(TAG, "Calling InsertUser");
        AdvertisingClient.Builder builder = new AdvertisingClient.Builder(
                AndroidHttp.newCompatibleTransport(),
                new AndroidJsonFactory(), null);
        builder.setRootUrl("https://api-host.example/_ah/api/");
        builder.setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
            @Override
            public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                // Request bodies from this client are not gzip-compressed.
                abstractGoogleClientRequest.setDisableGZipContent(true);
            }
        });
        AdvertisingClient client = builder.build();
        try {
            // Blocking call on the worker thread.
            return client.getMessageInfo(params[1], params[0],loginToken).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, and onRegisterResult then receives null.
        return null;
    }


    /**
     * Delivered on the main thread and skipped once the task is cancelled.
     */
    protected void onPostExecute(MessageInfo result) {
        listener.onRegisterResult(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        listener.onRegisterCancelled();
    }


    @Override
    protected void onPreExecute() {
        listener.onRegisterStarted();
    }

    public interface RegisterListener {
        void onRegisterStarted();
        void onRegisterResult(MessageInfo result);
        void onRegisterCancelled();
    }
}
