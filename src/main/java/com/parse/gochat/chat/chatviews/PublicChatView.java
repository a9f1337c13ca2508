/*
 * A ChatView for the public channel "open_chat", with its title read from string resources through
 * the view's context.
 */
package com.parse.gochat.chat.chatviews;

import android.content.Context;

import com.parse.gochat.R;

public class PublicChatView extends ChatView {

    public PublicChatView(final Context context) {
        super(context);
    }

    @Override
    protected String getChannelName() {
        return "open_chat";
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.public_chat_title);
    }
}
