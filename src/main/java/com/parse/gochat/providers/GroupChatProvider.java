/*
 * Syncs one group's chat with the Realtime Database under groups/groupId/messages. initialize,
 * which BaseProvider runs once login completes, subscribes to the newest messages. It passes each
 * added child to addMessage and each removed child to removeMessages, and destroy detaches that
 * subscription. The send methods push the message, then ask the server to fill in its
 * serverTimestamp, then increment the group's messageCount before the superclass logs the
 * analytics event. deleteMessage waits for the login task and removes a message only if the
 * current user sent it.
 */
package com.parse.gochat.providers;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.parse.gochat.models.FireMessage;
import com.parse.gochat.utils.Prefs;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class GroupChatProvider extends ChatProvider {

	private final String groupId;
	/**
	 * Caps the live window through limitToLast, so at most the newest 60 messages are delivered
	 * when the listener attaches.
	 */
	private final int pageSize = 60;

	/**
	 * Null before initialize and after destroy, which makes destroy skip the removal.
	 */
	private ChildEventListener messageListener = null;

	public GroupChatProvider(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * Returns Object only because continueWith needs a result. The removal fires onChildRemoved,
	 * which then drops the message from the local sets.
	 */
	private Object removeOwnMessage(FireMessage m, Task<FirebaseUser> task) {
		if (m.getUuid().equals(task.getResult().getUid())) {
			getReference().child("groups").child(groupId).child("messages").child(m.getMessageKey())
					.removeValue();
		}
		return null;
	}

	private void incrementMessageCount() {

		// A transaction keeps concurrent senders from losing increments: a missing counter becomes
		// 1, and 41 becomes 42.
		getReference().child("groups").child(groupId).child("messageCount").runTransaction(new Transaction.Handler() {
			@Override
			public Transaction.Result doTransaction(MutableData mutableData) {
				if (mutableData.getValue() == null) {
					mutableData.setValue(1);
				} else {
					mutableData.setValue((Long) mutableData.getValue() + 1);
				}
				return Transaction.success(mutableData);
			}

			@Override
			public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
				if (databaseError != null) {
					Log.e("GroupChatProvider", "Imcrementing counter failed: " + databaseError);
				}
			}
		});

        // Runs straight after the transaction starts, without waiting for onComplete.
        Prefs.getInstance().setCurrentMessageCountForGroup(groupId);
	}

	@Override
	public void destroy() {
		if (messageListener != null) {
			// Rebuilds the query with the same path and limit used in initialize, so the listener
			// is removed from the matching query.
			getReference().child("groups").child(groupId).child("messages").limitToLast(pageSize).removeEventListener(messageListener);
			messageListener = null;
		}

		super.destroy();
	}

	@Override
	public void sendLocation(Location location, String provider) {
		long timestamp = new DateTime(System.currentTimeMillis(), DateTimeZone.UTC).getMillis();
		FireMessage m = new FireMessage(provider,
										Prefs.getInstance().getUsername(),

                                        location.getLatitude(),
                                        location.getLongitude(),
                                        timestamp,
                                        FireMessage.TYPE_LOCATION,
                                        Prefs.getInstance().getTeamId(),
                                        user.getUid(),
                                        -1L,
                                        null);
		// push makes a new unique key. The message is first written with serverTimestamp -1, then
		// that one field is overwritten with the server's own time in a second write.
		DatabaseReference pushedPost = getReference().child("groups").child(groupId).child("messages").push();
		pushedPost.setValue(m);
		getReference()
				.child("groups")
				.child(groupId)
				.child("messages")
				.child(pushedPost.getKey() + "/serverTimestamp")
				.setValue(ServerValue.TIMESTAMP);
		this.incrementMessageCount();

		// The superclass only logs the sendLocation analytics event.
		super.sendLocation(location, provider);
	}





	@Override
	public boolean sendTextAsTeam(String message, int team) {
		long timestamp = new DateTime(DateTimeZone.UTC).getMillis();
		Location l = LocationProvider.getInstance().getLastLocation();
		// Without a known location nothing is written or counted, and false is returned.
		if (l == null) {
			return false;
		}
		FireMessage m = new FireMessage(
			message,
            Prefs.getInstance().getUsername(),
			l.getLatitude(),
			l.getLongitude(),
			timestamp,
			FireMessage.TYPE_TEXT,
			team, user.getUid(),
			-1,
            null
        );
		final DatabaseReference pushedPost = getReference().child("groups").child(groupId).child("messages").push();
		pushedPost.setValue(m);
		getReference()
				.child("groups")
				.child(groupId)
				.child("messages")
				.child(pushedPost.getKey() + "/serverTimestamp")
				.setValue(ServerValue.TIMESTAMP);
		this.incrementMessageCount();
		// The superclass logs the event and returns true, so a completed send reports true.
		return super.sendTextAsTeam(message, team);
	}

	@Override
	void initialize() {
		ChildEventListener myMessageListener = new ChildEventListener() {
			// Retrieve new posts as they are added to Firebase
			@Override
			public void onChildAdded(DataSnapshot snapshot, String previousChildKey) {
				Log.d("GroupChatProvider", "onChildAdded " + snapshot.getKey());
				FireMessage m = snapshot.getValue(FireMessage.class);
				// The key must be set before addMessage, because the sorted sets compare by it
				// when timestamps are equal.
				m.setMessageKey(snapshot.getKey());
				addMessage(m);
			}

			@Override
			public void onChildChanged(DataSnapshot snapshot, String previousChildKey) {
                //This isn't needed yet. just implemented because i had to implement all the interface
            }

			@Override
			public void onChildRemoved(DataSnapshot snapshot) {
				Log.d("GroupChatProvider", "Removed message with id " + snapshot.getKey());
				// Matches by database key, so only the message with the removed snapshot's key is
				// dropped.
				removeMessages(message -> message.getMessageKey().equals(snapshot.getKey()));
			}

			@Override
			public void onChildMoved(DataSnapshot snapshot, String previousChildKey) {
                //This isn't needed yet. just implemented because i had to implement all the interface

            }

			@Override
			public void onCancelled(DatabaseError databaseError) {
				Log.w("GroupChatProvider", "groupsMessages:onCancelled", databaseError.toException());
			}
		};
		Log.d("GroupChatProvider", "init groupchatprovider with groupId " + groupId);
		// This one-time read exists only to call notifyListeners, so listeners get a list even
		// when the group has no messages and onChildAdded never fires.
		getReference()
				.child("groups")
				.child(this.groupId)
				.child("messages")
				.limitToFirst(1)
				.addListenerForSingleValueEvent(new ValueEventListener() {

					@Override public void onCancelled(DatabaseError databaseError) {
                        //This isn't needed yet. just implemented because i had to implement all the interface
                    }

					@Override public void onDataChange(DataSnapshot dataSnapshot) {
						GroupChatProvider.this.notifyListeners();
					}
				});

		this.messageListener = getReference().child("groups").child(this.groupId).child("messages").limitToLast(pageSize).addChildEventListener(myMessageListener);
	}

    /**
     * Removes the given message from the group once logged in, if the current user sent it.
     *
     * @param message the message
     */
    @Override
    public void deleteMessage(FireMessage message) {
        // continueWith defers the removal until the login task has finished, because the sender
        // check needs the logged-in user's id.
        LoginProvider.getInstance().getLoginTask().continueWith(task -> removeOwnMessage(message, task));
    }

    @Override
    public String getChatType() {
        return "groupMessage";
    }
}
