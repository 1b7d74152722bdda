// Stand-in for Google sign-in's GoogleSignInOptions (play-services-auth, not served here); `s` is
// the games sign-in options as the code names them.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    public static final GoogleSignInOptions s = new GoogleSignInOptions("games");

    final String scope;

    private GoogleSignInOptions(String scope) {
        this.scope = scope;
    }
}
