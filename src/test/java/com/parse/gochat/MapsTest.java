/*
 * Robolectric tests of the main screen's maps and of chat heat-map messages that lead back to one.
 * The maps are the spawns heat map, the stops map, the gym tracker with its gym page and
 * owned-gyms map, and the rare-sightings map. Each test first writes map data into the database,
 * GeoFire locations through place and records through put. It then opens the main screen at
 * ChatsTest's fixed position and switches maps with menu. Results are read from static fields of
 * the listener classes and MainActivity. That is why setUp clears static state before every test.
 */
package com.parse.gochat;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingStore;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.database.FirebaseDatabase;
import com.parse.gochat.activities.MainActivity;
import com.parse.gochat.chat.ChatLayer;
import com.parse.gochat.chat.chatviews.PublicChatView;
import com.parse.gochat.listeners.MapGymTrackerListener;
import com.parse.gochat.listeners.MapListener;
import com.parse.gochat.listeners.MapPreviewListener;
import com.parse.gochat.listeners.OwnedMapListener;
import com.parse.gochat.listeners.RareMapListener;
import com.parse.gochat.listeners.SpawnsMapListener;
import com.parse.gochat.services.ChatBubbleService;
import com.parse.gochat.services.MonsterLocationService;
import com.parse.gochat.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.parse.gochat.ChatsTest.KM;
import static com.parse.gochat.ChatsTest.LAT;
import static com.parse.gochat.ChatsTest.LON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The maps of the main screen, opened from its toolbar menu, over map data put where the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    @Before
    public void setUp() {
        AppDriver.reset();
        // A new process of the app may post its first heat-map message at once, and has no last
        // spawns search to return to.
        Utils.postFirstMap = false;
        SpawnsMapListener.mapCenter = null;
    }

    static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
    }

    static void place(String path, String key, double latitude) {
        // Every location shares ChatsTest's LON, so points differ only in latitude and the
        // distances in these tests are latitude offsets.
        new GeoFire(FirebaseDatabase.getInstance().getReference(path)).setLocation(key, new GeoLocation(latitude, LON));
    }

    static Map<String, Object> record(Object... pairs) {
        // Takes alternating key and value arguments. Keys must be Strings, an odd count throws,
        // and a repeated key keeps its last value.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    static MainActivity open(String email) {
        // Moves the device to the same position that openMain is given, so the two agree.
        AppDriver.moveTo(LAT, LON);
        return ChatsTest.openMain(email, 1, LAT, LON);
    }

    static void menu(MainActivity main, int id) {
        shadowOf(main).clickMenuItem(id);
        AppDriver.idle();
    }

    static void choose(String monster) {
        // Selects by the name's position in MainActivity.finalList, then idles so the search that
        // the selection starts can finish.
        MainActivity.monstersSpinner.setSelection(MainActivity.finalList.indexOf(monster));
        AppDriver.idle();
    }

    static void moveCamera(GoogleMap map, double latitude) {
        // Idling after the move lets the map react to the new camera position before the test
        // reads it.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude, LON)));
        AppDriver.idle();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static void sightings(String monster, int count) {
        // Puts count sightings 1 KM apart going north from LAT, plus one more keyed far at 20 KM.
        // With count 3 the keys are dratini0 to dratini2 and far, and searches from LAT find the 3
        // near ones.
        for (int i = 0; i < count; i++) place("map/geofire_monster4/" + monster, monster + i, LAT + i * KM);
        place("map/geofire_monster4/" + monster, "far", LAT + 20 * KM);
    }

    @Test
    public void spawnsMapDrawsTheChosenMonsterAndThePreviewKeepsIt() {
        sightings("dratini", 3);
        sightings("pikachu", 2);
        MainActivity main = open("ann@example.com");
        menu(main, R.id.monster_spawns_container);
        assertEquals(View.VISIBLE, main.findViewById(R.id.monster_spawns_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tabs).getVisibility());
        choose("Dratini");
        // One tile overlay is drawn, and the text counts only the three near sightings.
        assertEquals(1, SpawnsMapListener.mMap.getTileOverlays().size());
        assertEquals("3 Dratini\nsightings found.", text(main, R.id.map_loading_text));
        // The search also posts a chat message under messages from the user CatchThemAll, carrying
        // the three points as heatmapData.
        Map<?, ?> posted = (Map<?, ?>) ((Map<?, ?>) AppDriver.read("messages")).values().iterator().next();
        assertEquals("CatchThemAll", posted.get("userName"));
        assertEquals(3, ((List<?>) posted.get("heatmapData")).size());
        // A search within two minutes of the last post posts nothing, one after them does.
        choose("Pikachu");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        choose("Dratini");
        assertEquals(2, ((Map<?, ?>) AppDriver.read("messages")).size());
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tabs).getVisibility());

        // A new launch keeps the last search on the preview map, restores Dratini in the spinner,
        // and redraws its overlay.
        MainActivity again = (MainActivity) AppDriver.follow(AppDriver.launch());
        assertEquals(1, MapPreviewListener.mMap.getTileOverlays().size());
        menu(again, R.id.monster_spawns_container);
        assertEquals("Dratini", MainActivity.monstersSpinner.getSelectedItem());
        assertEquals(1, SpawnsMapListener.mMap.getTileOverlays().size());
    }

    @Test
    public void aSearchStartedBeforeTheLastOneIsReadyShowsOnlyItsOwnSightings() {
        sightings("dratini", 3);
        sightings("pikachu", 2);
        MainActivity main = open("ann@example.com");
        menu(main, R.id.monster_spawns_container);
        choose("Dratini");
        // The camera moves far away and Pikachu is chosen before either search is ready.
        SpawnsMapListener.mMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(LAT + 20 * KM, LON)));
        MainActivity.monstersSpinner.setSelection(MainActivity.finalList.indexOf("Pikachu"));
        AppDriver.idle();
        // After the move, only Pikachu's far point is in range, and heatList holds just that
        // point, with none left from the Dratini search started before it.
        assertEquals("1 Pikachu\nsightings found.", text(main, R.id.map_loading_text));
        assertEquals(1, SpawnsMapListener.heatList.size());
    }

    @Test
    public void premiumMonstersStayLockedUntilBought() {
        sightings("charizard", 2);
        sightings("lapras", 2);
        MainActivity main = open("ann@example.com");
        menu(main, R.id.monster_spawns_container);
        choose("Charizard");
        // Each locked monster's toast names the product that unlocks it: Charizard and Gyarados
        // their single products, Lapras the monster pack.
        assertEquals("Not purchased: single_charizard", ShadowToast.getTextOfLatestToast());
        choose("Lapras");
        assertEquals("Not purchased: monster_pack", ShadowToast.getTextOfLatestToast());
        choose("Gyarados");
        assertEquals("Not purchased: single_gyarados", ShadowToast.getTextOfLatestToast());
        // Locked searches draw no overlay and post no message.
        assertTrue(SpawnsMapListener.mMap.getTileOverlays().isEmpty());
        assertNull(AppDriver.read("messages"));

        // After the purchase is recorded, a new launch shows an empty map until Charizard is
        // chosen again, and then it draws.
        BillingStore.getInstance().recordPurchase("single_charizard");
        MainActivity again = (MainActivity) AppDriver.follow(AppDriver.launch());
        menu(again, R.id.monster_spawns_container);
        assertTrue(SpawnsMapListener.mMap.getTileOverlays().isEmpty());
        choose("Charizard");
        assertEquals("2 Charizard\nsightings found.", text(again, R.id.map_loading_text));
        assertEquals(1, SpawnsMapListener.mMap.getTileOverlays().size());
    }

    static void stops() {
        // One degree of latitude is about 111 km. So s1 (0.001°, about 111 m) and g7 (0.002°,
        // about 222 m) lie within 1 km, while s2 (0.0135°, about 1.5 km) does not.
        place("map/geofire_gym2", "7%a", LAT + 0.002);
        place("map/geofire_poi2", "s1", LAT + 0.001);
        place("map/geofire_poi2", "g7", LAT + 0.002);
        place("map/geofire_poi2", "s2", LAT + 0.0135);
        put("map/poi2/s1", record("title", "Fountain", "loctype", 1));
        put("map/poi2/s2", record("title", "Statue", "loctype", 1));
        put("map/poi2/g7", record("title", "Tower", "loctype", 2));
    }

    static String snippets(GoogleMap map) {
        // Joins the snippets in the map's marker order with single spaces; the stops tests find
        // the stop titles there.
        StringBuilder out = new StringBuilder();
        for (Marker marker : map.getMarkers()) out.append(marker.getSnippet()).append(' ');
        return out.toString().trim();
    }

    @Test
    public void stopsMapShowsStopsAndGymsWithin1km() {
        stops();
        // A stop whose record was deleted is left out; a changed record adds no second marker.
        place("map/geofire_poi2", "gone", LAT + 0.003);
        MainActivity main = open("ann@example.com");
        menu(main, R.id.monster_stops_container);
        // Fountain and Tower are within 1 km, Statue is not, and gone has a location but no
        // record.
        assertEquals("Fountain Tower", snippets(MapListener.mMap));
        put("map/poi2/s1", record("title", "Fountain", "loctype", 1, "text", "new"));
        AppDriver.idle();
        assertEquals("Fountain Tower", snippets(MapListener.mMap));
        // Leaving and reopening the stops map draws the same markers once each.
        main.onBackPressed();
        menu(main, R.id.monster_stops_container);
        assertEquals("Fountain Tower", snippets(MapListener.mMap));

        // A one-degree move, about 111 km, leaves no stop in range, so the markers are cleared and
        // a toast says so.
        moveCamera(MapListener.mMap, LAT + 1);
        assertEquals("There are no Pokestops detected in this area.", ShadowToast.getTextOfLatestToast());
        assertTrue(MapListener.mMap.getMarkers().isEmpty());
    }

    @Test
    public void stopsReloadOnlyAfterMovingMoreThan660m() {
        stops();
        MainActivity main = open("ann@example.com");
        menu(main, R.id.monster_stops_container);
        List<Marker> first = MapListener.mMap.getMarkers();
        // 0.0058° is about 645 m, under 660 m, so the marker list stays the same. 0.0062° is about
        // 690 m, so stops reload around the new center. Statue is then 0.0073°, about 810 m, away
        // and appears, and the circle moves there.
        moveCamera(MapListener.mMap, LAT + 0.0058);
        assertEquals(first, MapListener.mMap.getMarkers());
        moveCamera(MapListener.mMap, LAT + 0.0062);
        assertEquals("Fountain Tower Statue", snippets(MapListener.mMap));
        assertEquals(LAT + 0.0062, MapListener.circle.getCenter().latitude, 1e-9);
    }

    static void gym(int id, int team, double latitude) {
        // The gymdata value holds five fields joined by %%%: team, a time 600 s ago, a time 7200 s
        // ago, 149 and prestige 12500. The gym page shows them as last scanned 00:10 hours ago,
        // held for 02:00 hours, Dragonite and level 5.
        place("map/geofire_gym2", id + "%x", latitude);
        put("map/gym2/" + id, record("id", id, "title", "Gym " + id, "latitude", latitude, "longitude", LON));
        long now = System.currentTimeMillis() / 1000;
        put("map/gymdata/" + id, team + "%%%" + (now - 600) + "%%%" + (now - 7200) + "%%%149%%%12500");
    }

    @Test
    public void gymsMapOpensTheGymPageAndTheOwnersGyms() {
        gym(7, 2, LAT + 0.002);
        gym(8, 1, LAT - 0.002);
        // Defender keys are the gym id, ___ and an index. The page lists ash and misty with their
        // monster and last field as cp, and leaves out the entry for old.
        put("map/gympokemon/7___0", "x%%%1500%%%ash%%%149%%%3000");
        put("map/gympokemon/7___1", "x%%%1400%%%old%%%1%%%10");
        put("map/gympokemon/7___2", "x%%%1500%%%misty%%%131%%%2500");
        // The leaderboard entry's third field is the name and its last the score, shown as "#1 ash
        // Score: 900".
        put("map/gymleader/7___0", "a%%%b%%%ash%%%c%%%d%%%e%%%f%%%900");
        // Ash owns gyms 6, 7 and 8, and only 7 and 8 have places. Misty owns only 9, which has
        // none.
        put("map/gymowner/ash", record("6", "gone", "7", "a", "8", "b"));
        put("map/gymowner/misty", record("9", "gone"));
        MainActivity main = open("ann@example.com");
        menu(main, R.id.gym_list_container);
        GoogleMap map = MapGymTrackerListener.mMap;
        Marker valor = null;
        for (Marker marker : map.getMarkers()) {
            // The team 2 gym gets a red marker and the team 1 gym an azure one; tracker markers
            // are tagged with the gym id as an Integer.
            float hue = marker.getTag().equals(7) ? BitmapDescriptorFactory.HUE_RED : BitmapDescriptorFactory.HUE_AZURE;
            assertEquals(BitmapDescriptorFactory.defaultMarker(hue), marker.getIcon());
            if (marker.getTag().equals(7)) valor = marker;
        }
        assertEquals(2, map.getMarkers().size());
        assertEquals(1, map.getCircles().size());

        // Clicking the marker and then its info window opens the gym page.
        map.performMarkerClick(valor);
        map.performInfoWindowClick(valor);
        AppDriver.idle();
        View page = main.findViewById(R.id.gym_info_layout);
        assertEquals("Gym 7\nTeam: Valor\nDragonite\nPrestige: 12500, level: 5\nHeld for 02:00 hours\n"
                        + "Last scanned 00:10 hours ago\nFollow this gym\nCurrent\nLeaderboard\n"
                        + "ash\nDragonite\ncp: 3000\nmisty\nLapras\ncp: 2500\n"
                        + "Ranked by CP and time spent in gym.\n#1 ash Score: 900\n",
                AppDriver.listTexts(page));
        String shown = AppDriver.listTexts(page);
        // A later leaderboard change leaves the page already shown as it was.
        put("map/gymleader/7___0", "a%%%b%%%ash%%%c%%%d%%%e%%%f%%%950");
        AppDriver.idle();
        assertEquals(shown, AppDriver.listTexts(page));
        // The page is measured and laid out at 480 by 800 pixels to check that the tabs take up
        // some height.
        page.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 480, 800);
        assertTrue(main.findViewById(R.id.gym_info_tabs).getHeight() > 0);
        // Following the gym puts its id in Utils.gymStatus, and clicking the switch again empties
        // it.
        AppDriver.click(main.findViewById(R.id.gym_notification_switch));
        assertEquals("[7]", Utils.gymStatus.toString());
        // Followed, a change of team is announced once; a later edit of the gym's record adds
        // neither a notification nor a marker.
        Robolectric.buildService(MonsterLocationService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        put("map/gymdata/7", "1%%%1%%%1%%%149%%%12500");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ownership change is posted as notification 4.
        assertEquals("Gym 7 changed ownership", shadowOf(shadowOf(manager).getNotification(4)).getContentText());
        manager.cancelAll();
        put("map/gym2/7", record("id", 7, "title", "Gym 7", "image", "new", "latitude", LAT + 0.002, "longitude", LON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, shadowOf(manager).size());
        assertEquals(2, map.getMarkers().size());
        AppDriver.click(main.findViewById(R.id.gym_notification_switch));
        assertTrue(Utils.gymStatus.isEmpty());

        // Tapping a defender's name opens the owned-gyms map for that player. Its markers are
        // titled with the player and tagged with the gym id as a String.
        AppDriver.click(MainActivity.defenderLayouts.get(0).findViewWithTag("ash"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.owned_gyms_container).getVisibility());
        assertEquals("Gym 7 Gym 8", snippets(OwnedMapListener.ownedMap));
        assertEquals("ash", OwnedMapListener.ownedMap.getMarkers().get(0).getTitle());
        assertEquals("7", OwnedMapListener.ownedMap.getMarkers().get(0).getTag());
        // An update to a gym record already on the owned map adds no second marker.
        put("map/gym2/8/scanned", 1);
        AppDriver.idle();
        assertEquals("Gym 7 Gym 8", snippets(OwnedMapListener.ownedMap));
        // Back closes only the owned-gyms map and leaves the gym page shown.
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.owned_gyms_container).getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());

        // A player none of whose gyms has a place gets an empty map, in place of the earlier one.
        AppDriver.click(MainActivity.defenderLayouts.get(0).findViewWithTag("misty"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.owned_gyms_container).getVisibility());
        assertEquals(View.GONE, MainActivity.ownedGymsLoading.getVisibility());
        assertTrue(OwnedMapListener.ownedMap.getMarkers().isEmpty());
        // Exactly one fragment may sit in the owned-map container after the second opening.
        int maps = 0;
        for (android.app.Fragment fragment : main.getFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.map_fragment_owned_gyms) maps++;
        }
        assertEquals(1, maps);
    }

    @Test
    public void gymLevelFollowsThePrestigeTable() {
        // Each row is prestige, then expected level. 0 to 1999 is level 1, 2000 starts level 2,
        // and 12000 is level 5. 50000 reaches 10, which 90000 keeps, and -1 gives 0.
        int[][] table = {{-1, 0}, {0, 1}, {1999, 1}, {2000, 2}, {7999, 3}, {12000, 5}, {49999, 9}, {50000, 10}, {90000, 10}};
        for (int[] row : table) assertEquals("prestige " + row[0], row[1], Utils.getGymLevel(row[0]));
    }

    @Test
    public void rareMapShowsTheSightingsOfTheAlertService() {
        MainActivity main = open("ann@example.com");
        menu(main, R.id.rare_map_container);
        // The menu alone leaves the rare map container gone.
        assertEquals(View.GONE, main.findViewById(R.id.rare_map_container).getVisibility());

        long now = System.currentTimeMillis();
        // The bucket is the first five digits of the current epoch seconds. The key is a time ten
        // minutes ahead in milliseconds followed by the monster name between %%% separators.
        String bucket = Long.toString(now / 1000).substring(0, 5);
        place("map/geofire_monster3/" + bucket, (now + 600000) + "%%%Snorlax%%%", LAT + 0.001);
        Robolectric.buildService(MonsterLocationService.class).create();
        // The device is moved to 0.0005° below the sighting, about 55 m, before five seconds pass
        // on the main looper.
        AppDriver.moveTo(LAT + 0.0005, LON);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Its notification brings the main screen back on the rare map, even with location off.
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted as id 2 carries the sighting's key as markerKey in its saved
        // intent.
        Intent tapped = shadowOf(shadowOf(manager).getNotification(2).contentIntent).getSavedIntent();
        assertEquals((now + 600000) + "%%%Snorlax%%%", tapped.getStringExtra("markerKey"));
        LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : location.getAllProviders()) shadowOf(location).setProviderEnabled(provider, false);
        // onNewIntent is protected, so the tapped intent is delivered through reflection.
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, tapped));
        AppDriver.idle();
        Marker marker = RareMapListener.mMap.getMarkers().get(0);
        assertEquals("Rare monster sighted!", marker.getTitle());
        assertEquals("Snorlax", marker.getSnippet());
        assertEquals(LAT + 0.001, marker.getPosition().latitude, 1e-6);
    }

    /**
     * Taps the small map of the heat-map message that the chat list shows.
     */
    static void tapHeatMap(ViewGroup pager) {
        // Takes the last PublicChatView among the pager's children; if there is none, the next
        // line throws a NullPointerException.
        View chat = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof PublicChatView) chat = pager.getChildAt(i);
        }
        String shown = AppDriver.listTexts(chat.findViewById(R.id.chat_messages));
        assertTrue(shown, shown.contains("Click to see recent nearby sighting of Dratini"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        GoogleMap[] small = new GoogleMap[1];
        ((MapView) chat.findViewById(R.id.map_view)).getMapAsync(map -> small[0] = map);
        AppDriver.idle();
        assertEquals(1, small[0].getTileOverlays().size());
        // Clicking the small map opens the spawns map for that message.
        small[0].performMapClick(new LatLng(LAT, LON));
        AppDriver.idle();
    }

    static void assertSpawnsOfTheMessage(MainActivity main) {
        assertEquals(View.VISIBLE, main.findViewById(R.id.monster_spawns_container).getVisibility());
        assertEquals("Dratini", MainActivity.monstersSpinner.getSelectedItem());
        assertEquals(1, SpawnsMapListener.mMap.getTileOverlays().size());
        // Three points, not four, show that the map is drawn from the message's data, since the
        // sighting added after posting is left out. The single message shows that opening it
        // posted nothing new.
        assertEquals(3, SpawnsMapListener.heatList.size());
        assertEquals(1, ((Map<?, ?>) AppDriver.read("messages")).size());
    }

    @Test
    public void heatMapMessageOpensTheSpawnsMap() {
        // AsyncTasks run inline, and drawing over other apps is allowed for the chat bubble
        // service.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowSettings.setCanDrawOverlays(true);
        sightings("dratini", 3);
        MainActivity main = open("ann@example.com");
        menu(main, R.id.monster_spawns_container);
        choose("Dratini");
        main.onBackPressed();
        // This sighting is added after the message was posted, so a fresh search would find four.
        place("map/geofire_monster4/dratini", "new", LAT);
        tapHeatMap((ViewGroup) main.findViewById(R.id.viewpager));
        assertSpawnsOfTheMessage(main);
        main.onBackPressed();

        // The broadcast opens the floating chat layer. Tapping the heat map there closes the layer
        // and starts the main screen with methodName heatMap, which must show the same spawns map.
        Robolectric.buildService(ChatBubbleService.class).create().startCommand(0, 1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("chat_service_notification_clicked"));
        AppDriver.idle();
        tapHeatMap((ViewGroup) ChatLayer.instance.findViewById(R.id.viewpager));
        assertNull(ChatLayer.instance);
        Intent heatMap = shadowOf(main).getNextStartedActivity();
        assertEquals("heatMap", heatMap.getStringExtra("methodName"));
        assertSpawnsOfTheMessage((MainActivity) AppDriver.show(heatMap));
    }
}
