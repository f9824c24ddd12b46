// Stand-in for Firebase Authentication: nobody is ever signed in; signing in gives a Task that has
// already failed, and signing out does nothing.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.StandInTask;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return new StandInTask<>(true, null, new Exception("Firebase Authentication is not available."));
    }

    public void signOut() {
    }
}
