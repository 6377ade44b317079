// Stand-in for Firebase Realtime Database's FirebaseDatabase (not served here): an in-memory JSON
// tree read from the file that the system property "firebase.data" names.
package com.google.firebase.database;

import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Objects;

/**
 * The one database. Its tree is read again whenever "firebase.data" names another file, or the
 * file changed, since the last read; with the property unset the tree is empty.
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private boolean loaded;
    private String fileName;
    private long fileTime;
    private long fileLength;

    // The root as org.json parsed it (JSONObject, JSONArray or a plain value), null when empty.
    Object tree;
    // Set when the data file could not be read or parsed.
    String readError;

    /**
     * Needs no FirebaseApp, unlike Firebase, which throws when the default app is not initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        String name = System.getProperty("firebase.data");
        File file = name == null ? null : new File(name);
        if (!instance.loaded || !Objects.equals(name, instance.fileName)
                || (file != null && (file.lastModified() != instance.fileTime || file.length() != instance.fileLength))) {
            instance.load(file);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    private void load(File file) {
        loaded = true;
        fileName = file == null ? null : file.getPath();
        tree = null;
        readError = null;
        if (file == null) {
            return;
        }
        fileTime = file.lastModified();
        fileLength = file.length();
        try {
            Object root = new JSONTokener(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).nextValue();
            tree = root == JSONObject.NULL ? null : root;
        } catch (Exception e) {
            readError = "Could not read " + file + ": " + e;
        }
    }
}
