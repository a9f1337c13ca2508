/*
 * World chat panel on the fixed channel "world_chat", titled from a string resource, with no extra
 * state or subscriptions.
 */
package com.parse.gochat.chat.chatviews;

import android.content.Context;

import com.parse.gochat.R;

public class WorldChatView extends ChatView {
  @Override protected String getChannelName() {
    return "world_chat";
  }

  @Override public String getTitle() {
    return getContext().getString(R.string.world_chat_title);
  }

  public WorldChatView(Context context) {
    super(context);
  }
}
