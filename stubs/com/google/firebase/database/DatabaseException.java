// Stand-in for the Realtime Database client's exception: see FirebaseDatabase.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}
