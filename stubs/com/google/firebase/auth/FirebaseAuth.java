// Stand-in for Firebase Authentication, a sign-in service that is not served here: it signs in
// anonymously at once, on this device alone. Each instance starts with no user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return new FirebaseAuth();
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        currentUser = new FirebaseUser();
        return Tasks.forResult(new AuthResult());
    }
}
