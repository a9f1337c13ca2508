// Stand-in for the Firebase Realtime Database client (in-memory, one tree per process).
package com.google.firebase.database;

/** Subclassed anonymously; its type argument tells DataSnapshot.getValue the wanted type. */
public abstract class GenericTypeIndicator<T> {
}
