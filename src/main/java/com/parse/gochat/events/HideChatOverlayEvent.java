/*
 * Signal with no payload asking for the chat overlay to be hidden.
 */
package com.parse.gochat.events;

public class HideChatOverlayEvent {

  public HideChatOverlayEvent() {
  }
}
