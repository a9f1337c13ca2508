// Plain stand-in for Firebase Auth's user: an in-memory account (uid, email; no profile).
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    /** A unique random string. */
    public String getUid() {
        return uid;
    }

    /** The account's email, or null for an anonymous user. */
    public String getEmail() {
        return email;
    }

    /** No profiles are kept, so always null (as Firebase for an account without a name). */
    public String getDisplayName() {
        return null;
    }
}
