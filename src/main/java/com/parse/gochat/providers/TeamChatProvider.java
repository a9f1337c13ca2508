package com.parse.gochat.providers;

import android.location.Location;
import android.util.Log;

import com.parse.gochat.events.TeamChangedEvent;
import com.parse.gochat.utils.Prefs;

import org.greenrobot.eventbus.Subscribe;

/**
 * Location chat of the user's team: a GeoChatProvider on the team's GeoFire path. A new query is
 * made when the team changes; without a team (team 0) there is no team chat and no query.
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

    /**
     * Without a team there is no team GeoFire to post to, so nothing is sent.
     */
    @Override
    public boolean sendText(final String mtext) {
        return this.team >= 1 && super.sendText(mtext);
    }

    @Override
    public boolean sendTextAsTeam(final String mtext, final int mteam) {
        return this.team >= 1 && super.sendTextAsTeam(mtext, mteam);
    }

    @Override
    public void logSendLocation(final Location location, final String text) {
        if (this.team >= 1) {
            super.logSendLocation(location, text);
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        hasLocation = hasLocation || location != null;
        super.onLocationChanged(location);
    }

    @Override
    protected void updateGeoQuery() {
        if (this.team < 1) {
            Log.d(TAG, "no team, no team chat");
            if (this.geoQuery != null) {
                if (this.queryListener != null) {
                    this.geoQuery.removeGeoQueryEventListener(this.queryListener);
                    this.queryListener = null;
                }
                this.geoQuery.removeAllListeners();
                this.geoQuery = null;
            }
            this.messagesByTime.clear();
            this.messagesNewestFirst.clear();
            this.ready = true;
            notifyListeners();
            return;
        }
        super.updateGeoQuery();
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
