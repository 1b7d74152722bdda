// Stand-in for the interstitial ad networks (ad SDKs are not rebuilt): keeps the ids it is given, shows nothing.
package ads;

import android.app.Activity;

public class InterstitialAdHelper {
    private final Activity activity;
    private final String platform, admobInterstitialId, colorTvId, appId;
    private String amazonId = "0", mobfoxId = "0";
    private boolean loaded, paused;

    public InterstitialAdHelper(Activity activity, String platform, String admobInterstitialId, String colorTvId, String appId) {
        this.activity = activity;
        this.platform = platform;
        this.admobInterstitialId = admobInterstitialId;
        this.colorTvId = colorTvId;
        this.appId = appId;
    }

    public void load() {
        loaded = true;
    }

    public void setAmazonId(String amazonId) {
        this.amazonId = amazonId;
    }

    public void setMobfoxId(String mobfoxId) {
        this.mobfoxId = mobfoxId;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }
}
