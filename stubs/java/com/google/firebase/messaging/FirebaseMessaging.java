// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: no push token is ever issued, so
// getToken() gives a Task that never finishes.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.StandInTask;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        return new StandInTask<>(false, null, null);
    }
}
