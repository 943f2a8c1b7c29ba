// Stand-in for Cloud Firestore (see FirebaseFirestore): how set() treats the fields already stored.
package com.google.firebase.firestore;

public class SetOptions {

    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
