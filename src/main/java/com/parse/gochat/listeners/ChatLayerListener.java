package com.parse.gochat.listeners;

//Interface for chat layer

public interface ChatLayerListener {
    /**
     * Called when the chat layer is closed.
     */
    void onChatLayerClose();
}
