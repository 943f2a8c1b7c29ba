// Stand-in for Cloud Firestore (see FirebaseFirestore): the in-memory store never fails a read,
// so nothing makes one.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
