// Stand-in for AndroidX's FragmentManager (androidx.fragment, not served here): it hands the
// host activity to the fragments shown through it.
package androidx.fragment.app;

public class FragmentManager {
    final FragmentActivity activity;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }
}
