/*
 * Drives a heat map of recent sightings of the monster chosen in prefs. onMapReady stores the map
 * in the static mMap, registers this object for its events and centres the camera; each time the
 * camera stops, onCameraIdle either reuses the newest heat list from a preview, keeps the current
 * overlay when the centre moved less than spawnsRadius km, or calls checkForSpawns. checkForSpawns
 * checks purchases, runs a GeoFire query around the camera centre, gathers each entered key's
 * point into heatList and, once the query is ready, draws a HeatmapTileProvider overlay and
 * auto-posts the result. Static fields carry this state between calls.
 */
package com.parse.gochat.listeners;

import android.Manifest;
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
import com.parse.gochat.providers.GeoChatProvider;
import com.parse.gochat.utils.Constants;
import com.parse.gochat.utils.Utils;

import java.util.ArrayList;

public class SpawnsMapListener extends MainActivity implements GoogleMap.OnCameraIdleListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback {

    public static Circle circle;
    public static GoogleMap mMap;
    public static TileOverlay mOverlay;
    public static HeatmapTileProvider mProvider;
    /**
     * Passed as newIndex to mark a fresh search: checkForSpawns resets its counters and clears
     * heatList only when newIndex equals this value.
     */
    public static int baseIndex = 14756;
    public static int history = 0;
    /**
     * GeoFire query radius in kilometres; onCameraIdle multiplies it by 1000 to compare against
     * distances in metres.
     */
    public static int spawnsRadius = 15;
    public static int spawnsPass = 0;
    public static int numberOfMonsters = 0;
    public static ArrayList<String[]> monsterObject = new ArrayList<>();
    public static ArrayList<GeoLocation> monsterLocation = new ArrayList<>();
    /**
     * Points of the current search fed to the heat map; emptied at the start of each fresh search
     * and redrawn as-is while the map is marked cached.
     */
    public static ArrayList<LatLng> heatList = new ArrayList<>();
    /** This map's latest search; spawnGeoQuery is shared with the preview map. */
    static GeoQuery lastQuery;
    public static String type = "stops";
    static boolean keepStops = false;
    LatLng cameraPosition;
    Location idleLocation;

    // Returns the text between the first and last "%%%" marker, or null if there is none
    public static String getMonsterName(String text) {
        return text.indexOf("%%%") == -1 ? null : text.substring(text.indexOf("%%%") + 3, text.lastIndexOf("%%%"));
    }

    @Override
    public void onCameraIdle() {
        cameraPosition = mMap.getCameraPosition().target;
        // A Location with an empty provider name serves only to measure distanceTo between camera
        // positions.
        idleLocation = new Location("");
        idleLocation.setLatitude(cameraPosition.latitude);
        idleLocation.setLongitude(cameraPosition.longitude);

        Utils.idleLocation = idleLocation;

        LatLng center = mMap.getCameraPosition().target;

        boolean rebuild = true;
        // A pending preview with stored heat data wins: its newest list is drawn directly, the
        // preview flag is cleared and the map marked cached, so no query runs on this idle event.
        if (prefs.getMapPreview() != null && Utils.heatArray.size() > 0) {
            oldSpawnLocation = idleLocation;
            prefs.setMapPreview(null);
            prefs.setMapCached(true);
            // heatList now refers to that same list object, so a later heatList.clear() in
            // checkForSpawns also empties this entry of Utils.heatArray.
            heatList = Utils.heatArray.get(Utils.heatArray.size() - 1);
            if (heatList.size() > 0) {
                mProvider = new HeatmapTileProvider.Builder().data(heatList
                ).gradient(heatGradient)
                        .build();
                mOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(mProvider));
            }
        }
        else {
            // Example: with spawnsRadius 15 the threshold is 15000 m, so panning 10 km keeps the
            // existing overlay and oldSpawnLocation, while panning 20 km moves the anchor and
            // searches again.
            if (oldSpawnLocation != null && oldSpawnLocation.distanceTo(idleLocation) < spawnsRadius * 1000) {
                rebuild = false;
            } else {
                oldSpawnLocation = idleLocation;
            }

            if (rebuild == true) {
                Location locNewMapCenter = new Location("");
                // Searches run only while type is "stops"; for any other value an idle event just
                // moves oldSpawnLocation.
                if (type.equals("stops")) {
                    mMap.clear();
                    locNewMapCenter.setLatitude(center.latitude);
                    locNewMapCenter.setLongitude(center.longitude);
                    if (center != null) {
                        checkForSpawns(locNewMapCenter, baseIndex);
                    }
                }
            }
        }
    }

    @Override
    public void onCameraMove() {
        // Any camera movement marks the cache stale, so the next checkForSpawns queries again
        // instead of redrawing the old heatList.
        prefs.setMapCached(false);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    /**
     * Plain field holder; getType and getMonster return their argument unchanged.
     */
    public static class GetValue {
        public int getType(int type) {
            return type;
        }

        public String getMonster(String monster) {
            return monster;
        }

        public Long serverTimestamp;
        public String title;
        public String text;
        public int loctype;
        public String expireat;
    }

    public static LatLng mapCenter;

    public void checkForSpawns(Location spawnLocation, int newIndex) {
        spawnRef = null;
        LatLng center = mMap.getCameraPosition().target;
        Location spawnLocationAlt = new Location("");
        spawnLocationAlt.setLatitude(center.latitude);
        spawnLocationAlt.setLongitude(center.longitude);
        // Saved so onMapReady can restore this centre when no preview centre is pending.
        mapCenter = center;

        //get monster
        String pokemon = prefs.getSpawns().toLowerCase();

        Log.v("RIFTERPREF", prefs.getMapCached() + " " + heatList.size());
        // While the map is cached and points exist, the overlay is rebuilt from heatList and no
        // query or purchase check happens.
        if (prefs.getMapCached() && heatList.size() > 0) {
            mProvider = new HeatmapTileProvider.Builder().data(heatList
            ).gradient(heatGradient)
                    .build();
            mOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(mProvider));
            return;
        }

        // The monster matching the first entry of monsters_first_index, lowercased with spaces
        // turned into underscores, starts no search at all.
        if (pokemon.toLowerCase().equals(thisActivity.getResources().getStringArray(R.array.monsters_first_index)[0].toLowerCase().replace(" ", "_"))) {

        } else {
            String skuSingle = "SKU_" + pokemon.toUpperCase();

            //ask for the single or the pack purchase if the monster needs one that the user doesn't own
            if (Utils.inventory.hasPurchase("single_" + pokemon.toLowerCase()) || !Constants.purchaseSingles.contains(pokemon)) {

                if (Utils.inventory.hasPurchase("monster_pack") || !Constants.purchasePack.contains(pokemon)) {


                    // A fresh search resets the pass and monster counters, shows the loading
                    // layout and wipes heatList and the map before the new query adds points.
                    if (newIndex == baseIndex) {
                        spawnsPass = 0;
                        numberOfMonsters = 0;
                        if (mapLoadingLayout != null) {
                            mapLoadingLayout.setVisibility(View.VISIBLE);
                        }
                        Log.v("RIFTERSPAWN2", "CLEARING HEATLIST");
                        heatList.clear();
                        if (mMap != null) {
                            mMap.clear();
                        }
                    } else {
                        spawnsPass++;
                    }
                    // Clamps the pass to the last index of loadingText, e.g. with four entries
                    // spawnsPass never exceeds 3.
                    if (spawnsPass >= loadingText.length - 1) {
                        spawnsPass = loadingText.length - 1;
                    }
                    Log.v("RIFTERSPAWN2", "CHECKING FOR " + prefs.getSpawns().toLowerCase());
                    mapLoadingText.setText("Searching for recent\n" + uppercaseWords(prefs.getSpawns().toLowerCase()) + " sightings...");

                    Double curLat = spawnLocationAlt.getLatitude();
                    Double curLong = spawnLocationAlt.getLongitude();
                    MainActivity.spawnLocation = new GeoLocation(curLat, curLong);

                    String path = "/map/geofire_monster4/" + pokemon;
                    spawnRef = DispatchActivity.primaryDatabase.getReference(path);
                    // Clears the previous search's listeners before the one below is attached, so
                    // each key is counted once.
                    if (lastQuery != null) lastQuery.removeAllListeners();
                    // The same query is also stored in spawnGeoQuery, through which the listener
                    // below is attached; the radius is in kilometres, centred on the camera
                    // target.
                    final GeoQuery query = lastQuery = spawnGeoQuery = new GeoFire(spawnRef).queryAtLocation(MainActivity.spawnLocation, spawnsRadius);
                    // Utils.autoList receives the same points as heatList for this search.
                    Utils.autoList.clear();
                    spawnGeoQuery
                            .addGeoQueryEventListener(new GeoQueryEventListener() {
                                @Override
                                public void onKeyEntered(String key, GeoLocation location) {
                                    // Fires once per key inside the radius, so numberOfMonsters
                                    // and heatList grow together and the loading text shows the
                                    // running count.
                                    numberOfMonsters++;
                                    Log.v("RIFTERSPAWN3", "KEY ENTERED " + key + " - " + numberOfMonsters);
                                    heatList.add(new LatLng(location.latitude, location.longitude));
                                    Utils.autoList.add(new LatLng(location.latitude, location.longitude));
                                    mapLoadingText.setText(heatList.size() + " " + uppercaseWords(prefs.getSpawns().toLowerCase()) + "\nsightings found.");
                                }

                                @Override
                                public void onKeyExited(String key) {
                                }

                                @Override
                                public void onKeyMoved(String key, GeoLocation location) {
                                }


                                @Override
                                public void onGeoQueryReady() {
                                    // Dropping this query's listeners once its initial results are
                                    // complete stops later key events from adding points after the
                                    // overlay is drawn.
                                    query.removeAllListeners();
                                    spawnRef = null;
                                    // Example: a fresh search has newIndex equal to baseIndex,
                                    // 14756, and history 0, so 14755 <= 14756 holds and the result
                                    // is drawn; a newIndex above baseIndex + 1 - history skips
                                    // drawing.
                                    if (newIndex - 1 <= baseIndex - history) {
                                        mapLoadingLayout.setVisibility(View.GONE);
                                        if (heatList.size() > 0) {
                                            mProvider = new HeatmapTileProvider.Builder().data(heatList
                                            ).gradient(heatGradient)
                                                    .build();
                                            mOverlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(mProvider));
                                            Log.v("RIFTERAUTO", "AUTO POST MAP ");
                                            // The auto-post happens only when at least one
                                            // sighting was found; an empty result shows a toast
                                            // instead.
                                            GeoChatProvider.getInstance().autoPostMap(MainActivity.uppercaseWords(pokemon));
                                        } else {
                                            Toast.makeText(thisActivity, "Few nearby " + uppercaseWords(prefs.getSpawns()) + " sightings.\nMove the map to a new location.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }

                                @Override
                                public void onGeoQueryError(DatabaseError error) {

                                    // On error only the loading layout is hidden; heatList keeps
                                    // whatever points had arrived and no overlay is drawn.
                                    mapLoadingLayout.setVisibility(View.GONE);
                                    Log.v("RIFTERSPAWN", "GEO ERROR " + error);
                                }
                            });
                } else {
                    new MainActivity().purchaseMap("monster_pack");
                }
            } else {
                new MainActivity().purchaseMap("single_" + pokemon.toLowerCase());
            }
        }
    }

    public void onMapReady(final GoogleMap googleMap) {
        // On the first map opening the monster spinner opens itself after one second; the flag is
        // cleared right away so this happens once.
        if (prefs.getMapFirstTime()) {
            new Handler().postDelayed(new Runnable() {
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
        double latitude = 0,longitude = 0;
        Location lastKnownLocation = null;
        // getting GPS status
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        // getting network status
        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isPassiveEnabled = locationManager
                .isProviderEnabled(LocationManager.PASSIVE_PROVIDER);

        // Without fine or coarse location permission the camera is not moved and the my-location
        // layer stays off.
        if (ActivityCompat.checkSelfPermission(thisActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(thisActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {


            // A pending preview centre overrides any fix, so the provider lookup is skipped then.
            if (Utils.previewCenter == null) {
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
            }

            mMap.setMyLocationEnabled(true);

            if (lastKnownLocation != null) {
                latitude = lastKnownLocation.getLatitude();
                longitude = lastKnownLocation.getLongitude();
            }

            LatLng center = new LatLng(latitude, longitude);
            // Centre priority: preview centre, consumed once by nulling it, then the last searched
            // mapCenter, then the last-known fix, else 0,0.
            if (Utils.previewCenter != null) {
                center = Utils.previewCenter;
                Utils.previewCenter = null;
            }
            else if (mapCenter != null) {
                center = mapCenter;
            }
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, mapZoom));
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        keepStops = true;
        return false;
    }

    /**
     * Looked up when the instance is created, so thisActivity must already be set with its layout
     * inflated.
     */
    ImageView mapImage = (ImageView) thisActivity.findViewById(R.id.heat_map_image);
    public int mapZoom = 11;
    public int[] heatColors = {
            Color.rgb(0, 0, 180),
            Color.rgb(255, 255, 255)
    };

    float[] startPoints = {
            0.2f, 1f
    };

    /**
     * Colours and start points are paired by index, blue from 0.2 to white at 1, so both arrays
     * must keep the same length.
     */
    Gradient heatGradient = new Gradient(heatColors, startPoints);

}
