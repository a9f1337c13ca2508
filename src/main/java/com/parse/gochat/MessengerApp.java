package com.parse.gochat;

import android.app.Application;
import android.content.Context;

import com.parse.gochat.data.Levels;

/**
 * The application: gives the other parts the application context, and hands it to Levels, whose
 * rewards are read through it.
 */
public class MessengerApp extends Application {

    private static MessengerApp instance;

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Levels.getInstance().setContext(this);
    }
}
