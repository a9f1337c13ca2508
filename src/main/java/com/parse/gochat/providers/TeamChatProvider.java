package com.parse.gochat.providers;

import android.location.Location;
import android.util.Log;

import com.parse.gochat.events.TeamChangedEvent;
import com.parse.gochat.utils.Prefs;

import org.greenrobot.eventbus.Subscribe;

/**
 * Location chat of the user's team: a GeoChatProvider on the team's GeoFire path. A new query is
 * made when the team changes.
 */
public class TeamChatProvider extends GeoChatProvider {
    private static final String TAG = "TeamChatProvider";
    private static TeamChatProvider instance = null;

    private boolean hasLocation;

    /**
     * GeoChatProvider's constructor registers this provider on the EventBus.
     */
    protected TeamChatProvider() {
        this.team = Prefs.getInstance().getTeamId();
    }

    public static ChatProvider getInstance() {
        if (instance == null)
            synchronized (TeamChatProvider.class) {
                if (instance == null) {
                    Log.d(TAG, "team chat provider instance null");
                    instance = new TeamChatProvider();
                }
            }
        return instance;
    }

    @Override
    public String getChatType() {
        return "teamMessage";
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    public void onLocationChanged(final Location location) {
        hasLocation = hasLocation || location != null;
        super.onLocationChanged(location);
    }

    /**
     * Switches to the new team's GeoFire path and, once a location is known, queries it.
     */
    @Subscribe
    public void onTeamChanged(final TeamChangedEvent event) {
        Log.d(TAG, "team changed to " + event.getTeam());
        this.team = event.getTeam();
        // updateGeoQuery creates the GeoFire for teamPath(team) when there is none.
        this.geoFire = null;
        if (hasLocation) {
            updateGeoQuery();
        }
    }
}
