/*
 * Posts chat messages to the Firebase Realtime Database and indexes each one in GeoFire, so that
 * clients can load the messages near their own location. Sending waits for the login task, then
 * pushes a FireMessage under "messages", writes a server timestamp and, once that value is read
 * back, stores a GeoFire entry keyed "timestamp%%%pushKey" at the message's coordinates. Receiving
 * runs through a GeoQuery around the current location: keys reported before the query is ready are
 * collected in a time-sorted set, and keys reported afterwards are fetched one at a time. Fetched
 * messages go through heat bookkeeping kept in static Utils fields, and are then added to the
 * lists inherited from ChatProvider. A location or radius change clears that state and rebuilds
 * the query.
 */
package com.parse.gochat.providers;

import android.location.Location;
import android.util.Log;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.parse.gochat.events.GeofireRadiusChangedEvent;
import com.parse.gochat.listeners.FirebaseHelperListener;
import com.parse.gochat.models.FireMessage;
import com.parse.gochat.utils.Constants;
import com.parse.gochat.utils.Prefs;
import com.parse.gochat.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Receives location updates from LocationProvider (registered in initialize) and radius events
 * from the EventBus (registered in the constructor).
 */
public class GeoChatProvider extends ChatProvider implements LocationListener {
    private static final String TAG = "GeoChatProvider";
    /**
     * Lazily created by getInstance and shared by every caller.
     */
    private static GeoChatProvider instance = null;

    /**
     * Created once by updateGeoQuery from the path returned by teamPath(team), and kept for the
     * rest of the provider's life.
     */
    protected GeoFire geoFire;
    protected GeoQuery geoQuery;

    /**
     * The default -1 is below 1, so teamPath maps it to the shared "geofire" path.
     */
    protected int team = -1;

    private Location currentLocation;

    /**
     * Kept in a field so that updateGeoQuery and destroy can detach it before the query is
     * replaced or torn down.
     */
    protected GeoQueryEventListener queryListener;

    /**
     * Memoizes the timestamp parsed from each GeoFire key, because compareKeys asks for it on
     * every comparison the sorted set makes.
     */
    private final HashMap<String, Long> timestampCache = new HashMap<>();
    /**
     * Sorted oldest first by compareKeys, so descendingSet yields the newest keys first.
     */
    private final TreeSet<String> cachedMessageLocations = new TreeSet<>(this::compareKeys);

    /**
     * Protected so that instances come from getInstance or a subclass, and each new instance
     * registers for radius events.
     */
    protected GeoChatProvider() {
        EventBus.getDefault().register(this);
    }


    /**
     * Requires currentLocation to be set, which sendTextAsTeam ensures before it reaches here. The
     * task is the completed login task, and its result supplies the uid.
     */
    private Object buildTeamMessage(final String mtext, final int mteam, Task<FirebaseUser> task) {
        // Create Firebase Auth object
        final FirebaseUser muser = task.getResult();

        // Create message object, push, and update timestamp
        final DateTime dt = new DateTime(DateTimeZone.UTC);
        FireMessage chatMsg = new FireMessage(mtext, Prefs.getInstance().getUsername(),
                currentLocation.getLatitude(), currentLocation.getLongitude(), dt.getMillis(), FireMessage.TYPE_TEXT,
                mteam, muser.getUid(), -1L, null);

        // push() creates a new unique child key, and the same key later forms the suffix of the
        // GeoFire key.
        final DatabaseReference ref = getReference().child("messages").push();
        ref.setValue(chatMsg);
        // ServerValue.TIMESTAMP makes the database fill in its own clock, so the GeoFire key is
        // ordered by server time and not by device time.
        DatabaseReference updatedTimestamp = getReference().child("messages/" + ref.getKey() + "/serverTimestamp");
        updatedTimestamp.setValue(ServerValue.TIMESTAMP);
        // The GeoFire entry is written only after the timestamp value arrives, because the key is
        // built from it. If the read is cancelled, no GeoFire entry is made and queries never
        // report the message.
        updatedTimestamp.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                updateGeoLocation(ref, dataSnapshot.getValue(Long.class), chatMsg);
            }
        });

        // Also hands the message to the parent class after the database writes have been issued.
        super.sendTextAsTeam(mtext, mteam);

        return null;
    }

    /**
     * Same write sequence as buildTeamMessage, but it uses the supplied location instead of
     * currentLocation, and the team id stored in Prefs.
     */
    private Object buildLocationMessage(final String text, final Location location, Task<FirebaseUser> task) {
        // Create Firebase Auth object
        final FirebaseUser muser = task.getResult();

        // Create message object, push, and update timestamp
        final DateTime dt = new DateTime(System.currentTimeMillis(), DateTimeZone.UTC);
        FireMessage chatMsg = new FireMessage(text, Prefs.getInstance().getUsername(),
                location.getLatitude(), location.getLongitude(), dt.getMillis(), FireMessage.TYPE_LOCATION,
                Prefs.getInstance().getTeamId(), muser.getUid(), -1L, null);

        final DatabaseReference ref = getReference().child("messages").push();
        ref.setValue(chatMsg);
        DatabaseReference updatedTimestamp = getReference().child("messages/" + ref.getKey() + "/serverTimestamp");
        updatedTimestamp.setValue(ServerValue.TIMESTAMP);
        updatedTimestamp.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                updateGeoLocation(ref, dataSnapshot.getValue(Long.class), chatMsg);
            }
        });

        // Passes the message on to the parent implementation as well.
        super.sendLocation(location, text);

        return null;
    }

    /**
     * The autoList argument holds latitude/longitude maps built by sendHeatText. The message is
     * always sent under a fixed username, a fixed uid and TEAM_NONE, and the login task only has
     * to be complete here.
     */
    private Object buildHeatMessage(final String text, final ArrayList autoList, Task<FirebaseUser> task) {
        Double tempLat = currentLocation.getLatitude();
        Double tempLng = currentLocation.getLongitude();
        // Utils.idleLocation, when it is set, takes precedence over currentLocation for the
        // message position.
        if(Utils.idleLocation != null) {
            tempLat = Utils.idleLocation.getLatitude();
            tempLng = Utils.idleLocation.getLongitude();
        }

        final FirebaseUser muser = task.getResult();
        final DateTime dt = new DateTime(DateTimeZone.UTC);
        // The fixed uid here is the same one processMessage checks in order to recognise heat
        // messages.
        FireMessage chatMsg = new FireMessage(text, "CatchThemAll",
                tempLat, tempLng, dt.getMillis(), FireMessage.TYPE_CATCHTHEMALL,
                FireMessage.TEAM_NONE, "Z5LooQCEKCbTzt8JyBFUHAtQnAo2", -1L, autoList);

        final DatabaseReference ref = getReference().child("messages").push();
        ref.setValue(chatMsg);
        DatabaseReference updatedTimestamp = getReference().child("messages/" + ref.getKey() + "/serverTimestamp");
        Log.v("GOCHATAUTO", "2 " + ref.getKey());
        updatedTimestamp.setValue(ServerValue.TIMESTAMP);
        updatedTimestamp.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError error) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                updateGeoLocation(ref, dataSnapshot.getValue(Long.class), chatMsg);
            }
        });

        // At the cap of twice maxHeat, the entry at the end of heatMessageArray is deleted
        // everywhere and the counter drops by one. For example, with maxHeat 3 and currentHeat 6,
        // one entry is deleted and currentHeat becomes 5.
        if (Utils.currentHeat >= Utils.maxHeat * 2) {
            int arraySize = Utils.heatMessageArray.size();
            Log.v("GOCHATDELETE", "DELETED MAP " + Utils.heatMessageArray.get(arraySize - 1).getText());
            deleteMessage(Utils.heatMessageArray.get(arraySize - 1));
            Utils.heatMessageArray.remove(arraySize - 1);
            Utils.currentHeat--;
        }

        // Calls the parent's sendText and not this class's override, so the message does not loop
        // back into sendHeatText.
        super.sendText(text);
        return null;
    }

    /**
     * Maps a team number to its GeoFire root path. Values below 1 give "geofire". TEAM_VALOR and
     * TEAM_MYSTIC get their own names, and any other value from 1 to 3 falls through to
     * "instinct".
     */
    protected static String teamPath(int team) {
        // Any team above 3 throws here, before a path is built.
        if (team > 3) {
            throw new NullPointerException("Not more than 3 teams!");
        }
        final String geofirePath;
        if (team < 1) {
            geofirePath = "geofire";
        } else {
            final String teamString;
            switch (team) {
                case FireMessage.TEAM_VALOR:
                    teamString = "valor";
                    break;
                case FireMessage.TEAM_MYSTIC:
                    teamString = "mystic";
                    break;
                default:
                    teamString = "instinct";
            }
            geofirePath = "geofire_" + teamString;
        }
        return geofirePath;
    }

    /**
     * The key has the form "<serverTimestamp>%%%<pushKey>", for example "1500%%%abc", which
     * getTimestamp and getMessageId split apart again.
     */
    private void updateGeoLocation(final DatabaseReference ref, final long serverTimestamp, final FireMessage message) {
        geoFire.setLocation(serverTimestamp + "%%%"
                        + ref.getKey(),
                new GeoLocation(message.getLatitude(), message.getLongitude()),
                GeoChatProvider::logLocationSaved
        );
    }

    /**
     * Runs the processing through Tasks.call, which uses its default executor.
     */
    private void loadCachedMessages(final TreeSet<String> cachedMessageLocations) {
        Tasks.call(() -> this.processCachedMessages(cachedMessageLocations));
    }

    /**
     * Orders keys by timestamp first and breaks ties on the full string. Without the tie-break,
     * two distinct keys with the same timestamp would compare equal, and the TreeSet would keep
     * only one of them.
     */
    private int compareKeys(final String o1, final String o2) {
        int byTime = Long.compare(getTimestamp(o1), getTimestamp(o2));
        return byTime != 0 ? byTime : o1.compareTo(o2);
    }

    /**
     * Walks the keys newest first. The first Constants.MAX_GEO_MESSAGES keys are fetched, and
     * every older key goes to checkAndDelete. With a limit of 2 and keys at times 3, 2 and 1, the
     * keys at 3 and 2 are fetched and the one at 1 is checked.
     */
    private Object processCachedMessages(final TreeSet<String> cachedMessageLocations) {
        int count = 0;
        for (final String key : cachedMessageLocations.descendingSet()) {
            if (count++ >= Constants.MAX_GEO_MESSAGES) {
                checkAndDelete(key);
            } else {
                fetchMessage(key);
            }
        }
        return null;
    }

    /**
     * Defers building the message until the login task completes.
     */
    private void sendTeamText(final String mtext, final int mteam) {
        LoginProvider.getInstance().getLoginTask().continueWith(task ->
                this.buildTeamMessage(mtext, mteam, task));
    }

    private static void logLocationSaved(final String key, final DatabaseError databaseError) {
        if (databaseError != null) {
            Log.e(TAG, "There was an error saving the location of message: " + key + " to GeoFire: " + databaseError);
        } else {
            Log.d(TAG, "Location saved on server successfully for message with key " + key);
        }
    }

    /**
     * Reads the database root before scheduling the load in the background.
     */
    private void fetchMessage(final String key) {
        final DatabaseReference root = this.getReference();
        Tasks.call(() -> this.loadMessage(root, key));
    }

    /**
     * Strips the timestamp prefix from the GeoFire key to find the message node, then reads that
     * node once.
     */
    private Object loadMessage(final DatabaseReference root, final String key) {
        // Attach a listener to read the message stored under this key
        DatabaseReference ref = root.child("messages").child(getMessageId(key));
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final FireMessage message = dataSnapshot.getValue(FireMessage.class);
                if (message != null) {
                    Log.d(getLogTag(), "downloaded message: " + message.getText() + " with uuid: " + message.getUuid() + " and serverTimestamp: " + message.getServerTimestamp());
                    // Processing is moved to the main thread, where it touches the shared static
                    // heat state and the message lists.
                    Tasks.call(TaskExecutors.MAIN_THREAD, () -> this.processMessage(message, key));
                } else {
                    Log.w(TAG, "Empty message recieved");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "getMessage:onCancelled", databaseError.toException());
            }

            // Sorts a downloaded message into one of two paths. Messages with the fixed uid count
            // as heat messages, and all others are ordinary messages.
            final Object processMessage(final FireMessage message, final String key) {
                message.setMessageKey(key);
                if(message.getUuid() != null) {
                    // At the cap, the last heat entry is evicted first. That brings currentHeat
                    // below the cap, so the check that follows still adds this message. With a cap
                    // of 6: 6 drops to 5 and then rises back to 6.
                    if (message.getUuid() != null && message.getUuid().equals("Z5LooQCEKCbTzt8JyBFUHAtQnAo2") && Utils.currentHeat >= Utils.maxHeat * 2) {
                        int arraySize = Utils.heatMessageArray.size();
                        Log.v("GOCHATDELETE", "DELETED MAP " + Utils.heatMessageArray.get(arraySize-1).getText());
                        deleteMessage(Utils.heatMessageArray.get(arraySize-1));
                        Utils.heatMessageArray.remove(arraySize-1);
                        Utils.currentHeat--;
                    }
                }

                // CHECK TO MAKE SURE IT'S AN AUTO MESSAGE AND ADD IT TO THE AUTO MESSAGE LIST
                if (message.getUuid() != null && message.getUuid().equals("Z5LooQCEKCbTzt8JyBFUHAtQnAo2") && Utils.currentHeat < Utils.maxHeat * 2) {

                    Log.v("GOCHATKEY", message.getMessageKey());
                    // When heatTime is at least 10, the new entry is put at the front of the list
                    // and is therefore the last one evicted. Otherwise it is appended to the end,
                    // where the eviction code removes entries first.
                    if (Utils.heatTime >= 10) {
                        Utils.heatMessageArray.add(0, message);
                    } else {
                        Utils.heatMessageArray.add(message);
                    }
                    Utils.currentHeat++;
                    addMessage(message);
                    Log.v("GOCHATCURRENTHEAT", Utils.currentHeat + " " + Utils.heatMessageArray.get(Utils.heatMessageArray.size() - 1).getText());
                }
                else {
                    // A null uid also takes this path, so a message without a uid is treated as an
                    // ordinary message.
                    if(message.getUuid() == null || (message.getUuid() != null && !message.getUuid().equals("Z5LooQCEKCbTzt8JyBFUHAtQnAo2"))) {
                        // lastServerTimestamp keeps the highest server timestamp seen since the
                        // last query rebuild, while every message is still added whatever its
                        // timestamp.
                        if (lastServerTimestamp == null) {
                            Log.v("GOCHATROADS", lastServerTimestamp + "");
                            lastServerTimestamp = message.getServerTimestamp();
                            addMessage(message);
                        } else {
                            if (message.getServerTimestamp() > lastServerTimestamp) {
                                Log.v("GOCHATROADS", lastServerTimestamp + "");
                                lastServerTimestamp = message.getServerTimestamp();
                            }
                            addMessage(message);
                        }
                    }
                }
                return null;
            }
        });
        return null;
    }

    /**
     * Reset to null by updateGeoQuery, so the first message after each rebuild sets it directly.
     */
    Long lastServerTimestamp;

    /**
     * Returns the part after "%%%". A key without the separator throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getMessageId(final String key) {
        return key.split("%%%")[1];
    }

    /**
     * Parses the part before "%%%" as a long and caches it. A non-numeric prefix throws
     * NumberFormatException.
     */
    private long getTimestamp(final String key) {
        Long retval = this.timestampCache.get(key);
        if (retval == null) {
            final String[] split = key.split("%%%");
            retval = Long.valueOf(split[0]);
            this.timestampCache.put(key, retval);
        }
        return retval;
    }

    /**
     * Called for keys beyond the message limit. It removes their GeoFire location, not the message
     * node itself.
     */
    private void checkAndDelete(final String key) {
        Log.d(TAG, "checkAndDelete");
        final long timestamp = getTimestamp(key);
        // Removal happens only when automatic time is enabled in Prefs and lastUnreadTimestamp,
        // set from the server clock in updateGeoQuery, is above 10000.
        if (Prefs.getInstance().isAutoTimeEnabled() && lastUnreadTimestamp > 10000) {
            Log.d(TAG, "too many chats, removing.");
            geoFire.removeLocation(key);
        }
    }

    /**
     * Throttles posting. A message goes out only when heatTime has reached 120 or no first map has
     * been posted yet, and heatTime is reset to 0 when it does.
     */
    private void sendHeatText(final String mtext) {
        if((Utils.heatTime >= 120 || !Utils.postFirstMap)) {
            Utils.postFirstMap = true;
            Utils.heatTime = 0;
            // Converts each LatLng in Utils.autoList into a map with "latitude" and "longitude"
            // entries, so the list can be stored in the database.
            ArrayList mapList = new ArrayList();
            ArrayList<LatLng> tempMapList = Utils.autoList;
            for (int i = 0; i < tempMapList.size(); i++) {
                HashMap map = new HashMap();
                map.put("latitude", tempMapList.get(i).latitude);
                map.put("longitude", tempMapList.get(i).longitude);
                mapList.add(map);
            }
            Log.v("GOCHATAUTO","1");
            LoginProvider.getInstance().getLoginTask().continueWith(task ->
                    buildHeatMessage(mtext, mapList, task));
        }
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls still construct only
     * one instance.
     */
    public static ChatProvider getInstance() {
        if (instance == null)
            synchronized (GeoChatProvider.class) {
                if (instance == null) {
                    Log.d(TAG, "firebase helper instance null");
                    instance = new GeoChatProvider();
                }
            }
        return instance;
    }

    /**
     * A listener added late still gets the current messages straight away, if the query is ready
     * or messages are already loaded.
     */
    @Override
    public ChatProvider addListener(final FirebaseHelperListener firebaseHelperListener) {
        this.listeners.add(firebaseHelperListener);
        if (this.messagesByTime.size() > 0 || this.ready) {
            Log.d(TAG, "Notifying over already avaliable messages XX");
            firebaseHelperListener.onMessagesChanged(this.messages);
        }
        return this;
    }

    /**
     * Detaches this class's query listener before the parent class tears down its own state.
     */
    @Override
    public void destroy() {
        if (this.geoQuery != null && this.queryListener != null) {
            this.geoQuery.removeGeoQueryEventListener(this.queryListener);
            this.queryListener = null;
        }
        super.destroy();
    }

    /**
     * Unlike the text paths, this does not check currentLocation, because the location is passed
     * in.
     */
    @Override
    public void sendLocation(final Location location, final String text) {
        LoginProvider.getInstance().getLoginTask().continueWith(task -> this.buildLocationMessage(text, location, task));
    }


    /**
     * Returns false only when no location is known, either cached or from LocationProvider. Heat
     * throttling may still drop the message, yet true is returned.
     */
    @Override
    public boolean sendText(final String mtext) {
        // Text that tryLevelCommand accepts is not posted as a chat message.
        if (!tryLevelCommand(mtext)) {
            if (this.currentLocation == null) {
                currentLocation = LocationProvider.getInstance().getLastLocation();
                if (currentLocation == null) {
                    return false;
                }
            }

            sendHeatText(mtext);
        }
        return true;
    }

    /**
     * Same location check as sendText, but it always posts through the team path, with no
     * throttling.
     */
    @Override
    public boolean sendTextAsTeam(final String mtext, final int mteam) {
        if (!tryLevelCommand(mtext)) {
            if (this.currentLocation == null) {
                currentLocation = LocationProvider.getInstance().getLastLocation();
                if (currentLocation == null) {
                    return false;
                }
            }
            this.sendTeamText(mtext, mteam);
        }
        return true;
    }

    /**
     * Queries start only once the first location arrives through onLocationChanged.
     */
    @Override
    protected void initialize() {
        Log.d(this.getLogTag(), "Chatprovider received go. Going to work.");
        LocationProvider.getInstance().addListener(this);
    }


    // Removes the message from the local lists, from GeoFire and from the database
    @Override
    public void deleteMessage(FireMessage message) {
        // The stored key is the full GeoFire key, so it identifies the entry in both the local
        // lists and GeoFire.
        String key = message.getMessageKey();
        String messageId = getMessageId(key);
        FireMessage foundByTime = null;
        FireMessage foundNewestFirst = null;

        // Only the first match in each list is removed.
        for(FireMessage m : messagesByTime) {
            if(key.equals(m.getMessageKey())) {
                foundByTime = m;
                break;
            }
        }
        if (foundByTime != null) {
            messagesByTime.remove(foundByTime);
        }

        for(FireMessage m : messagesNewestFirst) {
            if(key.equals(m.getMessageKey())) {
                foundNewestFirst = m;
                break;
            }
        }
        if (foundNewestFirst != null) {
            messagesNewestFirst.remove(foundNewestFirst);
        }

        // Both remote removals are issued even if neither local list held the message.
        geoFire.removeLocation(key);
        getReference().child("messages").child(messageId).removeValue();
    }

    @Override
    public String getChatType() {
        return "publicMessage";
    }

    protected String getLogTag() {
        return TAG;
    }

    /**
     * Tears down the old query and clears all loaded messages and readiness flags, so results from
     * the previous area or radius do not mix with the new ones. Requires currentLocation to be
     * non-null.
     */
    protected void updateGeoQuery() {
        Log.d(TAG, "update Geofire for team " + this.team);
        if (this.geoQuery != null) {
            if (this.queryListener != null) {
                this.geoQuery.removeGeoQueryEventListener(this.queryListener);
                this.queryListener = null;
            }
            this.geoQuery.removeAllListeners();
        }

        // Clearing the cache and both flags makes the new query run its first-load path again.
        this.cachedMessageLocations.clear();
        this.ready = false;
        this.initialLoadDone = false;
        this.messagesByTime.clear();
        this.messagesNewestFirst.clear();
        this.lastServerTimestamp = null;

        // The root path is chosen only on first use, from the team value at that moment.
        if (geoFire == null) {
            final DatabaseReference geofireRef = FirebaseDatabase.getInstance().getReference(teamPath(team));
            this.geoFire = new GeoFire(geofireRef);
        }

        // creates a new query around [currentLocation.getLatitude(), currentLocation.getLongitude()]
        GeoLocation loc = new GeoLocation(this.currentLocation.getLatitude(), this.currentLocation.getLongitude());
        // The radius comes from Prefs. onRadiusChanged logs it in kilometres.
        this.geoQuery = this.geoFire.queryAtLocation(loc, Prefs.getInstance().getRadius());
        this.queryListener = new MyGeoQueryEventListener();
        this.geoQuery.addGeoQueryEventListener(this.queryListener);

        // Maintain lastUnreadTimestamp whenever we change queries;
        this.getReference().child(".info/serverTimeOffset").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, "Database error occured while getting Firebase serverime: " + databaseError);
            }

            // The server offset turns the local clock into an estimate of server time, which
            // checkAndDelete compares against.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final Long serverTimeOffset = dataSnapshot.getValue(Long.class);
                lastUnreadTimestamp = System.currentTimeMillis() + serverTimeOffset;
            }
        });
    }

    /**
     * Moves shorter than 100 metres are ignored once a location is known. The first location
     * always triggers a query.
     */
    @Override
    public void onLocationChanged(final Location location) {
        if (location != null && this.currentLocation != null && location.distanceTo(this.currentLocation) < 100) {
            Log.e(TAG, "Location changed without proper location change!");
        } else {
            Log.d(TAG, "location changed");
            this.currentLocation = location;
            this.updateGeoQuery();
        }
    }

    /**
     * Saves the new radius first, so updateGeoQuery reads it from Prefs. Without a known location,
     * only the preference changes.
     */
    @Subscribe
    public void onRadiusChanged(final GeofireRadiusChangedEvent event) {
        final int radius = event.getRadius();
        Prefs.getInstance().setRadius(radius);
        Log.d(TAG, "update radius to " + radius + " km");
        if (this.currentLocation != null) {
            this.updateGeoQuery();
        }
    }

    /**
     * Keys are first buffered and then fetched in a batch, which bounds the first load to the
     * newest messages. Exit and move events are ignored.
     */
    public class MyGeoQueryEventListener implements GeoQueryEventListener {
        @Override
        public void onKeyEntered(final String key, final GeoLocation location) {
            // After the query is ready, each new key is fetched at once. Before that, keys are
            // only collected, and they are dropped if initialLoadDone is already true.
            if (ready) {
                Log.d(TAG, "onKeyEntered: " + key);
                fetchMessage(key);
            } else if (!initialLoadDone) {
                Log.d(TAG, "firstUpdate, add : " + key + " to messages");
                Log.v("GOCHATCACHE", key);
                cachedMessageLocations.add(key);
            }
        }

        @Override
        public void onKeyExited(String key) {
        }

        @Override
        public void onKeyMoved(String key, GeoLocation location) {
        }

        /**
         * Hands the buffered keys to processCachedMessages and marks the query as ready, so that
         * later keys are fetched directly.
         */
        @Override
        public void onGeoQueryReady() {
            Log.d(TAG, "All initial data has been loaded and events have been fired! cachedMessageLocations size: " + cachedMessageLocations.size());
            ready = true;
            loadCachedMessages(cachedMessageLocations);
            // With nothing buffered on the first ready, no fetch will notify listeners, so they
            // are told here that loading finished.
            if (cachedMessageLocations.size() == 0 && !initialLoadDone) {
                notifyListeners();
            }
            initialLoadDone = true;
        }


        /**
         * Responds to a query error by rebuilding the whole query, which also clears the loaded
         * messages.
         */
        @Override
        public void onGeoQueryError(DatabaseError error) {
            Log.e(TAG, "There was an error with this query: " + error);
            updateGeoQuery();
        }
    }

}
