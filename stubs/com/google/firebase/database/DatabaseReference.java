/* Stand-in for the Firebase Realtime Database reference (see FirebaseDatabase): a path and its writes. */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String[] path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        String[] more = split(pathString);
        String[] full = Arrays.copyOf(path, path.length + more.length);
        System.arraycopy(more, 0, full, path.length, more.length);
        return new DatabaseReference(database, full);
    }

    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    public DatabaseReference getParent() {
        return path.length == 0 ? null : new DatabaseReference(database, Arrays.copyOf(path, path.length - 1));
    }

    public Task<Void> setValue(Object value) {
        Map<String[], Object> change = new LinkedHashMap<>();
        change.put(path, value);
        database.write(change);
        // Already complete when returned, whereas Firebase completes the task only once the server
        // has accepted the write.
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String[], Object> changes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) changes.put(child(e.getKey()).path, e.getValue());
        database.write(changes);
        return Tasks.forResult(null);
    }

    private static String[] split(String pathString) {
        if (pathString == null) throw new NullPointerException("Can't pass null for argument 'pathString' in child()");
        String trimmed = pathString.replaceAll("^/+|/+$", "");
        if (trimmed.isEmpty() || trimmed.matches(".*[.#$\\[\\]].*")) {
            throw new DatabaseException("Invalid Firebase Database path: " + pathString
                    + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
        }
        return trimmed.split("/+");
    }

    @Override
    public String toString() {
        // Gives only the path, unlike Firebase, which gives the location's full database URL.
        return "/" + String.join("/", path);
    }
}
