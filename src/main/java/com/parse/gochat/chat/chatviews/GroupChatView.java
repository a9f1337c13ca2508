/*
 * A ChatView for group conversations that reports the fixed channel name "group_chat" and the
 * title "Group Chat". Its constructors and detach override add nothing beyond ChatView.
 */
package com.parse.gochat.chat.chatviews;

import android.content.Context;
import android.util.AttributeSet;

public class GroupChatView extends ChatView {

    public GroupChatView(final Context context) {
        super(context);
    }

    public GroupChatView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupChatView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    String getChannelName() {
        return "group_chat";
    }

    @Override
    public String getTitle() {
        return "Group Chat";
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
