// Stand-in for Firebase Authentication (not served here): nobody is ever signed in, so the current
// user is always null.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Object getCurrentUser() {
        return null;
    }
}
