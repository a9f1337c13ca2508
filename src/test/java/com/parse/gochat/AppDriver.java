package com.parse.gochat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would: starts the launcher activity and follows each screen the app
 * itself starts, the way Android runs them (a screen that finishes in onCreate is not shown).
 */
public final class AppDriver {

    private AppDriver() {
    }

    /**
     * Starts each test as a new process of the app would: the singletons of the app and of the
     * stand-ins are dropped, and so are the event bus and its subscribers.
     */
    public static void reset() {
        resetDevice();
        drop(new String[][]{
                {"com.google.firebase.database.FirebaseDatabase", "instance"},
                {"com.google.firebase.auth.FirebaseAuth", "instance"},
        });
    }

    /**
     * Starts the app as on another device signed in as that user: the database and the accounts
     * (the servers) stay, everything the device keeps is new.
     */
    public static void newDevice(String email) {
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        resetDevice();
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().clear().commit();
        com.google.firebase.auth.FirebaseAuth auth = com.google.firebase.auth.FirebaseAuth.getInstance();
        if (!auth.signInWithEmailAndPassword(email, "secret1").isSuccessful()) {
            auth.createUserWithEmailAndPassword(email, "secret1");
        }
        com.parse.gochat.utils.Prefs.getInstance().sawTutorial();
        com.parse.gochat.utils.Prefs.getInstance().setUsername(email.substring(0, email.indexOf('@')));
        idle();
    }

    /**
     * Puts the device at the given place, as its location provider reports it.
     */
    public static void moveTo(double latitude, double longitude) {
        android.location.LocationManager manager = (android.location.LocationManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        idle();
    }

    private static void resetDevice() {
        drop(new String[][]{
                {"com.parse.gochat.utils.Prefs", "instance"},
                {"com.parse.gochat.providers.LoginProvider", "instance"},
                {"com.parse.gochat.providers.GeoChatProvider", "instance"},
                {"com.parse.gochat.providers.TeamChatProvider", "instance"},
                {"com.parse.gochat.providers.GroupsProvider", "instance"},
                {"com.parse.gochat.providers.LocationProvider", "instance"},
                {"com.parse.gochat.chat.chatviews.ChatView", "worldChatProvider"},
                {"com.google.firebase.remoteconfig.FirebaseRemoteConfig", "instance"},
                {"com.android.vending.billing.BillingStore", "instance"},
                {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
        });
        android.provider.Settings.Global.putInt(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Global.AUTO_TIME, 1);
        try {
            java.lang.reflect.Field configured = Class.forName("com.parse.gochat.activities.DispatchActivity")
                    .getDeclaredField("databasesConfigured");
            configured.setAccessible(true);
            configured.set(null, false);
            // A click that the looper never re-enabled would swallow the next test's clicks.
            java.lang.reflect.Field clicks = Class.forName("butterknife.internal.DebouncingOnClickListener")
                    .getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void drop(String[][] singletons) {
        try {
            for (String[] singleton : singletons) {
                java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Taps the view and lets the app run what the tap started.
     */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * Starts the launcher activity of the manifest.
     */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName("com.parse.gochat", "com.parse.gochat.activities.AlertActivity"));
        return show(intent);
    }

    /**
     * Runs the activity that the intent names.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T show(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
            if (!controller.get().isFinishing()) {
                controller.start().postCreate(null).resume().visible();
            }
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Follows the screens started from the given one until one stays open.
     */
    public static Activity follow(Activity from) {
        Activity current = from;
        while (current.isFinishing()) {
            Intent next = shadowOf(current).getNextStartedActivity();
            assertNotNull("nothing started after " + current.getClass().getSimpleName(), next);
            current = show(next);
        }
        return current;
    }

    /**
     * The next screen the given one started, run.
     */
    public static Activity next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started after " + from.getClass().getSimpleName(), next);
        return follow(show(next));
    }

    /**
     * The value stored at the path of the database stand-in, as the app would read it.
     */
    public static Object read(String path) {
        final Object[] value = new Object[1];
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference(path)
                .addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        value[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
        idle();
        return value[0];
    }

    /**
     * The texts the list shows, once laid out as on a screen.
     */
    public static String listTexts(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return texts(list, new StringBuilder()).toString();
    }

    /**
     * The texts the visible views of the tree show, in order.
     */
    public static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) out.append(text).append('\n');
            else if (hint != null && hint.length() > 0) out.append('[').append(hint).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
        return out;
    }
}
