// Stand-in for the Realtime Database client's reference: see FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    /** Like the real client, refuses a path with '.', '#', '$', '[' or ']' in it. */
    public DatabaseReference child(String pathString) {
        if (pathString.matches(".*[.#$\\[\\]].*")) {
            throw new DatabaseException("Invalid Firebase Database path: " + pathString);
        }
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Writes a map of children or a plain value here; null removes the node. */
    public void setValue(Object value) {
        database.setValue(path, value);
    }
}
