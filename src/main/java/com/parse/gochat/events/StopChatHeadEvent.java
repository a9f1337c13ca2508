/*
 * Signal with no payload asking the chat head to stop.
 */
package com.parse.gochat.events;

public class StopChatHeadEvent {

  public StopChatHeadEvent() {

  }
}
