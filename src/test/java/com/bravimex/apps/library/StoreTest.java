/*
 * Tests PromotionHelper, FeedbackFragment, CategoryAppsLoader, PromoFragment, AnalyticsTracker and
 * StatsReporter against the stub store, market and analytics servers, on the host activity from
 * StandInSupport. Each test builds the component, waits with await or until for its requests and
 * replies, then checks the aap_prefs preferences, dialogs, toasts, started links or the parameters
 * the servers recorded. hits and field filter and project the recorded analytics requests.
 */
package com.bravimex.apps.library;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravimex.games.mycolonypl.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ads.AnalyticsTracker;
import app.ads.PromoFragment;
import app.ads.PromotionHelper;
import app.ads.StatsReporter;
import common.ViewIds;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class StoreTest extends StandInSupport {
    /**
     * STORE serves update checks and feature images; MARKET takes feedback, category listings and
     * stats logs.
     */
    static final String STORE = "store.example", MARKET = "market.northwind.example";
    static final String CHECK = "/app_resources/new_check_for_updates.php", CATEGORY = "/app_resources/get-category.php";

    /**
     * Building a PromotionHelper does its work at once; only the version and the session key vary
     * between tests.
     */
    void promotion(String version, String sessionKey) {
        new PromotionHelper(activity, "Dust Haven", "42", version, "com.bravimex.games.mycolonypl", "1", "Dust Haven", "", sessionKey);
    }

    SharedPreferences promotionPrefs() {
        return activity.getSharedPreferences("aap_prefs", 0);
    }

    @Test
    public void updateCheckAfterMoreThanThreeRunsStoresTheUpdate() throws Exception {
        // the application counted run 1 when it started
        for (int run = 2; run <= 4; run++) promotion("1.0.0", "session");
        // Runs 2 to 4 send no update check.
        assertTrue(StubServers.received(STORE, CHECK).isEmpty());
        // The fifth run is the first to contact the store.
        promotion("1.0.0", "session");
        Map<String, String> check = await(STORE, CHECK, 1).get(0);
        assertEquals("42", check.get("a"));
        assertEquals("1", check.get("p"));
        until("the update", () -> promotionPrefs().getBoolean("update_ready", false));
        // The stored download location carries the app id, platform and newer version that the
        // store reported.
        assertEquals("https://store.example/download.php?app=42&plat=1&v=1.2.0", promotionPrefs().getString("update_location", ""));
        assertEquals(5, promotionPrefs().getInt("run_count", 0));
        assertEquals(1, StubServers.received(STORE, CHECK).size());
    }

    @Test
    public void updateCheckNeedsASessionAndClearsTheFlagWhenCurrent() throws Exception {
        promotionPrefs().edit().putInt("updateCount", 4).putBoolean("update_ready", true).commit();
        // With no session key this construction sends no check, although updateCount is 4.
        promotion("1.0.0", null);
        // updateCount is put back to 4 so the next construction starts from the same count as the
        // one before.
        promotionPrefs().edit().putInt("updateCount", 4).commit();
        promotion("1.2.0", "session");
        await(STORE, CHECK, 1);
        until("the flag cleared", () -> !promotionPrefs().getBoolean("update_ready", true));
        // The single recorded check carries 1.2.0, so only the construction with a session key
        // reached the store.
        assertEquals("1.2.0", StubServers.received(STORE, CHECK).get(0).get("v"));
        assertEquals(1, StubServers.received(STORE, CHECK).size());
    }

    @Test
    public void feedbackSendsTypedTextWithVersionPlatformAndDevice() throws Exception {
        FeedbackFragment.newInstance("42", "1", "colonist", false).show(activity.getSupportFragmentManager(), "feedbackdialog");
        Dialog dialog = dialog();
        EditText input = dialog.findViewById(ViewIds.FEEDBACK_INPUT);
        Button send = dialog.findViewById(ViewIds.FEEDBACK_SEND_BUTTON);
        // A text of only spaces counts as empty: the dialog stays open.
        input.setText("   ");
        send.performClick();
        assertTrue(dialog.isShowing());
        input.setText("More domes, please");
        Map<String, Object> st = StubServers.state();
        synchronized (st) {
            st.remove("feedback"); // the market server fails this post
        }
        send.performClick();
        // The button is disabled while the post runs.
        assertFalse(send.isEnabled()); // no second post while this one runs
        await(MARKET, "/app_resources/feedback.php", 1);
        until("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Unable to send your feedback!  Check connection and try again.", ShadowToast.getTextOfLatestToast());
        // After the failure the dialog stays open and the typed text stays in it, so the same
        // click can retry.
        assertTrue(dialog.isShowing());
        // After the reset the stub server accepts the feedback again.
        StubServers.reset();
        send.performClick();
        Map<String, String> sent = await(MARKET, "/app_resources/feedback.php", 1).get(0);
        until("the thanks", () -> !dialog.isShowing());
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        // One recorded post: the failed post is not counted, since the reset cleared the recorded
        // requests.
        assertEquals(1, StubServers.received(MARKET, "/app_resources/feedback.php").size());
        assertEquals("More domes, please", sent.get("c"));
        assertEquals("1.2.0", sent.get("v")); // the manifest's versionName, app_version
        assertEquals("1", sent.get("p"));
        assertEquals(Build.MODEL, sent.get("d"));
        assertEquals("42", sent.get("a"));
    }

    @Test
    public void categoryListsSkipCurrentAndMissingAppsAndPickingOpensTheLink() throws Exception {
        // A null category gives the recently updated list, requested without a cat parameter.
        new CategoryAppsLoader(activity, null, "2", "42", true, false);
        until("the recent list", () -> dialog() != null);
        Dialog recent = dialog();
        assertEquals("Recently Updated Apps", text(recent, ViewIds.DIALOG_TITLE));
        // The expected titles leave out the app whose id matches the one given to the loader,
        // along with apps the store lacks.
        assertEquals(Arrays.asList("Colony Miner", "Ledger Lite", "Orbit Defense", "Sketch Pad", "Colony Trader", "Word Garden"),
                titles(recent));
        assertFalse(StubServers.received(MARKET, CATEGORY).get(0).containsKey("cat"));
        pick(recent, 0);
        // The row's store link is opened as an activity.
        assertEquals("market://details?id=com.bravimex.games.colonyminer", nextStartedUrl());

        new CategoryAppsLoader(activity, "Strategy", "3", "42", true, false);
        until("the category", () -> dialog() != recent);
        assertEquals("Strategy", text(dialog(), ViewIds.DIALOG_TITLE));
        assertEquals(Arrays.asList("Colony Miner", "Orbit Defense"), titles(dialog()));
        // A named category is passed to the server as cat and shown as the dialog title.
        assertEquals("Strategy", StubServers.received(MARKET, CATEGORY).get(1).get("cat"));
        pick(dialog(), 1);
        // Each row opens the link stored for it, which need not use the same scheme as the other
        // rows.
        assertEquals("amzn://apps/android?p=B00ORBIT01", nextStartedUrl());
    }

    @Test
    public void promoShowsHouseAdDownloadOpensStoreLinkAndSkipCloses() throws Exception {
        PromoFragment.newInstance("42", "2").show(activity.getSupportFragmentManager(), "promo");
        Dialog promo = dialog();
        TextView description = promo.findViewById(R.id.description);
        // The description is filled only once the house ad's data has arrived.
        until("the house ad", () -> description.length() > 0);
        assertEquals("Dig deep for rare ore.", description.getText().toString());
        // The banner image is downloaded from the store host after the ad's text.
        await(STORE, "/features/colonyminer-feature.png", 1);
        ImageView banner = promo.findViewById(R.id.banner);
        until("the banner", () -> banner.getDrawable() != null);
        promo.findViewById(R.id.download_now).performClick();
        assertEquals("market://details?id=com.bravimex.games.colonyminer", nextStartedUrl());
        // The download button both opens the app's link and closes the promo.
        assertFalse(promo.isShowing());

        PromoFragment.newInstance("42", "1").show(activity.getSupportFragmentManager(), "promo");
        Dialog skipped = dialog();
        until("the second ad", () -> ((TextView) skipped.findViewById(R.id.description)).length() > 0);
        skipped.findViewById(R.id.skip_ad).performClick();
        assertFalse(skipped.isShowing());
        // Skip closes the dialog without starting any activity.
        assertNull(nextStartedUrl());
    }

    @Test
    public void analyticsHitsShareOneClientIdAndStatsReachTheStore() throws Exception {
        // The second tracker is built with the same arguments to check that it reuses the client
        // id the first one stored.
        AnalyticsTracker tracker = new AnalyticsTracker(activity, "UA-1", "Dust Haven", "1.0", "2");
        tracker.trackView("Colony", true);
        tracker.trackEvent("Game", "Start", "Easy", false);
        tracker.trackInstall("Full");
        AnalyticsTracker again = new AnalyticsTracker(activity, "UA-1", "Dust Haven", "1.0", "2");
        again.trackInstall("Full");
        again.trackTransaction("Gold", "colonist", 10.0);
        // The last two calls send the transaction hits; waiting for both means every hit has been
        // sent.
        until("the transactions", () -> hits("transaction").size() == 2);
        List<Map<String, String>> all = StubServers.received("www.google-analytics.com", "/collect");
        // Nine hits: two app views, five events and two transactions (2 + 5 + 2).
        assertEquals(9, all.size());
        HashSet<String> clients = new HashSet<>();
        for (Map<String, String> hit : all) clients.add(hit.get("cid"));
        // Every hit carries the one client id stored in ah_prefs under ah_uuid, so the set has
        // exactly one element.
        assertEquals(new HashSet<>(Arrays.asList(activity.getSharedPreferences("ah_prefs", 0).getString("ah_uuid", ""))), clients);
        assertEquals(Arrays.asList("Colony", "Dust Haven"), field(hits("appview"), "cd"));
        assertEquals("com.android.vending", hits("appview").get(0).get("aiid"));
        // The event hits in the order they arrived.
        assertEquals(Arrays.asList("Start", "Edition", "Edition", "Android", "Dust Haven"), field(hits("event"), "ea"));
        assertEquals(Arrays.asList("7.0", "7.0"), field(hits("transaction"), "tr"));

        StatsReporter stats = new StatsReporter(activity, "42", "1", false, "phone");
        stats.logInstall("1.0");
        stats.logError("1.0", "page", "404", "index");
        stats.logSale("4.99");
        // The three stats calls arrive in the order they were made, each tagged by its e
        // parameter.
        List<Map<String, String>> logged = await(MARKET, "/app_resources/log_stats.php", 3);
        assertEquals(Arrays.asList("install", "error", "sale"), field(logged, "e"));
        assertEquals("4.99", logged.get(2).get("val"));
        // The stub server also keeps each logged stat in its state.
        assertEquals(3, ((List<?>) StubServers.state().get("stats")).size());
    }

    /**
     * Recorded analytics hits whose t parameter equals type, in the order received.
     */
    static List<Map<String, String>> hits(String type) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> hit : StubServers.received("www.google-analytics.com", "/collect"))
            if (type.equals(hit.get("t"))) out.add(hit);
        return out;
    }

    /**
     * Takes one parameter from each map, giving null where it is missing, so list sizes always
     * match.
     */
    static List<String> field(List<Map<String, String>> items, String key) {
        List<String> out = new ArrayList<>();
        for (Map<String, String> item : items) out.add(item.get(key));
        return out;
    }
}
