// Stand-in for Cloud Firestore, which no registry here serves: an in-memory document store with
// the members the app calls. Its Tasks are real play-services Tasks and its snapshot listeners
// fire, as the real ones do, on the main looper: once at once and again after every later write
// to the document or collection they watch.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;
    private static final Handler main = new Handler(Looper.getMainLooper());

    /** Document path ("a/b/c/d") to its fields. */
    final Map<String, Map<String, Object>> documents = new LinkedHashMap<>();
    /** Snapshot listeners: the document or collection path each watches, and what it runs. */
    final Map<Runnable, String> listeners = new LinkedHashMap<>();
    /** While a test sets it (the device offline, say), every get, set, add and delete fails with it and writes nothing. */
    public static Exception failure;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    static <T> Task<T> completed(final T result) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        final Exception failed = failure;
        post(() -> {
            if (failed != null) source.setException(failed); else source.setResult(result);
        });
        return source.getTask();
    }

    static void post(Runnable runnable) {
        main.post(runnable);
    }

    /** Writes (or with null deletes) a document, then tells the listeners of it and of its collection. */
    void write(String path, Map<String, Object> data) {
        // While failure is set nothing is stored and no listener fires; Firestore itself applies
        // an offline write to its local cache at once and fires its listeners.
        if (failure != null) return;
        synchronized (documents) {
            if (data == null) {
                documents.remove(path);
            } else {
                documents.put(path, data);
            }
        }
        String collection = path.substring(0, path.lastIndexOf('/'));
        synchronized (listeners) {
            for (Map.Entry<Runnable, String> listener : listeners.entrySet()) {
                if (listener.getValue().equals(path) || listener.getValue().equals(collection)) {
                    post(listener.getKey());
                }
            }
        }
    }

    /** Runs listener now (on the main looper) and after every write under path, until it is removed. */
    ListenerRegistration listen(String path, final Runnable listener) {
        final Runnable active = new Runnable() {
            @Override
            public void run() {
                synchronized (listeners) {
                    if (!listeners.containsKey(this)) return;
                }
                listener.run();
            }
        };
        synchronized (listeners) {
            listeners.put(active, path);
        }
        post(active);
        return new ListenerRegistration() {
            @Override
            public void remove() {
                synchronized (listeners) {
                    listeners.remove(active);
                }
            }
        };
    }

    /** A POJO's properties through its getters (a Map as it is), as Firestore stores them. */
    static Map<String, Object> toData(Object value) {
        Map<String, Object> data = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                data.put(String.valueOf(e.getKey()), e.getValue());
            }
            return data;
        }
        try {
            // Only public getters are read here; Firestore also maps public fields and honours
            // @Exclude and @PropertyName.
            for (Method m : value.getClass().getMethods()) {
                String name = m.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || m.getParameterCount() != 0
                        || m.getDeclaringClass() == Object.class || Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                data.put(Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), m.invoke(value));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not serialize " + value.getClass().getName(), e);
        }
        return data;
    }

    /** A POJO made through its no-argument constructor and setters from a document's fields. */
    static <T> T toObject(Map<String, Object> data, Class<T> valueType) {
        try {
            T object = valueType.getConstructor().newInstance();
            for (Method m : valueType.getMethods()) {
                String name = m.getName();
                if (!name.startsWith("set") || name.length() == 3 || m.getParameterCount() != 1) {
                    continue;
                }
                String field = Character.toLowerCase(name.charAt(3)) + name.substring(4);
                if (!data.containsKey(field)) {
                    continue;
                }
                Object value = data.get(field);
                Class<?> type = m.getParameterTypes()[0];
                if (value instanceof Number && (type == long.class || type == Long.class)) {
                    value = ((Number) value).longValue();
                } else if (value instanceof Number && (type == int.class || type == Integer.class)) {
                    value = ((Number) value).intValue();
                } else if (value instanceof Number && (type == double.class || type == Double.class)) {
                    value = ((Number) value).doubleValue();
                } else if (value != null && type == String.class) {
                    value = value.toString();
                }
                if (value != null || !type.isPrimitive()) {
                    m.invoke(object, value);
                }
            }
            return object;
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not deserialize to " + valueType.getName(), e);
        }
    }
}
