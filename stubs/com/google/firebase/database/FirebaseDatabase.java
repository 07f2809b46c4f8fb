/*
 * Stand-in for FirebaseDatabase of the Firebase Realtime Database (com.google.firebase:firebase-database),
 * which Maven Central does not serve. Written for this project from its callers; it holds only what
 * they use. There is no database behind it: nothing is written.
 */
package com.google.firebase.database;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    /** The database's root. */
    public DatabaseReference getReference() {
        return new DatabaseReference();
    }
}
