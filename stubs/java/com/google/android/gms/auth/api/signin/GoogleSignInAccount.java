// Stand-in for Google sign-in's GoogleSignInAccount (play-services-auth, not served here); the
// sign-in stand-in never makes one.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private GoogleSignInAccount() {
    }
}
