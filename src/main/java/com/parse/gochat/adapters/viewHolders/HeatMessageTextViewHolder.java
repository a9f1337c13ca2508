/*
 * Shows a sighting message as a title, a description and an embedded map with a heat overlay.
 * bindMessage stores the message and starts the MapView. When the map is ready, onMapReady hides
 * the loading overlay, centres the map on the message's coordinates and calls loadHeatmap.
 * loadHeatmap reshapes the message's heatmap data into a JSON-style string and passes it to
 * AsyncHeatList after a delay. The message field is the state these calls share, so the map
 * callback uses whichever message was bound most recently.
 */
package com.parse.gochat.adapters.viewHolders;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.heatmaps.Gradient;
import com.parse.gochat.R;
import com.parse.gochat.activities.MainActivity;
import com.parse.gochat.models.FireMessage;
import com.parse.gochat.utils.AsyncHeatList;

public class HeatMessageTextViewHolder extends RecyclerView.ViewHolder implements OnMapReadyCallback{

    @BindView(R.id.message_text)
    TextView messageText;
    @BindView(R.id.desciption)
    TextView description;
    @BindView(R.id.map_loading_layout)
    RelativeLayout loadingLayout;

    public FireMessage message;

    /**
     * Paired by index with positions: dark blue at intensity 0.20 fading to white at 1.0.
     */
    public int[] colors = {
            Color.rgb(0, 0, 180),
            Color.rgb(255, 255, 255),

    };

    float[] positions = {
            .20f,
            1f
    };

    Gradient gradient = new Gradient(colors, positions);
    public HeatMessageTextViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public RelativeLayout getLoadingLayout() {
        return loadingLayout;
    }

    public void bindMessage(final HeatMessageTextViewHolder holder, FireMessage message,final Context context) {

        Log.v("RIFTERBIND4", "BIND 2");
        getMessageText().setVisibility(View.VISIBLE);
        getMessageText().setText(new MainActivity().uppercaseWords(message.getText()));
        getDescription().setText("Click to see recent nearby sighting of " + new MainActivity().uppercaseWords(message.getText()));
        MapView mMapView = (MapView) itemView.findViewById(R.id.map_view);
        // Stored before getMapAsync so that onMapReady, which runs later, can read its
        // coordinates.
        this.message = message;

        //Setting up the Map
        mMapView.onCreate(null);
        // The MapView gets no saved state and is resumed here; getMapAsync then calls onMapReady
        // on this holder.
        mMapView.onResume();
        mMapView.getMapAsync(this);


    }

    public void loadHeatmap(final FireMessage m, final GoogleMap googleMap){
        // Messages without heatmap data keep a plain centred map with no overlay.
        if (m.heatmapData != null){

            Log.v("RIFTERTHEATKEY",""+ m.getMessageKey());

            // Turns the data's text form into JSON-style text with quoted values, for example
            // {latitude=1.5, longitude=2.5} becomes {"latitude":"1.5", "longitude":"2.5"}. Any
            // "=", "{" or "}" inside a value would be rewritten too.
            final String heatmapJson = m.heatmapData.toString()
                    .replace("=","\":\"")
                    .replace("{","{\"")
                    .replace("}","\"}")
                    .replace(", longitude","\", \"longitude");
            // The Handler posts to the calling thread's looper, and the task is started 500 ms
            // later with the string, the map and the message.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new AsyncHeatList().execute(heatmapJson, googleMap, m);
                }
            }, 500);
        }

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        getLoadingLayout().setVisibility(View.GONE);

        // Boxed values are unboxed by the LatLng constructor, so a null coordinate throws a
        // NullPointerException.
        Double lat = message.getLatitude();
        Double lon = message.getLongitude();

        // Jumps the camera straight to the sighting at zoom level 9, without animating.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 9));

        //Call loadheatmap with the message
        loadHeatmap(message, googleMap);

        googleMap.stopAnimation();

    }

    public TextView getDescription() {
        return description;
    }
    public TextView getMessageText() {
        return messageText;
    }


}
