package highscores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.bravimex.games.mycolonypl.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import base.ThemeActivity;

@RunWith(RobolectricTestRunner.class)
public class HighScoresTest {
    private static final String VERSION = "1.0";
    private final ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
    private final SharedPreferences prefs = activity.getSharedPreferences("aa_scores", Context.MODE_PRIVATE);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As WebAppActivity builds it: platform, app version, score id, Play Games id, TV flag. */
    private HighScores scores(String platform, String playGamesId) {
        return new HighScores(activity, platform, VERSION, activity.getString(R.string.ape_apps_scores_id), playGamesId, false);
    }

    @Test
    public void playGamesNeverSignsInAndScoresStayWithTheScoreServer() {
        prefs.edit().putString("hs_last_updated_version", VERSION).commit(); // no reference fetch
        HighScores hs = scores("2", "1234567");
        List<Boolean> states = new ArrayList<>();
        hs.setLoginListener(states::add);

        hs.signIn();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(114, asked.requestCode);
        hs.onActivityResult(114, Activity.RESULT_OK, new Intent()); // the sign-in screen gives no account
        prefs.edit().putBoolean("hs_gplay_logged", true).commit();  // a previous session was signed in
        hs.refreshSignIn();
        idle();
        assertEquals(List.of(false, false), states);
        assertFalse(hs.isLoggedIn());

        hs.reportAchievement("first_colony", 0);
        idle();
        assertEquals("Achievement Unlocked:\nachievement", ShadowToast.getTextOfLatestToast());
        hs.submitScore("1", "500", null);
        assertEquals("Set Username", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
