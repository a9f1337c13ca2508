/*
 * Immutable payload carrying the id of a user just added to the blacklist.
 */
package com.parse.gochat.events;

public class BlacklistAddedEvent {
  public BlacklistAddedEvent(String userId) {
    this.userId = userId;
  }

  private final String userId;


  public String getUserId() {
    return userId;
  }
}
