/*
 * Second step of Facebook login: it checks that the Graph profile carries an email. If it does, it
 * requests the Firebase instance id and hands the profile JSON on to InstanceIdCompleteListener.
 * Otherwise it hides progress, logs out of Facebook and shows a timed dialog saying an email is
 * required.
 */
package com.lorbevik.client.login;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorbevik.client.utils.AppLog;
import com.lorbevik.client.utils.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class GraphProfileCallback implements GraphRequest.GraphJSONObjectCallback {

    final FacebookLoginCallback facebookCallback;
    final LoginResult loginResult;

    GraphProfileCallback(FacebookLoginCallback callback, LoginResult result) {
        this.facebookCallback = callback;
        this.loginResult = result;
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        AppLog.logInfo(LoginActivity.TAG, response.toString());

        try {
            // getString throws JSONException when the key is absent. A profile without an email
            // therefore lands in the catch block, which repeats the same cleanup as the else
            // branch.
            if (object != null && object.getString("email") != null) {
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new InstanceIdCompleteListener(this, object));
            } else {
                this.facebookCallback.activity.showProgress(false);
                LoginManager.getInstance().logOut();
                AppUtils.showTimedDialog(this.facebookCallback.activity, "La mail è necessaria per l'utilizzo di MidaRa.");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            this.facebookCallback.activity.showProgress(false);
            LoginManager.getInstance().logOut();
            AppUtils.showTimedDialog(this.facebookCallback.activity, "La mail è necessaria per l'utilizzo di MidaRa.");
        }

    }

}
