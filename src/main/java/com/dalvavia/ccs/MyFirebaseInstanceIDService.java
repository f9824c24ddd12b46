package com.dalvavia.ccs;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    static final InternetConnection internetConnection = new InternetConnection();
    DataLayer dataLayer;

    String regid;

    /**
     * Called by Firebase Messaging whenever a new push token is issued. The token is passed
     * straight to sendRegistrationToServer.
     */
    @Override
    public void onNewToken(String refreshedToken) {
        // Get updated InstanceID token.
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String pushToken) {
    }



}
