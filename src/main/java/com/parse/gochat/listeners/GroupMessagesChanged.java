/*
 * Three callbacks: a list of added FireMessages, a removed message's id, and completion of the
 * initial load.
 */
package com.parse.gochat.listeners;

import com.parse.gochat.models.FireMessage;

import java.util.List;

public interface GroupMessagesChanged {
    void onMessageAdded(List<FireMessage> messages);

    void onMessageRemoved(String messageId);

    void onInitialLoad();
}
