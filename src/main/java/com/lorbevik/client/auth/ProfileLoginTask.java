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

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import app.stamp.api.StampRegistrationClient;
import app.api.model.AccountRequest;
import app.api.model.UserInfo;
import app.api.model.UserProfile;
import com.lorbevik.client.utils.AppLog;

/**
 * Performs the profile registration call off the UI thread and reports start, cancel and result to
 * the callback on the UI thread.
 */
public class ProfileLoginTask extends AsyncTask<Void, Void, UserProfile> {

    private static final String TAG = ProfileLoginTask.class.getName();

    private String authToken;
    private JSONObject profile;
    private String gcmToken;

    /**
     * This must be an Activity, because doInBackground casts it to read the app version. Any other
     * implementer fails with a ClassCastException.
     */
    ProfileCallback listener;

    public interface ProfileCallback {
        void onLoginStarted();
        void onLoginCancelled();
        void onLoginSuccess(UserProfile profile);
    }

    public ProfileLoginTask(ProfileCallback listener, String authToken, JSONObject profile, String gcmToken) {
        this.listener = listener;
        this.authToken = authToken;
        this.gcmToken = gcmToken;
        this.profile = profile;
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
        // A new client is built on every run. Passing null as the third argument sets no
        // per-request credential initializer.
        StampRegistrationClient service = new StampRegistrationClient.ClientBuilder(
                AndroidHttp.newCompatibleTransport(), new AndroidJsonFactory(), null)
                .setRootUrl("https://backend.example/_ah/api/")
                .setGoogleClientRequestInitializer(new GoogleClientRequestInitializer() {
                    @Override
                    public void initialize(AbstractGoogleClientRequest<?> abstractGoogleClientRequest) throws IOException {
                        {
                            // Every request sent through this client goes out with gzip content
                            // disabled.
                            abstractGoogleClientRequest.setDisableGZipContent(true);
                        }
                    }
                }).build();
        try {
            AccountRequest request = new AccountRequest();

            // If "email" is missing, the exception is only printed. The email stays unset and the
            // request is still sent.
            try {
                request.setEmail(profile.getString("email"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            request.setToken(authToken);
            // The role id is fixed at 2 for every request from this task.
            request.setRoleId(2L);
            // This stays empty if the package lookup fails, so the user agent then ends with
            // "Version ".
            String appVersion = "";
            try {
                Activity activity = (Activity)listener;
                PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                appVersion = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            // For example, SDK 30, model "M1" and version "2.0" give "Android 30 Model M1 Version
            // 2.0".
            request.setUserAgent("Android " + Build.VERSION.SDK_INT +
                    " Model " + Build.MODEL + " Version " + appVersion);
            request.setGcmtoken(gcmToken);

            // Each name field is read on its own. A missing key leaves only that field unset.
            if (profile != null) {
                UserInfo userInfo = new UserInfo();
                try {
                    userInfo.setName(profile.getString("first_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    userInfo.setSurname(profile.getString("last_name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    userInfo.setGender(profile.getString("gender"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                request.setUserInfo(userInfo);
            }
            // On IOException the result is null, and onPostExecute still passes it on as a
            // success.
            return service.registerFacebookUser(request).execute();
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
        // userProfile is null after a network failure, so implementers of onLoginSuccess must
        // handle null.
        this.listener.onLoginSuccess(userProfile);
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
        // After cancel, AsyncTask calls this instead of onPostExecute, so onLoginSuccess is not
        // called.
        this.listener.onLoginCancelled();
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
        // This runs on the UI thread before doInBackground starts.
        this.listener.onLoginStarted();
    }
}
