// Stand-in for the Facebook SDK's com.facebook.GraphRequest: the "me" request answers, on the main
// looper, the fields named in "fields" from the profile of the signed-in account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the me request locally from the profile kept in the AccessToken, posting the result to
 * the main looper, where the SDK's GraphRequest instead queries the Graph API over the network.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject answer = null;
            String error = null;
            if (accessToken == null || accessToken.profile == null) {
                error = "An active access token must be used to query information about the current user.";
            } else {
                answer = new JSONObject();
                // Without "fields" the me request answers id and name.
                String fields = parameters.getString("fields", "id,name");
                try {
                    for (String field : fields.split(",")) {
                        Object value = accessToken.profile.opt(field.trim());
                        if (value != null) {
                            answer.put(field.trim(), value);
                        }
                    }
                } catch (JSONException e) {
                    answer = null;
                    error = e.getMessage();
                }
            }
            callback.onCompleted(answer, new GraphResponse(answer, error));
        });
    }
}
