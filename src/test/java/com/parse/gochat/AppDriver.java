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
        String[][] singletons = {
                {"com.parse.gochat.utils.Prefs", "instance"},
                {"com.parse.gochat.providers.LoginProvider", "instance"},
                {"com.parse.gochat.providers.GeoChatProvider", "instance"},
                {"com.parse.gochat.providers.TeamChatProvider", "instance"},
                {"com.parse.gochat.providers.GroupsProvider", "instance"},
                {"com.parse.gochat.providers.LocationProvider", "instance"},
                {"com.parse.gochat.chat.chatviews.ChatView", "worldChatProvider"},
                {"com.google.firebase.database.FirebaseDatabase", "instance"},
                {"com.google.firebase.auth.FirebaseAuth", "instance"},
                {"com.google.firebase.remoteconfig.FirebaseRemoteConfig", "instance"},
                {"com.android.vending.billing.BillingStore", "instance"},
                {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
        };
        android.provider.Settings.Global.putInt(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Global.AUTO_TIME, 1);
        try {
            for (String[] singleton : singletons) {
                java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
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
