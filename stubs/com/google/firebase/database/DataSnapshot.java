/* Stand-in for the Firebase Realtime Database snapshot (see FirebaseDatabase): the value at a path. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public DataSnapshot child(String path) {
        DatabaseReference childRef = ref.child(path);
        Object node = value;
        for (int i = ref.path.length; i < childRef.path.length; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(childRef.path[i]) : null;
        }
        return new DataSnapshot(childRef, node);
    }

    public boolean exists() {
        return value != null;
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public boolean hasChildren() {
        return getChildrenCount() > 0;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public Object getValue() {
        return plain(value);
    }

    /**
     * Only String, Double, Long, Integer, Boolean, Object and Map convert; any other class throws,
     * where Firebase would fill a bean's fields, and Integer accepts stored Longs only.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        if (type == Object.class) return (T) plain(value);
        if (type == String.class) {
            if (value instanceof String) return (T) value;
        } else if (type == Double.class || type == double.class) {
            if (value instanceof Number) return (T) Double.valueOf(((Number) value).doubleValue());
        } else if (type == Long.class || type == long.class) {
            if (value instanceof Long) return (T) value;
        } else if (type == Integer.class || type == int.class) {
            if (value instanceof Long) return (T) Integer.valueOf(((Long) value).intValue());
        } else if (type == Boolean.class || type == boolean.class) {
            if (value instanceof Boolean) return (T) value;
        } else if (Map.class.isAssignableFrom(type)) {
            if (value instanceof Map) return (T) plain(value);
        }
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getSimpleName());
    }

    /**
     * Nested maps come back as HashMaps even when their keys are 0, 1, 2, which Firebase would
     * return as a List.
     */
    private static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) map.put((String) e.getKey(), plain(e.getValue()));
        return map;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + plain(value) + " }";
    }
}
