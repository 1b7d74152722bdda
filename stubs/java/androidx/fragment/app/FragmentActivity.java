// Stand-in for AndroidX's FragmentActivity (androidx.fragment, not served here): a framework
// Activity with the fragment manager that its dialogs are shown through.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }
}
