/* Stand-in for a Firebase Auth user (see FirebaseAuth): kept in the process with its password. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * updatePassword and delete never ask for a recent sign-in here, as Firebase may, and the password
 * is kept as plain text in the process.
 */
public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    String email;
    String password;
    boolean emailVerified;
    boolean verificationSent;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /** No mail leaves this machine: the request is recorded on the user. */
    public Task<Void> sendEmailVerification() {
        verificationSent = true;
        return Tasks.forResult(null);
    }

    public Task<Void> updateEmail(String newEmail) {
        return auth.changeEmail(this, newEmail);
    }

    public Task<Void> updatePassword(String newPassword) {
        if (newPassword == null || newPassword.length() < 6) {
            return Tasks.forException(new FirebaseAuthException("ERROR_WEAK_PASSWORD", "The given password is invalid."));
        }
        password = newPassword;
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        auth.remove(this);
        return Tasks.forResult(null);
    }
}
