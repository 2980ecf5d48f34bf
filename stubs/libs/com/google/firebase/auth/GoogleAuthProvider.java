// Stand-in for firebase-auth's GoogleAuthProvider (see FirebaseAuth): wraps a Google id token as a credential.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential();
    }
}
