// Stand-in for Cloud Firestore (see FirebaseFirestore): a document path, read and written in memory.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {

    final FirebaseFirestore firestore;
    final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String id) {
        return new CollectionReference(firestore, path + "/" + id);
    }

    public Task<Void> set(Map<String, Object> data) {
        synchronized (firestore.documents) {
            firestore.documents.put(path, new LinkedHashMap<>(data));
        }
        return FirebaseFirestore.completed(null);
    }

    public Task<DocumentSnapshot> get() {
        synchronized (firestore.documents) {
            Map<String, Object> data = firestore.documents.get(path);
            return FirebaseFirestore.completed(new DocumentSnapshot(getId(), data == null ? null : new LinkedHashMap<>(data)));
        }
    }
}
