// Stand-in for Google sign-in's GoogleSignIn (play-services-auth, not served here): a sign-in
// result never carries an account, so every result fails.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import s2.a_2;
import x3.g_2;

public final class GoogleSignIn {
    static final int SIGN_IN_CANCELLED = 12501;
    static final int INTERNAL_ERROR = 8;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static g_2<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return g_2.failed(new a_2(INTERNAL_ERROR, "no sign-in result"));
        }
        return g_2.failed(new a_2(SIGN_IN_CANCELLED, "sign-in ended without an account"));
    }
}
