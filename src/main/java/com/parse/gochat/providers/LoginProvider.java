package com.parse.gochat.providers;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.parse.gochat.events.LoginCompletedEvent;
import com.parse.gochat.events.LoginFailedEvent;
import com.parse.gochat.utils.Constants;
import com.parse.gochat.utils.PermissionChecker;
import com.parse.gochat.utils.Prefs;

import org.greenrobot.eventbus.EventBus;

/**
 * Signs the user in and up with Firebase email/password auth and hands out a task that completes
 * once a user is signed in, which the other providers wait for.
 */
public class LoginProvider {

    private static final String TAG = "LoginProvider";
    private static LoginProvider instance;

    private final FirebaseAuth auth;
    private TaskCompletionSource<FirebaseUser> loginSource = new TaskCompletionSource<>();
    private FirebaseAuth.AuthStateListener authStateListener;

    public LoginProvider() {
        auth = FirebaseAuth.getInstance();
    }

    public static synchronized LoginProvider getInstance() {
        if (instance == null) {
            instance = new LoginProvider();
        }
        return instance;
    }

    /**
     * Returns a task that completes with the signed-in user: at once if a user is signed in,
     * otherwise on the next sign-in. After a sign-out, later calls wait for the next sign-in.
     */
    public synchronized Task<FirebaseUser> getLoginTask() {
        if (authStateListener == null) {
            // Attached on first use, so throwaway instances leave no listener behind.
            authStateListener = this::onAuthStateChanged;
            auth.addAuthStateListener(authStateListener);
        }
        FirebaseUser user = auth.getCurrentUser();
        if (user != null) {
            completeLogin(user);
        }
        return loginSource.getTask();
    }

    /**
     * Returns a task with the reference to users/&lt;uid&gt; of the signed-in user, once signed in.
     */
    public Task<DatabaseReference> getUserReferenceAsync() {
        return getLoginTask().continueWith(task -> FirebaseDatabase.getInstance().getReference()
                .child(Constants.DB_USERS).child(task.getResult().getUid()));
    }

    /**
     * Signs in with email and password. On failure a toast shows the reason, the loading view is
     * hidden, the next button shown again and a LoginFailedEvent posted. On success a
     * LoginCompletedEvent is posted and fine location is requested from the activity.
     */
    public void signIn(String email, String password, Activity activity, View loading, View nextButton) {
        auth.signInWithEmailAndPassword(email, password).addOnCompleteListener(TaskExecutors.MAIN_THREAD,
                task -> onAuthResult(task, activity, loading, nextButton));
    }

    /**
     * Creates the account and signs in, then proceeds as {@link #signIn}. On success the user
     * name is stored as the chat nickname.
     */
    public void signUp(String email, String password, String userName, Activity activity, View loading, View nextButton) {
        auth.createUserWithEmailAndPassword(email, password).addOnCompleteListener(TaskExecutors.MAIN_THREAD,
                task -> {
                    if (task.isSuccessful()) {
                        Prefs.getInstance().setUsername(userName);
                    }
                    onAuthResult(task, activity, loading, nextButton);
                });
    }

    private void onAuthResult(Task<AuthResult> task, Activity activity, View loading, View nextButton) {
        if (task.isSuccessful()) {
            FirebaseUser user = task.getResult().getUser();
            Log.d(TAG, "Signed in as " + user.getUid());
            synchronized (this) {
                completeLogin(user);
            }
            EventBus.getDefault().post(new LoginCompletedEvent(user));
            // The answer arrives in the activity's onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PermissionChecker.LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            Exception error = task.getException();
            Log.w(TAG, "Authentication failed", error);
            String reason = error != null && error.getMessage() != null
                    ? error.getMessage() : "Authentication failed.";
            Toast.makeText(activity, reason, Toast.LENGTH_LONG).show();
            loading.setVisibility(View.GONE);
            nextButton.setVisibility(View.VISIBLE);
            EventBus.getDefault().post(new LoginFailedEvent(error));
        }
    }

    /**
     * Sends a password reset email to the address.
     *
     * @return the task of the request; its outcome is also logged
     */
    public Task<Void> sendPasswordReset(String email) {
        return auth.sendPasswordResetEmail(email).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                Log.d(TAG, "Password reset email sent to " + email);
            } else {
                Log.w(TAG, "Sending password reset email failed", task.getException());
            }
        });
    }

    /**
     * Called by the launching activity. If a user is still signed in, the login task is completed
     * so the providers start.
     *
     * @return true if a user is signed in
     */
    public boolean checkLoggedIn(Activity activity) {
        FirebaseUser user = auth.getCurrentUser();
        if (user == null) {
            Log.d(TAG, activity.getClass().getSimpleName() + ": no user signed in");
            return false;
        }
        Log.d(TAG, activity.getClass().getSimpleName() + ": signed in as " + user.getUid());
        getLoginTask();
        return true;
    }

    public boolean isLoggedIn() {
        return auth.getCurrentUser() != null;
    }

    /**
     * @return the signed-in user, or null
     */
    public FirebaseUser getCurrentUser() {
        return auth.getCurrentUser();
    }

    private synchronized void onAuthStateChanged(FirebaseAuth firebaseAuth) {
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {
            completeLogin(user);
        } else if (loginSource.getTask().isComplete()) {
            // Signed out: callers from now on wait for the next sign-in.
            loginSource = new TaskCompletionSource<>();
        }
    }

    /**
     * Completes the login task with the user; a task done for another user is replaced.
     */
    private void completeLogin(FirebaseUser user) {
        Task<FirebaseUser> task = loginSource.getTask();
        if (task.isComplete() && !user.getUid().equals(task.getResult().getUid())) {
            loginSource = new TaskCompletionSource<>();
        }
        loginSource.trySetResult(user);
    }
}
