/*
 * Callback contract: an implementer receives a FireGroup to open.
 */
package com.parse.gochat.listeners;

import com.parse.gochat.models.FireGroup;

public interface OpenGroupMessagesListener {

    void openGroup(FireGroup group);
}
