package com.parse.gochat.providers;

/**
 * Something that can tell how many of its messages the user has not read yet.
 */
public interface UnreadCounter {

    long getUnreadCount();
}
