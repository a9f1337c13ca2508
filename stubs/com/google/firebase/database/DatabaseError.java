// Stand-in for the Firebase Realtime Database client (in-memory, one tree per process).
package com.google.firebase.database;

public class DatabaseError {
    private final int code;
    private final String message;

    private DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * The message here is only the exception's string form, while the real client's message is a
     * fixed explanation followed by the exception's stack trace; the code -11 matches the real
     * client's code for an exception thrown in user code.
     */
    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(-11, String.valueOf(e));
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
