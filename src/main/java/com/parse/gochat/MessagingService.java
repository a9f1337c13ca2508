/*
 * Receives Firebase Cloud Messaging pushes and only logs the data payload's "message" entry at
 * verbose level.
 */
package com.parse.gochat;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessagingService extends FirebaseMessagingService
{
    private void logMessage(String message)
    {
        Log.v("RIFTER", "MESSAGE: " + message);
    }

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        // A payload without a "message" key gives null, which logs as "MESSAGE: null".
        logMessage(message.getData().get("message"));
    }

}
