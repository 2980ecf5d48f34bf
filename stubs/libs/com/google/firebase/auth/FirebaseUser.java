// Stand-in for firebase-auth's FirebaseUser (see FirebaseAuth): the profile of a signed-in user.
package com.google.firebase.auth;

import android.net.Uri;

public abstract class FirebaseUser {
    public abstract String getDisplayName();

    public abstract String getEmail();

    public abstract String getUid();

    public abstract String getProviderId();

    public abstract String getPhoneNumber();

    public abstract Uri getPhotoUrl();
}
