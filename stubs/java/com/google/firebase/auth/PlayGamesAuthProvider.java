// Stand-in for Firebase Authentication's PlayGamesAuthProvider: gives a credential that nothing accepts.
package com.google.firebase.auth;

public class PlayGamesAuthProvider {
    private PlayGamesAuthProvider() {
    }

    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential();
    }
}
