/*
 * Stand-in for FirebaseStorage of Cloud Storage for Firebase (com.google.firebase:firebase-storage),
 * which Maven Central does not serve. Written for this project from its callers; it holds only what
 * they use. The bucket is the app's own data server (evvero.mobile.service.URLFactory's server): an
 * object <name> is downloaded from <server>/data/<name>.
 */
package com.google.firebase.storage;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null)
            instance = new FirebaseStorage();
        return instance;
    }

    /** The bucket's root. */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
