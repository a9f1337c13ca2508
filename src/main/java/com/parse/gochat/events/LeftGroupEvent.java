/*
 * Immutable payload carrying the FireGroup that the user left, returned unchanged by getGroup.
 */
package com.parse.gochat.events;

import com.parse.gochat.models.FireGroup;

public class LeftGroupEvent {
  public LeftGroupEvent(FireGroup group) {
    this.group = group;
  }

  private final FireGroup group;

  public FireGroup getGroup() {
    return group;
  }
}
