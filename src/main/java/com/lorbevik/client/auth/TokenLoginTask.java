package com.lorbevik.client.auth;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;

import app.stamp.api.StampRegistrationClient;
import app.api.model.SignUpRequest;
import app.api.model.UserProfile;
import com.lorbevik.client.utils.AppLog;

/**
 * This task has the same shape as ProfileLoginTask. It sends a SignUpRequest to loginUser and
 * reports through the onLoginUser callbacks.
 */
public class TokenLoginTask extends AsyncTask<Void, Void, UserProfile> {

    private static final String TAG = TokenLoginTask.class.getName();

    private final String userName;
    private final String password;

    /**
     * This must be an Activity, because doInBackground casts it to read the app version.
     */
    TokenCallback listener;

    public interface TokenCallback {
        void onLoginUserStarted();
        void onLoginUserCancelled();
        void onLoginUserFinished(UserProfile profile);
    }

    public TokenLoginTask(TokenCallback listener, String userName, String password) {
        this.listener = listener;
        this.userName = userName;
        this.password = password;
    }

    /**
     * Override this method to perform a computation on a background thread. The
     * specified parameters are the parameters passed to {@link #execute}
     * by the caller of this task.
     * <p>
     * This method can call {@link #publishProgress} to publish updates
     * on the UI thread.
     *
     * @param voids The parameters of the task.
     * @return A result, defined by the subclass of this task.
     * @see #onPreExecute()
     * @see #onPostExecute
     * @see #publishProgress
     */
    @Override
    protected UserProfile doInBackground(Void... voids) {
        AppLog.logInfo(TAG, "Calling Login");
        StampRegistrationClient service = new StampRegistrationClient.ClientBuilder(
                AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                .setRootUrl("https://backend.example/_ah/api/")
                .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                    @Override
                    public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                        {
                            abstractGoogleClientRequest.setDisableGZipContent(true);
                        }
                    }
                }).build();
        try {


            SignUpRequest request = new SignUpRequest();
            // The user name, an email or a phone number, is sent as the email.
            request.setEmail(userName);
            request.setPassword(password);
            // The role id is fixed at 2, the same as in ProfileLoginTask.
            request.setUserRoleId(2L);
            String appVersion = "";
            try {
                Activity activity = (Activity)listener;
                PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            request.setUserAgent("Android " + Build.VERSION.SDK_INT +
                    " Model " + Build.MODEL + " Version " + appVersion);
            // Any exception while reading the push token is only printed. gcmtoken stays unset and
            // the login still proceeds.
            try {
                request.setGcmtoken(FirebaseInstanceId.getInstance().getToken());
            } catch (Exception e){
                e.printStackTrace();
            }
            // On IOException this returns null, which reaches onLoginUserFinished unchanged.
            return service.loginUser(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * <p>Runs on the UI thread after {@link #doInBackground}. The
     * specified result is the value returned by {@link #doInBackground}.</p>
     *
     * @param userProfile The result of the operation computed by {@link #doInBackground}.
     * @see #onPreExecute
     * @see #doInBackground
     * @see #onCancelled(Object)
     */
    @Override
    protected void onPostExecute(UserProfile userProfile) {
        // userProfile may be null after a network failure.
        this.listener.onLoginUserFinished(userProfile);
    }

    /**
     * <p>Runs on the UI thread after {@link #cancel(boolean)} is invoked and
     * {@link #doInBackground(Object[])} has finished.</p>
     *
     * @see #onCancelled(Object)
     * @see #cancel(boolean)
     * @see #isCancelled()
     */
    @Override
    protected void onCancelled() {
        // After cancel, AsyncTask calls this instead of onPostExecute.
        this.listener.onLoginUserCancelled();
    }

    /**
     * Runs on the UI thread before {@link #doInBackground}.
     *
     * @see #onPostExecute
     * @see #doInBackground
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.listener.onLoginUserStarted();
    }
}
