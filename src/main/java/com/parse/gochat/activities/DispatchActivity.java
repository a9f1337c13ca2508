/*
 * Launch router. On its first creation in the process it sets up the two static database
 * references and turns persistence off. It then starts the login check and opens TutorialActivity
 * on first run, MainActivity when logged in, or LoginActivity otherwise, finishing itself straight
 * away. It also builds an auth state listener that onStart adds to the auth field and onStop
 * removes.
 */
package com.parse.gochat.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.parse.gochat.providers.LoginProvider;
import com.parse.gochat.utils.Prefs;

public class DispatchActivity extends Activity
{
    public static FirebaseDatabase primaryDatabase;
    public static FirebaseDatabase secondaryDatabase;
    /**
     * Static so the setup runs once per process; FirebaseDatabase refuses setPersistenceEnabled
     * once a database instance is in use.
     */
    static boolean databasesConfigured = false;
    private FirebaseAuth auth;
    private FirebaseAuth.AuthStateListener authListener;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (!databasesConfigured)
        {
            primaryDatabase = FirebaseDatabase.getInstance();
            primaryDatabase.setPersistenceEnabled(false);
            secondaryDatabase = FirebaseDatabase.getInstance();
            secondaryDatabase.setPersistenceEnabled(false);
            databasesConfigured = true;
        }
        LoginProvider.getInstance().checkLoggedIn(this);

        authListener = new FirebaseAuth.AuthStateListener()
        {

            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth)
            {
                firebaseAuth.getCurrentUser();
            }
        };
        Prefs prefs = Prefs.getInstance();
        new LoginProvider().getCurrentUser();
        // The first-run flag is checked before login state, so a new install always sees the
        // tutorial first.
        if (prefs.getFirstTime())
        {
            startActivity(new Intent(this, TutorialActivity.class));
        } else
        {
            if (LoginProvider.getInstance().isLoggedIn())
            {
                startActivity(new Intent(this, MainActivity.class));
            } else
            {
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
        // Finishing right after the launch keeps this router out of the back stack.
        finish();
    }

    @Override
    public void onResume()
    {
        super.onStart();
        Log.v("DISPATCHTEST", "ONRESUME 1");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.v("DISPATCHTEST", "ONSTART 1");
        auth.addAuthStateListener(authListener);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.v("DISPATCHTEST", "ONSTOP 1");
        if (authListener != null)
        {
            auth.removeAuthStateListener(authListener);
        }
    }


}
