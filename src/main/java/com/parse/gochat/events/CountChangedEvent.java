/*
 * Signal with no payload that a count has changed; subscribers must read the new value themselves.
 */
package com.parse.gochat.events;

public class CountChangedEvent {

  public CountChangedEvent() {
  }
}
