// Stand-in for Firebase Realtime Database's DatabaseError (not served here): says why the
// stand-in's data file could not be read.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
