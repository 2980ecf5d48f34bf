// Stand-in for firebase-auth's FirebaseAuth (not served by the registries used here): a sign-in service that
// refuses every sign-in; its Task completes unsuccessfully and no user is ever signed in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.forException(new Exception("Sign-in is not available"));
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }
}
