// Stand-in for the ad networks' consent helper (ad SDKs are not rebuilt): asks nothing.
package app.ads;

import android.app.Activity;

public class ConsentHelper {
    public ConsentHelper(Activity activity) {
    }
}
