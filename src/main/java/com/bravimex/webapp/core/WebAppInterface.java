/*
 * The bridge's lifecycle and result methods are not exposed to the page, and the image flow
 * depends on them being called. A request runs from the picker, sometimes through the scanner wait
 * screen, to onActivityResult and sendImage. sendImage runs onImagePicked at once or queues it in
 * heldScripts until onResume. The flags resumed, stopped, scanning and destroyed gate these steps.
 * Most page-facing calls only forward to the activity.
 */
package com.bravimex.webapp.core;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.bravimex.apps.library.ImageScannerActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import ads.InterstitialAdHelper;
import app.ads.BannerAdHelper;
import app.ads.ScannerDiscovery;
import imagepicker.ImagePicker;
import premium.PremiumHelper;

/**
 * The page's bridge ("Android" in the WebView): hands the page's calls on to the activity and the
 * purchase helper, opens the image picker and hands a picked, captured or scanned image back to the
 * page as onImagePicked(dataUri). The page calls it on a thread of its own: what touches views runs
 * on the UI thread.
 */
public class WebAppInterface {

    /**
     * onActivityResult accepts only PICK_IMAGE_REQUEST; SCAN_WAIT_REQUEST tags the scanner wait
     * screen so finishActivity can close it.
     */
    static final int PICK_IMAGE_REQUEST = 1335;
    static final int SCAN_WAIT_REQUEST = 1338;
    /**
     * Result codes for PICK_IMAGE_REQUEST besides RESULT_OK: SCAN_STARTED opens the wait screen,
     * and SCAN_RESULT carries the scanned image.
     */
    public static final int SCAN_STARTED = 1336;
    public static final int SCAN_RESULT = 1337;

    private final WebAppActivity activity;
    private final PremiumHelper iapManager;
    /**
     * Consumed by getPendingUri, after which it stays null.
     */
    private Uri pendingUri;
    /**
     * Replaced when the bridge comes back from the stopped state, and passed to each picker
     * launch.
     */
    private ScannerDiscovery discovery;
    /**
     * onImagePicked calls made while not resumed, kept in order until the next onResume.
     */
    private final ArrayList<String> heldScripts = new ArrayList<>();
    /**
     * resumed starts from the activity's foreground state, and the other flags start false.
     */
    private boolean resumed, stopped, scanning, destroyed;

    public WebAppInterface(WebAppActivity activity, ArrayList<View> adViews, File filesDir, Uri pendingUri,
                           InterstitialAdHelper interstitialAds, PremiumHelper iapManager, BannerAdHelper bannerAds) {
        this.activity = activity;
        this.iapManager = iapManager;
        this.pendingUri = pendingUri;
        this.resumed = activity.isInForeground();
        this.discovery = new ScannerDiscovery();
    }

    /** The ad helpers, which the activity makes after the bridge; the bridge shows no ads itself. */
    public void setAdHelpers(BannerAdHelper bannerAds, InterstitialAdHelper interstitialAds) {
    }

    /** The page asks for an image: with the camera permission the picker opens, else it is asked for (142). */
    @JavascriptInterface
    public void pickImage() {
        activity.runOnUiThread(() -> {
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                launchImagePicker();
            } else {
                activity.requestPermissions(new String[] {Manifest.permission.CAMERA}, 142);
            }
        });
    }

    /** The data URI the app was opened with, once; "" when there is none. */
    @JavascriptInterface
    public String getPendingUri() {
        // Hands the URI out only once: it clears both this field and the activity's copy, so any
        // later call returns "".
        if (pendingUri == null) return "";
        String uri = pendingUri.toString();
        pendingUri = null;
        activity.clearPendingUri();
        return uri;
    }

    @JavascriptInterface
    public void showSplash(String text) {
        activity.runOnUiThread(() -> activity.showSplash(text));
    }

    @JavascriptInterface
    public void hideSplash() {
        activity.runOnUiThread(activity::hideSplash);
    }

    @JavascriptInterface
    public void hideLoadingOverlay() {
        activity.runOnUiThread(activity::hideLoadingOverlay);
    }

    @JavascriptInterface
    public void refreshBanner() {
        activity.runOnUiThread(activity::refreshBanner);
    }

    @JavascriptInterface
    public boolean isPremium() {
        // These getters answer on the page's thread without posting to the UI thread, so the
        // activity methods they reach run on that thread.
        return activity.isPremium();
    }

    @JavascriptInterface
    public boolean hasPurchaseOption() {
        return activity.hasPurchaseOption();
    }

    @JavascriptInterface
    public boolean isAdsDisabled() {
        return activity.isAdsDisabled();
    }

    @JavascriptInterface
    public boolean isNoAdsPeriod() {
        return activity.isNoAdsPeriod();
    }

    @JavascriptInterface
    public String getLaunchArgument() {
        return activity.getLaunchArgument();
    }

    @JavascriptInterface
    public boolean isAudioFocused() {
        return activity.isAudioFocused();
    }

    @JavascriptInterface
    public boolean isRenderCrashed() {
        return activity.isRenderCrashed();
    }

    @JavascriptInterface
    public boolean isLegacyMode() {
        return activity.isLegacyMode();
    }

    @JavascriptInterface
    public void markResumeReady() {
        activity.markResumeReady();
    }

    @JavascriptInterface
    public void setPlayGamesButtonVisible2(boolean visible) {
        // Unlike the score calls below, this one is not posted to the UI thread.
        activity.setPlayGamesButtonVisible(visible);
    }

    @JavascriptInterface
    public void onPlayGamesSignIn() {
        activity.onPlayGamesSignIn();
    }

    @JavascriptInterface
    public void openScoreboard() {
        activity.runOnUiThread(activity::showAchievements);
    }

    @JavascriptInterface
    public void submitScore(String id) {
        // Opens the leaderboard named by id and submits nothing.
        activity.runOnUiThread(() -> activity.showLeaderboard(id));
    }

    @JavascriptInterface
    public void reportScore(String achievementId, int progress, String score) {
        // Forwards to unlockAchievement with the achievement id, progress and score.
        activity.runOnUiThread(() -> activity.unlockAchievement(achievementId, progress, score));
    }

    @JavascriptInterface
    public void sendGameEvent(String leaderboard, String score, String username) {
        activity.runOnUiThread(() -> activity.submitScoreWithName(leaderboard, score, username));
    }

    @JavascriptInterface
    public void submitProgress(String achievementId, int progress) {
        activity.runOnUiThread(() -> activity.submitProgress(achievementId, progress));
    }

    @JavascriptInterface
    public void reportAchievementEvent(String leaderboard, String score, String username) {
        // Goes to the activity's submitScore, not to this class's submitScore.
        activity.runOnUiThread(() -> activity.submitScore(leaderboard, score, username));
    }

    @JavascriptInterface
    public void logEvent(String category, String value, String label) {
        activity.logEvent(category, value, label);
    }

    @JavascriptInterface
    public void showPremiumUpgrade() {
        activity.showPremiumUpgrade();
    }

    @JavascriptInterface
    public void upgrade(String apikey, String id, String timeLicense, String revLicense, String paymentCode) {
        // The five arguments reach the purchase helper in the same order, on the UI thread.
        activity.runOnUiThread(() -> iapManager.upgrade(apikey, id, timeLicense, revLicense, paymentCode));
    }

    public void launchImagePicker() {
        // Passes the current discovery instance, which onStart replaces after a stop.
        ImagePicker.launchImagePicker(activity, discovery, PICK_IMAGE_REQUEST);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results after onDestroyCleanup, and those of any other request code, are dropped.
        if (destroyed || requestCode != PICK_IMAGE_REQUEST) return;

        // The wait screen is started under SCAN_WAIT_REQUEST, so that SCAN_RESULT or
        // onDestroyCleanup can close it.
        if (resultCode == SCAN_STARTED) {
            scanning = true;
            activity.startActivityForResult(new Intent(activity, ImageScannerActivity.class), SCAN_WAIT_REQUEST);
        } else if (resultCode == SCAN_RESULT) {
            // The wait screen is closed only if this bridge opened it.
            if (scanning) {
                scanning = false;
                activity.finishActivity(SCAN_WAIT_REQUEST);
            }
            // Only a value starting with data:image is passed on; for instance
            // "data:image/png;base64,..." goes through, while "error" or a missing extra gives
            // onImagePicked(null).
            String scan = data == null ? null : data.getStringExtra("data-from-server");
            sendImage(scan != null && scan.startsWith("data:image") ? scan : null);
        } else if (resultCode == Activity.RESULT_OK) {
            Bitmap image = ImagePicker.getImageFromResult(activity, resultCode, data);
            // A picker result without a bitmap still answers the page, with null.
            if (image == null) {
                sendImage(null);
                return;
            }
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // Any picked image is re-encoded as JPEG at quality 90, and NO_WRAP keeps the base64
            // on one line inside the script.
            image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            sendImage("data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        }
    }

    /** Runs on the page now, or when the activity resumes if it is paused (e.g. under the scanning screen). */
    private void sendImage(String dataUri) {
        // JSONObject.quote escapes quotes and backslashes, so the data URI becomes a valid
        // JavaScript string literal, e.g. onImagePicked("data:image/jpeg;base64,/9j/..."), while
        // null becomes the bare literal null.
        String script = "onImagePicked(" + (dataUri == null ? "null" : JSONObject.quote(dataUri)) + ")";
        // resumed is false between onPause and onResume, and until the first onResume if the
        // activity was not in the foreground.
        if (resumed) {
            activity.runJavascript(script);
        } else {
            heldScripts.add(script);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // the bridge asks only for 142 (camera), which the activity answers itself
    }

    public void onPause() {
        resumed = false;
    }

    public void onResume() {
        resumed = true;
        // Audio focus is asked for again on every resume, before the held scripts run.
        activity.requestAudioFocus();
        // Held calls run in the order they were queued, and the list is then emptied so none runs
        // twice.
        for (String script : heldScripts) {
            activity.runJavascript(script);
        }
        heldScripts.clear();
    }

    /** Back from the background: looks for scanners again. */
    public void onStart() {
        // Runs only after onStop; the first onStart keeps the instance made in the constructor.
        if (stopped) {
            stopped = false;
            discovery = new ScannerDiscovery();
        }
    }

    public void onStop() {
        stopped = true;
    }

    public void onDestroyCleanup() {
        // From here on onActivityResult drops results, and calls that were held are discarded
        // instead of run.
        destroyed = true;
        heldScripts.clear();
        // A wait screen that is still open is closed rather than left behind the ended bridge.
        if (scanning) {
            scanning = false;
            activity.finishActivity(SCAN_WAIT_REQUEST);
        }
    }
}
