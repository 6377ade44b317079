// Stand-in for Firebase Realtime Database's Query (not served here): reads one node of the
// stand-in's in-memory tree, its children optionally sorted by a child's value.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    // Child key the children are sorted by, or null for key order.
    final String orderBy;

    Query(FirebaseDatabase database, List<String> path, String orderBy) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
    }

    /**
     * A second call replaces the key, while Firebase throws when orderBy is called twice.
     */
    public Query orderByChild(String key) {
        return new Query(database, path, key);
    }

    /**
     * Posts to the main thread either a snapshot of the node at this path (value null when absent)
     * or, when the data file could not be read, onCancelled.
     */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final String error = database.readError;
        Object node = database.tree;
        for (String key : path) {
            node = DataSnapshot.childNode(node, key);
        }
        final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), node, orderBy);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onCancelled(new DatabaseError());
                } else {
                    listener.onDataChange(snapshot);
                }
            }
        });
    }
}
