// Stand-in for Firebase Authentication's GoogleAuthProvider: gives a credential that nothing accepts.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential();
    }
}
