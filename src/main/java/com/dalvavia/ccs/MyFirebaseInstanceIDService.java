/*
 * Receives new push tokens from Firebase Cloud Messaging, stores each one locally under
 * gcm_registration_id and uploads it for the stored online user.
 */
package com.dalvavia.ccs;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.IOException;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    static final InternetConnection internetConnection = new InternetConnection();
    DataLayer dataLayer;

    String regid;

    @Override
    public void onNewToken(String refreshedToken) {
        // Get updated InstanceID token.
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String pushToken) {
        dataLayer = ((Core) getApplication()).d;
        dataLayer.setOption("gcm_registration_id", pushToken);
        // The user id comes from the stored option, defaulting to 0 when none is saved, and is set
        // on the shared static connection before the upload. An IOException is printed, and the
        // token stays saved locally.
        internetConnection.setUser(Integer.parseInt(dataLayer.getOption("online_user_id", "0")));
        try {
            internetConnection.updateRegId(pushToken);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



}
