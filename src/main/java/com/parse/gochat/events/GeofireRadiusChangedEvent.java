/*
 * Immutable payload carrying the new radius as an int, passed through unconverted.
 */
package com.parse.gochat.events;

public class GeofireRadiusChangedEvent {
  private final int radius;

  public GeofireRadiusChangedEvent(int radius) {
    this.radius = radius;
  }

  public int getRadius() {
    return radius;
  }
}
