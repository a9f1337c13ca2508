/*
 * Records that the signed-in user flagged another user, by pushing the flagger's uid under
 * users/<uid>/flaggedBy once the login task has completed.
 */
package com.parse.gochat.utils;

import com.google.firebase.database.FirebaseDatabase;
import com.parse.gochat.providers.LoginProvider;

public class FlagUserHelper {

    public static void flagUser(String uid) {
        LoginProvider.getInstance().getLoginTask().continueWith(task -> {
            // push() makes a new key on each call, so flagging the same user twice stores two
            // entries.
            FirebaseDatabase.getInstance().getReference()
                .child(Constants.DB_USERS)
                .child(uid)
                .child(Constants.CHILD_FLAGGED_BY)
                .push()
                .setValue(task.getResult().getUid());
            return null;
        });
    }
}
