/*
 * Stand-in for StorageReference of Cloud Storage for Firebase (com.google.firebase:firebase-storage),
 * which Maven Central does not serve. Written for this project from its callers; it holds only what
 * they use.
 */
package com.google.firebase.storage;

import java.io.File;

import evvero.mobile.service.URLFactory;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /** The object at pathString below this one. */
    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(path.isEmpty() ? child : path + "/" + child);
    }

    /** Starts downloading this object into destinationFile. */
    public FileDownloadTask getFile(File destinationFile) {
        return new FileDownloadTask(URLFactory.getServer() + "/data/" + path, destinationFile);
    }
}
