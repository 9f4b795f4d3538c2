// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: a random token made once per
// install and kept in SharedPreferences; no push service is contacted.
package com.google.firebase.iid;

import android.app.AppGlobals;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id";
    private static final String TOKEN = "token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Completes on the main looper, like the real call; fails when no application is running. */
    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.call(() -> new InstanceIdResult(getToken()));
    }

    public synchronized String getToken() {
        // The real library takes its context from a content provider it adds to the manifest;
        // the application is read from the framework here instead.
        Application application = AppGlobals.getInitialApplication();
        if (application == null) {
            throw new IllegalStateException("No application to keep the instance id in");
        }
        SharedPreferences preferences = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = preferences.getString(TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + UUID.randomUUID();
            preferences.edit().putString(TOKEN, token).commit();
        }
        return token;
    }
}
