// Stand-in for the Firebase Realtime Database client (in-memory, one tree per process).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An immutable view of a location: ordering (by key, or by a child value), range and limit. */
public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private String orderBy; // child path, or null for key order
    private String start;
    private String end;
    private int first;
    private int last;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.orderBy = orderBy;
        q.start = start;
        q.end = end;
        q.first = first;
        q.last = last;
        return q;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(this, listener);
    }

    /**
     * This stub accepts any limit, and 0 or less means no limit; Firebase throws for a limit that
     * is not positive or when a limit is already set.
     */
    public Query limitToFirst(int limit) {
        Query q = copy();
        q.first = limit;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.last = limit;
        return q;
    }

    /**
     * A second orderBy call replaces the first here; Firebase throws when order methods are
     * combined.
     */
    public Query orderByChild(String child) {
        Query q = copy();
        q.orderBy = child;
        return q;
    }

    /**
     * This stub takes only String bounds; Firebase also takes number and boolean bounds, and a key
     * to break ties.
     */
    public Query startAt(String value) {
        Query q = copy();
        q.start = value;
        return q;
    }

    public Query endAt(String value) {
        Query q = copy();
        q.end = value;
        return q;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    List<Object> spec() {
        return Arrays.<Object>asList(orderBy, start, end, first, last);
    }

    boolean isDefault() {
        return orderBy == null && start == null && end == null && first == 0 && last == 0;
    }

    /** Sort key of a child under this query: its key, or the value at the orderBy child path. */
    private Object sortValue(Map.Entry<String, Object> e) {
        return orderBy == null ? e.getKey() : Values.at(e.getValue(), Arrays.asList(orderBy.split("/")), 0);
    }

    Comparator<Map.Entry<String, Object>> order() {
        if (orderBy == null) {
            return Values.BY_KEY;
        }
        return (a, b) -> {
            int c = Values.compareValues(sortValue(a), sortValue(b));
            return c != 0 ? c : Values.BY_KEY.compare(a, b);
        };
    }

    private int compareBound(Map.Entry<String, Object> e, String bound) {
        return orderBy == null ? Values.compareKeys(e.getKey(), bound) : Values.compareValues(sortValue(e), bound);
    }

    /** The children of the node that this query selects, in query order. */
    List<Map.Entry<String, Object>> children(Object node) {
        List<Map.Entry<String, Object>> list = new ArrayList<>();
        for (Map.Entry<String, Object> e : Values.children(node).entrySet()) {
            if ((start == null || compareBound(e, start) >= 0) && (end == null || compareBound(e, end) <= 0)) {
                list.add(e);
            }
        }
        Collections.sort(list, order());
        if (first > 0 && list.size() > first) {
            list = new ArrayList<>(list.subList(0, first));
        }
        if (last > 0 && list.size() > last) {
            list = new ArrayList<>(list.subList(list.size() - last, list.size()));
        }
        return list;
    }

    /** The node as seen through this query (null when nothing is selected). */
    Object filter(Object node) {
        if (isDefault()) {
            return node;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : children(node)) {
            out.put(e.getKey(), e.getValue());
        }
        return out.isEmpty() ? null : out;
    }
}
