/*
 * Drives a Google Map of nearby gyms backed by Firebase, with almost all state held in static
 * fields that the map callbacks and the static builders share. onMapReady registers this object
 * for camera and marker events, centres the camera on the last known device position and draws a
 * 2000 m circle; the static builders draw on mMap, so they need onMapReady to have run first. When
 * the camera comes to rest far enough from the last rebuilt point, buildStops clears the map and
 * runs a GeoFire query. Once that query is ready, getGymData reads every gym and adds a marker,
 * and getGymStatus recolours the marker by team. buildGymLayout and getPlayerDetails fill the gym
 * detail views from live gym data and a numbered list of defenders, while addMarkers separately
 * adds one stop or monster marker per key, 10 ms apart.
 */
package com.parse.gochat.listeners;

import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.parse.gochat.R;
import com.parse.gochat.activities.DispatchActivity;
import com.parse.gochat.activities.MainActivity;
import com.parse.gochat.utils.AsyncGymImage;
import com.parse.gochat.utils.Utils;

import java.util.ArrayList;

public class MapGymTrackerListener extends MainActivity implements OnMapReadyCallback,
        GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {


    /**
     * Most recently added marker, reassigned by addMarkers and getGymData; onPause removes only
     * this one from the map and nulls it.
     */
    public static Marker marker;
    /**
     * Assigned in onMapReady; every static method that draws or moves the camera reads it, so none
     * may run before the map is ready.
     */
    public static GoogleMap mMap;
    /**
     * Search-area circle; onCameraIdle draws a new one after each rebuild, because clearing the
     * map removes the old one.
     */
    public static Circle circle;
    public static ArrayList<Marker> gymMarkers = new ArrayList<>();

    static Handler addHandler;
    static BitmapDescriptor stopsMarker;
    static BitmapDescriptor activeMarker;
    static BitmapDescriptor gymMarker;
    /**
     * One-element array holding field 1 of defender entry 0; getPlayerDetails lists only entries
     * whose field 1 matches it, and resets it to 0 when a new list starts.
     */
    static final int[] timeIndex = {0};

    /**
     * Set to {gym id, title} only when buildGymLayout shows a gym held by no team.
     */
    public static String[] notificationString;
    /**
     * Reference and listener of the gym whose detail views are currently filled, kept so
     * buildGymLayout can detach them before following another gym.
     */
    static DatabaseReference gymLayoutRef;
    static ValueEventListener gymLayoutListener;
    /**
     * "stops" selects /map/poi2 records and lets onCameraIdle rebuild the map; any other value
     * selects /map/monster records and turns the rebuild off.
     */
    public static String type = "stops";
    /**
     * Suppresses exactly one camera-idle rebuild: set by a marker tap or by addMarkers before a
     * camera move, and cleared at the end of every onCameraIdle.
     */
    static boolean keepStops = false;
    public static int dynamicMapZoom = 14;
    /**
     * Monster names indexed by id minus one, since ids in the data start at 1. Loaded when the
     * class initialises, so MainActivity.thisActivity must already be set by then.
     */
    public static String[] fullMonsterList = MainActivity.thisActivity.getResources().getStringArray(R.array.full_monster_list);

    /**
     * GeoFire radius in kilometres, matching radiusMeters: 2.0 km = 2000 m.
     */
    static double radiusKm = 2.0;
    /**
     * Gym keys from the current GeoFire query, cut at the first '%'; cleared at the start of each
     * query.
     */
    public static ArrayList<String> gymKeyList = new ArrayList<>();
    /**
     * Parallel lists filled in the order gym reads arrive: gymPostIndex.get(k) is the id of
     * gymPostList.get(k). buildGymLayout finds a gym by searching the ids, then reads the same
     * position in this list.
     */
    public static ArrayList<GetGymValues> gymPostList = new ArrayList<>();
    public static ArrayList<Integer> gymPostIndex = new ArrayList<>();

    /**
     * Keys and locations that addMarkers walks in step by index i; getGymLocation empties both.
     */
    static ArrayList<String> geoKeys = new ArrayList<>();
    static ArrayList<GeoLocation> geoLocations = new ArrayList<>();
    /** This map's latest query; gymsGeoQuery is shared with the stops map. */
    static GeoQuery lastQuery;

    /**
     * Radius of the drawn circle; it also sets the rebuild threshold in onCameraIdle, 0.66 × 2000
     * = 1320 m.
     */
    int radiusMeters = 2000;

    Location idleLocation;
    LatLng cameraPosition;


    /**
     * Removes the last added marker and nulls the shared reference; other markers stay on the map.
     */
    @Override
    public void onPause() {
        marker.remove();
        marker = null;
    }

    /**
     * Registers this object as the map's camera, marker and info-window listener. It then centres
     * the camera at zoom dynamicMapZoom on the last known position and draws the search circle
     * there.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.v("RIFTER", "GOOGLE MAP READY");
        mMap = googleMap;

        double longitude = 0;
        double latitude = 0;

        mMap.setOnCameraIdleListener(this);
        mMap.setOnCameraMoveListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);

        boolean GPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean passiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

        Location lastKnownLocation = null;

        // Providers are tried passive, then network, then GPS. Only the first enabled one is
        // asked, so a null fix from it is not retried with the others.
        if (passiveEnabled) {
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            Log.v("RIFTERSERVICE", "PASSIVE");
        } else if (networkEnabled) {
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Log.v("RIFTERSERVICE", "NETWORK");
        } else if (GPSEnabled) {
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Log.v("RIFTERSERVICE", "GPS");
        }

        // Showing the device location needs a granted location permission; without one the Maps
        // SDK throws SecurityException.
        mMap.setMyLocationEnabled(true);

        // With no enabled provider or no cached fix, the camera and circle fall back to latitude
        // 0, longitude 0.
        if (lastKnownLocation != null) {
            latitude = lastKnownLocation.getLatitude();
            longitude = lastKnownLocation.getLongitude();
        }

        LatLng currentLocation = new LatLng(latitude, longitude);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, dynamicMapZoom));

        circle = mMap.addCircle(new CircleOptions()
                .center(new LatLng(latitude, longitude))
                .radius(radiusMeters)
                .strokeColor(Color.parseColor("#330000AA"))
                .strokeWidth(1)
                .fillColor(Color.parseColor("#110000AA")));

        circle.setCenter(currentLocation);
    }

    /**
     * Starts a full rebuild around a point: it empties the map, shows the loading view and
     * launches the GeoFire query, whose callbacks add the markers and hide the loading view.
     */
    public static void buildStops(double thislatitude, double thislongitude) {
        mMap.clear();
        gymMarkers.clear();
        stopsLoadingLayout.setVisibility(View.VISIBLE);
        getGymLocation(thislatitude, thislongitude);
    }

    @Override
    public void onCameraMove() {
    }

    /**
     * Formats the time elapsed since an epoch-millisecond value as hours:minutes, and integer
     * division drops remainders. Example: 7,500,000 ms ago gives 7500 s, h = 2, m = (7500 − 7200)
     * / 60 = 5, so "02:05".
     */
    public static String getTimeDifference(long millis) {
        Long diff = System.currentTimeMillis() - millis;
        diff = diff / 1000;

        Long h = (diff / 3600);
        Long rh = (h * 3600);
        Math.floor(h);

        Long m = ((diff - rh) / 60);
        Math.floor(m);

        String hour = h.toString();
        String min = m.toString();

        // Only values under 10 get a leading zero, so 100 or more hours print with three digits,
        // such as "123:04".
        if (h < 10) {
            hour = "0" + h;
        }

        if (m < 10) {
            min = "0" + m;
        }

        return hour + ":" + min;
    }

    /**
     * Rebuilds the gym markers when the camera settles far from the point of the last rebuild,
     * unless keepStops asks to skip this one idle event.
     */
    @Override
    public void onCameraIdle() {
        cameraPosition = mMap.getCameraPosition().target;
        idleLocation = new Location("");
        idleLocation.setLatitude(cameraPosition.latitude);
        idleLocation.setLongitude(cameraPosition.longitude);
        if (!keepStops) {
            // The first idle event always rebuilds, because no reference point exists yet.
            // Example: a 1500 m move passes the 1320 m threshold and rebuilds, while a 1000 m move
            // keeps the markers.
            if (oldMapLocation == null || oldMapLocation.distanceTo(idleLocation) > radiusMeters * .66) {
                // The reference point moves even when type is not "stops", so later distances are
                // measured from here.
                oldMapLocation = idleLocation;
                if (type.equals("stops")) {
                    mMap.clear();
                    LatLng cameraTarget = mMap.getCameraPosition().target;
                    // buildStops clears the map again, so the circle is drawn after it.
                    if (cameraTarget != null) {
                        buildStops(cameraTarget.latitude, cameraTarget.longitude);
                    }
                    circle = mMap.addCircle(new CircleOptions()
                            .center(new LatLng(cameraTarget.latitude, cameraTarget.longitude))
                            .radius(radiusMeters)
                            .strokeColor(Color.parseColor("#330000AA"))
                            .strokeWidth(1)
                            .fillColor(Color.parseColor("#110000AA")));
                }
            }
        }

        // Cleared on every idle event, so a skip requested by a marker tap lasts only for the
        // camera move that the tap caused.
        keepStops = false;
    }

    /**
     * Adds one marker for geoKeys index i, then schedules index i + 1, so markers appear one at a
     * time. The keys parameter is only tested for null and compared with showMarkerKey; the paths
     * and the chain use geoKeys. Nothing happens when keys is null or geoKeys is empty.
     */
    public static void addMarkers(ArrayList<String> keys, final ArrayList<GeoLocation> geolocations, final int i) {

        if (keys != null) {
            stopsRef = null;
            stopsMarker = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET);
            gymMarker = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW);
            final BitmapDescriptor icon_gym = BitmapDescriptorFactory.fromResource(R.drawable.custom_gym);

            if (geoKeys.size() != 0) {
                // Stop and gym records live under /map/poi2 and monster records under
                // /map/monster, both in the secondary database.
                String path = "/map/poi2/" + geoKeys.get(i);

                if (!type.equals("stops")) {
                    path = "/map/monster/" + geoKeys.get(i);
                }

                stopsRef = DispatchActivity.secondaryDatabase.getReference(path);

                stopsRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Log.v("RIFTERQUERY", "ADD DATA");
                        GetValue record = dataSnapshot.getValue(GetValue.class);

                        activeMarker = stopsMarker;

                        String title = "";
                        String snippet = "";

                        if (!type.equals("stops")) {
                            title = "Rare monster sighted";
                            snippet = "";

                            if (record != null) {
                                snippet = snippet + "It's a " + record.getMonster(record.text);
                            }

                        } else {
                            // A loctype above 1 marks a gym, drawn yellow; any other value is
                            // shown as a Pokestop in violet.
                            if (record.getType(record.loctype) > 1) {
                                title = record.title;
                                activeMarker = icon_gym;
                                activeMarker = gymMarker;

                                snippet = "Gym";
                            } else {
                                title = record.title;

                                snippet = "Pokestop";
                            }
                        }

                        // geolocations must hold at least i + 1 entries; otherwise no marker is
                        // drawn for this key, but the chain still moves on.
                        if (geolocations.size() > i) {
                            marker = mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(geolocations.get(i).latitude, geolocations.get(i).longitude))
                                    .title(title)
                                    .icon(activeMarker)
                                    .snippet(snippet)
                            );

                            // When this key is the one asked to be revealed, its info window opens
                            // and the request is used up. keepStops stops the following camera
                            // move from rebuilding the map.
                            if (showMarkerKey != null && showMarkerKey.equals(keys.get(i))) {
                                Log.v("RIFTERHMMM", showMarkerKey);
                                marker.showInfoWindow();
                                showMarkerKey = null;

                                LatLng markerPosition = new LatLng(geolocations.get(i).latitude, geolocations.get(i).longitude);
                                keepStops = true;
                                mMap.moveCamera(CameraUpdateFactory.newLatLng(markerPosition));
                            }
                        } else {
                            Log.v("RIFTERQUERY", "SOMETHING WRONG");
                        }

                        // Detached after the first delivery, so each key is read once and a later
                        // change adds no duplicate marker.
                        stopsRef.removeEventListener(this);

                        // Keys are 10 ms apart, and the chain ends after the last index of
                        // geoKeys.
                        if (i < geoKeys.size() - 1) {
                            addHandler = new Handler();
                            addHandler.postDelayed(new Runnable() {
                                public void run() {
                                    addMarkers(geoKeys, geolocations, i + 1);
                                }
                            }, 10);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.v("RIFTERQUERY", "READ FAILED");
                    }
                });
            }
        }
    }

    /**
     * Target for Firebase's field-by-name mapping of a stop or monster record; fields missing from
     * the record keep their Java defaults.
     */
    public static class GetValue {

        public int loctype;
        public String title;
        public String expireat;
        public String text;
        public Long serverTimestamp;

        /**
         * Both getters return their argument unchanged; the callers pass the record's own field.
         */
        public String getMonster(String monsterid) {
            return monsterid;
        }

        public int getType(int type) {
            return type;
        }
    }

    /**
     * Collects gym keys within radiusKm km of the point. It fetches their data once GeoFire
     * reports the initial set is complete.
     */
    public static void getGymLocation(Double thislatitude, Double thislongitude) {

        GeoLocation center = new GeoLocation(thislatitude, thislongitude);

        // The previous rebuild's query is detached, so it adds no keys from the old area.
        if (lastQuery != null) lastQuery.removeAllListeners();
        // Gym positions come from the GeoFire index in the secondary database, while gym records
        // are read later from the default instance.
        gymsRef = DispatchActivity.secondaryDatabase.getReference("/map/geofire_gym2");

        GeoFire gymsGeoFire = new GeoFire(gymsRef);

        lastQuery = gymsGeoQuery = gymsGeoFire.queryAtLocation(center, radiusKm);

        geoKeys.clear();
        geoLocations.clear();
        gymKeyList.clear();

        gymsGeoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                // Keeps only the part before the first '%', so "17%a" becomes "17"; a key with no
                // '%' makes substring throw.
                key = key.substring(0, key.indexOf("%"));
                gymKeyList.add(key);
            }

            @Override
            public void onKeyExited(String key) {
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
            }

            // Runs once GeoFire has reported the keys initially inside the circle, and getGymData
            // reads them all in one pass.
            @Override
            public void onGeoQueryReady() {
                getGymData(gymKeyList);

                // An empty result leaves getGymData nothing to do, so the loading view is hidden
                // here and a toast explains the empty map.
                if (gymKeyList.size() == 0) {
                    stopsLoadingLayout.setVisibility(View.GONE);

                    Toast.makeText(MainActivity.thisActivity, "There are no Gyms detected in this area.", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                stopsLoadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads each gym record once, adds a grey marker for it, and records it in the parallel id and
     * gym lists that buildGymLayout searches. The reads run concurrently, so the lists fill in
     * arrival order, not key order.
     */
    public static void getGymData(ArrayList<String> gymKeys) {
        gymMarkers.clear();
        gymPostList.clear();
        gymPostIndex.clear();

        for (int i = 0; i < gymKeys.size(); i++) {
            String path = "/map/gym2/" + gymKeys.get(i);
            final int index = i;
            // Read once, so a later change to the record adds no second marker or entry.
            FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    GetGymValues gym = dataSnapshot.getValue(GetGymValues.class);
                    // A missing record gives null and is skipped, adding nothing to the map or the
                    // lists.
                    if (gym == null) return;

                    String title = gym.title;

                    stopsMarker = BitmapDescriptorFactory.fromResource(R.drawable.default_marker_grey);

                    marker = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(gym.latitude, gym.longitude))
                            .title(title)
                            .icon(stopsMarker)
                            .snippet("more...")
                    );

                    // The tag carries the gym id, so onInfoWindowClick can open that gym's page.
                    marker.setTag(gym.id);
                    // Starts a lasting listener that recolours this marker whenever the gym's
                    // status changes.
                    getGymStatus("" + gym.id, marker);
                    gymPostIndex.add(gym.id);
                    gymPostList.add(gym);

                    // Hides the loading view when the read for the last requested key returns,
                    // even if reads for earlier keys are still pending.
                    if (index >= gymKeys.size() - 1) {
                        stopsLoadingLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    System.out.println("The read failed: " + databaseError.getCode());
                }
            });
        }
    }

    /**
     * Target for Firebase's field-by-name mapping of a gym record; id ties it to its marker tag
     * and to its /map/gymdata and /map/gympokemon entries.
     */
    public static class GetGymValues {

        public int id;
        public String team;
        public String title;
        public String image;
        public Double longitude;
        public Double latitude;
    }

    /**
     * Keeps following /map/gymdata for one gym and sets the marker colour from the first
     * %%%-separated field: 1 is azure, 2 red, 3 yellow. Any other value, such as 0, leaves the
     * icon as it is. The listener is not detached here.
     */
    public static void getGymStatus(String gymKey, final Marker marker) {
        String path = "/map/gymdata/" + gymKey;
        FirebaseDatabase.getInstance().getReference(path).addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() != null) {
                    String valueString = dataSnapshot.getValue().toString();

                    final ArrayList<String> dataString = new ArrayList<>();
                    // Example: "2%%%…" splits to a first field of "2", which turns the marker red.
                    String[] split = valueString.split("%%%");

                    for (int i = 0; i < split.length; i++) {
                        dataString.add(split[i]);
                    }

                    if (marker != null) {
                        if (Integer.parseInt(dataString.get(0)) == 1) {
                            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
                        } else if (Integer.parseInt(dataString.get(0)) == 2) {
                            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                        } else if (Integer.parseInt(dataString.get(0)) == 3) {
                            marker.setIcon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getCode());
            }
        });
    }

    /**
     * Fills gymInfoContainer with a gym's defenders by reading numbered entries id___0, id___1, …
     * one after another until one is missing, then shows the container. Each entry splits on %%%
     * into timestamp, defender text, monster id and CP at positions 1 to 4.
     */
    public static void getPlayerDetails(final String id, final int number) {

        // Entry 0 starts a new list: old views are removed, and the container stays hidden while
        // entries load.
        if (number == 0) {
            timeIndex[0] = 0;
            gymInfoContainer.removeAllViewsInLayout();
            gymInfoContainer.setVisibility(View.GONE);
        }

        // Example: gym 42 reads /map/gympokemon/42___0, then 42___1, and so on.
        String path = "/map/gympokemon/" + id + "___" + number;
        final DatabaseReference ref = FirebaseDatabase.getInstance().getReference(path);

        ref.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Removed first, so each entry is delivered once and a later change cannot restart
                // the chain from this point.
                ref.removeEventListener(this);

                if (dataSnapshot.getValue() != null) {
                    String valueString = dataSnapshot.getValue().toString();

                    final ArrayList<String> dataString = new ArrayList<>();
                    String[] split = valueString.split("%%%");

                    for (int i = 0; i < split.length; i++) {
                        dataString.add(split[i]);
                    }

                    if (number == 0) {
                        // Entry 0's field 1 becomes the reference value that later entries must
                        // match.
                        timeIndex[0] = Integer.parseInt(dataString.get(1));
                        TextView title = new TextView(MainActivity.thisActivity);
                        title.setText("Current Defenders");
                        title.setTypeface(null, Typeface.BOLD);
                        title.setPadding(0, 0, 0, 5);
                        gymInfoContainer.addView(title);
                    }

                    // An entry whose field 1 differs from entry 0's is skipped, but the chain
                    // still goes on to the next number.
                    if (timeIndex[0] == Integer.parseInt(dataString.get(1))) {
                        TextView defenderText = new TextView(MainActivity.thisActivity);
                        defenderText.setPadding(0, 0, 0, 5);
                        defenderText.setText(dataString.get(2));
                        gymInfoContainer.addView(defenderText);

                        TextView monsterCP = new TextView(MainActivity.thisActivity);
                        monsterCP.setPadding(0, 0, 0, 40);
                        // Monster ids start at 1, so id 25 shows fullMonsterList[24], followed by
                        // a small "CP" label and the CP value.
                        monsterCP.setText(Html.fromHtml(fullMonsterList[Integer.parseInt(dataString.get(3)) - 1] + " - <small>CP</small>" + dataString.get(4)));
                        gymInfoContainer.addView(monsterCP);
                    }

                    // The next entry is requested only after this one is handled, so views are
                    // added in number order.
                    getPlayerDetails(id, number + 1);
                } else {
                    // The first missing number ends the chain; entries after it are never read.
                    gymInfoContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Fills the gym detail views from a live listener on /map/gymdata for one gym, so they refresh
     * whenever that data changes. The gym must already be in gymPostList, which getGymData fills.
     * The status splits on %%% into team, last-scan seconds, held-since seconds, monster id and
     * prestige points.
     */
    public static void buildGymLayout(final String gymid) {
        // Reset first so the previous gym's setting does not carry over; it is turned on below
        // only if Utils.gymStatus holds this id.
        gymNotificationSwitch.setChecked(false);

        String path = "/map/gymdata/" + gymid;
        // Only the shown gym's data is followed: the listener of the gym shown before is detached.
        if (gymLayoutRef != null) gymLayoutRef.removeEventListener(gymLayoutListener);
        gymLayoutRef = FirebaseDatabase.getInstance().getReference(path);
        gymLayoutListener = gymLayoutRef.addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String valueString = dataSnapshot.getValue().toString();

                // The text before the first '%' is the same team field that split() returns first;
                // it is read here to choose the branch.
                final String ownerTeam = valueString.substring(0, valueString.indexOf("%"));
                int gymIndex = gymPostIndex.indexOf(Integer.parseInt(gymid));
                GetGymValues gym = gymPostList.get(gymIndex);

                // Both arrays are indexed by the team code 0 to 3, the same codes that
                // getGymStatus maps to marker colours.
                String[] teamArray = new String[]{"None", "Mystic", "Valor", "Instinct"};
                String[] colorArray = new String[]{"#111111", "#0677EE", "#F3150A", "#FBD208"};

                if (Integer.parseInt(ownerTeam) != 0) {
                    final ArrayList<String> dataString = new ArrayList<>();
                    String[] split = valueString.split("%%%");

                    for (int i = 0; i < split.length; i++) {
                        dataString.add(split[i]);
                    }

                    int team = Integer.parseInt(dataString.get(0));
                    int points = Integer.parseInt(dataString.get(4));
                    String monsterId = dataString.get(3);
                    // Both times are stored in seconds and turned into milliseconds for
                    // getTimeDifference. For example, a gym changed 7500 s ago reads "Held for
                    // 02:05 hours".
                    Long timeChanged = Long.parseLong(dataString.get(2)) * 1000;
                    Long timeUpdated = Long.parseLong(dataString.get(1)) * 1000;

                    new AsyncGymImage(null).execute(gym.image, layoutGymImage);

                    gymLayoutName.setText(gym.title);
                    gymNotificationSwitch.setTag(gymid);
                    gymLayoutTeam.setText("Team: " + teamArray[team]);
                    gymLayoutTeam.setTextColor(Color.parseColor(colorArray[team]));
                    gymLayoutGuard.setText(fullMonsterList[Integer.parseInt(monsterId) - 1]);
                    gymLayoutPoints.setText("Prestige: " + points + ", level: " + Utils.getGymLevel(points));
                    gymLayoutChanged.setText("Held for " + getTimeDifference(timeChanged) + " hours");
                    gymLayoutUpdated.setText("Last scanned " + getTimeDifference(timeUpdated) + " hours ago");

                    if (Utils.gymStatus.indexOf(Integer.parseInt("" + gymNotificationSwitch.getTag())) > -1) {
                        Log.v("RIFTERGYMDATA", "" + gymNotificationSwitch.getTag());
                        gymNotificationSwitch.setChecked(true);
                    }

                    // Defenders are listed only for gyms owned by a team.
                    getPlayerDetails(gymid, 0);

                } else {
                    // Team 0 means no owner: the same views show placeholders, and no defenders
                    // are loaded.
                    new AsyncGymImage(null).execute(gym.image, layoutGymImage);

                    gymNotificationSwitch.setTag(gymid);
                    gymLayoutName.setText(gym.title);
                    gymLayoutTeam.setText("Team: None");
                    gymLayoutTeam.setTextColor(Color.parseColor(colorArray[0]));
                    gymLayoutGuard.setText("Guarded by: N/A");
                    gymLayoutPoints.setText("Presitge: N/A");
                    gymLayoutChanged.setText("Held for: N/A");
                    gymLayoutUpdated.setText("Last scanned: N/A");

                    notificationString = new String[]{gymid, gym.title};


                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getCode());
            }
        });
    }

    /**
     * Returning false keeps the map's default tap handling, which opens the info window and
     * centres the camera on the marker. keepStops makes the idle event after that move skip the
     * rebuild.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        keepStops = true;
        return false;
    }

    /**
     * Opens the gym info view for the tapped marker. The tag must hold the integer id set in
     * getGymData, since its string form is parsed back to an int.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        Utils.showSubView(gymInfoLayout);

        Utils.buildGymInfoPage(Integer.parseInt(marker.getTag() + ""));
    }
}
