// Stand-in for Cloud Firestore (see FirebaseFirestore): the in-memory store's snapshot listeners
// never fail, so nothing makes one.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
