/*
 * Draws a Google Map of stops around the camera centre. onMapReady registers this object for map
 * events, centres the camera on the last known location and draws the search circle. When the
 * camera settles far enough from the last search, onCameraIdle clears the map, redraws the circle
 * and calls buildStops. buildStops chains two GeoFire queries: the gym query finishes first and
 * then starts the stop query. Each key the stop query finds triggers a one-time record read, and
 * that read adds an azure marker. The map, query state and key lists are static fields, shared by
 * every instance and by the static methods.
 */
package com.parse.gochat.listeners;

import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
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
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.parse.gochat.activities.DispatchActivity;
import com.parse.gochat.activities.MainActivity;

import java.util.ArrayList;

public class MapListener extends MainActivity implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    /**
     * Set in onMapReady. The static query callbacks add markers to it, so they rely on onMapReady
     * having run first.
     */
    public static GoogleMap mMap;

    /**
     * Search-area circle. onCameraIdle adds a new one after each map clear.
     */
    public static Circle circle;
    /**
     * Holds the stop marker added last by getStopsData; each new marker overwrites it.
     */
    public static Marker marker;

    public static ArrayList<Marker> gymMarkers = new ArrayList<>();

    /**
     * onCameraIdle rebuilds the map only while this equals "stops".
     */
    public static String type = "stops";

    /**
     * Set by onMarkerClick so that the camera move after a marker tap does not clear the markers.
     * onCameraIdle resets it after every idle.
     */
    public static boolean keepStops = false;

    /**
     * Zoom used for the first camera move in onMapReady.
     */
    public static int dynamicMapZoom = 14;

    // geoquery
    static BitmapDescriptor stopsMarker;
    /**
     * GeoFire radius in km. 1 km matches radiusMeters of 1000 m, so the drawn circle covers the
     * queried area.
     */
    static double radiusKm = 1; // km
    public static ArrayList<String> gymKeyList = new ArrayList<>();
    static ArrayList<String> geoKeys = new ArrayList<>();
    /**
     * Keys from the latest gym query, each cut at its first '%'. If the list is empty when that
     * query is ready, the loading layout is hidden and a no-stops toast is shown.
     */
    static ArrayList<String> gymKeys = new ArrayList<>();
    static ArrayList<GeoLocation> geoLocations = new ArrayList<>();
    /** This map's latest stop query; gymsGeoQuery is shared with the gyms map. */
    static GeoQuery lastQuery;

    // map
    int radiusMeters = 1000; // meters
    /**
     * Camera centre at the latest idle; it is compared with oldMapLocation to decide on a rebuild.
     */
    Location idleLocation;
    LatLng cameraPosition;

    /**
     * Shows the loading layout before the chained queries start. The stop query's ready or error
     * callback, the gym query's error callback or an empty gym result hides it again.
     */
    public static void buildStops(double latitude, double longitude) {
        stopsLoadingLayout.setVisibility(View.VISIBLE);
        getGymLocations(latitude, longitude);
    }

    /**
     * Clears geoKeys and geoLocations, detaches this map's previous stop query and replaces gymsRef
     * and gymsGeoQuery with a query on the poi2 path. Each key found triggers its own record read.
     */
    public static void getAllLocations(Double latitude, Double longitude) {
        GeoLocation location = new GeoLocation(latitude, longitude);

        geoKeys.clear();
        geoLocations.clear();

        // intial marker build
        stopsMarker = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);

        if (lastQuery != null) lastQuery.removeAllListeners();
        gymsRef = DispatchActivity.secondaryDatabase.getReference("/map/geofire_poi2");
        lastQuery = gymsGeoQuery = new GeoFire(gymsRef).queryAtLocation(location, radiusKm); // radius in KM
        gymsGeoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, final GeoLocation location) {
                // Passes the position from the geo index rather than coordinates from the record,
                // so the marker sits where the index places the key.
                getStopsData(location.latitude, location.longitude, key);
            }

            @Override
            public void onKeyExited(String key) {

            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {

            }

            @Override
            public void onGeoQueryReady() {
                // Ready fires once the initial keys have been delivered. Their record reads may
                // still be pending, so markers can appear after the loading layout hides.
                stopsLoadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                stopsLoadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Starts the first of the two chained queries, against the gym index at the same centre and
     * radius. Its listener only collects keys; the stop query begins from its ready callback.
     */
    public static void getGymLocations(Double latitude, Double longitude) {
        GeoLocation location = new GeoLocation(latitude, longitude);

        gymKeys.clear();
        gymKeyList.clear();

        gymsRef = DispatchActivity.secondaryDatabase.getReference("/map/geofire_gym2");
        gymsGeoQuery = new GeoFire(gymsRef).queryAtLocation(location, radiusKm); // radius in KM
        gymsGeoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, final GeoLocation location) {
                // Keeps the text before the first '%', so a key "g17%x" is stored as "g17". A key
                // with no '%' gives index -1, and substring then throws.
                gymKeys.add(key.substring(0, key.indexOf("%")));
            }

            @Override
            public void onKeyExited(String key) {

            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {

            }

            @Override
            public void onGeoQueryReady() {
                // Starts the stop query whether or not gyms were found. An empty gym list only
                // adds the toast and hides the loading layout early.
                getAllLocations(latitude, longitude);
                if (gymKeys.size() == 0) {
                    stopsLoadingLayout.setVisibility(View.GONE);
                    Toast.makeText(thisActivity, "There are no Pokestops detected in this area.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                stopsLoadingLayout.setVisibility(View.GONE);
            }
        });
    }

    public static void getStopsData(Double latitude, Double longitude, String id) {

        // The record is stored under the same key as its geo index entry.
        String path = "/map/poi2/" + id;

        // Read once, so a later change to the record adds no second marker.
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                System.out.println("The read failed: " + databaseError.getCode());
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue returns null when the record does not exist: no marker then.
                GetValue record = dataSnapshot.getValue(GetValue.class);
                if (record == null) return;

                // The record's title becomes the marker snippet, shown under the fixed title in
                // the info window.
                String title = record.title;

                Log.v("RIFTERSTOPS", id + " " + String.valueOf(latitude) + " " + String.valueOf(longitude));

                // Uses mMap directly, so onMapReady must have assigned it before any record
                // arrives.
                marker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(latitude, longitude))
                        .title("Pokestop")
                        .icon(stopsMarker)
                        .snippet(title));
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.v("RIFTER", "GOOGLE MAP READY");

        mMap = googleMap;

        // Every listener is this object. keepStops links onMarkerClick to onCameraIdle.
        mMap.setOnCameraIdleListener(this);
        mMap.setOnCameraMoveListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);

        // get last known location service
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isPassiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

        // grab location
        Location lastKnownLocation = null;

        // Providers are tried in the order passive, network, GPS. Only the first enabled one is
        // asked, and its cached fix may be null.
        if (isPassiveEnabled) {
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            Log.v("RIFTERSERVICE", "PASSIVE");
        } else if (isNetworkEnabled) {
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Log.v("RIFTERSERVICE", "NETWORK");
        } else if (isGPSEnabled) {
            lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Log.v("RIFTERSERVICE", "GPS");
        }

        mMap.setMyLocationEnabled(true);

        // Without a fix, the camera and circle start at latitude 0, longitude 0.
        double latitude = 0, longitude = 0;
        if (lastKnownLocation != null) {
            latitude = lastKnownLocation.getLatitude();
            longitude = lastKnownLocation.getLongitude();
        }

        // update center w/ location

        LatLng currentLocation = new LatLng(latitude, longitude);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, dynamicMapZoom));

        // add circle
        circle = mMap.addCircle(new CircleOptions()
                .center(new LatLng(latitude, longitude))
                .radius(radiusMeters)
                .strokeColor(Color.parseColor("#330000AA"))
                .strokeWidth(1)
                .fillColor(Color.parseColor("#110000AA")));

        circle.setCenter(currentLocation);
    }

    @Override
    public void onCameraIdle() {
        // adjust map location to newly centered map

        // get map center
        cameraPosition = mMap.getCameraPosition().target;

        // An empty provider name is enough here: this Location only carries coordinates for
        // distanceTo.
        idleLocation = new Location("");
        idleLocation.setLatitude(cameraPosition.latitude);
        idleLocation.setLongitude(cameraPosition.longitude);

        if (keepStops == false) {
            // Rebuilds on the first idle, or once the centre has moved more than 0.66 × 1000 = 660
            // m. A 500 m pan keeps the current markers and the old reference point.
            if (oldMapLocation == null || oldMapLocation.distanceTo(idleLocation) > .66 * radiusMeters) {
                // Stored before the type check, so a pan while type is not "stops" still moves the
                // reference point.
                oldMapLocation = idleLocation;

                if (type.equals("stops")) {
                    // clear removes every marker and the circle, which is why the circle is added
                    // again below.
                    mMap.clear();

                    LatLng cameraTarget = mMap.getCameraPosition().target;
                    LatLng newLatLng = new LatLng(cameraTarget.latitude, cameraTarget.longitude);

                    // add circle
                    circle = mMap.addCircle(new CircleOptions()
                            .center(newLatLng)
                            .radius(radiusMeters)
                            .strokeColor(Color.parseColor("#330000AA"))
                            .strokeWidth(1)
                            .fillColor(Color.parseColor("#110000AA")));

                    if (cameraTarget != null)
                        buildStops(cameraTarget.latitude, cameraTarget.longitude);
                }
            }
        }

        // Reset after every idle, so a marker tap suppresses at most one rebuild.
        keepStops = false;
    }

    @Override
    public void onCameraMove() {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default behaviour of centring on the marker and opening
        // its info window. keepStops stops the camera move this causes from clearing the markers.
        keepStops = true;
        return false;
    }

    /**
     * Target of dataSnapshot.getValue: Firebase fills the public fields from children with the
     * same names. getMonster and getType return their argument, not the field.
     */
    public static class GetValue {
        public String title;
        public String expireat;
        public String text;
        public int loctype;
        public Long serverTimestamp;

        public String getMonster(String title) {
            return title;
        }

        public int getType(int loctype) {
            return loctype;
        }
    }

    /**
     * Public-field holder for a gym record: title, image, coordinates and a numeric id.
     */
    public static class GetGymValues {
        public String title;
        public String image;
        public Double latitude;
        public Double longitude;
        public int id;
    }
}
