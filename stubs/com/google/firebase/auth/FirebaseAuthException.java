// Plain stand-in for Firebase Auth's failure: an error code plus a readable message.
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /** e.g. "ERROR_EMAIL_ALREADY_IN_USE", "ERROR_WEAK_PASSWORD", "ERROR_USER_NOT_FOUND", "ERROR_WRONG_PASSWORD". */
    public String getErrorCode() {
        return errorCode;
    }
}
