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
        return new Achievements(account);
    }

    public static Leaderboards b(Activity activity, GoogleSignInAccount account) {
        return new Leaderboards(account);
    }

    static g_2<Intent> refused() {
        return g_2.failed(new a_2(SIGN_IN_REQUIRED, "not signed in to Play Games"));
    }

    public static final class Achievements {
        private final GoogleSignInAccount account;

        Achievements(GoogleSignInAccount account) {
            this.account = account;
        }

        /** increment(id, steps) */
        public void c(String id, int steps) {
            if (account == null) return;
        }

        /** unlock(id) */
        public void d(String id) {
            if (account == null) return;
        }

        /** getAchievementsIntent() */
        public g_2<Intent> b() {
            return refused();
        }
    }

    public static final class Leaderboards {
        private final GoogleSignInAccount account;

        Leaderboards(GoogleSignInAccount account) {
            this.account = account;
        }

        /** submitScore(id, score) */
        public void a(String id, long score) {
            if (account == null) return;
        }

        /** getLeaderboardIntent(id) */
        public g_2<Intent> e(String id) {
            return refused();
        }
    }
}
