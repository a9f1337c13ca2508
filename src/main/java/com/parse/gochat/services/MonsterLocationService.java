/*
 * Runs as a started Android service that turns device location updates into nearby-point,
 * rare-sighting and gym-ownership alerts, read from a Firebase database through GeoFire radius
 * queries. onCreate registers this instance for network or GPS updates and starts a repeating gym
 * check. Each onLocationChanged fetches the last known location, runs checkForStops at once and
 * runs checkForRare five seconds later. Query results land in static parallel lists that keep keys
 * beside locations, and static history lists hold keys already announced, so a key that is still
 * in them is not announced again. Alerts show a toast and a notification whose intent reopens
 * MainActivity with the marker key as an extra. onCreate must assign refInstance and
 * rareRefInstance before any check runs, because the checks read them.
 */
package com.parse.gochat.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.parse.gochat.R;
import com.parse.gochat.activities.MainActivity;
import com.parse.gochat.listeners.MapListener;
import com.parse.gochat.utils.Prefs;
import com.parse.gochat.utils.Utils;

import java.util.ArrayList;

/**
 * Acts as its own LocationListener: onCreate registers this instance with the LocationManager and
 * onDestroy removes it, so onLocationChanged is the entry point for the stop and rare checks.
 */
public class MonsterLocationService extends Service implements LocationListener {
    /**
     * Set in onCreate to the default database; checkForStops, notifyRare and defineRare build
     * their references from it, so they need onCreate to have run first.
     */
    public static FirebaseDatabase refInstance;
    /**
     * Reassigned by checkForStops and notifyRare on each call, so it only keeps the most recent
     * reference.
     */
    public static DatabaseReference ref;
    /**
     * Also the default database, set in onCreate and used only by checkForRare.
     */
    public static FirebaseDatabase rareRefInstance;
    /**
     * Written by both checkForRare and defineRare, so it refers to whichever of them ran last.
     */
    public static DatabaseReference rareRef;
    /**
     * Written only by notifyRare; checkForStops declares a local of the same name instead.
     */
    static GeoLocation newLocation;
    static GeoFire geoFire;
    /**
     * The current stop query; checkForStops detaches its listeners before replacing it, so
     * callbacks from an older query stop filling stopKeys.
     */
    static GeoQuery geoQuery;
    static GeoLocation rareNewLocation;
    static GeoFire rareGeoFire;
    /**
     * The current rare query; replaced on each checkForRare call after its listeners are removed.
     */
    static GeoQuery rareGeoQuery;
    /**
     * Gate for the rare alert: 0 lets the next new sighting raise one alert and sets it to 1,
     * which blocks further alerts until onGeoQueryReady sets it back to 0.
     */
    static int rareIndex = 0;
    /**
     * Set in seconds by notifyRare's key callbacks; checkForRare uses its own local of the same
     * name.
     */
    static Long nowTimestamp;
    public String keyValue;
    public String oldKey;
    public Context context = this;
    /**
     * Suppresses a second alert in defineRare once one has been raised; notifyRare clears it at
     * the start of a pass, and each of its key callbacks clears it again.
     */
    public boolean alertSent = false;
    public static Runnable runnable = null;
    /**
     * Keeps the gym polling handler from onCreate so onDestroy can cancel its pending runs.
     */
    public Handler handler = null;
    /**
     * False after onCreate and after onDestroy, true once onStart has run; public and static so it
     * can be read without an instance.
     */
    public static boolean mRunning;
    public static Prefs prefs = Prefs.getInstance();
    /**
     * rareKeys and rareLocations are parallel: entry i of each comes from the same sighting.
     * checkForRare appends the sighting it alerts on; notifyRare clears both and appends each
     * sighting it passes to defineRare.
     */
    public static ArrayList<String> rareKeys = new ArrayList();
    public static ArrayList<Long> rareAge = new ArrayList();
    public static ArrayList<GeoLocation> rareLocations = new ArrayList();
    /**
     * Keys and locations from the latest stop query, in the order GeoFire reported them; index 0
     * is the only one considered for an alert.
     */
    public static ArrayList<String> stopKeys = new ArrayList();
    public static ArrayList<GeoLocation> stopLocations = new ArrayList();
    /**
     * Stop keys already announced; checkForStops adds a key before reading its record, so a key in
     * this list is not looked up again.
     */
    public static ArrayList<String> stopHistory = new ArrayList();
    /**
     * Rare keys already handled. checkForRare adds each unexpired sighting it accepts, and
     * notifyRare drops the oldest entry when the list holds more than 10.
     */
    public static ArrayList<String> rareHistory = new ArrayList();
    /**
     * Per-query rare candidates, each {key, name, seconds remaining as text}, index-aligned with
     * monsterLocation and cleared at the start of each checkForRare call.
     */
    public static ArrayList<String[]> monsterObject = new ArrayList();
    public static ArrayList<GeoLocation> monsterLocation = new ArrayList();
    /**
     * Provider states, refreshed on every location update.
     */
    boolean isGPSEnabled;
    boolean isNetworkEnabled;
    boolean isPassiveEnabled;
    /**
     * Stays false until notifyRare's query reports ready, so sightings from that query's first
     * load are not read; this class only ever sets it to true.
     */
    boolean updateRare = false;
    /**
     * Last known location fetched in onLocationChanged; the delayed rare check reads this field
     * when it runs, not when it is scheduled.
     */
    Location listenerLocation = null;
    LocationManager locationManager;
    /**
     * Bound to the looper of the thread that constructs the service; it carries the five-second
     * delayed rare checks.
     */
    Handler changeHandler = new Handler();
    ArrayList<String> rareList = new ArrayList();

    /**
     * Looks for new rare sightings within 0.2 km of the given location when rare alerts are on. It
     * replaces the previous query, parses each entering key into an expiry and a name, and keeps
     * unexpired keys not seen before. It raises at most one alert until the query reports ready.
     * When rare alerts are off, it returns without touching the previous query or the lists.
     */
    public static void checkForRare(Location currentLocation) {
        Log.v("RIFTERRARE", "INIT CHECK");
        if (prefs.isNotificationsRareEnabled()){
            monsterObject.clear();
            monsterLocation.clear();

            // Detaches the previous query so its late callbacks cannot add to the lists just
            // cleared.
            if (rareGeoQuery != null) {
                rareGeoQuery.removeAllListeners();
            }

            Log.v("RIFTERRARE", "CHECK FOR RARE");

            // Fixed at call time and captured by the listener, so the remaining time is measured
            // from when the query started, not from when each key arrives.
            final Long nowTimestamp = System.currentTimeMillis() / 1000;

            // One-element arrays let the anonymous listener write these values, since captured
            // locals must be effectively final.
            final String[] expireAt = {""};
            final String[] monsterName = {""};

            rareNewLocation = new GeoLocation(currentLocation.getLatitude(), currentLocation.getLongitude());

            // Entries are bucketed by the first five digits of the current epoch second
            String timeBucket = nowTimestamp.toString().substring(0,5);
            // For a ten-digit second count such as 1234567890 the bucket is 12345, so the path
            // changes every 100000 seconds, about 27.8 hours.
            String path = "/map/geofire_monster3/" + timeBucket;

            Log.v("RIFTERRARE", path);

            rareRef = rareRefInstance.getReference(path);
            rareGeoFire = new GeoFire(rareRef);
            // GeoFire radii are in kilometres, so this covers 200 metres around the device.
            rareGeoQuery = rareGeoFire.queryAtLocation(rareNewLocation, 0.2);

            rareGeoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
                // Keys are expected as expiry milliseconds, then %%%, the name and a closing %%%.
                // Keys without %%% are logged and otherwise ignored.
                @Override
                public void onKeyEntered(String key, GeoLocation location) {
                    Log.v("RIFTERRARE", key);
                    int indexStart = key.indexOf("%%%");
                    if (indexStart != -1) {
                        // The expiry is everything before the first %, and the name lies between
                        // the first %%% and the last one.
                        expireAt[0] = key.substring(0, key.indexOf("%"));
                        monsterName[0] = key.substring(key.indexOf("%%%") + 3, key.lastIndexOf("%%%"));
                        // Worked example at a current time of 2000 seconds: key 2600000%%%Name%%%x
                        // gives an expiry of 2600000 ms, which is 2600 seconds, so 600 seconds
                        // remain.
                        Long timeRemaining = (((Long.parseLong(expireAt[0])) / 1000) - nowTimestamp);
                        // rareHistory is static, so a key accepted by any earlier call is skipped;
                        // an expired key is not recorded and is checked again if it enters later.
                        if (!rareHistory.contains(key)) {
                            if (timeRemaining > 0){
                                rareHistory.add(key);
                                monsterObject.add(new String[]{key, monsterName[0], timeRemaining.toString()});
                                monsterLocation.add(location);
                                // The alert uses entry 0 of monsterObject and monsterLocation, the
                                // first sighting collected since this call cleared the lists.
                                if (rareIndex == 0){
                                    rareIndex += 1;
                                    int messageTime =  Integer.parseInt(monsterObject.get(0)[2]);
                                    // Both parts are derived from a count of seconds. For example,
                                    // 754 gives "12:34" and 605 gives "10:05".
                                    int minutes = messageTime / 60; //since both are ints, you get an int
                                    int seconds = messageTime - (minutes * 60);

                                    String messageTitle = monsterObject.get(0)[1] + " sighting!";
                                    String messageBody = "Nearby for " + minutes + ":" + String.format("%02d", seconds);

                                    // Records the alerted sighting in the shared rare lists that
                                    // notifyRare also fills and clears.
                                    rareKeys.add(monsterObject.get(0)[0]);
                                    rareLocations.add(monsterLocation.get(0));

                                    // Trims before adding: at 6 entries the oldest is dropped and
                                    // the new key makes 6 again, so the list never holds more than
                                    // 6.
                                    if (MainActivity.rareAlertHistory.size() > 5) MainActivity.rareAlertHistory.remove(0);
                                    MainActivity.rareAlertHistory.add(monsterObject.get(0)[0]);

                                    // Slot 0 of rareAlertLocation and rareAlertObject holds only
                                    // the latest alert: it is overwritten when present and created
                                    // on the first alert.
                                    if (MainActivity.rareAlertLocation.size() > 0) {
                                        MainActivity.rareAlertLocation.set(0, monsterLocation.get(0));
                                        MainActivity.rareAlertObject.set(0, monsterObject.get(0));
                                    } else {
                                        MainActivity.rareAlertLocation.add(monsterLocation.get(0));
                                        MainActivity.rareAlertObject.add(monsterObject.get(0));
                                    }

                                    // Calls the static overload, which uses
                                    // MainActivity.thisActivity as its context because this static
                                    // method has no service instance.
                                    alertRare(messageTitle, messageBody, monsterObject.get(0)[0]);
                                }
                            }
                        }

                        Log.v("RIFTERRARE", "ENTERED: " + expireAt[0] + " " + monsterName[0] + " " + timeRemaining);
                    }
                }

                @Override
                public void onKeyExited(String key) {

                }

                @Override
                public void onKeyMoved(String key, GeoLocation location) {

                }

                // Lets the next new sighting raise an alert again.
                @Override
                public void onGeoQueryReady() {
                    Log.v("RIFTERRARE", "READY ");
                    rareIndex = 0;

                }

                @Override
                public void onGeoQueryError(DatabaseError error) {

                }
            });

        }
    }

    /**
     * Looks for points of interest within 0.2 km of the location and collects every key the query
     * reports. Once the query is ready, it announces only the first collected key, and only if
     * that key is not already in stopHistory. The announcement waits for a single read of that
     * point's record in defineStop.
     */
    public static void checkForStops(Location currentLocation) {
        // Stops are queried when either setting is on. The settings are read again when the
        // record arrives, so only a type whose switch is on is announced.
        if (prefs.isNotificationsStopsEnabled() || prefs.isNotificationsGymsEnabled()) {
            stopKeys.clear();
            stopLocations.clear();

            // Removes the previous query's listeners so they no longer add to stopKeys and
            // stopLocations.
            if (geoQuery != null) {
                geoQuery.removeAllListeners();
            }

            GeoLocation newLocation = new GeoLocation(currentLocation.getLatitude(), currentLocation.getLongitude());

            ref = refInstance.getReference("/map/geofire_poi2");
            geoFire = new GeoFire(ref);
            geoQuery = geoFire.queryAtLocation(newLocation, 0.2);

            geoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
                @Override
                public void onKeyEntered(String key, GeoLocation location) {
                    Log.v("RIFTERPRETEST", "ENTERED");

                    stopKeys.add(key);
                    stopLocations.add(location);
                }

                @Override
                public void onKeyExited(String key) {

                }

                @Override
                public void onKeyMoved(String key, GeoLocation location) {

                }

                @Override
                public void onGeoQueryReady() {
                    Log.v("RIFTERPRETEST", "READY " + stopKeys.size());
                    // Worked example: if keys A then B enter and A is already in stopHistory,
                    // nothing is announced on this ready event, even though B is new.
                    if (stopKeys.size() > 0){
                        if (!stopHistory.contains(stopKeys.get(0))){
                            // Recorded before the read completes, so a point whose record turns
                            // out missing or filtered by the settings is still not read again.
                            stopHistory.add(stopKeys.get(0));
                            defineStop(stopKeys.get(0), stopLocations.get(0));
                        }
                    }
                }

                // Reads /map/poi2/<key> once and chooses the label from loctype: values above 1
                // give the Gym label, and all others give the stop label.
                private void defineStop(final String stopKey, final GeoLocation alertLocation) {
                    Log.v("RIFTERPRETEST", "TEST3");
                    DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("/map/poi2/" + stopKey);
                    databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    MapListener.GetValue record = dataSnapshot.getValue(MapListener.GetValue.class);
                    // A stop whose record is missing is not announced.
                    if (record == null) return;

                    int locType = 0;
                    String alertText = "Pokestop";

                    if (record.loctype > 1) {
                        locType = 1;
                        alertText = "Gym";
                    }

                    // Worked cases: loctype 3 with gyms on and stops off passes both tests because
                    // locType is 1; loctype 1 with gyms off passes the first test through locType
                    // 0 and then needs stops on.
                    if (prefs.isNotificationsGymsEnabled() || locType < 1){
                        if (prefs.isNotificationsStopsEnabled() || locType > 0){

                            String title = "Near " + alertText;
                            String text = "at " + record.title;

                            // Exceptions from showing the alert are printed and kept inside the
                            // callback.
                            try {
                                alertStop(title, text, stopKey);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            databaseReference.removeEventListener(this);
                        } else {
                            databaseReference.removeEventListener(this);
                        }
                    } else {
                        databaseReference.removeEventListener(this);
                    }
                }


                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
                }


                @Override
                public void onGeoQueryError(DatabaseError error) {
                    Log.v("RIFTERPRETEST", "ERROR");

                }
            });
        }
    }

    /**
     * Shows a toast and a notification for a point, using MainActivity.thisActivity as context, so
     * that activity must be set when this runs. Tapping the notification brings MainActivity
     * forward with methodName stopsMap and the point key.
     */
    public static void alertStop (String title, String text, String key) {

        Toast.makeText(MainActivity.thisActivity, title + " " + text, Toast.LENGTH_LONG).show();

        // The vibration pattern waits 500 ms and then vibrates for 500 ms; the sound is a raw
        // resource addressed through an android.resource URI.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MainActivity.thisActivity)
                .setSmallIcon(R.drawable.appicon_new)
                .setContentTitle(title)
                .setContentText(text)
                .setVibrate(new long[]{500, 500})
                .setSound(Uri.parse("android.resource://" + MainActivity.thisActivity.getPackageName() + "/" + R.raw.single_low));

        Intent notificationIntent = new Intent(MainActivity.thisActivity, MainActivity.class);
        notificationIntent.putExtra("methodName", "stopsMap");
        notificationIntent.putExtra("markerKey", key);
        // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity instead of stacking a new one,
        // and delivers the extras to it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Request code 0 keeps this pending intent apart from the rare (1) and gym (4) ones;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one, so the newest key wins.
        PendingIntent pendingNotification = PendingIntent.getActivity(MainActivity.thisActivity, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pendingNotification);

        NotificationManager mNotificationManager =
                (NotificationManager) MainActivity.thisActivity.getSystemService(Context.NOTIFICATION_SERVICE);

        // With id 1, a new stop alert replaces the previous one instead of adding another; the
        // instance alertRare also uses id 1 when its method is not rareMap.
        int mNotificationId = 1;

        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }

    /**
     * Rebuilds the gym-ownership watch for every id in Utils.gymStatus. It detaches all listeners
     * from the last pass, clears the owner and index lists, and attaches one persistent listener
     * per gym. Each listener stores the team on its first callback and alerts when a later value
     * shows a different team. MainActivity.blockGymAlert is set to true before any of this.
     */
    public static void checkGymStatus() {
        Log.v("RIFTERCHECK", "" + Utils.gymStatus.size());

        MainActivity.blockGymAlert = true;
        Utils.gymOwner.clear();

        // gymListenerRef and gymListenerListener are index-aligned, so entry i of the second is
        // removed from entry i of the first.
        for (int i = 0; i < Utils.gymListenerRef.size(); i++) {
            Utils.gymListenerRef.get(i).removeEventListener(Utils.gymListenerListener.get(i));
        }

        Utils.gymListenerRef.clear();
        Utils.gymListenerListener.clear();
        Utils.gymNotificationIndex.clear();

        for (int i = 0; i < Utils.gymStatus.size(); i++) {
            final int gymId = Utils.gymStatus.get(i);
            String gymPath = "/map/gymdata/" + gymId;
            DatabaseReference gymDataRef = FirebaseDatabase.getInstance().getReference(gymPath);

            Log.v("RIFTERWTLF", gymPath);

            // The ref and listener are kept for removal as they are attached, so the next pass
            // detaches them even before their first callback.
            Utils.gymListenerRef.add(gymDataRef);
            // addValueEventListener returns the listener it registered, and that is what is stored
            // for later removal.
            Utils.gymListenerListener.add(gymDataRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String thisTeam;

                    // The team is the text before the first % of the node's value, for example 2
                    // from 2%..., and a missing value counts as team 0.
                    if (dataSnapshot.getValue() != null){
                        String node = dataSnapshot.getValue().toString();
                        thisTeam = node.substring(0, node.indexOf("%"));
                    } else {
                        thisTeam = "0";
                    }

                    // The first callback for a gym only records the current team as a baseline.
                    // Only later changes can alert.
                    if (Utils.gymNotificationIndex.indexOf(gymId) == -1) {
                        Log.v("RIFTERWTLF", "NOPE");
                        // gymNotificationIndex and gymOwner grow together here, so the position of
                        // a gym id in the index is also the position of its {id, team} pair in
                        // gymOwner.
                        Utils.gymNotificationIndex.add(gymId);
                        Utils.gymOwner.add(new Integer[]{gymId, Integer.parseInt(thisTeam)});
                    } else {
                        Log.v("RIFTERWTLF", "YEP 1");
                        int gymNotificationIdx = Utils.gymNotificationIndex.indexOf(gymId);
                        // Only an existing value can alert, so a deleted node never triggers one.
                        if (dataSnapshot.getValue() != null && gymNotificationIdx > -1) {
                            if (Utils.gymOwner.get(gymNotificationIdx)[1] != Integer.parseInt(thisTeam)) {
                                Log.v("RIFTERWTLF", "YEP 2");
                                // Stores the new team first, so the same team arriving again does
                                // not alert twice.
                                Utils.gymOwner.get(gymNotificationIdx)[1] = Integer.parseInt(thisTeam);
                                alertGym(gymId);
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            }));
        }
    }

    /**
     * Looks up the gym's record under /map/gym2 and hands its title to buildNotification.
     */
    public static void alertGym (final int gymId) {
        String gymPath = "/map/gym2/" + gymId;
        DatabaseReference gymRef = FirebaseDatabase.getInstance().getReference(gymPath);

        // Read once, so a later change to this gym record builds no second notification.
        gymRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                GetValue record = dataSnapshot.getValue(GetValue.class);

                String title = "Gym Alert";
                String text = record.title + " changed ownership";

                buildNotification(title, text, gymId);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Same toast and notification steps as alertStop, but the intent carries gymNotificationName
     * stopsGym and the id as text. Request code and notification id 4 keep gym alerts in their own
     * slot, so they neither replace nor are replaced by stop or rare alerts.
     */
    public static void buildNotification(String title, String text, int gymId) {
        Toast.makeText(MainActivity.thisActivity, title + " " + text, Toast.LENGTH_LONG).show();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MainActivity.thisActivity)
                .setSmallIcon(R.drawable.appicon_new)
                .setContentTitle(title)
                .setContentText(text)
                .setVibrate(new long[]{500, 500})
                .setSound(Uri.parse("android.resource://" + MainActivity.thisActivity.getPackageName() + "/" + R.raw.single_low));

        Intent notificationIntent = new Intent(MainActivity.thisActivity, MainActivity.class);
        notificationIntent.putExtra("gymNotificationName", "stopsGym");
        notificationIntent.putExtra("markerKey", "" + gymId);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent pendingNotification = PendingIntent.getActivity(MainActivity.thisActivity, 4, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pendingNotification);

        NotificationManager mNotificationManager =
                (NotificationManager) MainActivity.thisActivity.getSystemService(Context.NOTIFICATION_SERVICE);

        int mNotificationId = 4;

        mNotificationManager.notify(mNotificationId, mBuilder.build());
    }

    /**
     * Deserialisation target for gym and monster records: Firebase fills the public fields whose
     * names match child keys. alertGym reads title; defineRare reads text, expireat,
     * expireat_timestamp, latitude and longitude. getMonster and getType return their argument
     * unchanged.
     */
    public static class GetValue {
        public String text;
        public Long serverTimestamp;
        public int loctype;
        public String getMonster(String monster) {
            return monster;
        }

        public int getType(int type) {
            return type;
        }
        public String title;
        public float latitude;
        public float longitude;
        public String expireat;
        public String expireat_timestamp;

    }

    /**
     * Reads /map/poi2/<key> once and applies the same type and settings tests as defineStop; it
     * builds the title and text but raises no alert, and each branch only detaches the listener.
     */
    public void definePoint(final String stopKey) {
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("/map/poi2/" + stopKey);
        databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                MapListener.GetValue record = dataSnapshot.getValue(MapListener.GetValue.class);

                int locType = 0;
                String alertText = "Pokestop";

                if (record.loctype > 1) {
                    locType = 1;
                    alertText = "Gym";
                }

                if (prefs.isNotificationsGymsEnabled() || locType < 1) {
                    if (prefs.isNotificationsStopsEnabled() || locType > 0) {

                        String title = "Near " + alertText;
                        String text = "at " + record.title;

                        databaseReference.removeEventListener(this);
                    } else {
                        databaseReference.removeEventListener(this);
                    }
                } else {
                    databaseReference.removeEventListener(this);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Instance variant of the rare alert, with this service as context. The notification id is 2
     * when method is rareMap and 1 otherwise. Request code 1 is shared with the static overload,
     * so the newest marker key overwrites the pending intent's extras for both.
     */
    public void alertRare(String title, String text, String method, String key, Long timeRemaining) {
        //timeRemaining in seconds
        int notificationCode = 1;

        Toast.makeText(MonsterLocationService.this, title + " " + text, Toast.LENGTH_LONG).show();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MonsterLocationService.this)
                .setSmallIcon(R.drawable.appicon_new)
                .setContentTitle(title)
                .setContentText(text)
                .setVibrate(new long[]{500, 500})
                .setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.single_low));

        Intent notificationIntent = new Intent(MonsterLocationService.this, MainActivity.class);
        notificationIntent.putExtra("methodName", "rareMap");
        notificationIntent.putExtra("markerKey", key);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent pendingNotification = PendingIntent.getActivity(MonsterLocationService.this, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pendingNotification);

        if (method.equals("rareMap")) notificationCode = 2;

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationCode, mBuilder.build());

    }

    /**
     * Static variant used by checkForRare, with MainActivity.thisActivity as context, notification
     * id 2 and request code 1.
     */
    public static void alertRare(String title, String text, String markerKey) {
        int notificationCode = 2;

        Toast.makeText(MainActivity.thisActivity, title + " " + text, Toast.LENGTH_LONG).show();

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MainActivity.thisActivity)
                .setSmallIcon(R.drawable.appicon_new)
                .setContentTitle(title)
                .setContentText(text)
                .setVibrate(new long[]{500, 500})
                .setSound(Uri.parse("android.resource://" + MainActivity.thisActivity.getPackageName() + "/" + R.raw.single_low));

        Intent notificationIntent = new Intent(MainActivity.thisActivity, MainActivity.class);
        notificationIntent.putExtra("methodName", "rareMap");
        notificationIntent.putExtra("markerKey", markerKey);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent pendingNotification = PendingIntent.getActivity(MainActivity.thisActivity, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setContentIntent(pendingNotification);

        NotificationManager mNotificationManager = (NotificationManager) MainActivity.thisActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationCode, mBuilder.build());

    }

    /**
     * Reads /map/monster/<key> once and, if both expiry fields are present, raises one rare alert
     * unless alertSent is already true. timeRemaining is expireat_timestamp minus the nowTimestamp
     * argument, which notifyRare passes in seconds.
     */
    public void defineRare(final String monsterKey, final Long nowTimestamp) {
        rareRef = refInstance.getReference("/map/monster/" + monsterKey);

        rareRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                GetValue record = dataSnapshot.getValue(GetValue.class);
                if (record.expireat != null && record.expireat_timestamp != null) {
                    String expireAt = record.expireat;
                    Long serverExpireTimestamp = Long.parseLong(record.expireat_timestamp);

                    // The offset starts at the last +, or failing that at the last -. For
                    // YYYY-MM-DDThh:mm:ss+hh:mm the result is YYYY-MM-DD hh:mm:ss: the T becomes a
                    // space and the offset is dropped.
                    int utcIndex = expireAt.lastIndexOf("+");
                    if (utcIndex <= -1) {
                        utcIndex = expireAt.lastIndexOf("-");
                    }
                    int dateIndex = expireAt.indexOf("T");

                    String expireDate = expireAt.substring(0, dateIndex) + " " + expireAt.substring(dateIndex + 1, utcIndex);

                    Long timeRemaining = serverExpireTimestamp - nowTimestamp;

                    Log.v("RIFTEREXPIRE", expireDate + " " + serverExpireTimestamp + " " + record.text + " " + monsterKey + " " + timeRemaining + " " + nowTimestamp + " " + record.latitude + " " + record.longitude);

                    String title = "Rare monster";
                    String text = record.text + " sighted nearby";

                    // notifyRare's next key callback may clear alertSent before this read
                    // completes, so the flag blocks only reads that finish before then.
                    if (alertSent) {
                        Log.v("RARELIST", "BLOCKED " + record.text);
                    } else {
                        Log.v("RARELIST", "PASSED " + record.text);
                        try {
                            alertRare(title, text, "rareMap", monsterKey, timeRemaining);
                            alertSent = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        rareRef.removeEventListener(this);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Runs a 1.0 km query on /map/geofire_monster2 and, once updateRare is true, passes each
     * entering sighting that still has time left to defineRare. It clears alertSent, rareKeys,
     * rareLocations and rareAge first, even when rare alerts are off.
     */
    public void notifyRare(Location currentLocation) {

        alertSent = false;

        rareKeys.clear();
        rareLocations.clear();
        rareAge.clear();

        if (prefs.isNotificationsRareEnabled()){

            Log.v("RIFTERNOTIFY", "NOTIFY RARE");

            double latitude = currentLocation.getLatitude();
            double longitude = currentLocation.getLongitude();

            rareList.clear();

            newLocation = new GeoLocation(latitude, longitude);

            ref = refInstance.getReference("/map/geofire_monster2");
            geoFire = new GeoFire(ref);
            GeoQuery rareQuery = geoFire.queryAtLocation(newLocation, 1.0);

            rareQuery.addGeoQueryEventListener(new GeoQueryEventListener() {

                @Override
                public void onKeyEntered(String rawKey, GeoLocation location) {

                    alertSent = false;

                    nowTimestamp = System.currentTimeMillis() / 1000;

                    // The key passed on starts at the first -, which it keeps, and runs to the
                    // end.
                    int keyIndex = rawKey.indexOf("-");

                    String key = rawKey.substring(keyIndex, rawKey.length());

                    int indexEnd = rawKey.indexOf("%");

                    // The leading digits before the first % are milliseconds, turned into seconds
                    // here.
                    Long alertTimestamp = Long.parseLong(rawKey.substring(0, indexEnd)) / 1000;

                    // Worked example at 2000 seconds: raw key 2600000%x-abc gives key -abc,
                    // alertTimestamp 2600 and 600 seconds remaining.
                    Long remainingToAlert = (alertTimestamp - nowTimestamp);

                    // Drops the oldest handled rare key when more than 10 are held; nothing is
                    // added to rareHistory here.
                    if (rareHistory.size() > 10) {
                        rareHistory.remove(0);
                    }

                    Log.v("RIFTERGEOKEYRAW", rawKey + " " + nowTimestamp + " " + alertTimestamp + " " + remainingToAlert);

                    // The five-minute threshold only picks the log tag: 600 seconds from the
                    // example logs as FAIL yet can still be read below.
                    if (remainingToAlert < (5 * 60)) {
                        Log.v("RIFTERGEOKEYPASS", "" + remainingToAlert);
                    } else {
                        Log.v("RIFTERGEOKEYFAIL", "" + remainingToAlert);
                    }

                    // Keys reported before the first ready event are skipped because updateRare is
                    // still false.
                    if (((remainingToAlert) > 0) && updateRare) {

                        defineRare(key, nowTimestamp);
                        rareKeys.add(key);
                        rareLocations.add(location);
                    }

                }

                @Override
                public void onKeyExited(String s) {

                }


                @Override
                public void onKeyMoved(String s, GeoLocation location) {

                }

                @Override
                public void onGeoQueryReady() {

                    updateRare = true;
                }

                @Override
                public void onGeoQueryError(DatabaseError error) {

                }
            });
        }
    }

    /**
     * Returns null, so the service cannot be bound and runs only when started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mRunning = false;

        refInstance = FirebaseDatabase.getInstance();
        rareRefInstance = FirebaseDatabase.getInstance();

        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        boolean checkGPS = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean checkNetwork = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean checkPassive = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

        // Without either location permission, onCreate returns here, so no updates are requested
        // and the gym polling below is not started.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Network is preferred over GPS; updates come at least 10000 ms apart and after at least
        // 200 m of movement. With neither provider on, nothing is requested.
        if (checkNetwork){
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 200, this);
        } else if (checkGPS){
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 200, this);
        }

        // Re-check gym ownership every second until the gyms have been checked
        final Handler gymsHandler = handler = new Handler();
        // Posted at once and posted again every 1000 ms while Utils.checkedGyms is false. Each run
        // rebuilds every gym listener, so each gym's baseline is recorded afresh on each pass
        // until the flag stops the loop.
        gymsHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Utils.gymNotificationIndex != null && Utils.gymNotificationIndex.size() > 0){
                    Utils.gymNotificationIndex.clear();
                }
                checkGymStatus();
                if (!Utils.checkedGyms){
                    gymsHandler.postDelayed(this, 1000);
                }
            }
        });

    }


    @Override
    public void onStart(Intent intent, int startId) {

        super.onStart(intent, startId);

        mRunning = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mRunning = false;
        // Ends what onCreate and the location updates started: the updates, the gym polling and
        // the pending rare checks.
        locationManager.removeUpdates(this);
        if (handler != null) handler.removeCallbacksAndMessages(null);
        changeHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Uses the provider's last known location instead of the location passed in, preferring
     * network over GPS. Stops are checked at once and rare sightings five seconds later.
     */
    @Override
    public void onLocationChanged(final Location location) {

        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        isPassiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // With neither provider enabled, listenerLocation keeps its previous value, which is null
        // before any fetch.
        if (isNetworkEnabled) {
            listenerLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Log.v("RIFTERSERVICE2", "NETWORK");
        } else if (isGPSEnabled) {
            listenerLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Log.v("RIFTERSERVICE2", "GPS");
        }

        Log.v("RIFTERLOCATIONCHANGED", "MAIN LISTENER " + location);
        checkForStops(listenerLocation);

        // Each update posts another delayed check without cancelling earlier ones; onDestroy
        // clears them all.
        changeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkForRare(listenerLocation);
            }
        }, 5000);
    }
}
