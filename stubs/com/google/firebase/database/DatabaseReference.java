// Stand-in for com.google.firebase.database.DatabaseReference: a listener added
// for the value is answered once, later, on the main looper; as with the real
// service, no answer comes while the device has no connected network.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String key) {
        return new DatabaseReference(path.isEmpty() ? key : path + "/" + key);
    }

    /**
     * The listener is answered only once, unlike the library, where it keeps receiving every later
     * change until removed; onCancelled is never called here.
     */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        NetworkInfo network = ((ConnectivityManager) ActivityThread.currentApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return listener;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(new DataSnapshot(read()));
            }
        });
        return listener;
    }

    // The node's value, or null when the file or the node is missing.
    private Object read() {
        // The file is read again on each answer, so changing the property or the file between
        // listeners changes the data.
        String file = System.getProperty("firebase.database.file");
        if (file == null) {
            return null;
        }
        try {
            Object node = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
                node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
            }
            return node == JSONObject.NULL ? null : node;
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
