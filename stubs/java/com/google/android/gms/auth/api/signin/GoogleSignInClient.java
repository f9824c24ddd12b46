// Stand-in for Google Sign-In's GoogleSignInClient: the sign-in Intent names an action that no
// component handles, and signing out always succeeds (there is nobody to sign out).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.StandInTask;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    // Limited to this app's own package, so no other app can answer it.
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(context.getPackageName());
    }

    public Task<Void> signOut() {
        return new StandInTask<>(true, null, null);
    }

    public Task<Void> revokeAccess() {
        return new StandInTask<>(true, null, null);
    }
}
