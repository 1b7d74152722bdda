// Stand-in for Play Games' LeaderboardsClient (play-services-games, not served here): no account is
// signed in, so scores are dropped and the leaderboard screen is refused.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class LeaderboardsClient {
    LeaderboardsClient() {
    }

    public void submitScore(String id, long score) {
    }

    public Task<Intent> getLeaderboardIntent(String id) {
        return Games.signInRequired();
    }
}
