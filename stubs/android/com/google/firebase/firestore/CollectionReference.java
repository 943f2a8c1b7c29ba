// Stand-in for Cloud Firestore (see FirebaseFirestore): a collection path.
package com.google.firebase.firestore;

public class CollectionReference {

    final FirebaseFirestore firestore;
    final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, path + "/" + id);
    }
}
