// Stand-in for AndroidX's WindowCompat (androidx.core, not served here).
package androidx.core.view;

import android.view.Window;

public class WindowCompat {
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
