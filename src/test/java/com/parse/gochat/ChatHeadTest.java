/*
 * Exercises the chat head service: a bubble over other apps with an unread badge and a
 * notification with id 999, which opens a chat layer window on tap and goes away on the trash, the
 * Settings switch, log-out or a missing overlay permission. Messages are first sent from Ann's
 * device. Ben's device then turns the chat head on from Settings, and startCommand takes the
 * service start the app queued and runs it through one ServiceController kept in a field. Windows
 * are read from the WindowManager shadow, so the bubble, the trash and the layer are found as
 * top-level views.
 */
package com.parse.gochat;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.parse.gochat.activities.MainActivity;
import com.parse.gochat.activities.SettingsActivity;
import com.parse.gochat.chat.ChatLayer;
import com.parse.gochat.chat.chatviews.PublicChatView;
import com.parse.gochat.chat.chatviews.TeamChatView;
import com.parse.gochat.providers.GroupChatProvider;
import com.parse.gochat.providers.GroupsProvider;
import com.parse.gochat.services.ChatBubbleService;
import com.parse.gochat.utils.Prefs;
import com.txusballesteros.bubbles.BubbleLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat head: the bubble over other apps with its unread badge and notification, the chat
 * layer it opens, and what stops it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHeadTest {

    /**
     * The application context, used to reach system services and to start the service.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept across calls so that repeated startCommand calls reach the same service instance; it is
     * set to null whenever a new service is wanted, as after destroy.
     */
    private ServiceController<ChatBubbleService> service;

    @Before
    public void setUp() {
        AppDriver.reset();
        // Overlay drawing is allowed by default; the last part of the trash test takes it away.
        ShadowSettings.setCanDrawOverlays(true);
    }

    /**
     * Ann's messages in the nearby chat, sent from her device at the place.
     */
    private static MainActivity annSends(String... texts) {
        MainActivity ann = ChatsTest.openMain("ann@example.com", 1, ChatsTest.LAT, ChatsTest.LON);
        for (String text : texts) {
            ChatsTest.send(ChatsTest.page(ann, PublicChatView.class), text);
            // Moves the clock on by 2 ms so that messages sent in a row do not share a timestamp.
            SystemClock.sleep(2);
        }
        return ann;
    }

    /**
     * Ben's device on the main screen; the Settings switch turns the chat head on and the system
     * runs the service the app started; then the device reaches the place of the messages.
     */
    private SettingsActivity startOnBensDevice() {
        AppDriver.newDevice("ben@example.com");
        Prefs.getInstance().setTeamId(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // follow runs the launcher and each screen it starts until one stays open.
        AppDriver.follow(AppDriver.launch());
        SettingsActivity settings = AppDriver.show(new Intent(app, SettingsActivity.class));
        // Turning the chat head on makes the app start ChatBubbleService, which startCommand then
        // runs.
        AppDriver.click(settings.findViewById(R.id.enable_chathead_box));
        startCommand(0);
        AppDriver.moveTo(ChatsTest.LAT, ChatsTest.LON);
        return settings;
    }

    private void startCommand(int id) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Opening the main screen also queues MonsterLocationService starts, so these are skipped
        // to reach the chat head's start.
        while (started.getComponent().getClassName().endsWith("MonsterLocationService")) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(ChatBubbleService.class.getName(), started.getComponent().getClassName());
        // Only the first call builds and creates the service; each later call sends another start
        // command to the same one.
        if (service == null) service = Robolectric.buildService(ChatBubbleService.class, started).create();
        service.startCommand(0, id);
        AppDriver.idle();
    }

    private List<View> windows() {
        WindowManager manager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // getViews lists the views added to the window manager, each one a window over other apps.
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }

    private BubbleLayout bubble() {
        // Null when no bubble window exists, as after the service is destroyed.
        for (View window : windows()) if (window instanceof BubbleLayout) return (BubbleLayout) window;
        return null;
    }

    private String badge() {
        TextView badge = (TextView) bubble().findViewById(R.id.bubble_unread);
        // An empty string means the badge is hidden.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
    }

    private Notification notification() {
        // Null once the service has cancelled the notification.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(999);
    }

    private String notificationText() {
        return notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void bubbleOpensTheChatLayerAndClosingBringsItBack() throws Exception {
        annSends("one", "two");
        startOnBensDevice();
        BubbleLayout bubble = bubble();
        assertEquals(View.VISIBLE, bubble.getVisibility());
        // Ann's two messages are unread on Ben's device, so the badge and the notification both
        // count 2.
        assertEquals("2", badge());
        assertEquals("2 unread messages", notificationText());

        AppDriver.click(bubble);
        // Opening the layer hides the bubble and adds ChatLayer.instance as a window of its own.
        assertEquals(View.GONE, bubble.getVisibility());
        ChatLayer layer = ChatLayer.instance;
        assertTrue(windows().contains(layer));
        ViewGroup pager = (ViewGroup) layer.findViewById(R.id.viewpager);
        // Child 1 of the layer's pager is the nearby chat, and it already lists Ann's messages.
        assertTrue(ChatsTest.shown((PublicChatView) pager.getChildAt(1)).contains("two"));

        AppDriver.click(layer.findViewById(R.id.close));
        assertFalse(windows().contains(layer));
        assertNull(ChatLayer.instance);
        assertEquals(View.VISIBLE, bubble.getVisibility());
        // Once Ben has seen the chat, nothing is unread: the badge hides and the notification
        // count drops to 0.
        assertEquals("", badge());
        assertEquals("0 unread messages", notificationText());

        // The notification's own PendingIntent reopens the layer.
        notification().contentIntent.send();
        AppDriver.idle();
        assertTrue(windows().contains(ChatLayer.instance));
        AppDriver.click(ChatLayer.instance.findViewById(R.id.close));
        assertEquals(View.VISIBLE, bubble.getVisibility());

        // The bubble is tapped to open the layer again, then the service gets a second start
        // command with id 2; after that the bubble is visible again.
        AppDriver.click(bubble);
        app.startService(new Intent(app, ChatBubbleService.class));
        startCommand(2);
        assertEquals(View.VISIBLE, bubble.getVisibility());
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are 0 and there is no meta state; the event is recycled after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void trashSettingsLogOutAndNoPermissionStopTheChatHead() {
        SettingsActivity settings = startOnBensDevice();
        BubbleLayout bubble = bubble();
        // Dragging the bubble from (10, 10) to (200, 400) brings up the trash window.
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
        touch(bubble, MotionEvent.ACTION_MOVE, 200, 400);
        View trash = null;
        // The trash is taken as the last ImageView among the windows.
        for (View window : windows()) if (window instanceof android.widget.ImageView) trash = window;
        assertEquals(View.VISIBLE, trash.getVisibility());
        int[] at = new int[2];
        trash.getLocationOnScreen(at);
        // Lifting the finger over the centre of the trash on screen drops the bubble there, which
        // removes its window and makes the service stop itself.
        touch(bubble, MotionEvent.ACTION_UP, at[0] + trash.getWidth() / 2f, at[1] + trash.getHeight() / 2f);
        assertFalse(windows().contains(bubble));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // A self-stop does not run onDestroy under Robolectric, so the test calls destroy; that
        // takes the notification away.
        service.destroy();
        assertNull(notification());
        // A new nearby message sent after that brings no notification back.
        ChatsTest.send(ChatsTest.page(AppDriver.follow(AppDriver.launch()), PublicChatView.class), "still chatting");
        assertNull(notification());

        service = null;
        // Two taps on the switch lead to a new start of the service, and because the controller
        // was cleared, a new one is built.
        AppDriver.click(settings.findViewById(R.id.enable_chathead_box));
        AppDriver.click(settings.findViewById(R.id.enable_chathead_box));
        startCommand(1);
        assertTrue(bubble().isShown());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // Turning the switch off makes the service stop itself; once it is destroyed, no bubble
        // window is left.
        AppDriver.click(settings.findViewById(R.id.enable_chathead_box));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertNull(bubble());

        service = null;
        AppDriver.click(settings.findViewById(R.id.enable_chathead_box));
        startCommand(1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new android.content.ComponentName(app, ChatBubbleService.class);
        // The ActivityManager shadow reports the chat head service as running while log-out is
        // tapped.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        AppDriver.click(settings.findViewById(R.id.log_out));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        service = null;
        // Without the overlay permission, a start shows no bubble and the service stops itself.
        ShadowSettings.setCanDrawOverlays(false);
        app.startService(new Intent(app, ChatBubbleService.class));
        startCommand(1);
        assertNull(bubble());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    /**
     * The badge counts others' messages newer than the last read one (the reader's own message
     * counts as read up to it) over nearby, team and group chat, and shows "99+" above 99.
     */
    @Test
    public void badgeCountsOthersMessagesAfterTheLastReadUpTo99Plus() {
        // Ann's "before" is older than Ben's own "mine", so it counts as read; "after" and "again"
        // in nearby chat and "team" in team chat are the 3 counted later.
        annSends("before");
        MainActivity ben = ChatsTest.openMain("ben@example.com", 1, ChatsTest.LAT, ChatsTest.LON);
        ChatsTest.send(ChatsTest.page(ben, PublicChatView.class), "mine");
        SystemClock.sleep(2);
        MainActivity ann = annSends("after", "again");
        ChatsTest.send(ChatsTest.page(ann, TeamChatView.class), "team");
        // Ann creates the group fans and sends 97 messages to it as team 1; Ben does not see them
        // until he joins.
        GroupsProvider.getInstance().getOrCreateGroup("fans");
        AppDriver.idle();
        GroupChatProvider fans = new GroupChatProvider("fans");
        AppDriver.idle();
        for (int i = 0; i < 97; i++) fans.sendTextAsTeam("m" + i, 1);
        AppDriver.idle();

        startOnBensDevice();
        // 3 comes from nearby and team chat; the group is not counted yet.
        assertEquals("3", badge());
        assertEquals("3 unread messages", notificationText());
        GroupsProvider.getInstance().getOrJoinGroup("fans");
        AppDriver.idle();
        // After joining, 3 + 97 = 100: the badge caps at "99+" while the notification shows the
        // full count.
        assertEquals("99+", badge());
        assertEquals("100 unread messages", notificationText());
    }
}
