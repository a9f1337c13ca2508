package com.parse.gochat.utils;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.heatmaps.Gradient;
import com.google.maps.android.heatmaps.HeatmapTileProvider;
import com.parse.gochat.R;
import com.parse.gochat.activities.BaseActivity;
import com.parse.gochat.activities.MainActivity;
import com.parse.gochat.chat.ChatLayer;
import com.parse.gochat.listeners.SpawnsMapListener;
import com.parse.gochat.models.FireMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An AsyncTask to calculate the heatmap overlay from a JSON list of locations.
 */
public class AsyncHeatList extends AsyncTask<Object, Void, Void>
{

    /**
     * params[0] is a JSON array of locations as text, possibly null. params[1] is the GoogleMap
     * and params[2] is the FireMessage whose text picks the map.
     */
    @Override
    protected Void doInBackground(Object... params)
    {
        // Blue to white, with the ramp starting at 20% intensity.
        int[] colors = {Color.rgb(0, 0, 180), Color.rgb(255, 255, 255)};
        float[] startPoints = {0.2f, 1f};
        Gradient gradient = new Gradient(colors, startPoints);

        String result = (String) params[0];
        final GoogleMap googleMap = (GoogleMap) params[1];
        final FireMessage message = (FireMessage) params[2];

        ArrayList<LatLng> heatList = new ArrayList<LatLng>();

        JSONArray locations = null;

        if (result != null)
        {
            JSONObject json = null;
            // The bare array is wrapped so JSONObject can parse it, e.g. [{...}] becomes
            // {"locations":[{...}]}. Malformed text leaves locations null and the list empty.
            result = "{\"locations\":" + result + "}";

            try
            {
                json = new JSONObject(result);
                locations = json.getJSONArray("locations");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                Log.v("RIFTERHEATMESSAGEFAIL", "");
            }
        }

        if (locations != null)
        {
            for (int i = 0; i < locations.length(); i++)
            {
                try
                {
                    Log.v("RIFTERHEATWTF", locations.getJSONObject(i).getString("latitude") + ", " + locations.getJSONObject(i).getString("longitude"));
                    // Coordinates are read as strings and parsed. An entry missing either key is
                    // skipped.
                    LatLng latLng = new LatLng(new Double(locations.getJSONObject(i).getString("latitude")), new Double(locations.getJSONObject(i).getString("longitude")));
                    heatList.add(latLng);
                }
                catch (JSONException je)
                {
                    Log.v("RIFTERHEATERROR", je.getMessage());
                }
            }

            Log.v("RIFTERHEATLISTSAVE", "" + heatList.size());
            // The shared list is only replaced when the array parsed.
            Utils.heatList = heatList;

        }

        // Map calls must run on the UI thread, and doInBackground runs on a worker thread.
        MainActivity.thisActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                // The preview map is static. A tap opens the full spawns view instead.
                googleMap.getUiSettings().setAllGesturesEnabled(false);

                // HeatmapTileProvider rejects empty data, so with no points the map is left
                // unchanged.
                if (heatList.size() > 0 && googleMap != null)
                {
                    HeatmapTileProvider provider = new HeatmapTileProvider.Builder()
                            .data(heatList)
                            .gradient(gradient)
                            .build();

                    if (googleMap != null)
                    {
                        // Removes earlier overlays so heat layers do not stack.
                        googleMap.clear();
                        TileOverlay overlay = googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(provider));
                        overlay.clearTileCache();
                    }

                }

                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener()
                {
                    @Override
                    public void onMapClick(LatLng latLng)
                    {
                        String mapText = message.getText().toLowerCase();

                        // Checked in order: the single-map product, then the pack, and only then
                        // is the map shown. Product ids use the lowercased text.
                        if (!Utils.inventory.hasPurchase("single_" + mapText.toLowerCase()) &&
                                Constants.purchaseSingles.contains(mapText))
                        {
                            MainActivity mainActivity = new MainActivity();
                            mainActivity.purchaseMap("single_" + mapText.toLowerCase());
                        }
                        else if (!Utils.inventory.hasPurchase("monster_pack") && Constants.purchasePack.contains(mapText))
                        {
                            MainActivity mainActivity = new MainActivity();
                            mainActivity.purchaseMap("monster_pack");
                        }
                        else
                        {
                            for (int i = 0; i < MainActivity.finalList.size(); i++)
                            {
                                // Selects the first spinner entry containing the message text,
                                // ignoring case.
                                if (MainActivity.finalList.get(i).toLowerCase().indexOf(mapText.toLowerCase()) > -1)
                                {
                                    MainActivity.monstersSpinner.setSelection(i);
                                    break;
                                }
                            }

                            BaseActivity.prefs.setMapPreview(message.getText());
                            BaseActivity.prefs.setSpawns(message.getText());
                            BaseActivity.prefs.setMapCached(true);

                            Utils.previewCenter = new LatLng(message.latitude, message.longitude);
                            // Assigned before getMapAsync below hands the map to a new
                            // SpawnsMapListener.
                            SpawnsMapListener.heatList = heatList;
                            Utils.heatArray.add(heatList);

                            MainActivity.staticTabLayout.setVisibility(View.GONE);

                            MapFragment mapFragment = MapFragment.newInstance();

                            FragmentTransaction ft = MainActivity.thisActivity.getFragmentManager().beginTransaction();

                            if (!ft.isEmpty())
                            {
                                ft.add(R.id.map_fragment_spawns, mapFragment);
                                ft.commit();
                            }
                            else if (ChatLayer.instance != null)
                            {
                                //close the chat overlay and reopen the main activity to show the heat map
                                ChatLayer.instance.findViewById(R.id.close).performClick();
                                // With the chat overlay open, the overlay is closed and the main
                                // activity is relaunched with methodName=heatMap.
                                Intent i = new Intent(MainActivity.thisActivity, MainActivity.class);
                                i.putExtra("methodName", "heatMap");
                                i.setAction(Intent.ACTION_MAIN);
                                i.addCategory(Intent.CATEGORY_LAUNCHER);
                                MainActivity.thisActivity.startActivity(i);

                                // Returns so no fragment is added from behind the overlay.
                                return;
                            }

                            ft.add(R.id.map_fragment_spawns, mapFragment);
                            ft.commit();
                            mapFragment.getMapAsync(new SpawnsMapListener());

                            MainActivity.monsterSpawns = MainActivity.thisActivity.findViewById(R.id.monster_spawns_container);

                            // The spawns container slides in over 500 ms.
                            AnimationHelper.showViewWithYoYo(Techniques.SlideInUp, 500, MainActivity.monsterSpawns);
                        }

                    }
                });

            }
        });

        return null;
    }
}
