/*
 * Registers a user on the registration backend with an email, password, role id and permission
 * flag, and returns the resulting UserProfile to a listener. All values come from the constructor,
 * and the Strings passed to execute() are ignored. The listener is told on the UI thread when the
 * call starts. Afterwards it gets the profile, which is null after an IOException, or onCancel if
 * the task was cancelled.
 */
package com.lorbevik.client.auth;

import android.os.AsyncTask;

import app.stamp.api.StampRegistrationClient;
import app.api.model.CompanyRegistration;
import app.api.model.UserProfile;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.lorbevik.client.utils.AppLog;

import java.io.IOException;

public class InsertUserRecordTask extends AsyncTask<String, Void, UserProfile> {

    private static final String TAG =  InsertUserRecordTask.class.getName();
    Listener listener;
    private final String userName;
    private final String password;
    /**
     * A primitive long, so a role id is always sent. There is no null case, and 0 is sent as is.
     */
    private long roleId;
    /**
     * A boxed Boolean, so null can be passed in. It is forwarded as the user permission without a
     * check.
     */
    private Boolean enabled;


    public InsertUserRecordTask(Listener activity, String name, String password, long role, Boolean enabled) {

        listener = activity;
        userName = name;
        this.password = password;
        this.roleId = role;
        this.enabled = enabled;
    }

    /**
     * Builds a new client on every run and sends one registration request. The execute() arguments
     * play no part.
     */
    @Override
    protected UserProfile doInBackground(String... params) {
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

        // Stays null if the call throws. That null is then handed to onResult, not an error.
        UserProfile response = null;
        try {
            CompanyRegistration companyRegistration = new CompanyRegistration();
            // The name given to the constructor is sent as the email field.
            companyRegistration.setEmail(userName);
            companyRegistration.setPassword(password);
            companyRegistration.setRoleId(roleId);
            companyRegistration.setUserPermission(enabled);
            response = endpoint.registerUserCustomer(companyRegistration).execute();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    protected void onPostExecute(UserProfile result) {
        // Receives null when registration failed with an IOException.
        listener.onResult(result);
    }

    @Override
    protected void onCancelled() {
        // Calls the base handler before notifying the listener. onResult is skipped once
        // cancelled.
        super.onCancelled();
        listener.onCancel();
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground.
        listener.onRegisterUserCustomerStarted();
    }

    public interface Listener {
        public void onResult(UserProfile result);

        public void onRegisterUserCustomerStarted();

        public void onCancel();
    }
}
