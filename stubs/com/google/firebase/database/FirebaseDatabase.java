/*
 * Stand-in for the Firebase Realtime Database (the app's server, which can't be had here).
 * A working in-process JSON tree: writes through DatabaseReference, reads and listeners through
 * Query, events delivered on the main thread. Every value read is one that the app wrote.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    /** Firebase's key order: keys that are 32-bit integers first, by value, then the rest as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return a.compareTo(b);
    };

    private final TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static FirebaseDatabase getInstance() {
        return FirebaseApp.getInstance().get(FirebaseDatabase.class, FirebaseDatabase::new);
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    synchronized Object read(String[] path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    /** Writes every (path, value) pair, then tells the listeners whose data changed. */
    synchronized void write(Map<String[], Object> changes) {
        for (Map.Entry<String[], Object> change : changes.entrySet()) {
            put(change.getKey(), normalize(change.getValue()));
        }
        for (Registration r : new ArrayList<>(registrations)) {
            Object now = read(r.path);
            if (!Objects.equals(now, r.last)) {
                r.last = now;
                deliver(r.listener, r.path, now, true);
            }
        }
    }

    synchronized void listen(String[] path, ValueEventListener listener, boolean continuous) {
        Object now = read(path);
        if (continuous) registrations.add(new Registration(path, listener, now));
        deliver(listener, path, now, continuous);
    }

    synchronized void stopListening(String[] path, ValueEventListener listener) {
        registrations.removeIf(r -> r.listener == listener && Arrays.equals(r.path, path));
    }

    /**
     * Only onDataChange is ever called in this stub; Firebase calls onCancelled when the server
     * refuses the read, for example under a security rule.
     */
    private void deliver(ValueEventListener listener, String[] path, Object value, boolean continuous) {
        DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(this, path), value);
        main.post(() -> {
            if (!continuous || isRegistered(listener, path)) listener.onDataChange(snapshot);
        });
    }

    private synchronized boolean isRegistered(ValueEventListener listener, String[] path) {
        for (Registration r : registrations) if (r.listener == listener && Arrays.equals(r.path, path)) return true;
        return false;
    }

    @SuppressWarnings("unchecked")
    private void put(String[] path, Object value) {
        if (path.length == 0) {
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) value);
            return;
        }
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        TreeMap<String, Object> node = root;
        for (int i = 0; i < path.length - 1; i++) {
            parents.add(node);
            Object next = node.get(path[i]);
            if (!(next instanceof TreeMap)) {
                if (value == null) return;
                next = new TreeMap<String, Object>(KEY_ORDER);
                node.put(path[i], next);
            }
            node = (TreeMap<String, Object>) next;
        }
        String last = path[path.length - 1];
        if (value == null) node.remove(last); else node.put(last, value);
        // empty parents disappear, as on the server
        for (int i = path.length - 2; i >= 0 && node.isEmpty(); i--) {
            node = parents.get(i);
            node.remove(path[i]);
        }
    }

    /** Plain server values: maps of children, String, Boolean, Long or Double (whole doubles become Long). */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 9.0e15) return (long) d;
            return d;
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) map.put(String.valueOf(e.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) map.put(String.valueOf(i), child);
            }
            return map.isEmpty() ? null : map;
        }
        // Any other type fails here, unlike Firebase, which also converts custom Java objects
        // through their public getters and fields.
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName());
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) map.put((String) e.getKey(), copy(e.getValue()));
        return map;
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static final class Registration {
        final String[] path;
        final ValueEventListener listener;
        Object last;

        Registration(String[] path, ValueEventListener listener, Object last) {
            this.path = path;
            this.listener = listener;
            this.last = last;
        }
    }
}
