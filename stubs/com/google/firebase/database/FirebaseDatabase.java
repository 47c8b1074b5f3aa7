// Stand-in for the Realtime Database client: its server can't be had here. It keeps one JSON-like
// tree in memory (maps of children, plain values at the leaves) and tells value listeners on the
// main thread when data at, above or below their path changes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Map<String, Object> root = new TreeMap<>();
    private final List<Object[]> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Always builds an instance in this stub, with no check for an initialized FirebaseApp, unlike
     * the real client, which throws IllegalStateException when the default app is missing.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    synchronized DataSnapshot snapshot(String path) {
        DataSnapshot node = new DataSnapshot(null, root);
        if (!path.isEmpty()) {
            node = node.child(path);
        }
        return new DataSnapshot(node.getKey(), copy(node.getValue()));
    }

    @SuppressWarnings("unchecked")
    synchronized void setValue(String path, Object value) {
        String[] keys = segments(path);
        Map<String, Object> parent = root;
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(parent.get(keys[i]) instanceof Map)) {
                parent.put(keys[i], new TreeMap<String, Object>());
            }
            parent = (Map<String, Object>) parent.get(keys[i]);
        }
        if (keys.length == 0) {
            root.clear();
            if (value instanceof Map) root.putAll((Map<String, Object>) copy(value));
        } else if (value == null) {
            parent.remove(keys[keys.length - 1]);
        } else {
            parent.put(keys[keys.length - 1], copy(value));
        }
        // Every kept listener whose path is at, above or below the written path hears the write,
        // even when the value did not change; the real client raises value events only on an
        // actual change.
        for (Object[] entry : listeners) {
            String watched = (String) entry[0];
            if (watched.isEmpty() || path.isEmpty() || (path + "/").startsWith(watched + "/")
                    || (watched + "/").startsWith(path + "/")) {
                deliver(watched, (ValueEventListener) entry[1], true);
            }
        }
    }

    synchronized void addListener(String path, ValueEventListener listener, boolean keep) {
        if (keep) {
            listeners.add(new Object[]{path, listener});
        }
        deliver(path, listener, keep);
    }

    synchronized void removeListener(String path, ValueEventListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i)[0].equals(path) && listeners.get(i)[1] == listener) {
                listeners.remove(i);
            }
        }
    }

    private synchronized boolean listening(ValueEventListener listener) {
        for (Object[] entry : listeners) {
            if (entry[1] == listener) return true;
        }
        return false;
    }

    /** A kept listener removed before the post runs hears nothing, as with the real client. */
    private void deliver(final String path, final ValueEventListener listener, final boolean kept) {
        final DataSnapshot data = snapshot(path);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!kept || listening(listener)) {
                    // onCancelled is never called in this stub.
                    listener.onDataChange(data);
                }
            }
        });
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** A deep copy, so that a snapshot never changes after it is taken. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> result = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            if (e.getValue() != null) {
                result.put(String.valueOf(e.getKey()), copy(e.getValue()));
            }
        }
        return result;
    }
}
