// Stand-in for the ad networks' consent helper (ad SDKs are not rebuilt): holds the activity it asks for.
package app.ads;

import android.app.Activity;

public class ConsentHelper {
    private final Activity activity;

    public ConsentHelper(Activity activity) {
        this.activity = activity;
    }
}
