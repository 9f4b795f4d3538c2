/*
 * Sets a user's privacy permission on the configuration backend and returns the ResponseStatus to
 * a listener, together with the same UserProfile it was given. The token and user id are read from
 * that profile in the background, and the flag comes from the constructor. The arguments to
 * execute() are not used. A failed call yields a null status. Cancelling calls onCancel instead of
 * onResult.
 */
package com.lorbevik.client.auth;

import android.os.AsyncTask;

import stamp.configuration.api.StampConfigurationClient;
import app.user.model.PrivacyRequest;
import app.user.model.ResponseStatus;
import app.api.model.UserProfile;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.lorbevik.client.utils.AppLog;

import java.io.IOException;

public class SetUserPermissionTask extends AsyncTask<Void, Void, ResponseStatus> {

    private static final String TAG = SetUserPermissionTask.class.getName();
    Listener listener;
    /**
     * Boxed, so null can be passed in. It is sent as the privacy permission without a check.
     */
    private Boolean enabled;
    /**
     * Read only in doInBackground, for its token and id. This task does not modify it and hands it
     * back unchanged to onResult.
     */
    private UserProfile user;


    public SetUserPermissionTask(Listener activity, UserProfile user, Boolean value) {

        listener = activity;
        this.enabled = value;
        this.user = user;
    }

    @Override
    protected ResponseStatus doInBackground(Void... params) {
        AppLog.logInfo(TAG, "Calling Set user permission");

        StampConfigurationClient.Builder builder = new StampConfigurationClient.Builder(
                AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null);


        builder.setRootUrl("https://backend.example/_ah/api/");

        // Turn off compression of request content
        StampConfigurationClient endpoint = builder
                .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                    @Override
                    public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                        abstractGoogleClientRequest.setDisableGZipContent(true);
                    }
                })
                .build();

        ResponseStatus response = null;
        try {
            PrivacyRequest body = new PrivacyRequest();
            // user must be non-null. A null profile throws NullPointerException here, and the
            // IOException catch does not handle it.
            body.setToken(user.getLoginToken());
            body.setFkUser(user.getId());
            body.setPrivacyPermission(enabled);
            // On an IOException response keeps its null value, and only the stack trace is
            // printed.
            response = endpoint.userPermission(body).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(ResponseStatus result) {
        // Passes the profile back with the result, so the caller knows which user the status
        // belongs to.
        listener.onResult(result,user);
    }

    @Override
    protected void onCancelled() {
        listener.onCancel();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread after the base preparation and before the request.
        listener.onUserPermissionStarted();
    }

    public interface Listener {
        public void onUserPermissionStarted();

        public void onResult(ResponseStatus result, UserProfile user);

        public void onCancel();
    }
}
