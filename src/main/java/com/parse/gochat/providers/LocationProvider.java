/*
 * Singleton wrapping a Play Services GoogleApiClient that spreads fused-location updates to
 * registered listeners. The constructor starts connecting right away; addListener registers a
 * listener, replays the last known location on the main thread and starts updates, which wait for
 * onConnected if the client is not connected yet. Updates are requested at balanced power with a
 * 1000 m smallest displacement, and a missing permission makes the request retry every 3 seconds.
 * The listener set, lastLocation and the two state flags are guarded by lock, and removing the
 * last listener stops updates.
 */
package com.parse.gochat.providers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.parse.gochat.MessengerApp;

import java.util.HashSet;

public class LocationProvider implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static LocationProvider instance = null;
    private String TAG = "LocationProvider";
    /**
     * Written by onLocationChanged and getLastLocation; addListener replays it to new listeners.
     */
    public Location lastLocation = null;
    /**
     * Unordered set, so delivery order is not defined and duplicate registrations collapse.
     */
    HashSet<LocationListener> listeners = new HashSet<LocationListener>();
    /**
     * Set only after requestLocationUpdates succeeds; it stops a second request while updates are
     * active.
     */
    boolean isListening = false;
    private GoogleApiClient apiClient;
    private final Object lock = new Object();
    private final Context context;
    /**
     * Records a start request made before the client connected; onConnected checks it, and
     * removing the last listener clears it.
     */
    private boolean waitingForConnect;

    public static synchronized LocationProvider getInstance() {
        if (instance == null) {
            instance = new LocationProvider(MessengerApp.getAppContext());
        }
        return instance;
    }


    private LocationProvider(Context context) {
        this.context = context;
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Connecting is asynchronous; onConnected or onConnectionFailed reports the outcome later.
        apiClient.connect();
    }

    /**
     * Returns null so it can serve as a Callable for Tasks.call; it passes lastLocation as read
     * when it runs, not when it was scheduled.
     */
    final Object notifyListener(LocationListener listener) {
        listener.onLocationChanged(lastLocation);
        return null;
    }

    final void startLocationUpdates() {
        synchronized (lock) {
            if (isListening) {
                Log.d(TAG, "Already listening");
                return;
            } else if (!apiClient.isConnected()) {
                Log.d(TAG, "Waiting for connect");
                waitingForConnect = true;
                return;
            }
            try {
                Log.d(TAG, "initing listener");
                // Balanced-power accuracy, and an update only after the device moves at least 1000
                // meters.
                LocationRequest r = LocationRequest.create()
                        .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                        .setSmallestDisplacement(1000);
                LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, r, this);
                isListening = true;
            } catch (SecurityException e) {
                // SecurityException means the location permission is missing. isListening stays
                // false, so the delayed call below makes a full new attempt every 3000 ms until it
                // succeeds.
                logNoPermission();
                // Retry after 3 seconds
                new Handler(Looper.getMainLooper()).postDelayed(() -> startLocationUpdates(), 1000 * 3);
                return;
            }
        }
    }

    public LocationProvider addListener(LocationListener listener) {
        synchronized (lock) {
            Log.d(TAG, "adding LocationListener");
            listeners.add(listener);
            if (lastLocation != null) {
                Log.d(TAG, "Setting location");
                // Run through the main-thread executor so the listener gets the cached location on
                // the main thread, not inside this lock.
                Tasks.call(TaskExecutors.MAIN_THREAD, () -> notifyListener(listener));
            }
            startLocationUpdates();
            return this;
        }
    }


    /**
     * Returns the last known location from Play Services and caches it.
     *
     * @return the last known location, or null if it is unavailable
     */
    public Location getLastLocation() {
        // Requires a connected client and either fine or coarse location permission; otherwise it
        // falls through and returns null.
        if (apiClient != null && apiClient.isConnected() &&
                (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            Location newLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (newLocation != null) {
                synchronized (lock) {
                    lastLocation = newLocation;
                    return newLocation;
                }
            }
        }
        Log.w(TAG, "Error getting current location");
        return null;
    }

    public LocationListener removeListener(LocationListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
            // When no listener remains, both flags are reset so the next addListener starts
            // updates again.
            if (listeners.size() == 0) {
                Log.d(TAG, "removing Location Listener (no more interested listeners)");
                waitingForConnect = false;
                isListening = false;
                if (apiClient != null && apiClient.isConnected()) {
                    Log.d(TAG, "removed last listener. Stopping location updates.");
                    LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
                    isListening = false;
                }
            }
            return this;
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        // Resumes a start that startLocationUpdates deferred because the client was not connected
        // yet.
        if (waitingForConnect) {
            startLocationUpdates();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.w(TAG, "Play Services Connection suspended. Whatever that means.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(TAG, "Something has gone wrong connecting to play services: " + connectionResult);
        logNoPermission();
    }

    private void logNoPermission() {
        Log.e(TAG, "no permission");
    }


    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            Log.wtf(TAG, "Got null location from Google Play Services (?) - ignoring.");
            return;
        }
        Log.d(TAG, "location changed lat: " + location.getLatitude() + " long: " + location.getLongitude());
        // The distance check only logs. Every non-null location is still stored and delivered, so
        // a 300 m move logs a warning and still notifies listeners.
        if (lastLocation != null) {
            float diff = lastLocation.distanceTo(location);
            Log.d(TAG, "Location changed by " + diff + " meters. Notifying app :)");
            if (diff < 500) {
                Log.w(TAG, "Ignored location change with only " + diff + " meters instead of at least 500");
            }
        }
        synchronized (lock) {
            lastLocation = location;
            // Listeners run while the lock is held, so their callbacks block addListener and
            // removeListener until they return.
            for (LocationListener l : listeners) {
                l.onLocationChanged(location);
            }
        }
    }
}
