package com.parse.gochat.providers;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class BaseProvider {

	protected FirebaseAuth auth;
	protected FirebaseUser user;
	protected DatabaseReference reference;
	protected boolean initialized = false;

	private static Set<BaseProvider> providers = Collections.newSetFromMap(new WeakHashMap<>());
	abstract void initialize();

	/**
	 * This simple class adds the provider to the {@link #providers} list when this class is constructed.
	 * If a provider is finalized, the android garbage collector automatically removes it from the list, since
	 * the set uses {@link WeakHashMap}.
	 * The reference in the set is indeed, not a strong reference.
	 */
	public BaseProvider() {
		providers.add(this);

        LoginProvider.getInstance().getLoginTask().addOnCompleteListener(TaskExecutors.MAIN_THREAD, task -> onAuthReady(task)); // TODO shall this be removed after completion?
	}

    private void onAuthReady(Task<FirebaseUser> task) {
        auth = FirebaseAuth.getInstance();
        user = auth.getCurrentUser();

        reference = FirebaseDatabase.getInstance().getReference();

        this.initialize();
        this.initialized = true;
    }

    /**
     * This method calls {@link #destroy()} on all providers in the {@link #providers} list.
     * Use with care!
     */
	public static void destroyAll() {
		for (BaseProvider p : providers) {
			p.destroy();
		}
	}

	public void destroy() {
		Log.i(this.getClass().getName(), "Destroyed provider");
        //Remove listeners here.. database etc
	}

	protected DatabaseReference getReference() {
        if(reference == null) {
            reference = FirebaseDatabase.getInstance().getReference();
            auth = FirebaseAuth.getInstance();
            user = auth.getCurrentUser();
        }
        return reference;
	}

}
