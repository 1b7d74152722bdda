/*
 * Shared setup and helpers for the tests that run against the stub servers. Before each test the
 * servers are started and reset and a fresh ThemeActivity is built as the host. The static helpers
 * wait by idling the main looper and polling, so answers from background threads can arrive
 * between idles, or read the latest shown dialog's list. A test's assertions therefore go through
 * until or await and not straight after the action that starts the work.
 */
package com.bravimex.apps.library;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;


import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.ads.ListItem;
import base.ThemeActivity;
import stubs.server.StubServers;

/** Shared set-up for the tests that talk to the stand-in servers: a ThemeActivity host and waiting helpers. */
abstract class StandInSupport {
    ThemeActivity activity;

    @Before
    public void startServersAndHost() {
        // Starting is done before each test and reset follows it, so each test sees the stub
        // servers in the same initial state.
        StubServers.start();
        StubServers.reset();
        activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // Robolectric's network infos lack the type name a device reports ("WIFI", "MOBILE").
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only Wi-Fi infos are named "WIFI"; every other network type is named "MOBILE".
        for (NetworkInfo info : cm.getAllNetworkInfo())
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
    }

    /** Idles the main looper until done holds (background threads answer meanwhile). */
    static void until(String what, BooleanSupplier done) throws InterruptedException {
        // 500 rounds with 20 ms sleeps give roughly 10 s of waiting before the test fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after idling, so work posted by a background thread is
            // handled before each check.
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    static List<Map<String, String>> await(String host, String path, int count) throws InterruptedException {
        // The 10000 ms is how long StubServers waits for the count to be reached; a shorter list
        // means it ran out of time.
        List<Map<String, String>> got = StubServers.awaitReceived(host, path, count, 10000);
        if (got.size() < count) fail(count + " requests expected at " + host + path + ", got " + got.size());
        return got;
    }

    static Dialog dialog() {
        // The most recently shown dialog, or null when none has been shown in this test.
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The rows of an AppListDialogFragment's list. */
    static List<ListItem> rows(Dialog dialog) {
        ListView list = dialog.findViewById(common.ViewIds.DIALOG_LIST);
        List<ListItem> out = new ArrayList<>();
        // Reads the rows through the adapter, so rows that are scrolled out of view are included
        // too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add((ListItem) list.getAdapter().getItem(i));
        return out;
    }

    static List<String> titles(Dialog dialog) {
        List<String> out = new ArrayList<>();
        for (ListItem item : rows(dialog)) out.add(item.getTitle());
        return out;
    }

    static void pick(Dialog dialog, int position) {
        ((ListView) dialog.findViewById(common.ViewIds.DIALOG_LIST)).performItemClick(null, position, position);
        // Idling runs the work that the click posted to the main looper, such as closing the
        // dialog or starting an activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String nextStartedUrl() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Each call takes the next started activity off the queue, so a second call returns the
        // next one or null.
        return intent == null ? null : intent.getDataString();
    }
}
