/*
 * Robolectric tests that drive HighScores against stub HTTP servers and check the requests the
 * stub recorded, the values saved in the "aa_scores" preferences, and the dialogs and toasts it
 * shows. Each test first builds HighScores through scores(), which waits until the reference data
 * for the given app version has been stored. Network replies arrive asynchronously, so the tests
 * poll with until(), which also runs queued main-looper work. Recorded requests are grouped by
 * their "f" parameter through sent(), and list dialogs are flattened into strings by listed().
 */
package highscores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bravimex.games.mycolonypl.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.ads.ListItem;
import base.ThemeActivity;
import common.ViewIds;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class HighScoresTest {
    private static final String VERSION = "1.0";
    private static final String HOST = "www.score-hub.example";
    private static final String PATH = "/highscores/app_resource.php";
    /**
     * JUnit makes a new test instance per test method, so each test gets its own fully set-up
     * activity and preferences handle.
     */
    private final ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
    private final SharedPreferences prefs = activity.getSharedPreferences("aa_scores", Context.MODE_PRIVATE);

    @Before
    public void servers() {
        // The counts below, such as two "f=8" requests, assume reset() has cleared what earlier
        // tests sent to the stub.
        StubServers.start();
        StubServers.reset();
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms and fails once 5000 ms have passed, about 250 rounds; a condition that
        // is already true returns at once without sleeping.
        for (int waited = 0; !done.getAsBoolean(); waited += 20) {
            assertTrue("timed out", waited < 5000);
            Thread.sleep(20);
            // Idling the main looper runs callbacks posted by background replies, so the condition
            // can become true between polls.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The score server's requests with function f, oldest first. */
    private static List<Map<String, String>> sent(String f) {
        List<Map<String, String>> out = new ArrayList<>();
        // Requests with no "f" parameter are skipped, because f.equals(null) is false.
        for (Map<String, String> r : StubServers.received(HOST, PATH)) if (f.equals(r.get("f"))) out.add(r);
        return out;
    }

    /** As WebAppActivity builds it (platform, app version, score id, Play Games id, TV flag), reference data loaded. */
    private HighScores scores(String platform, String version, String playGamesId) throws InterruptedException {
        HighScores hs = new HighScores(activity, platform, version, activity.getString(R.string.ape_apps_scores_id), playGamesId, false);
        // The default "" never equals a real version, so this waits for the first store; a second
        // build with an already stored version returns immediately.
        until(() -> version.equals(prefs.getString("hs_last_updated_version", "")));
        return hs;
    }

    /** The rows of the list dialog shown after `before`, as "title|subtitle|footer|progress". */
    private static List<String> listed(Dialog before) throws InterruptedException {
        // Waits for a dialog other than `before` that has the list view; `before` may be null,
        // which accepts any list dialog.
        until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(ViewIds.DIALOG_LIST) != null);
        ListAdapter adapter = ((ListView) ShadowDialog.getLatestDialog().findViewById(ViewIds.DIALOG_LIST)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ListItem item = (ListItem) adapter.getItem(i);
            // The image URL is appended as a fifth field only when present, so rows without one
            // keep four fields.
            String image = item.getImageUrl() == null ? "" : "|" + item.getImageUrl();
            // String concatenation renders a null subtitle or footer as "null", as the expected
            // rows show.
            rows.add(item.getTitle() + "|" + item.getSubtitle() + "|" + item.getFooter() + "|" + item.getProgress() + image);
        }
        return rows;
    }

    @Test
    public void referenceDataIsFetchedOncePerAppVersion() throws InterruptedException {
        scores("1", VERSION, "0");
        assertEquals("Largest Population", prefs.getString("hs_leaderboard_1_name", null));
        assertEquals("5", prefs.getString("hs_trophy_2_counter", null));
        // The same version again must not fetch; a new version "1.1" must, so exactly two "f=8"
        // requests are expected.
        scores("1", VERSION, "0");
        scores("1", "1.1", "0");
        assertEquals(2, sent("8").size());
    }

    @Test
    public void scoresAskForAUsernameThenSubmitAndTheBoardLists() throws InterruptedException {
        HighScores hs = scores("1", VERSION, "0");
        // No username is saved yet, so submitting asks for one before anything is sent.
        hs.submitScore("1", "60000", null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Set Username", shadowOf(ask).getTitle().toString());
        ((EditText) shadowOf(ask).getView()).setText("pioneer");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> sent("6").size() == 1);
        assertEquals("pioneer", sent("6").get(0).get("n"));
        assertEquals("60000", sent("6").get(0).get("s"));

        // A score given with an explicit name goes out as "f=9" and must leave the saved username
        // "pioneer" unchanged.
        hs.submitScoreWithName("2", "1200", "guest");
        until(() -> sent("9").size() == 1);
        assertEquals("guest", sent("9").get(0).get("n"));
        assertEquals("pioneer", prefs.getString("hs_username", null));

        hs.showLeaderboard("1");
        assertEquals(List.of("pioneer|60000|null|0", "colonist|52000|null|0", "exampledev|47000|null|0", "settler|31000|null|0"),
                listed(ask));
    }

    @Test
    public void trophiesCountUnlockReportAndList() throws InterruptedException {
        HighScores hs = scores("1", VERSION, "0");
        // With a saved username, unlocks are reported without asking for a name.
        prefs.edit().putString("hs_username", "pioneer").commit();
        hs.unlockAchievement("1", 0, "100");   // counter 1: unlocks at once, reported to the server
        // The unlock toast is posted to the main looper, so it is idled before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Achievement Unlocked:\nFirst Colony", ShadowToast.getTextOfLatestToast());
        hs.unlockAchievement("2", 0, "3");     // counter 5: progress 1, reported to the server
        until(() -> sent("10").size() == 2);
        // Reads the stub's stored reports for the game to confirm the first unlock reached server
        // state, not just the request log.
        List<?> reports = (List<?>) ((Map<?, ?>) ((Map<?, ?>) StubServers.state().get("games")).get("dusthaven")).get("reports");
        assertEquals("1", ((Map<?, ?>) reports.get(0)).get("t"));
        assertEquals("100", ((Map<?, ?>) reports.get(0)).get("n"));
        assertEquals("2", sent("10").get(1).get("t"));
        assertEquals("3", sent("10").get(1).get("n"));
        assertEquals(1, prefs.getInt("hs_trophy_2_progress", 0));

        // Captured so listed() waits for the achievements dialog rather than an earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        hs.showAchievements();
        // Unlock dates are formatted as MM/dd/yyyy, so the expected footer is built the same way
        // for today.
        String today = new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        assertEquals(List.of("Total Progress|null|10/85|12",
                "First Colony|Found your first colony|Unlocked on " + today + "|0|https://www.score-hub.example/highscores/gameicons/first-colony.png",
                "Trade Baron|Open five trade routes|Locked|20",
                "Big City|Reach 10000 colonists|Locked|0"), listed(before));
    }

    @Test
    public void remoteUserMergesTrophiesAndListsScoresWithAvatars() throws InterruptedException {
        HighScores hs = scores("1", VERSION, "0");
        hs.setRemoteUser("colonist");
        // The merge is complete once trophy 2 is marked unlocked from the remote user's data; the
        // date and progress checks depend on that wait.
        until(() -> prefs.getBoolean("hs_achievement_2unlocked", false));
        assertEquals("03/05/2024", prefs.getString("hs_achievement_1unlocked_date", null));
        assertEquals(5, prefs.getInt("hs_trophy_2_progress", 0));

        hs.showLeaderboard("2");
        assertEquals(List.of("settler|900|null|0|https://accounts.score-hub.example/getavatar.php?u=settler"), listed(null));
        // Exactly one "f=12" request is expected for showing this board.
        assertEquals(1, sent("12").size());
    }

    @Test
    public void playGamesNeverSignsInAndScoresStayWithTheScoreServer() throws InterruptedException {
        // Platform "2" with a Play Games id routes sign-in through the Play Games flow.
        HighScores hs = scores("2", VERSION, "1234567");
        List<Boolean> states = new ArrayList<>();
        hs.setLoginListener(states::add);

        hs.signIn();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // Sign-in must start an activity for result with request code 114, the same code fed back
        // below.
        assertEquals(114, asked.requestCode);
        hs.onActivityResult(114, Activity.RESULT_OK, new Intent()); // the sign-in screen gives no account
        prefs.edit().putBoolean("hs_gplay_logged", true).commit();  // a previous session was signed in
        hs.refreshSignIn();
        shadowOf(Looper.getMainLooper()).idle();
        // Both the failed result and the refresh must tell the listener false, even though a
        // previous session was marked signed in.
        assertEquals(List.of(false, false), states);
        assertFalse(hs.isLoggedIn());

        prefs.edit().putString("hs_username", "pioneer").commit();
        // A fresh instance with a saved username submits to the score server under that name, with
        // no prompt.
        hs = scores("2", VERSION, "1234567");
        hs.submitScore("1", "500", null);
        until(() -> sent("6").size() == 1);
        assertEquals("pioneer", sent("6").get(0).get("n"));
    }
}
