// Stand-in for Firebase's com.google.firebase.iid.InstanceIdResult: carries the stand-in token.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
