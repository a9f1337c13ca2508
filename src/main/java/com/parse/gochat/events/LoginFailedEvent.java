/*
 * Describes a failed login. The no-argument constructor leaves the error null, so getError may
 * return null.
 */
package com.parse.gochat.events;

public class LoginFailedEvent {
  public LoginFailedEvent() {
  }

  public LoginFailedEvent(Exception error) {
    this.error = error;
  }

  public Exception getError() {
    return error;
  }

  private Exception error;
}
