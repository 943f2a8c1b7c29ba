// Stand-in for Cloud Firestore (see FirebaseFirestore): its snapshot listeners never fail, so
// nothing makes one.
package com.google.firebase.firestore;

/**
 * Unlike Firestore's, this has no getCode() and no message.
 */
public class FirebaseFirestoreException extends Exception {
}
