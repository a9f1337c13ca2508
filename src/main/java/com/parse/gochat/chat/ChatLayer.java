/*
 * Builds a full-screen overlay from the chat_layer layout, links its tab bar to the chat pager,
 * and opens a tapped group's messages as a new task. showChatLayer adds the view to the
 * WindowManager only once and afterwards just makes it visible again. hideChatLayer only hides it,
 * and onChatLayerClose removes it and clears the static instance. The close button does not call
 * onChatLayerClose itself but hands the close to the listener, which decides what happens.
 */
package com.parse.gochat.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.design.widget.TabLayout;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.parse.gochat.R;
import com.parse.gochat.activities.GroupMessagesActivity;
import com.parse.gochat.listeners.ChatLayerListener;
import com.parse.gochat.utils.Constants;

/**
 * The chat-head overlay: the chat pager with its tab bar, put over other apps on the
 * WindowManager. Its close button hands the close to the listener.
 */
public class ChatLayer extends FrameLayout {

    /**
     * The layer on screen now, or null.
     */
    public static ChatLayer instance;

    private final WindowManager windowManager;
    /**
     * True while this view is added to the window manager; it guards against adding it twice or
     * removing it when absent.
     */
    private boolean attached = false;

    public ChatLayer(Context context, final ChatLayerListener listener) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The ContextThemeWrapper makes the layout inflate with AppTheme whatever context is
        // passed in.
        LayoutInflater.from(new ContextThemeWrapper(context, R.style.AppTheme)).inflate(R.layout.chat_layer, this);

        ChatViewPagerView pager = (ChatViewPagerView) findViewById(R.id.viewpager);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity.
        pager.setOpenGroupMessagesListener(group -> getContext().startActivity(
                new Intent(getContext(), GroupMessagesActivity.class)
                        .putExtra(Constants.EXTRA_GROUP_ID, group.groupId)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
        findViewById(R.id.close).setOnClickListener(v -> listener.onChatLayerClose());
    }

    public void showChatLayer() {
        if (!attached) {
            // On API 26 and up apps may only use TYPE_APPLICATION_OVERLAY for windows over other
            // apps, and older versions use TYPE_PHONE.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            // Flags 0 leave the window focusable, so the send box can take keyboard input.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    type, 0, PixelFormat.TRANSLUCENT);
            windowManager.addView(this, params);
            attached = true;
        }
        setVisibility(VISIBLE);
        // Set on every show, so it points to the layer shown last.
        instance = this;
    }

    public void hideChatLayer() {
        setVisibility(GONE);
    }

    /**
     * Takes the layer off the screen.
     */
    public void onChatLayerClose() {
        if (attached) {
            windowManager.removeView(this);
            attached = false;
        }
        // Cleared only if it is this layer, so closing an older layer does not forget a newer one.
        if (instance == this) {
            instance = null;
        }
    }
}
