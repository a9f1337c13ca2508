// Stand-in for the Firebase Realtime Database client (in-memory, one tree per process).
package com.google.firebase.database;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** An immutable copy of the data at a location (or of what a query selects there). */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object node;
    private final Comparator<Map.Entry<String, Object>> order;

    DataSnapshot(DatabaseReference ref, Object node, Comparator<Map.Entry<String, Object>> order) {
        this.ref = ref;
        this.node = node;
        this.order = order;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return node != null;
    }

    public Object getValue() {
        return Values.toPlain(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) Values.convert(node, type);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> indicator) {
        ParameterizedType t = (ParameterizedType) indicator.getClass().getGenericSuperclass();
        return (T) Values.convert(node, t.getActualTypeArguments()[0]);
    }

    public DataSnapshot child(String path) {
        DatabaseReference child = ref.child(path);
        return new DataSnapshot(child, Values.at(node, child.path, ref.path.size()), Values.BY_KEY);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public long getChildrenCount() {
        return Values.children(node).size();
    }

    /** The children in the order of the query that produced this snapshot (key order otherwise). */
    public Iterable<DataSnapshot> getChildren() {
        List<Map.Entry<String, Object>> entries = new ArrayList<>(Values.children(node).entrySet());
        Collections.sort(entries, order);
        List<DataSnapshot> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : entries) {
            out.add(new DataSnapshot(ref.child(e.getKey()), e.getValue(), Values.BY_KEY));
        }
        return out;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
