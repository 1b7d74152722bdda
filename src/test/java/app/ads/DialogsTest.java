/*
 * Robolectric tests that open the app's dialogs on a fully set-up activity and check what each one
 * shows and what each button, pick or dismissal changes: stored preferences, whether the activity
 * finishes, which listener events arrive and which intent is started. Clicks go through click(),
 * which idles the main looper so work posted by a handler has run before the assertions. The
 * promotion tests count runs through the shared "aap_prefs" preferences, so the number of helpers
 * built decides whether a prompt appears.
 */
package app.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravimex.apps.library.AppListDialogFragment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import base.ThemeActivity;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private ThemeActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so dialogs and fragments
        // can attach to it.
        activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
    }

    private AlertDialog latestAlert() {
        // Assumes the last dialog shown was an AlertDialog; the cast fails if another dialog type
        // came last.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs whatever the click posted to the main thread, such as the dismissal and its
        // listeners, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String pngDataUri() {
        // A 4x4 ARGB bitmap compressed to PNG gives real image bytes to decode; NO_WRAP keeps the
        // Base64 on one line, so the data URI has no breaks.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** A 1x1 GIF. */
    static final String GIF_DATA_URI = "data:image/gif;base64,R0lGODlhAQABAAAAACH5BAEKAAEALAAAAAABAAEAAAICTAEAOw==";

    @Test
    public void eulaOkRecordsAcceptanceAndDeclineFinishes() {
        EulaDialog.showEulaDialog(activity, true, "eula-1", "The terms", "Licence", "OK", "Decline");
        AlertDialog dialog = latestAlert();
        assertEquals("Licence", shadowOf(dialog).getTitle().toString());
        assertEquals("The terms", shadowOf(dialog).getMessage().toString());
        // OK must store true under this dialog's own key in the "eula" preferences and leave the
        // activity running.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.getSharedPreferences("eula", 0).getBoolean("eula-1", false));
        assertFalse(activity.isFinishing());

        EulaDialog.showEulaDialog(activity, true, "eula-2", "The terms", "Licence", "OK", "Decline");
        // A second dialog with a new key tests the other path: Decline finishes the activity and
        // writes nothing for its key.
        click(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(activity.getSharedPreferences("eula", 0).contains("eula-2"));
    }

    @Test
    public void eulaWithoutExitHasNoDeclineAndCancelKeepsActivity() {
        EulaDialog.showEulaDialog(activity, false, "eula-3", "The terms", "Licence", "OK", "Decline");
        AlertDialog dialog = latestAlert();
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Cancelling, unlike declining, must not finish the activity.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void nativeDialogShowsButtonsStatusSeekBarAndImage() {
        NativeDialogFragment dialog = NativeDialogFragment.newInstance("Title", "Message", true, "#000000");
        final ArrayList<String> events = new ArrayList<>();
        // Every listener appends to one list, so the final string checks both which events fired
        // and in what order.
        dialog.setButtonListener(tag -> events.add("button:" + tag));
        dialog.setProgressListener(value -> events.add("progress:" + value));
        dialog.setCloseListener(() -> events.add("close"));
        dialog.show(activity.getSupportFragmentManager(), "native");
        View view = dialog.getView();
        assertTrue(dialog.requireDialog().isShowing());
        assertEquals("Title", ((TextView) view.findViewById(ViewIds.dialogTitle)).getText().toString());
        assertEquals("Message", ((TextView) view.findViewById(ViewIds.dialogMessage)).getText().toString());

        // The button shows its label upper-cased, and it reports the tag "confirm", not the label,
        // to the button listener.
        dialog.addButton("ok", null, "confirm");
        LinearLayout buttons = view.findViewById(ViewIds.dialogButtons);
        Button button = (Button) buttons.getChildAt(0);
        assertEquals("OK", button.getText().toString());
        // a dark accent on the dark theme turns white
        assertEquals(Color.WHITE, button.getCurrentTextColor());
        button.performClick();

        dialog.showSeekBar(0, 10, 4, "Volume");
        SeekBar seekBar = view.findViewById(ViewIds.dialogSeekBar);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        // Setting the progress in code still reaches the progress listener with the new value, 7.
        seekBar.setProgress(7);
        dialog.showStatusText("Working");
        assertEquals("Working", ((TextView) view.findViewById(ViewIds.dialogStatus)).getText().toString());

        dialog.loadImage(pngDataUri());
        ImageView image = view.findViewById(ViewIds.dialogImage);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());
        // Clearing the drawable first makes sure the GIF load supplies a drawable of its own
        // rather than leaving the PNG in place.
        image.setImageDrawable(null);
        dialog.loadImage(GIF_DATA_URI);
        assertNotNull(image.getDrawable());
        assertEquals("[button:confirm, progress:7]", events.toString());
        dialog.dismiss();
        // The close listener fires only once the dismissal has been processed on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[button:confirm, progress:7, close]", events.toString());
    }

    @Test
    public void nativeDialogBlankTitleIsHidden() {
        // A title of only spaces counts as blank, so its view is hidden.
        NativeDialogFragment dialog = NativeDialogFragment.newInstance("  ", "Message", false, "#ffffff");
        dialog.show(activity.getSupportFragmentManager(), "native");
        assertEquals(View.GONE, dialog.getView().findViewById(ViewIds.dialogTitle).getVisibility());
        dialog.addButton("go", null, "go");
        Button button = (Button) ((LinearLayout) dialog.getView().findViewById(ViewIds.dialogButtons)).getChildAt(0);
        // a light accent on the light theme turns black
        assertEquals(Color.BLACK, button.getCurrentTextColor());
    }

    @Test
    public void appListShowsRowsAndReportsPickAndClose() {
        AppListDialogFragment dialog = AppListDialogFragment.newInstance("Apps", "Close", false, "#ffffff", false);
        ArrayList<SubItem> children = new ArrayList<>();
        children.add(new SubItem("Child", "Child text", "#00ff00", Drawables.PLACEHOLDER));
        ListItem first = new ListItem(Drawables.PLACEHOLDER, "First", "#ff0000", "Sub", "Foot", null, children, "first");
        first.setProgress(40);
        // The second row leaves its texts and children null and sets no progress, so those views
        // should be hidden; its image comes from a PNG data URI.
        ListItem second = new ListItem(pngDataUri(), "Second", null, null, null, null, null, "second");
        ArrayList<ListItem> items = new ArrayList<>();
        items.add(first);
        items.add(second);
        items.add(new ListItem(GIF_DATA_URI, "Third", null, null, null, null, null, "third"));
        final ArrayList<ListItem> picked = new ArrayList<>();
        // The listener adds whatever item it receives, so the null sent by closing shows up as an
        // entry.
        dialog.setListener(picked::add);
        dialog.setApps(items);
        dialog.show(activity.getSupportFragmentManager(), "apps");

        View root = dialog.getView();
        assertEquals("Apps", ((TextView) root.findViewById(common.ViewIds.DIALOG_TITLE)).getText().toString());
        Button close = root.findViewById(common.ViewIds.DIALOG_CLOSE_BUTTON);
        assertEquals("Close", close.getText().toString());
        assertEquals(Color.BLACK, close.getCurrentTextColor());

        ListView list = root.findViewById(common.ViewIds.DIALOG_LIST);
        // Each row is built straight from the adapter with no view to recycle, so every getView
        // call inflates a fresh row.
        View row = list.getAdapter().getView(0, null, list);
        TextView title = row.findViewById(ViewIds.itemTitle);
        assertEquals("First", title.getText().toString());
        assertEquals(Color.RED, title.getCurrentTextColor());
        assertEquals(40, ((android.widget.ProgressBar) row.findViewById(ViewIds.itemProgress)).getProgress());
        LinearLayout childRows = row.findViewById(ViewIds.itemChildren);
        assertEquals(1, childRows.getChildCount());
        TextView childSubtitle = childRows.getChildAt(0).findViewById(ViewIds.childSubtitle);
        assertEquals("Child text", childSubtitle.getText().toString());
        assertEquals(Color.GREEN, childSubtitle.getCurrentTextColor());

        View secondRow = list.getAdapter().getView(1, null, list);
        assertNotNull(((ImageView) secondRow.findViewById(ViewIds.itemImage)).getDrawable());
        assertEquals(View.GONE, secondRow.findViewById(ViewIds.itemSubtitle).getVisibility());
        assertEquals(View.GONE, secondRow.findViewById(ViewIds.itemProgress).getVisibility());
        assertNotNull(((ImageView) list.getAdapter().getView(2, null, list).findViewById(ViewIds.itemImage)).getDrawable());

        // Clicking the second row must hand back the very same ListItem object and close the
        // dialog.
        list.performItemClick(secondRow, 1, 1);
        assertSame(second, picked.get(0));
        assertFalse(dialog.requireDialog().isShowing());

        dialog.show(activity.getSupportFragmentManager(), "apps");
        ((Button) dialog.getView().findViewById(common.ViewIds.DIALOG_CLOSE_BUTTON)).performClick();
        // Closing without a pick reports null as the second entry.
        assertNull(picked.get(1));
    }

    /** The application's own helper counted the first run when it started. */
    private PromotionHelper promotion(int runs) {
        // Each constructor call counts another run in the shared preferences. The helper from the
        // last call is returned, or null when runs is 0.
        PromotionHelper helper = null;
        for (int i = 0; i < runs; i++) {
            helper = new PromotionHelper(activity, "Dust Haven", "dusthaven", "1.0", "com.bravimex.games.mycolonypl", "1", "Dust Haven", "", "session");
        }
        return helper;
    }

    @Test
    public void storePromptOnFifthRunOpensStorePage() {
        // Four helpers plus the run counted at start make this the fifth run, the one that
        // prompts.
        PromotionHelper helper = promotion(4);
        assertEquals("Demo Store", helper.getStoreName());
        helper.maybeShowPrompt(activity);
        AlertDialog dialog = latestAlert();
        assertEquals("Enjoying Dust Haven", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("apps like Dust Haven."));
        // Accepting sets run_count to 99, past the prompting run, and opens the store page.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(99, activity.getSharedPreferences("aap_prefs", 0).getInt("run_count", 0));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://store.example/dust-haven.html", store.getDataString());
    }

    @Test
    public void storePromptOpensTheWebPageWithoutTheStoreApp() {
        for (int i = 0; i < 4; i++) {
            // Only the fourth construction falls on the fifth run, so only its maybeShowPrompt
            // call shows the prompt.
            new PromotionHelper(activity, "Dust Haven", "dusthaven", "1.0", "com.bravimex.games.mycolonypl", "3", "Dust Haven", "", "session").maybeShowPrompt(activity);
        }
        String web = "https://www.amazon.com/gp/mas/dl/android?p=com.bravimex.games.mycolonypl";
        // Only the web URL gets a resolver. With checkActivities on, Robolectric refuses to start
        // intents that nothing resolves, so the prompt must fall back to the web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(web)), new android.content.pm.ResolveInfo());
        shadowOf(activity.getApplication()).checkActivities(true);
        click(latestAlert(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void storePromptOnlyOnFifthRunAndDeclineResetsCount() {
        PromotionHelper helper = promotion(3);
        // Clearing the recorded dialogs means a null latest dialog shows that this fourth run
        // showed none.
        ShadowDialog.reset();
        helper.maybeShowPrompt(activity);
        assertNull(ShadowDialog.getLatestDialog());
        helper = promotion(1);
        helper.maybeShowPrompt(activity);
        click(latestAlert(), DialogInterface.BUTTON_NEGATIVE);
        // Declining resets run_count to 0; the default of -1 shows that the key was written rather
        // than left absent.
        assertEquals(0, activity.getSharedPreferences("aap_prefs", 0).getInt("run_count", -1));
    }

    @Test
    public void updatePromptTellsNoUpdateOrOffersTheStore() {
        promotion(1).showUpdatePrompt(activity);
        AlertDialog dialog = latestAlert();
        assertEquals("No Update Available", shadowOf(dialog).getTitle().toString());
        assertEquals("You have the latest version of Dust Haven.", shadowOf(dialog).getMessage().toString());

        // commit writes the flag synchronously, before the next helper is built, so that helper
        // reports the update as ready.
        activity.getSharedPreferences("aap_prefs", 0).edit().putBoolean("update_ready", true).commit();
        PromotionHelper helper = promotion(1);
        assertTrue(helper.isUpdateReady());
        helper.showUpdatePrompt(activity);
        dialog = latestAlert();
        assertEquals("Update Available", shadowOf(dialog).getTitle().toString());
        // Accepting the update prompt opens the same store page as the run prompt.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://store.example/dust-haven.html", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
