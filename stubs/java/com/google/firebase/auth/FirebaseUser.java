// Stand-in for Firebase Authentication's FirebaseUser (never made: nobody is ever signed in).
package com.google.firebase.auth;

public abstract class FirebaseUser {
    public abstract String getEmail();
}
