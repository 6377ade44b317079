// Stand-in for Firebase Realtime Database's DatabaseError (not served here): handed to onCancelled
// when the stand-in's data file could not be read.
package com.google.firebase.database;

/**
 * Carries no code or message, unlike Firebase's, whose getMessage describes the failure.
 */
public class DatabaseError {

    DatabaseError() {
    }
}
