// Stand-in for the Firebase Realtime Database client (in-memory, one tree per process).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds the tree and the listeners. Writes apply at once; listeners and completion callbacks are
 * told afterwards on the main thread, child events before value events.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static final Object UNSEEN = new Object();

    private Object root; // replaced, never mutated, on each write
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * Does nothing in this stub; Firebase turns on disk caching here and throws if the instance is
     * already in use.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Uses only the path part of the URL: there is a single database. */
    public DatabaseReference getReferenceFromUrl(String url) {
        int host = url.indexOf("://");
        int slash = url.indexOf('/', host < 0 ? 0 : host + 3);
        return slash < 0 ? getReference() : getReference(url.substring(slash).split("\\?")[0]);
    }

    synchronized Object get(List<String> path) {
        // Under .info only serverTimeOffset exists, and it is fixed at 0; other entries such as
        // connected read as absent here, where Firebase reports live values.
        if (!path.isEmpty() && path.get(0).equals(".info")) {
            return path.size() == 2 && path.get(1).equals("serverTimeOffset") ? (Object) 0L : null;
        }
        return Values.at(root, path, 0);
    }

    synchronized void write(List<String> path, Object value, Runnable onDone) {
        root = replace(root, path, 0, Values.toNode(value));
        List<Runnable> childEvents = new ArrayList<>();
        List<Runnable> valueEvents = new ArrayList<>();
        for (Registration r : registrations) {
            r.update(childEvents, valueEvents);
        }
        childEvents.addAll(valueEvents);
        if (onDone != null) {
            childEvents.add(onDone);
        }
        post(childEvents);
    }

    private static Object replace(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> copy = new HashMap<>(Values.children(node));
        Object child = replace(copy.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            copy.remove(path.get(i));
        } else {
            copy.put(path.get(i), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    void transact(DatabaseReference ref, final Transaction.Handler handler) {
        final Transaction.Result result;
        final DataSnapshot snapshot;
        synchronized (this) {
            MutableData data = new MutableData(get(ref.path));
            result = handler.doTransaction(data);
            if (result.data != null) {
                write(ref.path, result.data.node, null);
            }
            snapshot = new DataSnapshot(ref, get(ref.path), Values.BY_KEY);
        }
        post(Collections.<Runnable>singletonList(() -> handler.onComplete(null, result.data != null, snapshot)));
    }

    synchronized void listen(Query query, ValueEventListener valueListener, ChildEventListener childListener,
                             boolean once) {
        // There are no permission rules here, so onCancelled is never called; Firebase cancels a
        // listener whose read is denied.
        Registration r = new Registration(query, valueListener, childListener);
        if (!once) {
            registrations.add(r);
        }
        List<Runnable> events = new ArrayList<>();
        r.update(events, events);
        post(events);
    }

    /** Drops the listener at the query's location: for that query, or for every query if it is a plain reference. */
    synchronized void unlisten(Query query, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if ((r.valueListener == listener || r.childListener == listener) && r.query.path.equals(query.path)
                    && (query.isDefault() || r.query.spec().equals(query.spec()))) {
                r.active = false;
                it.remove();
            }
        }
    }

    private static void post(List<Runnable> events) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (Runnable event : events) {
            handler.post(event);
        }
    }

    private final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        volatile boolean active = true;
        Object lastValue = UNSEEN;
        List<Map.Entry<String, Object>> lastChildren = Collections.emptyList();

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        /** Compares what the query selects now with what was last reported, and queues the differences. */
        void update(List<Runnable> childEvents, List<Runnable> valueEvents) {
            Object node = get(query.path);
            if (valueListener != null) {
                Object value = query.filter(node);
                if (lastValue == UNSEEN || (value == null ? lastValue != null : !value.equals(lastValue))) {
                    lastValue = value;
                    final DataSnapshot s = new DataSnapshot(query.getRef(), value, query.order());
                    valueEvents.add(() -> {
                        if (active) {
                            valueListener.onDataChange(s);
                        }
                    });
                }
                return;
            }
            List<Map.Entry<String, Object>> now = query.children(node);
            Map<String, Object> before = new HashMap<>();
            Map<String, String> prevBefore = new HashMap<>();
            Map<String, String> prevNow = new HashMap<>();
            String prev = null;
            for (Map.Entry<String, Object> e : lastChildren) {
                before.put(e.getKey(), e.getValue());
                prevBefore.put(e.getKey(), prev);
                prev = e.getKey();
            }
            prev = null;
            for (Map.Entry<String, Object> e : now) {
                prevNow.put(e.getKey(), prev);
                prev = e.getKey();
            }
            List<Runnable> added = new ArrayList<>();
            List<Runnable> moved = new ArrayList<>();
            List<Runnable> changed = new ArrayList<>();
            for (Map.Entry<String, Object> e : lastChildren) {
                if (!prevNow.containsKey(e.getKey())) {
                    final DataSnapshot s = snapshot(e);
                    childEvents.add(() -> {
                        if (active) {
                            childListener.onChildRemoved(s);
                        }
                    });
                }
            }
            for (Map.Entry<String, Object> e : now) {
                final DataSnapshot s = snapshot(e);
                final String p = prevNow.get(e.getKey());
                if (!before.containsKey(e.getKey())) {
                    added.add(() -> {
                        if (active) {
                            childListener.onChildAdded(s, p);
                        }
                    });
                } else if (!e.getValue().equals(before.get(e.getKey()))) {
                    String q = prevBefore.get(e.getKey());
                    if (p == null ? q != null : !p.equals(q)) {
                        moved.add(() -> {
                            if (active) {
                                childListener.onChildMoved(s, p);
                            }
                        });
                    }
                    changed.add(() -> {
                        if (active) {
                            childListener.onChildChanged(s, p);
                        }
                    });
                }
            }
            childEvents.addAll(added);
            childEvents.addAll(moved);
            childEvents.addAll(changed);
            lastChildren = now;
        }

        private DataSnapshot snapshot(Map.Entry<String, Object> e) {
            return new DataSnapshot(query.getRef().child(e.getKey()), e.getValue(), Values.BY_KEY);
        }
    }
}
