// Stand-in for Play Games' AchievementsClient (play-services-games, not served here): no account is
// signed in, so updates are dropped and the achievements screen is refused.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class AchievementsClient {
    AchievementsClient() {
    }

    public void increment(String id, int steps) {
    }

    public void unlock(String id) {
    }

    public Task<Intent> getAchievementsIntent() {
        return Games.signInRequired();
    }
}
