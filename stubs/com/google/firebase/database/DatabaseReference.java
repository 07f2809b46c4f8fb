/*
 * Stand-in for DatabaseReference of the Firebase Realtime Database (com.google.firebase:firebase-database),
 * which Maven Central does not serve. Written for this project from its callers, which only hold one.
 */
package com.google.firebase.database;

public class DatabaseReference {

    DatabaseReference() {
    }
}
