// Stand-in for AndroidX's ConstraintLayout (not served here): the app's layouts only stack their
// children, so a FrameLayout does the work.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
