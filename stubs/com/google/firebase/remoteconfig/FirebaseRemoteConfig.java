/*
 * Stand-in for FirebaseRemoteConfig of Firebase Remote Config (com.google.firebase:firebase-config),
 * which Maven Central does not serve. Written for this project from its callers; it holds only what
 * they use. Instead of Firebase's servers it serves the values of a small settings file: the file
 * named by the system property "firebase.remoteconfig" or else stubs/firebase/remote_config.properties
 * (relative to the working directory). Keys the file lacks, or all keys when there is no file, read
 * as Firebase's static default (0).
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Properties active = new Properties();
    private FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /**
     * Reads the settings file and makes its values the active ones. The task's result tells whether
     * the active values changed. A file that can't be read fails the task and keeps the old values.
     */
    public synchronized Task<Boolean> fetchAndActivate() {
        Properties fetched = new Properties();
        File file = new File(System.getProperty("firebase.remoteconfig", "stubs/firebase/remote_config.properties"));
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                fetched.load(in);
            } catch (IOException e) {
                return Tasks.forException(e);
            }
        }
        boolean changed = !fetched.equals(active);
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(changed);
    }

    /** The active value of key as a long; 0 when the key has no value. */
    public synchronized long getLong(String key) {
        String value = active.getProperty(key);
        return value == null || value.trim().isEmpty() ? 0L : Long.parseLong(value.trim());
    }
}
