// Plain stand-in for Firebase Auth's sign-in result: it carries the signed-in user.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
