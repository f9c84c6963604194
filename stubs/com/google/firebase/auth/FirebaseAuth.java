/*
 * Stand-in for Firebase Auth (a sign-in service, not rebuilt): e-mail and password users kept in
 * the process, with the error codes the app compares. Auth state listeners hear of every change
 * on the main thread.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every task returned here is already complete when the call returns, where Firebase finishes
 * later; accounts and the signed-in user live only in this process and are gone when it ends.
 */
public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private final Map<String, FirebaseUser> users = new LinkedHashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private FirebaseUser current;

    public static FirebaseAuth getInstance() {
        return FirebaseApp.getInstance().get(FirebaseAuth.class, FirebaseAuth::new);
    }

    public FirebaseUser getCurrentUser() {
        return current;
    }

    public String getUid() {
        return current == null ? null : current.getUid();
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        String key = email == null ? "" : email.trim().toLowerCase();
        if (!Patterns.EMAIL_ADDRESS.matcher(key).matches()) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        if (users.containsKey(key)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
        }
        if (password == null || password.length() < 6) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WEAK_PASSWORD", "The given password is invalid."));
        }
        FirebaseUser user = new FirebaseUser(this, UUID.randomUUID().toString().replace("-", "").substring(0, 28), key, password);
        users.put(key, user);
        return signedIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String key = email == null ? "" : email.trim().toLowerCase();
        if (!Patterns.EMAIL_ADDRESS.matcher(key).matches()) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        FirebaseUser user = users.get(key);
        if (user == null) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."));
        }
        if (!user.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password."));
        }
        return signedIn(user);
    }

    /** No mail leaves this machine: an unknown address is refused as the service does. */
    public Task<Void> sendPasswordResetEmail(String email) {
        String key = email == null ? "" : email.trim().toLowerCase();
        if (!Patterns.EMAIL_ADDRESS.matcher(key).matches()) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        if (!users.containsKey(key)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."));
        }
        return Tasks.forResult(null);
    }

    public void signOut() {
        current = null;
        changed();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        if (listener == null || listeners.contains(listener)) return;
        listeners.add(listener);
        main.post(() -> {
            if (listeners.contains(listener)) listener.onAuthStateChanged(this);
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * This never fails for want of a recent sign-in, as Firebase may; the new address replaces the
     * old key at once and marks the user unverified.
     */
    Task<Void> changeEmail(FirebaseUser user, String newEmail) {
        String key = newEmail == null ? "" : newEmail.trim().toLowerCase();
        if (!Patterns.EMAIL_ADDRESS.matcher(key).matches()) {
            return Tasks.forException(new FirebaseAuthException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
        }
        if (users.containsKey(key)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
        }
        users.remove(user.email);
        user.email = key;
        user.emailVerified = false;
        users.put(key, user);
        return Tasks.forResult(null);
    }

    void remove(FirebaseUser user) {
        users.remove(user.email);
        if (current == user) signOut();
    }

    private Task<AuthResult> signedIn(FirebaseUser user) {
        current = user;
        changed();
        return Tasks.forResult(() -> user);
    }

    private void changed() {
        for (AuthStateListener l : new ArrayList<>(listeners)) {
            main.post(() -> {
                if (listeners.contains(l)) l.onAuthStateChanged(this);
            });
        }
    }
}
