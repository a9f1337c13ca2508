/*
 * Immutable payload carrying the FireGroup that was added, returned unchanged by getGroup.
 */
package com.parse.gochat.events;

import com.parse.gochat.models.FireGroup;

public class GroupAddedEvent {
  public GroupAddedEvent(FireGroup group) {
    this.group = group;
  }

  private final FireGroup group;

  public FireGroup getGroup() {
    return group;
  }
}
