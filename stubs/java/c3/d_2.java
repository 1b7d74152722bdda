// Stand-in for Play Games' Games entry point under the name the code uses (c3.d_2): a(..) gives the
// achievements client, b(..) the leaderboards client. No account is ever signed in here, so every
// call is refused as "sign in required" (void calls are dropped, tasks fail).
package c3;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import s2.a_2;
import x3.g_2;

public final class d_2 {
    static final int SIGN_IN_REQUIRED = 4;

    private d_2() {
    }

    public static Achievements a(Activity activity, GoogleSignInAccount account) {
        return new Achievements();
    }

    public static Leaderboards b(Activity activity, GoogleSignInAccount account) {
        return new Leaderboards();
    }

    static g_2<Intent> refused() {
        return g_2.failed(new a_2(SIGN_IN_REQUIRED, "not signed in to Play Games"));
    }

    public static final class Achievements {
        /** increment(id, steps): dropped, no account is signed in */
        public void c(String id, int steps) {
        }

        /** unlock(id): dropped, no account is signed in */
        public void d(String id) {
        }

        /** getAchievementsIntent() */
        public g_2<Intent> b() {
            return refused();
        }
    }

    public static final class Leaderboards {
        /** submitScore(id, score): dropped, no account is signed in */
        public void a(String id, long score) {
        }

        /** getLeaderboardIntent(id) */
        public g_2<Intent> e(String id) {
            return refused();
        }
    }
}
