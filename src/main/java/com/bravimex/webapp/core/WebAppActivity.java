/*
 * Hosts an HTML5 game in a WebView and connects it to native ads, purchases, scores, analytics,
 * audio focus, theming and input. onCreate reads launch data, builds analytics, the purchase
 * helper and the event logger, and migrates saved files. It then calls finishInit, which creates
 * the WebView and its "Android" bridge, sets up ads and loads the start URL after a short delay.
 * Native events reach the page as "javascript:" URLs through loadJavascriptUrl, and the bridge
 * calls back into the public methods here. Gamepad sticks, d-pads and remote keys become
 * gamepadDown/gamepadUp calls, with per-gamepad pressed flags so a held stick or d-pad direction
 * sends one down and one up.
 */
package com.bravimex.webapp.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.TreeMap;

import app.ads.AnalyticsTracker;
import app.ads.PromotionHelper;
import app.ads.BannerAdHelper;
import app.ads.ColorUtils;
import app.ads.ConsentHelper;
import ads.InterstitialAdHelper;
import ads.LaunchIntentParser;
import app.ads.StatsReporter;
import base.ThemeActivity;
import com.bravimex.apps.library.CloudAccount;
import com.bravimex.games.mycolonypl.R;
import highscores.HighScores;
import premium.PremiumHelper;

/**
 * Many fields, such as config, startUrl, audioManager and the ad IDs, stay null until onCreate and
 * finishInit set them, so methods reached earlier see null values.
 */
public class WebAppActivity extends ThemeActivity {

    private CloudAccount appLibrary;
    private PromotionHelper config;
    private StatsReporter eventLogger;
    private WebAppInterface jsBridge;
    private HighScores scoresManager;
    private AnalyticsTracker analytics;
    private WebAppApplication application;
    /**
     * URI from the launch intent's data. It is handed to each new bridge in setupWebView and
     * cleared only through clearPendingUri.
     */
    private Uri pendingUri;
    private File filesDir;
    /**
     * Ad and store IDs read from string resources in finishInit. The value "0" means the ID is
     * unset, and setupAds then skips that network.
     */
    private String admobAppId, admobId, admobInterstitialId, facebookBannerPlacement, mobfoxId, amazonId, colorTvId, startUrl, storeType, apeMarketId;
    /**
     * adsDisabled is set only in setupAds. noAdsPeriod is first read from a resource in finishInit
     * and may be overwritten in setupAds.
     */
    private boolean adsDisabled, noAdsPeriod = false;
    boolean fullGameMode = false;
    private InterstitialAdHelper interstitialAds;
    private BannerAdHelper bannerAds;
    private RelativeLayout adContainer;
    /**
     * Stays "0" unless the launch intent carries an argument or a shortcut extra. The page reads
     * it through getLaunchArgument.
     */
    private String launchArgument = "0";
    
    private ArrayList<MenuEntry> menuItems;
    boolean toolbarEnabled = false;
    private FrameLayout menuOverlay, loadingOverlay;
    private boolean orientationLocked, isTv, hasAudioFocus, purchaseFromLink = false;
    private boolean inForeground = false;    
    /**
     * Set by markResumeReady. Until then, onResume does not forward the resume to the page.
     */
    private boolean readyForResume;
    public String themeColor = "#333333";

    private DisplayMetrics displayMetrics;
    private AudioManager audioManager;

    private String appTheme;
    private ConsentHelper consentHelper;
    private boolean firstLaunch = true;
    private String filesPath = null;
    private boolean renderCrashed = false;
    private CustomWebView webView;
    private String deviceType = "none";
    /**
     * Density used by dpToPx. 240 is only the value before onCreate replaces it with the display's
     * densityDpi.
     */
    private float screenDensityDpi = 240.0f;
    private boolean playGamesButtonVisible;
    /**
     * Rebuilt on every onResume by refreshInputDevices. The same device id may appear in both
     * lists.
     */
    private ArrayList<Integer> gamepadDeviceIds;
    private ArrayList<Integer> keyboardDeviceIds;
    /**
     * Holds one GamepadState per id in gamepadDeviceIds; both are filled together in
     * refreshInputDevices, so get returns a state for every listed gamepad.
     */
    private TreeMap<Integer, GamepadState> gamepadStates;
    private PremiumHelper iapManager;

    /**
     * Keeps a WebView media request while the runtime permission dialog is open.
     * onRequestPermissionsResult answers it and clears it.
     */
    private PermissionRequest pendingVideoRequest;
    private PermissionRequest pendingAudioRequest;


    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only gain and the two loss kinds change the flag; other focus changes leave
            // hasAudioFocus as it was.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    hasAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // A permanent loss abandons focus and then falls through to the transient
                    // case, so hasAudioFocus is cleared as well.
                    audioManager.abandonAudioFocus(audioFocusListener);
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    hasAudioFocus = false;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Decides which URLs stay in the game WebView, rebuilds the WebView after a renderer crash,
     * and reapplies transparency after each load.
     */
    private class AppWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // only the app's own pages (on the start page's host, or its assets) get the bridge: others open outside
            if (url.startsWith(startUrl.substring(0, startUrl.indexOf('/', 8) + 1))
                    || !url.startsWith("http") && !url.startsWith("file:")) {
                return false;
            }
            // An outside http(s) link goes to an external app. An outside file: URL is neither
            // loaded nor opened, because true is returned for it too. If no app takes the intent,
            // the exception is only printed.
            if (url.startsWith("http")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail)
        {
            // Read back through isRenderCrashed.
            renderCrashed = true;
            Log.d("WebApWACpCore", "ronRenderProcessGone!!!!!!");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSplash("Reloading...");
                }
            });
            // The old bridge belongs to the dead WebView, so it is dropped before a new one is
            // built.
            jsBridge = null;
            if (webView != null) {
                Log.d("WebAppCore", "render process dead");
                FrameLayout wvHolder = findViewById(R.id.wvHolder);
                wvHolder.removeView(webView);
                webView.destroy();
                webView = null;
                if (analytics != null) {
                    // Label sent when the detail is absent or its text cannot be read.
                    String crashDetail = "Low Mem?";
                    try {
                        if (detail != null) {
                            crashDetail = detail.toString();
                        }
                    } catch (Exception ex) {
                    }
                    analytics.trackEvent("Android WAC Error", "WebView Crash", crashDetail, false);
                }

            }
            // Builds a new WebView and bridge with the current ad helpers, then reloads startUrl.
            // Returning true tells the system the crash was handled, so the app process keeps
            // running.
            setupWebView();
            loadStartUrl();

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Transparency is applied again after each finished load, not only when the WebView is
            // built.
            if (isTransparencyAllowed()) {
                webView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Skips all ad setup for premium users, so bannerAds and interstitialAds stay null and the
     * bridge never receives them. Otherwise it builds and loads the interstitial helper first,
     * then the banner helper. Optional networks are added to either helper only on non-TV devices.
     */
    private void setupAds() {
        Log.d("Web App Core", "GOOSE UP ADS");

        if (isPremium()) {
            Log.d("Web App Core", "WE ARE PREMIUM");
            return;
        }

        // On platform "3", the admob IDs become "0" only when admob_gplay_only is true. On
        // platform "2" the same flag is read again, but it does not affect the IDs.
        boolean disableAdmob = getResources().getBoolean(R.bool.admob_gplay_only);

        if (config.getPlatform().contentEquals("2")) {
            noAdsPeriod = getResources().getBoolean(R.bool.gplay_no_ads_period);
            // On platform "2", either resource turns ads off and marks a no-ads period, which
            // refreshBanner treats as hiding the banner.
            if (getResources().getBoolean(R.bool.kid_glove_advertising) || noAdsPeriod) {
                adsDisabled = true;
                noAdsPeriod = true;
            }
            if (getResources().getBoolean(R.bool.admob_gplay_only)) {
                disableAdmob = true;
            }
        }
        else {
            // Other platforms never have a no-ads period, whatever finishInit read.
            noAdsPeriod = false;
        }

        if (config.getPlatform().contentEquals("3") && disableAdmob) {
            admobInterstitialId = "0";
            admobId = "0";
        }

        interstitialAds = new InterstitialAdHelper(this, config.getPlatform(), admobInterstitialId, colorTvId, config.getAppId());

        interstitialAds.load();

        if(!isTv) {
            // An extra network is added only when its ID is not "0". On platform "2" with
            // disable_recent_apps "Y" it is blocked and only logged. The mobfox ID is also skipped
            // when adsDisabled is set.
            if(!amazonId.contentEquals("0")) {
                if (config.getPlatform().contentEquals("2") && getString(R.string.disable_recent_apps).contentEquals("Y")) {
                    Log.d("Web App Core", "AMAZON BLOCKED");
                } else {
                    interstitialAds.setAmazonId(amazonId);
                }
            }

            if(!adsDisabled && !mobfoxId.contentEquals("0")) {
                if (config.getPlatform().contentEquals("2") && getString(R.string.disable_recent_apps).contentEquals("Y")) {
                    Log.d("Web App Core", "MOBFOX BLOCKED");
                } else {
                    interstitialAds.setMobfoxId(mobfoxId);
                }
            }
        }

        // The banner helper receives adsDisabled itself and the consent helper, so consentHelper
        // must exist before this call, as finishInit ensures.
        bannerAds = new BannerAdHelper(this, config.getPlatform(), config.getAppId(), admobAppId, admobId, adsDisabled, consentHelper);
        bannerAds.setListener(analytics);

        if(!isTv) {
            if(!amazonId.contentEquals("0")) {
                if (config.getPlatform().contentEquals("2") && getString(R.string.disable_recent_apps).contentEquals("Y")) {
                    Log.d("Web App Core", "AMAZON BLOCKED");
                } else {
                    bannerAds.setAmazonId(amazonId);
                }
            }

            if(!adsDisabled && !mobfoxId.contentEquals("0")) {
                if (config.getPlatform().contentEquals("2") && getString(R.string.disable_recent_apps).contentEquals("Y")) {
                    Log.d("Web App Core", "MOBFOX BLOCKED");
                } else {
                    bannerAds.setMobfoxId(mobfoxId);
                }
            }


            if (!facebookBannerPlacement.contentEquals("0")) {
                bannerAds.setFacebookPlacement(facebookBannerPlacement);
            }
        }

        // In finishInit, setupWebView ran before this method and gave the bridge null helpers, so
        // the real helpers are handed over here.
        jsBridge.setAdHelpers(bannerAds, interstitialAds);
    }


    /**
     * Each call makes a new CustomWebView, adds it to wvHolder and binds a new WebAppInterface to
     * it. The caller must remove any earlier WebView first, as onRenderProcessGone does.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView()
    {
        Log.d("WebAppCore", "gooseUpWebView");
        ArrayList<View> adViews = new ArrayList<>();
        // The banner container is the only view passed to the bridge. It is read when this method
        // runs, so adContainer must already be set.
        adViews.add(adContainer);

        webView = new CustomWebView(this);

        FrameLayout wvHolder = findViewById(R.id.wvHolder);
        wvHolder.addView(webView);

        if (isTransparencyAllowed())
        {
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        jsBridge = new WebAppInterface(
                this,
                adViews,
                filesDir,
                pendingUri,
                interstitialAds,
                iapManager,
                bannerAds);
        // Page scripts reach the bridge as the global object "Android".
        webView.addJavascriptInterface(jsBridge, "Android");

        webView.setWebViewClient(new AppWebViewClient());
        webView.setWebChromeClient(new AppWebChromeClient());
        webView.setHapticFeedbackEnabled(false);
        webView.setFocusable(true);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        // Pages loaded from file: URLs may read other file: URLs, but not content from other
        // origins.
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        if(getString(R.string.run_from_server).contentEquals("1")) {
            // When the game is served from a server, cached copies are used whenever present, even
            // if stale, and the network is used only otherwise.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Pressed flags for one gamepad. up/down/left/right are shared by the left stick and the d-pad
     * buttons, so a direction held on both sends a single down.
     */
    private class GamepadState
    {
        public boolean up = false;
        public boolean down = false;
        public boolean left = false;
        public boolean right = false;
        public boolean rightStickUp = false;
        public boolean rightStickDown = false;
        public boolean rightStickLeft = false;
        public boolean rightStickRight = false;
        public boolean leftTrigger = false;
        public boolean rightTrigger = false;
    }

    /**
     * Edge-triggered: for each axis direction it sends a down only when the axis passes 0.45 in
     * magnitude while the flag is clear, and an up when the axis falls back while the flag is set.
     * Example: AXIS_X at -0.8 sends "left" down, a second -0.8 sends nothing, and -0.2 then sends
     * "left" up. Returns true only if at least one event was sent.
     */
    private boolean handleStickMotion(MotionEvent event, int deviceId)
    {
        // Stays null until the first onResume builds the device lists.
        if (gamepadStates == null) return false;

        boolean handled = false;

        // The loop matches the event's own device id, and every listed id has a state entry.
        for (int id : gamepadDeviceIds)
        {
            if (id != event.getDeviceId()) continue;
            if (event.getAxisValue(MotionEvent.AXIS_X) < -0.45f)
            {
                if (!gamepadStates.get(id).left)
                {
                    gamepadStates.get(id).left = true;
                    sendGamepadDown("left", Integer.toString(id));
                    handled = true;
                }
            }
            else if (gamepadStates.get(id).left)
            {
                gamepadStates.get(id).left = false;
                sendGamepadUp("left", Integer.toString(id));
                handled = true;
            }

            if(event.getAxisValue(MotionEvent.AXIS_X) > 0.45f)
            {
                if (!gamepadStates.get(id).right)
                {
                    gamepadStates.get(id).right = true;
                    sendGamepadDown("right", Integer.toString(id));
                    handled = true;
                }
            }
            else if (gamepadStates.get(id).right)
            {
                gamepadStates.get(id).right = false;
                sendGamepadUp("right", Integer.toString(id));
                handled = true;
            }

            if (event.getAxisValue(MotionEvent.AXIS_Y) < -0.45f)
            {
                if (!gamepadStates.get(id).up)
                {
                    gamepadStates.get(id).up = true;
                    sendGamepadDown("up", Integer.toString(id));
                    handled = true;
                }
            }
            else if (gamepadStates.get(id).up)
            {
                gamepadStates.get(id).up = false;
                sendGamepadUp("up", Integer.toString(id));
                handled = true;
            }

            if(event.getAxisValue(MotionEvent.AXIS_Y) > 0.45f)
            {
                if (!gamepadStates.get(id).down)
                {
                    gamepadStates.get(id).down = true;
                    sendGamepadDown("down", Integer.toString(id));
                    handled = true;
                }
            }
            else if (gamepadStates.get(id).down)
            {
                gamepadStates.get(id).down = false;
                sendGamepadUp("down", Integer.toString(id));
                handled = true;
            }

            // The right stick reads AXIS_Z for left/right and AXIS_RZ for up/down.
            if (event.getAxisValue(MotionEvent.AXIS_Z) < -0.45f)
            {
                if (!gamepadStates.get(id).rightStickLeft)
                {
                    gamepadStates.get(id).rightStickLeft = true;
                    sendGamepadDown("rleft", Integer.toString(id));
                    handled = true;
                }
            }
            else if (gamepadStates.get(id).rightStickLeft)
            {
                gamepadStates.get(id).rightStickLeft = false;
                sendGamepadUp("rleft", Integer.toString(id));
                handled = true;
            }

            if (event.getAxisValue(MotionEvent.AXIS_Z) > 0.45f)
            {
                if (!gamepadStates.get(id).rightStickRight)
                {
                    gamepadStates.get(id).rightStickRight = true;
                    sendGamepadDown("rright", Integer.toString(id));
                    handled = true;
                }
            }
            else if (gamepadStates.get(id).rightStickRight)
            {
                gamepadStates.get(id).rightStickRight = false;
                sendGamepadUp("rright", Integer.toString(id));
                handled = true;
            }

            if (event.getAxisValue(MotionEvent.AXIS_RZ) < -0.45f)
            {
                if (!gamepadStates.get(id).rightStickUp)
                {
                    gamepadStates.get(id).rightStickUp = true;
                    sendGamepadDown("rup", Integer.toString(id));
                    handled = true;
                }
            }
            else if (gamepadStates.get(id).rightStickUp)
            {
                gamepadStates.get(id).rightStickUp = false;
                sendGamepadUp("rup", Integer.toString(id));
                handled = true;
            }

            if (event.getAxisValue(MotionEvent.AXIS_RZ) > 0.45f)
            {
                if (!gamepadStates.get(id).rightStickDown)
                {
                    gamepadStates.get(id).rightStickDown = true;
                    sendGamepadDown("rdown", Integer.toString(id));
                    handled = true;
                }
            }
            else if (gamepadStates.get(id).rightStickDown)
            {
                gamepadStates.get(id).rightStickDown = false;
                sendGamepadUp("rdown", Integer.toString(id));
                handled = true;
            }

            // The left trigger also counts AXIS_BRAKE, and the right trigger counts AXIS_THROTTLE
            // or AXIS_GAS, so a trigger reported on any of these axes acts the same.
            if (event.getAxisValue(MotionEvent.AXIS_LTRIGGER) > 0.45f || event.getAxisValue(MotionEvent.AXIS_BRAKE) > 0.45f)
            {
                if (!gamepadStates.get(id).leftTrigger)
                {
                    gamepadStates.get(id).leftTrigger = true;
                    sendGamepadDown("lt", Integer.toString(id));
                    handled = true;
                }
            }
            else if (gamepadStates.get(id).leftTrigger)
            {
                gamepadStates.get(id).leftTrigger = false;
                sendGamepadUp("lt", Integer.toString(id));
                handled = true;
            }

            if (event.getAxisValue(MotionEvent.AXIS_RTRIGGER) > 0.45f || event.getAxisValue(MotionEvent.AXIS_THROTTLE) > 0.45f || event.getAxisValue(MotionEvent.AXIS_GAS) > 0.45f)
            {
                if (!gamepadStates.get(id).rightTrigger)
                {
                    gamepadStates.get(id).rightTrigger = true;
                    sendGamepadDown("rt", Integer.toString(id));
                    handled = true;
                }
            }
            else if (gamepadStates.get(id).rightTrigger)
            {
                gamepadStates.get(id).rightTrigger = false;
                sendGamepadUp("rt", Integer.toString(id));
                handled = true;
            }
        }

        return handled;
    }

    private void loadStartUrl() {
        // startUrl is null until finishInit sets it; until then loadJavascriptUrl ignores the
        // call.
        loadJavascriptUrl(startUrl);
    }

    /**
     * Locks the screen to the orientation it shows now, judged from rotation and display size.
     * With ROTATION_0, 1080x1920 gives PORTRAIT and 1920x1080 gives LANDSCAPE. ROTATION_90 and
     * wider than tall gives LANDSCAPE. ROTATION_270 and wider gives REVERSE_LANDSCAPE.
     * orientationLocked is set only for landscape results.
     */
    private void lockOrientation()
    {
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // The default label covers ROTATION_0 and any other value, even though it is written
        // before the 180 and 270 cases.
        switch(rotation) {

            case Surface.ROTATION_90:
                if(width > height) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    orientationLocked = true;
                    return;
                }
                // A ROTATION_90 or ROTATION_180 case whose size does not match breaks out and ends
                // at reverse portrait below.
                break;
            default:
                if(height > width) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                orientationLocked = true;
                return;
            case Surface.ROTATION_180:
                if(height <= width) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    orientationLocked = true;
                    return;
                }
                break;
            case Surface.ROTATION_270:
                if(width <= height) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    return;
                }
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                orientationLocked = true;
                return;
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
    }


    public boolean isTransparencyAllowed() {
        // Read from resources on every call rather than cached.
        return getResources().getBoolean(R.bool.allow_transparency);
    }


    public void showAchievements() {
        if (scoresManager != null) {
            scoresManager.showAchievements();
        }
    }


    public String getAppVersion()
    {
        return config.getVersion();
    }
    public void showLeaderboard(String id)
    {
        if (scoresManager != null) {
            scoresManager.showLeaderboard(id);
        }
    }

    public boolean isRenderCrashed()
    {
        return renderCrashed;
    }
    public boolean isInForeground()
    {
        return inForeground;
    }
    public String getLaunchArgument() {
        return launchArgument;
    }

    @SuppressWarnings("unused")
    public String getReservedText() {
        return null;
    }
    @SuppressWarnings("unused")
    public String getReservedTextB() { return null; }
    @SuppressWarnings("unused")
    public String getReservedTextC() { return null; }

    @SuppressWarnings("unused")
    public boolean isReservedFlag() { return false; }

    /**
     * Maps remote-style keys to button names without pressed state, so every down event, including
     * key repeats, is sent. Returns false for other keys so dispatchKeyEvent can try them
     * elsewhere.
     */
    private boolean handleKeyboardDown(int keyCode, int deviceId)
    {
        String button;
        switch (keyCode) {
            default:
                return false;
            case KeyEvent.KEYCODE_DPAD_UP:
                button = "up";
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                button = "left";
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                button = "down";
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                button = "right";
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                button = "a";
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                button = "lb";
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                button = "rb";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                button = "start";
                break;
        }

        sendGamepadDown(button, Integer.toString(deviceId));
        return true;
    }

    /**
     * Release counterpart of handleKeyboardDown, with the same key mapping and no state.
     */
    private boolean handleKeyboardUp(int keyCode, int deviceId)
    {
        String button;
        switch (keyCode) {
            default:
                return false;
            case KeyEvent.KEYCODE_DPAD_UP:
                button = "up";
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                button = "left";
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                button = "down";
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                button = "right";
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                button = "a";
                break;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                button = "lb";
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                button = "rb";
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                button = "start";
                break;
        }

        sendGamepadUp(button, Integer.toString(deviceId));
        return true;
    }

    public boolean isAudioFocused() {
        return hasAudioFocus;
    }

    /**
     * The first match wins: the full-game-mode resource, demo_mode "Y", a store purchase, then the
     * cloud account. Any one of them counts as premium.
     */
    public boolean isPremium() {

        if (fullGameMode) return true;
        if (getString(R.string.demo_mode).contentEquals("Y")) return true;

        if (iapManager != null) {
            if (iapManager.isPremium()) {

                if (iapManager == null) {
                    Log.d("getIsPremium", "YEAH ITS NULL");
                }

                return true;
            }
        }

        if (appLibrary != null) {
            if (appLibrary.isPremium()) {
                return true;
            }
        }

        return false;

    }

    public boolean isTvDevice() {
        return isTv;
    }

    public boolean isAdsDisabled() {
        return adsDisabled;
    }

    public boolean isNoAdsPeriod() {
        return noAdsPeriod;
    }

    public String getStoreName() {
        return config.getStoreName();
    }

    /**
     * A TV is always dark. The system night mode is followed only when sys_def_theme is true and
     * the API level is Q or higher; otherwise the dark_theme resource decides. An undefined night
     * mode counts as light.
     */
    public boolean isDarkTheme() {

        if (isTv) return true;

        boolean resultDarkTheme = getResources().getBoolean(R.bool.dark_theme);
        if (!getResources().getBoolean(R.bool.sys_def_theme) || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return resultDarkTheme;
        }

        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                return true;
            case Configuration.UI_MODE_NIGHT_NO:
                return false;
            default:
                return false;
        }


    }

    public WebAppInterface getJsBridge() {
        return jsBridge;
    }

    public boolean isLegacyMode() {
        return false;
    }

    @SuppressWarnings("unused")
    public void onBannerEvent(String networkName, String action, boolean isResume) {
    }


    /**
     * Main path for calling into the page. A null or "" URL, or a missing WebView (before setup or
     * while it is rebuilt), is ignored silently. Several callers wrap it in runOnUiThread because
     * WebView calls belong on the UI thread.
     */
    public void loadJavascriptUrl(String url) {
        if (url != null && !url.contentEquals("")) {
            if (webView != null)
            {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Sends the report with the app version. Failures are printed and not rethrown, and nothing is
     * sent before onCreate builds the logger.
     */
    public void logEvent(String eventCategory, String eventValue, String eventLabel) {

        if (eventLogger != null) {
            try {
                eventLogger.logError(config.getVersion(), eventCategory, eventValue, eventLabel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * hasAudioFocus stays true if the abandon request is not granted. Does nothing before
     * finishInit sets audioManager.
     */
    public void releaseAudioFocus() {

        if (audioManager == null) return;

        if (audioManager.abandonAudioFocus(audioFocusListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hasAudioFocus = false;
        }
    }

    /**
     * Checks run in this order: the open menu overlay, then the back key, then key-down routing to
     * gamepads, remote keys and the menu key, then key-up routing. Any key left over refocuses the
     * game frame and goes to normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // While the overlay is visible, back or B only closes it. Every other key goes to normal
        // dispatch with no gamepad mapping.
        if (menuOverlay != null && menuOverlay.getVisibility() == View.VISIBLE) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B) {
                menuOverlay.setVisibility(View.GONE);
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Both halves of a back press are consumed, but only the non-up half calls
            // interfaceBackPress, so one press reaches the page once.
            if (event.getAction() == KeyEvent.ACTION_UP) return true;
            Log.d("Web App Core", "BACK PRESS");
            loadJavascriptUrl("javascript:interfaceBackPress()");

            Log.d("Web App Core", "BACK PRESS RETURN TRUE");
            return true;
        } else {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // A key from a listed gamepad that handleControllerDown knows ends here. Unknown
                // keys go on to the keyboard list.
                for (int id : gamepadDeviceIds) {
                    if (id == event.getDeviceId()) {
                        if (handleControllerDown(event.getKeyCode(), id)) {
                            return true;
                        }
                    }
                }

                boolean searchedKeyboardDevices = false;
                for (int id : keyboardDeviceIds) {
                    if (id == event.getDeviceId()) {
                        if (handleKeyboardDown(event.getKeyCode(), id)) {
                            return true;
                        }
                        // Set only when the device is listed but the key is not mapped.
                        searchedKeyboardDevices = true;
                    }
                }

                // A keyboard/d-pad event from an unlisted device rebuilds the lists, so later
                // events from that device are found. The current event is not retried.
                if(event.getSource() == (InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD) && !searchedKeyboardDevices) {
                    refreshInputDevices();
                }

                if(event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                    // With use_toolbar "1", the page toggles its own toolbar. Otherwise the native
                    // overlay is toggled and the page is told through onMenuPress.
                    if(getString(R.string.use_toolbar).contentEquals("1")) {
                        loadJavascriptUrl("javascript:toggleToolbar()");
                    }
                    else {
                        toggleMenuOverlay();
                        loadJavascriptUrl("javascript:onMenuPress()");
                    }

                    return true;
                }
            }
        }

        if (event.getAction() == KeyEvent.ACTION_UP) {
            for (int id : gamepadDeviceIds) {
                if (id == event.getDeviceId()) {
                    if (handleControllerUp(event.getKeyCode(), id)) {
                        return true;
                    }
                }
            }

            for (int id : keyboardDeviceIds) {
                if (id == event.getDeviceId()) {
                    if (handleKeyboardUp(event.getKeyCode(), id)) {
                        return true;
                    }
                }
            }
        }

        // Any key that reaches this point gives focus back to the game's frame before normal
        // dispatch.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadJavascriptUrl("javascript:appFrame.contentWindow.focus()");
            }
        });

        return super.dispatchKeyEvent(event);
    }

    @SuppressWarnings("unused")
    public void onInterstitialEvent(String networkName, String action, String appId, String appName, boolean isResume) {
    }

    @SuppressWarnings("unused")
    public void onPauseHook() {
    }

    @SuppressWarnings("unused")
    public void onRewardEvent(String networkName, String appId, String resumeState, boolean isCompleted) {

    }

    public void onStopHook() {
    }

    public void onResumeHook() {
    }

    /**
     * Platform "3" runs the script as a javascript: URL. Other platforms use evaluateJavascript
     * and discard the result.
     */
    @SuppressWarnings("unused")
    public void runJavascript(final String script)
    {
        if(config.getPlatform().contentEquals("3")) {
            loadJavascriptUrl("javascript:" + script);
            return;
        }

        if(webView != null)
        {
            webView.evaluateJavascript(script, null);
        }
    }

    /**
     * Sends "true" only on a non-TV device on platform "2" with a game id set and a scores manager
     * that is signed out; in every other case it sends "false". Nothing is sent until the page
     * turns the button on through setPlayGamesButtonVisible.
     */
    public void updatePlayGamesButton()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String play_games_js_state = "false";
                if (!isTv
                        &&  config != null
                        && config.getPlatform().contentEquals("2")
                        && !getString(R.string.google_play_game_id).contentEquals("0")) {
                    if (scoresManager != null) {
                        if (!scoresManager.isLoggedIn()) {
                            play_games_js_state = "true";
                        }
                    }
                }
                if (playGamesButtonVisible) {
                    loadJavascriptUrl("javascript:setPlayGamesButtonVisible(" + play_games_js_state + ")");
                }
            }
        });
    }


    @SuppressWarnings("unused")
    public void onPageHook(String urlString) {  }

    /**
     * Premium users have no purchase option. Platform "2" needs at least one of the subscription
     * or SKU IDs set, and platform "3" needs its SKU. After those checks the answer depends only
     * on paypal_id, so a store with IDs set but paypal_id "0" still returns false.
     */
    public boolean hasPurchaseOption()
    {
        if (isPremium()) return false;
        if (config.getPlatform().contentEquals("2") && getString(R.string.gplay_sub_id).contentEquals("0") && getString(R.string.gplay_premium_sku).contentEquals("0")) return false;
        if (config.getPlatform().contentEquals("3") && getString(R.string.amazon_premium_sku).contentEquals("0")) return false;
        return !getString(R.string.paypal_id).contentEquals("0");
    }

    public void clearPendingUri() {
        pendingUri = null;
    }

    /**
     * Empties and hides the banner slot, then lets the page finish its own premium state.
     * adContainer must be set, so this works only after finishInit.
     */
    public void removeBannerAds() {

        adContainer.removeAllViews();
        adContainer.setVisibility(View.GONE);

        loadJavascriptUrl("javascript:finalizePremiumAndRemoveBannerAds()");
    }


    public void setPlayGamesButtonVisible(boolean playGamesButtonVisible) {
        this.playGamesButtonVisible = playGamesButtonVisible;
    }

    /**
     * Prompts, the rate nag and the first banner appear only on the first call. Later calls, such
     * as after a renderer-crash reload, only hide the splash.
     */
    public void hideSplash() {
        Log.d("WAC", "CLEAR SPLASH ACTIVITY");
        View rl = findViewById(R.id.rlSplashScreen);
        rl.setVisibility(View.GONE);

        if (firstLaunch) {
            if(!isTv) config.maybeShowPrompt(this);

            if (!isTv && config.isUpdateReady())
            {
                config.showUpdatePrompt(this);
            }

            if (!isPremium()) {
                config.showRateNag(this);
            }

            refreshBanner();
        }

        firstLaunch = false;
    }


    public void hideLoadingOverlay()
    {
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(View.GONE);
        }
    }
    public void onAnalyticsEvent(String category, String action) {
    }


    public void markResumeReady() {
        readyForResume = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Every result goes to the bridge and to the purchase helper. Only request code 114 also
        // reaches the scores manager.
        if (jsBridge != null)
        {
            jsBridge.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == 114)
        {
            if (scoresManager != null) {
                scoresManager.onActivityResult(requestCode, resultCode, data);
            }
        }

        // Used without a null check, so it depends on onCreate having built iapManager.
        iapManager.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {

        Log.d("WebAppCore", "Creating Activity");
        inForeground = true;

        // TV detection comes first because applyTheme reads isTv through isTvDevice and
        // isDarkTheme.
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            isTv = true;
        }
        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        applyTheme(prefs);

        super.onCreate(savedInstanceState);

        LaunchIntentParser.LaunchInfo launchInfo = LaunchIntentParser.parse(this, getIntent());

        if (launchInfo.hasData) {

            // The "amk" action marks a purchase from a key file, which is handled further down
            // once the purchase helper exists. Any other action keeps its URI for the bridge.
            if (launchInfo.action.contentEquals("amk")) {
                purchaseFromLink = true;
            }
            else {
                pendingUri = launchInfo.dataUri;
            }
        }

        if(launchInfo.hasArgument) {
            launchArgument = launchInfo.argument;
            // The longer trimmed value wins: argument "7" with altArgument " lvl7 " gives "lvl7".
            // When the first value wins, it is kept untrimmed.
            if(launchInfo.altArgument.trim().length() > launchArgument.trim().length()) {
                launchArgument = launchInfo.altArgument.trim();
            }
        }

        // A shortcut extra replaces any argument taken from the intent data.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("wac_shortcut_intent")) {
            launchArgument = getIntent().getExtras().getString("wac_shortcut_intent");
        }

        application = (WebAppApplication) getApplication();
        config = application.getConfig();
        analytics = application.getAnalytics();

        appLibrary = new CloudAccount(this, config.getWebUrl(), config.getAppId(), config.getExtraInfo(), isTvDevice(), isDarkTheme());

        // A TV gives "tv", or a separate TV type on platform "3". Otherwise a width of 600 dp or
        // more gives "tablet": 1600 px at density 2.0 is 800 dp.
        deviceType = "phone";
        displayMetrics = getResources().getDisplayMetrics();
        screenDensityDpi = displayMetrics.densityDpi;
        if (isTv) {
            deviceType = "tv";
            if (config.getPlatform().contentEquals("3")) {
                deviceType = "firetv";
            }

        } else if(displayMetrics.widthPixels / displayMetrics.density >= 600) {
            deviceType = "tablet";
        }

        eventLogger = new StatsReporter(this, getString(R.string.ape_market_id), config.getPlatform(), isTv, deviceType);

        // Install and view tracking runs only when run_from_server is "0". trackEvent follows the
        // same rule.
        if(getString(R.string.run_from_server).contentEquals("0")) {
            analytics.trackInstall(config.getStoreName());
            eventLogger.logInstall(config.getVersion());

            if (isTv) {
                analytics.trackEvent("TV App", "Opened", getString(R.string.app_name), true);

                if (config.getPlatform().contentEquals("3")) {
                    analytics.trackView("Web App Core v" + getString(R.string.web_app_core) + " for Fire TV", true);
                } else {
                    analytics.trackView("Web App Core v" + getString(R.string.web_app_core) + " for Android TV", true);
                }
            } else {
                analytics.trackView("Web App Core v" + getString(R.string.web_app_core) + " for Android", true);
            }

            if (!getString(R.string.supplemental_analytics_id).contentEquals("0")) {
                analytics.trackScreen(getString(R.string.supplemental_analytics_id), getString(R.string.app_name));
            }
        }

        setContentView( R.layout.new_layout );

        if (getResources().getBoolean(R.bool.keep_screen_on)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }


        // Must be set before finishInit, because setupAds and the orientation lock there both read
        // isPremium.
        fullGameMode = (getResources().getBoolean(R.bool.i_fgm));

        storeType = config.getPlatform();
        apeMarketId = getString(R.string.ape_market_id);
        String paypalId = getString(R.string.paypal_id);
        String gplaySubId = getString(R.string.gplay_sub_id);
        String gplaySku = getString(R.string.gplay_premium_sku);
        String amazonSku = getString(R.string.amazon_premium_sku);

        menuItems = new ArrayList<>();
        
        iapManager = new PremiumHelper(this, storeType, paypalId, gplaySubId, gplaySku, amazonSku);
        // A granted purchase removes banners and records the sale through onPurchaseSuccess.
        iapManager.setUpgradeListener(new PremiumHelper.UpgradeListener() {
            @Override
            public void onPremiumGranted(String orderId) {
                onPurchaseSuccess(orderId);
            };
        });

        iapManager.initialize();

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Key-file activation runs after initialize, and the flag is cleared first so it runs once
        // per launch.
        if (purchaseFromLink) {
            purchaseFromLink = false;
            iapManager.activateFromKeyFile(launchInfo.keyFile, apeMarketId, getString(R.string.app_name));
        }

        boolean hasInitFolder, copyFailed = false;
        String initFolderPath;

        SharedPreferences.Editor editor = prefs.edit();

        // When an earlier run recorded a files folder at another path, its top-level entries other
        // than "cache" and "audio" are copied here. Existing files are left as they are, so a
        // repeated copy only fills gaps.
        filesPath = getFilesDir().getAbsolutePath();
        hasInitFolder = prefs.getBoolean("has_init_folder", false);
        initFolderPath = prefs.getString("init_folder_path", "0");
        if (hasInitFolder) {

            // When the path is unchanged, nothing is copied and copyFailed stays false, so the
            // flag is cleared.
            if (!initFolderPath.contentEquals(this.filesPath)) {

                File previousDir = new File(initFolderPath);
                File[] files = previousDir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {

                        File previousFile = files[i];
                        String previousName = previousFile.getName();

                        if (!previousName.contentEquals("cache") && !previousName.contentEquals("audio")) {

                            File destFile = new File(this.filesPath + "/" + previousFile.getName());

                            Log.d("MIGRATE FILE", "Source: " + previousFile.getAbsolutePath());
                            Log.d("\"MIGRATE FILE", "Dest: " + destFile.getAbsolutePath());

                            try {
                                copyFile(previousFile, destFile);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                copyFailed = true;
                            }
                        }
                    }
                }
            }
            // a folder not fully copied is copied again at the next start
            editor.putBoolean("has_init_folder", copyFailed);
            editor.apply();
        }

        // finishInit receives the current files path and the theme that applyTheme loaded above.
        finishInit(filesPath, appTheme);


    }

    /** Copies a file, or a folder with what it holds, keeping the files that dest has already. */
    public static void copyFile(File source, File dest) throws IOException {
        // A directory is created first and filled recursively, so nested folders keep their
        // layout.
        if (source.isDirectory()) {
            dest.mkdirs();
            for (File child : source.listFiles()) {
                copyFile(child, new File(dest, child.getName()));
            }
            return;
        }
        // An existing destination file is never overwritten, whatever its content.
        if (dest.exists()) return;
        try (InputStream is = new FileInputStream(source); OutputStream os = new FileOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int length;
            // The file is copied in 1 KB chunks until read reports end of stream with -1.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } catch (IOException ex) {
            // The partial file is removed before rethrowing, so the existence check on the next
            // run does not take it for a finished copy.
            dest.delete();
            throw ex;
        }
    }
    
    /**
     * Adds one item per entry in menuItems. Items with icons get a tint chosen from themeColor: a
     * light theme color gives translucent black, otherwise white. Items marked noIcon are
     * label-only and get no show-as-action setting.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        if(menuItems == null) {
            return false;
        }
        
        boolean darkStatus = false;
        if(ColorUtils.isLightColor(themeColor)) {
            darkStatus = true;
        }

        for(MenuEntry me : menuItems) {
            MenuItem mi = menu.add(me.label);
            if(!me.noIcon) {
                Drawable menuIcon =  scaleIcon(ContextCompat.getDrawable(this, me.iconResId));
                // apply tint to icon drawable
                menuIcon.setTint(Color.parseColor(darkStatus ? "#99000000" : "#ffffff"));
                mi.setIcon(menuIcon);
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
        return true;
    }

    /**
     * Converts 24 dp with dpToPx, so 480 dpi gives 72 px. The icon must be a BitmapDrawable, or
     * the cast throws. The positive-size check falls back to 24 px when rounding gives zero.
     */
    private Drawable scaleIcon(Drawable icon) {
        int baseActionBarSize = 24;
        int desiredSize = dpToPx(baseActionBarSize);

        if(desiredSize <= 0) {
            desiredSize = baseActionBarSize;
        }

        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, desiredSize, desiredSize, false);
        return new BitmapDrawable(getResources(), bitmapResized);
    }
    
    private class MenuEntry {
        public String label;
        public int iconResId;
        public boolean noIcon;

    }

    /**
     * Bridge, banner and purchase state are cleaned up at once. The WebView teardown waits 400 ms,
     * and destroyWebView then ends the whole process with System.exit.
     */
    @Override
    public void onDestroy() {

        if (jsBridge != null) {
            jsBridge.onDestroyCleanup();
        }

        if (bannerAds != null) {
            bannerAds.onDestroy();
        }

        if (iapManager != null)
        {
            iapManager.savePremiumIfOwned();
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                destroyWebView();
            }
        }, 400);


        super.onDestroy(); }

    /**
     * Stick motion from a listed gamepad is answered by handleStickMotion alone. Its result, even
     * false, is returned without calling super. CustomWebView declines joystick moves, so they
     * arrive here.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        if (menuOverlay != null && menuOverlay.getVisibility() == View.VISIBLE) {
            return super.onGenericMotionEvent(event);
        }


        if (event.getAction() == MotionEvent.ACTION_MOVE) {

            for (int id : gamepadDeviceIds) {
                if (id == event.getDeviceId()) {
                    return handleStickMotion(event, id);
                }
            }
        }
        return super.onGenericMotionEvent(event);
    }
    /**
     * Ads and the page are paused and audio focus released before super. The WebView timers are
     * paused afterward, only off platform "3" and only when pause_timers_on_pause is set;
     * pauseTimers affects every WebView in the process.
     */
    @Override
    public void onPause() {
        inForeground = false;

        if (bannerAds != null) {
            bannerAds.onPause();
        }

        if (interstitialAds != null) {
            interstitialAds.onPause();
        }
        loadJavascriptUrl("javascript:onPause()");
        releaseAudioFocus();


        if(jsBridge != null) {
            jsBridge.onPause();
        }


        super.onPause();

        if(config != null && !config.getPlatform().contentEquals("3") && webView != null)
        {
            Log.d("WebAppCore", "pause webview");
            if(getResources().getBoolean(R.bool.pause_timers_on_pause)) {
                webView.pauseTimers();
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    /**
     * Code 142 is the camera request from AppWebChromeClient. With no pending media request, a
     * grant is taken as the bridge's image-picker request. Code 143 is the microphone request, and
     * only its first result, RECORD_AUDIO, is checked. All other codes go to the bridge and then
     * to config.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 142) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if(pendingVideoRequest != null)
                {
                    pendingVideoRequest.grant(pendingVideoRequest.getResources());
                    pendingVideoRequest = null;
                }
                else
                {
                    if (jsBridge != null) {
                        jsBridge.launchImagePicker();
                    }
                }
            } else if (pendingVideoRequest != null) {
                pendingVideoRequest.deny();
                pendingVideoRequest = null;
            }
            return;
        }
        else if (requestCode == 143) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if(pendingAudioRequest != null)
                {
                    pendingAudioRequest.grant(pendingAudioRequest.getResources());
                    pendingAudioRequest = null;
                }
            } else if (pendingAudioRequest != null) {
                pendingAudioRequest.deny();
                pendingAudioRequest = null;
            }
            return;
        }

        if(jsBridge != null) {
            jsBridge.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        if (config != null) {
            config.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        Log.d("WAC", "ON RESUME");
        inForeground = true;

        super.onResume();
        // Input devices are rebuilt on every resume, which clears all pressed flags, so a button
        // held across a pause sends no up event.
        refreshInputDevices();

        if (bannerAds != null) {
            bannerAds.onResume();
        }
        if (interstitialAds != null) {
            interstitialAds.onResume();
        }
        if (iapManager != null) {
            iapManager.refreshPurchases();
        }

        if(jsBridge != null) {
            jsBridge.onResume();
        }

        // Mirrors onPause: the WebView is resumed off platform "3", and timers restart only under
        // the same resource flag.
        if(config != null && !config.getPlatform().contentEquals("3") && webView != null)
        {
            Log.d("WebAppCore", "resume webview");
            webView.onResume();
            if(getResources().getBoolean(R.bool.pause_timers_on_pause)) {
                webView.resumeTimers();
            }
        }

        // The page hears onResume only after it has turned on the play-games button and called
        // markResumeReady.
        if (playGamesButtonVisible && readyForResume) {
            loadJavascriptUrl("javascript:onResume()");
        }

        // Reads app_theme again from preferences, so a changed preference is applied.
        applyTheme(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        if(jsBridge != null) {
            jsBridge.onStart();
        }

        if (scoresManager != null) {
            scoresManager.refreshSignIn();
        }
    }

    @Override
    public void onStop() {

        if(jsBridge != null) {
            jsBridge.onStop();
        }

        if (scoresManager != null) {
            scoresManager.onResume();
        }

        super.onStop();
    }

    public void onPlayGamesSignIn() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Sign-in is tried only on platform "2" with a game id set, and it runs on the UI
                // thread.
                if (config != null && config.getPlatform().contentEquals("2") && !getString(R.string.google_play_game_id).contentEquals("0")) {
                    if (scoresManager != null) {
                        scoresManager.signIn();
                    }
                }
            }
        });
    }

    @SuppressWarnings("unused")
    public void onNotifyHook(String title) {
    }

    @SuppressWarnings("unused")
    public void onTitleHook(String title) {
    }

    /**
     * Stores app_theme (default "#000000") in appTheme and picks a ColorUtils variant.
     * Transparency is checked first, then TV, then hide_statusbar with a dark or light choice, and
     * otherwise the theme-color variants. A null prefs argument reloads the "prefs" file.
     */
    public void applyTheme(SharedPreferences prefs) {

        if (prefs == null) {
            prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        }

        appTheme = prefs.getString("app_theme", "#000000");

        if (isTransparencyAllowed()) {

            ColorUtils.applyThemeAltVariant(this, appTheme);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        } else {

            if (isTvDevice()) {

                ColorUtils.applyDarkTheme(this, appTheme);

            } else {

                if ((getString(R.string.hide_statusbar).contentEquals("1"))) {

                    if (isDarkTheme()) {
                        ColorUtils.applyDarkTheme(this, appTheme);
                    } else {
                        ColorUtils.applyLightTheme(this, appTheme);
                    }

                } else {

                    if (isDarkTheme()) {
                        ColorUtils.applyThemeDarkVariant(this, appTheme);
                    } else {
                        ColorUtils.applyThemeForColor(this, appTheme);
                    }

                }

                // The immersive full-screen flags apply only on non-TV devices with transparency
                // off.
                if (getString(R.string.hide_softkeys).contentEquals("1")){

                    View decorView = getWindow().getDecorView();
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN); // hide status bar

                    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
                }
            }
        }
    }

    public void refreshBanner() {
        // The banner is hidden for premium users, when disable_banners is anything but "N", or
        // during a no-ads period. Otherwise it is shown on non-TV devices with a darkened theme
        // color.
        if ((isPremium() || !getString(R.string.disable_banners).contentEquals("N")) || noAdsPeriod) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
        else {
            if (!isTv && bannerAds != null) {
                bannerAds.showBanner(adContainer, ColorUtils.darkenColor(appTheme));
            }
        }
    }

    /**
     * dp × dpi / 160, rounded: 24 dp is 36 px at 240 dpi and 72 px at 480 dpi.
     */
    public int dpToPx(int dp) { return Math.round(dp*(screenDensityDpi/ DisplayMetrics.DENSITY_DEFAULT)); }

    private void initPlaceholder() {

    }

    public void showSplash(String s)
    {
        // A null text shows "Loading...".
        if (s == null) s = "Loading...";
        View rl = findViewById(R.id.rlSplashScreen);
        rl.setVisibility(View.VISIBLE);

        TextView tv = findViewById(R.id.tvSplashLoading);
        tv.setText(s);
    }

    public void unlockAchievement(String achievementId, int progress, String score)
    {
        if (scoresManager != null) {
            scoresManager.unlockAchievement(achievementId, progress, score);
        }
    }

    /**
     * The flag is set only when the request is granted; later gains and losses arrive through
     * audioFocusListener. Does nothing before finishInit sets audioManager.
     */
    public void requestAudioFocus()
    {
        if (audioManager == null) return;

        if (audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hasAudioFocus = true;
        }
    }

    public void submitScoreWithName(String leaderboard, String score, String username)
    {
        if (scoresManager != null) {
            scoresManager.submitScoreWithName(leaderboard, score, username);
        }
    }

    public void submitProgress(String achievementId, int progress)
    {
        if (scoresManager != null) {
            scoresManager.reportAchievement(achievementId, progress);
        }
    }

    public void submitScore(String leaderboard, String score, String username)
    {
        if (scoresManager != null) {
            scoresManager.submitScore(leaderboard, score, username);
        }
    }

    public HighScores getScoresManager() {
        return scoresManager;
    }

    /**
     * Does nothing unless toolbarEnabled is set, and then menuOverlay must exist. Hiding the
     * overlay gives focus back to the game frame.
     */
    public void toggleMenuOverlay() {
        if (toolbarEnabled) {
            if (menuOverlay.getVisibility() == View.VISIBLE) {
                menuOverlay.setVisibility(View.GONE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadJavascriptUrl("javascript:appFrame.contentWindow.focus()");
                    }
                });

            } else {
                menuOverlay.setVisibility(View.VISIBLE);
            }
        }
    }


    public CloudAccount getLibrary() {
        return appLibrary;
    }


    /**
     * Dropped when run_from_server is not "0" or analytics is absent.
     */
    public void trackEvent(String category, String action, String label, boolean bypass) {

        if(getString(R.string.run_from_server).contentEquals("0")) {
            if (analytics != null) {
                analytics.trackEvent(category, action, label, bypass);
            }
        }
    }

    public AnalyticsTracker getAnalyticsTracker() {
        return analytics;
    }

    /**
     * Order matters. Ad IDs are read before setupAds, and adContainer is set before setupWebView,
     * which hands it to the bridge. setupWebView runs before setupAds, which then gives the bridge
     * its helpers, and consentHelper is built before setupAds. The start URL is loaded 100 ms
     * later through a Handler. audioManager is set last, so earlier focus requests do nothing.
     */
    private void finishInit(String path, String theme)
    {

        Log.d("WAC", "FINISH INIT");

        storeType = config.getPlatform();
        apeMarketId = getString(R.string.ape_market_id);
        admobAppId = getString(R.string.admob_app);
        admobId = getString(R.string.admob_id);
        admobInterstitialId = getString(R.string.admob_interstitial);
        facebookBannerPlacement = getString(R.string.facebook_banner_placement_new);
        mobfoxId = getString(R.string.mobfox_id);
        amazonId = getString(R.string.amazon_id);
        // colorTvId stays "0" except on platforms "2" and "3", each of which has its own resource.
        colorTvId = "0";

        if(config.getPlatform().contentEquals("2")) {
            colorTvId = getString(R.string.colortv_gplay);
        }
        if(config.getPlatform().contentEquals("3")) {
            colorTvId = getString(R.string.colortv_amazon);
        }

        // Scores are off when ape_apps_scores_id is "0", and every scores method here then does
        // nothing. Login changes refresh the play-games button.
        if(!getString(R.string.ape_apps_scores_id).contentEquals("0")) {
            scoresManager = new HighScores(this, config.getPlatform(), config.getVersion(), getString(R.string.ape_apps_scores_id), getString(R.string.google_play_game_id), isTvDevice());
            scoresManager.setLoginListener(new HighScores.LoginListener() {
                public void onLoginChanged(Boolean isLoggedIn) {
                    updatePlayGamesButton();
                }
            });
        }

        filesDir = new File(path);

        // This value may be overwritten in setupAds.
        noAdsPeriod = getResources().getBoolean(R.bool.gplay_no_ads_period);

        // banner_ad_on_top chooses the upper or the lower container.
        adContainer = findViewById(getResources().getBoolean(R.bool.banner_ad_on_top) ? R.id.ad_container_upper : R.id.ad_container);

        if (isTransparencyAllowed()) {
            ConstraintLayout baseSheet = findViewById(R.id.base_layout_view);
            baseSheet.setFitsSystemWindows(true);
            baseSheet.setClipToPadding(false);
        }

        initPlaceholder();

        setupWebView();


        startUrl = "file:///android_asset/html5/index.html";

        if(getString(R.string.run_from_server).contentEquals("1")) {

            String tvFlag;
            tvFlag = "0";

            if(isTv) {
                tvFlag = "1";
            }

            // The server URL uses the app name lowercased with spaces as hyphens ("Space Game"
            // becomes "space-game"), then the TV flag and the platform code, each as a path
            // segment.
            startUrl = "https://www.gamehost.example/" + getString(R.string.app_name).toLowerCase().replace(" ","-") + "/androidhost/" + tvFlag + "/" + config.getPlatform() + "/";
        }

        // Orientation is locked only when banners may show: the user is not premium and
        // disable_banners is "N".
        if (!isPremium() && getString(R.string.disable_banners).contentEquals("N")) {
            lockOrientation();
        }

        consentHelper = new ConsentHelper(this);
        setupAds();

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        Handler h = new Handler();
        h.postDelayed(new Runnable() {public void run() {loadStartUrl();}}, 100);
    }

    /**
     * D-pad releases go through the shared pressed flags and are always consumed, sending an up
     * only if that direction was down. Other mapped buttons send an up on every release, and
     * unmapped keys return false. deviceId must be a key of gamepadStates.
     */
    private boolean handleControllerUp(int keyCode, int deviceId) {
        String button;
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BUTTON_A:
                button = "a";
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                button = "b";
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                button = "x";
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                button = "y";
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (gamepadStates.get(deviceId).up)
                {
                    sendGamepadUp("up", Integer.toString(deviceId));
                    gamepadStates.get(deviceId).up = false;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (gamepadStates.get(deviceId).left)
                {
                    sendGamepadUp("left", Integer.toString(deviceId));
                    gamepadStates.get(deviceId).left = false;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (gamepadStates.get(deviceId).down)
                {
                    sendGamepadUp("down", Integer.toString(deviceId));
                    gamepadStates.get(deviceId).down = false;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (gamepadStates.get(deviceId).right)
                {
                    sendGamepadUp("right", Integer.toString(deviceId));
                    gamepadStates.get(deviceId).right = false;
                }
                return true;
            case KeyEvent.KEYCODE_BUTTON_START:
                button = "start";
                break;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                button = "select";
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                button = "ls";
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                button = "rs";
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                button = "rb";
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                button = "lb";
                break;
            default:
                return false;
        }
        sendGamepadUp(button, Integer.toString(deviceId));
        return true;
    }

    /**
     * D-pad presses send a down only if that direction is not already held, for example by the
     * stick, and are always consumed. Other mapped buttons send a down on every press, including
     * repeats.
     */
    private boolean handleControllerDown(int keyCode, int deviceId) {
        String button;
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BUTTON_A:
                button = "a";
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                button = "b";
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                button = "x";
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                button = "y";
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (!gamepadStates.get(deviceId).up)
                {
                    sendGamepadDown("up", Integer.toString(deviceId));
                    gamepadStates.get(deviceId).up = true;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (!gamepadStates.get(deviceId).left)
                {
                    sendGamepadDown("left", Integer.toString(deviceId));
                    gamepadStates.get(deviceId).left = true;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (!gamepadStates.get(deviceId).down)
                {
                    sendGamepadDown("down", Integer.toString(deviceId));
                    gamepadStates.get(deviceId).down = true;
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (!gamepadStates.get(deviceId).right)
                {
                    sendGamepadDown("right", Integer.toString(deviceId));
                    gamepadStates.get(deviceId).right = true;
                }
                return true;
            case KeyEvent.KEYCODE_BUTTON_START:
                button = "start";
                break;
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                button = "select";
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                button = "ls";
                break;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                button = "rs";
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                button = "rb";
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                button = "lb";
                break;
            default:
                return false;
        }
        sendGamepadDown(button, Integer.toString(deviceId));
        return true;
    }



    /**
     * Posts gamepadDown('button','id') to the page on the UI thread. The button is a fixed name
     * and the id an integer string, so the quoted call is always well formed.
     */
    private void sendGamepadDown(final String button, final String id)
    {
        Log.d("Web App Core", "GAMEPAD DOWN: " + button);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadJavascriptUrl("javascript:gamepadDown('" + button + "','" + id + "')");
            }
        });
    }


    /**
     * Release counterpart of sendGamepadDown, without logging.
     */
    private void sendGamepadUp(final String button, final String id)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadJavascriptUrl("javascript:gamepadUp('" + button + "','" + id + "')");
            }
        });
    }




    /**
     * premium_price must parse as a number, or parseDouble throws after the banner is already
     * removed and the sale already logged.
     */
    private void onPurchaseSuccess(final String orderId) {

        Toast.makeText(this, "Thank you for your support!", Toast.LENGTH_LONG).show();
        removeBannerAds();
        eventLogger.logSale(getString(R.string.premium_price));
        analytics.trackTransaction(getString(R.string.app_name) + " Premium Upgrade", orderId, Double.parseDouble(getString(R.string.premium_price)));

    }


    /**
     * Replaces all three collections, so every pressed flag starts clear. A gamepad needs both the
     * gamepad and joystick source bits. A keyboard needs both the keyboard and d-pad bits and a
     * non-alphabetic type, so full keyboards are left out.
     */
    private void refreshInputDevices() {
        int[] deviceIds = InputDevice.getDeviceIds();

        gamepadDeviceIds = new ArrayList<>();
        keyboardDeviceIds = new ArrayList<>();
        gamepadStates = new TreeMap<>();

        for (int deviceId : deviceIds) {
            // Store a reference to the input device for each potential controller.
            InputDevice deviceController = InputDevice.getDevice(deviceId);
            boolean validGamepad = (deviceController.getSources() & (InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)) == (InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);

            if (validGamepad) {
                gamepadDeviceIds.add(deviceId);
                gamepadStates.put(deviceId, new GamepadState());
            }

            boolean validKeyboard = (deviceController.getSources() & (InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD)) == (InputDevice.SOURCE_KEYBOARD | InputDevice.SOURCE_DPAD)
                    && deviceController.getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC;

            if (validKeyboard) {
                keyboardDeviceIds.add(deviceId);
            }

        }
    }

    /**
     * Unhooks the bridge, blanks the page, clears history and cache, then pauses and destroys the
     * WebView. The process exits only when a WebView still existed.
     */
    private void destroyWebView()
    {
        if (webView != null)
        {
            FrameLayout wvHolder = findViewById(R.id.wvHolder);
            if (wvHolder != null) {
                if (jsBridge != null) {
                    jsBridge = null;
                }
                wvHolder.removeView(webView);
                Log.d("WebAppCore", "destroy webview");
                webView.loadUrl("about:blank");
                webView.removeAllViews();
                webView.removeJavascriptInterface("Android");
                webView.stopLoading();
                webView.clearHistory();
                webView.clearCache( true );
                webView.onPause();
                webView.destroyDrawingCache();
                webView.pauseTimers();
                webView.destroy();
                webView = null;
                wvHolder.removeAllViews();
            }
            else
            {
                Log.d("WebAppCore", "null holder");
            }

            System.exit(0);

        }
    }

    /**
     * Game WebView that reports itself as a text editor to the input method framework and declines
     * joystick motion.
     */
    public class CustomWebView extends WebView {
        public CustomWebView(Context context) {
            super(context);

        }
        @Override
        public boolean onCheckIsTextEditor() {
            Log.d("Web App Core", "TEXT EDITOR CHECK");
            return true;
        }

        @Override
        public boolean onGenericMotionEvent(MotionEvent event) {
            // Returning false for joystick moves lets them reach the activity's
            // onGenericMotionEvent.
            if(event.isFromSource(InputDevice.SOURCE_CLASS_JOYSTICK)
                    && event.getAction() == MotionEvent.ACTION_MOVE)
            {
                return false;
            }
            return super.onGenericMotionEvent(event);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            return super.onKeyUp(keyCode, event);
        }
    }

    private class AppWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            // Page console output goes to the log with its source and line, and true stops the
            // default console handling.
            Log.d("Web App Core", cm.message() + " -- From line "
                    + cm.lineNumber() + " of "
                    + cm.sourceId() );
            return true;
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request) {
            // Below Android M there is no runtime permission step, so both capture resources are
            // granted at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                request.grant(new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE});
                return;
            }

            // The first video or audio resource found parks the request and starts the matching
            // runtime request. A request naming both is routed by whichever comes first, and the
            // later grant passes every resource it asked for.
            for (String resource : request.getResources()) {
                switch (resource) {
                    case PermissionRequest.RESOURCE_VIDEO_CAPTURE:

                        pendingVideoRequest = request;
                        requestPermissions(new String[] {Manifest.permission.CAMERA}, 142);
                        return;
                    case PermissionRequest.RESOURCE_AUDIO_CAPTURE:

                        pendingAudioRequest = request;
                        requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS}, 143);
                        return;
                }
            }


            // A request naming neither resource is granted the two capture resources.
            request.grant(new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE});


        }
    }

    public void showPremiumUpgrade() {
        // Platform "3" gets its own label, platform "2" another, and other platforms a default.
        // Only the skip is tracked here.
        String analyticsCategory = config.getPlatform().contentEquals("2") ? "Google Play" : "PayPal";
        String analyticsAction = config.getPlatform().contentEquals("3") ? "Amazon Appstore" : analyticsCategory;

        analytics.trackSkipped(getString(R.string.app_name) + " Premium Upgrade", analyticsAction);
    }

    }
