package com.parse.gochat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.parse.gochat.MessengerApp;
import com.parse.gochat.R;
import com.parse.gochat.events.BlacklistAddedEvent;
import com.parse.gochat.events.GeofireRadiusChangedEvent;
import com.parse.gochat.events.TeamChangedEvent;
import com.parse.gochat.events.UsernameChangedEvent;
import com.parse.gochat.models.FireGroup;
import com.parse.gochat.providers.ChatProvider;
import com.parse.gochat.providers.GroupsProvider;
import com.parse.gochat.providers.UnreadCounter;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * App-wide settings and local state, kept in the default SharedPreferences. Setters whose values
 * other parts react to (team, radius, blacklist, username) post the matching EventBus event.
 */
public class Prefs {

    private static final String KEY_USERNAME = "username";
    private static final String KEY_TEAM_ID = "teamId";
    private static final String KEY_LAST_TEAM_CHANGE = "lastTeamChange";
    private static final String KEY_RADIUS = "radius";
    private static final String KEY_FIRST_TIME = "firstTime";
    private static final String KEY_CHAT_HEAD = "chatHeadEnabled";
    private static final String KEY_NOTIFICATIONS_MAIN = "notificationsMain";
    private static final String KEY_NOTIFICATIONS_STOPS = "notificationsStops";
    private static final String KEY_NOTIFICATIONS_GYMS = "notificationsGyms";
    private static final String KEY_NOTIFICATIONS_RARE = "notificationsRare";
    private static final String KEY_AUTO_TIME = "autoTimeEnabled";
    private static final String KEY_BLACKLIST = "blacklist";
    private static final String KEY_LEFT_GROUPS = "leftGroups";
    private static final String KEY_GROUP_MESSAGE_COUNT = "messageCount_";
    private static final String KEY_LAST_UNREAD_TIMESTAMP = "lastUnreadTimestamp";
    private static final String KEY_SPAWNS = "spawns";
    private static final String KEY_MAP_PREVIEW = "mapPreview";
    private static final String KEY_MAP_CACHED = "mapCached";
    private static final String KEY_MAP_FIRST_TIME = "mapFirstTime";

    /**
     * The settings seek bar runs from MIN_RADIUS to MAX_RADIUS km; DEFAULT_RADIUS is its middle.
     */
    private static final int MIN_RADIUS = 1;
    private static final int MAX_RADIUS = 10;
    private static final int DEFAULT_RADIUS = 5;

    private static Prefs instance;

    private final Context context;
    private final SharedPreferences preferences;

    private Prefs(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized Prefs getInstance() {
        if (instance == null) {
            instance = new Prefs(MessengerApp.getAppContext());
        }
        return instance;
    }

    public static int getMinRadius() {
        return MIN_RADIUS;
    }

    public static int getMaxRadius() {
        return MAX_RADIUS;
    }

    // ---- user and team ----

    /**
     * The chat nickname, empty until one is set.
     */
    public String getUsername() {
        return preferences.getString(KEY_USERNAME, "");
    }

    public void setUsername(String username) {
        boolean changed = !getUsername().equals(username);
        preferences.edit().putString(KEY_USERNAME, username).apply();
        if (changed) {
            EventBus.getDefault().post(new UsernameChangedEvent(username));
        }
    }

    /**
     * The team id: 0 for no team, 1 to 3 for the three teams (the index into R.array.teams).
     */
    public int getTeamId() {
        return preferences.getInt(KEY_TEAM_ID, 0);
    }

    /**
     * Stores the team and, if it differs from the stored one, posts a TeamChangedEvent.
     */
    public void setTeamId(int teamId) {
        boolean changed = getTeamId() != teamId;
        preferences.edit().putInt(KEY_TEAM_ID, teamId).apply();
        if (changed) {
            EventBus.getDefault().post(new TeamChangedEvent(teamId));
        }
    }

    public void setLastTeamChangeTimeToNow() {
        preferences.edit().putLong(KEY_LAST_TEAM_CHANGE, System.currentTimeMillis()).apply();
    }

    /**
     * The team may be changed once a day: allowed unless the last change was made today.
     */
    public boolean isTeamChangeCurrentlyAllowed() {
        long lastChange = preferences.getLong(KEY_LAST_TEAM_CHANGE, -1L);
        if (lastChange < 0) {
            return true;
        }
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastChange);
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) != last.get(Calendar.YEAR)
                || now.get(Calendar.DAY_OF_YEAR) != last.get(Calendar.DAY_OF_YEAR);
    }

    // ---- chat radius ----

    /**
     * The GeoFire query radius in km, between getMinRadius() and getMaxRadius().
     */
    public int getRadius() {
        return preferences.getInt(KEY_RADIUS, DEFAULT_RADIUS);
    }

    /**
     * Stores the radius, clamped to the allowed range, and posts a GeofireRadiusChangedEvent only
     * when it changed (GeoChatProvider stores the radius again when it gets the event).
     */
    public void setRadius(int radius) {
        int clamped = Math.max(MIN_RADIUS, Math.min(MAX_RADIUS, radius));
        if (clamped != getRadius()) {
            preferences.edit().putInt(KEY_RADIUS, clamped).apply();
            EventBus.getDefault().post(new GeofireRadiusChangedEvent(clamped));
        }
    }

    // ---- first start and tutorial ----

    /**
     * True until the tutorial has been completed.
     */
    public boolean getFirstTime() {
        return preferences.getBoolean(KEY_FIRST_TIME, true);
    }

    /**
     * Marks the tutorial as seen, so getFirstTime() returns false from now on.
     */
    public void sawTutorial() {
        preferences.edit().putBoolean(KEY_FIRST_TIME, false).apply();
    }

    // ---- switches ----

    public boolean isChatHeadEnabled() {
        return preferences.getBoolean(KEY_CHAT_HEAD, false);
    }

    public void setChatHeadEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_CHAT_HEAD, enabled).apply();
    }

    public boolean isNotificationsMainEnabled() {
        return preferences.getBoolean(KEY_NOTIFICATIONS_MAIN, true);
    }

    public void setNotificationsMain(boolean enabled) {
        preferences.edit().putBoolean(KEY_NOTIFICATIONS_MAIN, enabled).apply();
    }

    public boolean isNotificationsStopsEnabled() {
        return preferences.getBoolean(KEY_NOTIFICATIONS_STOPS, true);
    }

    public void setNotificationsStops(boolean enabled) {
        preferences.edit().putBoolean(KEY_NOTIFICATIONS_STOPS, enabled).apply();
    }

    public boolean isNotificationsGymsEnabled() {
        return preferences.getBoolean(KEY_NOTIFICATIONS_GYMS, true);
    }

    public void setNotificationsGyms(boolean enabled) {
        preferences.edit().putBoolean(KEY_NOTIFICATIONS_GYMS, enabled).apply();
    }

    public boolean isNotificationsRareEnabled() {
        return preferences.getBoolean(KEY_NOTIFICATIONS_RARE, true);
    }

    public void setNotificationsRare(boolean enabled) {
        preferences.edit().putBoolean(KEY_NOTIFICATIONS_RARE, enabled).apply();
    }

    /**
     * Whether the device takes its time from the network, as last seen by BaseActivity. False
     * until known, so old GeoFire entries are only deleted when the clock can be trusted.
     */
    public boolean isAutoTimeEnabled() {
        return preferences.getBoolean(KEY_AUTO_TIME, false);
    }

    public void setAutoTimeEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_AUTO_TIME, enabled).apply();
    }

    // ---- blacklist and groups ----

    /**
     * The uids of users whose messages are hidden. The returned set is a copy.
     */
    public Set<String> getBlacklist() {
        return new HashSet<>(preferences.getStringSet(KEY_BLACKLIST, new HashSet<>()));
    }

    /**
     * Adds the uid to the blacklist and posts a BlacklistAddedEvent so open chats hide the user's
     * messages.
     */
    public void addToBlackList(String uuid) {
        Set<String> blacklist = getBlacklist();
        blacklist.add(uuid);
        preferences.edit().putStringSet(KEY_BLACKLIST, blacklist).apply();
        EventBus.getDefault().post(new BlacklistAddedEvent(uuid));
    }

    /**
     * Remembers that the user left the group.
     */
    public void addLeftGroup(String groupId) {
        Set<String> leftGroups = new HashSet<>(preferences.getStringSet(KEY_LEFT_GROUPS, new HashSet<>()));
        leftGroups.add(groupId);
        preferences.edit().putStringSet(KEY_LEFT_GROUPS, leftGroups).apply();
    }

    /**
     * Forgets that the user left the group (they joined it again).
     */
    public void removeLeftGroup(String groupId) {
        Set<String> leftGroups = new HashSet<>(preferences.getStringSet(KEY_LEFT_GROUPS, new HashSet<>()));
        if (leftGroups.remove(groupId)) {
            preferences.edit().putStringSet(KEY_LEFT_GROUPS, leftGroups).apply();
        }
    }

    /**
     * The group's message count when the user last read it; the difference to the current count
     * is the number of unread messages.
     */
    public long getLastMessageCountForGroup(FireGroup group) {
        return preferences.getLong(KEY_GROUP_MESSAGE_COUNT + group.getGroupId(), 0L);
    }

    /**
     * Marks the group as read by storing its current message count.
     */
    public void setCurrentMessageCountForGroup(FireGroup group) {
        if (group != null) {
            preferences.edit().putLong(KEY_GROUP_MESSAGE_COUNT + group.getGroupId(), group.getMessageCount()).apply();
        }
    }

    /**
     * Marks the group as read, taking its current message count from the joined groups.
     */
    public void setCurrentMessageCountForGroup(String groupId) {
        String sanitizedId = Utils.sanitizeGroupId(groupId);
        for (FireGroup group : GroupsProvider.getInstance().getGroups()) {
            if (sanitizedId.equals(group.getGroupId())) {
                setCurrentMessageCountForGroup(group);
                return;
            }
        }
    }

    // ---- unread messages ----

    /**
     * The server timestamp up to which chat messages count as read.
     */
    public long getLastUnreadTimestamp() {
        return preferences.getLong(KEY_LAST_UNREAD_TIMESTAMP, 0L);
    }

    /**
     * Moves the read marker forward to the given server timestamp; it never moves back.
     */
    public void setLastUnreadTimestamp(long timestamp) {
        if (timestamp > getLastUnreadTimestamp()) {
            preferences.edit().putLong(KEY_LAST_UNREAD_TIMESTAMP, timestamp).apply();
        }
    }

    /**
     * Marks every message of the given providers as read: the read marker moves to the newest
     * message they hold. Null providers are skipped.
     */
    public void setLastUnreadTimestamp(ChatProvider... providers) {
        for (ChatProvider provider : providers) {
            if (provider != null && !provider.getMessagesNewestFirst().isEmpty()) {
                setLastUnreadTimestamp(provider.getMessagesNewestFirst().first().getServerTimestamp());
            }
        }
    }

    /**
     * The sum of the unread counts of the given counters. Null counters are skipped.
     */
    public int getLastUnreadCount(UnreadCounter... counters) {
        long count = 0;
        for (UnreadCounter counter : counters) {
            if (counter != null) {
                count += counter.getUnreadCount();
            }
        }
        return (int) count;
    }

    // ---- spawns map ----

    /**
     * The monster whose sightings the map shows. Until one is chosen this is the first entry of
     * R.array.monsters_first_index (lower case, spaces as underscores), which starts no search.
     */
    public String getSpawns() {
        String spawns = preferences.getString(KEY_SPAWNS, null);
        if (spawns == null) {
            spawns = context.getResources().getStringArray(R.array.monsters_first_index)[0]
                    .toLowerCase().replace(" ", "_");
        }
        return spawns;
    }

    public void setSpawns(String spawns) {
        preferences.edit().putString(KEY_SPAWNS, spawns).apply();
    }

    /**
     * The monster of a heat-map message that should be opened on the map, or null if none.
     */
    public String getMapPreview() {
        return preferences.getString(KEY_MAP_PREVIEW, null);
    }

    /**
     * Sets the monster to preview on the map; null clears it.
     */
    public void setMapPreview(String mapPreview) {
        if (mapPreview == null) {
            preferences.edit().remove(KEY_MAP_PREVIEW).apply();
        } else {
            preferences.edit().putString(KEY_MAP_PREVIEW, mapPreview).apply();
        }
    }

    /**
     * Whether the current heat list may be redrawn without a new query.
     */
    public boolean getMapCached() {
        return preferences.getBoolean(KEY_MAP_CACHED, false);
    }

    public void setMapCached(boolean cached) {
        preferences.edit().putBoolean(KEY_MAP_CACHED, cached).apply();
    }

    /**
     * True until the map has been shown once.
     */
    public boolean getMapFirstTime() {
        return preferences.getBoolean(KEY_MAP_FIRST_TIME, true);
    }

    public void setMapFirstTime(boolean firstTime) {
        preferences.edit().putBoolean(KEY_MAP_FIRST_TIME, firstTime).apply();
    }
}
