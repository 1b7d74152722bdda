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
    private final String platform, appId, admobAppId, admobId;
    private final boolean adsDisabled;
    private final ConsentHelper consentHelper;
    private AnalyticsTracker listener;
    private String amazonId = "0", mobfoxId = "0", facebookPlacement = "0";
    private boolean active = true;

    public BannerAdHelper(Activity activity, String platform, String appId, String admobAppId, String admobId, boolean adsDisabled, ConsentHelper consentHelper) {
        this.activity = activity;
        this.platform = platform;
        this.appId = appId;
        this.admobAppId = admobAppId;
        this.admobId = admobId;
        this.adsDisabled = adsDisabled;
        this.consentHelper = consentHelper;
    }

    public void setListener(AnalyticsTracker listener) {
        this.listener = listener;
    }

    /** the Amazon banner id */
    public void onAdEvent(String amazonId) {
        this.amazonId = amazonId;
    }

    /** the Mobfox banner id */
    public void onAdError(String mobfoxId) {
        this.mobfoxId = mobfoxId;
    }

    /** the Facebook banner placement */
    public void onAdClicked(String placement) {
        this.facebookPlacement = placement;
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

    /** the activity is destroyed */
    public void onAdReady() {
        active = false;
    }

    /** the activity pauses */
    public void onAdClosed() {
    }

    /** the activity resumes */
    public void onAdOpened() {
    }
}
