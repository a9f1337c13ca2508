package com.parse.gochat.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.parse.gochat.R;
import com.parse.gochat.activities.MainActivity;
import com.parse.gochat.chat.ChatLayer;
import com.parse.gochat.events.CountChangedEvent;
import com.parse.gochat.events.HideChatOverlayEvent;
import com.parse.gochat.events.LoginFailedEvent;
import com.parse.gochat.events.StopChatHeadEvent;
import com.parse.gochat.listeners.ChatLayerListener;
import com.parse.gochat.listeners.FirebaseHelperListener;
import com.parse.gochat.models.FireMessage;
import com.parse.gochat.providers.ChatProvider;
import com.parse.gochat.providers.GeoChatProvider;
import com.parse.gochat.providers.GroupsProvider;
import com.parse.gochat.providers.LocationProvider;
import com.parse.gochat.providers.TeamChatProvider;
import com.parse.gochat.utils.Constants;
import com.parse.gochat.utils.PermissionChecker;
import com.parse.gochat.utils.Prefs;
import com.txusballesteros.bubbles.BubbleLayout;
import com.txusballesteros.bubbles.BubblesManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Handles the lifecycle, state and interaction of the bubble and chat layer.
 */
public class ChatBubbleService extends Service implements ChatLayerListener,
        BubbleLayout.OnBubbleClickListener, BubbleLayout.OnBubbleRemoveListener
{

    /**
     * Both startForeground and every notify call use this id, so each update replaces the ongoing
     * notification instead of posting a second one.
     */
    private static final int FOREGROUND_ID = 999;
    private static final String CHAT_SERVICE_NOTIFICATION_CLICKED = "chat_service_notification_clicked";
    private static final String TAG = "ChatBubbleService";

    private BubblesManager bubblesManager;
    private BubbleLayout bubbleView;

    private ChatProvider chatProvider;
    private ChatProvider teamChatProvider;
    private LocationProvider locationProvider;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private PermissionChecker mPermissionChecker;
    private ChatLayer mChatLayer;
    private TextView bubbleUnreadText;

    private float cachedX = 1000;
    private float cachedY = 60;
    private boolean initialized = false;
    private FirebaseHelperListener mHelperListener;

    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // The filter registered in onCreate only lets these two actions through.
            if (action.equals(CHAT_SERVICE_NOTIFICATION_CLICKED))
            {
                // The read marker is moved before updateNotification so the refreshed count is
                // taken after it.
                Prefs.getInstance().setLastUnreadTimestamp(chatProvider, teamChatProvider);
                updateNotification();
                showChat();
            }
            else if (action.equals(Constants.BROADCAST_UNREAD_COUNT_CHANGED))
                updateNotification();
        }
    };

    /**
     * True when the service stops itself: bubble trashed, StopChatHeadEvent or failed login.
     * onDestroy then skips ChatProvider.shutdown(). Any other destroy shuts the providers down. It
     * is reset at the end of onDestroy.
     */
    private boolean stoppingSelf = false;

    /**
     * The bubble is set to GONE while the chat layer is open, so this is false during chat.
     */
    private boolean isBubbleShown()
    {
        return (bubbleView != null && bubbleView.getVisibility() == View.VISIBLE);
    }

    /**
     * Each call builds a new ChatLayer and replaces the previous reference.
     */
    private void showChat()
    {
        mChatLayer = new ChatLayer(this, this);
        mChatLayer.showChatLayer();
    }

    /**
     * This is a started service only. Binding is not supported.
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public void onBubbleClick(BubbleLayout bubble)
    {
        //show the chat on bubble click
        Log.i(TAG, "onBubbleClick");
        Prefs.getInstance().setLastUnreadTimestamp(chatProvider, teamChatProvider);
        updateNotification();
        showChat();
        // The bubble is hidden, not removed, so showChatBubble only needs to make it visible
        // again.
        bubbleView.setVisibility(View.GONE);
    }

    @Override
    public void onBubbleRemoved(BubbleLayout bubble)
    {
        Log.i(TAG, "bubble removed");
        // Dragging the bubble to the trash ends the service but keeps the providers running.
        stopForeground(true);
        stoppingSelf = true;
        stopSelf();
    }

    @Override
    public void onChatLayerClose()
    {
        Log.i(TAG, "onChatLayerClose");
        //wrap up on chat layer close
        if (mChatLayer != null) mChatLayer.onChatLayerClose();
        mChatLayer = null;
        // Closing the chat marks what was shown as read, then brings the bubble back.
        Prefs.getInstance().setLastUnreadTimestamp(chatProvider, teamChatProvider);
        updateNotification();
        showChatBubble();
    }

    /**
     * Event received when the unread message count changes
     *
     * @param event
     */
    @Subscribe
    public void onCountChanged(CountChangedEvent event)
    {
        // Unread changes only refresh the notification and badge while the bubble is visible.
        if (isBubbleShown())
        {
            updateNotification();
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(TAG, "started chat bubble service");
        IntentFilter filter = new IntentFilter();
        filter.addAction(CHAT_SERVICE_NOTIFICATION_CLICKED);
        filter.addAction(Constants.BROADCAST_UNREAD_COUNT_CHANGED);
        // Registered on every create and unregistered in onDestroy.
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        stopForeground(true);

        try
        {
            // recycle can throw IllegalArgumentException when its service is not registered. It is
            // ignored so the rest of teardown still runs.
            bubblesManager.recycle();
        }
        catch (IllegalArgumentException e)
        {
            Log.w(TAG, "ignored service not registered exception", e);
        }
        unregisterReceiver(receiver);
        if (teamChatProvider != null) teamChatProvider.removeListener(mHelperListener);
        chatProvider.removeListener(mHelperListener);

        if (!stoppingSelf)
        {
            Log.i(TAG, "App is going down");
            ChatProvider.shutdown();
        }
        stoppingSelf = false;
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(HideChatOverlayEvent event)
    {
        if (mChatLayer != null)
        {
            mChatLayer.hideChatLayer();
            // Runs the normal close path so the read marker and bubble are restored.
            onChatLayerClose();
        }
    }

    @Subscribe
    public void onEvent(StopChatHeadEvent event)
    {
        stopForeground(true);
        stoppingSelf = true;
        stopSelf();
    }

    /**
     * Event that is received every time there is a new message. Updates the notification while
     * the chat is not active.
     *
     * @param message New FireMessage that was received.
     */
    @Subscribe(priority = 10)
    public void onEvent(FireMessage message)
    {
        Log.d(TAG, "Received Message Event");
        if (mChatLayer == null)
        {
            if (isBubbleShown()) updateNotification();
            Log.d(TAG, "recevied new message: but chat is not active right now");
        }
    }

    @Subscribe
    public void onLoginFailed(LoginFailedEvent event)
    {
        Log.e(TAG, "Error getting stuff. Finishing serivce.", event.getError());
        stopForeground(true);
        stoppingSelf = true;
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        mPermissionChecker = new PermissionChecker(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Later start commands skip setup. A visible bubble brings the app forward; a hidden one
        // is shown again.
        if (initialized)
        {
            if (isBubbleShown())
            {
                //bring app to foreground
                Intent appIntent = new Intent(ChatBubbleService.this, MainActivity.class);
                appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(appIntent);
            }
            else
            {
                showChatBubble();
            }
            return START_STICKY;
        }

        // One-time setup. The initialized flag keeps EventBus from being registered twice, which
        // it rejects.
        EventBus.getDefault().register(this);
        teamChatProvider = TeamChatProvider.getInstance();
        chatProvider = GeoChatProvider.getInstance();

        // showChatBubble runs from the initialization callback, once the manager is ready to
        // accept bubbles.
        bubblesManager = new BubblesManager.Builder(this)
                .setTrashLayout(R.layout.bubble_trash_layout)

                .setInitializationCallback(this::showChatBubble)
                .build();
        bubblesManager.initialize();

        CharSequence title = getText(R.string.notificationTitle);

        Intent notifyIntent = new Intent();
        // Lets the broadcast reach this package even when it is in the stopped state.
        notifyIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        notifyIntent.setAction(CHAT_SERVICE_NOTIFICATION_CLICKED);

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 and this
        // action.
        PendingIntent broadcastIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        int unreadCount = Prefs.getInstance().getLastUnreadCount(chatProvider, teamChatProvider);
        String contentText = getResources()
                .getQuantityString(R.plurals.notificationText, unreadCount, unreadCount);

        notificationBuilder = new android.support.v7.app.NotificationCompat.Builder(this)
                .setContentTitle(title)
                .setContentText(contentText)
                .setContentIntent(broadcastIntent)
                .setSmallIcon(R.drawable.bubble_new_48);

        // Keeps the ongoing notification as unobtrusive as possible on API 16 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            notificationBuilder.setPriority(Notification.PRIORITY_MIN);
        }

        startForeground(FOREGROUND_ID, updateNotification());
        updateNotification();

        // Provider list changes refresh the count only while the bubble is visible.
        mHelperListener = (List<FireMessage> list) -> {
            if (bubbleView != null && bubbleView.getVisibility() == View.VISIBLE)
            {
                updateNotification();
            }
        };
        // The team provider may be null. The geo provider is used without a check.
        if (teamChatProvider != null)
        {
            Log.d(TAG, "also register team provider");
            teamChatProvider.addListener(mHelperListener);
        }
        chatProvider.addListener(mHelperListener);

        // Set last, so a start that fails earlier repeats the full setup.
        initialized = true;
        return START_STICKY;
    }

    /**
     * Shows the chat style bubble.
     */
    final void showChatBubble()
    {
        if (mPermissionChecker.isRequiredPermissionGranted(PermissionChecker.DRAW_OVERLAY_PERMISSION_CODE, null))
        {
            // Showing the bubble counts as having seen the current messages.
            Prefs.getInstance().setLastUnreadTimestamp(chatProvider, teamChatProvider);

            // The bubble is inflated and added once. Later calls only unhide it.
            if (bubbleView == null)
            {
                // Calligraphy wraps the context so the bubble layout gets the app's custom fonts.
                Context calContext = CalligraphyContextWrapper.wrap(this);
                bubbleView = (BubbleLayout) LayoutInflater.from(calContext)
                        .inflate(R.layout.bubble_layout, null);

                bubbleView.setOnBubbleRemoveListener(this);
                bubbleView.setOnBubbleClickListener(this);
                bubbleView.setShouldStickToWall(true);
                bubbleUnreadText = (TextView) bubbleView.findViewById(R.id.bubble_unread);
                // The initial position is x=1000, y=60 in pixels.
                bubblesManager.addBubble(bubbleView, 1000, 60);
            }
            else
            {
                bubbleView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            //we can't show the bubble: need to destroy and disable.
            stopSelf();
        }
    }

    /**
     * Update the message notification in the Android notifications tool bar.
     */
    private Notification updateNotification()
    {
        int unreadCount = Prefs.getInstance().getLastUnreadCount(chatProvider, teamChatProvider,
                GroupsProvider.getInstance());

        // Null until the bubble is inflated. The notification is still updated without it.
        if (bubbleUnreadText != null)
        {
            if (unreadCount == 0)
            {
                bubbleUnreadText.setVisibility(View.GONE);
            }
            else
            {
                String text = unreadCount + "";
                // The badge is capped: 150 shows "99+", 7 shows "7", and 0 hides the badge.
                if (unreadCount > 99) text = "99+";
                bubbleUnreadText.setVisibility(View.VISIBLE);
                bubbleUnreadText.setText(text);
            }
        }

        // The plural form is chosen by the count, and the count is also the format argument.
        String contentText = getResources()
                .getQuantityString(R.plurals.notificationText, unreadCount, unreadCount);
        notificationBuilder.setContentText(contentText);
        Notification foreground = notificationBuilder.build();
        notificationManager.notify(FOREGROUND_ID, foreground);
        return foreground;
    }
}
