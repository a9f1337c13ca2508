/*
 * Tests the main screen's chat pages: nearby chat limited by distance and radius, hiding of
 * blacklisted users, the /lvl bot command, location messages, the limit of 40 shown messages, team
 * chat, world chat and the location-permission prompt. Each user is a new device made by openMain,
 * which signs in, sets the team, grants location, runs the screens up to MainActivity and then
 * places the device. page picks a chat page out of the ViewPager, and send types into it and taps
 * send. shown lays out the message list and gathers its visible texts, as a reader would see them,
 * while AppDriver.read returns the stored database values.
 */
package com.parse.gochat;

import android.Manifest;
import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.parse.gochat.activities.MainActivity;
import com.parse.gochat.chat.chatviews.ChatView;
import com.parse.gochat.chat.chatviews.PublicChatView;
import com.parse.gochat.chat.chatviews.TeamChatView;
import com.parse.gochat.chat.chatviews.WorldChatView;
import com.parse.gochat.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's chats, with several users on devices at places set for each.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatsTest {

    /**
     * The shared reference place; other test classes import LAT and LON statically.
     */
    static final double LAT = 52.5200;
    static final double LON = 13.4050;
    /** About 1.1 km of latitude. */
    static final double KM = 0.009;

    @Before
    public void setUp() {
        AppDriver.reset();
    }

    /**
     * The user's device, signed in, with location granted, on the main screen at the place.
     */
    static MainActivity openMain(String email, int team, double latitude, double longitude) {
        // newDevice keeps the database and the accounts but clears everything stored on the
        // device, preferences included.
        AppDriver.newDevice(email);
        Prefs.getInstance().setTeamId(team);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // follow walks past screens that finish at once until one stays open, and that screen must
        // be the main screen.
        Activity screen = AppDriver.follow(AppDriver.launch());
        assertTrue(screen instanceof MainActivity);
        AppDriver.moveTo(latitude, longitude);
        return (MainActivity) screen;
    }

    /**
     * Returns the first ViewPager child of the given type; if the pager has not created such a
     * page, the test fails.
     */
    static <T extends ChatView> T page(Activity main, Class<T> type) {
        ViewGroup pager = (ViewGroup) main.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (type.isInstance(pager.getChildAt(i))) return type.cast(pager.getChildAt(i));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void send(ChatView chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_input)).setText(text);
        // click idles the looper, so the send and its database writes are done before the call
        // returns.
        AppDriver.click(chat.findViewById(R.id.chat_send));
    }

    static String shown(ChatView chat) {
        AppDriver.idle();
        // The list is laid out at 480 by 4000 px so its rows exist as views; each visible text is
        // followed by a newline.
        return AppDriver.listTexts(chat.findViewById(R.id.chat_messages));
    }

    @Test
    public void mainScreenShowsTabsAndAsksForLocation() {
        AppDriver.newDevice("ann@example.com");
        Activity main = AppDriver.follow(AppDriver.launch());
        String texts = AppDriver.texts(main.getWindow().getDecorView(), new StringBuilder()).toString();
        // The app bar title and the four tab titles come first in the visible texts.
        assertTrue(texts, texts.startsWith("GoChat\nWORLD\nNEARBY\nTEAM\nGROUPS\n"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.location_permission_box).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.location_map_preview_box).getVisibility());
        send(page(main, WorldChatView.class), "no fix yet");
        // With no location fix yet, sending in world chat shows the no_location_yet toast.
        assertEquals(main.getString(R.string.no_location_yet), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        AppDriver.click(main.findViewById(R.id.ask_for_location_btn));
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // A grant result of 0 is PackageManager.PERMISSION_GRANTED, and 2123 is the app's request
        // code, so the result arrives as if the system had answered the request.
        main.onRequestPermissionsResult(2123, asked, new int[]{0});
        assertEquals(View.GONE, main.findViewById(R.id.location_permission_box).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.location_map_preview_box).getVisibility());
    }

    @Test
    public void publicMessageReachesReadersWithinTheRadiusOnly() {
        MainActivity ann = openMain("ann@example.com", 1, LAT, LON);
        PublicChatView annChat = page(ann, PublicChatView.class);
        send(annChat, "hello nearby");
        assertTrue(shown(annChat).contains("hello nearby"));
        Map<?, ?> stored = (Map<?, ?>) AppDriver.read("messages");
        // The single message gives one record under messages and one position under geofire.
        assertEquals(1, stored.size());
        assertEquals(1, ((Map<?, ?>) AppDriver.read("geofire")).size());

        // 4 * KM is 0.036 degrees, about 4.0 km north, which is inside the default radius; Cid, at
        // 0.045 degrees or about 5.0 km, is outside it.
        MainActivity ben = openMain("ben@example.com", 2, LAT + 4 * KM, LON);
        String benSees = shown(page(ben, PublicChatView.class));
        assertTrue(benSees, benSees.contains("hello nearby"));
        // The distance label reads 4 km.
        assertTrue(benSees, benSees.contains("4 km"));

        MainActivity cid = openMain("cid@example.com", 2, LAT + 5 * KM, LON);
        assertFalse(shown(page(cid, PublicChatView.class)).contains("hello nearby"));
    }

    @Test
    public void blacklistedUsersStayHidden() {
        MainActivity ann = openMain("ann@example.com", 1, LAT, LON);
        String annId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        send(page(ann, PublicChatView.class), "from ann");

        MainActivity ben = openMain("ben@example.com", 1, LAT, LON);
        PublicChatView benChat = page(ben, PublicChatView.class);
        assertTrue(shown(benChat).contains("from ann"));
        Prefs.getInstance().addToBlackList(annId);
        // Blacklisting hides the sender's messages at once, in the list already on screen.
        assertFalse(shown(benChat).contains("from ann"));

        MainActivity later = openMain("ben@example.com", 1, LAT, LON);
        // newDevice cleared the blacklist, so it is set again on Ben's new device; moving 2 * KM
        // makes the chat query again, and the result still leaves Ann out.
        Prefs.getInstance().addToBlackList(annId);
        PublicChatView laterChat = page(later, PublicChatView.class);
        AppDriver.moveTo(LAT + 2 * KM, LON);
        assertFalse(shown(laterChat).contains("from ann"));
    }

    @Test
    public void levelCommandAnswersWithTheRewards() {
        MainActivity ann = openMain("ann@example.com", 1, LAT, LON);
        PublicChatView chat = page(ann, PublicChatView.class);
        send(chat, "/lvl 5");
        assertTrue(shown(chat).contains("Messenger BOT"));
        // The bot's answer is a page in a WebView; botSays reads the data last loaded into the
        // newest one.
        assertTrue(botSays(chat).contains(ann.getString(R.string.reward_title, 5)));
        // 99 999 999 999 is beyond the int range (at most 2 147 483 647); like level 25, it gets
        // the no-reward answer.
        send(chat, "/lvl 99999999999");
        shown(chat);
        assertTrue(botSays(chat).contains(ann.getString(R.string.reward_nothing)));
        send(chat, "/lvl 25");
        shown(chat);
        assertTrue(botSays(chat).contains(ann.getString(R.string.reward_nothing)));
        // /lvl acts only at the start of a message, so this text goes out as an ordinary message.
        send(chat, "look /lvl 5 now");
        assertTrue(shown(chat).contains("look /lvl 5 now"));
        // Of the four sends, only this one is stored; the /lvl commands are not written to
        // messages.
        assertEquals(1, ((Map<?, ?>) AppDriver.read("messages")).size());
    }

    /**
     * What the newest bot message's page shows.
     */
    static String botSays(ChatView chat) {
        ViewGroup list = (ViewGroup) chat.findViewById(R.id.chat_messages);
        android.webkit.WebView page = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // When several rows hold a webView, the last one wins, which is the newest bot
            // message.
            View found = list.getChildAt(i).findViewById(R.id.webView);
            if (found != null) page = (android.webkit.WebView) found;
        }
        return shadowOf(page).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void locationMessageShowsTheDistanceToReaders() {
        MainActivity ann = openMain("ann@example.com", 1, LAT, LON);
        // The device moves 0.0008 degrees south, about 89 m, before it sends its location.
        AppDriver.moveTo(LAT - 0.0008, LON);
        AppDriver.click(page(ann, PublicChatView.class).findViewById(R.id.chat_send_location));
        Map<?, ?> stored = (Map<?, ?>) ((Map<?, ?>) AppDriver.read("messages")).values().iterator().next();
        // type 1 marks a location message; its latitude is also the first element of the GeoFire
        // "l" pair.
        assertEquals(1L, stored.get("type"));
        Map<?, ?> indexed = (Map<?, ?>) ((Map<?, ?>) AppDriver.read("geofire")).values().iterator().next();
        assertEquals(stored.get("latitude"), ((java.util.List<?>) indexed.get("l")).get(0));

        MainActivity ben = openMain("ben@example.com", 1, LAT + 2 * KM, LON);
        PublicChatView benChat = page(ben, PublicChatView.class);
        String texts = shown(benChat);
        // From LAT - 0.0008 to LAT + 0.018 is 0.0188 degrees, about 2.09 km, and it shows as 2 km,
        // together with a map image of the place.
        assertTrue(texts, texts.contains("2 km"));
        assertNotNull(benChat.findViewById(R.id.map_image));
    }

    @Test
    public void ofMoreThanFortyNearbyMessagesTheNewestFortyShow() {
        PublicChatView annChat = page(openMain("ann@example.com", 1, LAT, LON), PublicChatView.class);
        // Sends 41 messages, n0 to n40.
        for (int i = 0; i <= 40; i++) send(annChat, "n" + i);
        String benSees = shown(page(openMain("ben@example.com", 1, LAT, LON), PublicChatView.class));
        // The newlines around each name keep n1 from matching n10 to n19; n0, the oldest, is the
        // one left out.
        assertTrue(benSees, benSees.contains("\nn40\n") && benSees.contains("\nn1\n") && !benSees.contains("\nn0\n"));
    }

    @Test
    public void teamChatStaysWithinTheTeam() {
        MainActivity ann = openMain("ann@example.com", 1, LAT, LON);
        TeamChatView annTeam = page(ann, TeamChatView.class);
        assertEquals(View.VISIBLE, annTeam.findViewById(R.id.background).getVisibility());
        send(annTeam, "red only");
        // A team 1 message is indexed under geofire_valor, which holds one entry.
        assertTrue(((Map<?, ?>) AppDriver.read("geofire_valor")).size() == 1);

        MainActivity ben = openMain("ben@example.com", 1, LAT, LON);
        assertTrue(shown(page(ben, TeamChatView.class)).contains("red only"));
        MainActivity cid = openMain("cid@example.com", 2, LAT, LON);
        TeamChatView cidTeam = page(cid, TeamChatView.class);
        assertFalse(shown(cidTeam).contains("red only"));

        // Changing the team on Cid's device makes the open team page show team 1's messages.
        Prefs.getInstance().setTeamId(1);
        assertTrue(shown(cidTeam).contains("red only"));

        MainActivity dan = openMain("dan@example.com", 0, LAT, LON);
        // Team 0 gets the no_team view instead of a chat.
        assertEquals(View.VISIBLE, page(dan, TeamChatView.class).findViewById(R.id.no_team).getVisibility());
    }

    @Test
    public void worldChatIsOneChannelForEveryone() {
        MainActivity ann = openMain("ann@example.com", 1, LAT, LON);
        send(page(ann, WorldChatView.class), "hello world");
        String annId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Two users' messages that the server stored in the same millisecond.
        long at = System.currentTimeMillis();
        for (String text : new String[]{"same time one", "same time two"}) {
            MapsTest.put("groups/world_chat/messages/" + text.replace(' ', '_'), MapsTest.record(
                    "text", text, "userName", "cid", "uuid", "cid" + text, "serverTimestamp", at, "minAPI", 5));
        }
        // 500 * KM is 4.5 degrees north, about 500 km, yet world chat still shows every message.
        MainActivity ben = openMain("ben@example.com", 2, LAT + 500 * KM, LON);
        String benSees = shown(page(ben, WorldChatView.class));
        assertTrue(benSees, benSees.contains("hello world") && benSees.contains("same time one") && benSees.contains("same time two"));

        // Ann signs in on Ben's device.
        FirebaseAuth.getInstance().signOut();
        // Only the account changes while the device's preferences stay Ben's; the sent message
        // must still carry Ann's uid as uuid.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("ann@example.com", "secret1");
        send(page(AppDriver.follow(AppDriver.launch()), WorldChatView.class), "borrowed phone");
        Map<?, ?> sent = null;
        for (Object m : ((Map<?, ?>) AppDriver.read("groups/world_chat/messages")).values()) {
            if ("borrowed phone".equals(((Map<?, ?>) m).get("text"))) sent = (Map<?, ?>) m;
        }
        assertEquals(annId, sent.get("uuid"));
    }

    @Test
    public void changingTheRadiusRerunsTheQuery() {
        MainActivity ann = openMain("ann@example.com", 1, LAT, LON);
        send(page(ann, PublicChatView.class), "eight away");
        MainActivity ben = openMain("ben@example.com", 1, LAT + 7 * KM, LON);
        PublicChatView chat = page(ben, PublicChatView.class);
        assertFalse(shown(chat).contains("eight away"));
        // Ben is 7 * KM, that is 0.063 degrees or about 7 km, away: outside the default radius but
        // inside a radius of 10, and changing the radius reruns the query.
        Prefs.getInstance().setRadius(10);
        assertTrue(shown(chat).contains("eight away"));
    }
}
