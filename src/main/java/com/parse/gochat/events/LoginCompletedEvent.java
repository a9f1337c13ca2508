/*
 * Payload holding the FirebaseUser from a completed sign-in, set once in the constructor.
 */
package com.parse.gochat.events;

import com.google.firebase.auth.FirebaseUser;

public class LoginCompletedEvent {
  private final FirebaseUser user;

  public LoginCompletedEvent(FirebaseUser user) {
    this.user = user;
  }
}
