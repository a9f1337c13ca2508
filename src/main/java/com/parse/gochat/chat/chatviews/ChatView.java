/*
 * Each page inflates view_chat and wires the send box, send button and send-location button. The
 * constructor then picks a provider from the channel name. setChatProvider registers the page as
 * the provider's listener, and onMessagesChanged then refreshes the adapter and scrolls to the
 * newest message. Text goes out through sendTextAsTeam with the stored team id. If the provider
 * refuses it, a no_location_yet toast shows instead.
 */
package com.parse.gochat.chat.chatviews;

import android.content.Context;
import android.location.Location;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.parse.gochat.R;
import com.parse.gochat.adapters.ChatAdapter;
import com.parse.gochat.listeners.FirebaseHelperListener;
import com.parse.gochat.models.FireMessage;
import com.parse.gochat.providers.ChatProvider;
import com.parse.gochat.providers.GeoChatProvider;
import com.parse.gochat.providers.GroupChatProvider;
import com.parse.gochat.providers.LocationProvider;
import com.parse.gochat.providers.TeamChatProvider;
import com.parse.gochat.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * One chat page: the message list of its channel's provider, the send box and the send-location
 * button. The subclass names the channel, which picks the provider.
 */
public abstract class ChatView extends FrameLayout implements FirebaseHelperListener {

    /**
     * The world chat is one group that every user shares.
     */
    private static ChatProvider worldChatProvider;
    /**
     * The user the world chat provider was built for; it reads its user once.
     */
    private static FirebaseUser worldChatUser;

    protected Prefs prefs;
    protected ChatProvider chatProvider;
    protected ImageView background;
    protected View noTeam;

    private RecyclerView messageList;
    private EditText messageInput;
    private ChatAdapter adapter;

    /**
     * The one- and two-argument constructors chain into the three-argument one, where all setup
     * happens.
     */
    public ChatView(Context context) {
        this(context, null);
    }

    public ChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prefs = Prefs.getInstance();
        LayoutInflater.from(context).inflate(R.layout.view_chat, this);
        background = (ImageView) findViewById(R.id.background);
        noTeam = findViewById(R.id.no_team);
        messageList = (RecyclerView) findViewById(R.id.chat_messages);
        messageList.setLayoutManager(new LinearLayoutManager(context));
        messageInput = (EditText) findViewById(R.id.chat_input);
        // Sends on the keyboard's send action or on an Enter key event; event can be null for
        // keyboard actions. Returning true consumes the action.
        messageInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                sendMessage();
                return true;
            }
            return false;
        });
        findViewById(R.id.chat_send).setOnClickListener(v -> sendMessage());
        findViewById(R.id.chat_send_location).setOnClickListener(v -> sendLocation());

        // getChannelName runs inside the superclass constructor, before subclass fields are
        // initialised, so it must return a constant.
        switch (getChannelName()) {
            case "open_chat":
                setChatProvider(GeoChatProvider.getInstance());
                break;
            case "team_chat":
                setChatProvider(TeamChatProvider.getInstance());
                break;
            case "world_chat":
                // The users are compared by reference. If user A signs out and B signs in, the
                // next world page builds a new provider for B, while pages built earlier keep A's.
                if (worldChatProvider == null || worldChatUser != FirebaseAuth.getInstance().getCurrentUser()) {
                    worldChatUser = FirebaseAuth.getInstance().getCurrentUser();
                    worldChatProvider = new GroupChatProvider("world_chat");
                }
                setChatProvider(worldChatProvider);
                break;
            // No provider is set here, so until setChatProvider is called sendMessage does nothing
            // and sendLocation only shows the toast.
            default:
                // group_chat: the screen that shows the group hands its provider in.
                break;
        }
    }

    abstract String getChannelName();

    abstract String getTitle();

    /**
     * The provider must not be null, since addListener is called on it.
     */
    public void setChatProvider(ChatProvider provider) {
        // The view is detached from the old provider so it stops getting that channel's updates.
        if (chatProvider != null) {
            chatProvider.removeListener(this);
        }
        chatProvider = provider;
        // The fresh adapter starts empty and fills on the provider's next onMessagesChanged.
        adapter = new ChatAdapter(new ArrayList<>(), getContext(), provider);
        messageList.setAdapter(adapter);
        provider.addListener(this);
    }

    @Override
    public void onMessagesChanged(List<FireMessage> messages) {
        // The location is set before the messages, so the new list is shown against the latest
        // known location.
        adapter.setCurrentLocation(LocationProvider.getInstance().getLastLocation());
        adapter.setMessages(messages);
        if (!messages.isEmpty()) {
            // Scrolls to the last index: with 12 messages, position 11. An empty list is skipped
            // because position -1 is invalid.
            messageList.scrollToPosition(messages.size() - 1);
        }
    }

    private void sendMessage() {
        // The text is trimmed, so input of only spaces is never sent.
        String text = messageInput.getText().toString().trim();
        if (text.isEmpty() || chatProvider == null) {
            return;
        }
        // The input is cleared only when the provider accepts the text. On false the text stays so
        // the user can resend it.
        if (chatProvider.sendTextAsTeam(text, prefs.getTeamId())) {
            messageInput.setText("");
        } else {
            Toast.makeText(getContext(), R.string.no_location_yet, Toast.LENGTH_SHORT).show();
        }
    }

    private void sendLocation() {
        Location location = LocationProvider.getInstance().getLastLocation();
        if (location == null || chatProvider == null) {
            Toast.makeText(getContext(), R.string.no_location_yet, Toast.LENGTH_SHORT).show();
            return;
        }
        // The location's own provider name goes along as the second argument.
        chatProvider.sendLocation(location, location.getProvider());
    }
}
