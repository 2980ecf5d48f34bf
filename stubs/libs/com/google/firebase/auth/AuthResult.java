// Stand-in for firebase-auth's AuthResult (see FirebaseAuth): the result of a sign-in, which never succeeds.
package com.google.firebase.auth;

public interface AuthResult {
}
