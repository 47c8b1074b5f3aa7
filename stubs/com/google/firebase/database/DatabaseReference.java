// Stand-in for the Realtime Database client's reference: see FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Writes a map of children or a plain value here; null removes the node. */
    public void setValue(Object value) {
        database.setValue(path, value);
    }
}
