/*
 * Payload holding a new username, set once in the constructor.
 */
package com.parse.gochat.events;

public class UsernameChangedEvent {
  public UsernameChangedEvent(String username) {
    this.username = username;
  }

  private final String username;
}
