// Stand-in for Google sign-in's GoogleSignInClient (play-services-auth, not served here): sign-in
// never succeeds here, silent sign-in fails with "sign in required".
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import s2.a_2;
import x3.g_2;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final int SIGN_IN_REQUIRED = 4;

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public g_2<GoogleSignInAccount> silentSignIn() {
        return g_2.failed(new a_2(SIGN_IN_REQUIRED, "no signed-in account for " + options.scope));
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(context.getPackageName());
    }
}
