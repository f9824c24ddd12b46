// Stand-in for Google Sign-In's GoogleSignInAccount: never made, as sign-in never succeeds.
package com.google.android.gms.auth.api.signin;

public abstract class GoogleSignInAccount {
    public abstract String getIdToken();

    public abstract String getServerAuthCode();
}
