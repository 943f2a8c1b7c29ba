// Stand-in for the Realtime Database's DataSnapshot (see FirebaseDatabase): a copy of one node;
// getValue(Class) fills a POJO through its no-argument constructor and setters.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(String.valueOf(e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> valueType) {
        if (value == null || valueType.isInstance(value)) {
            return valueType.cast(value);
        }
        try {
            T object = valueType.getConstructor().newInstance();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                String name = String.valueOf(e.getKey());
                for (Method m : valueType.getMethods()) {
                    if (m.getName().equals("set" + Character.toUpperCase(name.charAt(0)) + name.substring(1)) && m.getParameterCount() == 1) {
                        // The stored value goes to the setter as it is, while the Firebase mapper
                        // converts between number types and also fills public fields, so a type
                        // mismatch throws here where the real client would convert it.
                        m.invoke(object, e.getValue());
                    }
                }
            }
            return object;
        } catch (Exception e) {
            throw new IllegalStateException("Can't convert " + key + " to " + valueType.getName(), e);
        }
    }
}
