// Plain stand-in for Firebase Cloud Messaging's service: nothing delivers messages here; subclasses override onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called with each message received; does nothing unless overridden. */
    public void onMessageReceived(RemoteMessage message) {
    }
}
