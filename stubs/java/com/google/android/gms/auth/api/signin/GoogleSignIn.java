// Stand-in for Google sign-in's GoogleSignIn (play-services-auth, not served here): a sign-in
// result never carries an account, so every result fails.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.INTERNAL_ERROR, "no sign-in result")));
        }
        // Any non-null intent fails as cancelled, even after a completed sign-in, where Google's
        // method returns the account.
        return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "sign-in ended without an account")));
    }
}
