// Stand-in for firebase-auth's AuthCredential (see FirebaseAuth): the credential a sign-in is asked with.
package com.google.firebase.auth;

public class AuthCredential {
}
