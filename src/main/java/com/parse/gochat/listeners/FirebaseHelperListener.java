/*
 * One callback that hands implementers the current list of FireMessage objects.
 */
package com.parse.gochat.listeners;

import com.parse.gochat.models.FireMessage;

import java.util.List;

public interface FirebaseHelperListener {
    void onMessagesChanged(List<FireMessage> messages);
}
