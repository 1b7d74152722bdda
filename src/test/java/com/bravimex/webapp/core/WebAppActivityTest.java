/*
 * Starts WebAppActivity through Robolectric the way a launcher or a VIEW intent does, against the
 * stub servers, and drives it from both sides: lifecycle, key, motion and permission events come
 * in as the platform sends them, and bridge calls come from another thread as the page makes them.
 * Outcomes are read from the ShadowWebView, the last URL it loaded or the script it evaluated, and
 * from started activities, dialogs, preferences and the requests the stub servers recorded. launch
 * replaces the controller and activity fields, so the helpers always act on the newest activity.
 * drainTasks and idle set the pace at which background replies reach the UI thread.
 */
package com.bravimex.webapp.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.input.InputManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.apps.library.ImageScannerActivity;
import com.bravimex.games.mycolonypl.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import app.ads.ListItem;
import app.ads.ThemeStyles;
import stubs.server.StubServers;

/** The launcher activity started as the phone starts it, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class WebAppActivityTest {
    /**
     * All preference and file setup goes through this Application object, so the launched activity
     * sees it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<WebAppActivity> controller;
    private WebAppActivity activity;

    @Before
    public void servers() {
        StubServers.start();
        StubServers.reset();
    }

    private WebAppActivity launch(Intent intent) {
        // setup runs create, start and resume; the intent's action, data and extras are kept and
        // only its target class is set.
        controller = Robolectric.buildActivity(WebAppActivity.class, intent.setClass(app, WebAppActivity.class)).setup();
        activity = controller.get();
        // 100 ms of main-looper time lets the delayed startup work posted by the activity run.
        idle(100);
        return activity;
    }

    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits for the AsyncTasks queued so far (one serial executor), then runs their results. */
    private static void drainTasks() throws Exception {
        // An empty task queued behind the others finishes only once they have all finished; get
        // waits up to 10 s and throws if they take longer.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... v) {
                return null;
            }
        }.execute().get(10, TimeUnit.SECONDS);
        // idle(0) runs the results the finished tasks posted to the main looper.
        idle(0);
    }

    private WebView webView() {
        // The WebView is the first child of wvHolder; after a renderer crash this returns the new
        // one.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.wvHolder)).getChildAt(0);
    }

    private ShadowWebView web() {
        return shadowOf(webView());
    }

    private WebAppInterface bridge() {
        // The bridge is the object registered with the WebView under the name "Android".
        return (WebAppInterface) web().getJavascriptInterface("Android");
    }

    /** Asks the bridge as the page does, from a thread of its own, then runs what it posted to the UI thread. */
    private <T> T page(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // Waits up to 5 s for the call's own answer, then idles so anything it posted to the UI
        // thread has already run by the time of the assertions.
        T answer = task.get(5, TimeUnit.SECONDS);
        idle(0);
        return answer;
    }

    private void page(Runnable call) throws Exception {
        page(() -> {
            call.run();
            return null;
        });
    }

    private static boolean any(List<Map<String, String>> got, String key, String value) {
        for (Map<String, String> p : got) if (value.equals(p.get(key))) return true;
        return false;
    }

    /** Waits up to 5 s for a request to host + path with key = value. */
    private static boolean sent(String host, String path, String key, String value) throws Exception {
        // Polls 250 times at 20 ms intervals, since the request comes from a background thread.
        for (int waited = 0; waited < 5000; waited += 20) {
            if (any(StubServers.received(host, path), key, value)) return true;
            Thread.sleep(20);
        }
        return false;
    }

    private static boolean scores(String key, String value) throws Exception {
        return sent("www.score-hub.example", "/highscores/app_resource.php", key, value);
    }

    private static boolean hit(String key, String value) throws Exception {
        return sent("www.google-analytics.com", "/collect", key, value);
    }

    private void key(int action, int code, int device) {
        // A gamepad key event with zero times, repeat, meta state, scan code and flags, from the
        // given device id.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, action, code, 0, 0, device, 0, 0, InputDevice.SOURCE_GAMEPAD));
    }

    private void assertSplash(int visibility, String text) {
        // The splash's visibility and its loading text are checked together.
        assertEquals(visibility, activity.findViewById(R.id.rlSplashScreen).getVisibility());
        assertEquals(text, ((TextView) activity.findViewById(R.id.tvSplashLoading)).getText().toString());
    }

    @Test
    public void startLoadsThePageWithTheBridgeAndRecordsTheInstall() throws Exception {
        File old = new File(app.getCacheDir(), "old/saves");
        old.mkdirs();
        Files.write(new File(old, "slot1.sav").toPath(), "colony".getBytes());
        // init_folder_path holds the parent of the saves folder, as an older install would have
        // stored it.
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("has_init_folder", true)
                .putString("init_folder_path", old.getParent()).commit(); // an older version's data folder
        launch(launcher());
        // The file has been copied into filesDir/saves, keeping its content.
        assertEquals("colony", new String(Files.readAllBytes(new File(app.getFilesDir(), "saves/slot1.sav").toPath())));
        assertNotNull(activity.findViewById(R.id.base_layout_view));
        assertEquals("file:///android_asset/html5/index.html", web().getLastLoadedUrl());
        assertNotNull(bridge());
        // A page inside the app's html5 assets stays in the WebView.
        assertFalse(web().getWebViewClient().shouldOverrideUrlLoading(webView(), "file:///android_asset/html5/play.html"));
        // An outside address is taken from the WebView and handed to another activity.
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(webView(), "https://www.example.com/"));
        assertEquals("https://www.example.com/", shadowOf(activity).getNextStartedActivity().getDataString()); // in the browser
        // The WebView's settings do not allow scripts from file URLs to reach other origins.
        assertFalse(webView().getSettings().getAllowUniversalAccessFromFileURLs());
        assertTrue(hit("ec", "Installation"));
        assertTrue(hit("cd", "Web App Core v5.0 for Android"));
        assertTrue(sent("market.northwind.example", "/app_resources/log_stats.php", "e", "install"));
        // The score server is contacted as soon as the app starts.
        assertTrue(scores("f", "8"));
    }

    private void move(MotionEvent.PointerCoords pc) {
        // A single pointer move from device 7, the joystick registered above, carrying the given
        // axis values.
        activity.onGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {
                new MotionEvent.PointerProperties()}, new MotionEvent.PointerCoords[] {pc}, 0, 0, 1, 1, 7, 0, InputDevice.SOURCE_JOYSTICK, 0));
    }

    @Test
    public void controllerAndKeysReachThePage() {
        // Registers device 7 as both a gamepad and a joystick, so key and axis events from that id
        // are mapped to page calls.
        shadowOf(app.getSystemService(InputManager.class)).addInputDevice(new InputDevice.Builder()
                .setId(7).setName("pad").setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
        launch(launcher());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 7);
        // Each button reaches the page as a javascript: URL naming the button and the device id.
        assertEquals("javascript:gamepadDown('a','7')", web().getLastLoadedUrl());
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 7);
        assertEquals("javascript:gamepadUp('a','7')", web().getLastLoadedUrl());

        MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
        pc.setAxisValue(MotionEvent.AXIS_RTRIGGER, 1f);
        move(pc);
        // A full right-trigger value is sent to the page as a press of 'rt'.
        assertEquals("javascript:gamepadDown('rt','7')", web().getLastLoadedUrl());
        pc.setAxisValue(MotionEvent.AXIS_X, -1f);
        pc.setAxisValue(MotionEvent.AXIS_Y, -1f);
        move(pc); // the stick goes up-left at once
        assertEquals("javascript:gamepadDown('up','7')", web().getLastLoadedUrl());
        pc.setAxisValue(MotionEvent.AXIS_X, 0f);
        pc.setAxisValue(MotionEvent.AXIS_Y, 0f);
        move(pc);
        // Returning the stick to the centre releases the up direction.
        assertEquals("javascript:gamepadUp('up','7')", web().getLastLoadedUrl());

        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
        // Back and menu keys from device 0 go to the page's own handlers.
        assertEquals("javascript:interfaceBackPress()", web().getLastLoadedUrl());
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0);
        assertEquals("javascript:onMenuPress()", web().getLastLoadedUrl());
    }

    @Test
    public void splashShowsTextAndItsFirstHidingShowsThePromptDueAndTheBanner() throws Exception {
        app.getSharedPreferences("aap_prefs", Context.MODE_PRIVATE).edit().putInt("run_count", 4).commit();
        // Calling onCreate again counts this as the fifth run, since run_count was 4.
        app.onCreate(); // the app starts for the fifth time
        launch(launcher());
        WebAppInterface bridge = bridge();
        page(() -> bridge.showSplash(null));
        // A null text falls back to "Loading...".
        assertSplash(View.VISIBLE, "Loading...");
        page(() -> bridge.showSplash("Saving colony"));
        assertSplash(View.VISIBLE, "Saving colony");

        page(bridge::hideSplash);
        assertEquals(View.GONE, activity.findViewById(R.id.rlSplashScreen).getVisibility());
        // The prompt is shown when the splash is hidden for the first time.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // fifth run: the store prompt
        ViewGroup ads = activity.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // The banner's first child is a text view reading "Ad".
        assertEquals("Ad", ((TextView) ads.getChildAt(0)).getText().toString());
    }

    @Test
    public void bannerGoesWithPremiumAndAPurchaseTellsThePage() throws Exception {
        launch(launcher());
        ViewGroup ads = activity.findViewById(R.id.ad_container);
        WebAppInterface bridge = bridge();
        page(bridge::refreshBanner);
        // Without premium the banner is added as one child.
        assertEquals(1, ads.getChildCount());

        activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putBoolean("premium_upgrade", true).commit();
        page(bridge::refreshBanner);
        // The premium_upgrade preference makes the next refresh remove the banner and hide its
        // container.
        assertEquals(0, ads.getChildCount());
        assertEquals(View.GONE, ads.getVisibility());

        // this build sells through the web store, so the purchase is granted as a store would grant it
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(
                org.robolectric.util.ReflectionHelpers.getField(activity, "iapManager"), "notifyUpgraded");
        assertEquals("javascript:finalizePremiumAndRemoveBannerAds()", web().getLastLoadedUrl());
        // The second post to the stats log carries the price, 2.99.
        assertEquals("2.99", StubServers.awaitReceived("market.northwind.example", "/app_resources/log_stats.php", 2, 5000).get(1).get("val"));

        // a saved membership that the account server now reports lapsed: the app started without banners
        activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().clear().commit();
        String[] session = StubServers.newSession("settler");
        app.getSharedPreferences("aaah_prefs", Context.MODE_PRIVATE).edit()
                .putString("aaap", "1").putString("sida", session[0]).putString("sidb", session[1]).commit();
        launch(launcher());
        StubServers.awaitReceived("accounts.samplestudio.example", "/api.php", 1, 5000);
        // Lets the background validation finish and its result reach the UI thread.
        drainTasks();
        page(bridge()::hideSplash);
        // Hiding the splash after the lapsed membership is found does not finish the activity.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void premiumFollowsSavedFlagsAndTheCloudMembership() throws Exception {
        launch(launcher());
        WebAppInterface bridge = bridge();
        // Bridge calls are made from another thread through page, as the page would make them.
        assertFalse(page(bridge::isPremium));
        assertTrue(page(bridge::hasPurchaseOption));
        page(() -> bridge.upgrade("key", "77", "tl", "rl", "pc")); // this build sells on the web
        // The purchase URL carries the id and the next three arguments; the first argument does
        // not appear in it.
        assertEquals("https://purchase.nimbuslabs.example/stripepurchase.php?id=77&a=tl&b=rl&c=pc",
                shadowOf(activity).getNextStartedActivity().getDataString());
        SharedPreferences prefs = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // license-activated on its own is enough for premium, and the purchase option goes away.
        prefs.edit().putBoolean("license-activated", true).commit();
        assertTrue(page(bridge::isPremium));
        assertFalse(page(bridge::hasPurchaseOption));

        // Cleared flags leave the cloud membership as the only source of premium.
        prefs.edit().clear().commit();
        String[] session = StubServers.newSession("colonist");
        app.getSharedPreferences("aaah_prefs", Context.MODE_PRIVATE).edit().putString("sida", session[0]).putString("sidb", session[1]).commit();
        launch(launcher());
        StubServers.awaitReceived("accounts.samplestudio.example", "/api.php", 1, 5000);
        drainTasks();
        // The second launch makes a new bridge, so bridge() is called again.
        assertTrue(page(bridge()::isPremium)); // colonist is a premium member
        assertFalse(page(bridge()::hasPurchaseOption));
    }

    @Test
    public void scoreCallsOfThePageReachTheScoreServer() throws Exception {
        launch(launcher());
        // Two score requests are made at startup, and the score data they return must be stored
        // before the bridge calls below.
        StubServers.awaitReceived("www.score-hub.example", "/highscores/app_resource.php", 2, 5000);
        drainTasks(); // the score reference data is stored
        WebAppInterface bridge = bridge();
        page(bridge::onPlayGamesSignIn); // no Play Games in this build, nor a sign-in screen
        // No activity for a result is started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        page(() -> bridge.sendGameEvent("1", "5000", "Ada"));
        page(() -> bridge.submitScore("2"));
        page(() -> bridge.reportScore("2", 0, "70")); // trophy 2 counts to 5: progress 1 goes to the server
        page(bridge::openScoreboard);
        assertTrue(scores("n", "Ada"));
        assertTrue(scores("m", "2"));
        assertTrue(scores("t", "2"));
        // Of the first six score requests, two carry f set to 7.
        assertEquals(2, StubServers.awaitReceived("www.score-hub.example", "/highscores/app_resource.php", 6, 5000)
                .stream().filter(p -> "7".equals(p.get("f"))).count());
    }

    @Test
    public void keyFileStartsTheActivationWhichIsRefused() throws Exception {
        File key = new File(app.getCacheDir(), "colony.amk");
        String json = "{\"keyid\":\"K-1\",\"appid\":\"dusthaven\",\"license\":\"L-1\"}";
        // The key file holds Base64 text of a JSON object with keyid, appid and license.
        Files.write(key.toPath(), Base64.encode(json.getBytes(), Base64.DEFAULT));
        launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(key)));

        Map<String, String> sent = StubServers.awaitReceived("activation.nimbuslabs.example", "/app_resources/activate_product.php", 1, 5000).get(0);
        // The activation server receives the keyid as key.
        assertEquals("K-1", sent.get("key"));
        // The refusal is handled by a background task, so the dialog exists only once the tasks
        // are drained.
        drainTasks();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Activation Error", shadowOf(shown).getTitle().toString());
        // The key file's URI is not handed to the page.
        assertEquals("", bridge().getPendingUri());
    }

    @Test
    public void dataUriGoesToTheBridgeAndTheShortcutBecomesTheArgument() throws Exception {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("content://files/colony.sav?slot=2")).putExtra("wac_shortcut_intent", "trade"));
        // The wac_shortcut_intent extra becomes the page's launch argument.
        assertEquals("trade", page(bridge()::getLaunchArgument));
        assertEquals("content://files/colony.sav?slot=2", bridge().getPendingUri());
        // The pending URI is given once; the next read returns an empty string.
        assertEquals("", bridge().getPendingUri());
    }

    @Test
    public void lifecycleReachesBridgePageAndAudioFocus() {
        launch(launcher());
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Audio focus is asked for as soon as the activity resumes.
        assertNotNull(shadowOf(audio).getLastAudioFocusRequest()); // the bridge asks on resume
        assertTrue(activity.isAudioFocused());

        controller.pause();
        assertEquals("javascript:onPause()", web().getLastLoadedUrl());
        assertFalse(activity.isAudioFocused());
        // The same listener that asked for focus gives it up on pause.
        assertSame(activity.audioFocusListener, shadowOf(audio).getLastAbandonedAudioFocusListener());

        controller.stop().start().resume();
        // Resuming calls the WebView's onResume and takes the focus back.
        assertTrue(web().wasOnResumeCalled());
        assertTrue(activity.isAudioFocused());

        WebAppInterface bridge = bridge();
        controller.pause().stop().destroy(); // no idling from here: the app ends 400 ms after onDestroy
        bridge.onActivityResult(WebAppInterface.PICK_IMAGE_REQUEST, WebAppInterface.SCAN_RESULT, new Intent().putExtra("data-from-server", "data:image/png;base64,AA"));
        // A result that comes after destroy runs no script in the page.
        assertNull(web().getLastEvaluatedJavascript());
    }

    @Test
    public void pageCameraRequestIsGrantedAndABridgeRequestOpensThePicker() {
        launch(launcher());
        String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        String[][] granted = new String[1][];
        // A page request for the camera: grant records the resources it was given, deny does
        // nothing.
        web().getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("file:///android_asset/"); }
            public String[] getResources() { return asked; }
            public void grant(String[] r) { granted[0] = r; }
            public void deny() { }
        });
        // The page's camera request turns into a platform permission request with code 142.
        assertEquals(142, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(142, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Once the camera permission is granted, the page's request is granted with exactly the
        // resources it asked for.
        assertArrayEquals(asked, granted[0]);

        launch(launcher());
        // On a fresh launch the bridge asks for the same permission before it shows its own
        // picker.
        bridge().pickImage();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(142, request.requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(142, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        // After the grant the image picker dialog opens.
        assertEquals("Pick Image", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
    }

    private ListView pickerList() {
        // Each call opens a new picker dialog and returns the list in it.
        bridge().launchImagePicker();
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
    }

    /** Taps the picker row whose tag starts so; false when there is none. */
    private static boolean choose(ListView list, String tagStart) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((ListItem) list.getAdapter().getItem(i)).getTag().startsWith(tagStart)) {
                // The id given is 0; the click returns true when the list has a click listener.
                return list.performItemClick(null, i, 0);
            }
        }
        return false;
    }

    private static ResolveInfo app(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        // The label is the package name, so picker rows can be told apart by it.
        info.nonLocalizedLabel = pkg;
        return info;
    }

    /** A gallery app's photos: the file at the URI's path, taken with the phone turned (90 degrees). */
    public static class Gallery extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // One row holding only 90, so the projection is expected to have a single column.
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[] {90});
            return c;
        }
        public ParcelFileDescriptor openFile(Uri u, String m) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(u.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void pickerListsPhoneAppsAndACapturedImageReachesThePage() throws Exception {
        // A gallery app that answers image picks and a camera app that answers capture intents,
        // each offered as a picker row.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), app("com.example.gallery"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app("com.example.camera"));
        launch(launcher());
        assertTrue(choose(pickerList(), "pick@@@com.example.gallery"));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The provider is registered under the authority "gallery", matching the URIs returned
        // below.
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        File wide = new File(app.getCacheDir(), "wide.jpg");
        // A 16 wide by 8 high JPEG, so a quarter turn makes it 8 wide by 16 high.
        Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(wide));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + wide)));
        // The script reads onImagePicked("data:image\/jpeg;base64,DATA"); with \/ turned back into
        // / and split on commas and quotes, the parts are onImagePicked(, data:image/jpeg;base64,
        // DATA and ), so part 2 is the image data.
        byte[] jpeg = Base64.decode(web().getLastEvaluatedJavascript().replace("\\/", "/").split(",|\"")[2], Base64.DEFAULT);
        // A height of 16 shows the 90 from the provider was applied.
        assertEquals(16, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getHeight()); // stood upright
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/deleted.jpg")));
        // A URI whose file does not exist gives the page null.
        assertEquals("onImagePicked(null)", web().getLastEvaluatedJavascript());
        assertTrue(choose(pickerList(), "capture@@@com.example.camera"));

        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture result is read from tempImage.jpg in the external files folder, so the test
        // writes the photo there itself.
        File photo = new File(activity.getExternalFilesDir(null), "tempImage.jpg");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(photo));
        // The capture result carries no data intent; the image comes from the file alone.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        String js = web().getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("onImagePicked(\"data:image\\/jpeg;base64,"));
    }

    @Test
    public void aScanFromANetworkScannerReachesThePage() throws Exception {
        launch(launcher());
        // The scanner is found through its capabilities request at startup, and its row appears
        // once the tasks are drained.
        StubServers.awaitReceived(StubServers.SCANNER, "/capabilities", 1, 10000);
        drainTasks();
        // The row's tag joins the kind, the scanner's address and its id with @@@.
        assertTrue(choose(pickerList(), "scanner@@@http://127.0.0.1:2734@@@scan-1"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // feeder
        controller.pause(); // the scanning screen will cover the app: the scan is held until it resumes
        idle(0);

        ShadowActivity.IntentForResult waiting = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImageScannerActivity.class.getName(), waiting.intent.getComponent().getClassName());
        // The scan request names the scanner id and the chosen source.
        assertEquals("{\"scanner\":\"scan-1\",\"source\":\"feeder\"}",
                StubServers.awaitReceived(StubServers.SCANNER, "/scanimage", 1, 5000).get(0).get("body"));
        drainTasks();
        assertNull(web().getLastEvaluatedJavascript()); // held while paused
        controller.resume();
        String js = web().getLastEvaluatedJavascript();
        // Resuming delivers the held scan to the page as a PNG data URI.
        assertTrue(js, js.startsWith("onImagePicked(\"data:image\\/png;base64,"));
    }

    @Test
    public void savedColourAndDeviceKindPickTheTheme() {
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putString("app_theme", "#2E7D32").commit();
        launch(launcher());
        // A saved colour picks darkColorTheme.
        assertEquals(ThemeStyles.darkColorTheme, activity.getThemeResId()); // dark build, coloured bars

        shadowOf(app.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        launch(launcher());
        // On a television the same saved colour gives the plain darkTheme.
        assertEquals(ThemeStyles.darkTheme, activity.getThemeResId());
    }

    @Test
    public void crashedRendererShowsReloadingAndGetsANewWebView() throws Exception {
        launch(launcher());
        WebView crashed = webView();
        // A null detail is passed, as the test needs no crash details.
        web().getWebViewClient().onRenderProcessGone(crashed, null);
        assertSplash(View.VISIBLE, "Reloading...");
        // The crashed WebView is replaced by a new one under wvHolder, with the bridge registered
        // again and the start page reloaded.
        assertNotSame(crashed, webView());
        assertNotNull(bridge());
        assertEquals("file:///android_asset/html5/index.html", web().getLastLoadedUrl());
        // The crash is reported as an analytics event with action "WebView Crash".
        assertTrue(hit("ea", "WebView Crash"));
    }
}
