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

    public Task<Void> set(Object data) {
        firestore.write(path, FirebaseFirestore.toData(data));
        return FirebaseFirestore.completed(null);
    }

    /** With SetOptions.merge() the given fields replace those stored and the others stay. */
    public Task<Void> set(Object data, SetOptions options) {
        Map<String, Object> merged = new LinkedHashMap<>();
        synchronized (firestore.documents) {
            if (options.merge && firestore.documents.containsKey(path)) {
                merged.putAll(firestore.documents.get(path));
            }
        }
        // Only top-level fields merge: a nested map in data replaces the stored one whole, while a
        // Firestore merge keeps the nested fields that data leaves out.
        merged.putAll(FirebaseFirestore.toData(data));
        firestore.write(path, merged);
        return FirebaseFirestore.completed(null);
    }

    public Task<Void> delete() {
        firestore.write(path, null);
        return FirebaseFirestore.completed(null);
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.completed(read());
    }

    public ListenerRegistration addSnapshotListener(final EventListener<DocumentSnapshot> listener) {
        return firestore.listen(path, new Runnable() {
            @Override
            public void run() {
                listener.onEvent(read(), null);
            }
        });
    }

    private DocumentSnapshot read() {
        synchronized (firestore.documents) {
            Map<String, Object> data = firestore.documents.get(path);
            return new DocumentSnapshot(getId(), data == null ? null : new LinkedHashMap<>(data));
        }
    }
}
