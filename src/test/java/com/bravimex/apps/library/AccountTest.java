/*
 * Exercises CloudAccount against the stub servers: each test builds an account on the
 * ThemeActivity from StandInSupport, waits with until or await for the account's background work,
 * then checks dialogs, toasts, the aaah_prefs preferences and the requests the stub servers
 * recorded. signedIn seeds sida and sidb with a session the stub server knows and waits for a new
 * account to validate it. call turns a callback-style request into a blocking answer. After
 * StubServers.reset the same signed-in account is told its session has expired, so tests that need
 * a fresh session must sign in again.
 */
package com.bravimex.apps.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.ads.Drawables;
import app.ads.ListItem;
import common.ViewIds;
import stubs.server.StubServers;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StandInSupport {
    /**
     * Sign-in requests are recorded under NORTHWIND and session, account, avatar and file calls
     * under ACCOUNTS; the assertions on received requests depend on this split.
     */
    static final String NORTHWIND = "accounts.northwind.example", ACCOUNTS = "accounts.samplestudio.example";

    /**
     * Every account the tests build shares the same app name, id and key, so readOnly is the only
     * flag that varies between them.
     */
    CloudAccount account(boolean readOnly) {
        return new CloudAccount(activity, "Dust Haven", "42", "key-1", readOnly, true);
    }

    SharedPreferences prefs() {
        return activity.getSharedPreferences("aaah_prefs", 0);
    }

    /**
     * commit writes synchronously, so the session pair is stored before the account is
     * constructed; the account then reports logged in only once its check of that session has
     * succeeded.
     */
    CloudAccount signedIn(String user) throws InterruptedException {
        String[] session = StubServers.newSession(user);
        prefs().edit().putString("sida", session[0]).putString("sidb", session[1]).commit();
        CloudAccount account = account(false);
        until("the saved session's validation", account::isLoggedIn);
        return account;
    }

    /**
     * The callback may be invoked from any thread, which is why the answer goes through a blocking
     * queue; poll gives up after 10 s and returns null, and the assertion turns that timeout into
     * a test failure.
     */
    static CloudAccount.CloudResponse call(Consumer<CloudAccount.ResponseCallback> request) throws InterruptedException {
        BlockingQueue<CloudAccount.CloudResponse> answers = new LinkedBlockingQueue<>();
        request.accept(answers::add);
        CloudAccount.CloudResponse answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull("no cloud answer", answer);
        return answer;
    }

    static void type(Dialog dialog, String name, String password) {
        ((EditText) dialog.findViewById(ViewIds.USERNAME_INPUT)).setText(name);
        ((EditText) dialog.findViewById(ViewIds.PASSWORD_INPUT)).setText(password);
    }

    @Test
    public void signInDialogChecksFieldsShowsServerReasonAndFillsAccount() throws Exception {
        // The state listener records each true or false sign-in state change, so the list ends up
        // holding the exact sequence of notifications.
        CloudAccount account = account(false);
        List<Boolean> states = new ArrayList<>();
        account.setStateListener(states::add);
        account.showLoginDialog();
        Dialog dialog = dialog();
        assertEquals("Sign in to Dust Haven with your Northwind account.", text(dialog, ViewIds.SIGN_IN_MESSAGE));
        Button signIn = dialog.findViewById(ViewIds.SIGN_IN_BUTTON);
        // With both fields empty only a toast appears; the single request counted after the wrong
        // password shows that this click sent nothing to the server.
        signIn.performClick();
        assertEquals("Check your username or password!", ShadowToast.getTextOfLatestToast());

        type(dialog, "colonist", "wrong");
        signIn.performClick();
        TextView error = dialog.findViewById(ViewIds.SIGN_IN_ERROR);
        // The server's reason is shown in the dialog's error view, and the view becomes visible
        // only once the reply has been handled on the main looper.
        until("the server's reason", () -> error.getVisibility() == View.VISIBLE);
        assertEquals("The password for colonist is not correct.", error.getText().toString());
        assertEquals(1, StubServers.received(NORTHWIND, "/api.php").size());

        type(dialog, "colonist", "red-planet-42");
        signIn.performClick();
        until("the sign-in", account::isLoggedIn);
        assertFalse(dialog.isShowing());
        String sida = prefs().getString("sida", "0"), sidb = prefs().getString("sidb", "0");
        // The stub keeps its sessions keyed as "sida sidb" joined by a space, so this looks up
        // which user the saved pair belongs to.
        assertEquals("colonist", ((Map<?, ?>) StubServers.state().get("sessions")).get(sida + " " + sidb));
        // The first account-server request carries the saved sidb as its s2 parameter.
        assertEquals(sidb, StubServers.received(ACCOUNTS, "/api.php").get(0).get("s2"));
        assertEquals("red-planet-42", prefs().getString("aaspw", "0"));
        assertEquals("colonist", account.getUserName());
        assertEquals("colonist@mail.example", new JSONObject(account.getAccountJson()).getString("em"));
        assertTrue(account.isPremium());
        assertFalse(account.hasBilling());
        assertEquals("https://accounts.samplestudio.example/images/colonist.png", account.getAvatarUrl());
        // A single true means the listener fired once for the sign-in; the failed attempt and the
        // empty-field attempt notified nothing.
        assertEquals(Arrays.asList(true), states);
    }

    @Test
    public void savedSessionIsValidatedAndAFailedOneSignsInWithTheSavedPair() throws Exception {
        assertEquals("settler", signedIn("settler").getUserName());

        // A stale session pair together with a saved aasun and aaspw: validation fails, the
        // sign-in dialog opens, and the saved pair then signs in automatically.
        prefs().edit().putString("sida", "stale").putString("sidb", "stale")
                .putString("aasun", "colonist").putString("aaspw", "red-planet-42").commit();
        CloudAccount account = account(false);
        until("the sign-in dialog", () -> dialog() != null);
        Dialog dialog = dialog();
        until("the automatic sign-in", account::isLoggedIn);
        assertEquals("colonist", account.getUserName());
        assertFalse(dialog.isShowing());
        Map<String, String> login = StubServers.received(NORTHWIND, "/api.php").get(0);
        // The sign-in request's r parameter is the user name encoded in Base64 with default flags,
        // so decoding it gives back "colonist".
        assertEquals("colonist", new String(Base64.decode(login.get("r"), 0), "UTF-8"));
    }

    @Test
    public void cloudFilesSyncListOpenDownloadAndPlaceholders() throws Exception {
        CloudAccount signedOut = account(false);
        // A signed-out account answers a listing request with a message instead of files, without
        // being signed in first.
        assertEquals("You are not logged in!", call(r -> signedOut.requestListing(r, null)).getData());

        CloudAccount account = signedIn("colonist");
        assertTrue(call(r -> account.requestSync("colony.sav", "pop=120", r, null)).isSuccess());
        // The server accepts a name containing "..", which lets the later steps check where its
        // placeholder may be written locally.
        assertTrue(call(r -> account.requestSync("../escape.sav", "x", r, null)).isSuccess());
        assertEquals(Arrays.asList("../escape.sav", "colony.sav"),
                Arrays.asList(call(r -> account.requestListing(r, null)).getFiles()));
        assertEquals("pop=120", call(r -> account.requestOpen("colony.sav", r, null)).getContent());
        assertEquals("pop=120", call(r -> account.requestDownload("colony.sav", r, null)).getContent());

        File folder = new File(activity.getFilesDir(), "saves");
        // mkdirs returning true shows the folder is new, so every file found in it afterwards was
        // created by the sync.
        assertTrue(folder.mkdirs());
        account.syncLocalFolder(folder);
        until("the placeholder", () -> new File(folder, "colony.sav").exists());
        // A remote file missing locally becomes an empty placeholder, so its length is 0.
        assertEquals(0, new File(folder, "colony.sav").length());
        // The "../escape.sav" entry must not resolve to a file in the parent of the saves folder.
        assertFalse(new File(activity.getFilesDir(), "escape.sav").exists());

        java.nio.file.Files.write(new File(folder, "colony.sav").toPath(), "pop=99".getBytes());
        assertTrue(call(r -> account.requestSync("dome.sav", "pop=0", r, null)).isSuccess());
        account.syncLocalFolder(folder);
        until("the new placeholder", () -> new File(folder, "dome.sav").exists());
        // Six is the length of "pop=99", the local content written just above, so the second sync
        // created dome.sav without overwriting colony.sav.
        assertEquals(6, new File(folder, "colony.sav").length()); // a local file keeps its content
    }

    @Test
    public void accountDataAvatarAndLogout() throws Exception {
        // The stub account for settler has no premium membership, a billing entry and no avatar
        // image.
        CloudAccount settler = signedIn("settler");
        JSONObject json = new JSONObject(settler.getAccountJson());
        assertEquals("settler@mail.example", json.getString("em"));
        assertEquals("2021-02-14", json.getString("dt"));
        JSONObject session = new JSONObject(settler.getSessionJson());
        assertEquals(prefs().getString("sida", ""), session.getString("a"));
        assertEquals("key-1", session.getString("c"));
        assertFalse(settler.isPremium());
        assertTrue(settler.hasBilling());
        assertNull(settler.getAvatarUrl());
        ImageView placeholder = new ImageView(activity);
        // With no avatar URL and true as the second argument, the view gets the placeholder
        // drawable resource.
        settler.loadAvatar(placeholder, true);
        assertEquals(Drawables.PLACEHOLDER, shadowOf(placeholder.getDrawable()).getCreatedFromResId());

        CloudAccount colonist = signedIn("colonist");
        ImageView avatar = new ImageView(activity);
        colonist.loadAvatar(avatar, false);
        // The avatar image is fetched from the ACCOUNTS host, and the drawable is set only after
        // the fetch finishes and the main looper has run.
        await(ACCOUNTS, "/images/colonist.png", 1);
        until("the avatar", () -> avatar.getDrawable() != null);

        List<Boolean> states = new ArrayList<>();
        colonist.setStateListener(states::add);
        // logout clears the account and session data, stores "0" as sida and notifies the listener
        // once with false.
        colonist.logout();
        assertNull(colonist.getAccountJson());
        assertNull(colonist.getSessionJson());
        assertFalse(colonist.isPremium());
        assertEquals("0", prefs().getString("sida", ""));
        assertEquals(Arrays.asList(false), states);
    }

    @Test
    public void aboutDialogFetchesAvatarTokenAndPickedRowOpensItsPage() throws Exception {
        // Even an account that is not signed in fetches a token and opens the about list once it
        // arrives.
        account(false).fetchAvatarUrl(false, false, "1.2.0", "Build a colony", "1");
        await("tokens.samplestudio.example", "/api.php", 1);
        until("the about list", () -> dialog() != null);
        Dialog dialog = dialog();
        assertEquals("About Dust Haven", text(dialog, ViewIds.DIALOG_TITLE));
        List<ListItem> rows = rows(dialog);
        assertEquals("Dust Haven v1.2.0", rows.get(0).getTitle());
        // Row 1 holds the developer's avatar, whose URL embeds the token the stub server stores
        // for that account.
        assertEquals("https://tokens.samplestudio.example/gettoken.php?s=72&f=37&p=" + token("exampledev"), rows.get(1).getImageUrl());
        assertEquals(11, rows.size());
        pick(dialog, 1);
        assertFalse(dialog.isShowing());
        assertEquals("https://www.samplestudio.example/profile.php?u=exampledev", nextStartedUrl());

        account(true).fetchAvatarUrl(false, false, "1.2.0", "Build a colony", "1");
        // The new about list is recognised because the latest dialog is no longer the first one.
        until("the read-only about list", () -> dialog() != dialog);
        pick(dialog(), 1);
        // For a read-only account, picking the same row starts no activity.
        assertNull(nextStartedUrl());
    }

    /**
     * Reads the stub state under its own lock, as other threads may change it meanwhile; returns
     * null when no account has that un value.
     */
    static String token(String user) {
        Map<String, Object> st = StubServers.state();
        synchronized (st) {
            for (Object account : (List<?>) st.get("accounts"))
                if (user.equals(((Map<?, ?>) account).get("un"))) return (String) ((Map<?, ?>) account).get("token");
        }
        return null;
    }

    @Test
    public void aboutRowsFollowFlags() throws Exception {
        // Different flags and a different last argument give a five-row list in place of the
        // eleven rows above.
        account(false).fetchAvatarUrl(false, true, "1.2.0", "Build a colony", "2");
        until("the about list", () -> dialog() != null);
        assertEquals(Arrays.asList("Dust Haven v1.2.0", "Developer", "Watch Northwind Studio", "Dev's Gaming Channel", "Contact"),
                titles(dialog()));
    }

    @Test
    public void failedValidationWithoutSavedPairSignsOut() throws Exception {
        // A stale session with aaap set to "1" and no saved user name or password for an automatic
        // sign-in.
        prefs().edit().putString("sida", "stale").putString("sidb", "stale").putString("aaap", "1").commit();
        CloudAccount account = account(false);
        List<Boolean> states = new ArrayList<>();
        account.setStateListener(states::add);
        await(ACCOUNTS, "/api.php", 1);
        until("the sign-out", () -> !states.isEmpty());
        assertEquals(Arrays.asList(false), states);
        assertEquals("0", prefs().getString("sida", ""));
        assertFalse(account.isPremium());
        // No sign-in dialog opens when there is no saved pair; the account just reports signed out
        // and stores "0" as sida.
        assertNull(dialog());
    }

    @Test
    public void cloudFailuresCarryTheServerReason() throws Exception {
        CloudAccount account = signedIn("colonist");
        // A failed open keeps the server's reason as its data, and its content stays null.
        CloudAccount.CloudResponse missing = call(r -> account.requestOpen("none.sav", r, null));
        assertFalse(missing.isSuccess());
        assertEquals("There is no file named none.sav.", missing.getData());
        assertNull(missing.getContent());
        StubServers.reset();
        // Once the stub servers are reset, the old session is no longer known and the listing
        // answer carries the expiry message.
        assertEquals("Your session has expired. Please sign in again.", call(r -> account.requestListing(r, null)).getData());
    }
}
