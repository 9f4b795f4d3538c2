/*
 * Checks a user's permission on a background thread. doInBackground wraps the stored token and
 * user id in a UserTokenRequest, sends it through checkUserPermission and returns the UserRecord.
 * AsyncTask then calls onPermissionSet on the main thread with that record, or with null after an
 * IOException. If the task was cancelled, onPermissionCancelled is called instead of
 * onPermissionSet. onPermissionStarted fires before any of this.
 */
package com.lorbevik.client.auth;

import android.os.AsyncTask;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.lorbevik.client.utils.AppLog;

import stamp.configuration.api.StampConfigurationClient;
import app.user.model.UserRecord;
import app.user.model.UserTokenRequest;

import java.io.IOException;

/**
 * Asks checkUserPermission for the token and userId given to the constructor. execute() takes no
 * arguments.
 */
public class PermissionTask extends AsyncTask<Void, Void, UserRecord> {
    private static final String TAG = PermissionTask.class.getName();

    PermissionListener listener;
    private final String loginToken;
    /**
     * Fixed at construction and copied into the request's fkUser.
     */
    private final Long userId;


    public PermissionTask(PermissionListener listener, String loginToken, Long userId) {
        this.listener = listener;
        this.loginToken = loginToken;
        this.userId = userId;
    }


    @Override
    protected UserRecord doInBackground(Void... params) {
        AppLog.logInfo(TAG, "Calling Set user permission");

        // A new client is built on every run and dropped when doInBackground returns.
        StampConfigurationClient.Builder builder = new StampConfigurationClient.Builder(
                AndroidHttp.newCompatibleTransport(),
                new AndroidJsonFactory(), null);
        builder.setRootUrl("https://api-host.example/_ah/api/");
        builder.setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
            @Override
            public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                // Disables gzip compression of the request body.
                abstractGoogleClientRequest.setDisableGZipContent(true);
            }
        });
        StampConfigurationClient client = builder.build();
        try {
            UserTokenRequest request = new UserTokenRequest();
            request.setToken(loginToken);
            request.setFkUser(userId);
            // Blocks the worker thread until the server replies or an IOException is thrown.
            return client.checkUserPermission(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only reached after an IOException, whose stack trace is printed.
        return null;
    }


    /**
     * result is null when the call failed, so implementations must check it before reading it.
     */
    protected void onPostExecute(UserRecord result) {
        listener.onPermissionSet(result);
    }



    @Override
    protected void onCancelled() {
        listener.onPermissionCancelled();
    }


    @Override
    protected void onPreExecute() {
        // Runs on the main thread, after the base hook and before doInBackground starts.
        super.onPreExecute();
        listener.onPermissionStarted();
    }


    public interface PermissionListener {
        void onPermissionSet(UserRecord result);
        void onPermissionStarted();
        void onPermissionCancelled();
    }
}
