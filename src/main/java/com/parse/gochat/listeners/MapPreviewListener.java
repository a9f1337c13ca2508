/*
 * Shows a heat map of sightings for the monster chosen in preferences. onMapReady registers this
 * object for map events and centres the camera on the previous search centre or on the last known
 * location. When the camera settles 15 km or more from the last search point, onCameraIdle clears
 * the map and calls checkForSpawns with baseIndex. checkForSpawns does one of four things: it
 * redraws a cached heat layer, does nothing for the first spinner entry, prompts a purchase, or
 * runs a GeoFire query. That query collects its keys into heatList and draws them once it is
 * ready. The map, heat data and query state are static, shared by all instances.
 */
package com.parse.gochat.listeners;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.firebase.database.DatabaseError;
import com.google.maps.android.heatmaps.Gradient;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.parse.gochat.R;
import com.parse.gochat.activities.DispatchActivity;
import com.parse.gochat.activities.MainActivity;
import com.parse.gochat.utils.Constants;
import com.parse.gochat.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class MapPreviewListener extends MainActivity implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    /**
     * Assigned in onMapReady. checkForSpawns reads its camera position, so it must run after that.
     */
    public static GoogleMap mMap;
    public static Circle circle;

    /**
     * onCameraIdle only searches while this equals "stops".
     */
    public static String type = "stops";

    /**
     * Zoom for the camera move in onMapReady, wider than the stops map's 14.
     */
    public int mapZoom = 11;

    static boolean keepStops = false;

    // map
    Location idleLocation;
    LatLng cameraPosition;

    /**
     * Gradient needs the colour and start-point arrays to be the same length, with the start
     * points rising. Here blue begins at 0.2 of peak intensity and white at the peak.
     */
    public int[] heatColors = {Color.rgb(0, 0, 180), Color.rgb(255, 255, 255)};
    float[] startPoints = {0.2f, 1f};
    Gradient heatGradient = new Gradient(heatColors,startPoints);

    /**
     * Looked up through the shared thisActivity when each instance is built. That activity's
     * layout must already contain heat_map_image, or findViewById gives null.
     */
    ImageView mapImage = (ImageView) thisActivity.findViewById(R.id.heat_map_image);

    /**
     * Camera target at the latest checkForSpawns call. onMapReady reopens the map there instead of
     * at the device location.
     */
    public static LatLng mapCenter;

    public void generateStaticHeatMap() {
    }

    public static TileOverlay mOverlay;
    public static HeatmapTileProvider mProvider;

    /**
     * checkForSpawns treats an index equal to this as a fresh search. onGeoQueryReady compares
     * index - 1 with baseIndex - history to decide whether to draw.
     */
    public static int baseIndex = 14756;
    public static int history = 0;

    /**
     * Query radius in km. onCameraIdle also uses it × 1000 = 15000 m as the distance that triggers
     * a new search.
     */
    public static int spawnsRadius = 15;
    /**
     * Counts calls that are not fresh searches; it is capped at the last index of loadingText.
     */
    public static int spawnsPass = 0;
    /**
     * Keys entered since the last fresh search. It is only logged.
     */
    public static int numberOfMonsters = 0;
    public static ArrayList<String[]> monsterObject = new ArrayList<>();
    public static ArrayList<GeoLocation> monsterLocation = new ArrayList<>();
    /**
     * Sighting positions drawn as the heat layer. They are kept between calls so a cached map can
     * be redrawn without a query.
     */
    public static ArrayList<LatLng> heatList = new ArrayList<>();
    /** This map's latest search; spawnGeoQuery is shared with the spawns map. */
    static GeoQuery lastQuery;

    /**
     * Returns the text between the first and last "%%%". "a%%%X%%%b" gives "X". Returns null when
     * there is no "%%%".
     */
    public static String getMonsterName(String input) {

        String output;

        if (input.indexOf("%%%") == -1) {
            output = null;
        } else {
            // With exactly one "%%%", the end index lies before the start and substring throws
            // StringIndexOutOfBoundsException.
            output = input.substring(input.indexOf("%%%") + 3, input.lastIndexOf("%%%"));
        }

        return output;
    }

    /**
     * Searches around the current camera target. Calling with baseIndex starts over: it clears
     * heatList, the counters and the map. Any other index counts as a follow-up pass and keeps
     * them.
     */
    public void checkForSpawns(final Location location, final int index) {

        // reset map
        spawnRef = null;

        LatLng cameraTarget = mMap.getCameraPosition().target;

        Location cameraLocation = new Location("");
        cameraLocation.setLatitude(cameraTarget.latitude);
        cameraLocation.setLongitude(cameraTarget.longitude);

        // mapCenter follows every call, including calls that end without a query.
        mapCenter = cameraTarget;

        // Lowercased so the comparisons, purchase ids and database path share one form. A cached
        // map with data is redrawn from heatList without a read. The first monsters_first_index
        // entry, lowercased with spaces as underscores, means nothing is chosen and nothing
        // happens; for example, an entry "Any Type" matches "any_type". Any other setting goes
        // through the purchase checks.
        String mySpawnSetting = prefs.getSpawns().toLowerCase();

        // if map is cached, use last query to display
        if (prefs.getMapCached() && heatList.size() > 0) {

            // onCameraMove clears the cached flag, so any pan forces the query path on the next
            // search.
            mProvider = new HeatmapTileProvider.Builder().data(heatList).gradient(heatGradient).build();
            mOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(mProvider));

            // check for empty
        } else if (mySpawnSetting.toLowerCase().equals(Arrays.asList(thisActivity.getResources().getStringArray(R.array.monsters_first_index)).get(0).toLowerCase().replace(" ", "_"))) {

            // first index selected, do nothing

            // check if purchased if not first index
        } else {

            // A monster listed in purchaseSingles needs its own "single_<name>" purchase, and one
            // listed in purchasePack needs "monster_pack". The query runs only when neither check
            // asks for a purchase.
            Log.v("RIFTERFILTER", mySpawnSetting);
            String checkMonster = "SKU_" + mySpawnSetting.toUpperCase();

            // prompt to purchase if map or monster
            if (!Utils.inventory.hasPurchase("single_" + mySpawnSetting.toLowerCase()) && Constants.purchaseSingles.contains(mySpawnSetting)) {
                new MainActivity().purchaseMap("single_" + mySpawnSetting.toLowerCase());
            } else if (!Utils.inventory.hasPurchase("monster_pack") && Constants.purchasePack.contains(mySpawnSetting)) {
                new MainActivity().purchaseMap("monster_pack");

                // else go get data
            } else {

                // A fresh search resets the counters, shows the loading layout and wipes the heat
                // data and the map before new keys arrive.
                if (index == baseIndex) {
                    spawnsPass = 0;
                    numberOfMonsters = 0;
                    mapLoadingLayout.setVisibility(View.VISIBLE);
                    Log.v("RIFTERSPAWN2", "CLEARING HEATLIST");
                    heatList.clear();

                    if (mMap != null)
                        mMap.clear();
                } else {
                    // update text loading
                    spawnsPass++;
                }

                // Keeps spawnsPass within loadingText: with 4 entries it never exceeds 3.
                if (spawnsPass >= (loadingText.length - 1))
                    spawnsPass = loadingText.length - 1;

                Log.v("RIFTERSPAWN2", "CHECKING FOR " + prefs.getSpawns().toLowerCase());
                mapLoadingText.setText("Searching for recent\n"+uppercaseWords(prefs.getSpawns().toLowerCase())+" sightings...");

                // update spawn location
                Double latitude = cameraLocation.getLatitude();
                Double longitude = cameraLocation.getLongitude();

                spawnLocation = new GeoLocation(latitude, longitude);

                // Each monster has its own GeoFire index under this path, named by the lowercase
                // setting.
                String path = "/map/geofire_monster4/" + mySpawnSetting;

                // Use the Firebase to track a query location
                spawnRef = DispatchActivity.primaryDatabase.getReference(path);
                // Turn off the listeners of the previous search's query
                if (lastQuery != null) lastQuery.removeAllListeners();
                // The final local query lets the ready callback detach this exact query, even if
                // spawnGeoQuery or lastQuery have been replaced by then.
                final GeoQuery query = lastQuery = spawnGeoQuery = new GeoFire(spawnRef).queryAtLocation(spawnLocation, spawnsRadius); // radius in KM

                spawnGeoQuery.addGeoQueryEventListener(new GeoQueryEventListener() {
                    @Override
                    public void onKeyEntered(String key, final GeoLocation location) {
                        numberOfMonsters++;
                        Log.v("RIFTERSPAWN3", "KEY ENTERED " + key + " - " + numberOfMonsters);

                        LatLng newLatLng = new LatLng(location.latitude, location.longitude);
                        // Each entered key adds one point. The loading text shows heatList.size(),
                        // which also counts points from earlier passes, because only a fresh
                        // search clears the list.
                        heatList.add(newLatLng);

                        mapLoadingText.setText(heatList.size() + " "+uppercaseWords(prefs.getSpawns().toLowerCase())+"\nsightings found.");
                    }

                    @Override
                    public void onKeyExited(String key) {

                    }

                    @Override
                    public void onKeyMoved(String key, GeoLocation location) {

                    }

                    @Override
                    public void onGeoQueryReady() {
                        // Detaching here stops keys that enter after the initial load from adding
                        // points to a layer that is already drawn.
                        query.removeAllListeners();
                        spawnRef = null;

                        Log.v("RIFTERSPAWN", "GEO READY");

                        // Draws only when index - 1 ≤ baseIndex - history. With history 0, a fresh
                        // call (index 14756) gives 14755 ≤ 14756 and draws; index 14758 gives
                        // 14757 > 14756 and only logs.
                        if (index - 1 > baseIndex - history) {
                            Log.v("RIFTERSPAWN2", "" + (index - 1));
                        } else {

                            // else rebuild heatmap
                            Log.v("RIFTERSPAWN2", "BUILD HEATMAP " + heatList.size() + " datapoints");
                            mapLoadingLayout.setVisibility(View.GONE);

                            // An empty result shows a toast instead of adding an overlay. The
                            // loading layout is hidden in both cases.
                            if (heatList.size() > 0) {
                                mProvider = new HeatmapTileProvider.Builder().data(heatList).gradient(heatGradient).build();
                                mOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(mProvider));
                            } else {
                                // no sightings found, display error.
                                Toast.makeText(thisActivity, "Few nearby "+uppercaseWords(prefs.getSpawns())+" sightings.\nMove the map to a new location.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onGeoQueryError(DatabaseError error) {
                        // remove loading layout
                        mapLoadingLayout.setVisibility(View.GONE);
                        Log.v("RIFTERSPAWN" , "GEO ERROR " + error);
                    }

                });

            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // On the first map open, the monster spinner opens by itself after 1000 ms. The flag is
        // cleared straight away, so later opens skip this.
        if (prefs.getMapFirstTime()) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    monstersSpinner.performClick();
                }
            }, 1000);
        }

        prefs.setMapFirstTime(false);

        Log.v("RIFTERSPAWN", "GOOGLE MAP READY");
        mMap = googleMap;

        mMap.setOnCameraIdleListener(this);
        mMap.setOnCameraMoveListener(this);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnInfoWindowClickListener(this);

        // get last known location service
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isPassiveEnabled = locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

        // The location is read and the camera moved only with fine or coarse location permission;
        // without it the map keeps its default position.
        if (ActivityCompat.checkSelfPermission(thisActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(thisActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // grab location
            Location lastKnownLocation = null;


            // Same provider order as the stops map: passive, network, then GPS. A missing fix
            // leaves 0, 0.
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

            double latitude = 0, longitude = 0;
            if (lastKnownLocation != null) {
                latitude = lastKnownLocation.getLatitude();
                longitude = lastKnownLocation.getLongitude();
            }

            // update center w/ location
            LatLng currentLocation = new LatLng(latitude, longitude);

            LatLng updatedLocation;

            // The previous search centre takes precedence over the device location, so reopening
            // the map shows the last searched area.
            if (mapCenter != null) {
                updatedLocation = mapCenter;
            } else {
                updatedLocation = currentLocation;
            }

            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(updatedLocation, mapZoom));
        }
    }

    @Override
    public void onCameraIdle() {

        // get map center
        cameraPosition = mMap.getCameraPosition().target;

        idleLocation = new Location("");
        idleLocation.setLatitude(cameraPosition.latitude);
        idleLocation.setLongitude(cameraPosition.longitude);

        boolean rebuild = true;

        // The first idle sets the reference point and rebuilds. Later idles rebuild only at 15000
        // m or more from it, and then move the reference point there; a 10 km pan keeps the
        // current layer.
        if (oldSpawnLocation != null) {

            if (oldSpawnLocation.distanceTo(idleLocation) < spawnsRadius * 1000) {
                Log.v("RIFTERLOCATION2", oldSpawnLocation.distanceTo(idleLocation) + "");
                rebuild = false;
            } else {
                oldSpawnLocation = idleLocation;
            }
        } else {
            oldSpawnLocation = idleLocation;
        }

        // oldSpawnLocation is set on every path above, so it is never null here.
        Log.v("RIFTERREBUILD", rebuild + " " + oldSpawnLocation.distanceTo(idleLocation) + " " + (spawnsRadius * 1000));

        if (rebuild) {
            Location cameraLocation = new Location("");
            // Only type "stops" triggers a search. clear removes the previous heat overlay before
            // the new one is built.
            if (type.equals("stops")) {
                mMap.clear();

                LatLng cameraTarget = mMap.getCameraPosition().target;
                cameraLocation.setLatitude(cameraTarget.latitude);
                cameraLocation.setLongitude(cameraTarget.longitude);

                if (cameraTarget != null)
                    checkForSpawns(cameraLocation, baseIndex);
            }
        }
    }

    @Override
    public void onCameraMove() {
        // invalidate cached map while moving camera
        prefs.setMapCached(false);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * Returning false keeps the map's default marker-click behaviour.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        keepStops = true;
        return false;
    }

    /**
     * Firebase deserialization target whose public fields match child names. getMonster and
     * getType return their arguments.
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
}
