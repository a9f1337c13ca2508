/*
 * Carries the newly chosen team id, which TeamChatView uses to swap providers and redraw its
 * background.
 */
package com.parse.gochat.events;

public class TeamChangedEvent {

  final int team;

  public TeamChangedEvent(int team) {
    this.team = team;
  }

  public int getTeam() {
    return team;
  }
}
