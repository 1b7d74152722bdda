// Stand-in for Play Games' Games entry point (play-services-games, not served here). No account is
// ever signed in here, so every call is refused as "sign in required" (void calls are dropped,
// tasks fail).
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class Games {
    private Games() {
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient();
    }

    static Task<Intent> signInRequired() {
        return Tasks.forException(new ApiException(
                new Status(CommonStatusCodes.SIGN_IN_REQUIRED, "not signed in to Play Games")));
    }
}
