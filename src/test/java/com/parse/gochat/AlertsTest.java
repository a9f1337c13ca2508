/*
 * Checks, under Robolectric, the alert screen shown at launch, the background service that
 * notifies of rare monsters and of stops near the device, the logging of pushed messages and the
 * two radar screens. Each test starts from AppDriver.reset, so singletons and preferences from an
 * earlier test are dropped. The service test writes sightings and stops into the database under
 * the paths the service watches. It then moves the device with AppDriver.moveTo and lets the main
 * looper run, so each notification comes from a location update followed by the service's own
 * delayed check.
 */
package com.parse.gochat;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.parse.gochat.activities.AlertActivity;
import com.parse.gochat.activities.DispatchActivity;
import com.parse.gochat.activities.MainActivity;
import com.parse.gochat.activities.MonsterRadar;
import com.parse.gochat.fragments.RadarFragment;
import com.parse.gochat.listeners.MapListener;
import com.parse.gochat.services.MonsterLocationService;
import com.parse.gochat.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static com.parse.gochat.ChatsTest.LAT;
import static com.parse.gochat.ChatsTest.LON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start alert, the alert service, pushed messages and the radar screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

    @Before
    public void setUp() {
        AppDriver.reset();
    }

    @Test
    public void startAlertIsShownThenPassesOnOrShares() {
        // The default holds a backslash and an n as two characters; the expected label text below
        // shows the screen turning them into a real line break.
        FirebaseRemoteConfig.getInstance().setDefaults(
                Collections.<String, Object>singletonMap("start_alert_message", "Servers are busy.\\nBe patient!"));
        // launch starts AlertActivity, the manifest's launcher; AppDriver.show does not resume a
        // screen that finishes in onCreate, so isFinishing being false means the alert stays up.
        Activity alert = AppDriver.launch();
        assertTrue(alert instanceof AlertActivity);
        assertFalse(alert.isFinishing());
        assertEquals("Servers are busy.\nBe patient!", ((TextView) alert.findViewById(R.id.alert_message)).getText().toString());

        AppDriver.click(alert.findViewById(R.id.share_app));
        Intent share = shadowOf(alert).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is read from the intent extra and must end with the store page of this
        // package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.parse.gochat"));

        // Tapping lets_go closes the alert and starts DispatchActivity, which is the next started
        // activity once the share intent has been taken off the shadow's queue.
        AppDriver.click(alert.findViewById(R.id.lets_go));
        assertTrue(alert.isFinishing());
        assertEquals(DispatchActivity.class.getName(), shadowOf(alert).getNextStartedActivity().getComponent().getClassName());
    }

    /** One method only: the service keeps the settings of the first process that loads it. */
    @Test
    public void alertServiceNotifiesOnlyWhileTheSwitchIsOn() {
        // Opening the main screen with location granted queues a start of MonsterLocationService;
        // Robolectric only records that start, so the test builds and runs the service itself.
        MainActivity main = ChatsTest.openMain("ann@example.com", 1, LAT, LON);
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(MonsterLocationService.class.getName(), started.getComponent().getClassName());
        ServiceController<MonsterLocationService> service = Robolectric.buildService(MonsterLocationService.class, started)
                .create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        // The Dragonite at LAT + 0.011 and the device at LAT + 0.01 are 0.001 degrees of latitude
        // apart, about 111 m.
        putRare("Dragonite", LAT + 0.011);
        moveAndWait(LAT + 0.01);
        // Notification id 2 carries rare sightings and id 1 carries stops, as the later checks
        // show.
        assertEquals("Dragonite sighting!", shadowOf(notifications.getNotification(2)).getContentTitle());
        String toast = ShadowToast.getTextOfLatestToast();
        // The key written by putRare leaves 608 s, that is 10:08; the pattern accepts 10:00 to
        // 10:09 and 9:00 to 9:59, which leaves room for the clock to move on before the check.
        assertTrue(toast, toast.matches("Dragonite sighting! Nearby for (10:0|9:[0-5])\\d"));
        // The service also records the sighting in MainActivity's static lists: the name is at
        // index 1 of the key split on "%%%", and the position is in the matching list.
        assertEquals("Dragonite", MainActivity.rareAlertObject.get(0)[1]);
        assertEquals(LAT + 0.011, MainActivity.rareAlertLocation.get(0).latitude, 1e-9);

        // Still within 200 m of it after a move: not again.
        manager.cancelAll();
        // The device moves 0.0025 degrees, about 278 m, which counts as a move; the Dragonite is
        // now 0.0015 degrees, about 167 m, away and so still inside 200 m.
        moveAndWait(LAT + 0.0125);
        assertEquals(0, notifications.size());

        // Rare and gyms off: a stop is still announced, a rare monster is not.
        Prefs.getInstance().setNotificationsRare(false);
        Prefs.getInstance().setNotificationsGyms(false);
        putRare("Snorlax", LAT + 0.031);
        putStop("s1", "Fountain", 1, LAT + 0.031);
        moveAndWait(LAT + 0.03);
        // With rare alerts off, Snorlax 0.001 degrees away raises nothing, while the stop at the
        // same spot still does.
        assertNull(notifications.getNotification(2));
        assertEquals("at Fountain", shadowOf(notifications.getNotification(1)).getContentText());
        // Tapping it brings the main screen back on the stops map around that stop.
        Intent tapped = shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent();
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, tapped));
        AppDriver.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.monster_stops_container).getVisibility());
        // The first marker on the map carries the stop named in the notification.
        assertEquals("Fountain", MapListener.mMap.getMarkers().get(0).getSnippet());

        manager.cancelAll();
        Prefs.getInstance().setNotificationsStops(false);
        Prefs.getInstance().setNotificationsGyms(true);
        // With stops off and gyms on, a place of loctype 0 is not announced.
        putStop("s2", "Well", 0, LAT + 0.051);
        moveAndWait(LAT + 0.05);
        assertEquals(0, notifications.size());
        // A stop whose record was deleted is passed over.
        new GeoFire(FirebaseDatabase.getInstance().getReference("map/geofire_poi2")).setLocation("gone", new GeoLocation(LAT + 0.061, LON));
        moveAndWait(LAT + 0.06);
        assertEquals(0, notifications.size());

        // Once stopped, the service follows the device no more.
        service.destroy();
        // Even a loctype 2 place, with gyms on, raises nothing after destroy.
        putStop("g3", "Tower", 2, LAT + 0.071);
        moveAndWait(LAT + 0.07);
        assertEquals(0, notifications.size());
    }

    /** A rare sighting in the current bucket, with a little over ten minutes left. */
    private static void putRare(String name, double latitude) {
        long now = System.currentTimeMillis();
        // The bucket is the first five digits of the time in seconds: now = 1 700 000 123 456 ms
        // gives 1700000123 s and bucket "17000". The key joins, with "%%%", the end time of the
        // sighting (now + 608 000 ms, 10 min 8 s later), the name and 1.
        new GeoFire(FirebaseDatabase.getInstance().getReference("map/geofire_monster3/" + (now / 1000 + "").substring(0, 5)))
                .setLocation((now + 608_000) + "%%%" + name + "%%%1", new GeoLocation(latitude, LON));
        // Idling delivers the write to its listeners, the running service among them.
        AppDriver.idle();
    }

    private static void putStop(String key, String title, int type, double latitude) {
        // A stop is a record with a title and a loctype under map/poi2/key, plus a GeoFire
        // position under the same key under map/geofire_poi2.
        Map<String, Object> stop = new HashMap<>();
        stop.put("title", title);
        stop.put("loctype", type);
        FirebaseDatabase.getInstance().getReference("map/poi2/" + key).setValue(stop);
        new GeoFire(FirebaseDatabase.getInstance().getReference("map/geofire_poi2")).setLocation(key, new GeoLocation(latitude, LON));
        AppDriver.idle();
    }

    /**
     * Moves more than the service's 200 m, at least its 10 s after the last fix, and waits out
     * its delay before the rare check.
     */
    private static void moveAndWait(double latitude) {
        AppDriver.moveTo(latitude, LON);
        // idleFor moves the paused main looper's clock on by 11 s and runs every delayed post that
        // falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    @Test
    public void pushedMessageIsLogged() {
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        // The message is logged from the "message" entry of the data map.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "Event tonight")));
        // The tag's log may hold other entries, so every item is checked and any match counts.
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RIFTER")) {
            logged |= item.msg.equals("MESSAGE: Event tonight");
        }
        assertTrue(logged);
    }

    @Test
    public void radarAsksForFineLocationAndRadarActivityOpens() {
        AppDriver.newDevice("ann@example.com");
        MonsterRadar radar = AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), MonsterRadar.class));
        // Before location is granted, the radar screen holds no gym pager view.
        assertNull(radar.findViewById(R.id.gym_info_pager));
        AppDriver.click(radar.findViewById(R.id.ask_for_location_btn));
        // 2123 is the request code the app uses for its location request; ChatsTest passes the
        // same code back to MainActivity.
        assertEquals(2123, shadowOf(radar).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(radar).getLastRequestedPermission().requestedPermissions[0]);

        // RadarFragment is run as an activity here; the test only checks that it stays open and
        // that something has been logged under RIFTER.
        RadarFragment screen = AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), RadarFragment.class));
        assertFalse(screen.isFinishing());
        assertFalse(ShadowLog.getLogsForTag("RIFTER").isEmpty());
    }
}
