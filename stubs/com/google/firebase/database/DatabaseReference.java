// Stand-in for the Firebase Realtime Database client (in-memory, one tree per process).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DatabaseReference extends Query {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    /** Push keys: 8 characters of time, then 12 that count up within a millisecond; ASCII order = creation order. */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random RANDOM = new Random();
    private static final int[] pushTail = new int[12];
    private static long lastPushTime = -1;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                p.add(segment);
            }
        }
        return new DatabaseReference(db, p);
    }

    public DatabaseReference push() {
        return child(nextPushKey());
    }

    private static synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = pushTail.length - 1;
            while (pushTail[i] == 63) {
                pushTail[i--] = 0;
            }
            pushTail[i]++;
        } else {
            lastPushTime = now;
            for (int i = 0; i < pushTail.length; i++) {
                pushTail[i] = RANDOM.nextInt(i == 0 ? 32 : 64); // headroom so counting up never overflows
            }
        }
        StringBuilder key = new StringBuilder();
        for (int shift = 42; shift >= 0; shift -= 6) {
            key.append(PUSH_CHARS.charAt((int) (now >>> shift) & 63));
        }
        for (int c : pushTail) {
            key.append(PUSH_CHARS.charAt(c));
        }
        return key.toString();
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(db, new ArrayList<>(path.subList(0, path.size() - 1)));
    }

    public Task<Void> setValue(Object value) {
        return setValue(value, (Object) null);
    }

    /** The priority is accepted and ignored: ordering is by key or by child only. */
    public Task<Void> setValue(Object value, Object priority) {
        final TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        db.write(path, value, () -> done.setResult(null));
        return done.getTask();
    }

    public void setValue(Object value, CompletionListener listener) {
        setValue(value, null, listener);
    }

    public void setValue(Object value, Object priority, final CompletionListener listener) {
        db.write(path, value, listener == null ? null : () -> listener.onComplete(null, this));
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * Here doTransaction runs once, on the calling thread, under the database lock; Firebase may
     * run it several times before it commits.
     */
    public void runTransaction(Transaction.Handler handler) {
        db.transact(this, handler);
    }
}
