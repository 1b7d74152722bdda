// Stand-in for the banner ad networks (ad SDKs are not rebuilt): shows a plain placeholder banner.
package app.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class BannerAdHelper {
    private final Activity activity;
    private final boolean adsDisabled;
    private boolean active = true;

    public BannerAdHelper(Activity activity, String platform, String appId, String admobAppId, String admobId, boolean adsDisabled, ConsentHelper consentHelper) {
        this.activity = activity;
        this.adsDisabled = adsDisabled;
    }

    public void setListener(AnalyticsTracker listener) {
    }

    public void setAmazonId(String amazonId) {
    }

    public void setMobfoxId(String mobfoxId) {
    }

    public void setFacebookPlacement(String placement) {
    }

    /** Replaces the container's content with a placeholder banner on the colour and shows it. */
    public void showBanner(ViewGroup container, String colour) {
        if (adsDisabled || !active) return;
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.parseColor(colour));
        container.removeAllViews();
        container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setVisibility(View.VISIBLE);
    }

    public void onDestroy() {
        active = false;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
