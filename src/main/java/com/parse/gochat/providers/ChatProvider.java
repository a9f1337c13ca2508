package com.parse.gochat.providers;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.parse.gochat.MessengerApp;
import com.parse.gochat.data.Levels;
import com.parse.gochat.events.BlacklistAddedEvent;
import com.parse.gochat.listeners.FirebaseHelperListener;
import com.parse.gochat.models.FireMessage;
import com.parse.gochat.utils.Prefs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * This class is the base class for all providers which handle Firebase objects.
 * The following functions may be overridden:
 * {@link #addMessage(FireMessage)} is used when a new message is synced to Firebase and needs to be locally applied.
 * {@link #removeMessages(MessagesRemoveCallback)} removes all messages that match the given 'callback'.
 */

public abstract class ChatProvider extends BaseProvider implements UnreadCounter {

    protected final Set<FirebaseHelperListener> listeners = new LinkedHashSet<>();
    public BlacklistAddedListener blacklistListener = new BlacklistAddedListener();
    protected TreeSet<FireMessage> messagesByTime = new TreeSet<>((o1, o2) -> compareOldestFirst(o1, o2));
    protected TreeSet<FireMessage> messagesNewestFirst = new TreeSet<>((x, y) -> compareDescending(x, y));
    protected TreeSet<FireMessage> hiddenMessages = new TreeSet<>((x, y) -> compareAscending(x, y));
    protected volatile long lastUnreadTimestamp = -1;
    protected boolean ready = false;
    protected boolean initialLoadDone = false;
    protected List<FireMessage> messages =  new ArrayList<>(0);

    protected ChatProvider() {
        EventBus.getDefault().register(blacklistListener);
    }

    static int compareAscending(FireMessage o1, FireMessage o2) {
        int byTime = Long.compare(o1.getServerTimestamp(), o2.getServerTimestamp());
        // Messages of the same millisecond are told apart by their keys.
        return byTime != 0 ? byTime : String.valueOf(o1.getMessageKey()).compareTo(String.valueOf(o2.getMessageKey()));
    }

    static int compareDescending(FireMessage o1, FireMessage o2) {
        return compareAscending(o2, o1);
    }

    static int compareOldestFirst(FireMessage o1, FireMessage o2) {
        return compareAscending(o1, o2);
    }

    /**
     * Adds the given FirebaseHelperListener to the active listeners. Will trigger the listener immediately if
     * there are already messages available.
     *
     * @param listener an implementation of FirebaseHelperListener
     * @return returns the chatprovider.
     */
    public ChatProvider addListener(FirebaseHelperListener listener) {
        listeners.add(listener);
        if (messagesByTime.size() > 0) {
            Log.d("ChatProvider", "Notifying over already avaliable messages");
            listener.onMessagesChanged(messages);
        }
        return this;
    }

    /**
     * Helper method for retrieving an argument from a command.
     *
     * @param command the command that was used
     * @param text    the message text
     * @return the argument string, empty if not existent
     */
    protected String extractArgument(String command, String text) {
        String msg = text.trim();
        String[] split = msg.toLowerCase().split(command.toLowerCase() + " ");
        // triggered := 1 occurence of /lvl -> split = ["", "arg"]
        // BUT: "/lvl haha lol" should not trigger
        // For others, the trigger word itself should not be in the text ("look, a /lvl command")
        return split.length == 2 && !split[1].contains(" ") ? split[1] : "";
    }

    /**
     * Removes all messages matching the given callback
     *
     * @param callback a callback for matching the messages
     * @return a collection of the messages that has been removed
     */
    public Collection<FireMessage> removeMessages(MessagesRemoveCallback callback) {
        Collection<FireMessage> filteredMessages = new ArrayList<>();
        for (FireMessage m : messagesByTime) {
            if (callback.matches(m)) {
                filteredMessages.add(m); //Add to 'to remove' collection.
            }
        }
        if (filteredMessages.size() == 0) { //none to hide
            Log.d("ChatProvider", "Didn't remove anything");
        } else {
            messagesByTime.removeAll(filteredMessages); //remove those messages from chat
            messagesNewestFirst.removeAll(filteredMessages); //remove those messages from chat
            this.messages = new ArrayList<>(messagesByTime);
            this.notifyListeners(); //Notify and refresh list
        }
        return filteredMessages;
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(blacklistListener);
        super.destroy();
    }

    /**
     * Destroys every provider instance; used when the app is going down.
     */
    public static void shutdown() {
        destroyAll();
    }

    /**
     * Posts the heat map of the current sightings of the given monster as a chat message; see
     * {@link #sendText(String)}.
     *
     * @param monsterName the monster name, used as the message text
     * @return false if the message could not be sent
     */
    public boolean autoPostMap(String monsterName) {
        return sendText(monsterName);
    }

    /**
     * Logs a location event to Firebase Analytics
     *
     * @param location the location
     */
    public void sendLocation(Location location, String provider) {
        Bundle params = new Bundle();
        params.putString("type", getChatType());
        FirebaseAnalytics.getInstance(MessengerApp.getContext()).logEvent("sendLocation", params);
    }

    /**
     * Adds a given message to the current view model.
     *
     * @param message the message to add
     */
    public void addMessage(FireMessage message) {
        if (Prefs.getInstance().getBlacklist().contains(message.getUuid())) {
            Log.d("ChatProvider", "Message from blacklisted user " + message.getUserName() + " -> dont show");
            hiddenMessages.add(message);
        } else {
            messagesByTime.add(message);
            messagesNewestFirst.add(message);
            messages.add(message);
            Log.v("RIFTERHMMMMM", message.getText() + " " + message.getMessageKey());
            notifyListeners();
        }
    }

    /**
     * Logs a sent text message to Firebase Analytics.
     *
     * @param message the message text
     * @return always true
     */
    public boolean sendText(String message) {
        Bundle params = new Bundle();
        params.putString("type", getChatType());
        FirebaseAnalytics.getInstance(MessengerApp.getContext()).logEvent("sendMessage", params);

        return true;
    }

    /**
     * Logs a sent team text message to Firebase Analytics.
     *
     * @param message the message
     * @param team    the team
     * @return always true
     */
    public boolean sendTextAsTeam(String message, int team) {
        Bundle params = new Bundle();
        params.putString("type", getChatType());
        FirebaseAnalytics.getInstance(MessengerApp.getContext()).logEvent("sendMessage", params);

        return true;
    }


    /**
     * Remove a listener from the set of currently subscribed listeners.
     *
     * @param listener an implementation of FirebaseHelperListener
     */
    public void removeListener(FirebaseHelperListener listener) {
        listeners.remove(listener);
    }

    /**
     * Processes the given message object against the database.
     */
    public abstract void deleteMessage(FireMessage message);

    /**
     * Try to react to the given command for rewards
     *
     * @param message the message
     * @return true if command was a 'level' command
     */
    protected boolean tryLevelCommand(String message) {
        String msg = message.trim();
        String levelString = extractArgument("/lvl", msg);
        if (levelString.length() > 0 && levelString.matches("\\d+$")) {
            int level;
            try {
                level = Integer.parseInt(levelString);
            } catch (NumberFormatException e) {
                level = Integer.MAX_VALUE; // more digits than an int holds: beyond every level
            }
            String rewardString = Levels.getInstance().getRewardsHtml(level);
            FireMessage m = new FireMessage(rewardString,
                                            "Messenger BOT",
                                            0.0d,
                                            0.0d,
                                            0,
                                            FireMessage.TYPE_BOT,
                                            FireMessage.TEAM_NONE,
                                            null,
                                            new DateTime(
                                                    System.currentTimeMillis(), DateTimeZone.UTC).getMillis(),
                                            null);
            messagesByTime.add(m);
            messagesNewestFirst.add(m);
            notifyListeners();
            return true;
        }

        return false;
    }

    public List<FireMessage> getMessages() {
        if (this.messages == null) {
            Log.i("ChatProvider", "messages as array was null");
            this.messages = new ArrayList<>(messagesByTime);
        }
        return this.messages;
    }

    public int getUnreadLimit() {
        return -1;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public TreeSet<FireMessage> getMessagesNewestFirst() {
        return messagesNewestFirst;
    }

    /**
     * This returns a string to identify the chat type
     * @return String to identify the chat type, eg. "groupMessage".
     */
    public abstract String getChatType();

    protected void notifyListeners() {
        this.messages = new ArrayList<>(this.messagesByTime);

        for (FirebaseHelperListener listener : listeners) {
            listener.onMessagesChanged(messages);
        }
    }


    @Override
    public long getUnreadCount() {


        List<FireMessage> unread;
        unread = new ArrayList<>(); //amount of unread messages
        if(FirebaseAuth.getInstance().getCurrentUser() != null) {
            for (FireMessage m : this.getMessagesNewestFirst()) {
                if (m.getUuid() != null && m.getUuid().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                    Prefs.getInstance().setLastUnreadTimestamp(m.getServerTimestamp());
                    break;
                }
                if (m.getServerTimestamp() > Prefs.getInstance().getLastUnreadTimestamp()) {
                    unread.add(m);
                } else {
                    break;
                }
            }
        } else {
            FirebaseAuth.getInstance().signInAnonymously();
        }
        return unread.size();
    }

    public interface MessagesRemoveCallback {
        boolean matches(FireMessage m);
    }

    /**
     * Listens to blacklist events. When a new user is added to the blacklist, remove the messages from chat.
     */
    public class BlacklistAddedListener {
        boolean matchesBlacklistedUuid(BlacklistAddedEvent event, FireMessage m) {
            return event.getUserId().equals(m.getUuid());
        }

        @Subscribe
        public void hideBlacklisted(BlacklistAddedEvent event) {
            Log.d("ChatProvider", "Hiding blacklisted messages.");
            hiddenMessages.addAll(ChatProvider.this.removeMessages((message) -> matchesBlacklistedUuid(event, message)));
        }
    }

}
