/*
 * Sends updated customer details to the registration backend with updateCustomerInfo and passes
 * the ResponseStatus to a listener on the UI thread. The email and token are fixed in the
 * constructor, while the UserInfo comes from execute(). All three are wrapped in one session
 * request. The listener is told at start, then gets the status, null on failure, or a cancel
 * notice.
 */
package com.lorbevik.client.auth;

import android.os.AsyncTask;

import app.stamp.api.StampRegistrationClient;
import app.api.model.ResponseStatus;
import app.api.model.SessionRequest;
import app.api.model.UserInfo;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.lorbevik.client.utils.AppLog;

import java.io.IOException;

public class InsertUserTask2 extends AsyncTask<UserInfo, Void, ResponseStatus> {

    private static final String TAG =  InsertUserTask2.class.getName();
    Listener listener;
    /**
     * email and token identify the session. They are sent beside the UserInfo in the same request.
     */
    private String email;
    private String token;


    public InsertUserTask2(Listener activity, String email, String token) {

        listener = activity;
        this.email = email;
        this.token = token;
    }

    /**
     * Only the first UserInfo passed to execute() is sent. Any further ones are ignored.
     */
    @Override
    protected ResponseStatus doInBackground(UserInfo... params) {
        AppLog.logInfo(TAG, "Calling InsertUser");

        StampRegistrationClient.ClientBuilder builder = new StampRegistrationClient.ClientBuilder(
                AndroidHttp.newCompatibleTransport(),new AndroidJsonFactory(), null);


        builder.setRootUrl("https://backend.example/_ah/api/");

        // Turn off compression of request content
        StampRegistrationClient endpoint = builder
                .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                    @Override
                    public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                        abstractGoogleClientRequest.setDisableGZipContent(true);
                    }
                })
                .build();

        ResponseStatus response = null;
        try {
            SessionRequest session = new SessionRequest();
            // With no UserInfo given, params[0] throws ArrayIndexOutOfBoundsException, and that is
            // not caught here.
            session.setUserInfo(params[0]);
            session.setEmail(email);
            session.setToken(token);

            // response is left null when this throws an IOException. The exception is only
            // printed.
            response = endpoint.updateCustomerInfo(session).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(ResponseStatus result) {
        // result is null if the update request failed.
        listener.onResult(result);
    }

    @Override
    protected void onCancelled() {
        // The base handler runs first. onResult does not run for a cancelled task.
        super.onCancelled();
        listener.onUpdateCustomerInfoCancelled();
    }

    @Override
    protected void onPreExecute() {
        listener.onUpdateCustomerInfoStarted();
    }

    public interface Listener {
        public void onUpdateCustomerInfoStarted();

        public void onUpdateCustomerInfoCancelled();

        public void onResult(ResponseStatus result);
    }
}
