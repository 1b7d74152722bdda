// Stand-in for the interstitial ad networks (ad SDKs are not rebuilt): shows nothing.
package ads;

import android.app.Activity;

public class InterstitialAdHelper {
    public InterstitialAdHelper(Activity activity, String platform, String admobInterstitialId, String colorTvId, String appId) {
    }

    public void load() {
    }

    public void setAmazonId(String amazonId) {
    }

    public void setMobfoxId(String mobfoxId) {
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
