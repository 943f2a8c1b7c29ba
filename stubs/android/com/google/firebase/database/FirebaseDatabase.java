// Stand-in for the Firebase Realtime Database, which no registry here serves: one in-memory tree
// of maps (children sorted by key, as the real database orders them) with the members the app
// calls. Its Tasks and listeners complete on the main looper, as the real ones do.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    /** While set, a write fails with it, as with no network or rules that deny: a test sets it. */
    public static Exception failure;

    final Map<String, Object> root = new TreeMap<>();
    final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
