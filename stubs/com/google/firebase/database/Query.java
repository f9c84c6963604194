/* Stand-in for the Firebase Realtime Database query (see FirebaseDatabase): reads and listeners. */
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase database;
    final String[] path;

    Query(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(path, listener, false);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.stopListening(path, listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }
}
