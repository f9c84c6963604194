/* Stand-in for Firebase Auth's exception (see FirebaseAuth): carries the error code the app compares. */
package com.google.firebase.auth;

public class FirebaseAuthException extends Exception {
    private final String errorCode;

    public FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
