/*
 * Keeps an in-memory cache of the groups the signed-in user belongs to, mirrored from the user's
 * groups node in the realtime database, and handles joining, creating and leaving groups. Once
 * LoginProvider's user reference is ready, a child listener fetches each added group's full
 * record, caches it, attaches the shared message-count listener, pushes a fresh list to registered
 * listeners and posts a GroupAddedEvent; a removed child reverses these steps and posts a
 * LeftGroupEvent. Lookups check the cache first and otherwise fall back to a one-shot database
 * read wrapped in a Task. Creating a group chains three steps: find a free id, write the record,
 * then join it. A team change tears all listeners down and builds them again.
 */
package com.parse.gochat.providers;

import android.util.Log;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.parse.gochat.events.GroupAddedEvent;
import com.parse.gochat.events.LeftGroupEvent;
import com.parse.gochat.events.TeamChangedEvent;
import com.parse.gochat.listeners.GroupProviderListener;
import com.parse.gochat.models.FireGroup;
import com.parse.gochat.utils.Prefs;
import com.parse.gochat.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Provide list of groups users actually joined, also takes care of user joining and leaving.
 */
public class GroupsProvider extends BaseProvider implements UnreadCounter {

    private static final String TAG = "GroupsProvider";

    /**
     * Singleton created lazily by getInstance under the class lock.
     */
    private static GroupsProvider instance;
    /**
     * Rebuilt on every initialize call and attached to the user's groups node only after
     * authentication completes in onAuthReady.
     */
    private ChildEventListener childListener;
    /**
     * Group ids that getUnreadCount skips when it sums unread messages.
     */
    private String[] defaultGroupIds = {"news", "global"};
    /**
     * Cache keyed by sanitized group id. onChildAdded fills it and onChildRemoved empties it;
     * isJoined, getGroup and getGroupName use it to decide whether a database read is needed.
     */
    HashMap<String, FireGroup> groupsById;
    /**
     * Snapshot list rebuilt by notifyGroupsChanged. It is empty until the first notification, and
     * destroy iterates it to detach the message-count listeners.
     */
    private ArrayList<FireGroup> groupList;
    private Map<String, GroupChatProvider> chatProviders;

    @Override
    void initialize() {
        childListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                Log.d(TAG, "onGroupAdded:" + dataSnapshot.getValue());
                final String groupId = dataSnapshot.getKey();
                getReference().child("groups").child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        FireGroup group = dataSnapshot.getValue(FireGroup.class);
                        // The group is cached before listeners are notified, so their callbacks
                        // and isJoined already see it.
                        groupsById.put(groupId, group);
                        Log.d(TAG, "add listener");
                        // The same listener instance is attached to every group's messageCount; it
                        // recovers which group changed from the snapshot's parent key.
                        getReference().child("groups").child(groupId).child("messageCount").addValueEventListener(messageCountListener);
                        notifyGroupsChanged();
                        EventBus.getDefault().post(new GroupAddedEvent(group));
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Log.w(TAG, "Downloading group failed: " + databaseError);
                    }
                });
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Log.d(TAG, "onGroupChanged:" + dataSnapshot.getKey());
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                Log.d(TAG, "onGroupRemoved:" + dataSnapshot.getValue());
                String groupId = dataSnapshot.getKey();
                final FireGroup group = groupsById.get(groupId);
                // The group can be missing when it was removed twice, or when the asynchronous
                // fetch started in onChildAdded has not finished or was cancelled.
                if (group == null) {
                    Log.e(TAG, "Group " + groupId + " was already removed!");
                } else {
                    groupsById.remove(groupId);
                    notifyGroupsChanged();
                    detachMessageCountListener(group);
                    EventBus.getDefault().post(new LeftGroupEvent(group));
                }
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "groups:onCancelled", databaseError.toException());
            }
        };
        Log.d(TAG, "Init groups provider");
        // getUserReferenceAsync yields the user's DatabaseReference; listening starts only when
        // that task completes.
        LoginProvider.getInstance().getUserReferenceAsync().addOnCompleteListener(task -> onAuthReady(task));

    }

    /**
     * task.getResult throws if the auth task failed, so no listener is attached in that case.
     */
    private void onAuthReady(Task task) {
        ((DatabaseReference) task.getResult()).child("groups").addChildEventListener(childListener);
    }

    /**
     * Registration with EventBus is what lets onTeamChanged receive TeamChangedEvent.
     */
    private GroupsProvider() {
        groupsById = new HashMap<>();
        groupList = new ArrayList<>();
        chatProviders = new HashMap<>();
        EventBus.getDefault().register(this);
    }

    private void detachMessageCountListener(FireGroup group) {
        Log.d(TAG, "removeMessageCountListener");
        // Removal works because the very same messageCountListener instance was added for this
        // group's path in onChildAdded.
        getReference().child("groups").child(group.getGroupId()).child("messageCount").removeEventListener(messageCountListener);
    }

    private void notifyGroupsChanged() {
        // A new list is built on each call, so lists handed out earlier are not changed
        // afterwards; the order follows HashMap iteration, not join order.
        groupList = new ArrayList<>(groupsById.values());
        for (GroupProviderListener l : listeners) {
            l.onGroupsChanged(groupList);
        }
    }

    private ValueEventListener messageCountListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // The snapshot is the messageCount node, so its parent is the group node: a change at
            // groups/abc/messageCount resolves to group id "abc".
            String groupId = dataSnapshot.getRef().getParent().getKey();
            FireGroup group = groupsById.get(groupId);
            group.setMessageCount((Long) dataSnapshot.getValue());
            notifyGroupsChanged();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    public static GroupsProvider getInstance() {
        synchronized (GroupsProvider.class) {
            if (instance == null) {
                instance = new GroupsProvider();
            }
            return instance;
        }
    }

    /**
     * Listeners are notified in registration order, and adding the same one twice has no effect.
     */
    private final Set<GroupProviderListener> listeners = new LinkedHashSet<>();

    public void addListener(GroupProviderListener l) {
        listeners.add(l);
        // The current snapshot is delivered at once, so a new listener does not wait for the next
        // change.
        l.onGroupsChanged(groupList);
    }

    public void removeListener(GroupProviderListener l) {
        listeners.remove(l);
    }

    public Task<String> getGroupName(String groupId) {
        // Sanitizing first keeps the cache key and database path the same as in the other lookup
        // methods.
        groupId = Utils.sanitizeGroupId(groupId);
        FireGroup cachedGroup = groupsById.get(groupId);
        if (cachedGroup != null) {
            return Tasks.forResult(cachedGroup.getName());
        }
        final TaskCompletionSource<String> completionSource = new TaskCompletionSource<>();
        getReference().child("groups").child(groupId).child("name").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing name completes with null rather than failing; findAvailableGroupId
                // reads null as "id is free".
                if (dataSnapshot == null || !dataSnapshot.exists()) {
                    completionSource.setResult(null);
                } else {
                    String groupName = dataSnapshot.getValue(String.class);
                    completionSource.setResult(groupName);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                completionSource.setException(new Exception("Operation cancelled, DBError: " + databaseError));
            }
        });
        return completionSource.getTask();

    }

    /**
     * Same pattern as getGroupName, but reads the whole record and yields null for private groups
     * as well as missing ones. A cache hit is returned without the isPrivate check.
     */
    public Task<FireGroup> getGroup(String groupId) {
        groupId = Utils.sanitizeGroupId(groupId);
        FireGroup cachedGroup = groupsById.get(groupId);
        if (cachedGroup != null) {
            return Tasks.forResult(cachedGroup);
        }
        final TaskCompletionSource<FireGroup> completionSource = new TaskCompletionSource<>();
        getReference().child("groups").child(groupId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot == null || !dataSnapshot.exists()) {
                    completionSource.setResult(null);
                } else {
                    FireGroup group = dataSnapshot.getValue(FireGroup.class);
                    if (group.isPrivate) {
                        completionSource.setResult(null);
                    } else {
                        completionSource.setResult(group);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                completionSource.setException(new Exception("Operation cancelled, DBError: " + databaseError));
            }
        });
        return completionSource.getTask();
    }

    /**
     * Returns the cached group when already joined; otherwise joins as the current user with the
     * username stored in Prefs.
     */
    public Task<FireGroup> getOrJoinGroup(String groupId) {
        groupId = Utils.sanitizeGroupId(groupId);
        Task<FireGroup> task;
        if (groupsById.get(groupId) != null) {
            Log.i(TAG, "already joined " + groupId);
            task = Tasks.forResult(groupsById.get(groupId));
        } else {
            task = joinGroup(user.getUid(), Prefs.getInstance().getUsername(), groupId);
        }
        return task;
    }

    public Task<FireGroup> getOrCreateGroup(String groupName) {
        // Creates a new group under the first id that has no stored name and joins it; it does not
        // look up an existing group by name.
        return findAvailableGroupId(groupName, 0).continueWithTask(task -> createGroupFromTask(groupName, task));
    }

    /**
     * Tries ids one database read at a time with no upper bound: attempt 0 uses the sanitized
     * name, attempt n appends n. If "team" and "team1" both have names, the result is "team2". A
     * failed read is rethrown and fails the whole chain.
     */
    private Task<String> findAvailableGroupId(String groupName, int attempt) {
        final String baseGroupId = Utils.sanitizeGroupId(groupName);
        String groupId = baseGroupId;
        if (attempt != 0) {
            groupId += attempt;
        }
        final String finalGroupId = groupId;
        return getGroupName(finalGroupId).continueWithTask(new Continuation<String, Task<String>>() {
            @Override
            public Task<String> then(Task<String> task) throws Exception {
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                String existingName = task.getResult();
                if (existingName == null) {
                    // group id is available!
                    return Tasks.forResult(finalGroupId);
                }
                return findAvailableGroupId(baseGroupId, attempt + 1);
            }
        });
    }

    /**
     * getResult throws if the id search failed, which fails the chained task.
     */
    private Task<FireGroup> createGroupFromTask(String groupName, Task<String> findIdTask) {
        return createGroup(groupName, findIdTask.getResult());
    }

    /**
     * The new group is named "<own username>+<other name>". Creating it already joins the current
     * user through joinAfterSave, and joinGroupAfterFetch then adds the other user.
     */
    public Task<FireGroup> createGroupWithUser(final String userId, String userName) {
        Log.d(TAG, "creating group with user " + userName);
        return getOrCreateGroup(Prefs.getInstance().getUsername() + "+" + userName).continueWithTask(task -> joinGroupAfterFetch(userId, userName, task));
    }

    private Task<FireGroup> joinGroupAfterFetch(String userId, String userName, Task<FireGroup> groupTask) {
        final String groupId = groupTask.getResult().groupId;
        return joinGroup(userId, userName, groupId);
    }

    /**
     * The membership writes in addMemberToGroup are started inside the continuation but not
     * awaited, so the returned task can complete before they reach the server.
     */
    public Task<FireGroup> joinGroup(final String userId, final String userName, final String groupId) {
        return getGroup(groupId).continueWith(task -> addMemberToGroup(groupId, userId, userName, task));
    }

    private FireGroup addMemberToGroup(String groupId, String userId, String userName, Task<FireGroup> task) {
        FireGroup group = task.getResult();
        if (group == null || group.isPrivate) {
            return null;
        }
        // Clears the local "left" mark that leaveGroup sets, so rejoining is not treated as having
        // left.
        Prefs.getInstance().removeLeftGroup(groupId);
        // Membership is written on both sides. The second write creates the child under
        // users/<id>/groups that onChildAdded observes for the signed-in user.
        getReference().child("groups").child(groupId).child("users").child(userId).setValue(userName);
        getReference().child("users").child(userId).child("groups").child(groupId).setValue(group.getName());
        return group;
    }

    public Task<FireGroup> createRandomGroup() {
        return getOrCreateGroup(Utils.generateRandomString());
    }

    private Task<FireGroup> createGroup(String groupName, String groupId) {
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
        Log.d(TAG, "saveGroup: saving group with name " + groupName + " and id: " + groupId);
        // The owner is the current FirebaseAuth user, and new groups are never private.
        FireGroup group = new FireGroup(groupName, groupId, firebaseUser.getUid(), false);

        return getReference().child("groups").child(groupId).setValue(group).continueWithTask(task -> joinAfterSave(groupId, task));
    }

    /**
     * On a successful write the group is joined through getOrJoinGroup, whose getGroup read can
     * see the record just saved. On failure the exception is rethrown so the caller's task fails.
     */
    private Task<FireGroup> joinAfterSave(String groupId, Task task) throws Exception {
        if (task.isSuccessful()) {
            return getOrJoinGroup(groupId);
        } else {
            Log.e(TAG, "An error occured!");
            throw task.getException();
        }
    }

    public boolean isJoined(String groupId) {
        groupId = Utils.sanitizeGroupId(groupId);
        // True only once onChildAdded has fetched and cached the group, not as soon as a join
        // write is sent.
        return groupsById.get(groupId) != null;
    }

    public List<FireGroup> getGroups() {
        return new ArrayList<>(groupsById.values());
    }

    public void leaveGroup(String groupId) {
        // The group is marked as left locally before the database removals; the cache itself only
        // changes when onChildRemoved fires.
        Prefs.getInstance().addLeftGroup(groupId);
        getReference().child("groups").child(groupId).child("users").child(user.getUid()).removeValue();
        getReference().child("users").child(user.getUid()).child("groups").child(groupId).removeValue();

    }

    @Override
    public long getUnreadCount() {
        // Sums each non-default group's total minus the last count seen in Prefs. For example, 12
        // messages with 9 seen adds 3, while "news" and "global" add nothing.
        long count = 0;
        Prefs prefs = Prefs.getInstance();
        for (FireGroup group : getGroups()) {
            boolean isDefault = false;
            for (String defaultGroup : defaultGroupIds) {
                Log.d(TAG, defaultGroup + " - " + group.getGroupId() + ": " + defaultGroup.equals(group.getGroupId()));
                if (defaultGroup.equals(group.getGroupId())) {
                    Log.d(TAG, "isDefault");
                    isDefault = true;
                    break;
                }
            }
            if (!isDefault) {
                Log.d(TAG, "adding " + group.getMessageCount() + " for group " + group.getGroupId());
                count += group.getMessageCount() - prefs.getLastMessageCountForGroup(group);
            }
        }
        return count;
    }

    /**
     * EventBus delivers to higher-priority subscribers of the same event first, so this teardown
     * and rebuild runs ahead of lower-priority subscribers.
     */
    @Subscribe(priority = 10)
    public void onTeamChanged(TeamChangedEvent event) {
        // this will trigger a whole resubscription flow, so the old listeners go first
        destroy();
        initialize();
    }

    /**
     * Detaches the group-list listener and every message-count listener for the groups in the last
     * snapshot, then runs the base teardown. groupsById is not cleared here.
     */
    @Override
    public void destroy() {
        getReference().child("users").child(user.getUid()).child("groups").removeEventListener(childListener);
        for (FireGroup group : groupList) {
            detachMessageCountListener(group);
        }
        super.destroy();
    }
}
