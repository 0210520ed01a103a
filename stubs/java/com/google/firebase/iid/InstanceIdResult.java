// Stand-in for the Firebase Instance ID SDK's result (com.google.firebase.iid), written from this
// app's callers: they read only the token.
package com.google.firebase.iid;

public final class InstanceIdResult {
    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
