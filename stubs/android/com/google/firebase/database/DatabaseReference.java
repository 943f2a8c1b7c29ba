// Stand-in for the Realtime Database's DatabaseReference (see FirebaseDatabase): a path in the
// in-memory tree; setValue stores a POJO through its getters, or a map, at that path.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path.replaceAll("^/+|/+$", "");
    }

    /**
     * Unlike the real client, which throws DatabaseException on characters such as . # $ [ ] in a
     * path, this stub joins any string.
     */
    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    public Task<Void> setValue(Object value) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        try {
            if (FirebaseDatabase.failure != null) throw FirebaseDatabase.failure;
            synchronized (database) {
                Map<String, Object> node = database.root;
                String[] keys = path.split("/");
                for (int i = 0; i < keys.length - 1; i++) {
                    Object next = node.get(keys[i]);
                    if (!(next instanceof Map)) {
                        next = new TreeMap<String, Object>();
                        node.put(keys[i], next);
                    }
                    node = (Map<String, Object>) next;
                }
                if (value == null) {
                    node.remove(keys[keys.length - 1]);
                } else {
                    node.put(keys[keys.length - 1], toTree(value));
                }
            }
        } catch (Exception e) {
            database.main.post(() -> source.setException(e));
            return source.getTask();
        }
        database.main.post(() -> source.setResult(null));
        return source.getTask();
    }

    /** Reads the value at this path once, on the main looper. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Object value;
        synchronized (database) {
            Object node = database.root;
            for (String key : path.split("/")) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
            value = node;
        }
        final String key = path.substring(path.lastIndexOf('/') + 1);
        database.main.post(() -> listener.onDataChange(new DataSnapshot(key, value)));
    }

    private static Object toTree(Object value) throws Exception {
        if (value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> tree = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (e.getValue() != null) tree.put(String.valueOf(e.getKey()), toTree(e.getValue()));
            }
            return tree;
        }
        // A List falls through to here and is read as a bean, which gives an empty map; the real
        // client stores list elements under keys 0, 1, 2.
        for (Method m : value.getClass().getMethods()) {
            // Only get-prefixed getters are read, while the Firebase mapper also reads is-prefixed
            // boolean getters and public fields.
            if (m.getName().startsWith("get") && m.getParameterCount() == 0 && m.getDeclaringClass() != Object.class) {
                Object field = m.invoke(value);
                String name = m.getName().substring(3);
                if (field != null) tree.put(Character.toLowerCase(name.charAt(0)) + name.substring(1), toTree(field));
            }
        }
        return tree;
    }
}
