// Stand-in for AndroidX's AppCompatActivity (androidx.appcompat, not served here): the
// FragmentActivity that the app's activities extend, with framework themes.
package androidx.appcompat.app;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}
